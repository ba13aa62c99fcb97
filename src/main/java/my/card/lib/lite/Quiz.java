/*
 * Runs a listen-and-pick quiz in an activity. Init finds the score, word and four option views,
 * limits OptionCount by MaxOptionCount, the view count and the card count, and asks NextQuestion
 * for the first card. NextQuestion picks a target different from the last one, fills the option
 * views from GetRandomCount2 in shuffled order, shows the word and speaks it. Init must run before
 * ProcEvent, which attaches listeners to the views Init found.
 */
package my.card.lib.lite;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Collections;
import java.util.List;

import my.card.lib.common.LangLib;
import my.card.lib.common.MyActivity;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;

//*****************************************************************************
//** 測驗: 聽單字，選出正確的圖
//*****************************************************************************

/**
 * One card at a time: its word is shown and spoken, and the child picks its picture among
 * OptionCount pictures. A right pick scores and moves on; a wrong one keeps the same question.
 */
public class Quiz extends MyActivity {
	public int MaxOptionCount = 4;				// 最多幾個選項 (版面上有4個圖)

	public String[] aryCardsData = null;
	public int TargetIdx = -1;					// 目前題目的卡片 (在 aryCardsData 的位置)
	public int[] aryOptionCardIdx = null;		// 每個選項位置的卡片
	public int RightPos = -1;					// 正確答案在第幾個選項
	public int OptionCount = 0;
	public int Score = 0;

	public TextView tvScore = null;
	public TextView tvWord = null;
	public TextView tvWord2 = null;
	public ImageView[] ivOptions = null;
	public Toast toastTryAgain = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A forced finish skips the layout and the quiz.
		if (!isForceFinishCardActivity) {
			LangLib.LanguageInit(this);
			setContentView(R.layout.quiz);
			Init();
			ProcEvent();
		}
	}

	public void Init() {
		tvScore = (TextView) findViewById(R.id.tvQuizScore);
		tvWord = (TextView) findViewById(R.id.tvQuizWord);
		tvWord2 = (TextView) findViewById(R.id.tvQuizWord2);
		ivOptions = new ImageView[] {
				(ImageView) findViewById(R.id.ivQuizOption1),
				(ImageView) findViewById(R.id.ivQuizOption2),
				(ImageView) findViewById(R.id.ivQuizOption3),
				(ImageView) findViewById(R.id.ivQuizOption4) };
		for (ImageView iv : ivOptions)
			MyTools.addClickEffectToImageView(iv);

		aryCardsData = getResources().getStringArray(gv.Cards_Data_Array_ResId);
		// For example, 4 option views and 3 cards give OptionCount 3, so the fourth view is hidden
		// below.
		OptionCount = Math.min(Math.min(MaxOptionCount, ivOptions.length), aryCardsData.length);
		for (int i = 0; i < ivOptions.length; i++)
			ivOptions[i].setVisibility(i < OptionCount ? View.VISIBLE : View.GONE);

		Score = 0;
		// A value of -1 tells NextQuestion there is no previous card to avoid.
		TargetIdx = -1;
		UpdateScore();
		NextQuestion();
	}

	public void ProcEvent() {
		//選項
		for (int i = 0; i < ivOptions.length; i++) {
			final int pos = i;
			ivOptions[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AnswerClick(pos);
				}
			});
		}
		//點單字再唸一次
		View.OnClickListener WordClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlaySpeech();
			}
		};
		tvWord.setOnClickListener(WordClick);
		tvWord2.setOnClickListener(WordClick);
	}

	// 出下一題: 換一張卡 (不與上一題相同)，選項位置亂排
	public void NextQuestion() {
		int n = aryCardsData.length;
		// With no cards or no options, the word, pictures and speech are left unchanged.
		if (n == 0 || OptionCount == 0)
			return;
		// With one card there is no other card to pick, so the same one is asked again. Otherwise
		// the current target is passed so the next card differs from it.
		if (n == 1 || TargetIdx < 0) {
			TargetIdx = MyTools.GetRandomCount(0, n - 1, 1, null)[0];
		} else {
			TargetIdx = MyTools.GetRandomCount(0, n - 1, 1, new int[] { TargetIdx })[0];
		}

		List<Integer> al = MyTools.GetRandomCount2(0, n - 1, OptionCount, new int[] { TargetIdx }, null);
		// Shuffled so the right picture can land in any position.
		Collections.shuffle(al);
		aryOptionCardIdx = new int[al.size()];
		for (int i = 0; i < al.size(); i++) {
			aryOptionCardIdx[i] = al.get(i);
			// RightPos records the position where the target card ended up.
			if (aryOptionCardIdx[i] == TargetIdx)
				RightPos = i;
			ivOptions[i].setImageBitmap(GetCardBitmap(aryOptionCardIdx[i]));
			ivOptions[i].setContentDescription(GetCardName(aryOptionCardIdx[i]));
		}

		//單字 (非英文加第二個字)
		String[] aryFields = aryCardsData[TargetIdx].split("\\|");
		tvWord.setText(aryFields[0]);
		// The second line shows only when the resource language is not English and the data has a
		// non-empty second field. For example, "cat|gato" in a Spanish build shows "gato" under
		// "cat".
		if (!LangLib.GetResLangCode(this).startsWith("en") && aryFields.length > 1 && !aryFields[1].isEmpty()) {
			tvWord2.setText(aryFields[1]);
			tvWord2.setVisibility(View.VISIBLE);
		} else {
			tvWord2.setText("");
			tvWord2.setVisibility(View.GONE);
		}
		PlaySpeech();
	}

	/**
	 * The child picked option pos. Returns true when it is the right picture.
	 */
	public boolean AnswerClick(int pos) {
		if (aryOptionCardIdx == null || pos < 0 || pos >= aryOptionCardIdx.length)
			return false;
		// Compares card indexes directly instead of using RightPos.
		if (aryOptionCardIdx[pos] == TargetIdx) {
			//答對
			Score++;
			UpdateScore();
			gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_APP_START);
			NextQuestion();
			return true;
		}
		//答錯，同一題再試
		gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_DIALOG_ENTER);
		// Cancelling the previous toast stops repeated wrong taps from queuing a row of toasts.
		if (toastTryAgain != null)
			toastTryAgain.cancel();
		toastTryAgain = Toast.makeText(this, R.string.QuizTryAgain, Toast.LENGTH_SHORT);
		toastTryAgain.show();
		return false;
	}

	public void UpdateScore() {
		tvScore.setText(getString(R.string.QuizScore, Score));
	}

	public void PlaySpeech() {
		// There is no speech before the first question is set.
		if (TargetIdx < 0)
			return;
		gv.mSoundManager.playSound2(this,
				gv.CateID + "/" + getString(R.string.SpeechFilePath_en) + GetCardName(TargetIdx).toLowerCase() + ".mp3");
	}

	// 卡片名稱 = 資料的第一欄 (asset 名)
	public String GetCardName(int CardIdx) {
		return aryCardsData[CardIdx].split("\\|")[0];
	}

	public Bitmap GetCardBitmap(int CardIdx) {
		try {
			return MyTools.getBitmapFromAsset(this, gv.CateID + "/images/cards_a/" + GetCardName(CardIdx) + ".png");
		} catch (Exception e) {
			// A missing image gives null, which leaves that option blank.
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isForceFinishCardActivity) {
			LangLib.LanguageInit(this);
		}
	}
}
