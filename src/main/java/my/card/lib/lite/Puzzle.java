/*
 * The lite puzzle screen, which gives the shared puzzle activity a banner ad. The banner comes
 * from an AD_Manager created for this activity alone, which InitAd builds during Init and onCreate
 * then uses to load the banner. Each ad call in onCreate and in the lifecycle overrides is skipped
 * when isForceFinishCardActivity is set or when ads have been removed. ProcEvent forwards mode
 * changes from the puzzle view to PuzzleModeClick.
 */
package my.card.lib.lite;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import my.card.lib.lite.common.AD_Manager;
import my.card.lib.puzzle.Puzzle_Main_New2;

public class Puzzle extends my.card.lib.activity.Puzzle {
    public AD_Manager objAD_Manager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // objAD_Manager is assigned only in InitAd, which Init reaches, so it is used only after
        // super.onCreate has returned.
        super.onCreate(savedInstanceState);

        if (!isForceFinishCardActivity&&!objAD_Manager.isRemoveAD())
            LoadBannerAd();
    }

    @Override
    public void Init() {
        super.Init();
        InitAd();
    }

    /**
     * 加载admob广告
     */
    public void InitAd() {
        try {

            // Unlike the home screen's shared manager, each puzzle activity gets its own
            // AD_Manager, tagged with the Puzzle banner place.
            objAD_Manager = new AD_Manager(this);
            objAD_Manager.AdBannerPlace= AD_Manager.AD_Banner_Place.Puzzle;

            final RelativeLayout rlAdView = (RelativeLayout) findViewById(R.id.rlAdView);
            if (!objAD_Manager.isRemoveAD()) {
                objAD_Manager.mActivity = this;
                View adView = objAD_Manager.InitBannerAD();
                rlAdView.addView(adView);
            } else {
                rlAdView.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            System.out.println("load ad error: " + ex.getMessage());
        }
    }

    @Override
    public void ProcEvent() {
        super.ProcEvent();

        objPuzzle.setOnModeChangeListener(new Puzzle_Main_New2.OnModeChangeListener() {
            @Override
            public void onModeChange(int PuzzleMode) {
                // The mode chosen in the puzzle view is passed on unchanged.
                PuzzleModeClick.onModeChange(PuzzleMode);
            }
        });
    }


    public void LoadBannerAd() {
        // No removed-ads check is made here, so each caller checks isRemoveAD first, as onCreate
        // does.
        objAD_Manager.LoadBannerAd();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!isForceFinishCardActivity&&!objAD_Manager.isRemoveAD()&&objAD_Manager.AdView_AdMob!=null)
            objAD_Manager.AdView_AdMob.resume();
    }

    /**
     * 暂停广告同时
     */
    @Override
    public void onPause() {
        if (!isForceFinishCardActivity&&!objAD_Manager.isRemoveAD()&&objAD_Manager.AdView_AdMob!=null)
            objAD_Manager.AdView_AdMob.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (!isForceFinishCardActivity&&!objAD_Manager.isRemoveAD()&&objAD_Manager.AdView_AdMob!=null)
            objAD_Manager.AdView_AdMob.destroy();

        super.onDestroy();
    }

}
