// Stand-in for Google Mobile Ads: no ad service can be reached here; a banner size in dp.
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);
	/**
	 * Height is fixed at 50 dp here; the real smart banner's height follows the screen.
	 */
	public static final AdSize SMART_BANNER = new AdSize(-1, 50);

	// Width and height in dp; a width of -1 means the full available width.
	final int width;
	final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
