// Stand-in for Google Mobile Ads: no ad service can be reached here; the reward given by an ad.
package com.google.android.gms.ads.reward;

public interface RewardItem {
	String getType();

	int getAmount();
}
