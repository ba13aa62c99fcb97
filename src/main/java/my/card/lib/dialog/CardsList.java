/*
 * Builds and shows a full-screen translucent dialog holding a grid of cards, and reports a tapped
 * card's position to a caller-supplied listener. The card list comes from aryCardData, which the
 * grid adapter loads from resources only if it is still null. ShowDialog creates mDialog, so
 * CancelDialog only works after ShowDialog has run. Each cell's background follows the card's
 * state from gv.vm_card, and its picture is loaded from assets.
 */
package my.card.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;
import my.card.lib.common.MyTools;
import my.card.lib.common.VM_Card2;
import my.card.lib.ui.SquareFrameLayout;

public class CardsList {
	
    Context mContext; 
    GlobalVariable gv;
    
    public Dialog mDialog;
    public GridView gvCards;	
	/**
	 * A caller can fill this before ShowDialog to use its own list; otherwise the adapter loads it
	 * once and keeps it for later dialogs.
	 */
	public String[] aryCardData; 

	
	public CardsList(Context c) {    
    	mContext= c;
    	gv = (GlobalVariable) mContext.getApplicationContext();    	
               
    }	
		
	
	private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        public void onItemClick(int pos);
    }
    
    public void setOnItemClickListener(OnItemClickListener listener) {
    	onItemClickListener = listener;
    }  
    
    public void CancelDialog(){
    	mDialog.cancel();            
    }    
	
	public void ShowDialog(){
        mDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);  
        // Hardware volume keys change the music stream while the dialog has focus.
        mDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        mDialog.setContentView(R.layout.act_coll);                
        // Removes background dimming, so the screen behind the translucent dialog stays at full
        // brightness.
        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);        
        
        LinearLayout llMain = (LinearLayout) mDialog.findViewById(R.id.llMainMenu);

        gvCards = (GridView) mDialog.findViewById(R.id.gvCards);
    	gvCards.setAdapter(new GridViewAdapter(mContext));	    	
	    	
	    gvCards.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {		        
                    
		    	// With no listener set, taps on cards do nothing.
		    	if(onItemClickListener!=null)
		    		onItemClickListener.onItemClick(pos);
				                
			}
		});
	    
	    // A tap on the outer layout closes the dialog.
	    llMain.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
                mDialog.cancel();	                
			}
		});
	    
	    mDialog.show();				
	}
		
	
	
	
	//============================================================
	  // GridView Adapter
	  //============================================================	
		public class GridViewAdapter extends BaseAdapter {
		    Context mContext;
		    
		    public  GridViewAdapter(Context c) {
		       mContext = c;
		       
		       if(aryCardData==null){
		    	   // A resource id of 0 means none was set, so the library's default cards_data
		    	   // array is used.
		    	   if(gv.Cards_Data_Array_ResId==0){
		    		   aryCardData = c.getResources().getStringArray(R.array.cards_data);
		    	   }else{
		    		   aryCardData = c.getResources().getStringArray(gv.Cards_Data_Array_ResId);
		    	   }
		       }
		        
		    }
		    
		    public int getCount() {
				return aryCardData.length;
		    }

		    public Object getItem(int position) {
		        return position;
		    }

		    public long getItemId(int position) {
		        return position;
		    }

		    public View getView(int position, View convertView, ViewGroup parent) {	
		    	if(convertView == null) {		    		
		    		convertView = View.inflate(mContext, R.layout.coll_item, null);
				} 		    	
		    	
		    	try {	    		
		    		SquareFrameLayout sflItem = (SquareFrameLayout) convertView.findViewById(R.id.sflItem);

		    		// The card's state decides the cell background: Org, Black and GrayScale each
		    		// map to their own drawable, and any other state keeps the background the cell
		    		// already had.
		    		String CardName = gv.objAppData.GetCardName(aryCardData, position);
		    		switch(gv.vm_card.GetCardState(CardName)){
						case Org:
							sflItem.setBackgroundResource(R.drawable.cardslist_item_bg_3); 
							break;
						case Black:
							sflItem.setBackgroundResource(R.drawable.cardslist_item_bg); 
							break;					
						case GrayScale:
							sflItem.setBackgroundResource(R.drawable.cardslist_item_bg_2); 
							break;
					}
		    		
		    		//=== ObjectSamll image ===
		    		ImageView ivObjectSamll = (ImageView) convertView.findViewById(R.id.ivObjectSamll);
		    		// Only the text before the first "|" is used as the file name, so an entry
		    		// "Apple|x" loads "<CateID>/images/cards_a/Apple.png".
		    		String Name = aryCardData[position].split("\\|")[0];
					Bitmap bm = MyTools.getBitmapFromAsset(mContext, gv.CateID + "/images/cards_a/"+ Name +".png"); 
					ivObjectSamll.setImageBitmap(bm);	
					// In VisualMemory mode gv.vm_card sets the picture again, after the asset
					// bitmap has been placed.
					if(gv.vm_card.card_mode == VM_Card2.CardMode.VisualMemory)
						gv.vm_card.SetCardImage(ivObjectSamll, CardName);

		    		
		    	} catch (Exception e) {
					// Errors are only logged, and the cell is returned as far as it got.
					e.printStackTrace();
				}			
		    	
		    	
		        return convertView;
		    }

		}
		
    		
}
