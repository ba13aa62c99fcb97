package my.card.lib.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Arrays;
import java.util.Locale;

import my.card.lib.R;

/**
 * The app's own language: the code saved as MyActivity.PREF_LANGUAGE (one of MyLanguageCodes,
 * such as "zh_TW") replaces the phone's locale.
 */
public class LangLib {

	static String GetSavedLangCode(Context c) {
		// These preferences use the same name as GlobalVariable.CateID, so both read one file.
		return c.getSharedPreferences(c.getString(R.string.cid), Context.MODE_PRIVATE).getString(MyActivity.PREF_LANGUAGE, "");
	}

	public static void LanguageInit(Activity activity) {
		String code = GetSavedLangCode(activity);
		// With nothing saved, the phone's own locale stays.
		if (code.isEmpty())
			return;
		// "zh_TW" gives language "zh" and country "TW". A code without "_" gives only a language.
		String[] parts = code.split("_");
		Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
		// Both the screen's and the application's resources follow, since the card data is read
		// through either.
		for (Resources res : new Resources[] { activity.getResources(), activity.getApplicationContext().getResources() }) {
			Configuration conf = res.getConfiguration();
			// The configuration is only updated when the locale actually differs.
			if (!locale.equals(conf.locale)) {
				conf.setLocale(locale);
				res.updateConfiguration(conf, res.getDisplayMetrics());
			}
		}
	}

	// 已存語系在MyLanguageCodes中的位置，沒有則為-1
	public static int GetLangIdx(Context c) {
		String[] aryLangCodes = c.getResources().getStringArray(R.array.MyLanguageCodes);
		// -1 is also returned when nothing is saved.
		return Arrays.asList(aryLangCodes).indexOf(GetSavedLangCode(c));
	}

	// 目前語系，如 "en_US", "zh_TW"
	public static String GetLanguageId(Context c) {
		// Reflects any locale set by LanguageInit, for example "zh_TW".
		return c.getResources().getConfiguration().locale.toString();
	}

	public static String GetResLangCode(Context c) {
		return c.getString(R.string.LangShortCode);
	}
}
