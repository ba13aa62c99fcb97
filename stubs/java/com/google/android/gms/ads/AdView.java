// Stand-in for Google Mobile Ads: no ad service can be reached here; a banner is a plain
// placeholder bar showing "Ad". Loading always succeeds; a click counts as leaving the app.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Shows a grey "Ad" bar and reaches no ad service: unlike the real AdView, every loadAd reports
 * onAdLoaded, the unit id is ignored and pause and resume do nothing.
 */
public class AdView extends FrameLayout {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final TextView bar;
	private AdListener listener;

	public AdView(Context context) {
		super(context);
		bar = new TextView(context);
		bar.setText("Ad");
		bar.setGravity(Gravity.CENTER);
		bar.setTextColor(Color.DKGRAY);
		bar.setBackgroundColor(Color.LTGRAY);
		bar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AdListener l = listener;
				if (l != null) {
					l.onAdOpened();
					l.onAdLeftApplication();
				}
			}
		});
		addView(bar);
	}

	public void setAdSize(AdSize size) {
		float density = getResources().getDisplayMetrics().density;
		int w = size.width < 0 ? ViewGroup.LayoutParams.MATCH_PARENT : Math.round(size.width * density);
		int h = Math.round(size.height * density);
		bar.setLayoutParams(new FrameLayout.LayoutParams(w, h, Gravity.CENTER_HORIZONTAL));
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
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

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		listener = null;
	}
}
