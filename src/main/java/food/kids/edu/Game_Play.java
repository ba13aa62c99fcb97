/*
 * Play fragment for the memory game whose creation and setup overrides only delegate to the
 * library base class.
 */
package food.kids.edu;

import android.os.Bundle;

import my.card.lib.lite.Game_Memory_Play;

public class Game_Play extends Game_Memory_Play {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void Init(){
		super.Init();
	}

}
