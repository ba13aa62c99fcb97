/*
 * Tests the card screen by opening it the user's way. The main screen's seekbar picks a page, its
 * main button produces the intent, and that intent builds Card_B. Open keeps both controllers so a
 * test can later pause, restart or destroy either screen. Helpers read the gallery's selected
 * card, the latest alert message and the media players' states. They also send touches while
 * moving Robolectric's clock by hand. Finish marks the first cards finished directly in the
 * visual-memory store, and SolvePuzzle also runs the finish report and the screen's return.
 */
package food.kids.edu;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Path;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import my.card.lib.common.VM_Card2;
import my.card.lib.common.x_MyApps;
import my.card.lib.ui.CardMenu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The card screen (Card_B), opened from the main screen's button at the seekbar's page. */
public class CardScreenTest extends AppTest {
	/**
	 * The first ten cards in page order are the unlocked ones, so each index matches its gallery
	 * position. Cards 10 and 11 are locked by the served ad data.
	 */
	static final String[] UNLOCKED = { "apple", "banana", "bread", "cake", "carrot", "cheese", "egg", "fish", "grapes", "milk" };

	ActivityController<Main_A> mainCtl;
	ActivityController<Card_B> ctl;

	@BeforeClass
	public static void Serve() throws Exception {
		StartServer();
	}

