package my.card.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import my.card.lib.R;

/**
 * Panel whose first child is a handle and whose second child slides in and out when the handle is
 * tapped.
 */
public class SlidingPanel extends LinearLayout {
	public boolean isOpen = false;
	View vContent;

	public SlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Needs at least two children: with fewer, getChildAt gives null and inflation fails here
		// or on the handle below.
		vContent = getChildAt(1);
		getChildAt(0).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setOpen(!isOpen, true);
			}
		});
		// The starting state is applied without animation, so a closed panel's content starts GONE
		// instead of sliding out.
		setOpen(isOpen, false);
	}

	public void setOpen(boolean open, boolean animate) {
		isOpen = open;
		vContent.setVisibility(open ? View.VISIBLE : View.GONE);
		if (animate)
			vContent.startAnimation(AnimationUtils.loadAnimation(getContext(),
					open ? R.anim.slide_in_right : R.anim.slide_out_right));
	}
}
