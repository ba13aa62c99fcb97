/*
 * Adds hidden diagnostics and an ad switch to the base main menu dialog. Plain taps on About, More
 * Apps, Rate and Share increase ADOFF_State and then go to the caller's listeners. Long presses
 * show toasts with the screen size, ad flags, the tap count or the first ad setup, and a long hold
 * on Rate can turn ads off. super.ProcEvent runs first, so these listeners replace any that it set
 * on the same buttons.
 */
package my.card.lib.lite.dialog;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import my.card.lib.common.MyTools;
import my.card.lib.lite.app.GlobalVariable;
import my.card.lib.lite.common.AD_Manager;

public class MainMenu extends my.card.lib.dialog.MainMenu {

	/**
	 * Counts plain taps on the four buttons. Nothing here resets it, so once it passes 5 the
	 * ad-off gesture can no longer match for this dialog.
	 */
	int ADOFF_State = 0;
	public GlobalVariable gv ;
		
	public MainMenu(Context context) {
		super(context);
		// The application object must be a GlobalVariable, or this cast throws ClassCastException.
		gv = (GlobalVariable)context.getApplicationContext();         
	}

	@Override
	public void ProcEvent() {
		super.ProcEvent();
		llBtnAbout.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				String Msg = MyTools.GetScreenSize(mContext) + 
						"\n" + gv.objADMgr.RatePromoteFlag + 
						"\n" + gv.objADMgr.ShowMyappsFlag + "\n" + gv.objAppData.getFinishCount();
						
				Toast toast = Toast.makeText(mContext, Msg, Toast.LENGTH_SHORT);
				toast.show();
				return true;
			}
		});
		
		llBtnAbout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ADOFF_State ++;
				if(BtnAboutOnClickListener!=null)
					BtnAboutOnClickListener.onClick(v);
				
			}
		});		
		
		llBtnMoreApps.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ADOFF_State ++;
				if(BtnMoreAppsOnClickListener!=null)				
					BtnMoreAppsOnClickListener.onClick(v);
				
			}
		});
		
        llBtnRate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ADOFF_State ++;
				if(BtnRateOnClickListener!=null)
					BtnRateOnClickListener.onClick(v);
			}
		});		
        
		llBtnShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ADOFF_State ++;
				if(BtnShareOnClickListener!=null)
					BtnShareOnClickListener.onClick(v);
				
			}
		});
		
		llBtnMoreApps.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				Toast toast = Toast.makeText(mContext, "(" +ADOFF_State + ")", Toast.LENGTH_LONG);
				toast.show();
				return true;
			}
		});		
		
		llBtnShare.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				
				AD_Manager objAD_Manager = new AD_Manager(mContext);
				String AD_Priority = objAD_Manager.aryAD_Priority[0];
				String Banner_Id = objAD_Manager.aryAD_Banner_id[0];
				String Full_Id = objAD_Manager.aryAD_Full_id[0];
				String Msg = AD_Priority + " ("  + objAD_Manager.FullAdShowPageCount + ")\n" + "F:" + Full_Id + "\n" + "B:" + Banner_Id;
				Toast toast = Toast.makeText(mContext, Msg, Toast.LENGTH_LONG);
				toast.show();
				return true;
			}
		});		
		
		// Turns ads off when the count is exactly 5 and Rate is released more than 5000 ms after
		// it was pressed. For example, two taps on About and three on Share, then a six-second
		// hold on Rate.
		llBtnRate.setOnTouchListener(new View.OnTouchListener() {
			long then = 0;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = true;
				if(event.getAction() == MotionEvent.ACTION_DOWN)  {
					then = Long.valueOf(System.currentTimeMillis());
					
				} else if(event.getAction() == MotionEvent.ACTION_UP)  {
					if(ADOFF_State == 5)
					{
						if (Long.valueOf(System.currentTimeMillis()) - then > 5000)
						{
							AD_Manager objAD_Manager = new AD_Manager(mContext);
							objAD_Manager.SetAdOffFlag(true);
							String Msg = "AD OFF";
							Toast toast = Toast.makeText(mContext, Msg, Toast.LENGTH_SHORT);
							toast.show();
							// Consuming the release stops the click listener from firing, so the
							// count stays at 5.
							return handled;
						}						
					}
						
				}
				// Returning false, including for ACTION_DOWN, lets the normal click handling run,
				// so a short tap on Rate is still counted and forwarded.
				return false;
			}
		});
		
	}

}
