/*
 * Runs the start screen of a card category: it builds the views and shared card state, plays the
 * entry animations, and lets the user pick a start page, a language, sound on or off and a card
 * mode before opening the cards. onCreate calls Init, then InitAnim, then ProcEvent, then
 * RunStartAnim; each step uses fields set by the one before it. Page position, puzzle and speech
 * counts, language code and sound setting are kept in the SharedPreferences file named by
 * gv.CateID. RestoreData reads them in onResume and SaveData writes them in onPause. Leaving for
 * the cards goes through ProcGoInto, then ShowModeDialog or GoInto straight away, and then
 * StartActivity_Card.
 */
package my.card.lib.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import my.card.lib.R;
import my.card.lib.common.LangLib;
import my.card.lib.common.MyActivity;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;
import my.card.lib.common.UserNotify;
import my.card.lib.common.VM_Card2;
import my.card.lib.dialog.MainMenu;
import my.card.lib.myappbar.MyAppBar;

public class Main  extends MyActivity{
    public ImageView ivLogo = null;
    public LinearLayout llLogo = null;
    public Button btnMain = null;
    public Spinner spLanguage = null;
    public TextView tvPageInfo = null;
    public SeekBar sbPages = null;
    public boolean RunLangSelectFlag = false;
    public ImageButton ibtnMenu = null;
    public ImageButton ibtnSoundEffect = null;
    public ImageButton ibtnMHouse = null;
    public ImageButton ibtnList = null;
    public boolean isShowModeDialog = true;
    public boolean isSaveLangCode = true;
    public UserNotify objUserNotify;


    public Animation aSlideInLeft, aSlideInRight, aSlideOutLeft, aSlideOutRight
            ,aSlideInUp,aSlideOutUp;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already true while the base class's onCreate
        // runs; InitAnim and RunStartAnim only act when it is true.
        isMainActivity = true;
        super.onCreate(savedInstanceState);
        LangLib.LanguageInit(this);
        setContentView(R.layout.act_main);
        // Init must run first because InitAnim and ProcEvent use the views it finds, and
        // RunStartAnim starts the animations InitAnim loads.
        Init();
        InitAnim();
        ProcEvent();

        RunStartAnim();

