/*
 * Shows the card collection as a grid, with one cell for each entry of a card-data string array,
 * and handles taps on it. Init must run before ProcEvent because the listeners attach to views
 * that Init looks up; when isForceFinishCardActivity is set, neither runs. A tap does one of two
 * things. If the launching intent's FROM extra is CARD_MENU, it returns the position to the caller
 * as CardNo. Otherwise it opens card detail through StartActivity_Card with PageNo, and subclasses
 * override that method to pick the target. onResume refreshes every cell from the current card
 * state.
 */
package my.card.lib.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import my.card.lib.R;
import my.card.lib.common.MyActivity;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;
import my.card.lib.common.VM_Card2;
import my.card.lib.ui.SquareFrameLayout;

//*****************************************************************************
//** 卡片馆
//*****************************************************************************

public class Coll extends MyActivity {
	public GridView gvCards;
	ImageView ibCollClose;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the force-finish flag is set, no layout is inflated and no listeners are attached.
        if (!isForceFinishCardActivity) {
	        setContentView(R.layout.act_coll2);
	        Init();
	        ProcEvent();
        }
    }
    
    public void Init(){
    	//Grid
    	gvCards = (GridView) findViewById(R.id.gvCards);
    	// The adapter loads its card list once, in its constructor.
    	gvCards.setAdapter(new GridViewAdapter(this));
    	//Close
    	ibCollClose = (ImageView)findViewById(R.id.ibCollClose);
    	MyTools.addClickEffectToImageView(ibCollClose);
    }
    
    public void ProcEvent(){
    	//Close
    	ibCollClose.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				onBackPressed();
			}});  	
    	//Grid
    	gvCards.setOnItemClickListener(new GridView.OnItemClickListener() {
        	@Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                    long id) {
        			GoInto(pos);
            }
        });
    }
    
    @Override
    public void onResume(){
    	super.onResume();
    	((GridViewAdapter)gvCards.getAdapter()).notifyDataSetChanged(); //更新Grid Item数据
    }
    
    public void GoInto(int pos){
    	gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
    	
    	Bundle bData = this.getIntent().getExtras();
    	String FROM="";
    	if (bData != null){
    		FROM=bData.getString("FROM");
    	}
    	
    	// A missing extras bundle leaves FROM empty, and a missing key makes it null. Calling
    	// equals on the literal handles both, so either case opens card detail.
    	if ("CARD_MENU".equals(FROM)){
    		//返回
    		Intent intent = new Intent();
    		Bundle bundle = new Bundle();
    		// The position is the zero-based grid index, so tapping the third cell returns CardNo
    		// 2.
    		bundle.putInt("CardNo", pos);
	        intent.putExtras(bundle);
	        setResult(RESULT_OK, intent);
    		// Finishing delivers RESULT_OK and CardNo to the activity that started this one for a
    		// result.
    		finish();
    	}else{
    		//卡片详情

    		Intent intent = new Intent();
    		Bundle bundle = new Bundle();
    		bundle.putInt("PageNo", pos);
	        intent.putExtras(bundle);
    		// This method is empty here, so a tap opens nothing unless a subclass overrides it.
    		StartActivity_Card(intent);
    		// Slides the new screen in from the right once the subclass has started it.
    		overridePendingTransition(R.anim.slide_in_right2, R.anim.slide_out_left2);
    	}
    }
        
    public void StartActivity_Card(Intent intent){
    	//开始卡片详情
    }
   
	public class GridViewAdapter extends BaseAdapter {
        public Context mContext;
        public String [] aryCardData;
        public GridViewAdapter(Context c){
        	mContext = c;
        	
        	if (aryCardData==null){
        		// An id of 0 means no override, so the library's own cards_data array is used.
        		if (gv.Cards_Data_Array_ResId==0){
        			aryCardData = c.getResources()
        					.getStringArray(R.array.cards_data);
        		}else{
        			aryCardData = c.getResources()
        					.getStringArray(gv.Cards_Data_Array_ResId);
        		}
        	}
        }

		@Override
		public int getCount() {
			return aryCardData.length;
		}

		@Override
		public Object getItem(int position) {
			// Items are identified only by position: getItem and getItemId both return the index.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 创建一个新View，或者复用一个已存在的：convertView
			if (convertView == null) {
				// Recycled views skip inflation and are rebound below.
				convertView = View.inflate(mContext, R.layout.coll_item, null);
			} 
			try{
			// 获取组件实例
				SquareFrameLayout sflItem = (SquareFrameLayout) convertView.findViewById(R.id.sflItem);
				// Default background, kept unless VisualMemory mode picks a state-specific one
				// below.
				sflItem.setBackgroundResource(R.drawable.cardslist_item_bg_3);
			String CardName = gv.objAppData.GetCardName(aryCardData,position);

			// The background is only chosen by card state in VisualMemory mode; unlisted states
			// keep the default.
			if (gv.vm_card.card_mode == VM_Card2.CardMode.VisualMemory){
			//Gray or Colorful
			switch (gv.vm_card.GetCardState(CardName))
			{
				case Org:
					sflItem.setBackgroundResource(R.drawable.cardslist_item_bg_finish);
					break;
				case Black:
					sflItem.setBackgroundResource(R.drawable.cardslist_item_bg);
					break;
				case GrayScale:
					sflItem.setBackgroundResource(R.drawable.cardslist_item_bg_2);	
					break;
				default:
					break;
			}
			}
			
			ImageView ivObjectSamll = (ImageView) convertView.findViewById(R.id.ivObjectSamll);			
			// The image name is the text before the first '|' in the entry. For an entry "x|y",
			// the code loads the asset gv.CateID + "/images/cards_a/x.png".
			String Name = aryCardData[position].split("\\|")[0];
			Bitmap bm = MyTools.getBitmapFromAsset(mContext, gv.CateID + "/images/cards_a/" + Name + ".png");
			ivObjectSamll.setImageBitmap(bm);
			
			if (gv.vm_card.card_mode==VM_Card2.CardMode.VisualMemory){
				// Runs after the bitmap is set, so in VisualMemory mode this call has the last
				// word on the image view.
				gv.vm_card.SetCardImage(ivObjectSamll,CardName);
			}
			
			}catch(Exception e){e.printStackTrace();}
			// Any failure while binding is printed, and the view is still returned, possibly only
			// partly filled.
			return convertView;
		}
	}
}
