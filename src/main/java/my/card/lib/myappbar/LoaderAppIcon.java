/*
 * Shows an installed app's launcher icon in a frame, or the system's default activity icon when
 * the package is not found. CloneView builds a new frame with the same icon so it can be placed in
 * another parent.
 */
package my.card.lib.myappbar;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Frame showing the icon of an installed app.
 */
public class LoaderAppIcon extends FrameLayout {
	public String PkgName;
	Drawable mIcon;
	Context mContext;

	public LoaderAppIcon(Context context, String pkgName) {
		super(context);
		mContext = context;
		PkgName = pkgName;
		try {
			mIcon = context.getPackageManager().getApplicationIcon(pkgName);
		} catch (PackageManager.NameNotFoundException e) {
			// Keeps an icon in the frame when no package by that name is installed.
			mIcon = context.getPackageManager().getDefaultActivityIcon();
		}
		addView(NewIconView(true));
	}

	ImageView NewIconView(boolean isFitCenter) {
		ImageView iv = new ImageView(mContext);
		// FIT_CENTER scales the icon up or down to fill the view, while CENTER_INSIDE only scales
		// it down.
		iv.setScaleType(isFitCenter ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_INSIDE);
		iv.setImageDrawable(mIcon);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		iv.setLayoutParams(params);
		return iv;
	}

	// 複製一份 (一個 View 只能有一個 parent)
	public FrameLayout CloneView(boolean isFitCenter) {
		FrameLayout layout = new FrameLayout(mContext);
		// The original and every clone share the same Drawable instance; only the ImageView and
		// the frame are new.
		layout.addView(NewIconView(isFitCenter));
		return layout;
	}
}
