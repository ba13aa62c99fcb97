/*
 * Checks the main screen: the page seek bar, the language spinner, the sound toggle, the menu
 * dialog, the rate and quit dialogs, and the clearing of visual-memory progress. Before each test
 * the network is turned off; Online puts back the network info captured at that moment. State is
 * read through the lite GlobalVariable, the "c09" prefs and, for sounds, the SoundPool held inside
 * SoundManager, reached by reflection. SolveCards writes puzzle progress directly, so items that
 * appear only after enough solved cards can be tested.
 */
package food.kids.edu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.util.Date;

import my.card.lib.common.ConfigManager;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;
import my.card.lib.common.VM_Card2;
import my.card.lib.common.x_MyApps;
import my.card.lib.lite.app.GlobalVariable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen (Main_A through lite.Main and activity.Main), started as the launcher. */
public class MainScreenTest extends AppTest {

	static ConnectivityManager cm;
	static NetworkInfo online;

	// Offline unless a test says otherwise, so that a stand-in server someone else runs changes
	// nothing here.
	@Before
	public void Offline() {
		cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so that Online can restore what the environment first reported.
		online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	static void Online() {
		shadowOf(cm).setActiveNetworkInfo(online);
	}

	/**
	 * Idling for 0 ms runs whatever the click posted to the main looper before the caller asserts.
	 */
	static void Click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		idle(0);
	}

	static GlobalVariable gv() {
		return (GlobalVariable) RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("c09", 0);
	}

	static int icon(Main_A main) {
		return shadowOf(main.ibtnSoundEffect.getDrawable()).getCreatedFromResId();
	}

	static Intent next(Main_A main) {
		return shadowOf(main).getNextStartedActivity();
	}

