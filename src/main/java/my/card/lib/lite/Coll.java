/*
 * Runs the lite collection grid, which adds a banner ad and shows locked cards as placeholder
 * tiles. Init sets the locked-aware grid adapter and then creates a separate AD_Manager for the
 * collection placement. The lifecycle overrides pass resume, pause and destroy to its banner view
 * when ads are active.
 */
package my.card.lib.lite;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import my.card.lib.lite.common.AD_Manager;

public class Coll extends my.card.lib.activity.Coll 
{
    public  AD_Manager objAD_Manager;
    
	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		// objAD_Manager is created in InitAd, which this code reaches through Init, so it is
		// expected to be set by the time super.onCreate returns.
		if(!isForceFinishCardActivity && !objAD_Manager.isRemoveAD())
          LoadBannerAd();	
	}
	
	@Override 
	public void Init()
	{ 
	  super.Init();	
      gvCards.setAdapter(new myGridViewAdapter(this));
	  InitAd();
	}
	
	public void InitAd()
	{
	  try
	  {
		// This screen uses its own manager instance instead of the shared one in the application
		// object.
		objAD_Manager = new AD_Manager(this);
		objAD_Manager.AdBannerPlace=AD_Manager.AD_Banner_Place.Collection;
	    RelativeLayout rlAdView = (RelativeLayout) findViewById(R.id.rlAdView);
        if(!objAD_Manager.isRemoveAD())
        {
      	 objAD_Manager.mActivity=this;
		 View adView = objAD_Manager.InitBannerAD();
	     rlAdView.addView(adView);	
        }
        else
        {
		  rlAdView.setVisibility(View.GONE);
        }  
	  }	
      catch(Exception ex) 
      {   	
        // Any ad setup failure is only printed, so the grid itself keeps working without a banner.
        System.out.println("load ad error: " + ex.getMessage());   	   	
      }
	}
	
	@Override 
	public void ProcEvent()
	{
		super.ProcEvent();		
	}

	public void LoadBannerAd()
	{
		objAD_Manager.LoadBannerAd();
	}
		
  ////////////////////////////////Adapter////////////////////////////////////////////  
  public class myGridViewAdapter extends my.card.lib.activity.Coll.GridViewAdapter
  {
	public myGridViewAdapter(Context c)
	{
		super(c);
	}
	
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        View v=null;        
        if(objAD_Manager.isCardLock(position))
        {
          // Locked positions always inflate a new lock tile and don't reuse convertView.
          v = View.inflate(mContext, R.layout.coll_lock_item, null);
        }
        else
        {
     	  v = super.getView(position, convertView, parent);
        }  
        return v;
    }
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    if(!isForceFinishCardActivity && !objAD_Manager.isRemoveAD())
    {
      // AdView_AdMob can be null, so each lifecycle call is guarded before it is forwarded.
      if(objAD_Manager.AdView_AdMob!=null)
        objAD_Manager.AdView_AdMob.resume();    	  
    }
  }
  
  @Override
  public void onPause()
  {
		if(!isForceFinishCardActivity && !objAD_Manager.isRemoveAD())
	    {
			if(objAD_Manager.AdView_AdMob!=null)
	          objAD_Manager.AdView_AdMob.pause();
	    }		 
		super.onPause();		
  }
  
  @Override
  public void onDestroy()
  {
    if(!isForceFinishCardActivity && !objAD_Manager.isRemoveAD())
    {
      if(objAD_Manager.AdView_AdMob!=null)
        objAD_Manager.AdView_AdMob.destroy();    	  
    }
    super.onDestroy();	
  }
  
}
