/*
 * Runs the lite edition against the loopback server that Serve starts once for the class, and
 * checks what the app fetches, saves and shows. Some tests start the main screen; others read what
 * the Application fetched by itself at startup. The app fetches on background threads and posts
 * results to the main looper, so the tests poll through waitFor. They check the results in three
 * places: the shared GlobalVariable's fields, the "c09" and "c09_VM" preference files, and the
 * views, toasts and dialogs reached through Robolectric shadows. The menu tests wait for the ad
 * data before opening the menu.
 */
package food.kids.edu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import my.card.lib.common.ConfigManager;
import my.card.lib.common.MyLogManager;
import my.card.lib.lite.app.GlobalVariable;
import my.card.lib.lite.common.AD_Manager;
import my.card.lib.myappbar.LoaderAppIcon;
import my.card.lib.myappbar.LoaderImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lite edition's outside services, answered by the stand-in server on loopback: ad data, remote
 * config, registration, the app bar, and the prompts and menu gestures that follow their flags.
 */
public class AdServicesTest extends AppTest {

	// The Application (config fetch, registration) starts before each test method.
	@BeforeClass
	public static void Serve() throws Exception {
		// The server is shared by every test of the class, and AppTest's StopServer shuts it down
		// after the last one.
		StartServer();
	}

	/**
	 * The running Application is the app's GlobalVariable, so this cast reaches its managers and
	 * flags.
	 */
	static GlobalVariable gv() {
		return (GlobalVariable) RuntimeEnvironment.getApplication();
	}

