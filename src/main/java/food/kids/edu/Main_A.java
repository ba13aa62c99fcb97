/*
 * Start screen for this app: it selects non-Pro mode and the cards_data_c09 card list, and sends
 * card and collection actions to Card_B and Coll_A1.
 */
package food.kids.edu;

import android.content.Intent;
import android.os.Bundle;

import my.card.lib.lite.Main;

public class Main_A extends Main {
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void Init(){
    	HasProVersion = false; //A版 or Pro
    	gv.Cards_Data_Array_ResId = R.array.cards_data_c09; //全部卡片（c-09）
    	// Both fields are assigned before super.Init() so they are already set when it runs.
    	super.Init();
    }
    
    @Override
    public void StartActivity_Card(Intent intent){
		//卡片详情
    	intent.setClass(Main_A.this,Card_B.class);
		startActivity(intent);
    }
    
    @Override
    public void StartActivity_Collection(Intent intent){
		//卡片馆
		intent.setClass(Main_A.this,Coll_A1.class);
		startActivity(intent);
    }
}
