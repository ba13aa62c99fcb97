package my.card.lib.app;

import android.app.Application;

import my.card.lib.R;
import my.card.lib.common.ConfigManager;
import my.card.lib.common.MyLogManager;
import my.card.lib.common.Promo_Manager;
import my.card.lib.common.SoundManager;
import my.card.lib.common.VM_Card2;
import my.card.lib.myappbar.MyAppBar;

/**
 * Application object shared by every screen: the card data in use, the sound and config managers
 * and the progress counters.
 */
public class GlobalVariable extends Application {

	public interface OnPuzzleFinishListener {
		void onFinish(int CardIdx);
	}

	public String CateID = "";
	public int Cards_Data_Array_ResId = 0;
	public VM_Card2 vm_card;
	public SoundManager mSoundManager;
	public MyAppBar myAppBar;
	public ConfigManager mConfigManager;
	public AppData objAppData;
	public Promo_Manager objPromoMgr;

	/**
	 * Progress counters. Card raises ClickSpeechCount and stores it per category.
	 */
	public int PuzzleFinishCount = 0;
	public int ClickSpeechCount = 0;
	public boolean PuzzleFinish = false;
	public int PuzzleFinish_CardIDX = -1;	// -1 = no puzzle just finished
	public OnPuzzleFinishListener onPuzzleFinishListener;
	public boolean UpdateFlag = false;
	/**
	 * Number of pages after the real cards in the card gallery.
	 */
	public int AdditionCardsCount = 0;
	public int DelayTime = 1000;	// ms the finish animation takes

	@Override
	public void onCreate() {
		super.onCreate();
		// CateID names the preferences, so it is set before anything reads them.
		CateID = getString(R.string.cid);
		mSoundManager = new SoundManager(this);
		objAppData = new AppData(this);
		// Promo_Manager keeps the application context. It casts that context back to
		// GlobalVariable.
		objPromoMgr = Promo_Manager.getInstance(this);

		mConfigManager = ConfigManager.getInstance(this);
		// The phone is registered once, after the remote config has given the log address.
		mConfigManager.setOnConfigManagerListener(new ConfigManager.OnCfg_ManagerListener() {
			@Override
			public void onLoadCfgDataFinish() {
				MyLogManager objLogMgr = MyLogManager.getInstance(GlobalVariable.this);
				if (objLogMgr.GetPhoneGuid().isEmpty())
					objLogMgr.Log_RegPhone();
			}
		});
		// The listener is set before loading starts, so the finish callback cannot be missed.
		mConfigManager.LoadRemoteConfigData();
	}
}
