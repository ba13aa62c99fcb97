/*
 * Customizes the library card-detail screen for this app. It marks the build as non-Pro and routes
 * the puzzle and collection actions to this package's Puzzle_C and Coll_A1.
 */
package food.kids.edu;

import android.content.Intent;
import android.os.Bundle;

import my.card.lib.lite.Card;

public class Card_B extends Card {

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        
    }
    
    @Override
    public void Init(){
    	HasProVersion = false; //A版 or Pro
    	super.Init();
    }
    
    @Override
    public void StartActivityForResult_Puzzle(Intent intent,Bundle bundle,int request_code){
    	//开始拼图
		bundle.putString("CardType", "a");
		intent.putExtras(bundle);
		// Uses startActivity, not startActivityForResult, so Puzzle_C returns no result here.
		intent.setClass(Card_B.this, Puzzle_C.class);
		startActivity(intent);
    }
        
    @Override
    public void StartActivity_Collection(Intent intent){
		//卡片馆
		intent.setClass(Card_B.this, Coll_A1.class);
		// Request code 2 identifies this launch when Coll_A1 returns a result.
		startActivityForResult(intent, 2);
    }
}
