/*
 * Shows a card's picture split into two or four strips, each in its own endlessly scrolling
 * gallery, with an optional fifth gallery of words, and the child scrolls each strip until all
 * line up. Start or Start2 stores the card data, and Init builds the layout chosen by PuzzleMode
 * and fills each gallery's image list through GenPuzzleData. It then posts AutoFlip, which speaks
 * the target word. Once the view is attached, the CheckPuzzle runnable polls the galleries every
 * 500 ms. When all have rested on slot 0 long enough, PuzzleFinish locks them, records the win,
 * speaks the word and hands off to the close and success listeners.
 */
package my.card.lib.puzzle;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import my.card.lib.EcoGallery.EcoGallery;
import my.card.lib.R;
import my.card.lib.app.GlobalVariable;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;
import my.card.lib.common.VM_Card2;
import my.card.lib.ui.AutofitTextView;
import my.card.lib.ui.MyGallery2;

public class Puzzle_Main_New2 extends LinearLayout {

	private Context mContext;
	/**
	 * Used only as the colour letter inside gallery background drawable names, e.g.
	 * "card_bg_b_px4_0" for gallery 0 in a four-box layout.
	 */
	String ColorCode = "b";
	
	GlobalVariable gv;		
	
	public int TargetNo = 0;			//目前所要的圖案索引 (要找到正解的目標圖片)
	public String CardName = "";
	public int OrgCardIdx = 0;

	/**
	 * Folder suffix for card images: with "a", pictures are read from
	 * "<CateID>/images/cards_a/<name>.png".
	 */
	public String TargetType = "a";
	public int PuzzleImagesCount = 6;	//顯示幾張圖片
	public int PuzzleBoxs = 4;			//顯示幾個拼圖
	public int PuzzleWordBoxs = 1;		//顯示幾個單字
	
	public boolean isTouch = false;
	
	//語音
	public String PlaySoundFile_1 = "";
	public String PlaySoundFile_2 = "";
	public boolean isPlaySound2 = false;
	public boolean isPlaySound2Only = false;
	public String FirstSpeechFilePath = "";
	public String SecSpeechFilePath = "";
			
	public LinearLayout llPuzzleRoot;
	public Puzzle_Mode ctlPuzzleMode;
	Puzzle_Layout plRoot;			//所在的view
	MyGallery2[] objGallery = null;
	ImageButton ibtnClose = null;
	public MediaPlayer mpSpeech1 = new MediaPlayer();	//第一個聲音檔
	public MediaPlayer mpSpeech2 = new MediaPlayer();	//第二個聲音檔
	
	 String[] aryCardsData = null;
	 
	 Integer[][] aryPuzzleData = null;		//每個拼圖，顯示哪些圖案
	 Integer[] aryPuzzleRandom = null;

	private Handler handlerCheckPuzzle = new Handler();
	/**
	 * Number of consecutive solved polls still needed before PuzzleFinish runs; reset to 3
	 * whenever a gallery is being touched or any piece is out of place.
	 */
	int DetectTimes = 3;
	
	//拼圖模式，2=上下兩塊，4=四宮格，5=四宮格加單字
	public int PuzzleMode = 4;
	public String[] aryWordData = null;

	public Puzzle_Main_New2(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
		gv = (GlobalVariable) mContext.getApplicationContext();	
		FirstSpeechFilePath = mContext.getString(R.string.SpeechFilePath_en);
		SecSpeechFilePath =mContext.getString(R.string.SpeechFilePath2);
	}

	/**
	 * Each card string's first "|"-separated field is its name, used for image file names and
	 * speech file names. A null or empty CardType keeps the current TargetType.
	 */
	public void Start(String[] CardsData, int TargetCardNo, String CardType) {

		aryCardsData = CardsData;
		TargetNo = TargetCardNo;
		OrgCardIdx = TargetNo;
		CardName =  aryCardsData[TargetNo].split("\\|")[0].toLowerCase();
		
		TargetType = CardType == null || CardType.isEmpty() ? TargetType : CardType;
		
		if (mContext != null && aryCardsData != null) {
			Init();
			ProcEvent();		
			
			// Speaks the target word half a second after the layout is added.
			new Handler().postDelayed(AutoFlip, 500);
		}

	}
	
