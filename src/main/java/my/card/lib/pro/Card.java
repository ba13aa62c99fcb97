/*
 * Adds an auto-run mode to the card screen that plays each card by clicking the screen's own
 * buttons on timers. When a step ends (page shown, speech done, fun button handled), AutoRun picks
 * the next action and DelayRun posts it on mHandler. The posted click then leads to a selection or
 * completion callback that calls AutoRun again. AutoRunMode and AutoRunIsPause gate every step.
 * ProcEvent needs ibtnAutoRun and mHandler, which Init creates.
 */
package my.card.lib.pro;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import my.card.lib.EcoGallery.EcoGalleryAdapterView;
import my.card.lib.R;
import my.card.lib.common.LangLib;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;
import my.card.lib.ui.AutofitTextView;

public class Card extends my.card.lib.activity.Card {

	public boolean AutoRunMode =false;
	public boolean AutoRunIsPause =false;
	public boolean AutoRunPauseButtonClick =false;
	public boolean AutoRunRunButtonClick =false;
	public boolean isFun0SupportAutoRun = true; 
	public boolean isFun1SupportAutoRun = true;
	/**
	 * One-shot flag. The next AutoRun call ignores its step, clears this flag and schedules Next
	 * after 3000 ms.
	 */
	public boolean isForceAutoRunNext = false;
	
	/**
	 * When true, the second speech plays even if the resource language is English.
	 */
	public boolean isForceAutoRunSpeech2 = false;
	
