package my.card.lib.lite;

import android.app.FragmentManager;
import android.os.Bundle;

import my.card.lib.common.LangLib;
import my.card.lib.common.MyActivity;

//*****************************************************************************
//** 記憶遊戲 (主畫面)
//*****************************************************************************

/**
 * Hosts the memory game's play screen. The app chooses the play screen by overriding
 * GetGameMemoryPlayFragment.
 */
public class Game_Memory_Main extends MyActivity {
	public Game_Memory_Play objGamePlay = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A forced finish skips the layout and the game.
		if (!isForceFinishCardActivity) {
			LangLib.LanguageInit(this);
			setContentView(R.layout.game_memory_main);
			Init();
		}
	}

	public void Init() {
		// replace: after a rotation the restored old play screen is taken out, so only one is shown
		objGamePlay = GetGameMemoryPlayFragment();
		FragmentManager fm = getFragmentManager();
		fm.beginTransaction()
			.replace(R.id.flGameMemoryContainer, objGamePlay)
			.commit();
		fm.executePendingTransactions();	// 馬上加入
	}

	// 遊戲畫面，app 可改成自己的子類別
	public Game_Memory_Play GetGameMemoryPlayFragment() {
		// A subclass returns its own Game_Memory_Play here. A new instance is needed on every
		// call.
		return new Game_Memory_Play();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isForceFinishCardActivity) {
			LangLib.LanguageInit(this);
		}
	}
}
