/*
 * Runs the single Launch test through JUnitCore from a main method, printing each failure trace
 * and exiting with 0 on success or 1 otherwise. Launch gets the launcher intent from the package
 * manager, builds that activity, and idles the looper for 2 s. It then draws the decor view into a
 * bitmap saved as a PNG and prints every visible, non-empty text by a depth-first walk of the
 * views.
 */
package food.kids.edu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its host: the manifest's launcher activity opens, its screen is
 * saved to target/main-screen.png and the texts it shows are printed.
 */
public class StartApp {

	public static void main(String[] args) {
		// Set before any Robolectric class loads, so the runner does not use its preinstrumented
		// jars.
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		Result result = JUnitCore.runClasses(Launch.class);
		for (Failure f : result.getFailures())
			System.out.println(f.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Launch {
		@Test
		public void launch() throws Exception {
			Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage("food.kids.edu");
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			// The idle lets posted work and layout finish so the decor view has a size;
			// createBitmap throws if the width or height is 0.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));

			View root = activity.getWindow().getDecorView();
			Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bm));
			try (FileOutputStream fos = new FileOutputStream("target/main-screen.png")) {
				bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
			}
			System.out.println(activity.getClass().getName() + " shows:");
			PrintTexts(root);
			System.out.println("Screenshot: target/main-screen.png");
		}

		static void PrintTexts(View v) {
			// A view that is not visible is skipped together with all its children.
			if (v.getVisibility() != View.VISIBLE)
				return;
			if (v instanceof TextView && ((TextView) v).getText().length() > 0)
				System.out.println("  " + ((TextView) v).getText());
			if (v instanceof ViewGroup)
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
					PrintTexts(((ViewGroup) v).getChildAt(i));
		}
	}
}
