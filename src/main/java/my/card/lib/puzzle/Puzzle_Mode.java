/*
 * A row of three image buttons for choosing a puzzle mode. PuzzleMode holds the current value.
 * Init inflates the layout, tags each image view with its mode value and draws the current state.
 * ProcEvent then attaches one shared click listener, so it must run after Init has looked up the
 * views. A tap or a SetPuzzleMode call updates PuzzleMode and redraws through RefreshUI. Only a
 * tap notifies the listener.
 */
package my.card.lib.puzzle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import my.card.lib.R;

public class Puzzle_Mode extends LinearLayout {
	public interface OnModeChangeListener {
		void onModeChange(int PuzzleMode);
	}

	private OnModeChangeListener onModeChangeListener;
	public final String AndroidNS = "http://schemas.android.com/apk/res/android";
	/**
	 * These values serve as the image view tags and are what the listener receives. Any other
	 * value, passed in at construction or through SetPuzzleMode, leaves all three images off.
	 */
	public final int Mode_1 = 2;
	public final int Mode_2 = 4;
	public final int Mode_3 = 5;
	public int PuzzleMode = Mode_3;
	private Context mContext;
	private LinearLayout llRoot;
	public ImageView ivMode_1;
	public ImageView ivMode_2;
	public ImageView ivMode_3;

	public Puzzle_Mode(Context context, int DefaultMode) {
		super(context);
		mContext = context;
		PuzzleMode = DefaultMode;

		Init();
		ProcEvent();
	}

	public Puzzle_Mode(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		// Reads an integer PuzzleMode attribute in the android namespace. If it is absent, the
		// initializer value Mode_3 (5) is kept.
		PuzzleMode = attrs.getAttributeIntValue(AndroidNS, "PuzzleMode",
				PuzzleMode);

		Init();
		ProcEvent();
	}

	public Puzzle_Mode(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;

		PuzzleMode = attrs.getAttributeIntValue(AndroidNS, "PuzzleMode",
				PuzzleMode);

		Init();
		ProcEvent();
	}

	private void Init() {
		llRoot = (LinearLayout) View.inflate(mContext, R.layout.puzzle_mode,
				null);
		llRoot.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		this.addView(llRoot);

		ivMode_1 = (ImageView) llRoot.findViewById(R.id.ivMode_1);
		ivMode_2 = (ImageView) llRoot.findViewById(R.id.ivMode_2);
		ivMode_3 = (ImageView) llRoot.findViewById(R.id.ivMode_3);

		// The tag carries the mode to the shared click handler, which unboxes it back to an int.
		ivMode_1.setTag(Mode_1);
		ivMode_2.setTag(Mode_2);
		ivMode_3.setTag(Mode_3);

		RefreshUI();
	}

	private void ProcEvent() {
		OnClickListener ModeClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This cast relies on Init having given each of the three views an Integer tag.
				PuzzleMode = (Integer) v.getTag();
				RefreshUI();
				if (onModeChangeListener != null)
					onModeChangeListener.onModeChange(PuzzleMode);
			}
		};
		ivMode_1.setOnClickListener(ModeClick);
		ivMode_2.setOnClickListener(ModeClick);
		ivMode_3.setOnClickListener(ModeClick);
	}

	public void setOnModeChangeListener(OnModeChangeListener listener) {
		onModeChangeListener = listener;
	}

	/**
	 * Changes the mode and redraws without calling the listener.
	 */
	public void SetPuzzleMode(int Mode) {
		PuzzleMode = Mode;
		RefreshUI();
	}

	public void RefreshUI() {
		// All three are reset to off first, so only the selected one ends up lit. For example,
		// mode 4 lights only ivMode_2.
		ivMode_1.setImageResource(R.drawable.good_1_off);
		ivMode_2.setImageResource(R.drawable.good_2_off);
		ivMode_3.setImageResource(R.drawable.good_3_off);

		switch (PuzzleMode) {
		case Mode_1:
			ivMode_1.setImageResource(R.drawable.good_1);
			break;

		case Mode_2:
			ivMode_2.setImageResource(R.drawable.good_2);
			break;

		case Mode_3:
			ivMode_3.setImageResource(R.drawable.good_3);
			break;

		default:
			break;
		}
	}

	@Override
	public void setClickable(boolean clickable) {
		ivMode_1.setClickable(clickable);
		ivMode_2.setClickable(clickable);
		ivMode_3.setClickable(clickable);
	}

}
