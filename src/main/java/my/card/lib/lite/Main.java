/*
 * The lite edition's home screen, which adds ads, promotion dialogs, a pro-edition check and a
 * timed reset of visual-memory data to the shared main screen. The activity takes the
 * application-wide GlobalVariable and its single AD_Manager, points that manager at itself and
 * asks it to load ad data. The ad listener registered in ProcEvent then sets the app bar's
 * visibility and builds and loads the banner. The lifecycle overrides forward resume, pause and
 * destroy to the AdMob view whenever ads have not been removed.
 */
package my.card.lib.lite;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.reward.RewardItem;

import java.util.Date;

import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;
import my.card.lib.common.VM_Card2;
import my.card.lib.lite.app.GlobalVariable;
import my.card.lib.lite.common.AD_Manager;
import my.card.lib.lite.dialog.MainMenu;

public class Main extends my.card.lib.activity.Main {

    public GlobalVariable gv;
    public AD_Manager objADMgr;
    public static final String PREF_SAVE_LATEST_DATE = "SaveLatestDate";

    /**
     * Number of days without a launch after which visual-memory data is cleared, used when the
     * config has no Cfg_Key_ClearVMDays entry.
     */
    int DefaultClearVMDays = 30;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // gv is assigned before super.onCreate, so it is already set for anything the superclass
        // runs while the activity is being created.
        gv = (GlobalVariable) getApplication();
        // This flag is set before super.onCreate so the superclass sees the lite value from the
        // start.
        isShowModeDialog = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void Init() {

        // The pro-edition dialog is only shown, not waited on, so Init carries on with the ad
        // setup right away.
        ProVerDetect();

        // objADMgr lives as long as the application, so its context and activity must be pointed
        // at this activity before it loads anything or builds views.
        gv.objADMgr.mContext = this;
        gv.objADMgr.mActivity = this;
        objADMgr = gv.objADMgr;
        objADMgr.LoadAdData();
        objADMgr.AdBannerPlace= AD_Manager.AD_Banner_Place.Home;
        objADMgr.LoadAdData();
        super.Init();

        // This is set after super.Init, so it replaces any card mode the superclass chose.
        gv.vm_card.card_mode=VM_Card2.CardMode.VisualMemory;

        // Runs after card_mode is set, so any reset acts on data already in visual-memory mode.
        ProcVMReset();
    }

