/*
 * Covers the more-apps list built from MyAppBar, auto-run on the pro Card screen, and the
 * CardsList dialog. StartServer runs once before all the tests. The first test waits for the bar
 * to load, then checks that x_MyApps shows the bar's own bitmap and drawable. The auto-run tests
 * idle the looper through the card's speech and stepping, reading the gallery's selected position.
 * CardIntent builds every card intent, with or without the AutoRun extra.
 */
package food.kids.edu;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


import my.card.lib.R;
import my.card.lib.app.GlobalVariable;
import my.card.lib.common.VM_Card2;
import my.card.lib.common.x_MyApps;
import my.card.lib.dialog.CardsList;
import my.card.lib.myappbar.LoaderImageView;
import my.card.lib.myappbar.MyAppBar;
import my.card.lib.pro.Card;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MoreAppsAutoRunTest extends AppTest {

	@BeforeClass
	public static void Serve() throws Exception {
		StartServer();
	}

	static GlobalVariable gv() {
		return (GlobalVariable) RuntimeEnvironment.getApplication();
	}

	/**
	 * Reads the icon at the first child of the first child of a cell's sflItem, the place where
	 * the grid cells hold the bar's views.
	 */
	static Drawable CellIcon(ViewGroup grid, int pos) {
		ViewGroup sflItem = (ViewGroup) grid.getChildAt(pos).findViewById(R.id.sflItem);
		return ((ImageView) ((ViewGroup) sflItem.getChildAt(0)).getChildAt(0)).getDrawable();
	}

	static Intent CardIntent(String autoRun) {
		Intent intent = new Intent().putExtra("PageNo", 0);
		return autoRun == null ? intent : intent.putExtra("AutoRun", autoRun);
	}

	@Test
	public void MoreAppsButtonsListTheAppBarNewFirstInstalledLast() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo fruit = new PackageInfo();
		fruit.packageName = "fruit.kids.edu";
		// Installing fruit.kids.edu makes it land in alObjs_Exist rather than among the
		// not-installed apps.
		shadowOf(app.getPackageManager()).installPackage(fruit);
		Main_A main = StartMain();
		// three puzzles solved: the more-apps buttons are shown
		String[] cards = main.getResources().getStringArray(food.kids.edu.R.array.cards_data_c09);
		for (int i = 0; i < 3; i++)
			gv().vm_card.SetCardKeyValue(gv().objAppData.GetCardName(cards, i), VM_Card2.FinishPuzzle, true);
		MyAppBar bar = gv().myAppBar;
		// Polls up to 100 times, 50 ms apart, so about 5 s at most. It idles the main looper each
		// time until the bar reports loaded and the new app's bitmap is set.
		for (int i = 0; i < 100 && !(bar.LoadSuccessed
				&& ((LoaderImageView) bar.alObjs_NotExist_New.get(0).getChildAt(0)).mBitmap != null); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// animal.kids.edu is new and not installed, fruit.kids.edu is installed
		assertEquals(1, bar.alObjs_NotExist_New.size());
		assertEquals(0, bar.alObjs_NotExist.size());
		assertEquals(1, bar.alObjs_Exist.size());

		main.ibtnMenu.performClick();
		View more = ShadowDialog.getLatestDialog().findViewById(R.id.llBtnMoreApps);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(x_MyApps.class.getName(), intent.getComponent().getClassName());
		ActivityController<x_MyApps> appsCtl = Robolectric.buildActivity(x_MyApps.class, intent).setup();
		x_MyApps apps = appsCtl.get();
		idle(100);
		// Two cells: the new app first, the installed one last.
		assertEquals(2, apps.gvCards.getChildCount());
		assertSame(((LoaderImageView) bar.alObjs_NotExist_New.get(0).getChildAt(0)).mBitmap,
				((BitmapDrawable) CellIcon(apps.gvCards, 0)).getBitmap());
		assertSame(((ImageView) ((ViewGroup) bar.alObjs_Exist.get(0).getChildAt(0)).getChildAt(0)).getDrawable(),
				CellIcon(apps.gvCards, 1));
		// After pause and resume, a cell still has exactly one child, so redrawing adds no second
		// icon.
		appsCtl.pause().resume(); // the cells are drawn again, each with one icon
		idle(100);
		assertEquals(1, ((ViewGroup) apps.gvCards.getChildAt(0).findViewById(R.id.sflItem)).getChildCount());
		apps.gvCards.performItemClick(apps.gvCards.getChildAt(0), 0, 0);
		// Tapping the new app's cell opens its market page.
		assertEquals("market://details?id=animal.kids.edu", shadowOf(apps).getNextStartedActivity().getDataString());
		apps.onBackPressed();
		assertTrue(apps.isFinishing());

		Card_B card = Robolectric.buildActivity(Card_B.class, CardIntent(null)).setup().get();
		assertEquals(View.VISIBLE, card.myCardMenu.ibtnMoreApp.getVisibility());
		card.myCardMenu.ibtnMoreApp.performClick();
		assertEquals(x_MyApps.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void AutoRunStepsToTheNextCardAndStopsWhenPaused() {
		StartMain();
		ActivityController<Card> ctl = Robolectric.buildActivity(Card.class, CardIntent("Y")).setup();
		Card c = ctl.get();
		idle(100);
		// Next is hidden while auto-run is playing.
		assertEquals(View.INVISIBLE, c.ibtnNext.getVisibility());
		// By 1600 ms the first speech is playing. By 4500 ms the card has moved to position 1 with
		// no second speech.
		idle(1500);
		assertTrue(c.mpSpeech1.isPlaying());
		// English: no second speech; the functions are hidden; next card 2 s later
		idle(2900);
		assertFalse(c.mpSpeech2.isPlaying());
		assertEquals(1, c.g.getSelectedItemPosition());

		// Pausing shows Next and the play icon, and 6 s later the card has still not moved.
		c.ibtnAutoRun.performClick();
		assertTrue(c.AutoRunIsPause);
		assertEquals(View.VISIBLE, c.ibtnNext.getVisibility());
		assertEquals(R.drawable.play, shadowOf(c.ibtnAutoRun.getDrawable()).getCreatedFromResId());
		idle(6000);
		assertEquals(1, c.g.getSelectedItemPosition());

		c.ibtnAutoRun.performClick();
		assertEquals(R.drawable.pause, shadowOf(c.ibtnAutoRun.getDrawable()).getCreatedFromResId());
		// Resumed, auto-run reaches position 2 within 4.5 s.
		idle(4500);
		assertEquals(2, c.g.getSelectedItemPosition());

		// leaving the screen pauses it
		ctl.pause();
		assertTrue(c.AutoRunIsPause);
		idle(6000);
		assertEquals(2, c.g.getSelectedItemPosition());
	}

	@Test
	@Config(qualifiers = "zh-rTW")
	public void AutoRunPlaysTheSecondSpeechInChinese() {
		// In Traditional Chinese the second speech plays at 3300 ms and the step comes later than
		// in English: position 0 at 4500 ms, position 1 at 6600 ms.
		Card c = Start(Card.class, CardIntent("Y"));
		idle(3300);
		assertTrue(c.mpSpeech2.isPlaying());
		idle(1200);
		assertEquals(0, c.g.getSelectedItemPosition());
		idle(2100);
		assertEquals(1, c.g.getSelectedItemPosition());
	}

	@Test
	public void ProCardWithoutAutoRunOrCardDataIsNoAutoRun() {
		// started before the main screen set the card data: it closes itself
		ActivityController<Card> early = Robolectric.buildActivity(Card.class, CardIntent("Y")).setup();
		assertTrue(early.get().isFinishing());
		early.pause().stop().destroy();

		// Without the AutoRun extra the button is gone, and the card stays at position 0 even
		// after 6 s.
		Card c = Start(Card.class, CardIntent(null));
		assertFalse(c.AutoRunMode);
		assertEquals(View.GONE, c.ibtnAutoRun.getVisibility());
		idle(6000);
		assertEquals(0, c.g.getSelectedItemPosition());
	}

	@Test
	public void CardsListShowsStatesReportsTapAndClosesOnOutsideTap() {
		Main_A main = StartMain();
		String[] cards = main.getResources().getStringArray(food.kids.edu.R.array.cards_data_c09);
		// Card 0 is heard, card 1 is solved, and card 2 is neither, giving the backgrounds bg_2,
		// bg_3 and plain bg in that order.
		gv().vm_card.SetCardKeyValue(gv().objAppData.GetCardName(cards, 0), VM_Card2.ClickSpeech, true);
		gv().vm_card.SetCardKeyValue(gv().objAppData.GetCardName(cards, 1), VM_Card2.FinishPuzzle, true);
		CardsList list = new CardsList(main);
		final int[] tapped = { -1 };
		list.setOnItemClickListener(pos -> tapped[0] = pos);
		list.ShowDialog();
		idle(100);
		assertEquals(cards.length, list.gvCards.getAdapter().getCount());
		int[] bgs = { R.drawable.cardslist_item_bg_2, R.drawable.cardslist_item_bg_3, R.drawable.cardslist_item_bg };
		for (int i = 0; i < 3; i++)
			assertEquals(bgs[i], shadowOf(list.gvCards.getChildAt(i).findViewById(R.id.sflItem).getBackground()).getCreatedFromResId());

		// The listener receives the tapped position and the dialog stays open; a tap on llMainMenu
		// outside the grid closes it.
		list.gvCards.performItemClick(list.gvCards.getChildAt(2), 2, 2);
		assertEquals(2, tapped[0]);
		assertTrue(list.mDialog.isShowing());
		list.mDialog.findViewById(R.id.llMainMenu).performClick();
		assertFalse(list.mDialog.isShowing());
	}
}
