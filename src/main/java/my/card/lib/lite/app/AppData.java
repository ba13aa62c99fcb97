/*
 * Lite-edition app data. It reads the remove-ads purchase flag from preferences and whether in-app
 * purchases are turned on in resources. It keeps an in-memory, duplicate-free list of rewarded-ad
 * keys and counts cards, optionally leaving out locked ones.
 */
package my.card.lib.lite.app;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import my.card.lib.lite.R;

public class AppData extends my.card.lib.app.AppData {
	public GlobalVariable gv;
	
	public AppData(Context c) {
		super(c);
		gv = (GlobalVariable) c.getApplicationContext();
	}
	
	public boolean isRemoveAds(){
		// The preferences file is named after the category ID and opened in mode 0, which is
		// private.
		SharedPreferences settings = ctx.getSharedPreferences(gv.CateID, 0);
		
        boolean IAP_ID_REMOVEADS = settings.getBoolean("IAP_ID_REMOVEADS", false);
        return IAP_ID_REMOVEADS;
	}


    public boolean isIAPFunEnabled(){
        // Only the exact string "Y" turns on in-app purchase features.
        return ctx.getString(R.string.fun_iap_enabled).equals("Y");
    }

    /**
     * The keys are kept only in memory, so they are gone when the process ends.
     */
    ArrayList<String> alRewardAdKeys=new ArrayList<>();
    public void AddRewardedAdKey(String key){
        if (!alRewardAdKeys.contains(key)) {
            alRewardAdKeys.add(key);
        }
    }

    public boolean IsRewardedAdKeyExist(String key){
        return alRewardAdKeys.contains(key);
    }

    /**
     * A null DataArray falls back to GetDataArray. Locked indices come from the ad manager as a
     * semicolon-separated string, and values of two characters or fewer count as no locks. For
     * example, ";3;7;" is trimmed to "3;7", which splits into 2 entries, so 20 cards give 18.
     */
    public int getTotalCardsCount(String[] DataArray, boolean excludeLockCards) {
        if (DataArray==null){
            DataArray=GetDataArray();
        }

        int i;
        if (excludeLockCards) {
            String temp = gv.objADMgr.LockCardsIdx;
            String[] temp_array = new String[0];
            if(temp.length()>2) {
                if (temp.startsWith(";")) {
                    temp= temp.substring(1);
                }
                if (temp.endsWith(";")) {
                    temp= temp.substring(0,temp.length()-1);
                }

                temp_array = temp.split(";");
                i = DataArray.length - temp_array.length;
            } else {
                i= DataArray.length;
            }
        } else {
            i= DataArray.length;
        }
        return i;
    }
}
