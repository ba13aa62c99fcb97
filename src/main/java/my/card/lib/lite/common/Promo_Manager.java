/*
 * Decides which promotion this lite app shows, such as full and banner ads, the more-apps bar and
 * button, promo cards, the drawing pen and card locks, and runs the rate and quit dialogs. It
 * bases these choices on remote flag strings held by gv.objADMgr and on the user's finish count.
 * ShowMyappsFlag is split on ";" into a mode letter and two finish-count thresholds: "F" forces
 * promotion, "N" hides the bar, button and promo cards, and other modes wait until the first
 * threshold is reached. A pure-version match turns most promotion off. Rate state is kept in
 * SharedPreferences named by gv.CateID, and one lazily created static instance is shared.
 */
package my.card.lib.lite.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Date;

import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;
import my.card.lib.common.VM_Card2;
import my.card.lib.lite.R;
import my.card.lib.lite.app.GlobalVariable;

public class Promo_Manager extends my.card.lib.common.Promo_Manager {
    /**
     * Result of getDrawPenState for one card.
     */
    public enum DrawPenState {
        GONE, LOCK, NORMAL
    }

    GlobalVariable gv;
    /**
     * Shared instance, created on the first getInstance_2 call; later calls ignore their context
     * argument.
     */
    static Promo_Manager mPromoMgr;
    public boolean checkRatePromo = false;

    /**
     * Returns the same singleton typed as the base class, so code written against the base manager
     * gets this subclass.
     */
    public static my.card.lib.common.Promo_Manager getInstance(Context context) {
        return getInstance_2(context);
    }

    public Promo_Manager(Context context) {
        super(context);
        // The application object must be a GlobalVariable, or this cast throws ClassCastException.
        gv = (GlobalVariable) context.getApplicationContext();
    }

    public static Promo_Manager getInstance_2(Context context) {
        if (mPromoMgr == null) {
            mPromoMgr = new Promo_Manager(context);
        }

        return mPromoMgr;
    }

    public DrawPenState getDrawPenState(int CardIdx) {
        int finish_count_1;
        DrawPenState state;

        // Checks run in order, so an earlier match wins: unsupported pen hides it, a recorded
        // rate-us click enables it even in the pure version, then pure version, promo cards and
        // locked cards hide it, and Normal card mode enables it.
        if (!Promo_Manager.isSupportDrawPen)
            state = DrawPenState.GONE;
        else if (getHasRateUs()) // 已点进Rate
            state = DrawPenState.NORMAL;
        else if (isPureVer()) // PureVer
            state = DrawPenState.GONE;
        else if (gv.objPromoMgr.isPromoCard(CardIdx))
            state = DrawPenState.GONE;
        else if (gv.objPromoMgr.isLockCard(CardIdx))
            state = DrawPenState.GONE;
        else if (gv.vm_card.card_mode == VM_Card2.CardMode.Normal)
            state = DrawPenState.NORMAL;
        else {
            finish_count_1 = gv.objPromoMgr.Get_ShowMyAppBarCount1();
            // Example with 20 cards and a threshold of 5: finish count 3 gives GONE, 7 gives LOCK,
            // and 20 gives NORMAL. With an empty flag the threshold is -1, so LOCK applies until
            // every card is finished.
            if (gv.objAppData.getFinishCount() >= gv.objAppData.getTotalCardsCount(null, true))
                state = DrawPenState.NORMAL;
            else if (gv.objAppData.getFinishCount() >= finish_count_1)
                state = DrawPenState.LOCK;
            else
                state = DrawPenState.GONE;
        }

        return state;
    }


    public boolean isPureVer() {
        // An empty PureVerStr means never pure; otherwise the installed version string must equal
        // it exactly.
        if (!gv.objADMgr.PureVerStr.isEmpty())
            return gv.objADMgr.PureVerStr.equals(MyTools.GetAppVerStr(ctx));
        else
            return false;
    }

    public boolean isReachCount1() {
        return (gv.objAppData.getFinishCount() >= gv.objPromoMgr.Get_ShowMyAppBarCount1());
    }

    public boolean isReachCount2() {
        return (gv.objAppData.getFinishCount() >= gv.objPromoMgr.Get_ShowMyAppBarCount2());
    }

    public boolean isPromoCard(int CardIdx) {
        // Example: 20 cards and AdditionCardsCount 1 give a limit of 20, so indexes 20 and up
        // count as promo cards.
        return CardIdx >= (gv.objAppData.getTotalCardsCount(null) + gv.AdditionCardsCount - 1);
    }

