/*
 * Keeps the promoted-app lists as four comma-separated strings for package names, display names,
 * ids and positions. All four are read from string resources, and saved preferences override every
 * one of them except the names. Entries line up by index: GetPromoteAppIdx finds the index whose
 * position text matches the given position, and the name, package and id getters use that index,
 * returning "" when none matches or their list is too short. It also records, per promoted id,
 * whether that card has been shown, and inflates a present-card view titled with the id's 1-based
 * place.
 */
package my.card.lib.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import my.card.lib.R;

public class PromoteCard {

	Context mContext;

	public PromoteCard(Context c){
		mContext = c;
		
        LoadLocalData();
	}

	public String PromoteAppsPkgs = "";
	public String PromoteAppsNames = "";
	public String PromoteAppsIDs = "";
	public String PromoteAppsPos = "";
	public boolean c02_isCut = false;
	
	static final String PREF_HAS_SHOW_PROMOTEAPP = "PREF_HAS_SHOW_PROMOTEAPP_";
	static final String PREF_PROMOTE_APPS_PKGS = "PROMOTE_APPS_PKGS";
	static final String PREF_PROMOTE_APPS_NAMES = "PROMOTE_APPS_NAMES";
	static final String PREF_PROMOTE_APPS_IDS = "PROMOTE_APPS_IDS";
	static final String PREF_PROMOTE_APPS_POS = "PROMOTE_APPS_POS";

	void LoadLocalData(){
		   String cid = mContext.getString(R.string.cid);
	       SharedPreferences settings = mContext.getSharedPreferences(cid, Context.MODE_PRIVATE);
	       PromoteAppsPkgs = ""+mContext.getString(R.string.PromoteAppsPkgs);
	       // A saved value replaces the resource default; the resource value is used only when
	       // none is stored.
	       PromoteAppsPkgs = settings.getString(PREF_PROMOTE_APPS_PKGS, PromoteAppsPkgs);
	       // Names take only the resource value; no preference key is read for them.
	       PromoteAppsNames = ""+mContext.getString(R.string.PromoteAppsNames);
	       PromoteAppsIDs = ""+mContext.getString(R.string.PromoteAppsIDs);
	       PromoteAppsIDs = settings.getString(PREF_PROMOTE_APPS_IDS, PromoteAppsIDs);			       
	       PromoteAppsPos = ""+mContext.getString(R.string.PromoteAppsPos);
	       PromoteAppsPos = settings.getString(PREF_PROMOTE_APPS_POS, PromoteAppsPos);			       
	}
	
	public boolean GetData_HasShowPromoteCard(String promote_cid){
	   String cid = mContext.getString(R.string.cid);
       SharedPreferences settings = mContext.getSharedPreferences(cid, Context.MODE_PRIVATE);
       // Each promoted id has its own flag key, made by appending the id to the prefix, and it
       // defaults to false.
       return settings.getBoolean(PREF_HAS_SHOW_PROMOTEAPP+promote_cid, false);		
	}
	
	public void SaveData_HasShowPromoteCard(String promote_cid, boolean hasShowPromoteCard){
	   String cid = mContext.getString(R.string.cid);
       SharedPreferences settings = mContext.getSharedPreferences(cid, Context.MODE_PRIVATE);
       settings.edit()
           .putBoolean(PREF_HAS_SHOW_PROMOTEAPP+promote_cid, hasShowPromoteCard)
           .commit();
	}
	
	public View GetPresentView(String cid){
        // **建立卡片呈現的資料
    	String[] aryAppID = GetPromoteAppIDArray();
    	// An id not found in the list leaves idx at 0, so its title shows 1.
    	int idx = 0;
    	for(int i=0; i<aryAppID.length; i++)
    		if (aryAppID[i].equals(cid)){
    			idx = i;
    			break;
    		}

        int iCard_View = R.layout.present_card;

        View v = View.inflate(mContext, iCard_View, null);
        TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        tvTitle.setText(mContext.getString(R.string.PresentCardTitle)+" "+(idx+1));
        
        return v;
	}
	
	public String[] GetPromoteAppPkgArray(){
		// An empty string gives an empty array, where split would give one empty entry.
		return (PromoteAppsPkgs.isEmpty()) ? new String[]{} : PromoteAppsPkgs.split("\\,");
	}
	public String[] GetPromoteAppNameArray(){
		return (PromoteAppsNames.isEmpty()) ? new String[]{} : PromoteAppsNames.split("\\,");
	}
	public String[] GetPromoteAppIDArray(){
		return (PromoteAppsIDs.isEmpty()) ? new String[]{} : PromoteAppsIDs.split("\\,");
	}
	public String[] GetPromoteAppPosArray(){
		return (PromoteAppsPos.isEmpty()) ? new String[]{} : PromoteAppsPos.split("\\,");
	}
	
	public String GetPromoteAppName(int pos){
		int idx = GetPromoteAppIdx(pos);
		String[] aryPromoteAppName = GetPromoteAppNameArray();
		// idx+1<=length is the same bound as idx<length.
		return (idx>=0 && idx+1<=aryPromoteAppName.length) ? aryPromoteAppName[idx] : "";
	}
	
	public String GetPromoteAppPkgName(int pos){
		int idx = GetPromoteAppIdx(pos);
		String[] aryPromoteAppPkg = GetPromoteAppPkgArray();
		return (idx>=0 && idx+1<=aryPromoteAppPkg.length) ? aryPromoteAppPkg[idx] : "";
	}
	
	public String GetPromoteAppID(int pos){
		int idx = GetPromoteAppIdx(pos);
		String[] aryPromoteAppID = GetPromoteAppIDArray();
		return (idx>=0 && idx+1<=aryPromoteAppID.length) ? aryPromoteAppID[idx] : "";
	}
	
	public int GetPromoteAppIdx(int pos){
		String[] ary = GetPromoteAppPosArray();
		for(int i=0; i<ary.length; i++)
			if (ary[i].equals(""+pos)){
				return i;
			}
		return -1;
	}
}
