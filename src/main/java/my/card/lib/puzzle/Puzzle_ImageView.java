package my.card.lib.puzzle;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * One puzzle piece. Coordinate is its place: "0"/"1" (top, bottom) or "00".."11" (row, column).
 */
public class Puzzle_ImageView extends ImageView {
	public String Coordinate = "";

	public Puzzle_ImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// 上排的圖靠下、下排的圖靠上，拼起來才會接在一起
	public void setup() {
		// Any Coordinate starting with "0" counts as top; an empty one falls to FIT_START, so set
		// Coordinate before setup().
		setScaleType(Coordinate.startsWith("0") ? ScaleType.FIT_END : ScaleType.FIT_START);
	}
}
