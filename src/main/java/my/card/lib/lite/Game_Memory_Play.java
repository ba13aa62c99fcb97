/*
 * Runs the pair-matching game inside a fragment. Init reads the category's card list, picks up to
 * MaxPairCount cards at random with their asset images, doubles and shuffles the pair indexes into
 * tiles, and has BuildBoard lay them out in rows. Taps go to TileClick, which holds the open tile
 * in FirstIdx and a mismatched second tile in SecondIdx; TurnBackRunnable closes both after
 * TurnBackDelay. The win dialog's button calls Init again, and onDestroyView cancels a pending
 * turn-back and dismisses that dialog.
 */
package my.card.lib.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;
import my.card.lib.lite.app.GlobalVariable;

//*****************************************************************************
//** 記憶遊戲 (翻牌配對)
//*****************************************************************************

/**
 * The memory game board: every chosen card is on the board twice, face down and shuffled. Tapping
 * a face-down tile shows it; two equal shown tiles stay open, two different ones turn back after
 * TurnBackDelay ms. The state is kept in plain public fields.
 */
public class Game_Memory_Play extends Fragment {
	public GlobalVariable gv = null;

	public int MaxPairCount = 6;				// 最多幾組卡片 (每張兩格)
	public int TurnBackDelay = 1000;			// 翻錯時幾毫秒後蓋回
	public int CardBackColor = 0xFF3A7BD5;		// 背面的顏色
	public int CardFaceColor = Color.WHITE;		// 正面的底色

	public String[] aryCardsData = null;		// 卡片資料 (app 的 Cards_Data_Array_ResId)
	public int[] aryPairCardIdx = null;			// 本局用到的卡片 (在 aryCardsData 的位置)
	public Bitmap[] aryPairBitmap = null;		// 與 aryPairCardIdx 同順序的圖片
	/**
	 * After Init, each pair index appears exactly twice. For example, with 3 pairs the list might
	 * be [2,0,1,1,0,2].
	 */
	public List<Integer> aryTilePair = new ArrayList<Integer>();	// 每格是哪一組 (aryPairCardIdx 的位置)
	public List<String> aryTileNames = new ArrayList<String>();		// 每格的卡片名稱 (asset 名)
	public boolean[] isTileOpen = null;			// 這格目前是否翻開 (已配對或正在看)
	public ImageView[] ivTiles = null;

	public int FirstIdx = -1;					// 這一輪翻開的第一格，沒有為 -1
	public int SecondIdx = -1;					// 翻錯等待蓋回的第二格，沒有為 -1 (等待時不接受點擊)
	public int MatchedPairs = 0;
	public int TotalPairs = 0;

	public AlertDialog dlgWin = null;
	public TextView tvInfo = null;
	public LinearLayout llBoard = null;

	/**
	 * Bound to the main looper, so the turn-back changes views on the UI thread.
	 */
	public Handler mHandler = new Handler(Looper.getMainLooper());

	// 翻錯的兩格蓋回
	public Runnable TurnBackRunnable = new Runnable() {
		@Override
		public void run() {
			if (FirstIdx >= 0)
				ShowTile(FirstIdx, false);
			if (SecondIdx >= 0)
				ShowTile(SecondIdx, false);
			// Resetting both indexes ends the round; TileClick accepts taps again once SecondIdx
			// is -1.
			FirstIdx = -1;
			SecondIdx = -1;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.game_memory_play, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Init needs getView(), so it runs here, once the view exists, rather than in onCreate.
		Init();
	}

	/**
	 * Starts a new round: picks the cards, shuffles the tiles and lays the board face down.
	 */
	public void Init() {
		Context ctx = getActivity();
		gv = (GlobalVariable) getActivity().getApplication();
		View root = getView();
		tvInfo = (TextView) root.findViewById(R.id.tvGameMemoryInfo);
		llBoard = (LinearLayout) root.findViewById(R.id.llGameMemoryBoard);

		//選卡片
		aryCardsData = getResources().getStringArray(gv.Cards_Data_Array_ResId);
		// First clamps to the list size. For example, 4 cards with MaxPairCount 6 gives 4 pairs.
		TotalPairs = Math.min(MaxPairCount, aryCardsData.length);
		Integer[] aryRnd = MyTools.GetRandomCount(0, aryCardsData.length - 1, TotalPairs, null);
		// The arrays below are sized by the count GetRandomCount actually returned.
		TotalPairs = aryRnd.length;
		aryPairCardIdx = new int[TotalPairs];
		aryPairBitmap = new Bitmap[TotalPairs];
		for (int i = 0; i < TotalPairs; i++) {
			aryPairCardIdx[i] = aryRnd[i];
			String Name = GetCardName(aryRnd[i]);
			try {
				// A failed load leaves that bitmap null, and its tiles then open with no picture.
				aryPairBitmap[i] = MyTools.getBitmapFromAsset(ctx, gv.CateID + "/images/cards_a/" + Name + ".png");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		//每張兩格，洗牌
		aryTilePair.clear();
		for (int i = 0; i < TotalPairs; i++) {
			aryTilePair.add(i);
			aryTilePair.add(i);
		}
		// Shuffling after both copies are added can place the two tiles of a pair anywhere on the
		// board.
		Collections.shuffle(aryTilePair);
		aryTileNames.clear();
		// Runs parallel to aryTilePair, so tile pos has the name aryTileNames.get(pos).
		for (int p : aryTilePair)
			aryTileNames.add(GetCardName(aryPairCardIdx[p]));

		int TileCount = aryTilePair.size();
		isTileOpen = new boolean[TileCount];
		FirstIdx = -1;
		SecondIdx = -1;
		MatchedPairs = 0;

		BuildBoard(ctx);
		UpdateInfo();
	}

	// 排出格子: 直式3欄，橫式4欄
	public void BuildBoard(Context ctx) {
		int TileCount = aryTilePair.size();
		boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		int Cols = isLandscape ? 4 : 3;
		// Small boards use 2 columns. Examples: 12 tiles in portrait give Cols 3 and Rows (12+2)/3
		// = 4; 10 tiles in landscape give Cols 4 and Rows 3, with two filler views in the last
		// row.
		if (TileCount <= 4)
			Cols = 2;
		int Rows = (TileCount + Cols - 1) / Cols;
		// 4dp converted to pixels by the screen density.
		int Margin = (int) (4 * getResources().getDisplayMetrics().density);

		llBoard.removeAllViews();
		ivTiles = new ImageView[TileCount];
		for (int r = 0; r < Rows; r++) {
			LinearLayout llRow = new LinearLayout(ctx);
			llRow.setOrientation(LinearLayout.HORIZONTAL);
			llBoard.addView(llRow, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
			for (int c = 0; c < Cols; c++) {
				int idx = r * Cols + c;
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.MATCH_PARENT, 1f);
				lp.setMargins(Margin, Margin, Margin, Margin);
				if (idx < TileCount) {
					ivTiles[idx] = NewTile(ctx, idx);
					llRow.addView(ivTiles[idx], lp);
				} else {
					llRow.addView(new View(ctx), lp);	//補空位，格子大小一致
				}
			}
		}
	}

	public ImageView NewTile(Context ctx, final int pos) {
		ImageView iv = new ImageView(ctx);
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		int Pad = (int) (4 * getResources().getDisplayMetrics().density);
		iv.setPadding(Pad, Pad, Pad, Pad);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TileClick(pos);
			}
		});
		MyTools.addClickEffectToImageView(iv);
		// Stored here as well, because ShowTile reads ivTiles[pos] before BuildBoard makes its own
		// assignment.
		ivTiles[pos] = iv;
		ShowTile(pos, false);
		return iv;
	}

