/*
 * Shows a grid of app entries drawn from three shared icon lists on gv.myAppBar, taken in the
 * order NotExist_New, NotExist, then Exist. Init must run before ProcEvent and onResume, since
 * both use the grid it looks up. Taps are passed on to the app bar's own item listener, so this
 * screen handles only display. Each cell shows a copy of the first child of a stored icon layout,
 * never the stored layout itself.
 */
package my.card.lib.common;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;

import my.card.lib.R;
import my.card.lib.myappbar.LoaderAppIcon;
import my.card.lib.myappbar.LoaderImageView;
import my.card.lib.ui.SquareFrameLayout;

public class x_MyApps extends MyActivity {

	
    public GridView gvCards;	

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.x_myapps_main);

        Init();
        // The click listener is attached after Init because it needs gvCards to exist.
        ProcEvent();        
		
    }
    
    public void Init(){

    	gvCards = (GridView) findViewById(R.id.gvMyApps);
    	gvCards.setAdapter(new GridViewAdapter(this));	    	    
		
    }   
    
    public void ProcEvent(){    
    	gvCards.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		    	// Reuses the app bar's listener, so positions here must match the list order used
		    	// by getView.
		    	gv.myAppBar.AppItemClickListener.onItemClick(parent, v, position, id);
			}
		});
    }
    
	@Override
	public void onResume(){
		super.onResume();	
		((GridViewAdapter) gvCards.getAdapter()).notifyDataSetChanged();
	}
	
    
    
  //============================================================
  // GridView Adapter
  //============================================================	
	public class GridViewAdapter extends BaseAdapter {
	    Context mContext;	
		    
	    public  GridViewAdapter(Context c) {
	       mContext = c;	        
	       
	    }
	    
	    /**
	     * Total cells are the three list sizes added together, matching the order used in getView.
	     */
	    public int getCount() {			
			return gv.myAppBar.alObjs_NotExist_New.size()+gv.myAppBar.alObjs_NotExist.size()+gv.myAppBar.alObjs_Exist.size();
	    }
	
	    public Object getItem(int position) {
	        return position;
	    }
	
	    public long getItemId(int position) {
	        return position;
	    }
	
	    public View getView(int position, View convertView, ViewGroup parent) {	
	    	if(convertView == null) {		    		
	    		convertView = View.inflate(mContext, R.layout.x_myapps_item, null);
			} 	 
	    	
	    	try {	    		
	    		SquareFrameLayout sflItem = (SquareFrameLayout) convertView.findViewById(R.id.sflItem);
	    		// Clears whatever a recycled cell showed before, so an old icon never stays beside
	    		// or under the new one.
	    		sflItem.removeAllViews();

	    		FrameLayout flIcon = null;
	    		// The position is mapped onto the three lists laid end to end: with sizes 2, 3 and
	    		// 4, position 6 fails the first two tests (6 ≥ 2, 6 ≥ 5) and picks Exist index 6 −
	    		// 2 − 3 = 1.
	    		if(gv.myAppBar.alObjs_NotExist_New!=null && position < gv.myAppBar.alObjs_NotExist_New.size()){
	    			flIcon = gv.myAppBar.alObjs_NotExist_New.get(position);
	    		}
	    		else if(gv.myAppBar.alObjs_NotExist!=null && position < gv.myAppBar.alObjs_NotExist_New.size()+gv.myAppBar.alObjs_NotExist.size()){
	    			flIcon = gv.myAppBar.alObjs_NotExist.get(position -gv.myAppBar.alObjs_NotExist_New.size());
	    		}
	    		else if(gv.myAppBar.alObjs_Exist!=null && position < gv.myAppBar.alObjs_NotExist_New.size()+gv.myAppBar.alObjs_NotExist.size()+gv.myAppBar.alObjs_Exist.size()){
	    			flIcon = gv.myAppBar.alObjs_Exist.get(position -gv.myAppBar.alObjs_NotExist_New.size()-gv.myAppBar.alObjs_NotExist.size());
	    		}

	    		
	    		if(flIcon!=null){
		    		// The cell gets a cloned view rather than the stored layout, so the stored
		    		// view is never moved into this grid.
		    		if(flIcon.getChildAt(0) instanceof LoaderAppIcon){
		    			LoaderAppIcon AppIconExist = (LoaderAppIcon) flIcon.getChildAt(0);	
		        		FrameLayout flIconExist = AppIconExist.CloneView(true);	    
		        		sflItem.addView(flIconExist);
		    		}
		    		else if(flIcon.getChildAt(0) instanceof LoaderImageView){
		    			LoaderImageView AppIconNotExist = (LoaderImageView) flIcon.getChildAt(0);	
		        		FrameLayout flIconNotExist = AppIconNotExist.CloneView();	    
		        		// Only the LoaderImageView copy is null-checked before it is added; a null
		        		// leaves the cell empty.
		        		if(flIconNotExist!=null) sflItem.addView(flIconNotExist);
		    		}
	    		}    		

	    	} catch (Exception e) {
				// Any failure is only logged, and the cell is still returned, possibly blank.
				e.printStackTrace();
			}			
	    	
	    	
	        return convertView;
	    }
	
	}


}
