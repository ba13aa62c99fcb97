package my.card.lib.puzzle;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Container of a puzzle; Puzzle_Main_New2 only declares a field of this type.
 */
public class Puzzle_Layout extends FrameLayout {

	/**
	 * Only the inflation constructor exists, so this layout can only come from XML.
	 */
	public Puzzle_Layout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
