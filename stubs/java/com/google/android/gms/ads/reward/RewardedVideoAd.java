// Stand-in for Google Mobile Ads: no ad service can be reached here; loading always succeeds and
// showing plays no video but runs opened, started, rewarded ("reward", 1) and closed in order.
// A concrete class here (an interface in the real SDK); get it from MobileAds.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private RewardedVideoAdListener listener;
	private boolean loaded;

	public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
		this.listener = listener;
	}

	public void loadAd(String adUnitId, AdRequest request) {
		// isLoaded turns true at once, before onRewardedVideoAdLoaded runs, unlike the real ad.
		loaded = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				RewardedVideoAdListener l = listener;
				if (l != null) {
					l.onRewardedVideoAdLoaded();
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
		handler.post(new Runnable() {
			@Override
			public void run() {
				RewardedVideoAdListener l = listener;
				if (l == null) {
					return;
				}
				l.onRewardedVideoAdOpened();
				l.onRewardedVideoStarted();
				l.onRewarded(new RewardItem() {
					@Override
					public String getType() {
						return "reward";
					}

					@Override
					public int getAmount() {
						return 1;
					}
				});
				l.onRewardedVideoAdClosed();
			}
		});
	}

	public void pause() {
	}

	public void resume() {
	}

	// The instance is shared by the whole process, so destroy keeps the listener that another
	// screen may have set.
	public void destroy() {
	}
}
