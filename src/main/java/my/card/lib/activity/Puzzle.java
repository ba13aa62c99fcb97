/*
 * Hosts a Puzzle_Main_New2 view that shows a puzzle for one card, given by the launching intent's
 * CardNo and CardType. The mode is read from the category's preferences before Init hands it to
 * the view. Changing the mode saves it and restarts the activity, so the new mode is applied on
 * the next create. A solved puzzle is reported through shared gv fields and an optional listener.
 */
package my.card.lib.activity;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import my.card.lib.R;
import my.card.lib.common.LangLib;
import my.card.lib.common.MyActivity;
import my.card.lib.puzzle.Puzzle_Main_New2;

public class Puzzle extends MyActivity {

    public String PREF_CATE = "";

    public Puzzle_Main_New2 objPuzzle = null;
    public Puzzle_Main_New2.OnModeChangeListener PuzzleModeClick = null;
    public int TargetNo = 0;


    /**
     * Default mode, used when no Puzzle_Mode has been stored for the category.
     */
    public int Puzzle_Mode = 4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is being force-finished, no layout or puzzle is set up; onResume and
        // onPause check the same flag because objPuzzle stays null.
        if (!isForceFinishCardActivity) {
            LangLib.LanguageInit(this);
            setContentView(R.layout.act_puzzle);

            // A transparent background and full-size window let the puzzle cover the whole screen.
            getWindow().setBackgroundDrawable(new ColorDrawable(0));
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);

            // RestoreData must come before Init so the stored mode reaches objPuzzle.PuzzleMode.
            RestoreData();
            Init();
            ProcEvent();
        }
    }

    public void Init() {
        showBackAnimationFlag = false;
        objPuzzle = (Puzzle_Main_New2)findViewById(R.id.Puzzle);
        objPuzzle.PuzzleMode = Puzzle_Mode;

        Bundle bData = this.getIntent().getExtras();
        // The extras must be present; a missing CardNo reads as 0.
        TargetNo = bData.getInt("CardNo");

        String CardType = bData.getString("CardType");

        if (LangLib.GetLanguageId(getContext()).startsWith("en")) {
            // The second sound is switched off for any English language id and on for all others.
            objPuzzle.isPlaySound2 = false;
        } else {
            objPuzzle.isPlaySound2 = true;
        }
        String[] aryCardsData = this.getResources().getStringArray(gv.Cards_Data_Array_ResId);
        objPuzzle.Start(aryCardsData, TargetNo, CardType);
    }

    public void ProcEvent() {
        // Switching the puzzle mode saves it and restarts the activity.
        PuzzleModeClick = new Puzzle_Main_New2.OnModeChangeListener(){
            @Override
            public void onModeChange(int PuzzleMode) {
                // The view is hidden before the restart so it does not show during the reload.
                objPuzzle.setVisibility(View.INVISIBLE);
                SaveData();
                reload();
            }
        };

        Puzzle_Main_New2.OnCloseListener PuzzleCloseClick = new Puzzle_Main_New2.OnCloseListener(){
            @Override
            public void onClose() {
                finish();
            }
        };

        Puzzle_Main_New2.OnSuccessListener PuzzleSuccess = new Puzzle_Main_New2.OnSuccessListener() {
            @Override
            public void onSuccess(int CardIdx) {
                // The solved card index and flag are left in shared gv state for other screens,
                // and the listener is only called when one is set.
                gv.PuzzleFinish_CardIDX = CardIdx;
                gv.PuzzleFinish = true;
                if (gv.onPuzzleFinishListener!=null) {
                    gv.onPuzzleFinishListener.onFinish(CardIdx);
                }
            }
        };

        objPuzzle.setOnCloseListener(PuzzleCloseClick);
        objPuzzle.setOnSuccessListener(PuzzleSuccess);
        objPuzzle.setOnModeChangeListener(PuzzleModeClick);

    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isForceFinishCardActivity) {
            LangLib.LanguageInit(this);
        }
    }

    @Override
    public void onPause() {
        if (!isForceFinishCardActivity) {
            objPuzzle.onPause();
        }
        super.onPause();
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    public void RestoreData() {
        SharedPreferences settings = getSharedPreferences(gv.CateID, MODE_PRIVATE);
        Puzzle_Mode = settings.getInt("Puzzle_Mode", Puzzle_Mode);
    }

    public void SaveData() {
        SharedPreferences settings = getSharedPreferences(gv.CateID, MODE_PRIVATE);
        // Saves the view's current mode, which may differ from Puzzle_Mode after a mode change.
        settings.edit().putInt("Puzzle_Mode", objPuzzle.PuzzleMode).commit();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LangLib.LanguageInit(this);
    }

}
