/*
 * Manages this app's ad settings and its AdMob banner, interstitial and rewarded ads. Settings
 * start from string resources and are overridden by values saved in SharedPreferences under
 * gv.CateID. LoadAdData can refresh them: it fetches a remote text on a background thread, passes
 * the result to a Handler, parses it in ProcData and saves it back. The parsed priority list fills
 * parallel arrays of banner, full and reward unit ids, and the Init methods and the banner and
 * full-ad paths skip entries named "inmobi". Callers build ads with InitBannerAD, InitFullAD and
 * InitRewardAD before loading or showing them, report page counts to CheckFullAd and
 * CheckRewardAd, and forward activity lifecycle calls to onResume, onPause and onDestroy.
 */
package my.card.lib.lite.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import my.card.lib.common.MyTools;
import my.card.lib.lite.R;
import my.card.lib.lite.app.GlobalVariable;

public class AD_Manager {
	private static final String LOG_TAG = "AdMobListener";
	/**
	 * Message codes that the fetch thread sends to DataLoadedHandler.
	 */
	private static final int COMPLETE = 0;
	private static final int FAILED = 1;
    /**
     * Holds only the last banner view created by InitBannerAD; listener wiring, loading and
     * lifecycle calls act on this one view.
     */
    public AdView AdView_AdMob;    
    public InterstitialAd FullAD_AdMob;        
    public RewardedVideoAd RewardAD_AdMob;    
    public boolean isRewardADFunEnabled=false;
    private OnAD_ManagerListener onADManager_Listener;
    /**
     * Callbacks for the owner: remote data parsed or failed, a rewarded ad ready, and a reward
     * earned.
     */
    public interface OnAD_ManagerListener{
    	void	onRewardAdLoaded();
    	void	onGetRewardAd(RewardItem item);
    	void	onLoadAdDataFinish();
    	void	onLoadAdDataFail();
    }
    /**
     * The ordinals map to positions in AD_Banner_OnOff_Flag, so reordering these constants changes
     * which flag each place reads.
     */
    public static enum AD_Banner_Place{
    	Home,
    	Collection,
    	Card,
    	Puzzle    	
    }
    
