package my.card.lib.ui;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

import my.card.lib.EcoGallery.EcoGallery;
import my.card.lib.common.MyTools;

/**
 * An EcoGallery with the same horizontal-only interception, first-scroll rebase and AutoFlip fling
 * as the platform-Gallery variant. It also holds back selection callbacks while a finger is on it.
 * onInterceptTouchEvent arms mNeedToRebase on each down, and onScroll clears it after zeroing the
 * first horizontal distance. onTouchEvent keeps isTouching, which fireOnSelected checks before
 * passing the call on.
 */
public class MyGallery2 extends EcoGallery {
	public boolean isTouching = false;
	public boolean isEnabled = true;

	private boolean mNeedToRebase;
	private float mInitialX, mInitialY;
	private boolean mIgnore;
	private Context mContext;

	public MyGallery2(final Context context) {
		super(context);
		mContext = context;
	}

	public MyGallery2(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public MyGallery2(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	@Override
	public void fireOnSelected() {
		// Selection is reported only when isTouching is false. onTouchEvent sets it on
		// ACTION_DOWN/ACTION_MOVE and clears it on ACTION_UP or ACTION_CANCEL.
		if (!isTouching)
			super.fireOnSelected();
	}

	private boolean isScrollingLeft(final MotionEvent e1, final MotionEvent e2) {
		return e2.getX() > e1.getX();
	}

	@Override
	public boolean onScroll(final MotionEvent e1, final MotionEvent e2,
			final float distanceX, final float distanceY) {
		// On the first scroll after a touch down, ignore the horizontal distance.
		if (mNeedToRebase) {
			mNeedToRebase = false;
			return super.onScroll(e1, e2, 0, distanceY);
		}
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	/**
	 * Fakes a fling 30 px inside the edges, negating the speed when going back. For example, a
	 * 600-wide gallery at x=0 goes from 570 to 30 when FORWARD is false.
	 */
	public void AutoFlip(boolean FORWARD, float speed) {
		float velocityX = speed;
		if (!FORWARD)
		   velocityX = -speed;
		
		float x = MyTools.getRelativeLeft(this);
		float y = MyTools.getRelativeTop(this);

		int w = this.getWidth();

		float fromX = FORWARD ? x + 30 : w + x - 30;
		float fromY = FORWARD ? y + 30 : y + 30;
		float toX = FORWARD ? w + x - 30 : x + 30;
		// The forward end point is 30 px below its start, while the backward pair stays level.
		// Only the X difference sets the direction.
		float toY = FORWARD ? y + 30 + 30 : y + 30;

		MotionEvent event1 = MotionEvent.obtain(SystemClock.uptimeMillis(),
				SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, fromX,
				fromY, 0);

		MotionEvent event2 = MotionEvent.obtain(SystemClock.uptimeMillis(),
				SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, toY, 0);

		// onFling receives horizontal velocity only, and both pooled events are recycled after it
		// returns.
		this.onFling(event1, event2, velocityX, 0);
		event1.recycle();
		event2.recycle();
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent e) {
		if (!isEnabled)
			return super.onInterceptTouchEvent(e);
		// Below 20 px on both axes, the decision waits for a later move.
		final int fuzz = 20;
		boolean ret = false;
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mIgnore = false;
			mNeedToRebase = true;
			mInitialX = e.getX();
			mInitialY = e.getY();
			ret = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mIgnore) {
				final float tX = Math.abs(e.getX() - mInitialX);
				final float tY = Math.abs(e.getY() - mInitialY);
				if (tX < fuzz && tY < fuzz) {
					// below threshold, release control; continue waiting.
					break;
				} else {
					// Ties and mostly horizontal moves are intercepted, for example dx=30, dy=30.
					// A mostly vertical move marks the rest of the gesture as ignored.
					mIgnore = (tX < tY);
					if (!mIgnore) {
						ret = true;
					}
				}
			}
			break;
		default:
			ret = super.onInterceptTouchEvent(e);
		}
		return ret;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When disabled, events are consumed here and never reach EcoGallery, so isTouching keeps
		// its last value.
		if (!isEnabled)
			return true;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isTouching = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isTouching = false;
			break;
		case MotionEvent.ACTION_MOVE:
			isTouching = true;
			break;
		}

		return super.onTouchEvent(event);
	}

}