	static SharedPreferences Prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("c09", 0);
	}

	/**
	 * The main screen is paused and stopped before the card screen starts, as when one activity
	 * covers another. Idling 300 ms lets the gallery lay out its selected card.
	 */
	Card_B Open(int page) {
		mainCtl = Robolectric.buildActivity(Main_A.class).setup();
		idle(100);
		Main_A main = mainCtl.get();
		// The seekbar's progress is the 0-based page the card screen opens at, so progress 3 shows
		// "4 / 12".
		main.sbPages.setProgress(page);
		main.btnMain.performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		mainCtl.pause().stop();
		ctl = Robolectric.buildActivity(Card_B.class, intent).setup();
		idle(300);
		return ctl.get();
	}

	/**
	 * The gallery's selected view is the card currently on screen.
	 */
	static View Sel(Card_B c) {
		return c.g.getSelectedView();
	}

	static String Text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void Select(Card_B c, int pos) {
		c.g.setSelection(pos);
		idle(100);
	}

	static String LatestMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static State Speech(MediaPlayer mp) {
		return shadowOf(mp).getState();
	}

	/**
	 * Sends a down event, then moves, then an up event at the given x values, all at the view's
	 * vertical middle. Each event comes 100 ms after the last, with the system clock advanced to
	 * match, so velocity is measured over real intervals. For example, three x values give a down,
	 * one move and an up.
	 */
	static void Touch(View v, int... xs) {
		long t = SystemClock.uptimeMillis();
		for (int k = 0; k < xs.length; k++) {
			int a = k == 0 ? MotionEvent.ACTION_DOWN : k == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 100, a, xs[k], v.getHeight() / 2, 0));
			ShadowSystemClock.advanceBy(Duration.ofMillis(100));
		}
	}

	// A finger swipe over the card; the gallery's fling re-posts itself at the same clock time, so
	// the clock is moved by hand between its steps.
	static void Swipe(Card_B c, int... xs) {
		Touch((View) c.g.getParent(), xs);
		// 200 steps of 20 ms give the fling 4 s of clock time to settle.
		for (int k = 0; k < 200; k++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(20));
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	// As Puzzle_C does when solved: Puzzle_Main_New2 marks the card, Puzzle's onSuccess reports
	// it; then the card screen comes back.
	void SolvePuzzle(Card_B c, int idx) {
		// Stopping first mirrors leaving for the puzzle screen. Restart and then resume runs the
		// card screen's return, which sees the flags set here.
		ctl.pause().stop();
		c.gv.vm_card.SetCardKeyValue(UNLOCKED[idx], VM_Card2.FinishPuzzle, true);
		c.gv.PuzzleFinish_CardIDX = idx;
		c.gv.PuzzleFinish = true;
		c.gv.onPuzzleFinishListener.onFinish(idx);
		ctl.restart().resume();
	}

	/**
	 * Marks the first count cards finished in page order; for example, 3 finishes apple, banana
	 * and bread.
	 */
	static void Finish(Card_B c, int count) {
		for (int i = 0; i < count; i++)
			c.gv.vm_card.SetCardKeyValue(UNLOCKED[i], VM_Card2.FinishPuzzle, true);
	}

	@Test
	public void OpensAtThePageAndShowsEachCard() {
		// The language is saved before Open so the card screen starts in Chinese.
		Prefs().edit().putString("AppLangCode", "zh_TW").commit();
		Card_B c = Open(3);
		assertEquals(3, c.g.getSelectedItemPosition());
		assertEquals("4 / 12", c.tvPageNo.getText().toString());
		View v = Sel(c);
		assertEquals("cake", Text(v, R.id.tvEng));
		assertEquals("蛋糕", Text(v, R.id.tvSecName));
		assertEquals("ㄉㄢˋ ㄍㄠ", Text(v, R.id.tvSecExtra));
		assertTrue(((ImageView) v.findViewById(R.id.ivCard)).getDrawable() instanceof BitmapDrawable);

		// Next moves one card forward; the two Prev taps then land two cards back, on bread.
		c.ibtnNext.performClick();
		idle(100);
		assertEquals("5 / 12", c.tvPageNo.getText().toString());
		assertEquals("紅蘿蔔", Text(Sel(c), R.id.tvSecName));
		c.ibtnPrev.performClick();
		c.ibtnPrev.performClick();
		idle(100);
		assertEquals("bread", Text(Sel(c), R.id.tvEng));
		// The finger moves left (x falling), which advances one card, from bread to cake.
		Swipe(c, 250, 200, 130, 60, 30);
		assertEquals("cake", Text(Sel(c), R.id.tvEng));
		assertEquals("4 / 12", c.tvPageNo.getText().toString());
	}

	@Test
	public void EnglishShowsNoSecondWord() {
		// With no language saved, the second word and its speech button are hidden.
		Card_B c = Open(0);
		assertEquals("apple", Text(Sel(c), R.id.tvEng));
		assertEquals(View.GONE, Sel(c).findViewById(R.id.llSecondWord).getVisibility());
		assertEquals(View.GONE, c.ibtnSpeechSec.getVisibility());
	}

	@Test
	public void SpeechPlaysCountsAndTurnsTheCardGrey() {
		Prefs().edit().putString("AppLangCode", "zh_TW").commit();
		Card_B c = Open(1);
		ImageView iv = Sel(c).findViewById(R.id.ivCard);
		// An unheard card is drawn as a black shape through a tint filter. After speech, the same
		// view gets a grey colour matrix and the store records GrayScale.
		assertTrue(iv.getColorFilter() instanceof PorterDuffColorFilter); // black shape
		c.ibtnSpeechEng.performClick();
		assertEquals(State.STARTED, Speech(c.mpSpeech1));
		assertTrue(Sel(c).findViewById(R.id.ivCard) == iv && iv.getColorFilter() instanceof ColorMatrixColorFilter);
		assertEquals(VM_Card2.CardState.GrayScale, c.gv.vm_card.GetCardState("banana"));
		c.ibtnSpeechSec.performClick();
		assertEquals(State.STARTED, Speech(c.mpSpeech2));
		// Each speech tap is counted in memory and also saved to preferences.
		assertEquals(2, c.gv.ClickSpeechCount);
		assertEquals(2, Prefs().getInt("ClickSpeechCount", 0));
		// Robolectric plays each source for 1 s, so after 1.1 s the player has finished and been
		// reset to IDLE.
		idle(1100);
		assertEquals(State.IDLE, Speech(c.mpSpeech1)); // reset when done, ready for the next card
	}

	@Test
	public void PuzzleOpensAndTheSolvedCardComesBackInColour() {
		Card_B c = Open(2);
		// The puzzle intent carries the card's index and its type.
		c.ibtnPuzzle.performClick();
		Intent puzzle = shadowOf(c).getNextStartedActivity();
		assertEquals(Puzzle_C.class.getName(), puzzle.getComponent().getClassName());
		assertEquals(2, puzzle.getIntExtra("CardNo", -1));
		assertEquals("a", puzzle.getStringExtra("CardType"));

		SolvePuzzle(c, 2);
		assertNotNull(c.g.getAnimation()); // the finish animation
		assertEquals(2, c.gv.PuzzleFinish_CardIDX);
		// Right after the return, the finish animation runs and the index is still held. After
		// DelayTime it is cleared to -1, and the card is drawn without a filter.
		idle(c.gv.DelayTime + 100);
		assertEquals(-1, c.gv.PuzzleFinish_CardIDX);
		assertNull(((ImageView) Sel(c).findViewById(R.id.ivCard)).getColorFilter());
		// Only one of the ten unlocked cards is finished, so not all puzzles are done.
		assertFalse(c.gv.vm_card.isFinishAllPuzzles);
	}

	@Test
	public void AllUnlockedCardsFinishedIsReportedOnce() throws Exception {
		// A phone id is saved up front, as registration would save one.
		Prefs().edit().putString("PHONE_GUID", "test-guid").commit();
		Card_B c = Open(9);
		// Nine cards finished here plus card 9 solved below makes all ten unlocked cards finished.
		Finish(c, 9);
		int before = Reports();
		SolvePuzzle(c, 9);
		idle(c.gv.DelayTime + 100);
		assertTrue(c.gv.vm_card.isFinishAllPuzzles);
		// The report is sent off the main thread, so this loop waits up to about 5 s for the
		// server to log it.
		for (int i = 0; i < 100 && Reports() == before; i++) {
			Thread.sleep(50);
			idle(10);
		}
		assertEquals(before + 1, Reports());
		// Solving card 8 after all are already finished must not send a second report. The
		// half-second sleep gives any extra request time to arrive.
		SolvePuzzle(c, 8);
		idle(c.gv.DelayTime + 100);
		Thread.sleep(500);
		assertEquals(before + 1, Reports());
	}

	static int Reports() {
		// Reading under the list's lock keeps the count consistent with any request being added at
		// the same moment.
		synchronized (server.requests) {
			return (int) server.requests.stream().filter(r -> r.startsWith("/log/vmallpass")).count();
		}
	}

	@Test
	public void CardMenuCollectionMoreAppsHomeAndPinyin() {
		Prefs().edit().putString("AppLangCode", "zh_TW").commit();
		Card_B c = Open(4);
		// The collection opens for a result with request code 2. Choosing item 7 there brings the
		// card screen to position 7, fish.
		c.myCardMenu.ibtnCollection.performClick();
		ShadowActivity.IntentForResult pick = shadowOf(c).getNextStartedActivityForResult();
		assertEquals(2, pick.requestCode);
		assertEquals("CARD_MENU", pick.intent.getStringExtra("FROM"));
		Coll_A1 coll = Robolectric.buildActivity(Coll_A1.class, pick.intent).setup().get();
		coll.GoInto(7);
		shadowOf(c).receiveResult(pick.intent, shadowOf(coll).getResultCode(), shadowOf(coll).getResultIntent());
		idle(100);
		assertEquals("fish", Text(Sel(c), R.id.tvEng));

		c.myCardMenu.ibtnMoreApp.performClick();
		assertEquals(x_MyApps.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());

		// Home returns the gallery to the first card, apple, which the reading modes below are
		// checked on.
		c.myCardMenu.ibtnGoHome.performClick();
		idle(100);
		assertEquals(0, c.g.getSelectedItemPosition());
		// Pinyin mode shows the romanised reading. Off empties the extra line but keeps the
		// Chinese name.
		c.myCardMenu.rdPinYin.performClick();
		idle(100);
		assertEquals("píng guǒ", Text(Sel(c), R.id.tvSecExtra));
		c.myCardMenu.rdOff.performClick();
		idle(100);
		assertEquals("", Text(Sel(c), R.id.tvSecExtra));
		assertEquals("蘋果", Text(Sel(c), R.id.tvSecName));

		CardMenu made = new CardMenu(c); // made in code, it saves its choice too
		made.rdPhonetic.performClick();
		// The choice is saved as the enum's ordinal under the menu's preference key.
		assertEquals(CardMenu.ShowMode.Phonetic.ordinal(), Prefs().getInt(CardMenu.PREF_CARD_MENU_TW_TEXT_EXTRA, -1));
	}

	@Test
	public void MoreAppsButtonShowsOnTheNextCardOnceEnoughPuzzlesAreSolved() {
		Card_B c = Open(0);
		// With fewer finished cards than the app-bar flag's count of 3, the button is hidden. It
		// updates when the next card is selected, not at once.
		assertEquals(View.INVISIBLE, c.myCardMenu.ibtnMoreApp.getVisibility());
		Finish(c, 3); // the ShowMyappsFlag count
		Select(c, 1);
		assertEquals(View.VISIBLE, c.myCardMenu.ibtnMoreApp.getVisibility());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // for a real Path
	public void PenIsGoneThenLockedThenDraws() throws Exception {
		Card_B c = Open(0); // visual memory, nothing finished
		assertEquals(View.GONE, c.ibFun2.getVisibility());
		assertEquals(View.GONE, c.tvFun2.getVisibility());

		Finish(c, 3); // the ShowMyappsFlag count
		Select(c, 1);
		assertEquals(View.VISIBLE, c.ibFun2.getVisibility());
		assertEquals("7", c.tvFun2.getText().toString()); // 10 unlocked cards - 3 finished
		// While the pen is locked, a tap shows the lock message and drawing stays off.
		c.ibFun2.performClick();
		assertEquals(c.getString(R.string.DrawPen_Lock_Msg), LatestMessage());
		assertFalse(c.myDrawView.isEnabled());

		// Saving that the user rated unlocks the pen; again, the counter changes only once another
		// card is selected.
		new my.card.lib.common.Promo_Manager(c).SaveHasRateUs();
		Select(c, 2);
		assertEquals(View.INVISIBLE, c.tvFun2.getVisibility());
		c.ibFun2.performClick();
		assertTrue(c.myDrawView.isEnabled());
		// A stroke from x 50 to 120 fills the pen's private path, which is read by reflection.
		Touch(c.myDrawView, 50, 80, 120);
		java.lang.reflect.Field f = c.myDrawView.getClass().getDeclaredField("mPath");
		f.setAccessible(true);
		assertFalse(((Path) f.get(c.myDrawView)).isEmpty());
		// Moving to the next card clears the path.
		c.ibtnNext.performClick();
		idle(100);
		assertTrue(((Path) f.get(c.myDrawView)).isEmpty());
		assertFalse(c.myDrawView.isEnabled()); // the pen is off again on the next card
	}

	@Test
	public void LockedCardsRewardAdAndOfflineGates() {
		// Card 10 is locked by the served ad data.
		Card_B c = Open(10);
		View v = Sel(c);
		assertEquals("11 / 12", Text(v, R.id.tvCardNo));
		// On a locked card, tapping the image shows the pro message and the puzzle button shows a
		// suggestion without starting anything. Speech stays silent.
		v.findViewById(R.id.ivCard).performClick();
		assertEquals(c.getString(R.string.ProMsg), LatestMessage());
		c.ibtnPuzzle.performClick();
		assertEquals(c.getString(R.string.Suggest_Title), LatestMessage());
		assertNull(shadowOf(c).getNextStartedActivity());
		c.ibtnSpeechEng.performClick();
		assertEquals(State.IDLE, Speech(c.mpSpeech1));

		// The active network is removed, and the saved value is restored before the reward ad.
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		c.ibtnSpeechEng.performClick();
		assertEquals(c.getString(R.string.NoInternetConnected), LatestMessage());

		// Card 9 still plays speech with no network, while card 11 is beyond the offline range and
		// refuses its puzzle.
		Select(c, 9); // within OfflineCards
		c.ibtnSpeechEng.performClick();
		assertEquals(State.STARTED, Speech(c.mpSpeech1));
		Select(c, 11);
		c.ibtnPuzzle.performClick();
		assertEquals(c.getString(R.string.NoInternetConnected), LatestMessage());

		shadowOf(cm).setActiveNetworkInfo(online);
		// Back online, the reward ad button unlocks card 11, which then shows its word.
		Sel(c).findViewById(R.id.ibRewardAD).performClick();
		idle(300);
		assertEquals("tomato", Text(Sel(c), R.id.tvEng)); // unlocked after the ad
	}

	@Test
	public void PromoSlotBannerAndFullAdCounting() {
		Card_B c = Open(11); // (Robolectric's setSelection reports twice, so the gallery is swiped)
		// There are 12 cards while the promo slot is absent, and finishing 3 cards adds it as a
		// 13th.
		assertEquals(12, c.GetTotalCards());
		assertEquals(View.GONE, c.rlAdView.getVisibility());

		Finish(c, 3);
		assertEquals(13, c.GetTotalCards());
		((BaseAdapter) c.g.getAdapter()).notifyDataSetChanged(); // as on a puzzle's return
		int count = c.objADMgr.FullAdCount;
		// Swiping forward from the last card reaches the promo slot, which hides the banner area.
		Swipe(c, 250, 200, 130, 60, 30);
		assertNotNull(Sel(c).findViewById(R.id.gvMyApps));
		assertEquals(View.INVISIBLE, c.rlAdView.getVisibility());
		assertEquals(count, c.objADMgr.FullAdCount); // the promo slot does not count
		// Swiping back to a real card shows the banner again and counts one page.
		Swipe(c, 30, 60, 130, 200, 250);
		assertEquals(View.VISIBLE, c.rlAdView.getVisibility());
		assertEquals(count + 1, c.objADMgr.FullAdCount);
		c.ibtnPuzzle.performClick(); // locked: no puzzle, no count
		assertEquals(count + 1, c.objADMgr.FullAdCount);

		// Setting the count to the threshold makes the next page due. One swipe loads the
		// full-screen ad, the next shows it and resets the count to 0, and opening a puzzle on an
		// unlocked card then counts 1.
		c.objADMgr.FullAdCount = c.objADMgr.FullAdShowPageCount;
		Swipe(c, 30, 60, 130, 200, 250); // due: the full-screen ad loads
		Swipe(c, 30, 60, 130, 200, 250); // and shows
		Dialog ad = ShadowDialog.getLatestDialog();
		assertTrue(ad != null && ad.isShowing());
		assertEquals(0, c.objADMgr.FullAdCount);
		c.ibtnPuzzle.performClick();
		assertEquals(1, c.objADMgr.FullAdCount);
	}

	@Test
	public void LeavingKeepsTheCardForTheMainScreen() {
		// Leaving from card 3 saves CurrentCardIndex by the time the card screen is destroyed, and
		// the main screen shows that page when it resumes.
		Card_B c = Open(2);
		c.ibtnNext.performClick();
		idle(100);
		c.onBackPressed();
		assertTrue(c.isFinishing());
		ctl.pause().stop().destroy();
		assertEquals(3, Prefs().getInt("CurrentCardIndex", -1));
		mainCtl.restart().resume();
		assertEquals(3, mainCtl.get().sbPages.getProgress());
		assertEquals("4 / 12", mainCtl.get().tvPageInfo.getText().toString());
	}
}
