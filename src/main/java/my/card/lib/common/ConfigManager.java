/*
 * Keeps a key/value configuration parsed from '|'-separated "key=value" text, loaded at
 * construction from a saved file or else from a bundled raw resource. LoadRemoteConfigData
 * downloads newer text on a background thread, and the result comes back through a Handler to
 * ProcData. ProcData swaps in the new map when it parsed to pairs, saves the text and notifies the
 * listener. The three get overloads read the map and fall back to the caller's default when the
 * key is absent or cannot be parsed. getInstance hands out one shared instance, though the public
 * constructor can still build others.
 */
package my.card.lib.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.Hashtable;

import my.card.lib.R;

public class ConfigManager {
	Context mContext;
	
	private static ConfigManager mConfigManager;
	private OnCfg_ManagerListener onCfgManager_Listener;
	/**
	 * Set on the download thread and cleared by the handler, so a second GetData started while one
	 * is running does nothing.
	 */
	private boolean isLoading = false;
	
 // 本地/遠端檔案路徑
 String DataPath = "";
 /**
  * Written by the download thread and then read by ProcData once the COMPLETE message arrives.
  */
 private String tempData;
 
 private String ConfigData;
 private Hashtable<String,String> htConfig;
 
 public interface OnCfg_ManagerListener {
  public abstract void onLoadCfgDataFinish();
 }

 public void setOnConfigManagerListener(OnCfg_ManagerListener listener) {
  onCfgManager_Listener = listener;
 }
 
 public static ConfigManager getInstance(Context context){
  	if (mConfigManager==null){
  		mConfigManager = new ConfigManager(context);
  	}
  	return mConfigManager;
  }
  
  public ConfigManager(Context c){
  	mContext = c;
  	
  	LoadLocalData();
  }
  
  private final static int COMPLETE = 0, FAILED = 1;
	/**
	 * The Handler binds to the looper of the thread that builds this object, so ProcData runs
	 * there rather than on the download thread. Building the object on a thread with no looper
	 * makes this constructor throw.
	 */
	private final Handler DataLoadedHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg){
			try {
				switch (msg.what) {
				case COMPLETE:
					isLoading = false;
					ProcData();
					break;
				case FAILED:
					isLoading = false;
					break;
				default:
					break;
				}
			} catch (Exception e) {
			}
			return true;
		}
	});
	
	public void LoadRemoteConfigData()
	{
		if (!MyTools.isInternetConnected(mContext))
			return;
		
	    // The remote URL is the base path followed by the same file name that is used for the
	    // local save.
	    DataPath = mContext.getString(R.string.ConfigRemotePath) + mContext.getString(R.string.ConfigFileName);
	    
		GetData();
	}
	
	void ProcData()
	{
		  try{
		      // Line breaks are stripped so the split sees one run of pairs, e.g. "a=1|\nb=2"
		      // becomes "a=1|b=2", which splits to "a=1" and "b=2".
		      tempData = tempData.replaceAll("\r", "");
		      tempData = tempData.replaceAll("\n", "");

			  String[] values = tempData.split("\\|");
			  Hashtable<String,String> htRemote = MyTools.ConvertToHashTable(values, "=");
			  
			  // Remote text replaces the kept config only when it parsed to at least one pair.
			  if (htRemote!=null && htRemote.size()>0) {
			      htConfig = htRemote;
			      ConfigData = tempData;
			  }
			
		      // When the download did not parse, ConfigData still holds the earlier text, so that
		      // text is saved again, and the listener is told in either case.
		      SaveData();
		      
	          if (onCfgManager_Listener != null) {
	        	  onCfgManager_Listener.onLoadCfgDataFinish();
	          }
			  
		  } catch (Exception e) {
		  }
	}
		
	void GetData()
	{
	  Thread thread = new Thread()
	  {
	    @Override
	    public void run() {
	       try {

	          if (!isLoading){
	  				isLoading = true;
				    tempData = MyTools.GetUrlData(DataPath);
				    if (tempData==null || tempData.isEmpty()){
			    		DataLoadedHandler.sendEmptyMessage(FAILED);
				    }
				    else{
						DataLoadedHandler.sendEmptyMessage(COMPLETE);
				    }
	          }
       } catch (Exception e) {
    	   DataLoadedHandler.sendEmptyMessage(FAILED);
       }
	    }
	  };
	  thread.start();
	}
	
	void LoadLocalData(){
	    ConfigData = MyTools.GetTextFromStorage(mContext, mContext.getString(R.string.ConfigSavePath), mContext.getString(R.string.ConfigFileName));
        // An empty saved text falls back to the raw config shipped with the app.
        if (ConfigData.isEmpty()){
    	   ConfigData = MyTools.GetRawFileText(mContext, R.raw.config2);
       }

      ConfigData = ConfigData.replaceAll("\r", "");
      ConfigData = ConfigData.replaceAll("\n", "");
       
	  String[] values = ConfigData.split("\\|");
	  htConfig = MyTools.ConvertToHashTable(values, "=");
	}
	
   void SaveData(){
   	MyTools.SaveTextToStorage(mContext, ConfigData, mContext.getString(R.string.ConfigSavePath), mContext.getString(R.string.ConfigFileName));
   }
 
   public String get(String key, String nullvalue) {
    	String ret = nullvalue;
  	    if (htConfig != null && htConfig.containsKey(key)){
        		ret = htConfig.get(key);
     	}
  	    
    	return ret;
    } 

   public int get(String key, int nullvalue) { 
    	int ret = nullvalue;
  	    if (htConfig != null && htConfig.containsKey(key)){
  	    	try{
  	    		// A value that is not a number, e.g. "abc", leaves the default in place.
  	    		ret = Integer.parseInt(htConfig.get(key));
  	    	}catch(Exception e){  	    		
  	    	}
     	}

    	return ret;
    } 

   public boolean get(String key, boolean nullvalue) { 
    	boolean ret = nullvalue;
  	    if (htConfig != null && htConfig.containsKey(key)){
  	    	try{
  	    		// parseBoolean does not throw; it gives true only for "true" in any case, so a
  	    		// stored "yes" gives false rather than the default.
  	    		ret = Boolean.parseBoolean(htConfig.get(key));
  	    	}catch(Exception e){  	    		
  	    	}
     	}

    	return ret;
    } 	
}
