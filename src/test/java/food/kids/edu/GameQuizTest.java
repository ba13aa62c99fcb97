/*
 * Plays the memory game and the quiz through their public fields. PairOf and OtherOf search
 * aryTileNames for the tile sharing a card, or for a face-down tile with a different card. The
 * memory tests click ivTiles and read isTileOpen, MatchedPairs and dlgWin, idling past
 * TurnBackDelay where a wrong pair must turn back. The quiz test reads RightPos to click a wrong
 * option first and then the right one.
 */
package food.kids.edu;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import my.card.lib.lite.Game_Memory_Play;

import static org.junit.Assert.*;

/**
 * The memory game (Game_Main with its Game_Play) and the quiz, started as the app declares them.
 */
public class GameQuizTest extends AppTest {

	// The other tile with the same card as tile i.
	static int PairOf(Game_Memory_Play p, int i) {
		// Returns -1 if no other tile shares the card, but MatchingPairStaysOpen checks that each
		// card appears exactly twice, so a fresh board always has a pair.
		for (int j = 0; j < p.aryTileNames.size(); j++)
			if (j != i && p.aryTileNames.get(j).equals(p.aryTileNames.get(i)))
				return j;
		return -1;
	}

	// A face-down tile whose card differs from tile i's.
	static int OtherOf(Game_Memory_Play p, int i) {
		for (int j = 0; j < p.aryTileNames.size(); j++)
			if (!p.isTileOpen[j] && !p.aryTileNames.get(j).equals(p.aryTileNames.get(i)))
				return j;
		return -1;
	}

	@Test
	public void MatchingPairStaysOpen() {
		Game_Memory_Play p = Start(Game_Main.class, new Intent()).objGamePlay;
		assertTrue(p instanceof Game_Play);
		int n = p.aryTileNames.size();
		assertTrue(n >= 4);
		for (int i = 0; i < n; i++) {
			assertFalse(p.isTileOpen[i]);
			assertEquals(2, Collections.frequency(p.aryTileNames, p.aryTileNames.get(i)));
		}
		// A second tap on the same tile is no pair.
		int a = 0, b = PairOf(p, a);
		p.ivTiles[a].performClick();
		p.ivTiles[a].performClick();
		assertEquals(0, p.MatchedPairs);
		p.ivTiles[b].performClick();
		idle(p.TurnBackDelay * 2);
		assertTrue(p.isTileOpen[a] && p.isTileOpen[b]);
		assertEquals(1, p.MatchedPairs);
	}

	@Test
	public void WrongPairTurnsBack() {
		Game_Memory_Play p = Start(Game_Main.class, new Intent()).objGamePlay;
		int a = 0, b = PairOf(p, a);
		p.ivTiles[a].performClick();
		p.ivTiles[b].performClick();
		// d is face-down and differs from c's card, so c and d form a wrong pair.
		int c = OtherOf(p, a), d = OtherOf(p, c);
		p.ivTiles[c].performClick();
		p.ivTiles[d].performClick();
		assertTrue(p.isTileOpen[c] && p.isTileOpen[d]);
		// Until they turn back, taps are ignored.
		int e = OtherOf(p, c);
		p.ivTiles[e].performClick();
		assertFalse(p.isTileOpen[e]);
		// After TurnBackDelay the wrong pair closes, the matched a and b stay open, and taps work
		// again.
		idle(p.TurnBackDelay + 100);
		assertFalse(p.isTileOpen[c] || p.isTileOpen[d]);
		assertTrue(p.isTileOpen[a] && p.isTileOpen[b]);
		p.ivTiles[e].performClick();
		assertTrue(p.isTileOpen[e]);
	}

	@Test
	public void FullBoardEndsRound() {
		Game_Memory_Play p = Start(Game_Main.class, new Intent()).objGamePlay;
		// Opens each still-closed tile together with its pair; dlgWin stays null until the last
		// pair is matched.
		for (int i = 0; i < p.aryTileNames.size(); i++)
			if (!p.isTileOpen[i]) {
				assertNull(p.dlgWin);
				p.ivTiles[i].performClick();
				p.ivTiles[PairOf(p, i)].performClick();
			}
		assertTrue(p.dlgWin.isShowing());
		// The positive button starts a new round: MatchedPairs is reset and every tile is
		// face-down again.
		p.dlgWin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(100);
		assertFalse(p.dlgWin.isShowing());
		assertEquals(0, p.MatchedPairs);
		for (boolean open : p.isTileOpen)
			assertFalse(open);
		p.ivTiles[0].performClick();
		assertTrue(p.isTileOpen[0]);
	}

	@Test
	public void QuizRightAndWrong() {
		Quiz q = Start(Quiz.class, new Intent());
		String word = q.tvWord.getText().toString();
		assertEquals(word, q.ivOptions[q.RightPos].getContentDescription());
		// (RightPos + 1) % OptionCount always picks a different option; for example, RightPos 3 of
		// 4 gives 0.
		q.ivOptions[(q.RightPos + 1) % q.OptionCount].performClick();
		assertEquals(q.getString(R.string.QuizTryAgain), ShadowToast.getTextOfLatestToast());
		assertEquals(0, q.Score);
		assertEquals(word, q.tvWord.getText().toString());
		// A right answer raises Score, shows it in tvScore, and moves to a new word whose option
		// sits at RightPos.
		q.ivOptions[q.RightPos].performClick();
		assertEquals(1, q.Score);
		assertEquals(q.getString(R.string.QuizScore, 1), q.tvScore.getText().toString());
		assertNotEquals(word, q.tvWord.getText().toString());
		assertEquals(q.tvWord.getText(), q.ivOptions[q.RightPos].getContentDescription());
	}
}