	/**
	 * Mode 0 is Context.MODE_PRIVATE. "c09" holds the ad and settings values, and "c09_VM" holds
	 * per-card flags such as "name|FinishPuzzle".
	 */
	static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}

	// The app fetches on threads and posts the result to the main looper.
	static void waitFor(BooleanSupplier done) throws Exception {
		// Polls up to 200 times at 50 ms each, about 10 s in all, and runs the main looper's
		// queued tasks after each sleep so posted results get delivered. The final assert fails
		// the test if the condition never held.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static void waitForAdData() throws Exception {
		// The AD_FULL_COUNT preference appearing is the sign that fetched ad data has been saved.
		waitFor(() -> prefs("c09").contains("AD_FULL_COUNT"));
		Thread.sleep(300);	// the main screen's second fetch
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The menu opens as a dialog, so the newest dialog Robolectric has seen is the one this click
	 * showed.
	 */
	static Dialog OpenMenu(Main_A main) {
		main.findViewById(R.id.ibtnMenu).performClick();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void AdDataIsAppliedSavedAndShown() throws Exception {
		Main_A main = StartMain();
		GlobalVariable gv = gv();
		waitForAdData();
		// server's ad/c09.txt, not the built-in defaults
		assertEquals("Y;N;Y;N", gv.objADMgr.AD_Banner_OnOff_Flag);
		// Each fetched key is saved under an upper-case preference name; the app-bar and rate
		// flags saved here are the ones the later tests rely on.
		SharedPreferences p = prefs("c09");
		assertEquals("ca-app-pub-banner-1", p.getString("AD_BANNER_ID", ""));
		assertEquals("ca-app-pub-app-1", p.getString("ADMOB_APP_ID", ""));
		assertEquals(";10;11;", p.getString("RATE_LOCK_CARDS_IDX", ""));
		assertEquals("Y;3;10", p.getString("SHOW_MYAPPS_FLAG", ""));
		assertEquals("Y;10;3;7", p.getString("RATE_PROMOTE_FLAG", ""));
		assertEquals(15, p.getInt("AD_FULL_COUNT", 0));
		// The default passed here is true, so reading false proves a value was actually written.
		assertFalse(p.getBoolean("AD_OFF_FLAG", true));
		// Home slot on: the "Ad" bar sits in rlAdView; below 3 finished cards the app bar is hidden
		ViewGroup rlAdView = main.findViewById(R.id.rlAdView);
		// The banner view sits two levels inside rlAdView, so its grandparent is compared by
		// identity.
		assertSame(rlAdView, gv.objADMgr.AdView_AdMob.getParent().getParent());
		assertEquals(View.VISIBLE, gv.objADMgr.AdView_AdMob.getVisibility());
		assertEquals(View.GONE, gv.myAppBar.getVisibility());
		// Along with the banner, the app shows its ad warning dialog and records that it did so in
		// HasShowADWarningDialog.
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.AD_Warning_Msg), shadowOf(warning).getMessage().toString());
		assertTrue(p.getBoolean("HasShowADWarningDialog", false));

		// a failed load (404) applies the app-bar flags only and leaves the saved values
		gv.myAppBar.setVisibility(View.VISIBLE);
		// A path the server has no file for makes the next load fail.
		gv.objADMgr.AdDataPath = "ad/none.txt";
		gv.objADMgr.LoadAdData();
		// The app bar going back to GONE marks that the failed load has been handled.
		waitFor(() -> gv.myAppBar.getVisibility() == View.GONE);
		assertEquals("Y;N;Y;N", gv.objADMgr.AD_Banner_OnOff_Flag);
		// A fresh AD_Manager still reports the server's flag, which shows the saved copy survived
		// the failure.
		assertEquals("Y;N;Y;N", new AD_Manager(main).AD_Banner_OnOff_Flag);
	}

	@Test
	public void RemoteConfigIsSavedAndServed() throws Exception {
		GlobalVariable gv = gv();
		// The Application downloads the remote config at startup and stores it under the files
		// dir, so this test needs no main screen for it.
		File saved = new File(gv.getFilesDir(), "config/config2.txt");
		waitFor(saved::exists);
		String remote = new String(Files.readAllBytes(Paths.get("stubs/server/data/config/config2.txt")));
		// The stored copy is the server's file with its newlines removed.
		assertEquals(remote.replace("\n", ""), new String(Files.readAllBytes(saved.toPath())));
		assertEquals("http://127.0.0.1:18765/log/reg", gv.mConfigManager.get("LogRegPhoneUrl", ""));

		// ProcVMReset clears the visual-memory data after ClearVMDays (a stored config's 40 here)
		Files.write(saved.toPath(), "ClearVMDays=40".getBytes());
		// A new ConfigManager reads the rewritten stored file, so the value 40 replaces the remote
		// one.
		gv.mConfigManager = new ConfigManager(gv);
		assertEquals(40, gv.mConfigManager.get("ClearVMDays", 0));
		// a downloaded text with no key=value pair (an error page) keeps it
		Field text = ConfigManager.class.getDeclaredField("tempData");
		// ProcData and tempData are private, so reflection feeds the error page in and runs the
		// parse; the earlier 40 must remain afterwards.
		text.setAccessible(true);
		text.set(gv.mConfigManager, "<html>Not Found</html>");
		Method proc = ConfigManager.class.getDeclaredMethod("ProcData");
		proc.setAccessible(true);
		proc.invoke(gv.mConfigManager);
		assertEquals(40, gv.mConfigManager.get("ClearVMDays", 0));
		// One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
		long day = 24L * 60 * 60 * 1000;
		prefs("c09_VM").edit().putBoolean("Apple|FinishPuzzle", true).commit();
		// A last save 35 days ago is within the 40-day limit, so the one finished card is kept
		// when the main screen starts.
		prefs("c09").edit().putLong("SaveLatestDate", System.currentTimeMillis() - 35 * day).commit();
		StartMain();
		assertEquals(1, gv.vm_card.GetVMCardFinishCount());
		// 41 days is past 40, so this start clears the visual-memory data and the finish count
		// drops to 0.
		prefs("c09").edit().putLong("SaveLatestDate", System.currentTimeMillis() - 41 * day).commit();
		StartMain();
		assertEquals(0, gv.vm_card.GetVMCardFinishCount());
	}

	@Test
	public void RegistrationStoresTheNewId() throws Exception {
		// The Application registers at startup, and the id shows up in the log manager once the
		// server's reply is stored.
		MyLogManager log = MyLogManager.getInstance(gv());
		waitFor(() -> !log.GetPhoneGuid().isEmpty());
		assertEquals(32, log.GetPhoneGuid().length());
		// the query as sent: each byte lowered by 2, in hex, then a 4-digit checksum
		String cmd = server.requests.stream().filter(r -> r.startsWith("/log/reg?cmd=")).findFirst().get().substring(13);
		// substring(13) removes the 13-character "/log/reg?cmd=" prefix, leaving the encoded
		// query. The loop then reads two hex digits at a time, stopping before the last four. For
		// example, "3F" is 63, and 63 + 2 = 65 is 'A'. Each raw value is added to sum before the
		// shift.
		StringBuilder qs = new StringBuilder();
		int sum = 0;
		for (int i = 0; i < cmd.length() - 4; i += 2) {
			int v = Integer.parseInt(cmd.substring(i, i + 2), 16);
			sum += v;
			qs.append((char) (v + 2));
		}
		assertTrue(qs.toString(), qs.toString().startsWith("A_AID=c09&A_VER=1.0&A_LANG="));
		// The trailing four hex digits must equal the plain sum of the raw byte values.
		assertEquals(sum, Integer.parseInt(cmd.substring(cmd.length() - 4), 16));
	}

	@Test
	public void AppBarListsOpensAndFlagsUpdate() throws Exception {
		// fruit.kids.edu is installed, with a launcher screen
		ComponentName fruit = new ComponentName("fruit.kids.edu", "fruit.kids.edu.Main");
		// Registering a MAIN/LAUNCHER filter lets the package manager find a launch intent for the
		// installed package.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(fruit);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(fruit, launcher);
		Main_A main = StartMain();
		GlobalVariable gv = gv();
		// The app bar downloads its icons into files/myappbar, so this file appearing marks that
		// the bar has been fetched and built.
		waitFor(() -> new File(main.getFilesDir(), "myappbar/animal.png").exists());
		// An installed app gets a LoaderAppIcon and a new, uninstalled one gets a LoaderImageView.
		// With one of each, the third list stays empty.
		assertEquals(1, gv.myAppBar.alObjs_Exist.size());
		assertEquals("fruit.kids.edu", gv.myAppBar.alObjs_Exist.get(0).getTag());
		assertTrue(gv.myAppBar.alObjs_Exist.get(0).getChildAt(0) instanceof LoaderAppIcon);
		assertEquals(1, gv.myAppBar.alObjs_NotExist_New.size());
		assertTrue(gv.myAppBar.alObjs_NotExist_New.get(0).getChildAt(0) instanceof LoaderImageView);
		assertEquals(0, gv.myAppBar.alObjs_NotExist.size());

		// Tapping the uninstalled app opens its store page, while tapping the installed one starts
		// its launcher activity.
		gv.myAppBar.alObjs_NotExist_New.get(0).performClick();
		assertEquals("market://details?id=animal.kids.edu", shadowOf(main).getNextStartedActivity().getDataString());
		gv.myAppBar.alObjs_Exist.get(0).performClick();
		assertEquals(fruit, shadowOf(main).getNextStartedActivity().getComponent());

		// apps.txt names version 2 of this app (version 1)
		assertTrue(gv.UpdateFlag);
		// The update flag makes the menu show its Update entry.
		assertEquals(View.VISIBLE, OpenMenu(main).findViewById(R.id.llBtnUpdate).getVisibility());
	}

	@Test
	public void RatePromptAfterACardScreen() throws Exception {
		// rate_promote_flag Y;10;3;7: 10 finished cards, installed 3 days, 7 days after "later"
		for (int i = 0; i < 10; i++)
			prefs("c09_VM").edit().putBoolean("card" + i + "|FinishPuzzle", true).commit();
		// Ten finished cards meet the count in the rate flag's second field. The controller is
		// kept so the main screen can be paused and resumed, because resuming is when the prompt
		// appears here.
		ActivityController<Main_A> mc = Robolectric.buildActivity(Main_A.class).setup();
		Main_A main = mc.get();
		waitForAdData();
		// Opening a card screen and backing out of it is what leads to the check on the main
		// screen's resume.
		main.findViewById(R.id.btnMain).performClick();
		Intent toCard = shadowOf(main).getNextStartedActivity();
		Card_B card = Robolectric.buildActivity(Card_B.class, toCard).setup().get();
		card.onBackPressed();
		mc.pause().resume();
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.Rate_Promote_Msg), shadowOf(rate).getMessage().toString());

		// The neutral button saves LATER. The next return from a card then shows no new dialog,
		// since the flag's 7-day wait has not passed.
		rate.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle(10);
		assertEquals("LATER", prefs("c09").getString("HasGotoRate", ""));
		Robolectric.buildActivity(Card_B.class, toCard).setup().get().onBackPressed();
		mc.pause().resume();
		// The latest dialog is still the earlier one, so no second prompt was built.
		assertSame(rate, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void MenuLongPressesAndAdOffGesture() throws Exception {
		Main_A main = StartMain();
		waitForAdData();
		Dialog menu = OpenMenu(main);
		View about = menu.findViewById(R.id.llBtnAbout), rate = menu.findViewById(R.id.llBtnRate);
		about.performLongClick();
		// The About long press lists the saved rate and app-bar flags among its lines. The Share
		// long press lists the ad source with the full-ad page count, then both ad unit ids.
		assertEquals("normal\nY;10;3;7\nY;3;10\n0", ShadowToast.getTextOfLatestToast());
		menu.findViewById(R.id.llBtnShare).performLongClick();
		assertEquals("admob (15)\nF:ca-app-pub-full-1\nB:ca-app-pub-banner-1", ShadowToast.getTextOfLatestToast());

		// four clicks, a 1 s press on Rate (the fifth click), then a hold over 5 s
		for (int i = 0; i < 4; i++)
			about.performClick();
		// Four About clicks plus the Rate press arm the gesture, and the More Apps long press then
		// shows the count reached, 5, while ads are still on.
		Hold(rate, 1000);
		menu.findViewById(R.id.llBtnMoreApps).performLongClick();
		assertEquals("(5)", ShadowToast.getTextOfLatestToast());
		assertFalse(gv().objADMgr.isRemoveAD());
		// A hold longer than 5 s on Rate then turns ads off and saves AD_OFF_FLAG.
		Hold(rate, 5100);
		assertEquals("AD OFF", ShadowToast.getTextOfLatestToast());
		assertTrue(gv().objADMgr.isRemoveAD());
		assertTrue(prefs("c09").getBoolean("AD_OFF_FLAG", false));
	}

	// The menu times the hold by the wall clock, so the test really waits.
	static void Hold(View v, long ms) throws InterruptedException {
		// Both events share the same down time, and the up event is stamped after the sleep, so
		// the gap between them is the hold length. Idling first runs any handler posted during the
		// hold.
		long down = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
		idle(ms);
		Thread.sleep(ms);
		v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		idle(10);
	}
}
