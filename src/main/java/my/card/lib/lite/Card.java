/*
 * Runs the lite card-viewing screen: it extends the base card activity with banner, full-screen
 * and reward ads, locked cards and a draw-pen state driven by the shared GlobalVariable's ad and
 * promo managers. Init binds the shared AD_Manager to this activity before the base Init runs,
 * then puts the banner view into rlAdView. ProcEvent swaps the gallery selection and puzzle button
 * listeners for ad-aware wrappers that call the base listeners first and then update ad counters,
 * banner visibility and the pen. Locked cards get their own lock layout from myViewAdapter, and
 * the lifecycle overrides forward pause, resume and destroy to the ad manager unless the activity
 * is being force-finished.
 */
package my.card.lib.lite;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.reward.RewardItem;

import my.card.lib.EcoGallery.EcoGalleryAdapterView;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;
import my.card.lib.lite.app.GlobalVariable;
import my.card.lib.lite.common.AD_Manager;
import my.card.lib.lite.common.Promo_Manager;

public class Card extends my.card.lib.activity.Card
{
  public GlobalVariable gv;
  public AD_Manager objADMgr;
  ProgressDialog pgDlg;
  public RelativeLayout rlAdView=null;
  public TextView tvFun2 = null;
  public EcoGalleryAdapterView.OnItemSelectedListener GallerySelected_Ad = null;  
  public View.OnClickListener LockBtnClick = null;
  public View.OnClickListener RewardBtnClick = null;
  public View.OnClickListener PuzzleBtnClick_Ad=null;
  /**
   * Holds gv.AdditionCardsCount as it was on the first GetTotalCards call; -1 means it has not
   * been captured yet.
   */
  int keepAdditionCardsCount =-1;
  
  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) 
  {
	Log.e("Card_Ad", "onCreate");
	// gv must be set before super.onCreate, because the overridden Init reads it.
	gv = (GlobalVariable)getApplication();
    super.onCreate(savedInstanceState);
    // objADMgr is only assigned in Init, so this check depends on Init having run during
    // super.onCreate.
    if(!isForceFinishCardActivity && !objADMgr.isRemoveAD())
      LoadBannerAd();	
  }
  
  @Override
  public void Init()
  {
	gv.AdditionCardsCount=1;
	rlAdView = (RelativeLayout) findViewById(R.id.rlAdView);
	
	// Points the shared manager at this activity before anything uses it, because the same manager
	// instance is shared through the application object.
	gv.objADMgr.mContext=this;
	gv.objADMgr.mActivity=this;
	
    objADMgr = gv.objADMgr;
    objADMgr.AdBannerPlace = AD_Manager.AD_Banner_Place.Card;
    if(objADMgr.isRewardADFunEnabled)
    	objADMgr.InitRewardAD(true);    

    super.Init();
    
    if(gv.objPromoMgr.isShowMoreAppsButton())
       myCardMenu.ibtnMoreApp.setVisibility(View.VISIBLE);	
    else
       myCardMenu.ibtnMoreApp.setVisibility(View.INVISIBLE);
    
    tvFun2 = (TextView) findViewById(R.id.tvFun2);
    // Replaces the base adapter so that locked cards get the lock layout.
    g.setAdapter(new myViewAdapter(this));
	try 
    {
	  if(!objADMgr.isRemoveAD()) 
      {
     	 objADMgr.mActivity = this;
     	 objADMgr.InitFullAD();     	 
	     View adView = objADMgr.InitBannerAD();	     		   					   		           		   
	     rlAdView.addView(adView);		 
      }
	  else
      {
		  rlAdView.setVisibility(View.GONE);  	  
      }	  
    } 
    catch(Exception ex) 
    {   	
     	System.out.println("load ad error: " + ex.getMessage());   	   	
    }
  }
  
  /**
   * The tag set here is read back by ProcFun2ButtonClickEvent. It holds either the enum or the
   * string "LOCK", and valueOf(toString()) recovers the state from both because an enum's default
   * toString is its name.
   */
  void setDrawPen(int CardIdx)
  {
	  Promo_Manager.DrawPenState state =  gv.objPromoMgr.getDrawPenState(CardIdx);
	  ibFun2.setTag(state);
	  int t=0;
	  switch(state)
	  {
	    case NORMAL: 
	    	ibFun2.setImageResource(R.drawable.pen_off);  
	    	ibFun2.setVisibility(View.VISIBLE);
			tvFun2.setVisibility(View.INVISIBLE);		    	
			myDrawView.setEnabled(false);
		break;	    	
	    case LOCK:	    	
	    	ibFun2.setVisibility(View.VISIBLE);
	        ibFun2.setImageResource(R.drawable.pen_lock);	    	 
			ibFun2.setTag("LOCK");	
			tvFun2.setVisibility(View.VISIBLE);		    	
			// Counts the cards still unfinished. For example, 30 total and 12 finished shows 18.
			t = gv.objAppData.getTotalCardsCount(null, true) - gv.objAppData.getFinishCount();
			tvFun2.setText(t+"");
			myDrawView.setEnabled(false);
	    	break;
	    case GONE:
	    	ibFun2.setVisibility(View.GONE);
	    	tvFun2.setVisibility(View.GONE);
			myDrawView.setEnabled(false);	    	
	    	break;	    	
	  }	  
  }  
  
  @Override
  public void  StartActivityForResult_Puzzle(Intent intent,Bundle bundle,int request_code)
  {
      bundle.putString("CardType", "a");
      intent.putExtras(bundle);
      intent.setClass(this, Puzzle.class);
      startActivityForResult(intent,request_code);
  }
    
  @Override
  public void AllPuzzleFinish()
  {
	objADMgr.isClickAd = false;
	super.AllPuzzleFinish();
  }
  
  @Override
  public int GetTotalCards()
  {
	// The value is captured once so that repeated calls don't keep subtracting. With 20 cards and
	// a captured count of 1, the result is 21 when the promo card shows and 20 when it is hidden.
	if(keepAdditionCardsCount==-1)
		keepAdditionCardsCount = gv.AdditionCardsCount;
	
	if(gv.objPromoMgr.isShowPromoCard())
     gv.AdditionCardsCount=keepAdditionCardsCount;
	else
	 gv.AdditionCardsCount=keepAdditionCardsCount - 1;	
	
    return aryCardsData.length + gv.AdditionCardsCount;
  }  
  
  @Override
  public void SetCardMenuState(boolean open,boolean animate)
  {
	  if(gv.objPromoMgr.isShowMoreAppsButton())
	         myCardMenu.ibtnMoreApp.setVisibility(View.VISIBLE);
	  else
	  	     myCardMenu.ibtnMoreApp.setVisibility(View.INVISIBLE);
	  if(myCardMenu.getVisibility()==View.VISIBLE)	  	    
	  {
		  myCardMenu.mainPanel.setOpen(open,animate);    	  
	  }
  }
  
  @Override
  public void ProcEvent()
  {
	super.ProcEvent();
	
	objADMgr.setOnADManagerListener(new AD_Manager.OnAD_ManagerListener() 
	{
		@Override
		public void onRewardAdLoaded() 
		{
		}
		@Override
		public void onLoadAdDataFinish() 
		{			
			
		}
		@Override
		public void onLoadAdDataFail() 
		{			
			
		}
		@Override
		public void onGetRewardAd(RewardItem item) 
		{
			((ViewAdapter)g.getAdapter()).notifyDataSetChanged();			
		}
    });	

	GallerySelected_Ad = new EcoGalleryAdapterView.OnItemSelectedListener() 
	{
        public void onItemSelected(EcoGalleryAdapterView<?> parent, View view, int pos, long id) 
        {
    		GallerySelected.onItemSelected(parent, view, pos, id);    		
    		// Only regular cards advance the full-ad counter. With 21 items and 1 addition card,
    		// positions 0 to 19 count and position 20 does not.
    		if(pos < g.getAdapter().getCount() - gv.AdditionCardsCount)
    		{
    		  objADMgr.CheckFullAd(1);
    		  Log.e("GallerySelected_Ad", "pos/FullAdCount:"+pos+"/"+objADMgr.FullAdCount);
    		}
    		SetBannerADVisible(pos);    		
    		setDrawPen(pos);
    		//check AD lock card
    		gv.objPromoMgr.isLockCard(pos);
    		objADMgr.CheckRewardAd(1);
        }
        public void onNothingSelected(EcoGalleryAdapterView<?> parent) 
        {
        }
    };
    
    PuzzleBtnClick_Ad = new View.OnClickListener() 
	{
	  @Override 
	  public void onClick(View v) 
      {
		int pos = g.getSelectedItemPosition();
    	// The full-ad count is added and the banner hidden only when the card is allowed to open
    	// its puzzle.
    	if(CheckPuzzleRunOrNot(pos)	)
    	{
	    	objADMgr.AddFullCount(1);
	    	PuzzleBtnClick.onClick(v);
    		RemoveAD();    	
    	}
      }
	};

	LockBtnClick = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());			  	
		    builder.setTitle(R.string.InfoTitle2);		    
		    builder.setMessage(R.string.ProMsg);		    
		    builder.setPositiveButton("Close", new DialogInterface.OnClickListener() 
		    {					        
		        @Override
		        public void onClick(DialogInterface dialog, int which) 
		        {
		        	
		        }
		    });
	
		   builder.setNegativeButton("PRO Version", new DialogInterface.OnClickListener() 
		    {					        
		        @Override
		        public void onClick(DialogInterface dialog, int which) 
		        {
		        	gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
		        	// Builds a market URL from the package name stored in the "ProVerPackageName"
		        	// string resource. If no app handles the market scheme, the catch below opens
		        	// a web store URL instead.
		        	String strMarketUrl = "market://details?id=" + getContext().getString(MyTools.getResourceIdByName(getContext(),"string", "ProVerPackageName"));
		  			try 
		  			{
		  				getContext().startActivity(new Intent( Intent.ACTION_VIEW, Uri.parse( strMarketUrl )));
		  			} 
		  			catch (ActivityNotFoundException e)
		  			{
		  				getContext().startActivity(new Intent( Intent.ACTION_VIEW, Uri.parse( "http://play.google.com/store/apps/details?id=" +getContext().getPackageName() )));
		  			}		        	
		        }
		    });
		   builder.show();
		}
	};
   
	RewardBtnClick = new View.OnClickListener() 
    {
        @Override
        public void onClick(View v) 
        {
        	// The reward key is the selected gallery position as a string, for example "7".
        	String key = "" + g.getSelectedItemPosition();
        	objADMgr.ShowRewardAD2(key);
        }
    };	
	
	ibtnPuzzle.setOnClickListener(PuzzleBtnClick_Ad);
	g.setOnItemSelectedListener(GallerySelected_Ad);
  }
  
  
  @Override
  public void ProcFun2ButtonClickEvent(View v)
  {
    // Locked pens show a message instead of toggling drawing, and every other state goes to the
    // base behaviour.
    switch(Promo_Manager.DrawPenState.valueOf(v.getTag().toString()))
    {
	  case LOCK: MyTools.ShowDialog2(getContext(), R.string.InfoTitle2, R.string.DrawPen_Lock_Msg);break;
	  default:
		  super.ProcFun2ButtonClickEvent(v);
    }
  }
  
  
  void SetBannerADVisible(int pos)
  {
	if(!gv.objPromoMgr.isShowCardBannerAD())	    		
	{
	  rlAdView.setVisibility(View.GONE);
	}
	else
	{
	  // When addition cards exist, the last gallery item uses INVISIBLE instead of GONE, so the
	  // banner keeps its space in the layout.
	  if(gv.AdditionCardsCount > 0 && pos == g.getAdapter().getCount() - 1)
		  rlAdView.setVisibility(View.INVISIBLE);
		else
		{
		  rlAdView.setVisibility(View.VISIBLE);			
		}
	}	
  }
  
  public void LoadBannerAd()
  {
	objADMgr.LoadBannerAd();
  }
  
  public void ShowBannerAD(long delayMillis)
  {
	if(!gv.objPromoMgr.isShowCardBannerAD())	    		
	{
	  rlAdView.setVisibility(View.GONE);
	}
	else
	if(!objADMgr.isRemoveAD())
	{
	  // The banner appears after delayMillis, and is only shown when the promo manager allows card
	  // banners and ads aren't removed.
	  new Handler().postDelayed(new Runnable()
	  {
		  public void run() 
		  {
			  rlAdView.setVisibility(View.VISIBLE);
		  }
	  }, delayMillis);		
	}
  }

  @Override
  public boolean isFinishAllPuzzleCheck()
  {
	if(gv.vm_card.isFinishAllPuzzles)
  	  return true;
    else
    {
      for(int i = 0; i < aryCardsData.length; i++)
      {
    	// Locked cards are skipped, so finishing every unlocked card counts as finishing all
    	// puzzles.
    	if(objADMgr.isCardLock(i) == false)
    	{
    	  String CardName = gv.objAppData.GetCardName(aryCardsData,i);
    	  if(gv.vm_card.isFinishCheck(CardName)==false) 
    		  return false;		
    	}
      }                
      return true; 
    }
  }  
  
  @Override
  public boolean CheckSpeechRunOrNot(int CardIdx)
  {
	if(!objADMgr.isRemoveAD())
	{
	  // Without removed ads, cards whose index is below OfflineCards open offline and the rest
	  // need internet. With OfflineCards 5, card 3 opens offline while card 7 shows the
	  // no-connection dialog. A reachable but locked card shows the suggestion dialog.
	  if(CardIdx < objADMgr.OfflineCards || MyTools.isInternetConnected(this))
      {
	        if(gv.objPromoMgr.isLockCard(CardIdx))
	        {
	          MyTools.ShowDialog2(getContext(), R.string.InfoTitle2, R.string.Suggest_Title);
	          return false;
	        }	        
      }
      else
      {
	        MyTools.ShowDialog2(getContext(), R.string.InfoTitle2, R.string.NoInternetConnected);
		    return false;	        
      }		
	}
    return true;	
  }

  @Override
  public boolean CheckPuzzleRunOrNot(int CardIdx)
  {
    if(!objADMgr.isRemoveAD())
    {
      // Uses the same offline/internet/lock rules as CheckSpeechRunOrNot, but for starting a
      // puzzle.
      if(CardIdx < objADMgr.OfflineCards || MyTools.isInternetConnected(this))      
      {
        if(gv.objPromoMgr.isLockCard(CardIdx))
        {
           MyTools.ShowDialog2(this, R.string.InfoTitle2, R.string.Suggest_Title);		            	  
           return false;  
        }        
      }
      else
      {
        MyTools.ShowDialog2(this, R.string.InfoTitle2, R.string.NoInternetConnected);
        return false;
      }
    }     
    return true;
  }
  
  @Override
  public void onFinishAnimationStart()
  {
	super.onFinishAnimationStart();
	// The banner is hidden for the finish animation and shown again, after gv.DelayTime, by
	// onFinishAnimationEnd.
	rlAdView.setVisibility(View.GONE);  	
  }
  
  @Override
  public void onFinishAnimationEnd()
  {
	super.onFinishAnimationEnd();
    ShowBannerAD(gv.DelayTime);
  }

  public void RemoveAD()
  {
	if(!objADMgr.isRemoveAD())	  
	{
	  // The banner is hidden one second later rather than at once.
	  new Handler().postDelayed(new Runnable()
	  {
		  public void run() 
		  {
			rlAdView.setVisibility(View.GONE);
		  }
	  }, 1000);
	}
  }
  
  @Override
  public void onResume()
  {
    Log.e("Card_Ad", "onResume");
    super.onResume();
    setDrawPen(g.getSelectedItemPosition());
    if(!isForceFinishCardActivity)
    {
      objADMgr.onResume();	
      // The banner is shown at once only when PuzzleFinish_CardIDX is -1; otherwise it stays as
      // the finish-animation handlers leave it.
      if(gv.PuzzleFinish_CardIDX==-1)
        ShowBannerAD(0);
    }      
  }
  @Override
  public void onStop()
  {
    Log.e("Card_Ad", "onStop");	  
    super.onStop();  
  }
  
  @Override
  public void onPause()
  {
	Log.e("Card_Ad", "onPause");
	if(!isForceFinishCardActivity)
	{
	  // The click-ad flag is cleared unless the pause comes from opening a puzzle.
	  if(!isClickPuzzle)
	    objADMgr.isClickAd =false;
	  objADMgr.onPause();
	}    
	super.onPause();	
  }
  
  @Override
  public void onDestroy()
  {
	Log.e("Card_Ad", "onDestroy");
	if(!isForceFinishCardActivity)
      objADMgr.onDestroy(); 
    super.onDestroy();
  } 
  
  @Override
  public void onBackPressed()
  {
	gv.objPromoMgr.checkRatePromo = true;
    super.onBackPressed();
  }
  
  
  ///////////////////////////////////Adapters/////////////////////////////  
  public class myViewAdapter extends my.card.lib.activity.Card.ViewAdapter
  {
	public myViewAdapter(Context c)
	{
		super(c);
	}
	
    /**
     * Locked positions inflate a fresh lock layout and show a card number such as "5 / 20" for pos
     * 4 of 20 cards. Tapping the image opens the upgrade dialog, and the reward button shows only
     * when reward ads are enabled and not removed. Other positions use the base card view.
     */
    public View getView(int pos, View convertView, ViewGroup parent)
    {
   	  View v = null; 
   	  if(gv.objPromoMgr.isLockCard(pos))
   	  {
   		v = getCardRootLayout(convertView,View.inflate(mContext, R.layout.card_view_lock, null));
   		TextView tvCardNo  = (TextView) v.findViewById(R.id.tvCardNo);
   		tvCardNo.setText((pos +1) +" / "+aryCardsData.length);
   		ImageView ivCard = (ImageView)v.findViewById(R.id.ivCard);
   		ivCard.setOnClickListener(LockBtnClick);
   		
   		ImageButton ibRewardAD = (ImageButton) v.findViewById(R.id.ibRewardAD);
   		if( objADMgr.isRewardADFunEnabled && !objADMgr.isRemoveAD())
   		{
   	  		ibRewardAD.setVisibility(View.VISIBLE);
   	  		ibRewardAD.setOnClickListener(RewardBtnClick);	   			
   		}
   		else
   		{
   		  ibRewardAD.setVisibility(View.INVISIBLE);	
   		}
   	  }
   	  else
   	  {
   		  v = super.getView(pos, convertView, parent);
   	  }
   	  return v;        	
    }
  }

}