	//可另外指定OrgCardIdx
	public void Start2(String[] CardsData, int TargetCardNo, String CardType, int orgCardIdx) {
		
		OrgCardIdx = orgCardIdx;
		aryCardsData = CardsData;
		TargetNo = TargetCardNo;		
		TargetType = CardType == null || CardType.isEmpty() ? TargetType : CardType;
		
		if (mContext != null && aryCardsData != null) {
			Init();
			ProcEvent();		
			
			new Handler().postDelayed(AutoFlip, 500);
		}

	}

	/**
	 * Builds the views for the current PuzzleMode, so a mode picked through ctlPuzzleMode only
	 * changes the layout when Start runs again. The galleries array holds the image galleries
	 * first and the word gallery last, at index PuzzleBoxs.
	 */
	private void Init() {
		
		switch (PuzzleMode) {
		//上下兩塊拼圖
		case 2:
			PuzzleBoxs = 2;
			PuzzleWordBoxs = 0;
			objGallery = new MyGallery2[PuzzleBoxs];
			aryPuzzleData = new Integer[PuzzleBoxs][];
			aryPuzzleRandom = new Integer[PuzzleBoxs];
			llPuzzleRoot = (LinearLayout)inflate(mContext, R.layout.puzzle_main_x2, null);
			objGallery[0] = (MyGallery2) llPuzzleRoot.findViewById(R.id.JGallery00);
			objGallery[1] = (MyGallery2) llPuzzleRoot.findViewById(R.id.JGallery01);
			break;
		//4宮格
		case 4:
			PuzzleBoxs = 4;
			PuzzleWordBoxs = 0;
			objGallery = new MyGallery2[PuzzleBoxs];
			aryPuzzleData = new Integer[PuzzleBoxs][];
			aryPuzzleRandom = new Integer[PuzzleBoxs];
			llPuzzleRoot = (LinearLayout)inflate(mContext, R.layout.puzzle_main_x4, null);
			objGallery[0] = (MyGallery2) llPuzzleRoot.findViewById(R.id.JGallery00);
			objGallery[1] = (MyGallery2) llPuzzleRoot.findViewById(R.id.JGallery01);
			objGallery[2] = (MyGallery2) llPuzzleRoot.findViewById(R.id.JGallery10);
			objGallery[3] = (MyGallery2) llPuzzleRoot.findViewById(R.id.JGallery11);			
			break;
		case 5:
			PuzzleBoxs = 4;
			PuzzleWordBoxs = 1;
			objGallery = new MyGallery2[PuzzleBoxs+PuzzleWordBoxs];
			aryPuzzleData = new Integer[PuzzleBoxs+PuzzleWordBoxs][];
			aryPuzzleRandom = new Integer[PuzzleBoxs+PuzzleWordBoxs];
			llPuzzleRoot = (LinearLayout)inflate(mContext, R.layout.puzzle_main_x5, null);		
			objGallery[0] = (MyGallery2) llPuzzleRoot.findViewById(R.id.JGallery00);
			objGallery[1] = (MyGallery2) llPuzzleRoot.findViewById(R.id.JGallery01);
			objGallery[2] = (MyGallery2) llPuzzleRoot.findViewById(R.id.JGallery10);
			objGallery[3] = (MyGallery2) llPuzzleRoot.findViewById(R.id.JGallery11);
			objGallery[4] = (MyGallery2) llPuzzleRoot.findViewById(R.id.JGalleryWord);
			break;
		}
		
		int px_spacing = MyTools.GetPixFromDipResource(getContext(), R.dimen.PuzzleGallerySpace);
		// The gallery index stored in the tag matches both the row of aryPuzzleData and the
		// GalleryIdx given to each adapter.
		for ( int i=0; i < PuzzleBoxs+PuzzleWordBoxs; i++) {
			objGallery[i].setTag(R.integer.Tag_GalleryIdx, i);
			objGallery[i].setUnselectedAlpha(1);
			objGallery[i].setSpacing(px_spacing);
		}
		
		gv.PuzzleFinish = false;
		
		ctlPuzzleMode = (Puzzle_Mode) llPuzzleRoot.findViewById(R.id.cPuzzleMode);
		ctlPuzzleMode.SetPuzzleMode(PuzzleMode);
		
		llPuzzleRoot.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(llPuzzleRoot);
		
		ibtnClose = (ImageButton) llPuzzleRoot.findViewById(R.id.ibPuzzleClose);
		MyTools.addClickEffectToImageView(ibtnClose);
		
		// Must run before the adapters are set, because getView reads aryPuzzleData by gallery
		// index.
		GenPuzzleData();
		
		for ( int i=0; i < PuzzleBoxs; i++) {
			objGallery[i].setAdapter(new ViewAdapter_x4(mContext, i));			
			objGallery[i].setCallbackDuringFling(false);
		}
		
		if (PuzzleWordBoxs > 0) {
			objGallery[PuzzleBoxs].setAdapter(new WordAdapter(mContext, PuzzleBoxs));			
			objGallery[PuzzleBoxs].setCallbackDuringFling(false);
		}
		

		// Fills aryPuzzleRandom with one value from 0 to PuzzleImagesCount-1 for each gallery,
		// since the array was sized to the gallery count above.
		aryPuzzleRandom = MyTools.GetRandomCount(0, PuzzleImagesCount-1, aryPuzzleRandom.length, null);
		for ( int i=0; i < objGallery.length; i++) {
			// Each gallery starts near the middle of its endless item range and can scroll far
			// either way; subtracting a distinct random offset 0..PuzzleImagesCount-1 starts each
			// piece on a different image.
			objGallery[i].setSelection(Integer.MAX_VALUE / 2 - aryPuzzleRandom[i]);
		}       
				
	}
	
