// Stand-in for Google Mobile Ads: no ad service can be reached here; a full-screen ad is a plain
// dialog showing "Ad" that closes when tapped. Loading always succeeds.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Shows a plain dialog in place of a served ad: unlike the real SDK, loadAd makes isLoaded true at
 * once, before onAdLoaded is posted, and never reports a failure.
 */
public class InterstitialAd {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		loaded = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				AdListener l = listener;
				if (l != null) {
					l.onAdLoaded();
				}
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (!loaded) {
			return;
		}
		loaded = false;
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		TextView text = new TextView(context);
		text.setText("Ad");
		text.setGravity(Gravity.CENTER);
		text.setTextColor(Color.WHITE);
		text.setTextSize(32);
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(text);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				AdListener l = listener;
				if (l != null) {
					l.onAdClosed();
				}
			}
		});
		dialog.show();
		AdListener l = listener;
		if (l != null) {
			l.onAdOpened();
		}
	}
}
