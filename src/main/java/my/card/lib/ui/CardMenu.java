/*
 * A sliding menu panel with three action buttons and a radio group that picks the reading aid
 * (phonetic, pinyin or none) shown with card text. The choice is kept separately for "tw" and "cn"
 * language codes and saved as enum ordinals in SharedPreferences named by the cid string. Init
 * reads the language code, restores both modes, inflates the panel, checks the matching radio
 * button and sets which options are visible. ProcEvent runs afterwards and wires the listeners, so
 * the initial check does not trigger a save or a callback. A later radio change updates the
 * current language's mode, saves both modes and notifies the listener. Button taps are just
 * forwarded to it.
 */
package my.card.lib.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;
import my.card.lib.common.LangLib;
import my.card.lib.common.MyTools;

public class CardMenu extends FrameLayout {
	public final static String PREF_CARD_MENU_TW_TEXT_EXTRA = "CardMenuTWTextExtra"; // 正體要顯示甚麼注音模式
	public final static String PREF_CARD_MENU_CN_TEXT_EXTRA = "CardMenuCNTextExtra"; // 簡體要顯示甚麼注音模式
	public String LangCode;
	public static boolean isPinYinGroupEnabled = true;

	public enum ShowMode {
		None, Phonetic, PinYin
	}

	public static interface OnCardMenuChangeListener {
		void onExtraWordConfigChange();

		void onOpenCollection();

		void onOpenMoreApp();

		void onGoHome();
	}

	private OnCardMenuChangeListener onCardMenuChangeListener;

	public SlidingPanel mainPanel;
	public ImageButton ibtnCollection = null;
	public ImageButton ibtnMoreApp = null;
	public ImageButton ibtnGoHome = null;
	public RadioButton rdPinYin;
	public RadioButton rdPhonetic;
	public RadioButton rdOff;
	public ImageView ivRgpPinYinMask;
	public RadioGroup rgpShowPinYin;
	/**
	 * These defaults are replaced by RestoreData during Init.
	 */
	public ShowMode showMode_TW = ShowMode.Phonetic;
	public ShowMode showMode_CN = ShowMode.PinYin;

	public boolean Visibleable = true;

	Context mContext;
	GlobalVariable gv;

	public CardMenu(Context context) {
		super(context);
		mContext = context;
		// Requires the application object to be a GlobalVariable, or construction fails with
		// ClassCastException.
		gv = (GlobalVariable) mContext.getApplicationContext();

		Init();
		ProcEvent();
	}

