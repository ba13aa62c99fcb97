/*
 * Exposes the library's auto-fitting text view under this package, with each of its three
 * constructors passing its arguments straight to the superclass.
 */
package my.card.lib.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The library's AutofitTextView (me.grantland:autofittextview) under this package's name.
 */
public class AutofitTextView extends me.grantland.widget.AutofitTextView {

	public AutofitTextView(Context context) {
		super(context);
	}

	public AutofitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutofitTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