    public void ShowADWarningDialog(Context context) {
        // Preferences come from ctx, while the dialog uses the context argument.
        SharedPreferences settings = ctx.getSharedPreferences(gv.CateID, Context.MODE_PRIVATE);
        boolean HasShowADWarningDialog = settings.getBoolean("HasShowADWarningDialog", false);
        String ShowMyAppBarFlag;
        int finish_count_1;

        if (!HasShowADWarningDialog && !isPureVer()) {
            ShowMyAppBarFlag = gv.objPromoMgr.Get_ShowMyAppBarFlag();
            finish_count_1 = gv.objPromoMgr.Get_ShowMyAppBarCount1();

            // Shown at most once: with "F", or with "Y" and a threshold of at most 3, so "Y;3"
            // shows it and "Y;5" does not. The flag is saved only after showing, so a skipped case
            // is checked again on the next call.
            if (ShowMyAppBarFlag.equals("F") || (ShowMyAppBarFlag.equals("Y") && finish_count_1 <= 3)) {
                MyTools.ShowDialog2(context, R.string.InfoTitle, R.string.AD_Warning_Msg);
                settings.edit().putBoolean("HasShowADWarningDialog", true).commit();
            }
        }
    }

    /**
     * Unlike the bar checks, mode "N" is not special here, so the ad still shows once the
     * threshold is reached. An empty flag gives threshold -1, which shows the ad unless this is
     * the pure version.
     */
    public boolean isShowCardFullAD() {
        boolean IsShowCardFullAD = false;
        if (!isPureVer()) {
            if (gv.objPromoMgr.Get_ShowMyAppBarFlag().equals("F"))
                IsShowCardFullAD = true;
            else {
                int finish_count_1 = gv.objPromoMgr.Get_ShowMyAppBarCount1();
                if (gv.objAppData.getFinishCount() >= finish_count_1)
                    IsShowCardFullAD = true;
            }
        }
        return IsShowCardFullAD;
    }

    /**
     * Same rule as isShowCardFullAD.
     */
    public boolean isShowCardBannerAD() {
        boolean IsShowCardBannerAD = false;
        if (!isPureVer()) {
            if (gv.objPromoMgr.Get_ShowMyAppBarFlag().equals("F"))
                IsShowCardBannerAD = true;
            else {
                int finish_count_1 = gv.objPromoMgr.Get_ShowMyAppBarCount1();
                if (gv.objAppData.getFinishCount() >= finish_count_1)
                    IsShowCardBannerAD = true;
            }
        }
        return IsShowCardBannerAD;
    }

    /**
     * An empty flag is neither "N" nor "F" and gives threshold -1, so the button is shown.
     */
    public boolean isShowMoreAppsButton() {
        boolean IsShow = true;
        int finish_count;
        String ShowMyAppBarFlag = gv.objPromoMgr.Get_ShowMyAppBarFlag();

        if (isPureVer() || ShowMyAppBarFlag.equals("N"))
            IsShow = false;
        else if (ShowMyAppBarFlag.equals("F"))
            IsShow = true;
        else {
            finish_count = gv.objPromoMgr.Get_ShowMyAppBarCount1();
            if (gv.objAppData.getFinishCount() < finish_count)
                IsShow = false;
        }
        return IsShow;
    }

    /**
     * Same rule as isShowMoreAppsButton.
     */
    public boolean isShowPromoCard() {
        boolean IsShow = true;
        int finish_count;
        String ShowMyAppBarFlag = gv.objPromoMgr.Get_ShowMyAppBarFlag();

        if (isPureVer() || ShowMyAppBarFlag.equals("N"))
            IsShow = false;
        else if (ShowMyAppBarFlag.equals("F"))
            IsShow = true;
        else {
            finish_count = gv.objPromoMgr.Get_ShowMyAppBarCount1();
            if (gv.objAppData.getFinishCount() < finish_count)
                IsShow = false;
        }
        return IsShow;
    }

    /**
     * Used by showQuitDialog; it only forwards to isShowPromoCard.
     */
    public boolean isShowPromoCard2() {
        return isShowPromoCard();
    }

    /**
     * Same rule as isShowMoreAppsButton.
     */
    public boolean isShowMyAppBar() {
        boolean IsShow = true;
        int finish_count;
        String ShowMyAppBarFlag = gv.objPromoMgr.Get_ShowMyAppBarFlag();

        if (isPureVer() || ShowMyAppBarFlag.equals("N"))
            IsShow = false;
        else if (ShowMyAppBarFlag.equals("F"))
            IsShow = true;
        else {
            finish_count = gv.objPromoMgr.Get_ShowMyAppBarCount1();
            if (gv.objAppData.getFinishCount() < finish_count)
                IsShow = false;
        }

        return IsShow;
    }

