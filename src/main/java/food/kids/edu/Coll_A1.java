/*
 * Collection screen that opens card details in Card_B, keeping the extras already on the intent.
 */
package food.kids.edu;

import android.content.Intent;
import android.os.Bundle;

import my.card.lib.lite.Coll;

public class Coll_A1 extends Coll {
       
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void StartActivity_Card(Intent intent){
		//卡片详情
    	intent.setClass(Coll_A1.this,Card_B.class);
		startActivity(intent);
    }
}
