/*
 * Lazily created shared object that shows the rate and quit dialogs and keeps a "has rated" flag
 * in the CateID preferences. Its context must be the GlobalVariable application, whose CateID,
 * sound manager and preferences it uses.
 */
package my.card.lib.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;

/**
 * Rate and quit prompts shared by every edition.
 */
public class Promo_Manager {
	public static boolean isSupportDrawPen = true;
	/**
	 * Created on the first getInstance call; the contexts passed to later calls are ignored.
	 */
	static Promo_Manager mPromoMgr;

	public Context ctx;

	public Promo_Manager(Context context) {
		// Keeps the application context so that the shared instance holds no activity.
		ctx = context.getApplicationContext();
	}

	public static Promo_Manager getInstance(Context context) {
		if (mPromoMgr == null) {
			mPromoMgr = new Promo_Manager(context);
		}
		return mPromoMgr;
	}

	SharedPreferences getSettings() {
		// The application must be GlobalVariable, and its CateID is set before this object is
		// created.
		return ctx.getSharedPreferences(((GlobalVariable) ctx).CateID, Context.MODE_PRIVATE);
	}

	public boolean getHasRateUs() {
		// The flag is stored as the string "YES", and its absence reads as false.
		return getSettings().getString(Constants.PREF_HAS_GOTO_RATE, "").equals("YES");
	}

	public void SaveHasRateUs() {
		getSettings().edit().putString(Constants.PREF_HAS_GOTO_RATE, "YES").commit();
	}

	public void ShowRateDialog(final Activity activity) {
		final GlobalVariable gv = (GlobalVariable) ctx;
		gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_DIALOG_ENTER);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.rate_title);
		builder.setMessage(R.string.Rate_Promote_Msg3);
		builder.setPositiveButton(R.string.RateIt, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
				// The flag is saved only when online, so an offline tap leaves the prompt able to
				// return. The store is opened either way.
				if (MyTools.isInternetConnected(ctx))
					SaveHasRateUs();
				MyTools.GotoPlayMarket(activity);
			}
		});
		// A null listener only closes the dialog.
		builder.setNegativeButton(R.string.rate_no_later, null);
		builder.show();
	}

	public void showQuitDialog(final Activity activity) {
		AlertDialog.Builder b = new AlertDialog.Builder(activity);
		b.setTitle(R.string.Exit_Msg);
		b.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Closes the whole task affinity.
				MyTools.QuitApp(activity);
			}
		});
		b.setNegativeButton("No", null);
		b.show();
	}
}
