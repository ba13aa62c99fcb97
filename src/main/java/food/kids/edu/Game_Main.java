/*
 * Memory-game activity that hands creation and setup straight to its library base class and adds
 * only its choice of play fragment.
 */
package food.kids.edu;

import android.os.Bundle;

import my.card.lib.lite.Game_Memory_Play;
import my.card.lib.lite.Game_Memory_Main;

public class Game_Main extends Game_Memory_Main {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void Init() {
		super.Init();
	}

	@Override
	public Game_Memory_Play GetGameMemoryPlayFragment() {
		// Each call builds a fresh Game_Play instance.
		return new Game_Play();
	}

}