        // Once any card has been finished, the first-in hint is no longer needed.
        if (gv.vm_card != null) {
            int cnt= gv.vm_card.GetVMCardFinishCount();
            if (cnt > 0) {
                SharedPreferences settings = getSharedPreferences(gv.CateID, MODE_PRIVATE);
                // commit writes synchronously, so the flag is stored before the screen goes on.
                settings.edit().putBoolean("HasShowFirstInHint",true).commit();
            }
        }
    }

    /**
     * Runs only on the main-activity path, because the animation fields are loaded only when
     * isMainActivity is true.
     */
    void RunStartAnim() {
        if (isMainActivity) {

            // The start sound is held back 700 ms so it plays once the slide-in animations are
            // already under way.
            new Handler().postDelayed(new Runnable () {
                @Override
                public void run () {
                    gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_APP_START);
                }
            }, 700);

            // A 0 ms delay still queues the run on the main thread after the current work, so the
            // animations start after onCreate returns and the views are laid out.
            new Handler().postDelayed(new Runnable () {

                public void run () {
                    aSlideInLeft.start();
                    aSlideInRight.start();
                    aSlideInUp.start();
                }
            }, 0);
        }
    }


    /**
     * Gets the intent built by GoInto, which carries PageNo; the body here is empty, so no card
     * screen opens unless a subclass overrides it.
     */
    public void StartActivity_Card(Intent intent)
    {
    }

    /**
     * Gets the NO_ANIMATION intent from the list button; the body here is empty, so nothing opens
     * unless a subclass overrides it.
     */
    public void StartActivity_Collection(Intent intent){
    }


    public void Init() {
        objUserNotify = new UserNotify(this);
        // A new VM_Card2 is put in shared gv state on each create and filled from storage at once,
        // before UpdateSoundEffectUI at the end of Init writes to it.
        gv.vm_card = new VM_Card2(this.getApplicationContext());
        gv.vm_card.RestoreData();

        sbPages = (SeekBar) findViewById(R.id.sbPages);
        ivLogo = (ImageView) findViewById(R.id.ivLogo);
        btnMain = (Button) findViewById(R.id.btnMain);
        ibtnList = (ImageButton) findViewById(R.id.ibtnList);
        spLanguage = (Spinner) findViewById(R.id.spLanguage);
        tvPageInfo = (TextView) findViewById(R.id.tvPageInfo);
        llLogo = (LinearLayout) findViewById(R.id.llLogo);
        ibtnMenu = (ImageButton) findViewById(R.id.ibtnMenu);
        ibtnSoundEffect = (ImageButton) findViewById(R.id.ibtnSoundEffect);
        ibtnMHouse = (ImageButton) findViewById(R.id.ibtnMHouse);

        gv.myAppBar = (MyAppBar) findViewById(R.id.myAppBar);

        MyTools.addClickEffectToView(btnMain);
        MyTools.addClickEffectToImageView(ibtnList);
        MyTools.addClickEffectToImageView(ibtnMenu);
        MyTools.addClickEffectToImageView(ibtnMHouse);


        // The app bar's page and new-version check must be set before Start; onResume later calls
        // Refresh or Start again, depending on LoadSuccessed.
        gv.myAppBar.MyAppBarPage = getString(R.string.MyAppBarPage);
        gv.myAppBar.CheckNewVersion = true;
        gv.myAppBar.Start();


        // Set APPVersion
        TextView tvAppVersion = (TextView)findViewById(R.id.tvAppVersion);
        tvAppVersion.setText("Ver " + MyTools.GetAppVerStr(this));


        // Language
        String[] aryLanguages = getResources().getStringArray(R.array.LanguageNames);
        ArrayList<String> lst = new ArrayList<String>();
        lst.addAll(Arrays.asList(aryLanguages));
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_dropdown_item, lst);
        spLanguage.setAdapter(adapter);
        int idxLang = LangLib.GetLangIdx(this.getContext());
        // An unknown language gives -1, which would be an invalid spinner position, so it falls
        // back to the first entry.
        if (idxLang==-1) { idxLang = 0; }
        spLanguage.setSelection(idxLang);

        // The page seekbar spans all cards of the current category.
        int ResId = MyTools.getResourceIdByName(this, "array", "cards_data_" + gv.CateID);
        int Count = getResources().getStringArray(ResId).length;
        // Progress is a zero-based card index: with 20 cards the max is 19.
        sbPages.setMax(Count - 1);
        Log.e("Init", "CateID:" + gv.CateID + " Max:" + Count);

        // Shows one-based numbers; at progress 0 of 20 cards the two arguments are 1 and 20.
        tvPageInfo.setText(String.format(getString(R.string.PageInfo), "" + (sbPages.getProgress() + 1), "" + (sbPages.getMax() + 1)));

        UpdateSoundEffectUI();
    }

    public void InitAnim() {
        if (isMainActivity) {
            aSlideInLeft = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
            aSlideInRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
            aSlideOutLeft = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
            aSlideOutRight = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);

            aSlideInUp = AnimationUtils.loadAnimation(this, R.anim.slide_in_up);
            aSlideOutUp = AnimationUtils.loadAnimation(this, R.anim.slide_out_up);


            // fillAfter keeps each view at its final animated position rather than snapping back
            // when the animation ends.
            aSlideInLeft.setFillAfter(true);
            aSlideInRight.setFillAfter(true);
            aSlideOutLeft.setFillAfter(true);
            aSlideOutRight.setFillAfter(true);
            aSlideInUp.setFillAfter(true);
            aSlideOutUp.setFillAfter(true);

            // One Animation object is shared by several views, so starting it in RunStartAnim
            // slides all of them together.
            ibtnMenu.setAnimation(aSlideInLeft);
            ibtnSoundEffect.setAnimation(aSlideInLeft);
            // The house button only joins the slide-in when it is visible.
            if (ibtnMHouse.getVisibility()==View.VISIBLE) ibtnMHouse.setAnimation(aSlideInLeft);
            btnMain.setAnimation(aSlideInLeft);
            ibtnList.setAnimation(aSlideInRight);
            spLanguage.setAnimation(aSlideInRight);
            llLogo.setAnimation(aSlideInUp);

        }
    }



    public void GoInto(){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // PageNo is the zero-based seekbar progress, so the card screen gets 0 for the first card.
        bundle.putInt("PageNo",sbPages.getProgress());
        intent.putExtras(bundle);
        StartActivity_Card(intent);

        // Called right after the start request so the slide transition replaces the default one.
        overridePendingTransition(R.anim.slide_in_right2,R.anim.slide_out_left2);
    }

    public void ProcEvent() {
        View.OnClickListener MainBtnClick = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                ProcGoInto();
            }
        };
        View.OnClickListener ListBtnClick = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                StartActivity_Collection(intent);
            }
        };


        // Stored in a public field rather than a local, unlike most listeners here.
        MenuBtnClick = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                MainMenu mm = new MainMenu(getContext());
                // Each removal hides one entry: the pro-version item when already pro or none
                // exists, the update item unless an update is flagged, and the more-apps item
                // until puzzle finishes plus speech clicks reach 16 (for example 10 + 5 = 15 still
                // hides it). Settings is always hidden.
                if (isProVersion() || HasProVersion==false) {
                    mm.MenuItemsVisibleSet.remove(MainMenu.MenuItems.ProVersion);
                }
                if (gv.UpdateFlag==false) {
                    mm.MenuItemsVisibleSet.remove(MainMenu.MenuItems.Update);
                }
                if ((gv.PuzzleFinishCount + gv.ClickSpeechCount)<16) {
                    mm.MenuItemsVisibleSet.remove(MainMenu.MenuItems.MoreApps);
                }
                mm.MenuItemsVisibleSet.remove(MainMenu.MenuItems.Settings);
                mm.ShowMainMenuDialog();
            }
        };
        View.OnClickListener SoundEffectBtnClick = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The flag is flipped before the click sound, and UpdateSoundEffectUI then copies
                // it to the card model and swaps the icon.
                gv.mSoundManager.isSoundTurnedOff = !gv.mSoundManager.isSoundTurnedOff;
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                UpdateSoundEffectUI();
            }
        };

        MHouseBtnClick = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                DoMHouseClick();
            }
        };

        MHouseBtnLongClick = new View.OnLongClickListener(){
            @Override
            public boolean onLongClick(View v) {
                DoMHouseLongClick();
                // Returning false leaves the long press unconsumed, so the normal click listener
                // can still run on release.
                return false;
            }
        };


        SeekBar.OnSeekBarChangeListener SeekBarChange = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Recomputed from the seekbar itself on each change, including changes made by
                // RestoreData's setProgress, so the label matches the stored page.
                tvPageInfo.setText(String.format(getString(R.string.PageInfo), "" + (sbPages.getProgress() + 1), "" + (sbPages.getMax() + 1)));

            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        // The first selection event comes from the initial setSelection and is skipped.
        AdapterView.OnItemSelectedListener spinnerListenerLanguages = new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View v,
                                       int position, long id) {
                // The flag starts false, so the first selection event (from Init's setSelection)
                // only sets it; later picks restart the activity. Restarting calls finish, and the
                // onPause that follows runs SaveData, which stores the chosen language code.
                if(RunLangSelectFlag){
                    gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                    reload();
                }
                else
                    RunLangSelectFlag = true;
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        };
        View.OnTouchListener spLanguageTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                }

                // Returning false lets the spinner handle the touch and open its list; the
                // listener only adds the click sound.
                return false;
            }
        };

        btnMain.setOnClickListener(MainBtnClick);
        sbPages.setOnSeekBarChangeListener(SeekBarChange);
        spLanguage.setOnItemSelectedListener(spinnerListenerLanguages);
        spLanguage.setOnTouchListener(spLanguageTouchListener);
        ibtnMenu.setOnClickListener(MenuBtnClick);
        ibtnSoundEffect.setOnClickListener(SoundEffectBtnClick);
        ibtnMHouse.setOnClickListener(MHouseBtnClick);
        ibtnMHouse.setOnLongClickListener(MHouseBtnLongClick);
        ibtnList.setOnClickListener(ListBtnClick);
    }

    public View.OnClickListener MenuBtnClick;
    public View.OnClickListener MHouseBtnClick;
    public View.OnLongClickListener MHouseBtnLongClick;
    public View.OnClickListener NormalModeBtnClick;
    public View.OnClickListener VMModeBtnClick;

    public void DoMHouseClick() {
        // Shows the rating dialog through the shared promo manager.
        gv.objPromoMgr.ShowRateDialog(this);
    }

    public void DoMHouseLongClick() {
        SharedPreferences settings = getSharedPreferences(gv.CateID, MODE_PRIVATE);
        // Stores HasGotoRate as YES in the category preferences without showing anything.
        settings.edit().putString("HasGotoRate", "YES").commit();
    }



    public void UpdateSoundEffectUI() {
        // Keeps the card model's sound flag in step with the sound manager, so the two never
        // differ after a toggle or after Init.
        gv.vm_card.isSoundTurnedOff = gv.mSoundManager.isSoundTurnedOff;
        if(gv.mSoundManager.isSoundTurnedOff)
            ibtnSoundEffect.setImageResource(R.drawable.sound_effect_off);
        else
            ibtnSoundEffect.setImageResource(R.drawable.sound_effect_on);

    }


    @Override
    public void onResume() {
        objUserNotify.DoNotify();

        // The slide-in animations are attached again on every resume so the views come back
        // through them after returning from another screen.
        btnMain.setAnimation(aSlideInLeft);
        ibtnList.setAnimation(aSlideInRight);
        spLanguage.setAnimation(aSlideInRight);
        llLogo.setAnimation(aSlideInUp);

        super.onResume();
        // Runs after the views and listeners exist, since it moves the seekbar and so refreshes
        // the page label.
        RestoreData();
        LangLib.LanguageInit(this);
        if (gv.myAppBar != null) {
            if (gv.myAppBar.LoadSuccessed) {
                gv.myAppBar.Refresh();
            } else {
                gv.myAppBar.Start();
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Saving on each pause means a restart through reload or leaving for another screen keeps
        // page, language and sound settings.
        SaveData();
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    public void RestoreData() {
        SharedPreferences settings = getSharedPreferences(gv.CateID, MODE_PRIVATE);
        int position = settings.getInt("CurrentCardIndex",0);

        // A stored index beyond the current card count is clamped: a saved 25 with max 19 gives
        // progress 19.
        if (position>sbPages.getMax()) {
            sbPages.setProgress(sbPages.getMax());
        } else {
            sbPages.setProgress(position);
        }
        gv.PuzzleFinishCount = settings.getInt("PuzzleFinishCount", 0);
        gv.ClickSpeechCount = settings.getInt("ClickSpeechCount", 0);
    }


    public void SaveData() {
        int idx = sbPages.getProgress();
        SharedPreferences settings = getSharedPreferences(gv.CateID, MODE_PRIVATE);
        // Each value is written with its own edit and commit.
        settings.edit().putInt("CurrentCardIndex", idx).commit();

        if (isSaveLangCode) {
            idx = spLanguage.getSelectedItemPosition();
            // The spinner position is used as an index into MyLanguageCodes, so that array must be
            // in the same order as LanguageNames.
            String[] aryLangCodes = getResources().getStringArray(R.array.MyLanguageCodes);
            settings.edit().putString("AppLangCode",aryLangCodes[idx]).commit();
        }
        settings.edit().putInt("CurAppVerCode",MyTools.GetAppVerCode(this)).commit();
        // Stored as sound on, the inverse of isSoundTurnedOff.
        settings.edit().putBoolean(PREF_SOUNDEFFECT, !gv.mSoundManager.isSoundTurnedOff).commit();
    }

    @Override
    public void reload() {
        // Finishing then starting the same intent rebuilds the screen, so the new language is
        // applied in onCreate.
        finish();
        startActivity(getIntent());
    }

    public void ShowModeDialog() {
        gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_DIALOG_ENTER);

        final Dialog mDialog = new Dialog(this, R.style.NoTitleDialog);
        mDialog.setContentView(R.layout.mode_dialog);
        // Removes the dimming so the main screen stays fully visible behind the dialog.
        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        LinearLayout llDialog = (LinearLayout)mDialog.findViewById(R.id.llDialog);
        LinearLayout llNormalMode = (LinearLayout)mDialog.findViewById(R.id.llNormalMode);
        LinearLayout llVMMode = (LinearLayout)mDialog.findViewById(R.id.llInteractiveMode);

        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_DIALOG_ENTER);
            }
        });

        llDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the dialog's outer layout cancels it, which triggers the cancel sound.
                mDialog.cancel();
            }
        });

        llNormalMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);

                // The mode is set on the shared card model before GoInto so the card screen opens
                // in it; dismiss, unlike cancel, does not trigger the cancel listener, so no extra
                // sound plays.
                gv.vm_card.card_mode = VM_Card2.CardMode.Normal;
                mDialog.dismiss();
                GoInto();
            }
        });

        llVMMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);

                gv.vm_card.card_mode = VM_Card2.CardMode.VisualMemory;
                mDialog.dismiss();
                GoInto();
            }
        });

        mDialog.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the chosen language after a configuration change, since a system change can
        // reset the locale.
        LangLib.LanguageInit(this);
    }

    public void ProcGoInto() {
        // isShowModeDialog decides whether the user first picks Normal or VisualMemory mode or the
        // card screen opens right away in the current mode.
        if (isShowModeDialog) {
            ShowModeDialog();
        } else {
            GoInto();
        }
    }

}