    public boolean isLockCard(int pos) {
        boolean IsLock = false;
        int finish_count;

        // In rewarded-ad mode a card follows isCardLock until a rewarded-ad key for its position
        // exists. Otherwise a card marked locked stays locked in the pure version, stays locked
        // below the threshold, and above it stays locked until isClickAd is set.
        if (gv.objADMgr.isRewardADFunEnabled) {
            // The key is the position written as a string, for example "7".
            if (!gv.objAppData.IsRewardedAdKeyExist(pos + ""))
                IsLock = gv.objADMgr.isCardLock(pos);
        } else {
            if (gv.objADMgr.isCardLock(pos)) {
                if (isPureVer()) {
                    IsLock = true;
                } else {
                    finish_count = gv.objPromoMgr.Get_ShowMyAppBarCount1();
                    if (gv.objAppData.getFinishCount() < finish_count) {
                        IsLock = true;
                    } else {
                        if (!gv.objADMgr.isClickAd)
                            IsLock = true;
                    }
                }
            }
        }

        return IsLock;
    }

    public String Get_ShowMyAppBarFlag() {
        // Returns the mode letter, so "Y;8" gives "Y" and an empty flag gives "".
        return !gv.objADMgr.ShowMyappsFlag.isEmpty() ? gv.objADMgr.ShowMyappsFlag.split(";")[0] : "";
    }

    public int Get_ShowMyAppBarCount1() {
        // The second field is the finish-count threshold, and a missing or unparsable value falls
        // back to 5. An empty flag gives -1, so every ">= count" check passes. For example, "Y;8"
        // gives 8.
        String[] aryShowMyappsFlag = gv.objADMgr.ShowMyappsFlag.split(";");
        return !gv.objADMgr.ShowMyappsFlag.isEmpty() ? MyTools.TryParseInt(aryShowMyappsFlag.length > 1 ? aryShowMyappsFlag[1] : "", 5) : -1;
    }

    public int Get_ShowMyAppBarCount2() {
        // The third field is the second threshold. "Y;5;12" gives 12, "Y;5" falls back to 10, and
        // an empty flag gives -1.
        int count = 10;
        if (!gv.objADMgr.ShowMyappsFlag.isEmpty()) {
            String[] aryShowMyappsFlag = gv.objADMgr.ShowMyappsFlag.split(";");
            if (aryShowMyappsFlag.length > 2)
                count = MyTools.TryParseInt(aryShowMyappsFlag[2], 10);
        } else
            count = -1;

        return count;
    }