	/**
	 * Builds one row of PuzzleImagesCount card indices for each gallery; getView maps a scroll
	 * position to a column of that row. Rows are drawn from the whole card list, and TargetNo is
	 * passed to each draw as an int array.
	 */
	private void GenPuzzleData() {		
		
		aryPuzzleData = new Integer[PuzzleBoxs+PuzzleWordBoxs][PuzzleImagesCount];
		
		List<List<Integer>> alDatas = new ArrayList<List<Integer>>(PuzzleBoxs+PuzzleWordBoxs);
		
		for (int i=0; i<(PuzzleBoxs-1); i++) {
			// Rows for all image pieces except the last are drawn independently.
			alDatas.add( MyTools.GetRandomCount2(0, aryCardsData.length-1, PuzzleImagesCount, new int[] { TargetNo }, null) );
		}
		
		//找出前面各拼圖都有的圖案
		ArrayList<Integer> alExist = new ArrayList<Integer>();
		// Collects the indices found in every earlier row. In mode 2 only one earlier row exists,
		// so the inner loop never runs, ExistCount stays 1 and every value of row 0 is collected.
		for (int i2=0; i2<alDatas.get(0).size(); i2++) {
			Integer v = alDatas.get(0).get(i2);
			int ExistCount = 1;
			for (int i=1; i<(PuzzleBoxs-1); i++) {
				if (alDatas.get(i).contains(v)) {
					ExistCount++;
				}
			}
			if (ExistCount == (PuzzleBoxs-1)) {
				alExist.add(v);
			}
		}
		// The last image row is drawn with the shared indices passed in.
		alDatas.add(MyTools.GetRandomCount2(0, aryCardsData.length-1, PuzzleImagesCount, new int[] { TargetNo }, alExist));
		//加上單字部份
		if (PuzzleWordBoxs > 0) {
			// The word gallery gets its own independent row.
			alDatas.add( MyTools.GetRandomCount2(0, aryCardsData.length-1, PuzzleImagesCount, new int[] { TargetNo }, null) );
		}
		for (int i=0; i<PuzzleBoxs+PuzzleWordBoxs; i++) {
			aryPuzzleData[i] = alDatas.get(i).toArray(new Integer[alDatas.get(i).size()]) ;
		}
		
	}

	public interface OnCloseListener {
		void onClose();
	}
	// 按關閉或完成時觸發，完成後會先播放該卡片聲音，播放完成後才觸發
	private OnCloseListener onCloseListener;
	public void setOnCloseListener(OnCloseListener listener) {
		this.onCloseListener = listener;		
	}
	
	public interface OnSuccessListener {
		void onSuccess(int CardIndex);
	}
	//完成時，觸發事件 (不一定播放完聲音才會觸發)
	private OnSuccessListener onSuccessListener;
	public void setOnSuccessListener(OnSuccessListener listener) {
		this.onSuccessListener = listener;		
	}
	
