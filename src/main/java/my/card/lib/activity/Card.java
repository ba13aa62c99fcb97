/*
 * Shows one category's cards as a swipeable gallery, followed by extra non-card pages, with a
 * function bar for previous and next, two speech buttons, a puzzle button and a drawing pen. The
 * order in onCreate matters: the saved language is applied, the layout is inflated, Init binds the
 * views and sets the adapter, ProcEvent wires the listeners, and only then is the starting page
 * selected. Each page change goes through GallerySelected, which stops speech, clears the pen and
 * refreshes the bar and menu for that position. The shared gv state carries the card data, the
 * visual-memory progress and, through PuzzleFinish_CardIDX, the signal that makes onResume play
 * the finish animation. Launching the puzzle and collection screens is left to the empty hook
 * methods.
 */
package my.card.lib.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import my.card.lib.EcoGallery.EcoGallery;
import my.card.lib.EcoGallery.EcoGalleryAdapterView;
import my.card.lib.R;
import my.card.lib.app.GlobalVariable;
import my.card.lib.common.Constants;
import my.card.lib.common.LangLib;
import my.card.lib.common.MyActivity;
import my.card.lib.common.MyLogManager;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;
import my.card.lib.common.VM_Card2;
import my.card.lib.common.x_MyApps;
import my.card.lib.ui.CardMenu;
import my.card.lib.ui.MyGallery2;

//*****************************************************************************
//** 卡片詳情
//*****************************************************************************

