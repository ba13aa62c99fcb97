package food.kids.edu;

import android.os.Bundle;

/**
 * The parent is fully qualified because this class has the same simple name, Quiz.
 */
public class Quiz extends my.card.lib.lite.Quiz {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    }
	
	@Override
	public void Init() {
		super.Init();
	}
}