	// Visual-memory progress as the puzzle stores it: the first n cards solved.
	static void SolveCards(int n) {
		// Marks the first n names of the cards array as FinishPuzzle, the same key the puzzle sets
		// when a card is solved.
		String[] cards = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.cards_data_c09);
		for (int i = 0; i < n; i++)
			gv().vm_card.SetCardKeyValue(cards[i], VM_Card2.FinishPuzzle, true);
	}

	@Test
	public void OpensWithVersionLanguageAndPages() {
		Main_A main = StartMain();
		// With n cards the seek bar runs from 0 to n - 1 and the label shows progress + 1 over n;
		// for example, progress 4 shows "5 / n".
		int n = main.getResources().getStringArray(R.array.cards_data_c09).length;
		assertEquals("Ver 1.0", ((TextView) main.findViewById(R.id.tvAppVersion)).getText().toString());
		assertEquals(3, main.spLanguage.getCount());
		assertEquals("English", main.spLanguage.getSelectedItem());
		assertEquals(n - 1, main.sbPages.getMax());
		assertEquals("1 / " + n, main.tvPageInfo.getText().toString());
		main.sbPages.setProgress(4);
		assertEquals("5 / " + n, main.tvPageInfo.getText().toString());
	}

	@Test
	public void MainButtonOpensCardAtPageListOpensCollection() {
		Main_A main = StartMain();
		// Progress 3 is passed on as PageNo 3, and Card_B labels it "4 / 12" because it counts
		// from 1.
		main.sbPages.setProgress(3);
		main.btnMain.performClick();
		Intent card = next(main);
		assertEquals(Card_B.class.getName(), card.getComponent().getClassName());
		assertEquals(3, card.getIntExtra("PageNo", -1));
		Card_B cards = Robolectric.buildActivity(Card_B.class, card).setup().get();
		idle(100);
		assertEquals("4 / 12", cards.tvPageNo.getText().toString());
		main.ibtnList.performClick();
		assertEquals(Coll_A1.class.getName(), next(main).getComponent().getClassName());
	}

	/**
	 * mSoundPool is private, so it is read by reflection. clearPlayed makes the later
	 * wasResourcePlayed checks cover only what happens after this call.
	 */
	static ShadowSoundPool Pool() throws Exception {
		Field f = SoundManager.class.getDeclaredField("mSoundPool");
		f.setAccessible(true);
		ShadowSoundPool pool = shadowOf((SoundPool) f.get(gv().mSoundManager));
		pool.clearPlayed();
		return pool;
	}

	@Test
	public void SoundButtonMutesAndTheStateIsKept() throws Exception {
		ActivityController<Main_A> c = Robolectric.buildActivity(Main_A.class).setup();
		Main_A main = c.get();
		assertEquals(R.drawable.sound_effect_on, icon(main));
		main.ibtnSoundEffect.performClick();
		assertEquals(R.drawable.sound_effect_off, icon(main));
		ShadowSoundPool pool = Pool();
		// With sound off, the main button plays no press sound.
		main.btnMain.performClick();
		assertFalse(pool.wasResourcePlayed(my.card.lib.R.raw.press_btn));
		c.pause().stop().destroy();

		// The next start of the app reads the saved state.
		gv().mSoundManager = new SoundManager(gv());
		main = StartMain();
		assertEquals(R.drawable.sound_effect_off, icon(main));
		pool = Pool();
		main.ibtnSoundEffect.performClick();
		assertEquals(R.drawable.sound_effect_on, icon(main));
		// Turning sound back on plays the press sound at once.
		assertTrue(pool.wasResourcePlayed(my.card.lib.R.raw.press_btn));
	}

	@Test
	public void MenuItemsEachDoWhatTheySay() {
		Main_A main = StartMain();
		// Three solved cards make More apps visible, as
		// MenuHidesProVersionAndShowsUpdateAndMoreAppsOnlyWhenDue shows.
		SolveCards(3);
		main.ibtnMenu.performClick();
		Dialog menu = ShadowDialog.getLatestDialog();

		menu.findViewById(R.id.llBtnAbout).performClick();
		ShadowAlertDialog about = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Food Cards", about.getTitle().toString());
		assertEquals("Ver 1.0", about.getMessage().toString());

		// Rating is stored only when online.
		menu.findViewById(R.id.llBtnRate).performClick();
		// The market intent starts either way; only the online tap sets HasGotoRate.
		assertEquals("market://details?id=food.kids.edu", next(main).getDataString());
		assertEquals("", prefs().getString("HasGotoRate", ""));
		Online();
		menu.findViewById(R.id.llBtnRate).performClick();
		assertEquals("market://details?id=food.kids.edu", next(main).getDataString());
		assertEquals("YES", prefs().getString("HasGotoRate", ""));

		menu.findViewById(R.id.llBtnShare).performClick();
		Intent chooser = next(main);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the ACTION_SEND intent in its EXTRA_INTENT extra.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=food.kids.edu"));

		menu.findViewById(R.id.llBtnMoreApps).performClick();
		assertEquals(x_MyApps.class.getName(), next(main).getComponent().getClassName());
	}

	static String VisibleMenuItems(Main_A main) {
		main.ibtnMenu.performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		String s = "";
		int[] ids = { R.id.llBtnAbout, R.id.llBtnMoreApps, R.id.llBtnRate, R.id.llBtnShare, R.id.llBtnProVersion, R.id.llBtnUpdate };
		for (int id : ids)
			if (menu.findViewById(id).getVisibility() == View.VISIBLE)
				s += main.getResources().getResourceEntryName(id).substring(5) + " ";
		// The menu is dismissed so the next call reads a freshly built one.
		menu.dismiss();
		return s.trim();
	}

	@Test
	public void MenuHidesProVersionAndShowsUpdateAndMoreAppsOnlyWhenDue() {
		Main_A main = StartMain();
		assertEquals("About Rate Share", VisibleMenuItems(main));
		// More apps once as many cards are solved as ShowMyappsFlag asks ("Y;3;10").
		SolveCards(3);
		// UpdateFlag makes Update visible. Pro version stays hidden in every case here.
		gv().UpdateFlag = true;
		assertEquals("About MoreApps Rate Share Update", VisibleMenuItems(main));
		// With the flag's first field set to N, More apps is hidden even with three cards solved.
		gv().objADMgr.ShowMyappsFlag = "N;3;10";
		assertEquals("About Rate Share Update", VisibleMenuItems(main));
	}

	@Test
	public void HouseButtonShowsRateDialogLongPressStoresRated() {
		Main_A main = StartMain();
		// A tap shows the rate dialog, and its positive button opens the market page without
		// setting HasGotoRate. Only the long press below stores "YES".
		main.ibtnMHouse.performClick();
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.rate_title), shadowOf(rate).getTitle().toString());
		Click(rate, AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=food.kids.edu", next(main).getDataString());

		assertEquals("", prefs().getString("HasGotoRate", ""));
		main.ibtnMHouse.performLongClick();
		assertEquals("YES", prefs().getString("HasGotoRate", ""));
	}

	@Test
	public void ChoosingAnotherLanguageSavesItAndReloadsInIt() {
		ActivityController<Main_A> c = Robolectric.buildActivity(Main_A.class).setup();
		idle(100);
		Main_A main = c.get();
		// Selection 1 is Traditional Chinese: the screen saves zh_TW, finishes, and starts itself
		// again.
		main.spLanguage.setSelection(1);
		idle(100);
		assertTrue(main.isFinishing());
		Intent reload = next(main);
		assertEquals(Main_A.class.getName(), reload.getComponent().getClassName());
		c.pause().stop().destroy();
		assertEquals("zh_TW", prefs().getString("AppLangCode", ""));

		// The reload intent is replayed, and the new screen comes up with Chinese texts and that
		// language selected.
		Main_A tw = Robolectric.buildActivity(Main_A.class, reload).setup().get();
		assertEquals("開始", tw.btnMain.getText().toString());
		assertEquals("繁體中文", tw.spLanguage.getSelectedItem());
	}

	@Test
	public void LeavingAndComingBackKeepsPageAndCounts() {
		ActivityController<Main_A> c = Robolectric.buildActivity(Main_A.class).setup();
		// Progress 5 must survive pause, stop, restart and resume.
		c.get().sbPages.setProgress(5);
		c.pause().stop();
		// What the puzzle and the card screens store while the main screen is away.
		prefs().edit().putInt("PuzzleFinishCount", 2).putInt("ClickSpeechCount", 7).commit();
		c.restart().resume();
		assertEquals(5, c.get().sbPages.getProgress());
		assertEquals(2, gv().PuzzleFinishCount);
		assertEquals(7, gv().ClickSpeechCount);
		c.pause().stop().destroy();

		// A fresh screen also shows page 6 of 12, so the page was saved and not just held in
		// memory.
		Main_A main = StartMain();
		assertEquals("6 / 12", main.tvPageInfo.getText().toString());
	}

	@Test
	public void SavedPageBeyondTheCardsIsClampedToTheLast() {
		// Index 20 with 12 cards is clamped to the maximum progress of 11, shown as "12 / 12".
		prefs().edit().putInt("CurrentCardIndex", 20).commit();
		Main_A main = StartMain();
		assertEquals(main.sbPages.getMax(), main.sbPages.getProgress());
		assertEquals("12 / 12", main.tvPageInfo.getText().toString());
	}

	static AlertDialog Back(Main_A main) {
		// A key down followed by a key up makes a full back press.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.Exit_Msg), shadowOf(quit).getTitle().toString());
		return quit;
	}

	@Test
	public void BackShowsQuitDialogAndYesQuits() {
		Main_A main = StartMain();
		AlertDialog quit = Back(main);
		assertFalse(main.isFinishing());
		Click(quit, AlertDialog.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}

	@Test
	public void QuitDialogOffersRatingOnceThePromotionsShow() {
		Main_A main = StartMain();
		// The neutral button stays hidden until three cards are solved; then it reads RateIt and
		// opens the market page.
		assertEquals(View.GONE, Back(main).getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
		SolveCards(3);
		AlertDialog quit = Back(main);
		assertEquals(main.getString(R.string.RateIt), quit.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		Click(quit, AlertDialog.BUTTON_NEUTRAL);
		assertEquals("market://details?id=food.kids.edu", next(main).getDataString());
	}

	@Test
	public void VisualMemoryIsClearedAfterClearVMDaysSinceLastStart() {
		// day is 86,400,000 ms.
		long day = 24L * 60 * 60 * 1000, now = new Date().getTime();
		// {days since the last start (0: none stored), configured ClearVMDays (0: none), cleared}
		long[][] cases = { { 0, 0, 0 }, { 29, 0, 0 }, { 30, 0, 1 }, { 8, 7, 1 } };
		for (long[] k : cases) {
			if (k[1] > 0) {
				// The config file is written and ConfigManager rebuilt so the value is read. The
				// file then stays, but only the last case sets it.
				MyTools.SaveTextToStorage(gv(), "ClearVMDays=" + k[1], gv().getString(R.string.ConfigSavePath), gv().getString(R.string.ConfigFileName));
				gv().mConfigManager = new ConfigManager(gv());
			}
			StartMain();
			// One card is solved, so after the second start the count is 0 if progress was cleared
			// and 1 if not.
			SolveCards(1);
			if (k[0] > 0)
				prefs().edit().putLong("SaveLatestDate", now - k[0] * day - 60000).commit();
			else
				prefs().edit().remove("SaveLatestDate").commit();
			StartMain();
			assertEquals("after " + k[0] + " days", k[2] == 1 ? 0 : 1, gv().vm_card.GetVMCardFinishCount());
		}
	}
}
