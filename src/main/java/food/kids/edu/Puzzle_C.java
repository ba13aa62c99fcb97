package food.kids.edu;

import android.os.Bundle;

import my.card.lib.lite.Puzzle;

/**
 * Puzzle screen for this app. All behaviour comes from the base Puzzle.
 */
public class Puzzle_C extends Puzzle {

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
    }
}