	// 翻開 (isOpen=true) 或蓋上一格
	public void ShowTile(int pos, boolean isOpen) {
		// The flag is set before the null check, so the tile's state is kept even when no view
		// exists yet.
		isTileOpen[pos] = isOpen;
		ImageView iv = ivTiles[pos];
		if (iv == null)
			return;
		if (isOpen) {
			iv.setBackgroundColor(CardFaceColor);
			iv.setImageBitmap(aryPairBitmap[aryTilePair.get(pos)]);
			iv.setContentDescription(aryTileNames.get(pos));
		} else {
			iv.setBackgroundColor(CardBackColor);
			// The back is a solid colour drawable matching the background, so a closed tile shows
			// no picture.
			iv.setImageDrawable(new ColorDrawable(CardBackColor));
			iv.setContentDescription("?");
		}
	}

	/**
	 * A tap on tile pos. Returns false when the tap is ignored (waiting for turn back, tile
	 * already open or no such tile).
	 */
	public boolean TileClick(int pos) {
		// The tap is ignored while a mismatch waits to turn back, before Init, when out of range,
		// or on a tile already open. The open-tile check also stops the first tile from matching
		// itself.
		if (SecondIdx >= 0 || isTileOpen == null || pos < 0 || pos >= isTileOpen.length || isTileOpen[pos])
			return false;

		ShowTile(pos, true);
		PlaySpeech(aryTileNames.get(pos));

		if (FirstIdx < 0) {
			FirstIdx = pos;
			return true;
		}

		//第二格
		if (aryTilePair.get(FirstIdx).intValue() == aryTilePair.get(pos).intValue()) {
			// Matched tiles stay open, so isTileOpen keeps blocking taps on them.
			FirstIdx = -1;
			MatchedPairs++;
			UpdateInfo();
			// Each match adds one, so the win comes with the TotalPairs-th match; for example, 6
			// pairs need 6 matches.
			if (MatchedPairs >= TotalPairs)
				GameWin();
		} else {
			SecondIdx = pos;
			// The first tile stays in FirstIdx until the runnable closes both tiles.
			mHandler.postDelayed(TurnBackRunnable, TurnBackDelay);
		}
		return true;
	}

	public void GameWin() {
		// The sound plays before the activity check, so it plays even when no dialog can be shown.
		gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_APP_START);

		Activity act = getActivity();
		if (act == null || act.isFinishing())
			return;
		// The dialog cannot be cancelled, so the only way on is the play-again button, which
		// restarts with new cards and a new shuffle.
		dlgWin = new AlertDialog.Builder(act)
				.setMessage(R.string.GameWinMsg)
				.setCancelable(false)
				.setPositiveButton(R.string.GamePlayAgain, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Init();
					}
				})
				.create();
		dlgWin.show();
	}

	public void UpdateInfo() {
		if (tvInfo != null)
			tvInfo.setText(getString(R.string.GamePairs, MatchedPairs, TotalPairs));
	}

	// 卡片名稱 = 資料的第一欄 (asset 名)
	public String GetCardName(int CardIdx) {
		// For example, "cat|gato" gives "cat"; a line with no '|' gives the whole line.
		return aryCardsData[CardIdx].split("\\|")[0];
	}

	public void PlaySpeech(String Name) {
		// The path is CateID, then the speech folder string, then the lower-cased name with
		// ".mp3".
		gv.mSoundManager.playSound2(getActivity(),
				gv.CateID + "/" + getString(R.string.SpeechFilePath_en) + Name.toLowerCase() + ".mp3");
	}

	@Override
	public void onDestroyView() {
		// Removes a pending turn-back so it cannot touch views that are gone.
		mHandler.removeCallbacks(TurnBackRunnable);
		if (dlgWin != null && dlgWin.isShowing())
			dlgWin.dismiss();
		super.onDestroyView();
	}
}