	public CardMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		gv = (GlobalVariable) mContext.getApplicationContext();
		Init();
		ProcEvent();

	}

	public CardMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		gv = (GlobalVariable) mContext.getApplicationContext();

		Init();
		ProcEvent();
	}

	// 初始化
	public void Init() {
		// Lower-cased so that the "tw" and "cn" substring tests below match.
		LangCode = LangLib.GetLanguageId(mContext).toLowerCase();
		// Must run before SetLangMode so the radio group shows the saved choices rather than the
		// field defaults.
		RestoreData();
		mainPanel = (SlidingPanel) View.inflate(mContext,
				R.layout.card_menu2, null);
		mainPanel
				.setLayoutParams(new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT,
						FrameLayout.LayoutParams.FILL_PARENT));
		this.addView(mainPanel);

		// These are looked up through the FrameLayout after mainPanel has been added, so the
		// search reaches into the inflated panel.
		ibtnCollection = (ImageButton) findViewById(R.id.ibtnCollection);
		ibtnMoreApp = (ImageButton) findViewById(R.id.ibtnMoreApp);
		ibtnGoHome = (ImageButton) findViewById(R.id.ibtnGoHome);
		rgpShowPinYin = (RadioGroup) mainPanel.findViewById(R.id.rgpShowPinYin);
		rdPinYin = (RadioButton) mainPanel.findViewById(R.id.rdPinYin);
		rdPhonetic = (RadioButton) mainPanel.findViewById(R.id.rdPhonetic);
		rdOff = (RadioButton) mainPanel.findViewById(R.id.rdOff);
		ivRgpPinYinMask = (ImageView) mainPanel
				.findViewById(R.id.ivRgpPinYinMask);

		MyTools.addClickEffectToImageView(ibtnCollection);
		MyTools.addClickEffectToImageView(ibtnMoreApp);
		MyTools.addClickEffectToImageView(ibtnGoHome);
		SetLangMode();
		setPinYinVisibility();
	}

	// 依語系調整radio button的顯示狀態
	public void SetLangMode() {
		// "tw" is tested first, so a code containing both substrings uses the TW mode. A code with
		// neither, such as "en", always shows Off, whatever was saved.
		if (LangCode.contains("tw")) {
			switch (showMode_TW) {
			case Phonetic:
				rgpShowPinYin.check(R.id.rdPhonetic);// 設定一個Id讓RadioButton是打勾狀態
				break;
			case PinYin:
				rgpShowPinYin.check(R.id.rdPinYin);
				break;

			default:
				rgpShowPinYin.check(R.id.rdOff);
				break;
			}
		} else if (LangCode.contains("cn")) {
			switch (showMode_CN) {
			case Phonetic:
				rgpShowPinYin.check(R.id.rdPhonetic);
				break;
			case PinYin:
				rgpShowPinYin.check(R.id.rdPinYin);
				break;

			default:
				rgpShowPinYin.check(R.id.rdOff);
				break;
			}
		} else// 非cn & tw會顯示關
		{
			rgpShowPinYin.check(R.id.rdOff);
		}
	}

	/**
	 * Phonetic is offered only for codes containing "tw". Elsewhere it is made INVISIBLE, which
	 * still keeps its space in the group.
	 */
	void setPinYinVisibility() {
		if (LangCode.toUpperCase().contains("TW")) {
			// 設定RadioButton是否顯示
			rdPhonetic.setVisibility(View.VISIBLE);
			rdPinYin.setVisibility(View.VISIBLE);
			rdOff.setVisibility(View.VISIBLE);
		} else {
			rdPinYin.setVisibility(View.VISIBLE);
			rdOff.setVisibility(View.VISIBLE);
			rdPhonetic.setVisibility(View.INVISIBLE);
		}
	}

	public void SetPinYinGroupEnabled(boolean enabled) // enabled啟用是否
	{
		// Each child of the group is cast to RadioButton, so the group must contain only radio
		// buttons.
		for (int i = 0; i < rgpShowPinYin.getChildCount(); i++) {
			RadioButton btn = (RadioButton) rgpShowPinYin.getChildAt(i);
			btn.setEnabled(enabled);
		}

		if (enabled) {
			// Resource id 0 clears the mask. Disabling lays disabled_bg over the group instead.
			ivRgpPinYinMask.setImageResource(0);
		} else {
			ivRgpPinYinMask.setImageResource(R.drawable.disabled_bg);
		}

	}

	public void setOnCardMenuChangeListener(OnCardMenuChangeListener listener) {
		onCardMenuChangeListener = listener;
	}

	public OnCardMenuChangeListener getOnCardMenuChangeListener() {
		return onCardMenuChangeListener;
	}

	public void ProcEvent() {
		rgpShowPinYin
				// 注音模式
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// For a code matching neither "tw" nor "cn", no mode changes here, yet
						// both modes are still saved and the listener is still called.
						if (checkedId == R.id.rdPhonetic) {
							if (LangCode.contains("tw"))
								showMode_TW = ShowMode.Phonetic;
							else if (LangCode.contains("cn"))
								showMode_CN = ShowMode.Phonetic;
						} else if (checkedId == R.id.rdPinYin) {
							if (LangCode.contains("tw"))
								showMode_TW = ShowMode.PinYin;
							else if (LangCode.contains("cn"))
								showMode_CN = ShowMode.PinYin;
						}

						if (checkedId == R.id.rdOff) {
							if (LangCode.contains("tw"))
								showMode_TW = ShowMode.None;
							else if (LangCode.contains("cn"))
								showMode_CN = ShowMode.None;
						}

						SaveData();
						if (onCardMenuChangeListener != null)
							onCardMenuChangeListener.onExtraWordConfigChange();
					}
				});

		// 收藏
		ibtnCollection.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onCardMenuChangeListener != null)
					onCardMenuChangeListener.onOpenCollection();
			}
		});

		// 更多app
		ibtnMoreApp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onCardMenuChangeListener != null)
					onCardMenuChangeListener.onOpenMoreApp();
			}
		});

		// 第一頁
		ibtnGoHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onCardMenuChangeListener != null)
					onCardMenuChangeListener.onGoHome();
			}
		});
	}

	/**
	 * Saves each mode as its enum ordinal, so reordering ShowMode would change what already stored
	 * values mean.
	 */
	public void SaveData() {
		String cid = mContext.getString(R.string.cid);
		SharedPreferences settings = mContext.getSharedPreferences(cid, Context.MODE_PRIVATE);
		settings.edit()
				.putInt(PREF_CARD_MENU_TW_TEXT_EXTRA, showMode_TW.ordinal())
				.commit();
		settings.edit()
				.putInt(PREF_CARD_MENU_CN_TEXT_EXTRA, showMode_CN.ordinal())
				.commit();
	}

	public void RestoreData() {
		String cid = mContext.getString(R.string.cid);
		SharedPreferences settings = mContext.getSharedPreferences(cid, Context.MODE_PRIVATE);
		// TW treats -1 as "never saved" and falls back to Phonetic. CN instead passes PinYin's
		// ordinal (2) as the default. An ordinal outside 0..2 would make values() indexing throw
		// ArrayIndexOutOfBoundsException.
		int i = settings.getInt(PREF_CARD_MENU_TW_TEXT_EXTRA, -1);
		if (i == -1)
			showMode_TW = ShowMode.Phonetic;
		else
			showMode_TW = ShowMode.values()[i];

		showMode_CN = ShowMode.values()[settings.getInt(
				PREF_CARD_MENU_CN_TEXT_EXTRA, ShowMode.PinYin.ordinal())];
	}

}