	public Context mContext;
	public Activity mActivity;	
	/**
	 * Parallel arrays: the id arrays have the same length as aryAD_Priority, and index i belongs
	 * to provider aryAD_Priority[i].
	 */
	public String[] aryAD_Priority,aryAD_Banner_id,aryAD_Full_id,aryAD_Reward_id;	
	public String Admob_app_id;
	/**
	 * Key passed to AddRewardedAdKey when the user earns a reward; set by the Load and Show reward
	 * methods.
	 */
	private String Key_RewardAD="";
	public boolean isRewardAdLoading=false;
	public AD_Banner_Place AdBannerPlace=AD_Banner_Place.Card;
	/**
	 * Pages counted since the last interstitial; CheckFullAd compares it with FullAdShowPageCount.
	 */
	public int FullAdCount=0;
	public int FullAdShowPageCount=15;
	public int OfflineCards=10;
	public String PromoteAppsPkgs="";
	public String PromoteAppsNames="";
	public String PromoteAppsIDs="";
	public String PromoteAppsPos="";
	public String PureVerStr="";
	public String ShowMyappsFlag="";
	public String RatePromoteFlag="";	
	public String LockCardsIdx="";
	public String AD_Banner_OnOff_Flag="N;N;Y;N";
	public boolean isRemoveAD=false; 
	public String AdDataPath="";
	String DataPath="";
	private boolean isLoading=false;	
	boolean isFullAdLoading=false;
	boolean isFullAdLoadSuccess=false;
	int LoadFullAdDelayTime=100;
	/**
	 * Indexes into aryAD_Priority choosing the provider for LoadBannerAd and ProcFullAD; they must
	 * stay below its length.
	 */
	public int PriorityId_Banner=0;
	public int PriorityId_Full=0;
	public boolean isClickAd=false;
	GlobalVariable gv;	
	/**
	 * The application context must be a GlobalVariable or the cast throws. Saved settings load
	 * synchronously here; remote ones arrive only after LoadAdData.
	 */
	public AD_Manager(Context c){
		mContext=c;
		gv=(GlobalVariable) mContext.getApplicationContext();		
		LoadLocalData();
	}
	/**
	 * Example with "N;N;Y;N": Card has ordinal 2, reads "Y" and shows; Home reads "N" and hides. A
	 * flag string with fewer entries than the ordinal shows the banner. split never returns null,
	 * so the null test never passes.
	 */
	public boolean isShowBannerAD(AD_Banner_Place place){
		String[] aryTemp=AD_Banner_OnOff_Flag.split(";");
		int i=place.ordinal();
		return aryTemp==null||(aryTemp.length<=i || aryTemp[i].equals("Y"));
	}
	public void setOnADManagerListener(OnAD_ManagerListener l){
		onADManager_Listener=l;
	}
	public int AddFullCount(int count){	
		FullAdCount+=count;	
		return FullAdCount;
	}	
	/**
	 * Offline this does nothing and fires no listener callback. The URL is MyAppBarPath plus
	 * either AdDataPath or the resource path with "{cid}" replaced by gv.CateID.
	 */
	public void LoadAdData(){
		if(MyTools.isInternetConnected(mContext)){
			String s=mContext.getString(R.string.AD_Data_Path);
			s=s.replace("{cid}", gv.CateID);
			DataPath=mContext.getString(R.string.MyAppBarPath) + (!AdDataPath.equals("") ? AdDataPath : s);
			GetData();
		}
	}
	private String ad_data;
	/**
	 * Each key is read with MyTools.CutString2 using the "||" delimiter. An empty result leaves
	 * the current value, except the three promote fields, which are always overwritten. An
	 * exception, such as a non-numeric ad_full_count, ends parsing there, and SaveData and
	 * onLoadAdDataFinish are skipped.
	 */
	void ProcData(){
		try{								
			final String tagstr="pure_ver=";
			String temp=MyTools.CutString2(ad_data,tagstr,"||");
			if(!temp.isEmpty()){
				PureVerStr=temp;
			}			
			final String tagstr_ad_reward_enabled="ad_reward_enabled=";
			temp=MyTools.CutString2(ad_data,tagstr_ad_reward_enabled,"||");
			if(!temp.isEmpty()){
				// Any value ending in "Y" enables rewarded ads.
				isRewardADFunEnabled= temp.endsWith("Y") ;
			}			
			final String tagstr_ad_banner_on_off_flag="ad_banner_on_off_flag=";
			temp=MyTools.CutString2(ad_data,tagstr_ad_banner_on_off_flag,"||");
			if(!temp.isEmpty()){
				AD_Banner_OnOff_Flag=temp;
			}				
			final String temp_lock_cards_idx="lock_cards_idx=";
			temp=MyTools.CutString2(ad_data,temp_lock_cards_idx,"||");	
			if(!temp.isEmpty()){
				LockCardsIdx=temp;
			}	
			final String temp_show_myapps_flag="show_myapps_flag_v2=";
			temp=MyTools.CutString2(ad_data,temp_show_myapps_flag,"||");
			if(!temp.isEmpty()){				
				if(temp.split(";").length>0) ShowMyappsFlag=temp;				
			}
			final String temp_rate_promote_flag="rate_promote_flag=";
			temp=MyTools.CutString2(ad_data,temp_rate_promote_flag,"||");
			if(!temp.isEmpty()){
				RatePromoteFlag=temp;
			}		
			final String temp_promote_apps_id="promote_apps_id=";
			PromoteAppsIDs=MyTools.CutString2(ad_data,temp_promote_apps_id,"||");	
			final String temp_promote_apps_pos="promote_apps_pos=";
			PromoteAppsPos=MyTools.CutString2(ad_data,temp_promote_apps_pos,"||");	
			final String temp_promote_apps_pkg="promote_apps_pkg=";
			PromoteAppsPkgs=MyTools.CutString2(ad_data,temp_promote_apps_pkg,"||");		
			
			final String temp_off_flag="ad_off_flag=";
			String Off_Flag=MyTools.CutString2(ad_data,temp_off_flag,"||");
			// Remote data turns ads off only if the value equals AD_Off_Flag_Str; any other
			// non-empty value turns them back on.
			if(!Off_Flag.isEmpty()){AD_Off_Flag= Off_Flag.equals(AD_Off_Flag_Str);}								
			final String temp_full_count="ad_full_count=";
			String count=MyTools.CutString2(ad_data,temp_full_count,"||");						
			if(!count.isEmpty()){FullAdShowPageCount=Integer.parseInt(count);	}										
			final String temp_offline_cards="offline_cards=";
			String cards=MyTools.CutString2(ad_data,temp_offline_cards,"||");						
			if(!cards.isEmpty()){OfflineCards=Integer.parseInt(cards);	}									
			// The language-specific priority list takes precedence; the generic ad_priority key is
			// used only when it is absent.
			final String temp_priority="ad_priority_" + mContext.getString(R.string.LangShortCode)+"=";
			String AD_Priority=MyTools.CutString2(ad_data,temp_priority,"||");
			if(AD_Priority.isEmpty()) AD_Priority=MyTools.CutString2(ad_data,"ad_priority=","||");
			// Example: "admob,inmobi" builds arrays of length 2 and looks up ad_banner_admob=,
			// ad_banner_inmobi= and so on. An index whose id is missing stays null.
			if(!AD_Priority.isEmpty()){
				aryAD_Priority=AD_Priority.split(",");
				aryAD_Banner_id=new String [aryAD_Priority.length];
				aryAD_Full_id=new String [aryAD_Priority.length];
				aryAD_Reward_id=new String[aryAD_Priority.length];
				for(int i=0;i<aryAD_Priority.length;i++){
					final String temp_banner="ad_banner_"+aryAD_Priority[i]+"=";
					final String temp_full="ad_full_"+aryAD_Priority[i]+"=";
					final String temp_reward="ad_reward_"+aryAD_Priority[i]+"=";
					final String temp_app_id="ad_app_id_"+aryAD_Priority[i]+"=";
					String Banner_id=MyTools.CutString2(ad_data,temp_banner,"||");
					String Full_id=MyTools.CutString2(ad_data,temp_full,"||");
					String Reward_id=MyTools.CutString2(ad_data,temp_reward,"||");
					String App_id=MyTools.CutString2(ad_data,temp_app_id,"||");
					if(!Banner_id.isEmpty()){aryAD_Banner_id[i]= Banner_id;}
					if(!Full_id.isEmpty()){aryAD_Full_id[i]= Full_id;}
					if(!Reward_id.isEmpty()){aryAD_Reward_id[i]= Reward_id;}
					// When several providers list an app id, the last non-empty one wins.
					if(!App_id.isEmpty()){Admob_app_id= App_id;}
				}
				// Settings are saved and the listener is notified only when a priority list was
				// found.
				SaveData();						
				if(onADManager_Listener!=null){onADManager_Listener.onLoadAdDataFinish();}
			}
		}catch(Exception e){}			
	}
	void GetData(){
		 // The network read runs off the calling thread. isLoading skips the fetch if one is
		 // already running, and the handler clears it.
		 Thread T = new Thread(){
	            public void run() {   
	            	try{
						if(!isLoading){
							isLoading=true;
							ad_data=MyTools.GetUrlData(DataPath);					
							if(ad_data!=null&&!ad_data.isEmpty()){
								DataLoadedHandler.sendEmptyMessage(COMPLETE);
							}else{
								DataLoadedHandler.sendEmptyMessage(FAILED);
							}
						}
					}catch(Exception e){
						DataLoadedHandler.sendEmptyMessage(FAILED);
					}	
	            }
	    };
	    T.start();               				
	}
	/**
	 * Created when the manager is built, so it runs on that thread's Looper. ProcData and the
	 * listener callbacks therefore run there, not on the fetch thread.
	 */
	private final Handler DataLoadedHandler = new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg) {
			try{						
				switch (msg.what) {
				case COMPLETE:
					isLoading=false;
					ProcData();					
					break;
				case FAILED:
					if(onADManager_Listener!=null){onADManager_Listener.onLoadAdDataFail();}
					isLoading=false;
					break;						
				}				
			}catch(Exception e){}
			return true;
		}    	
    });
	void ChangeADProperty_Banner(){	
	}
	void ChangeADProperty_Full(){
	}
	/**
	 * LockCardsIdx needs separators on both sides of each index. With ";3;7;", card 7 matches
	 * ";7;", but card 17 does not, because ";17;" is absent.
	 */
	public boolean isCardLock(int CardIdx){
		return LockCardsIdx.contains(";"+CardIdx+";");
	}
	// Ads are off when disabled remotely, when the full-ad page count is zero, or when the paid version is installed
	public boolean isRemoveAD(){
		return AD_Off_Flag || FullAdShowPageCount==0
				|| MyTools.CheckAppExist(mContext, mContext.getString(R.string.ProVerPkgName));
	}
	
	 static final String PREF_SHOW_MYAPPS_FLAG="SHOW_MYAPPS_FLAG";
	 static final String PREF_LOCK_CARDS_IDX="RATE_LOCK_CARDS_IDX";
	 
	 static final String PREF_ADMOB_APP_ID="ADMOB_APP_ID";
	 /**
	  * Static, so every instance shares it. It is set from the resource, then preferences, remote
	  * data and SetAdOffFlag.
	  */
	 static public boolean AD_Off_Flag=false;
	 static final String PREF_AD_OFF_FLAG="AD_OFF_FLAG";
	 static final String AD_Off_Flag_Str="YES!";
	 boolean isShowAdAfterLoading=false;
	 static final String PREF_AD_BANNER_ON_OFF_FLAG="AD_Banner_ON_OFF_FLAG";
	 static final String PREF_AD_REWARD_ID="AD_REWARD_ID";
	 static final String PREF_AD_REWARD_FUN_ENABLED="AD_REWARD_FUN_ENABLED";	 
	 static final String PREF_AD_PRIORITY="AD_PRIORITY_NAME";
	 static final String PREF_AD_BANNER_ID="AD_BANNER_ID";
	 static final String PREF_AD_FULL_ID="AD_FULL_ID";	
	 static final String PREF_AD_FULL_COUNT="AD_FULL_COUNT";
	 static final String PREF_OFFLINE_CARDS="OFFLINE_CARDS";
	 static final String PREF_PROMOTE_APPS_PKGS="PROMOTE_APPS_PKGS";
	 static final String PREF_PROMOTE_APPS_NAMES="PROMOTE_APPS_NAMES";
	 static final String PREF_PROMOTE_APPS_IDS="PROMOTE_APPS_IDS";
	 static final String PREF_PROMOTE_APPS_POS="PROMOTE_APPS_POS";
	 static final String PREF_REMOVEAD="REMOVE_AD";
	 static final String PREF_PURE_VER_STR="VER_PURE_STR";
	 static final String PREF_RATE_PROMOTE_FLAG="RATE_PROMOTE_FLAG";
	/**
	 * Each value starts from its resource and is overridden by the saved preference when one
	 * exists. The id arrays have one entry each until ProcData replaces them. The offline_cards
	 * resource must parse as an integer or construction throws.
	 */
	void LoadLocalData(){
		SharedPreferences settings = mContext.getSharedPreferences(gv.CateID, Context.MODE_PRIVATE);
		aryAD_Priority=new String[]{settings.getString(PREF_AD_PRIORITY, mContext.getString(R.string.ad_corp_name))};
		aryAD_Banner_id=new String[]{settings.getString(PREF_AD_BANNER_ID, mContext.getString(R.string.ad_mediation_id))};
		aryAD_Full_id=new String[]{settings.getString(PREF_AD_FULL_ID, mContext.getString(R.string.ad_mediation_id_full))};
		aryAD_Reward_id=new String[]{settings.getString(PREF_AD_REWARD_ID, mContext.getString(R.string.ad_mediation_id_reward))};
		FullAdShowPageCount=settings.getInt(PREF_AD_FULL_COUNT, FullAdShowPageCount);		
		Admob_app_id=settings.getString(PREF_ADMOB_APP_ID, mContext.getString(R.string.admob_app_id));
		
		// A saved empty id falls back to the resource id.
		aryAD_Banner_id[0]=(aryAD_Banner_id[0].equals("")) ? mContext.getString(R.string.ad_mediation_id) : aryAD_Banner_id[0];
		aryAD_Full_id[0]=(aryAD_Full_id[0].equals("")) ? mContext.getString(R.string.ad_mediation_id_full) : aryAD_Full_id[0];
		aryAD_Reward_id[0]=(aryAD_Reward_id[0].equals("")) ? mContext.getString(R.string.ad_mediation_id_reward) : aryAD_Reward_id[0];
		OfflineCards=Integer.parseInt(mContext.getString(R.string.offline_cards));
		OfflineCards=settings.getInt(PREF_OFFLINE_CARDS, OfflineCards);
		
		AD_Off_Flag=(mContext.getString(R.string.ad_off_flag) + "").equals(AD_Off_Flag_Str);
		AD_Off_Flag=settings.getBoolean(PREF_AD_OFF_FLAG, AD_Off_Flag);	
		PromoteAppsPkgs=mContext.getString(R.string.PromoteAppsPkgs) + "";
		PromoteAppsPkgs=settings.getString(PREF_PROMOTE_APPS_PKGS, PromoteAppsPkgs);
		PromoteAppsNames=mContext.getString(R.string.PromoteAppsNames) + "";
		PromoteAppsIDs=mContext.getString(R.string.PromoteAppsIDs) + "";
		PromoteAppsIDs=settings.getString(PREF_PROMOTE_APPS_IDS, PromoteAppsIDs);
		PromoteAppsPos=mContext.getString(R.string.PromoteAppsPos) + "";
		PromoteAppsPos=settings.getString(PREF_PROMOTE_APPS_POS, PromoteAppsPos);
		RatePromoteFlag=mContext.getString(R.string.RatePromoteFlag) + "";
		RatePromoteFlag=settings.getString(PREF_RATE_PROMOTE_FLAG, RatePromoteFlag);
		
		ShowMyappsFlag=mContext.getString(R.string.ShowMyappsFlag) + "";
		ShowMyappsFlag=settings.getString(PREF_SHOW_MYAPPS_FLAG, ShowMyappsFlag);
		LockCardsIdx=mContext.getString(R.string.LockCardsIdx) + "";
		LockCardsIdx=settings.getString(PREF_LOCK_CARDS_IDX, LockCardsIdx);
		AD_Banner_OnOff_Flag=settings.getString(PREF_AD_BANNER_ON_OFF_FLAG, AD_Banner_OnOff_Flag);
		isRewardADFunEnabled=(mContext.getString(R.string.ad_reward_enabled) + "").equals("Y");
		isRewardADFunEnabled=settings.getBoolean(PREF_AD_REWARD_FUN_ENABLED, isRewardADFunEnabled);
		// PureVerStr has no resource default; it keeps its field value unless saved.
		PureVerStr=settings.getString(PREF_PURE_VER_STR, PureVerStr);		
	}
	/**
	 * Updates the shared static flag and saves it right away, so it also applies after a restart.
	 */
	public void SetAdOffFlag(boolean flag){
		AD_Off_Flag=flag;
		SharedPreferences settings = mContext.getSharedPreferences(gv.CateID, Context.MODE_PRIVATE);
		settings.edit().putBoolean(PREF_AD_OFF_FLAG, AD_Off_Flag).commit();
	}
	/**
	 * Only index 0 of each id array is stored, so after a restart only the first provider is
	 * known. PromoteAppsNames is not stored.
	 */
	void SaveData(){
		SharedPreferences settings = mContext.getSharedPreferences(gv.CateID, Context.MODE_PRIVATE);
		settings.edit().putString(PREF_AD_PRIORITY, aryAD_Priority[0]).commit();
		settings.edit().putString(PREF_AD_BANNER_ID, aryAD_Banner_id[0]).commit();
		settings.edit().putString(PREF_AD_FULL_ID, aryAD_Full_id[0]).commit();		
		settings.edit().putString(PREF_AD_REWARD_ID, aryAD_Reward_id[0]).commit();
		
		settings.edit().putString(PREF_ADMOB_APP_ID, Admob_app_id).commit();
		settings.edit().putInt(PREF_AD_FULL_COUNT, FullAdShowPageCount).commit();		
		settings.edit().putInt(PREF_OFFLINE_CARDS, OfflineCards).commit();
		settings.edit().putBoolean(PREF_AD_OFF_FLAG, AD_Off_Flag).commit();	
		settings.edit().putString(PREF_PROMOTE_APPS_PKGS, PromoteAppsPkgs).commit();
		settings.edit().putString(PREF_PROMOTE_APPS_IDS, PromoteAppsIDs).commit();	
		settings.edit().putString(PREF_PROMOTE_APPS_POS, PromoteAppsPos).commit();	
		settings.edit().putString(PREF_RATE_PROMOTE_FLAG, RatePromoteFlag).commit();	
		
		settings.edit().putString(PREF_SHOW_MYAPPS_FLAG, ShowMyappsFlag).commit();
		settings.edit().putString(PREF_LOCK_CARDS_IDX, LockCardsIdx).commit();
		settings.edit().putString(PREF_AD_BANNER_ON_OFF_FLAG,AD_Banner_OnOff_Flag).commit();
		settings.edit().putBoolean(PREF_AD_REWARD_FUN_ENABLED,isRewardADFunEnabled).commit();
		settings.edit().putString(PREF_PURE_VER_STR,PureVerStr).commit();
	}
	 
	/**
	 * Returns an empty vertical layout when this place's banner is off. Otherwise it adds one
	 * AdView per non-"inmobi" provider; AdView_AdMob keeps only the last, and only that one gets
	 * the listener. An adSize resource that is empty or "BANNER" gives BANNER; any other value
	 * gives SMART_BANNER.
	 */
	public View InitBannerAD(){
		LinearLayout llAD=new LinearLayout(mContext);
		llAD.setOrientation(LinearLayout.VERTICAL);
		if(isShowBannerAD(AdBannerPlace)){			
			for(int i=0;i<aryAD_Priority.length;i++){
				if(!aryAD_Priority[i].equals("inmobi")){
					final String AdId=aryAD_Banner_id[i];
					final String AdSize1=mContext.getString(R.string.adSize) + "";
					AdView_AdMob=new AdView(mContext);					
					if(AdSize1.isEmpty() || AdSize1.equals("BANNER")){
						AdView_AdMob.setAdSize(AdSize.BANNER);
					}else{
						AdView_AdMob.setAdSize(AdSize.SMART_BANNER);
					}				
					AdView_AdMob.setAdUnitId(AdId);					
					llAD.addView(AdView_AdMob);							
				}
			}
			ProcBannerEvent();	

		}
		return llAD;
	}
	/**
	 * Must follow InitBannerAD, since it loads only AdView_AdMob. The view stays hidden unless the
	 * provider at PriorityId_Banner is not "inmobi" and a view exists.
	 */
	public void LoadBannerAd(){
		if(isShowBannerAD(AdBannerPlace)){
			if(AdView_AdMob!=null) AdView_AdMob.setVisibility(View.GONE);
			if(!aryAD_Priority[PriorityId_Banner].equals("inmobi")){
				if(AdView_AdMob!=null){
					AdRequest adRequest = new AdRequest.Builder().build();
					AdView_AdMob.loadAd(adRequest);				
					AdView_AdMob.setVisibility(View.VISIBLE);
				}
			}
		}		
	}
	public void ProcBannerEvent(){
		if(AdView_AdMob!=null){
			AdListener adListener=new AdListener() {
				@Override
			    public void onAdClosed() {
					Log.d(LOG_TAG,"onAdClosed");
			    }
				@Override
			    public void onAdFailedToLoad(int errorCode) {
			        String message = "onAdFailedToLoad: " + getAd_ErrorReason(errorCode);
			        Log.d(LOG_TAG,message);	
			        if(errorCode==AdRequest.ERROR_CODE_NO_FILL){
			        	ChangeADProperty_Banner();
			        	}
			    }
				@Override
			    public void onAdLeftApplication() {
					Log.d(LOG_TAG,"onAdLeftApplication");
					// A banner click resets FullAdCount, so the next interstitial needs a full
					// FullAdShowPageCount of pages again.
					isClickAd=true;	
					FullAdCount=0;	
					ChangeADProperty_Banner();
			    }
				@Override
			    public void onAdOpened() {
					Log.d(LOG_TAG,"onAdOpened");
			    }
				@Override
				public void onAdLoaded() {
					Log.d(LOG_TAG,"onAdLoaded");
				}
			};
			AdView_AdMob.setAdListener(adListener);
		}
	}
	/**
	 * As with banners, FullAD_AdMob ends up as the interstitial of the last non-"inmobi" provider.
	 * Its listener clears isFullAdLoading when a load ends.
	 */
	public void InitFullAD(){
		for(int i=0;i<aryAD_Priority.length;i++){
			if(!aryAD_Priority[i].equals("inmobi")){
				final String AdId=aryAD_Full_id[i];			
				FullAD_AdMob=new InterstitialAd(mContext);				
				FullAD_AdMob.setAdUnitId(AdId);
				FullAD_AdMob.setAdListener(new AdListener(){
					public void onAdLoaded(){
						isFullAdLoading=false;
					};
					public void onAdFailedToLoad(int errorCode){
						isFullAdLoading=false;
						if(errorCode==AdRequest.ERROR_CODE_NO_FILL){
							ChangeADProperty_Full();
						}
					}
					public void onAdLeftApplication(){
						ChangeADProperty_Full();
					};
				});
			}
		}
	}
	
	/**
	 * Example: with a threshold of 15 and a count of 14, adding 1 gives 15, and ProcFullAD is
	 * scheduled 100 ms later on the current thread's Looper. The count resets only when an ad is
	 * actually shown, so if the ad was not loaded yet, the next call still meets the threshold and
	 * tries again.
	 */
	public boolean CheckFullAd(int AddCount){
		boolean check=false;		
		FullAdCount=AddFullCount(AddCount);	
		if(gv.objPromoMgr.isShowCardFullAD()){
			if(FullAdCount>=FullAdShowPageCount){							
				Handler handler = new Handler();
				handler.postDelayed(new Runnable(){
					@Override
					public void run() {	
						ProcFullAD();	
					}		
				}, LoadFullAdDelayTime);
				check=true;
			}
		}		
		return check;
	}
	/**
	 * The first call after the threshold may only start a load; a later call shows the loaded ad
	 * and resets the count.
	 */
	public void ProcFullAD(){
		if(!aryAD_Priority[PriorityId_Full].equals("inmobi")){								
			if(FullAD_AdMob!=null){
				if(FullAD_AdMob.isLoaded()){
					FullAdCount=0;									
					FullAD_AdMob.show();
				}else{
					AdRequest adRequest = new AdRequest.Builder().build();
					FullAD_AdMob.loadAd(adRequest);
					isFullAdLoading=true;
				}		
			}
		}
	}	
	/**
	 * If initialization or listener setup throws, the rewarded feature is turned off and the
	 * instance cleared. With preLoadAd, a load starts right away.
	 */
	public void InitRewardAD(boolean preLoadAd){
		if(isRewardADFunEnabled){
			for(int i=0;i<aryAD_Priority.length;i++){
				if(!aryAD_Priority[i].equals("inmobi")){
					try{
						MobileAds.initialize(mContext,Admob_app_id);
						RewardAD_AdMob=MobileAds.getRewardedVideoAdInstance(mContext);
						RewardAD_AdMob.setRewardedVideoAdListener(new RewardedVideoAdListener(){
							@Override
							public void onRewarded(RewardItem reward) {								
								// Earning a reward also resets the interstitial counter, and the
								// key is recorded before the owner is notified.
								FullAdCount=0;			
								gv.objAppData.AddRewardedAdKey(Key_RewardAD);
								if(onADManager_Listener!=null){
									onADManager_Listener.onGetRewardAd(reward);
								}
								Log.d("RewardAD","onRewarded");
							}
							@Override
							public void onRewardedVideoAdClosed() {
								Log.d("RewardAD","onRewardedVideoAdClosed");								
							}
							@Override
							public void onRewardedVideoAdFailedToLoad(int errorCode) {
								isRewardAdLoading=false;	
								if(pgDlg!=null){pgDlg.dismiss();}
								// The failure message appears only for a user-requested load that
								// created a progress dialog.
								if(isShowAdAfterLoading && pgDlg!=null){
									isShowAdAfterLoading=false;									
									MyTools.ShowDialog2(mContext, R.string.InfoTitle2, R.string.LoadFail);
								}
								Log.d("RewardAD","onRewardedVideoAdFailedToLoad:" + errorCode);
							}
							@Override
							public void onRewardedVideoAdLeftApplication() {
								// Leaving the app from a rewarded ad doubles the interval in
								// memory, e.g. 15 pages becomes 30.
								FullAdShowPageCount=FullAdShowPageCount*2;
								Log.d("RewardAD","onRewardedVideoAdLeftApplication");
							}
							@Override
							public void onRewardedVideoAdLoaded() {
								isRewardAdLoading=false;		
								if(onADManager_Listener!=null){
									onADManager_Listener.onRewardAdLoaded();
								}
								// A load started by ShowRewardAD2 or LoadRewardAD with auto-show
								// shows the ad as soon as it arrives.
								if(isShowAdAfterLoading){
									isShowAdAfterLoading=false;
									RewardAD_AdMob.show();
								}								
								if(pgDlg!=null){pgDlg.dismiss();}								
								Log.d("RewardAD","onRewardedVideoAdLoaded");
							}
							@Override
							public void onRewardedVideoAdOpened() {
								Log.d("RewardAD","onRewardedVideoAdOpened");								
							}
							@Override
							public void onRewardedVideoStarted() {
								Log.d("RewardAD","onRewardedVideoStarted");								
							}							
						});
						if(preLoadAd) LoadRewardAD_Background();						
					}catch (Exception e) {
						isRewardADFunEnabled=false;
						RewardAD_AdMob=null;
						return;
					}
				}
			}
			
		}
	}
	/**
	 * Counts toward a background preload only while no load is running and no ad is ready. With
	 * the total of 2, two calls with count 1 trigger a load and reset the counter.
	 */
	public void CheckRewardAd(int count){
		if(isRewardADFunEnabled && RewardAD_AdMob!=null && !isRemoveAD){
			if(!isRewardAdLoading && !RewardAD_AdMob.isLoaded()){
				RewardAdPreLoadCount+=count;
				if(RewardAdPreLoadCount>=RewardAdPreLoadTotalCount){	
					RewardAdPreLoadCount=0;
					LoadRewardAD_Background();
				}
			}		
		}
	}
	int RewardAdPreLoadCount=0;
	int RewardAdPreLoadTotalCount=2;
	/**
	 * Always uses the first reward id. The loading flag is set before the request, and the
	 * listener clears it. An exception, including one from a missing rewarded instance, also
	 * clears it so a later call can retry.
	 */
	public void LoadRewardAD_Background(){
		if(!isRewardAdLoading){
			try{
				AdRequest ar;
				if(gv.objAppData.isTestMode()){
					ar=new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
				}else{
					ar=new AdRequest.Builder().build();
				}						
				isRewardAdLoading=true;
				String Aid= aryAD_Reward_id[0];
				RewardAD_AdMob.loadAd(Aid,ar);	
			}catch(Exception e){
				isRewardAdLoading=false;
			}
		}
	}
	ProgressDialog pgDlg;
	/**
	 * Does nothing if an ad is already loaded. The progress dialog cannot be cancelled, so it
	 * stays up until the loaded or failed callback dismisses it.
	 */
	public void LoadRewardAD(String key,boolean showLoadingDialog,boolean ShowAdAfterLoading){

			if((RewardAD_AdMob!=null && isRewardADFunEnabled && !isRemoveAD) && !RewardAD_AdMob.isLoaded()){
				if(!MyTools.isInternetConnected(mContext)){
					MyTools.ShowDialog2(mContext, R.string.InfoTitle2, R.string.NoInternetConnected);
				}else{	
					isShowAdAfterLoading=ShowAdAfterLoading;
					if(showLoadingDialog){
						pgDlg=ProgressDialog.show(mContext, "", mContext.getString(R.string.LoadingText), true);
						pgDlg.setCancelable(false);
						}
					Key_RewardAD=key;
					LoadRewardAD_Background();
				}
			}

	}
	/**
	 * Shows only an ad that is already loaded; otherwise it just stores the key.
	 */
	public void ShowRewardAD(String key){	
		if(isRewardADFunEnabled){
			Key_RewardAD=key;
			if(RewardAD_AdMob!=null){
				if(RewardAD_AdMob.isLoaded()){
					RewardAD_AdMob.show();
				}
			}
		}
	}
	/**
	 * Unlike ShowRewardAD, this falls back to loading with a dialog and shows the ad once it
	 * arrives.
	 */
	public void ShowRewardAD2(String key){
		if(isRewardADFunEnabled){
			if(RewardAD_AdMob!=null){
				Key_RewardAD=key;
				if(RewardAD_AdMob.isLoaded()){
					RewardAD_AdMob.show();
				}else{
					LoadRewardAD(key,true,true);
				}
			}
		}
	}
	/**
	 * Codes not listed here give an empty string.
	 */
	public String getAd_ErrorReason(int errorCode) {
        String errorReason = "";
        switch(errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                errorReason = "Internal error";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                errorReason = "Invalid request";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                errorReason = "Network Error";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                errorReason = "No fill";
                break;
        }
        return errorReason;
    }
	/**
	 * Lifecycle calls reach only the rewarded ad and the last banner view.
	 */
	public void onResume(){
		if(RewardAD_AdMob!=null){			
			RewardAD_AdMob.resume();
		}
		if(AdView_AdMob!=null){
			AdView_AdMob.resume();
		}
	}
	public void onPause(){
		if(RewardAD_AdMob!=null){
			RewardAD_AdMob.pause();
		}
		if(AdView_AdMob!=null){
			AdView_AdMob.pause();
		}
	}
	public void onDestroy(){
		if(RewardAD_AdMob!=null){
			RewardAD_AdMob.destroy();
		}
		if(AdView_AdMob!=null){
			AdView_AdMob.destroy();
		}
	}
}
