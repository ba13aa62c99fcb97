/*
 * Serves as a base activity for the app's screens. In onCreate it fetches the GlobalVariable
 * application object. A screen that is not the main one and finds the card data resource id still
 * 0 quits the app instead of setting itself up. Otherwise it caches the configuration and display,
 * routes volume keys to the music stream and keeps the screen on. isMainActivity must already be
 * true when this onCreate runs, or the main screen is treated like any other.
 */
package my.card.lib.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.WindowManager;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;

public class MyActivity extends Activity {
    
  /**
   * The ids count up from Menu.FIRST, so the six menu items never collide.
   */
  public static final int aboutBtnID=Menu.FIRST;
  public static final int proBtnID=Menu.FIRST+1;
  public static final int exitBtnID=Menu.FIRST+2;
  public static final int moreBtnID=Menu.FIRST+3;
  public static final int shareBtnID=Menu.FIRST+4;
  public static final int updateBtnID=Menu.FIRST+5;
  
  // **應用程式的儲存變數
  public static final String PREF_LANGUAGE = "AppLangCode";
  public static final String PREF_SOUNDEFFECT = "Sound_Effect";
  public static final String PREF_SOUND_VOLUME = "Sound_Volume";
  public static final String PREF_FIRSTRUN = "First_Run";

	
  public GlobalVariable gv = null;
	
  public Configuration config;			  // 手機屬性
  public Display display;
  
  /**
   * Set when onCreate quits, so onResume leaves gv alone.
   */
  public boolean isForceFinishCardActivity = false;
  
  public boolean HasProVersion = false;
  
  public Context getContext(){
  	return this;
  }
  
  public boolean isProVersion(){
	return getPackageName().toLowerCase().contains(".pro");
  }
  
  public boolean isMainActivity = false;
  
  /**
   * Finishes first and then starts again with the same intent, which rebuilds the screen.
   */
  public void reload(){
    finish();
    startActivity(getIntent());
  }
  
	@Override 
	public void onCreate(Bundle savedInstanceState) {
      Log.e("MyActivity", "onCreate");
  	  super.onCreate(savedInstanceState);

      gv = (GlobalVariable)getApplication();
      
      // A card data id of 0 means the application data was never set up, e.g. after the process
      // was restarted straight into a card screen.
      if (!isMainActivity && (gv==null || gv.Cards_Data_Array_ResId == 0)){
    	  isForceFinishCardActivity = true;
  		  MyTools.QuitApp(this);
      }else{
          config = getResources().getConfiguration();  // 手機的組態設定 
          display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        
          setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	  
    	  // 防止螢幕睡眠
    	  getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      }
	}
  
	@Override 
	public void onResume() {
		Log.e("MyActivity", "onResume");
		super.onResume();
		
        // CateID is refreshed from resources on every resume, so it always matches this build's
        // cid string.
        if (!isForceFinishCardActivity){
      	   gv.CateID = getString(R.string.cid);
      	   Log.e("onResume","CateID:" + gv.CateID);
        }
	}
	
	@Override 
	public void onPause() {
		Log.e("MyActivity", "onPause");
		super.onPause();
	}
	
	@Override 
	public void onStop() {
		Log.e("MyActivity", "onStop");
		super.onStop();
	}

	@Override 
	public void onDestroy() {
		Log.e("MyActivity", "onDestroy");
		super.onDestroy();

	}
	
	public boolean showBackAnimationFlag = true;
	@Override
	public void onBackPressed() {
		if (isMainActivity){
		   // The main screen shows the quit dialog instead of calling super, so back never closes
		   // it directly.
		   gv.objPromoMgr.showQuitDialog(this);						
		}else{
		   super.onBackPressed();

	       // play back sound
	       gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);

	       // Called after super.onBackPressed has finished the activity, so the slide animation
	       // applies to the closing transition.
	       if (this.showBackAnimationFlag)
	    	   overridePendingTransition(R.anim.slide_in_left2, R.anim.slide_out_right2);	      
		}
	}
	
	int saveRingerMode = AudioManager.RINGER_MODE_NORMAL;
	
    static final public String PREF_PUZZLE_MODE = "Puzzle_Mode";
    static final public String PREF_CURRCARDINDEX = "CurrentCardIndex";   
}