    public void ShowRateDialog2(final Context context) {
        // Unlike the other rate dialogs, this one opens the store without saving the rate-us
        // state.
        gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.rate_title);
        builder.setMessage(R.string.Rate_Promote_Msg3);
        builder.setPositiveButton(R.string.RateIt, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                MyTools.GotoPlayMarket(context);
            }
        });
        builder.show();
    }

    @Override
    public void showQuitDialog(final Activity activity) {
        // The promotional quit dialog needs an app bar and isShowPromoCard2; otherwise the base
        // class dialog is used.
        if (gv.myAppBar != null && gv.objPromoMgr.isShowPromoCard2()) {
            AlertDialog.Builder b = new AlertDialog.Builder(activity);
            b.setTitle(R.string.Exit_Msg);
            b.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    MyTools.QuitApp(activity);
                }
            });
            b.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            b.setNeutralButton(ctx.getString(R.string.RateIt), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                    // Rate-us is recorded only when a connection is found, but the store is opened
                    // in either case.
                    if (MyTools.isInternetConnected(ctx))
                        SaveHasRateUs();
                    MyTools.GotoPlayMarket(activity);
                }
            });

            GridView gvMyApps = null;
            LinearLayout llPromoteCard = null;
            // The grid is added only when alObjs_NotExist or alObjs_NotExist_New has entries; if
            // both are empty the dialog has only its buttons.
            if (!gv.myAppBar.alObjs_NotExist.isEmpty() || !gv.myAppBar.alObjs_NotExist_New.isEmpty()) {
                llPromoteCard = (LinearLayout)
                        View.inflate(ctx, R.layout.promote_card_3, null);
                llPromoteCard.setPadding(1, 0, 1, 0);
                ImageView ibClose = (ImageView) llPromoteCard.findViewById(R.id.ibClose);
                ibClose.setVisibility(View.GONE);
                gvMyApps = (GridView) llPromoteCard.findViewById(R.id.gvMyApps);
                if (MyTools.GetScreenSize(activity).equals("xlarge"))
                    gvMyApps.setNumColumns(4);
                gvMyApps.setAdapter(gv.myAppBar.GetMyPromoteAppsGridViewAdapter(activity, true));
                gvMyApps.setOnItemClickListener(gv.myAppBar.AppItemClickListener);
                b.setView(llPromoteCard);
            }

            // On xlarge screens the dialog is resized after show() returns its window, to 90% of
            // the width and height / 1.3. For example, 1600x2560 pixels gives 1440x1969, so the
            // grid has room to scroll.
            if (MyTools.GetScreenSize(activity).equals("xlarge") && gvMyApps != null) {
                //加入Size的控制，让里面滚动可以看到东西
                DisplayMetrics displaymetrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                int height = displaymetrics.heightPixels;
                int width = displaymetrics.widthPixels;

                AlertDialog d = b.show();
                d.getWindow().setLayout((int) (width * (0.90)), (int) (height / 1.3));
            } else {
                b.show();
            }
        } else
            super.showQuitDialog(activity);
    }

    public void ShowRatePromoteDialog(final Activity activity) {
        // The flag is cleared on every call, and this method never sets it back to true.
        checkRatePromo = false;

        if (isPureVer())
            return;

        SharedPreferences settings = ctx.getSharedPreferences(gv.CateID, Context.MODE_PRIVATE);
        String HasGotoRateFlag = settings.getString("HasGotoRate", "");
        // "YES" and "NEVER" stop the prompt for good, while "LATER" goes on to the day check
        // below.
        if (HasGotoRateFlag.equals("YES") || HasGotoRateFlag.equals("NEVER"))
            return;

        // An empty flag or one starting with "N" turns the prompt off.
        if (gv.objADMgr.RatePromoteFlag.isEmpty() || gv.objADMgr.RatePromoteFlag.startsWith("N"))
            return;

        // 格式: Flag;FinishCount;InstallDays;LaterDays
        String[] aryRatePromoteFlag = gv.objADMgr.RatePromoteFlag.split(";");

        // Fewer than four fields means no prompt. A field that is not a number makes
        // Integer.parseInt throw NumberFormatException.
        if (aryRatePromoteFlag.length < 4)
            return;
        int FinishCount = Integer.parseInt(aryRatePromoteFlag[1]);
        int InstallDays = Integer.parseInt(aryRatePromoteFlag[2]);
        int LaterDays = Integer.parseInt(aryRatePromoteFlag[3]);

        Date dtFirst = MyTools.GetAppFirstInstallTime(ctx, "");
        Date dtToday = new Date();
        long days = MyTools.GetDaysBetweenTwoDate(dtToday, dtFirst);

        int Promo_Msg_ResId = R.string.Rate_Promote_Msg;

        int Count;
        // Visual-memory mode counts finished cards; other modes add puzzle finishes and speech
        // clicks.
        if (gv.vm_card != null && gv.vm_card.card_mode == VM_Card2.CardMode.VisualMemory)
            Count = gv.vm_card.GetVMCardFinishCount();
        else
            Count = gv.PuzzleFinishCount + gv.ClickSpeechCount;

        boolean CanRatePromote = false;
        // After "LATER" only LaterDays matters, and the finish count and install age are skipped.
        // If the saved date is missing, the default is now, which gives 0 days. Example
        // "Y;10;3;7": a count of 12 after 5 days installed prompts, and after "later" the prompt
        // returns 7 days on.
        if (HasGotoRateFlag.equals("LATER")) {
            long Rate_LaterDate = settings.getLong("RateLaterDate", new Date().getTime());
            Date dtRateLater = new Date(Rate_LaterDate);
            long daysLater = MyTools.GetDaysBetweenTwoDate(dtToday, dtRateLater);
            if (daysLater >= LaterDays)
                CanRatePromote = true;
        } else if (Count >= FinishCount && days >= InstallDays) {
            CanRatePromote = true;
        }

        if (CanRatePromote) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.rate_title);
            builder.setMessage(Promo_Msg_ResId);
            builder.setPositiveButton(R.string.RateIt, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                    if (MyTools.isInternetConnected(ctx))
                        SaveHasRateUs();
                    MyTools.GotoPlayMarket(activity);
                }
            });

            // 記錄按下 "稍後" 的時間，經 LaterDays 日後再出現
            builder.setNeutralButton(R.string.rate_no_later, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Writes the state that the "LATER" branch above reads on later calls.
                    SharedPreferences settings = ctx.getSharedPreferences(gv.CateID, Context.MODE_PRIVATE);
                    settings.edit().putString("HasGotoRate", "LATER").commit();
                    settings.edit().putLong("RateLaterDate", new Date().getTime()).commit();
                }
            });

            builder.show();
        }
    }
}