	public ImageButton ibtnAutoRun = null;
	public Handler mHandler;
	public EcoGalleryAdapterView.OnItemSelectedListener GallerySelected_Pro = null;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(isForceFinishCardActivity)
		{
		}
	}
	@Override
	public void Init() {
		// The layout is set first so findViewById below can find ibtnAutoRun.
		setContentView(R.layout.act_card);
		super.Init();
				
		myCardMenu.ibtnMoreApp.setVisibility(View.INVISIBLE);
		
		ibtnAutoRun = (ImageButton) findViewById(R.id.ibtnAutoRun);
		
		mHandler = new Handler();
		
		// Auto-run is on only when the AutoRun extra ends with Y, such as "Y". The card menu and
		// drawing are then turned off.
		String AutoRun = getIntent().getExtras().getString ("AutoRun");
    	if(AutoRun != null && AutoRun.endsWith("Y"))
    	{
    		AutoRunMode = true;   
    		myCardMenu.Visibleable = false;
    		
    		isMyDrawEnabled = false;
    	}
	}		
	@Override
	public void ProcEvent() {
		super.ProcEvent();

		// Wraps the base GallerySelected listener. In auto-run, a new page stops any speech still
		// playing and restarts the cycle at NextPage.
		GallerySelected_Pro = new EcoGalleryAdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(EcoGalleryAdapterView<?> parent,
					View view, int pos, long id) {
				GallerySelected.onItemSelected(parent, view, pos, id);
				
				if(AutoRunMode && !AutoRunIsPause){
					
					if(mpSpeech1.isPlaying())
					{
						mpSpeech1.stop();
						mpSpeech1.reset(); // 使MediaPlayer對象返回未初始化的狀態
					}
					
					if(mpSpeech2.isPlaying())
					{
						mpSpeech2.stop();
						mpSpeech2.reset(); // 使MediaPlayer對象返回未初始化的狀態
					}					

					AutoRun(AutoRunStep.NextPage);				
				}

			}
			@Override
			public void onNothingSelected(EcoGalleryAdapterView<?> parent) {

			}
		};		

		g.setOnItemSelectedListener (GallerySelected_Pro);
		
		// Each completion first runs the base listener, then advances the cycle unless it is
		// paused.
		mpSpeech1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {	
			@Override
			public void onCompletion(MediaPlayer mp) {
				Speech1_CompletionListener.onCompletion(mp);
				if(AutoRunMode && !AutoRunIsPause){
					AutoRun(AutoRunStep.FirstSpeechCompleted);
				}
			}
		});
		
		mpSpeech2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {	
			@Override
			public void onCompletion(MediaPlayer mp) {
				Speech2_CompletionListener.onCompletion(mp);
				if(AutoRunMode && !AutoRunIsPause)
					AutoRun(AutoRunStep.SecondSpeechCompleted);
			}
		});
		
		ibtnAutoRun.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pending steps are dropped first so a posted click cannot fire after the state
				// flips.
				if(mHandler != null) mHandler.removeCallbacksAndMessages(null);
				gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
				AutoRunIsPause = !AutoRunIsPause;
				// The gallery accepts input only while paused, and the adapter refresh redraws the
				// card views for the new state.
				g.isEnabled = AutoRunIsPause;
    			((ViewAdapter) g.getAdapter()).notifyDataSetChanged();
    			
    			if(mpSpeech1.isPlaying())
    			{
    				mpSpeech1.stop();
    				mpSpeech1.reset(); // 使MediaPlayer對象返回未初始化的狀態
    			}
    			
    			if(mpSpeech2.isPlaying())
    			{
    				mpSpeech2.stop();
    				mpSpeech2.reset(); // 使MediaPlayer對象返回未初始化的狀態
    			}
    			
    			int pos = g.getSelectedItemPosition();
    			UpdateFunBar(pos);
    			onAutoRunButtonClick();
    			if(AutoRunIsPause)
    			{
    				AutoRunPauseButtonClick = true;
    				myCardMenu.Visibleable = true;
    				CardMenuVisible(pos);
    				SetCardMenuState(false, false);
    			}
    			else
    			{
    				myCardMenu.Visibleable = false;
    				CardMenuVisible(pos);
    				
    				AutoRunPauseButtonClick = false;
    				AutoRunRunButtonClick =true;
    				// Resuming restarts the current card with the first speech after 1000 ms.
    				AutoRun(AutoRunStep.NextPage);
    			}
			}
		});		
		
	}
	
	public void onAutoRunButtonClick()	{}
	
    /**
     * The action that a delayed step performs.
     */
    public enum AutoRunWhich {
        Next, Speech1, Speech2, Fun0, Fun1
    }	
	
    /**
     * The event that just ended, which AutoRun maps to the next action.
     */
    public enum AutoRunStep {
    	NextPage, FirstSpeechCompleted, SecondSpeechCompleted, Fun0Completed, Fun1Completed, End
    } 
    
    @Override
    public void UpdateFunBar(int pos)
    {
        super.UpdateFunBar(pos);
        
        if(AutoRunMode)
        {
        	if(AutoRunIsPause)
        	{
	    		ibtnPrev.setVisibility(View.VISIBLE);
	    		ibtnNext.setVisibility(View.VISIBLE);
	    		ibtnSpeechEng.setImageResource(R.drawable.speech_b);
	    		ibtnSpeechSec.setImageResource(R.drawable.speech_o);
	    		ibtnAutoRun.setImageResource(R.drawable.play);
        	}
        	else
        	{

	    		ibtnPrev.setVisibility(View.INVISIBLE);
	    		ibtnNext.setVisibility(View.INVISIBLE);
	    		ibtnSpeechEng.setVisibility(View.INVISIBLE);
	    		// A GONE button is left GONE, because INVISIBLE would make it take layout space
	    		// again.
	    		if(ibtnSpeechSec.getVisibility() != View.GONE)
	    			ibtnSpeechSec.setVisibility(View.INVISIBLE);
	    		ibtnAutoRun.setImageResource(R.drawable.pause);
        	}
        	
    		ibtnPuzzle.setVisibility(View.GONE);
    		ibtnAutoRun.setVisibility(View.VISIBLE);
        }
    }    
	
	@Override
	public void CardView_OtherProc2(int pos, View convertView, String[] aryCardData) {
		if(AutoRunMode)
		{
			ImageView ivCard = (ImageView) convertView.findViewById(R.id.ivCard);
			AutofitTextView tvEng = (AutofitTextView) convertView.findViewById(R.id.tvEng);
			AutofitTextView tvSecName = (AutofitTextView) convertView.findViewById(R.id.tvSecName);
			LinearLayout llSecondWord = (LinearLayout) convertView.findViewById(R.id.llSecondWord);
			// Card parts respond to taps only while paused. The second-word views are handled only
			// when LangCode does not start with en.
			ivCard.setClickable(AutoRunIsPause);
			tvEng.setClickable(AutoRunIsPause);
			if(!LangCode.toLowerCase().startsWith("en"))
			{
				tvSecName.setClickable(AutoRunIsPause);
				MyTools.SetClickableToViewGroup(llSecondWord, AutoRunIsPause);
			}
		}
	}		
	
	/**
	 * Maps each step to an action and a delay. NextPage gives Speech1 at 1000 ms. After the first
	 * speech, an English resource language without isForceAutoRunSpeech2 goes to Fun0 at 300 ms,
	 * otherwise to Speech2 at 1000 ms. Fun0 leads to Fun1 at 100 ms, then Next at 2000 ms. Nothing
	 * is scheduled while paused or for End.
	 */
	public void AutoRun(AutoRunStep step)
	{
		g.isEnabled = AutoRunIsPause;
		
		if(!AutoRunIsPause)
		{
			if(isForceAutoRunNext)
			{
				isForceAutoRunNext = false;
				
				DelayRun(AutoRunWhich.Next, 3000);				
			}
			else
			{
				switch(step)
				{
					case NextPage:
						DelayRun(AutoRunWhich.Speech1,1000);
						break;
					case FirstSpeechCompleted:
						String myLangCode = LangLib.GetResLangCode(getContext());
						if(myLangCode.startsWith("en") && !isForceAutoRunSpeech2){
							DelayRun(AutoRunWhich.Fun0,300);
						}
						else
							DelayRun(AutoRunWhich.Speech2,1000);
						break;
					case SecondSpeechCompleted:
						DelayRun(AutoRunWhich.Fun0,300);
						break;
					case Fun0Completed:
						DelayRun(AutoRunWhich.Fun1,100);
						break;
					case Fun1Completed:
						DelayRun(AutoRunWhich.Next,2000);
						break;
					case End:
						break;
				}
			}
			
			
		}
	}
	
	public void DelayRun(final AutoRunWhich which, final long delay)
	{
		mHandler.postDelayed(new Runnable(){
		    @Override
		    public void run() {
		    	// The pause flag is checked again when the action runs, because it may have
		    	// changed during the delay.
		    	if (!AutoRunIsPause)
		    	{
		    	    switch(which)
		            { 
		    	    	case Next:
							ibtnNext.performClick();
							break;
		            	case Speech1:
		            		ibtnSpeechEng.performClick();
		            		break;
		            	case Speech2:
							ibtnSpeechSec.performClick();
		            		break;
		            	case Fun0:
		            		// A fun button that is hidden or unsupported is skipped by reporting
		            		// its step complete at once, so the cycle keeps moving.
		            		ImageButton ibFun0 = (ImageButton) g.getSelectedView().findViewById(R.id.ibFun0);
		            		if(isFun0SupportAutoRun && ibFun0.getVisibility() == View.VISIBLE) 
		            			ibFun0.performClick();
		            		else
		            			AutoRun(AutoRunStep.Fun0Completed);
		            		break;
		            	case Fun1:
		            		ImageButton ibFun1 = (ImageButton) g.getSelectedView().findViewById(R.id.ibFun1);
		            		if(isFun1SupportAutoRun && ibFun1.getVisibility() == View.VISIBLE) 
		            			ibFun1.performClick();
		            		else
			            		AutoRun(AutoRunStep.Fun1Completed);
		            		break;
		            }
		    	    // Cleared after any step runs, so it is true only between a resume click and
		    	    // the first action after it.
		    	    AutoRunRunButtonClick =false;	    	    
		    	}
		    }
		},delay); 
	}
	    
	@Override
	public void onPause() {
		super.onPause();
		
		// Clicking the button pauses the run, stopping speech and pending steps, so the run does
		// not continue in the background.
		if(AutoRunMode && !AutoRunIsPause)
			ibtnAutoRun.performClick();		
	}    
	@Override
    public void onDestroy() {
        // Pending steps must be removed before mHandler is set to null; otherwise they could fire
        // after destroy and click on views that no longer exist.
        // mHandler is null when the screen was closed before Init (started without card data).
        if(mHandler != null) mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        super.onDestroy();
    }	

}
