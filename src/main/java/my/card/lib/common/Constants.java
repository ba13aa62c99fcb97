/*
 * Holds preference key names for hints, card entry, the hidden app list, puzzle and speech
 * counters, the ad warning and rating, plus one result code and one request code, all reachable
 * from the common package.
 */
package my.card.lib.common;

import android.app.Activity;

public class Constants {

    /** Preference constants     **/
    public final static String PREF_HAS_SHOW_FIRSTIN_HINT = "HasShowFirstInHint";
    public final static String PREF_HAS_INTO_THE_CARD = "HasIntoTheCard";
    public final static String PREF_HIDE_MYAPPS = "IsHidMyApps";
    public final static String PREF_PUZZLE_FINISH_COUNT = "PuzzleFinishCount";
    public final static String PREF_CLICK_SPEECH_COUNT = "ClickSpeechCount";

    public final static String PREF_HAS_SHOW_AD_WARNING_DLG = "HasShowADWarningDialog";
    public final static String PREF_HAS_GOTO_RATE = "HasGotoRate";
    public final static String PREF_RATE_LATER_DATE = "RateLaterDate";

    /**
     * Equals Activity.RESULT_FIRST_USER; neither this nor CARD_ACTIVITY_REQUEST is final, so both
     * can be reassigned at run time.
     */
    public static int OK = Activity.RESULT_FIRST_USER;
    public static int CARD_ACTIVITY_REQUEST = 200;


}
