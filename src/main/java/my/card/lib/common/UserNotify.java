package my.card.lib.common;

import android.app.Activity;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;

/**
 * Tells the user, once per start, that the app list shows a newer version of this app.
 */
public class UserNotify {
	Activity mActivity;
	GlobalVariable gv;
	boolean HasNotifyUpdate = false;

	public UserNotify(Activity activity) {
		mActivity = activity;
		gv = (GlobalVariable) activity.getApplication();
	}

	public void DoNotify() {
		// UpdateFlag is set by MyAppBar.Refresh. HasNotifyUpdate belongs to this instance, so each
		// UserNotify shows the dialog at most once.
		if (gv.UpdateFlag && !HasNotifyUpdate) {
			HasNotifyUpdate = true;
			MyTools.ShowDialog2(mActivity, R.string.InfoTitle2, R.string.UpdateMsg);
		}
	}
}
