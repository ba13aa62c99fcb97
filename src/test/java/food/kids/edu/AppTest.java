package food.kids.edu;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: each starts the app the user's way, from the main screen. The app's
 * per-process singletons are cleared after each test, since Robolectric makes a new Application
 * for every test in the same class loader.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	// The stand-in server, started by the classes that need it (StartServer in @BeforeClass).
	static StubServer server;

	public static void StartServer() throws IOException {
		server = new StubServer(Paths.get("stubs/server/data"));
		// Serves files from stubs/server/data, the same root the tests read the expected remote
		// config from.
		server.start(StubServer.DEFAULT_PORT);
	}

	@AfterClass
	public static void StopServer() {
		if (server != null)
			server.stop();
		// Cleared so a later class that never starts a server doesn't stop this one again.
		server = null;
	}

	@Before
	public void KnowAllMedia() {
		// Robolectric plays any data source as 1 s of sound.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@After
	public void ResetSingletons() throws Exception {
		String[][] statics = {
				{ "my.card.lib.common.Promo_Manager", "mPromoMgr" },
				{ "my.card.lib.lite.common.Promo_Manager", "mPromoMgr" },
				{ "my.card.lib.common.ConfigManager", "mConfigManager" },
				{ "my.card.lib.common.MyLogManager", "mLogManager" },
				{ "com.google.android.gms.ads.MobileAds", "rewardedVideoAd" } };
		for (String[] s : statics) {
			Field f = Class.forName(s[0]).getDeclaredField(s[1]);
			f.setAccessible(true);
			// These are static fields, so the instance argument is null; a missing class or field
			// fails the test.
			f.set(null, null);
		}
	}

	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	public static Main_A StartMain() {
		Main_A main = Robolectric.buildActivity(Main_A.class).setup().get();
		// 100 ms of main-looper time lets the work the screen posts at start run.
		idle(100);
		return main;
	}

	// Another screen, started after the main screen has set the card data.
	public static <T extends Activity> T Start(Class<T> cls, Intent intent) {
		// The main screen runs first because it sets the card data the other screen reads.
		StartMain();
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle(100);
		return activity;
	}
}
