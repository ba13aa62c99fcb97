/*
 * Sends two kinds of usage report to URLs read from ConfigManager: a phone registration and a
 * visual-memory all-pass report. Each report builds a query string, encodes it with EncodingStr,
 * sets DataPath and curLogType, and starts a background download in GetData. The outcome returns
 * through a Handler, and for registration a reply of at least 16 characters is saved as the phone
 * guid in preferences named by CateID. The all-pass report needs that guid, so it sends nothing
 * until a registration has succeeded. DataPath, curLogType and RecvData are shared by every
 * request, so a report started before another finishes overwrites them.
 */
package my.card.lib.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.util.Date;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;

public class MyLogManager {
 Context mContext;
 GlobalVariable gv;
 enum LogType{None, RegPhone, VM_AllPass};
 
 private static MyLogManager mLogManager;
 
 public static MyLogManager getInstance(Context context){
	if (mLogManager==null){
		mLogManager = new MyLogManager(context);
	}
	return mLogManager;
}

public MyLogManager(Context c){
	mContext = c;
	gv = (GlobalVariable)mContext.getApplicationContext();
}
  
  /**
   * Writes each byte minus 2 as two hex digits, then appends their sum as hex of at least four
   * digits, e.g. "AB" gives 3f and 40, sum 7f, so the result is "3f40007f". Bytes follow the
   * platform default charset.
   */
  String EncodingStr(String cmd) {
        String EncodingStr = "";
        byte[] aryCmd = cmd.getBytes();
        int checksum = 0;

        for (int i=0; i<aryCmd.length; i++) {
            int v = (int) aryCmd[i] - 2;
            checksum += v;
            EncodingStr += String.format("%02x", v);
        }

        String sChecksum =  String.format("%04x", checksum);

        EncodingStr = EncodingStr + sChecksum;

        return EncodingStr;
    }
  
	private final static int COMPLETE = 0, FAILED = 1;
	String DataPath = "";
  	LogType curLogType = LogType.None;
  	String RecvData = "";
	private final Handler DataLoadedHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg){
			try {
				switch (msg.what) {
				case COMPLETE:
					// Only registration has follow-up work; a completed all-pass report needs
					// nothing more.
					switch (curLogType) {
				    case RegPhone:
				    	ProcRegPhoneData();
				    	break;
				    default:
				    	break;
					}
					break;
				case FAILED:
					break;
				default:
					break;
				}
			} catch (Exception e) {
			}
			return true;
		}
	});	  
	
	public void Log_RegPhone()
	{
		if (!MyTools.isInternetConnected(mContext))
			return;
		if (gv.mConfigManager==null)
			return;
		
		String Key = mContext.getString(R.string.LogRegPhoneUrl_Key);
		String url = gv.mConfigManager.get(Key,"");

		if (url.isEmpty())
			return;
		
		Resources res = mContext.getResources();   	
		Configuration conf = res.getConfiguration();

		String qs = "";
		// A "P" after the category id marks the pro build.
		qs += "A_AID="+gv.CateID+(mContext.getPackageName().toLowerCase().contains(".pro")?"P":"");
		qs += "&A_VER="+MyTools.GetAppVerStr(mContext);
		qs += "&A_LANG="+conf.locale.toString();
		qs += "&A_DPI="+mContext.getString(R.string.which_screen);
		qs += "&P_VER="+Build.VERSION.SDK_INT;
		// The model name is cut to at most 20 characters.
		qs += "&P_MDL="+Build.MODEL.substring(0, Math.min(Build.MODEL.length(), 20));
		qs += "&";

		String Cmd = EncodingStr(qs);
		DataPath = url+"?"+"cmd="+Cmd;
		curLogType = LogType.RegPhone;
		GetData();
	}

	public void Log_VMAllPass()
	{
		if (!MyTools.isInternetConnected(mContext))
			return;
		if (gv.mConfigManager==null)
			return;
		
		String Key = mContext.getString(R.string.LogVMAllPassUrl_Key);
		String url = gv.mConfigManager.get(Key,"");
		
		String guid = GetPhoneGuid();
		
		// Without a saved guid from an earlier registration, no all-pass report is sent.
		if (guid.isEmpty())
			return;

		if (url.isEmpty())
			return;
		
		// The report carries the number of days between first install and now.
		Date dt1 = MyTools.GetAppFirstInstallTime(mContext,"");
		Date dt2 = new Date();
		String sDuration = MyTools.GetDaysBetweenTwoDate2(dt2, dt1);

		String qs = "";
		qs += "?AID="+gv.CateID+(mContext.getPackageName().toLowerCase().contains(".pro")?"P":"");
		qs += "&UID="+guid;
		qs += "&DTS="+sDuration;
		qs += "&A_VER="+MyTools.GetAppVerStr(mContext);
		qs += "&";

		String Cmd = EncodingStr(qs);
		DataPath = url+"?"+"cmd="+Cmd;
		curLogType = LogType.VM_AllPass;
		GetData();
	}
	
  static final String PREF_PHONE_GUID = "PHONE_GUID";
  
  public String GetPhoneGuid(){
      SharedPreferences settings = mContext.getSharedPreferences(gv.CateID, Context.MODE_PRIVATE);
      // Preferences are named by CateID, so each category keeps its own guid.
      return ""+settings.getString(PREF_PHONE_GUID,"");
  }
  
  void ProcRegPhoneData(){
      // Replies shorter than 16 characters are not saved, so the guid stays empty and registration
      // can be tried again.
      if (RecvData.length()>=16){
          SharedPreferences settings = mContext.getSharedPreferences(gv.CateID, Context.MODE_PRIVATE);
          settings.edit().putString(PREF_PHONE_GUID, RecvData).commit();
      }
  }
	
	void GetData()
	{
	  Thread thread = new Thread()
	  {
	    @Override
	    public void run() {
	       try {

		    RecvData = MyTools.GetUrlData(DataPath);
		    // An empty reply counts as failure only for registration; every other type always
		    // reports COMPLETE.
		    switch (curLogType) {
		    case RegPhone:
		    	if (RecvData==null || RecvData.isEmpty()){
		    		DataLoadedHandler.sendEmptyMessage(FAILED);
		    	}
		    	else{
		    		DataLoadedHandler.sendEmptyMessage(COMPLETE);
		    	}
		    	break;
		    case VM_AllPass:
		    	DataLoadedHandler.sendEmptyMessage(COMPLETE);
		    	break;
		    default:
		    	DataLoadedHandler.sendEmptyMessage(COMPLETE);
		    	break;
		    }
       } catch (Exception e) {
   	      DataLoadedHandler.sendEmptyMessage(FAILED);
       }
	    }
	  };
	  thread.start();
	}

}