public class Card extends MyActivity {
	/**
	 * Gallery positions 0 to aryCardsData.length - 1 are cards; higher positions up to
	 * GetTotalCards() - 1 are the extra pages.
	 */
	public MyGallery2 g;
	/**
	 * Each entry is split on "|" in getView: field 0 is the word shown in English and the image
	 * name, 1 the second-language word, 2 the phonetic text and 3 the pinyin. The second word is
	 * shown only when there are at least four fields.
	 */
	public String[] aryCardsData;
	public CardMenu myCardMenu;
	public ImageButton ibFun2;
	public DrawView myDrawView;
	public ImageButton ibtnPuzzle, ibtnPrev, ibtnNext, ibtnSpeechEng, ibtnSpeechSec;
	public TextView tvPageNo;
	/**
	 * mpSpeech1 plays the English clip and mpSpeech2 the second-language clip. Each player is
	 * reset after it finishes or is stopped, so it can take a new data source, and both are
	 * released in onDestroy.
	 */
	public MediaPlayer mpSpeech1 = new MediaPlayer();
	public MediaPlayer mpSpeech2 = new MediaPlayer();
	public MediaPlayer.OnCompletionListener Speech1_CompletionListener, Speech2_CompletionListener;
	public EcoGalleryAdapterView.OnItemSelectedListener GallerySelected;
	public View.OnClickListener PuzzleBtnClick;
	/**
	 * Set by the puzzle button and cleared again in onResume.
	 */
	public boolean isClickPuzzle = false;
	/**
	 * When false, the pen button is GONE on every page.
	 */
	public boolean isMyDrawEnabled = true;
	/**
	 * The current locale in lower case, such as "zh_tw". It hides the second word when it starts
	 * with "en" and selects showMode_TW when it contains "tw".
	 */
	public String LangCode = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the force-finish flag is set, nothing is built or wired.
		if (!isForceFinishCardActivity) {
			// The language must be applied before setContentView and Init so that the layout
			// strings and the card array resolve in the saved language.
			LangLib.LanguageInit(this);
			setContentView(R.layout.act_card);
			Init();
			ProcEvent();
			// After Init, since a subclass may replace the adapter, which resets the selection.
			g.setSelection(getIntent().getIntExtra("PageNo", 0));
		}
	}

	public void Init() {
		// For example, a locale printed as "zh_TW" becomes "zh_tw".
		LangCode = LangLib.GetLanguageId(this).toLowerCase();
		// gv.Cards_Data_Array_ResId must be set before this screen opens, because its default is
		// 0.
		aryCardsData = getResources().getStringArray(gv.Cards_Data_Array_ResId);

		g = (MyGallery2) findViewById(R.id.gCards);
		myCardMenu = (CardMenu) findViewById(R.id.myCardMenu);
		myDrawView = (DrawView) findViewById(R.id.myDrawView);
		ibFun2 = (ImageButton) findViewById(R.id.ibFun2);
		ibtnPuzzle = (ImageButton) findViewById(R.id.ibtnPuzzle);
		ibtnPrev = (ImageButton) findViewById(R.id.ibtnPrev);
		ibtnNext = (ImageButton) findViewById(R.id.ibtnNext);
		ibtnSpeechEng = (ImageButton) findViewById(R.id.ibtnSpeechEng);
		ibtnSpeechSec = (ImageButton) findViewById(R.id.ibtnSpeechSec);
		tvPageNo = (TextView) findViewById(R.id.tvPageNo);

		MyTools.addClickEffectToImageView(ibtnPuzzle);
		MyTools.addClickEffectToImageView(ibtnPrev);
		MyTools.addClickEffectToImageView(ibtnNext);
		MyTools.addClickEffectToImageView(ibtnSpeechEng);
		MyTools.addClickEffectToImageView(ibtnSpeechSec);

		// The adapter's count includes the extra pages, so the gallery can scroll past the last
		// card.
		g.setAdapter(new ViewAdapter(this));
		g.setCallbackDuringFling(false);

		// The puzzle screen reports here; the finish animation runs when this screen is back.
		gv.onPuzzleFinishListener = new GlobalVariable.OnPuzzleFinishListener() {
			@Override
			public void onFinish(int CardIdx) {
				// After selecting the finished card, notifyDataSetChanged rebuilds the card views,
				// and in visual-memory mode getView redraws the image in its new state.
				g.setSelection(CardIdx);
				((ViewAdapter) g.getAdapter()).notifyDataSetChanged();
			}
		};
	}

	public void ProcEvent() {
		// Kept in a field so the same handler can be reused. The menu is closed without animation
		// on every page change.
		GallerySelected = new EcoGalleryAdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(EcoGalleryAdapterView<?> parent, View view, int pos, long id) {
				StopSpeech(mpSpeech1);
				StopSpeech(mpSpeech2);
				myDrawView.Clear();
				UpdateFunBar(pos);
				CardMenuVisible(pos);
				SetCardMenuState(false, false);
			}

			@Override
			public void onNothingSelected(EcoGalleryAdapterView<?> parent) {
			}
		};
		g.setOnItemSelectedListener(GallerySelected);

		ibtnPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
				// Position 0 has no previous page. The button is also hidden there by
				// UpdateFunBar.
				if (g.getSelectedItemPosition() > 0)
					g.setSelection(g.getSelectedItemPosition() - 1);
			}
		});
		ibtnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
				// The limit counts the extra pages. With 20 cards and AdditionCardsCount 1 the
				// total is 21, so Next works while the position is below 20, which lets it reach
				// the extra page.
				if (g.getSelectedItemPosition() < GetTotalCards() - 1)
					g.setSelection(g.getSelectedItemPosition() + 1);
			}
		});

		// 播完後重置，下次才能再設定聲音檔
		Speech1_CompletionListener = new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.reset();
			}
		};
		// One listener serves both players because it resets only the player passed to it.
		Speech2_CompletionListener = Speech1_CompletionListener;
		mpSpeech1.setOnCompletionListener(Speech1_CompletionListener);
		mpSpeech2.setOnCompletionListener(Speech2_CompletionListener);

		ibtnSpeechEng.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// PlaySpeech appends the card name and ".mp3" to this path, under the CateID asset
				// folder.
				PlaySpeech(mpSpeech1, getString(R.string.SpeechFilePath_en));
			}
		});
		ibtnSpeechSec.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlaySpeech(mpSpeech2, getString(R.string.SpeechFilePath2));
			}
		});

		PuzzleBtnClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
				// Set before the hook runs and cleared in onResume when this screen returns.
				isClickPuzzle = true;
				Bundle bundle = new Bundle();
				bundle.putInt("CardNo", g.getSelectedItemPosition());
				// Request code 1 carries the selected position as "CardNo".
				// StartActivityForResult_Puzzle does nothing in this class, so an override must
				// start the puzzle screen.
				StartActivityForResult_Puzzle(new Intent(), bundle, 1);
			}
		};
		ibtnPuzzle.setOnClickListener(PuzzleBtnClick);

		ibFun2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProcFun2ButtonClickEvent(v);
			}
		});

		myCardMenu.setOnCardMenuChangeListener(new CardMenu.OnCardMenuChangeListener() {
			@Override
			public void onExtraWordConfigChange() {
				((ViewAdapter) g.getAdapter()).notifyDataSetChanged();
			}

			@Override
			public void onOpenCollection() {
				gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
				Intent intent = new Intent();
				intent.putExtra("FROM", "CARD_MENU");
				StartActivity_Collection(intent);
			}

			@Override
			public void onOpenMoreApp() {
				gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
				startActivity(new Intent(Card.this, x_MyApps.class));
			}

			@Override
			public void onGoHome() {
				gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
				// Selecting 0 fires GallerySelected, which refreshes the bar for the first card.
				g.setSelection(0);
			}
		});
	}

	// 卡片總數 (含最後的推廣頁)
	public int GetTotalCards() {
		// Example: 20 card entries with AdditionCardsCount 1 give 21 pages.
		return aryCardsData.length + gv.AdditionCardsCount;
	}

	public boolean isCardPos(int pos) {
		// False for the extra pages and for any negative position, such as when nothing is
		// selected.
		return pos >= 0 && pos < aryCardsData.length;
	}

	public void UpdateFunBar(int pos) {
		// The speech and puzzle buttons are shown only on card pages. They are made INVISIBLE
		// rather than GONE so the bar keeps its layout.
		int visibility = isCardPos(pos) ? View.VISIBLE : View.INVISIBLE;
		// The arrows are hidden at the two ends of the full page range, extra pages included.
		ibtnPrev.setVisibility(pos > 0 ? View.VISIBLE : View.INVISIBLE);
		ibtnNext.setVisibility(pos < GetTotalCards() - 1 ? View.VISIBLE : View.INVISIBLE);
		ibtnSpeechEng.setVisibility(visibility);
		// The second word and its speech exist only for a language other than English.
		ibtnSpeechSec.setVisibility(LangCode.startsWith("en") ? View.GONE : visibility);
		ibtnPuzzle.setVisibility(visibility);
		ibFun2.setVisibility(isMyDrawEnabled && isCardPos(pos) ? View.VISIBLE : View.GONE);
		// PageInfo takes two string arguments: the 1-based page and the count of real cards.
		// Position 4 of 20 cards gives "5" and "20", and the extra pages show an empty text.
		tvPageNo.setText(isCardPos(pos) ? String.format(getString(R.string.PageInfo), "" + (pos + 1), "" + aryCardsData.length) : "");
	}

	public void CardMenuVisible(int pos) {
		// The menu is shown only when its own Visibleable flag is set and the page is a card.
		myCardMenu.setVisibility(myCardMenu.Visibleable && isCardPos(pos) ? View.VISIBLE : View.GONE);
	}

	public void SetCardMenuState(boolean open, boolean animate) {
		// A hidden menu is left as it is.
		if (myCardMenu.getVisibility() == View.VISIBLE)
			myCardMenu.mainPanel.setOpen(open, animate);
	}

	/**
	 * Called for each card view after it is filled; subclasses adjust it.
	 */
	public void CardView_OtherProc2(int pos, View convertView, String[] aryCardData) {
	}

	// 畫筆: 開 / 關
	public void ProcFun2ButtonClickEvent(View v) {
		gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
		// The pen toggles from the view's enabled state, and the strokes are cleared whether it is
		// turned on or off.
		boolean enabled = !myDrawView.isEnabled();
		myDrawView.setEnabled(enabled);
		myDrawView.Clear();
		ibFun2.setImageResource(enabled ? R.drawable.pen_on : R.drawable.pen_off);
	}

	/**
	 * Hook that does nothing here; it is given the request code and the bundle built by
	 * PuzzleBtnClick.
	 */
	public void StartActivityForResult_Puzzle(Intent intent, Bundle bundle, int request_code) {
	}

	/**
	 * Hook that does nothing here; it receives the intent carrying the "FROM" extra.
	 */
	public void StartActivity_Collection(Intent intent) {
	}

	void StopSpeech(MediaPlayer mp) {
		// stop is called only while the clip is playing. reset always runs, returning the player
		// to its idle state so that setDataSource can be called again.
		if (mp.isPlaying())
			mp.stop();
		mp.reset();
	}

	void PlaySpeech(MediaPlayer mp, String SpeechFilePath) {
		// Nothing plays on the extra pages or when CheckSpeechRunOrNot refuses the card, and in
		// that case the counter is not touched.
		int pos = g.getSelectedItemPosition();
		if (!isCardPos(pos) || !CheckSpeechRunOrNot(pos))
			return;
		String CardName = gv.objAppData.GetCardName(aryCardsData, pos);
		try {
			// The same player is reset first because setDataSource needs an idle player. This also
			// cuts off that player's previous clip.
			StopSpeech(mp);
			// The asset path is CateID, then "/", then the speech path string, the card name and
			// ".mp3".
			AssetFileDescriptor afd = getAssets().openFd(gv.CateID + "/" + SpeechFilePath + CardName + ".mp3");
			mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			// The descriptor can be closed once setDataSource has returned.
			afd.close();
			mp.prepare();
			mp.start();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// The count rises only after a clip has started, and commit writes it at once to the
		// CateID preferences.
		gv.ClickSpeechCount++;
		getSharedPreferences(gv.CateID, MODE_PRIVATE).edit().putInt(Constants.PREF_CLICK_SPEECH_COUNT, gv.ClickSpeechCount).commit();
		// A heard card turns from black to grey.
		if (gv.vm_card.card_mode == VM_Card2.CardMode.VisualMemory && !gv.vm_card.isFinishCheck(CardName)) {
			// The card is marked as heard, and the selected view's image is redrawn directly
			// without rebuilding the adapter.
			gv.vm_card.SetCardKeyValue(CardName, VM_Card2.ClickSpeech, true);
			ImageView ivCard = (ImageView) g.getSelectedView().findViewById(R.id.ivCard);
			gv.vm_card.SetCardImage(ivCard, CardName);
		}
	}

	/**
	 * Hook; in this class every card may speak.
	 */
	public boolean CheckSpeechRunOrNot(int CardIdx) {
		return true;
	}

	/**
	 * Hook; in this class every card may start its puzzle.
	 */
	public boolean CheckPuzzleRunOrNot(int CardIdx) {
		return true;
	}

	public boolean isFinishAllPuzzleCheck() {
		// Only real cards are checked, and the loop stops at the first unfinished one. An empty
		// card array gives true.
		for (int i = 0; i < aryCardsData.length; i++)
			if (!gv.vm_card.isFinishCheck(gv.objAppData.GetCardName(aryCardsData, i)))
				return false;
		return true;
	}

	// 全部卡片的拼圖都完成 (只執行一次)
	public void AllPuzzleFinish() {
		// The flag is saved so that onFinishAnimationEnd does not call this again.
		gv.vm_card.isFinishAllPuzzles = true;
		gv.vm_card.SaveData();
		MyLogManager.getInstance(this).Log_VMAllPass();
	}

	public void onFinishAnimationStart() {
		gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_APP_START);
	}

	public void onFinishAnimationEnd() {
		// Reset first so the next onResume does not play the animation again.
		gv.PuzzleFinish_CardIDX = -1;
		// The all-finished step runs only in visual-memory mode and only once, when the last
		// puzzle completes.
		if (gv.vm_card.card_mode == VM_Card2.CardMode.VisualMemory && !gv.vm_card.isFinishAllPuzzles
				&& isFinishAllPuzzleCheck())
			AllPuzzleFinish();
	}

	// 拼圖完成後回到此卡片，播放完成動畫
	void RunFinishAnimation() {
		onFinishAnimationStart();
		// The gallery grows to 1.2 times its size around its center, then shrinks back because of
		// one reversed repeat. With DelayTime 1000 that is 500 ms up and 500 ms down.
		ScaleAnimation anim = new ScaleAnimation(1f, 1.2f, 1f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(gv.DelayTime / 2);
		anim.setRepeatCount(1);
		anim.setRepeatMode(Animation.REVERSE);
		g.startAnimation(anim);
		// The end callback is posted after the full DelayTime, matching the total length of the
		// animation.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				onFinishAnimationEnd();
			}
		}, gv.DelayTime);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 從卡片館選回來的卡片
		if (requestCode == 2 && resultCode == RESULT_OK && data != null)
			g.setSelection(data.getIntExtra("CardNo", 0));
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isForceFinishCardActivity) {
			// The flag is cleared each time this screen comes back.
			isClickPuzzle = false;
			// A value other than -1 means the puzzle screen has just reported a finished card.
			if (gv.PuzzleFinish_CardIDX != -1)
				RunFinishAnimation();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (!isForceFinishCardActivity) {
			// Speech stops when the screen leaves, and the current page is saved under
			// PREF_CURRCARDINDEX in the CateID preferences.
			StopSpeech(mpSpeech1);
			StopSpeech(mpSpeech2);
			SharedPreferences settings = getSharedPreferences(gv.CateID, MODE_PRIVATE);
			settings.edit().putInt(PREF_CURRCARDINDEX, g.getSelectedItemPosition()).commit();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// The players cannot be used after this point.
		mpSpeech1.release();
		mpSpeech2.release();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * The pen's drawing surface over the card; it takes touches only while enabled.
	 */
	public static class DrawView extends View {
		/**
		 * Holds every stroke until Clear is called.
		 */
		Path mPath = new Path();
		Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		public DrawView(Context context, AttributeSet attrs) {
			super(context, attrs);
			mPaint.setColor(Color.RED);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(12);
			// The view starts disabled, so onTouchEvent returns false and touches reach the
			// gallery until the pen is turned on.
			setEnabled(false);
		}

		public void Clear() {
			mPath.reset();
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawPath(mPath, mPaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (!isEnabled())
				return false;
			// ACTION_DOWN starts a new stroke. Every other action, including MOVE and UP, extends
			// the current one.
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				mPath.moveTo(event.getX(), event.getY());
			else
				mPath.lineTo(event.getX(), event.getY());
			invalidate();
			// Returning true keeps the rest of the gesture coming to this view.
			return true;
		}
	}

	/**
	 * Builds one page per gallery position: a card view for real cards and a promotion view for
	 * the extra pages.
	 */
	public class ViewAdapter extends BaseAdapter {
		public Context mContext;

		public ViewAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			// Real cards plus extra pages.
			return GetTotalCards();
		}

		public Object getItem(int position) {
			// Both the item and its id are simply the position.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		// 每張卡片放在填滿 Gallery 的外框裡
		public View getCardRootLayout(View convertView, View cardView) {
			// A new frame is built on every call and convertView is not reused.
			FrameLayout root = new FrameLayout(mContext);
			root.setLayoutParams(new EcoGallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			root.addView(cardView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			return root;
		}

		public View getView(int pos, View convertView, ViewGroup parent) {
			// Extra pages inflate the promotion layout with its close button hidden. The app grid
			// is filled only when gv.myAppBar exists.
			if (!isCardPos(pos)) {
				// 最後一頁: 推廣其他 App
				View v = View.inflate(mContext, R.layout.promote_card_3, null);
				v.findViewById(R.id.ibClose).setVisibility(View.GONE);
				if (gv.myAppBar != null) {
					GridView gvMyApps = (GridView) v.findViewById(R.id.gvMyApps);
					gvMyApps.setAdapter(gv.myAppBar.GetMyPromoteAppsGridViewAdapter(Card.this, false));
					gvMyApps.setOnItemClickListener(gv.myAppBar.AppItemClickListener);
				}
				return getCardRootLayout(convertView, v);
			}

			View v = View.inflate(mContext, R.layout.card_view, null);
			// The bar is escaped because split takes a regular expression.
			String[] aryCardData = aryCardsData[pos].split("\\|");
			String CardName = gv.objAppData.GetCardName(aryCardsData, pos);

			ImageView ivCard = (ImageView) v.findViewById(R.id.ivCard);
			try {
				// The image is read from CateID/images/cards_a/ plus field 0 plus ".png". On
				// failure the ImageView stays empty.
				Bitmap bm = MyTools.getBitmapFromAsset(mContext, gv.CateID + "/images/cards_a/" + aryCardData[0] + ".png");
				ivCard.setImageBitmap(bm);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// In visual-memory mode SetCardImage redraws the image according to the card's
			// progress.
			if (gv.vm_card.card_mode == VM_Card2.CardMode.VisualMemory)
				gv.vm_card.SetCardImage(ivCard, CardName);

			TextView tvEng = (TextView) v.findViewById(R.id.tvEng);
			tvEng.setText(aryCardData[0]);
			// Tapping the word works the same as pressing the English speech button.
			tvEng.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ibtnSpeechEng.performClick();
				}
			});

			// 第二語言: 字 + 注音或拼音 (依卡片選單設定)
			LinearLayout llSecondWord = (LinearLayout) v.findViewById(R.id.llSecondWord);
			// Hidden for an English locale or when the entry has fewer than four fields.
			if (LangCode.startsWith("en") || aryCardData.length < 4) {
				llSecondWord.setVisibility(View.GONE);
			} else {
				TextView tvSecName = (TextView) v.findViewById(R.id.tvSecName);
				TextView tvSecExtra = (TextView) v.findViewById(R.id.tvSecExtra);
				tvSecName.setText(aryCardData[1]);
				// Phonetic shows field 2, PinYin shows field 3, and any other mode leaves the
				// extra text empty.
				CardMenu.ShowMode mode = LangCode.contains("tw") ? myCardMenu.showMode_TW : myCardMenu.showMode_CN;
				tvSecExtra.setText(mode == CardMenu.ShowMode.Phonetic ? aryCardData[2]
						: mode == CardMenu.ShowMode.PinYin ? aryCardData[3] : "");
				tvSecName.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ibtnSpeechSec.performClick();
					}
				});
			}

			v = getCardRootLayout(convertView, v);
			// The hook receives the wrapping frame, not the inflated card view.
			CardView_OtherProc2(pos, v, aryCardData);
			return v;
		}
	}
}
