/*
 * Drives the collection grid (Coll_A1) and the picture puzzle (Puzzle_C) under Robolectric. It
 * reads state back from the GlobalVariable application object and the "c09" shared preferences.
 * Puzzle tests solve the board by setting each piece gallery's selection to RIGHT, then idle the
 * main looper so the puzzle's timed checks run, and assert what was stored and played. Collection
 * tests tap grid cells and inspect the intent or result each tap produces. The last test exercises
 * MyTools.GetRandomCount2 directly.
 */
package food.kids.edu;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;
import my.card.lib.common.MyTools;
import my.card.lib.common.VM_Card2;
import my.card.lib.ui.MyGallery2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CollPuzzleTest extends AppTest {

	/**
	 * These four galleries form the board of mode 4. Mode 2 builds only the first row, as
	 * ModeImageSavesTheModeAndReloads shows by finding JGallery01 but not JGallery10.
	 */
	static final int[] PIECES = { R.id.JGallery00, R.id.JGallery01, R.id.JGallery10, R.id.JGallery11 };
	/**
	 * RIGHT + 1 leaves remainder 1, so a gallery set to it shows another card's piece and the
	 * board is not solved.
	 */
	static final int RIGHT = 1073741820; // a multiple of 6: slot 0, the target's piece

	static GlobalVariable gv() {
		return (GlobalVariable) RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("c09", 0);
	}

	/**
	 * Returns the drawable resource id Robolectric recorded when the drawable was loaded, so tests
	 * can compare backgrounds and icons with R.drawable values.
	 */
	static int ResOf(android.graphics.drawable.Drawable d) {
		return shadowOf(d).getCreatedFromResId();
	}

	// As the card screen opens it: CardNo and CardType "a".
	static Puzzle_C StartPuzzle(int CardNo) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Puzzle_C.class)
				.putExtra("CardNo", CardNo).putExtra("CardType", "a");
		return Start(Puzzle_C.class, i);
	}

	/**
	 * Builds and fully starts the activity from the given intent, then idles 100 ms so the grid
	 * has its children before a test reads them.
	 */
	static Coll_A1 StartColl(Intent intent) {
		Coll_A1 coll = Robolectric.buildActivity(Coll_A1.class, intent).setup().get();
		idle(100);
		return coll;
	}

	@Test
	public void CollectionShowsCardsAndOpensTheTappedOne() {
		Main_A main = StartMain();
		// Banana is marked solved before the list opens, so cell 1 gets the finished background
		// asserted below.
		gv().vm_card.SetCardKeyValue("banana", VM_Card2.FinishPuzzle, true);
		main.ibtnList.performClick();
		// The intent the main screen's list button started is replayed here, so the collection
		// opens exactly as the main screen asked.
		Coll_A1 coll = StartColl(shadowOf(main).getNextStartedActivity());

		GridView grid = coll.gvCards;
		assertEquals(12, grid.getChildCount());
		View apple = grid.getChildAt(0);
		assertNotNull(((ImageView) apple.findViewById(R.id.ivObjectSamll)).getDrawable());
		// Visual-memory mode: a card not yet heard is black, a solved one finished.
		assertEquals(R.drawable.cardslist_item_bg, ResOf(apple.findViewById(R.id.sflItem).getBackground()));
		assertEquals(R.drawable.cardslist_item_bg_finish,
				ResOf(grid.getChildAt(1).findViewById(R.id.sflItem).getBackground()));
		// ";10;11;" are locked in the lite edition.
		assertNull(grid.getChildAt(10).findViewById(R.id.sflItem));
		assertNotNull(grid.getChildAt(9).findViewById(R.id.sflItem));

		// The click passes position 3, and the started Card_B receives that position as PageNo.
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		Intent card = shadowOf(coll).getNextStartedActivity();
		assertEquals(Card_B.class.getName(), card.getComponent().getClassName());
		assertEquals(3, card.getIntExtra("PageNo", -1));

		coll.findViewById(R.id.ibCollClose).performClick();
		assertTrue(coll.isFinishing());
	}

	@Test
	public void CollectionFromCardMenuReturnsTheCardNo() {
		StartMain();
		// With FROM set to "CARD_MENU", a tap hands the card number back as the activity result
		// instead of opening a card screen.
		Coll_A1 coll = StartColl(new Intent(RuntimeEnvironment.getApplication(), Coll_A1.class)
				.putExtra("FROM", "CARD_MENU"));
		coll.gvCards.performItemClick(coll.gvCards.getChildAt(5), 5, 5);
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(coll).getResultCode());
		assertEquals(5, shadowOf(coll).getResultIntent().getIntExtra("CardNo", -1));
		assertTrue(coll.isFinishing());
		assertNull(shadowOf(coll).getNextStartedActivity());
	}

	@Test
	public void PuzzleSolvedRecordsPlaysAndCloses() {
		Puzzle_C p = StartPuzzle(2); // bread
		// PuzzleMode is 4 when no "Puzzle_Mode" is saved: four piece galleries and no word
		// gallery.
		assertEquals(4, p.objPuzzle.PuzzleMode); // nothing saved yet
		assertNull(p.findViewById(R.id.JGalleryWord));
		for (int id : PIECES) {
			MyGallery2 g = p.findViewById(id);
			assertNotNull(((ImageView) g.getSelectedView().findViewById(R.id.ivPuzzleImage)).getDrawable());
			// Setting the selection without any touch leaves the board untouched, so each check
			// can count it.
			g.setSelection(RIGHT);
		}
		// Checks at 1000, 1500 and 2000 ms are three solved ones in a row, which finish the puzzle
		// inside this idle.
		idle(2000);
		assertTrue(gv().PuzzleFinish);
		assertEquals(2, gv().PuzzleFinish_CardIDX);
		assertEquals(1, gv().PuzzleFinishCount);
		assertEquals(1, prefs().getInt("PuzzleFinishCount", 0));
		// Solving card 2 records PuzzleFinish_CardIDX 2 and a count of 1, both in memory and in
		// prefs, and bread's state then reads Org.
		assertEquals(VM_Card2.CardState.Org, gv().vm_card.GetCardState("bread"));
		// The speech is still playing at this point, so the screen stays open until it ends within
		// the next 1200 ms.
		assertTrue(p.objPuzzle.mpSpeech1.isPlaying());
		assertFalse(p.isFinishing());
		idle(1200); // the speech ends, then the screen closes
		assertTrue(p.isFinishing());
	}

	// Checks run 1 s after the start and then every 500 ms; three solved ones in a row finish.
	@Test
	public void SolvedOnlyWhenEveryPieceIsRightForThreeChecksUntouched() {
		Puzzle_C p = StartPuzzle(4);
		MyGallery2[] g = new MyGallery2[4];
		for (int i = 0; i < 4; i++) {
			g[i] = p.findViewById(PIECES[i]);
			// Galleries 0 to 2 get RIGHT; gallery 3 gets RIGHT + 1, a wrong piece.
			g[i].setSelection(i == 3 ? RIGHT + 1 : RIGHT);
		}
		idle(2000); // checks at 1000, 1500, 2000: the last piece is wrong
		assertFalse(gv().PuzzleFinish);

		g[3].setSelection(RIGHT);
		// An ACTION_DOWN with no ACTION_UP keeps a finger on gallery 0, so the checks at 2500 and
		// 3000 ms see a held board.
		g[0].dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		idle(1000); // held by a finger: no count
		assertFalse(gv().PuzzleFinish);

		g[0].dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		// After the up, the checks at 3500 and 4000 ms count two; the one at 4500 ms is the third.
		idle(1000); // two solved checks
		assertFalse(gv().PuzzleFinish);
		idle(500); // the third
		assertTrue(gv().PuzzleFinish);
	}

	// A parent that takes the gesture sends a cancel, not an up.
	@Test
	public void CancelledTouchLetsTheCheckGoOn() {
		Puzzle_C p = StartPuzzle(4);
		for (int id : PIECES)
			((MyGallery2) p.findViewById(id)).setSelection(RIGHT);
		MyGallery2 g = p.findViewById(PIECES[0]);
		g.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// An ACTION_CANCEL ends the touch just as an up would, so the checks by 2000 ms still
		// finish the board.
		g.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 10, 10, 0));
		idle(2000);
		assertTrue(gv().PuzzleFinish);
	}

	@Test
	public void ModeImageSavesTheModeAndReloads() {
		Puzzle_C p = StartPuzzle(2);
		// Tapping the mode-1 image saves Puzzle_Mode 2, finishes this screen and starts the puzzle
		// again with the same CardNo.
		p.findViewById(R.id.ivMode_1).performClick();
		assertEquals(2, prefs().getInt("Puzzle_Mode", 0));
		assertTrue(p.isFinishing());

		Intent again = shadowOf(p).getNextStartedActivity();
		assertEquals(2, again.getIntExtra("CardNo", -1));
		// The restart intent is replayed, and the new puzzle reads mode 2 from prefs.
		Puzzle_C p2 = Robolectric.buildActivity(Puzzle_C.class, again).setup().get();
		assertEquals(2, p2.objPuzzle.PuzzleMode);
		assertNotNull(p2.findViewById(R.id.JGallery01));
		assertNull(p2.findViewById(R.id.JGallery10));
		assertEquals(R.drawable.good_1, ResOf(((ImageView) p2.findViewById(R.id.ivMode_1)).getDrawable()));

		p2.findViewById(R.id.ibPuzzleClose).performClick();
		assertTrue(p2.isFinishing());
	}

	// Mode 5's word gallery flings 500 ms after the start: no idling here.
	@Test
	public void Mode5TapOnTheWordPlaysIt() {
		// commit writes the value synchronously, so it is in place before the puzzle reads it at
		// start.
		prefs().edit().putInt("Puzzle_Mode", 5).commit();
		Puzzle_C p = StartPuzzle(2);
		assertEquals(5, p.objPuzzle.PuzzleMode);
		View word = ((MyGallery2) p.findViewById(R.id.JGalleryWord)).getSelectedView();
		// The latest dialog is kept here so the assertSame below proves that no new dialog, such
		// as the file-not-found one, opened.
		Dialog before = ShadowDialog.getLatestDialog();
		word.findViewById(R.id.tvPuzzleWordEng).performClick();
		// The speaker blinks once the word's sound has been opened and started; a missing sound
		// shows "File not found!".
		assertNotNull(word.findViewById(R.id.ivSpeaker).getAnimation());
		assertSame(before, ShadowDialog.getLatestDialog());
	}

	@Test
	public void RandomPiecesKeepTheTargetFirstWithoutRepeats() {
		for (int n = 0; n < 50; n++) {
			// The puzzle's last piece avoids the cards common to the others, the target among them.
			List<Integer> r = MyTools.GetRandomCount2(0, 11, 6, new int[] { 7 }, Arrays.asList(7, 1, 2, 3));
			assertEquals(6, r.size());
			assertEquals(7, (int) r.get(0));
			assertEquals(6, new HashSet<>(r).size());
			assertFalse(r.contains(1) || r.contains(2) || r.contains(3));

			// With a null list, only the first-place rule and uniqueness apply.
			r = MyTools.GetRandomCount2(0, 11, 6, new int[] { 0 }, null);
			assertEquals(0, (int) r.get(0));
			assertEquals(6, new HashSet<>(r).size());
		}
	}
}