    @Override
    public void ProcEvent() {
        super.ProcEvent();
        objADMgr.setOnADManagerListener(new AD_Manager.OnAD_ManagerListener() {
            @Override
            public void onLoadAdDataFinish() {
                ProcMyAppBar();
                InitAd();
                LoadBannerAd();
                gv.objPromoMgr.ShowADWarningDialog(getContext());
            }

            @Override
            public void onLoadAdDataFail() {
                // On failure only the app bar is updated, so no banner view is created and
                // AdView_AdMob may stay null.
                ProcMyAppBar();
            }

            @Override
            public void onGetRewardAd(RewardItem item) {
            }

            @Override
            public void onRewardAdLoaded() {
            }
        });

        ibtnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                MainMenu mm = new MainMenu(getContext());

                // The ProVersion entry is hidden when this already counts as the pro version or
                // when no pro edition exists.
                if (isProVersion() || !HasProVersion) {
                    mm.MenuItemsVisibleSet.remove(my.card.lib.dialog.MainMenu.MenuItems.ProVersion);
                }

                if (!gv.UpdateFlag) {
                    mm.MenuItemsVisibleSet.remove(my.card.lib.dialog.MainMenu.MenuItems.Update);
                }

                if(!gv.objPromoMgr.isShowMoreAppsButton()){
                    mm.MenuItemsVisibleSet.remove(my.card.lib.dialog.MainMenu.MenuItems.MoreApps);
                }

                // Settings is removed every time, whatever the other flags say.
                mm.MenuItemsVisibleSet.remove(my.card.lib.dialog.MainMenu.MenuItems.Settings);

                mm.ShowMainMenuDialog();
            }
        });

    }

    void ProVerDetect() {
        // An empty ProVerPackageName resource turns the installed-app check off.
        final String ProVerPakName = getString(R.string.ProVerPackageName);
        if (!ProVerPakName.isEmpty()) {
            boolean bProVerDetected = MyTools.CheckAppExist(this, ProVerPakName);
            if (bProVerDetected) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setTitle(R.string.InfoTitle2);
                builder.setMessage(R.string.ProVerDetectedMsg);
                // The positive button, labelled "No", only closes the dialog, while the negative
                // "YES" button plays the press sound and launches the pro edition.
                builder.setPositiveButton("No",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                builder.setNegativeButton("YES",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                gv.mSoundManager
                                        .playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                                MyTools.RunApp(getContext(), ProVerPakName);
                            }
                        });

                builder.show();
            }

        }
    }

    /**
     * The stored date is overwritten with the current time before the comparison, so each launch
     * measures the gap from the launch before it. A stored 0 means no earlier launch, so nothing
     * is reset. With the default of 30 days, a 45-day gap clears vm_card, while a 29-day gap does
     * not. Any exception is ignored, so startup goes on.
     */
    void ProcVMReset() {
        try {
            SharedPreferences settings = getSharedPreferences(gv.CateID, MODE_PRIVATE);
            long d = settings.getLong(PREF_SAVE_LATEST_DATE, 0);
            Date d_now = new Date();
            //readjust
            settings.edit().putLong(PREF_SAVE_LATEST_DATE, d_now.getTime()).commit();

            if (d != 0) {
                Date d_latest = new Date(d);
                long days = MyTools.GetDaysBetweenTwoDate(d_now, d_latest);
                // The limit can be overridden through the config manager and falls back to
                // DefaultClearVMDays.
                int ClearVMDays = gv.mConfigManager.get(getString(R.string.Cfg_Key_ClearVMDays), DefaultClearVMDays);
                if (days >= ClearVMDays) {
                    gv.vm_card.ResetData();
                }
            }
        } catch (Exception ex) {

        }
    }

    public void LoadBannerAd() {
        if (!objADMgr.isRemoveAD())
            objADMgr.LoadBannerAd();
    }

    /**
     * When ads are removed, the ad container is hidden instead of filled. Errors, such as a
     * missing layout view, are printed and the screen is left without a banner.
     */
    public void InitAd() {
        try {
            final RelativeLayout rlAdView = (RelativeLayout) findViewById(R.id.rlAdView);
            if (!objADMgr.isRemoveAD()) {

                objADMgr.mActivity = this;
                View adView = objADMgr.InitBannerAD();
                rlAdView.addView(adView);
            } else {
                rlAdView.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            System.out.println("load ad error: " + ex.getMessage());
        }
    }

    void ProcMyAppBar() {
        if (gv.objPromoMgr.isShowMyAppBar()) {
            gv.myAppBar.setVisibility(View.VISIBLE);
        } else {
            gv.myAppBar.setVisibility(View.GONE);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so the rating prompt can appear again whenever checkRatePromo
        // is set.
        if (gv.objPromoMgr.checkRatePromo)
            gv.objPromoMgr.ShowRatePromoteDialog(this);
        // AdView_AdMob is null until InitAd builds it, which happens only after ad data has
        // loaded, so the null check covers a resume that comes before that.
        if (!objADMgr.isRemoveAD()&&objADMgr.AdView_AdMob!=null) {
            objADMgr.AdView_AdMob.resume();
        }
    }

    @Override
    public void onPause() {
        // The ad is paused before super.onPause and destroyed before super.onDestroy, so it stops
        // while the activity is still valid.
        if (!objADMgr.isRemoveAD()&&objADMgr.AdView_AdMob!=null) {
            objADMgr.AdView_AdMob.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (!objADMgr.isRemoveAD()&&objADMgr.AdView_AdMob!=null) {
            objADMgr.AdView_AdMob.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back never closes the activity directly and the
        // quit dialog decides instead.
        gv.objPromoMgr.showQuitDialog(this);
    }

}