	//模式變更事件
	public interface OnModeChangeListener {
		void onModeChange(int NewPuzzleMode);
	}
	private OnModeChangeListener onModeChangeListener;
	public void setOnModeChangeListener(OnModeChangeListener listener) {
		this.onModeChangeListener = listener;		
	}

	/**
	 * Wires the mode selector, the close button and the word-tap speech handler; it must run after
	 * Init, because ibtnClose and ctlPuzzleMode are looked up there.
	 */
	private void ProcEvent() {
		
		ctlPuzzleMode.setOnModeChangeListener(new Puzzle_Mode.OnModeChangeListener() {
		
			@Override
			public void onModeChange(int NewMode) {
				// Only stores the new mode and tells the listener; the current layout stays until
				// Init runs again.
				PuzzleMode = NewMode;
				if (onModeChangeListener != null) {
					onModeChangeListener.onModeChange(PuzzleMode);
				}
			}
		});
		 
		OnClickListener CloseBtnClick = new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
					
					if (onCloseListener != null) {
						onCloseListener.onClose();
					}
				}
			};
			
			ibtnClose.setOnClickListener(CloseBtnClick);
			
		//點文字發音
		SpeechClick = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// The tag is the card name that WordAdapter sets on the word text and the
					// speaker icon.
					String EngTag = (String)v.getTag();				
					String mp3_name = EngTag.toLowerCase();
			
					String fileName;
					if (isPlaySound2Only) {
						fileName = gv.CateID + "/"+ SecSpeechFilePath + mp3_name + ".mp3";
					} else {
						fileName = gv.CateID + "/"+ FirstSpeechFilePath + mp3_name + ".mp3";
					}
					// Opening and closing the asset only checks that the file exists. A missing
					// file throws and goes to the error dialog, so no sound is played.
					afd  = mContext.getAssets().openFd(fileName);
					afd.close();
					
					gv.mSoundManager.playSound2(mContext, fileName);
					PlaySpeechAnim();
						
					} catch (Exception e) {
						MyTools.ShowDialog1(getContext(), "Error", "File not found!");
				}
			}
		};
		
		
	}
	
	//點單字的發聲按鈕事件
	View.OnClickListener SpeechClick;
	
	/**
	 * Fades the speaker icon in the selected view of gallery 4. Only the word gallery, which
	 * exists just in mode 5, attaches SpeechClick, so index 4 is present whenever this runs from a
	 * tap.
	 */
	void PlaySpeechAnim() {
		Animation am = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
		am.setFillEnabled(true);
		am.setFillBefore(true);
		am.setFillAfter(false);
		ImageView ivSpeaker = (ImageView)objGallery[4].getSelectedView().findViewById(R.id.ivSpeaker);
		ivSpeaker.startAnimation(am);
	}
	
	AssetFileDescriptor afd;
	
	/**
	 * Posted by Start; in mode 5 it also starts the word gallery's auto-flip. It plays the first
	 * voice, or only the second when isPlaySound2Only is set.
	 */
	private Runnable AutoFlip = new Runnable() {
		public void run() {
			
			switch (PuzzleMode) {
			case 5:
				objGallery[4].AutoFlip(true, 5800);
				break;
			}			
			
			if (isPlaySound2Only) {
				Speech2();
			} else {
				Speech(false);
			}
		}
	};
	
	/**
	 * A piece counts as solved when its selected position modulo PuzzleImagesCount is 0, the first
	 * index of its row. Any gallery still under a finger restarts the wait. Because FinishCount
	 * drops to 0 at the first unsolved gallery, it equals the gallery total only when every
	 * gallery is solved.
	 */
	private Runnable CheckPuzzle = new Runnable() {
		
		@Override
		public void run() {
			int FinishCount = 0;
            for ( int i=0; i < objGallery.length; i++) {
            	if (objGallery[i].isTouching == true) {
            		handlerCheckPuzzle.postDelayed(this, 500);
            		DetectTimes = 3;
            		return;
            	}
            	
            	int posGly = objGallery[i].getSelectedItemPosition();            	
            	if (posGly % PuzzleImagesCount == 0) {
            		FinishCount ++;
            	} else {
            		FinishCount = 0;
            	}
            }
            
            // The solved state must hold on DetectTimes consecutive checks 500 ms apart (3 checks,
            // about 1.5 s) before the puzzle finishes, so a gallery that passes through slot 0
            // while settling does not count.
            if (FinishCount == PuzzleBoxs+PuzzleWordBoxs) {
            	DetectTimes--;
            	// The check stops rescheduling itself here, so PuzzleFinish runs once for each
            	// time the view is attached.
            	if (DetectTimes == 0) {
            		PuzzleFinish();
            	} else {                		
            		handlerCheckPuzzle.postDelayed(this, 500);
            	}
        	} else {
        		handlerCheckPuzzle.postDelayed(this, 500);
        		DetectTimes = 3;
        	}
		}
	};
	
	/**
	 * Locks the puzzle so the finished picture shows without borders, divider lines or a close
	 * button.
	 */
	private void PuzzleFinish() {
		ibtnClose.setVisibility(ImageView.INVISIBLE);
		
		ctlPuzzleMode.setClickable(false);
		
		llPuzzleRoot.findViewById(R.id.llPuzzleBorder).setVisibility(ImageView.GONE);
		
		switch (PuzzleMode) {					
		// Mode 4 falls through on purpose so both divider lines are hidden; mode 2 hides only the
		// horizontal one and mode 5 hides neither.
		case 4:
			llPuzzleRoot.findViewById(R.id.llVLine).setVisibility(ImageView.INVISIBLE);
		case 2:
			llPuzzleRoot.findViewById(R.id.llHLine).setVisibility(ImageView.INVISIBLE);
			break;
		}
		
		for (int i=0; i < objGallery.length; i++) {
			objGallery[i].isEnabled = false;
		}		
		
		gv.PuzzleFinishCount++;
		// Stores the running total in preferences named after the category; commit writes it
		// before the method continues.
		mContext.getSharedPreferences(gv.CateID, Context.MODE_PRIVATE).edit().putInt("PuzzleFinishCount", gv.PuzzleFinishCount).commit();
		
		if ( (gv.vm_card != null) && (gv.vm_card.card_mode == VM_Card2.CardMode.VisualMemory) ) {
			gv.vm_card.SetCardKeyValue(CardName, VM_Card2.FinishPuzzle, true);
		}

		// Fires before the speech finishes; the close listener waits for the speech.
		if (onSuccessListener != null)  onSuccessListener.onSuccess(OrgCardIdx);
		
		if (isPlaySound2Only) {
			Speech2();
		} else {
			Speech(true);
		}
	}	

	/**
	 * Plays the first voice, either PlaySoundFile_1 or "<CateID>/<FirstSpeechFilePath><name>.mp3".
	 * After it ends, or if it fails, the second voice follows when both isSpeech2 and isPlaySound2
	 * are true; otherwise FinishClose runs only when gv.PuzzleFinish is set. AutoFlip passes
	 * false, so the opening word never chains.
	 */
	void Speech(final boolean isSpeech2) {
		try {
			String mp3_name = aryCardsData[TargetNo].split("\\|")[0].toLowerCase();
			
			String fileName = "".equals(PlaySoundFile_1) ? gv.CateID + "/"+ FirstSpeechFilePath + mp3_name + ".mp3" : PlaySoundFile_1;			
			afd  = mContext.getAssets().openFd(fileName);
					
			mpSpeech1.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			mpSpeech1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mpp) {
					// Returns the player to the idle state, since MediaPlayer accepts
					// setDataSource only there and this player is reused for every word.
					mpp.reset();
										
					if (isSpeech2 && isPlaySound2) {
						Speech2();
					} else if (gv.PuzzleFinish) {			
						FinishClose();
					} 
				}
			});
			Puzzle_Main_New2.this.mpSpeech1.prepare();
			Puzzle_Main_New2.this.mpSpeech1.start();
		} catch (Exception e) {
			
			if (isSpeech2 && isPlaySound2) {
				Speech2();
			} else if (gv.PuzzleFinish) {			
				FinishClose();
			} 
		}
	}
	
	/**
	 * Plays the second voice and, like Speech, closes afterwards only when gv.PuzzleFinish is set,
	 * including when the file cannot be opened.
	 */
	void Speech2() {
		try {
			String mp3_name = aryCardsData[TargetNo].split("\\|")[0].toLowerCase();
			
			String fileName = "".equals(PlaySoundFile_2) ? gv.CateID + "/"+ SecSpeechFilePath + mp3_name + ".mp3" : PlaySoundFile_2;
			afd  = mContext.getAssets().openFd(fileName);
					
			mpSpeech2.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			mpSpeech2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mpp) {
					mpp.reset();
					
					if (gv.PuzzleFinish) {			
						FinishClose();
					} 
				}
			});
			Puzzle_Main_New2.this.mpSpeech2.prepare();
			Puzzle_Main_New2.this.mpSpeech2.start();
		} catch (Exception e) {
			if (gv.PuzzleFinish) {			
				FinishClose();
			} 
		}
	}
	
	/**
	 * Delay between the end of the final speech and the close callback.
	 */
	static int Time_FinishClose = 100; //ms
	
	void FinishClose()
	{
		// 延遲後自動關閉
		Handler handlerFinish = new Handler();
		handlerFinish.postDelayed(new Runnable() {
			public void run() {
				if (onCloseListener != null) {
					onCloseListener.onClose();				
				}
			}
		}, Time_FinishClose);

	}
	
	/**
	 * Adapter for one picture piece. Its huge count gives an endless strip that repeats the
	 * PuzzleImagesCount images of row GalleryIdx.
	 */
	public class ViewAdapter_x4 extends BaseAdapter {
		private Context mContext;
        public int GalleryIdx;

		public ViewAdapter_x4(Context c, int gIdx) {
			mContext = c;
			GalleryIdx = gIdx;
		}

		public int getCount() {
			return Integer.MAX_VALUE;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}
		
		@SuppressWarnings("deprecation")
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Folds any position into 0..PuzzleImagesCount-1; with 6 images, position 13 maps to 1
			// and position -2 maps to 4.
			if (position < 0) position = PuzzleImagesCount + position;
			position = position % PuzzleImagesCount;
			
			
			if (convertView == null) {
				// The piece layout is looked up by name, e.g. "puzzle_image_p_x4_2" for the
				// lower-left piece of a four-box puzzle.
				int resid = MyTools.getResourceIdByName(mContext, "layout", "puzzle_image_p_x" + PuzzleBoxs + "_" + GalleryIdx);	
				
				convertView = inflate(mContext, resid, null);
				
				convertView.setLayoutParams(new EcoGallery.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				
			}
			
			Puzzle_ImageView ivJG = (Puzzle_ImageView) convertView.findViewById(R.id.ivPuzzleImage);
			try {
				
		    	View PuzzleImageBg = convertView.findViewById(R.id.PuzzleImageBg);		    	
		    	int resid = MyTools.getResourceIdByName(mContext, "drawable", "card_bg_" + ColorCode + "_px" + PuzzleBoxs + "_" + GalleryIdx);	
		    	PuzzleImageBg.setBackgroundResource(resid);
				
				// Turns the column into a card index and loads that card's full image, which is
				// then cropped to this gallery's piece.
				int pos = aryPuzzleData[GalleryIdx][position];
				String FileName = aryCardsData[pos].split("\\|")[0];
					
				FileName = gv.CateID + "/images/cards_" + TargetType + "/" + FileName + ".png";				
				Bitmap bm = MyTools.getBitmapFromAsset(getContext(), FileName);
				
				int Puzzle_Padding_Pixs = MyTools.GetPixFromDipResource(mContext, R.dimen.Puzzle_Padding);
				
				int width = bm.getWidth();
				int halfWidth = bm.getWidth() / 2;
				int halfHeight = bm.getHeight() / 2;
				Bitmap imgPuzzle = null;
				
				// Each crop leaves a padding-wide margin at the inner edges. With a 400x400 bitmap
				// and 4 px padding, the top-left piece is (0,0) sized 196x196 and the top-right
				// starts at x=204, leaving an 8 px gap at the centre line. The Coordinate string
				// tells the image view which piece it holds.
				switch (GalleryIdx) {
				case 0:					
					if (PuzzleMode == 2) {						
						// 上半部
						imgPuzzle = Bitmap.createBitmap(bm, 0, 0 , width - Puzzle_Padding_Pixs, halfHeight - Puzzle_Padding_Pixs);
						ivJG.Coordinate = "0";
					} else {						
						// 左上
						imgPuzzle = Bitmap.createBitmap(bm, 0, 0 , halfWidth - Puzzle_Padding_Pixs, halfHeight - Puzzle_Padding_Pixs);
						ivJG.Coordinate = "00";
					}					
					
					break;
				case 1:
					
					if (PuzzleMode == 2) {						
						// 下半部
						imgPuzzle = Bitmap.createBitmap(bm, 0, halfHeight + Puzzle_Padding_Pixs , width - Puzzle_Padding_Pixs, halfHeight - Puzzle_Padding_Pixs);
						ivJG.Coordinate = "1";
					} else {						
						// 右上
						imgPuzzle = Bitmap.createBitmap(bm, halfWidth + Puzzle_Padding_Pixs, 0, halfWidth - Puzzle_Padding_Pixs, halfHeight - Puzzle_Padding_Pixs);
						ivJG.Coordinate = "01";
					}
					
					break;
				// 左下
				case 2:
					
					imgPuzzle = Bitmap.createBitmap(bm, 0, halfHeight + Puzzle_Padding_Pixs , halfWidth - Puzzle_Padding_Pixs, halfHeight - Puzzle_Padding_Pixs);				
					ivJG.Coordinate = "10";
					break;
				//右下
				case 3:
					
					imgPuzzle = Bitmap.createBitmap(bm, halfWidth + Puzzle_Padding_Pixs, halfHeight + Puzzle_Padding_Pixs, halfWidth - Puzzle_Padding_Pixs, halfHeight - Puzzle_Padding_Pixs);	
					ivJG.Coordinate = "11";
					
					break;
				}
				ivJG.setup();
				if (imgPuzzle != null) {					
					ivJG.setImageBitmap(imgPuzzle);
					
					
					if ( (gv.vm_card != null) && (gv.vm_card.card_mode == VM_Card2.CardMode.VisualMemory) ) {
						gv.vm_card.SetCardImage(ivJG, CardName);
					}
				}
				
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			

			
			return convertView;
		}
	}
	
	/**
	 * Adapter for the word gallery. It repeats row GalleryIdx the same way the picture adapter
	 * does and shows each card's name or its entry in aryWordData.
	 */
	public class WordAdapter extends BaseAdapter {
		private Context mContext;
        public int GalleryIdx;
		
		public WordAdapter(Context c, int gIdx) {
			mContext = c;
			GalleryIdx = gIdx;
		}

		public int getCount() {
			return Integer.MAX_VALUE;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
						
			if (position < 0) position = PuzzleImagesCount + position;
			position = position % PuzzleImagesCount;		
			
			if (convertView == null) {	    	
				convertView = inflate(mContext, R.layout.puzzle_word, null);
				
				convertView.setLayoutParams(new EcoGallery.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
								
			}
			
			AutofitTextView tvPuzzleWordEng = (AutofitTextView) convertView.findViewById(R.id.tvPuzzleWordEng);						
			ImageView ivSpeaker = (ImageView) convertView.findViewById(R.id.ivSpeaker);
			
			
			tvPuzzleWordEng.setOnClickListener(SpeechClick);
			ivSpeaker.setOnClickListener(SpeechClick);
			
			int pos = aryPuzzleData[GalleryIdx][position];
			String FileName = aryCardsData[pos].split("\\|")[0];
			
			String TextName = FileName;
			if (aryWordData != null) {
				// aryWordData is indexed by card index, not by column, so it must run parallel to
				// aryCardsData.
				TextName = aryWordData[pos];
			}
			
			tvPuzzleWordEng.setText(TextName);			
			// The tag keeps the card name even when the shown text comes from aryWordData, because
			// SpeechClick builds the speech file name from it.
			tvPuzzleWordEng.setTag( FileName );
			ivSpeaker.setTag( FileName );
			
			tvPuzzleWordEng.setSizeToFit();
			
			
			return convertView;
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		// Polling starts a second after attachment and relies on Init having already filled
		// objGallery.
		handlerCheckPuzzle.postDelayed(CheckPuzzle, 1000);
		Log.d("onAttachedToWindow", "onAttachedToWindow");
  }
	
  @Override
    protected void onDetachedFromWindow() {
	  // Removes every pending callback on this handler, which stops the CheckPuzzle loop.
	  handlerCheckPuzzle.removeCallbacksAndMessages (null);
  	Log.d("onDetachedFromWindow", "onDetachedFromWindow");
  }
  
  /**
   * Stops and resets both speech players so a later Speech or Speech2 call can set a new data
   * source.
   */
  public void onPause() {
	  mpSpeech1.stop();
	  mpSpeech1.reset();
	  
	  mpSpeech2.stop();
	  mpSpeech2.reset();
  }
}
