/*
 * Stores each card's progress as boolean keys of the form "CardName|Key" in its own preferences
 * file, and turns those flags into one of three looks for an ImageView. When both flags are set,
 * FinishPuzzle decides the state over ClickSpeech. The finished count comes from scanning every
 * stored key. RestoreData and SaveData move only the all-puzzles flag; SetCardKeyValue writes each
 * card flag straight away.
 */
package my.card.lib.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.widget.ImageView;

import java.util.Map;

import my.card.lib.R;

/**
 * Visual-memory progress of each card: unseen cards show as a black shape, a card whose word was
 * heard turns grey, and a card whose puzzle was solved shows in colour. Kept in the category's own
 * preferences file.
 */
public class VM_Card2 {
	public enum CardMode {
		Normal, VisualMemory
	}

	public enum CardState {
		Black, GrayScale, Org
	}

	public static final String ClickSpeech = "ClickSpeech";
	public static final String FinishPuzzle = "FinishPuzzle";
	static final String PREF_FINISH_ALL_PUZZLES = "FinishAllPuzzles";

	public CardMode card_mode = CardMode.Normal;
	public boolean isSoundTurnedOff = false;
	public boolean isFinishAllPuzzles = false;

	Context mContext;
	SharedPreferences settings;

	public VM_Card2(Context c) {
		mContext = c;
		settings = c.getSharedPreferences(c.getString(R.string.cid) + "_VM", Context.MODE_PRIVATE);
	}

	public void RestoreData() {
		isFinishAllPuzzles = settings.getBoolean(PREF_FINISH_ALL_PUZZLES, false);
	}

	public void SaveData() {
		settings.edit().putBoolean(PREF_FINISH_ALL_PUZZLES, isFinishAllPuzzles).commit();
	}

	public void ResetData() {
		// clear() removes the per-card keys and the all-puzzles flag together, so every card goes
		// back to Black.
		settings.edit().clear().commit();
		isFinishAllPuzzles = false;
	}

	public void SetCardKeyValue(String CardName, String Key, boolean Value) {
		// For example, card "cat" with key FinishPuzzle is stored as "cat|FinishPuzzle", and the
		// write is committed synchronously.
		settings.edit().putBoolean(CardName + "|" + Key, Value).commit();
	}

	public boolean GetCardKeyValue(String CardName, String Key) {
		return settings.getBoolean(CardName + "|" + Key, false);
	}

	public CardState GetCardState(String CardName) {
		// The order matters: a card with both flags set is Org, not GrayScale.
		if (GetCardKeyValue(CardName, FinishPuzzle))
			return CardState.Org;
		if (GetCardKeyValue(CardName, ClickSpeech))
			return CardState.GrayScale;
		return CardState.Black;
	}

	public boolean isFinishCheck(String CardName) {
		return GetCardState(CardName) == CardState.Org;
	}

	public int GetVMCardFinishCount() {
		int count = 0;
		// Counts only true values whose key ends in "|FinishPuzzle". FinishAllPuzzles has no '|',
		// so it is skipped. For example, {cat|FinishPuzzle=true, dog|FinishPuzzle=false,
		// dog|ClickSpeech=true} counts 1.
		for (Map.Entry<String, ?> e : settings.getAll().entrySet()) {
			if (e.getKey().endsWith("|" + FinishPuzzle) && Boolean.TRUE.equals(e.getValue()))
				count++;
		}
		return count;
	}

	// 依卡片狀態顯示: 黑影 / 灰階 / 原色
	public void SetCardImage(ImageView iv, String CardName) {
		switch (GetCardState(CardName)) {
		case Black:
			// SRC_ATOP paints the colour only where the image has pixels, which leaves a
			// silhouette of the card's shape.
			iv.setColorFilter(0xFF000000, PorterDuff.Mode.SRC_ATOP);
			break;
		case GrayScale:
			ColorMatrix cm = new ColorMatrix();
			// A saturation of 0 maps every pixel to its grey level.
			cm.setSaturation(0);
			iv.setColorFilter(new ColorMatrixColorFilter(cm));
			break;
		default:
			// The filter is cleared because the same ImageView may still carry a filter from an
			// earlier state.
			iv.clearColorFilter();
			break;
		}
	}
}
