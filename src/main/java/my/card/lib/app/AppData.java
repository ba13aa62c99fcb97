/*
 * Gives app code access to the card data string array and a few app-wide checks, through the
 * GlobalVariable application object taken from the context in the constructor. Each card record is
 * a '|'-separated string whose first field is the card name. The finish count comes from the
 * visual-memory card object when it is in that mode, and otherwise from the puzzle and speech
 * counters.
 */
package my.card.lib.app;

import android.content.Context;

import my.card.lib.R;
import my.card.lib.common.VM_Card2;

public class AppData {
	
	public Context ctx;
	public GlobalVariable gv = null;
	
	public AppData(Context c){
		ctx = c;
		gv = (GlobalVariable)ctx.getApplicationContext();
	}
	
	public void SaveData(){
		
	}
	
	public void RestoreData(){
		
	}	

	public boolean isTestMode(){
		return  ctx.getString(R.string.test_mode).equals("Y");
	}
	
	public String[] GetDataArray(){
		// The array resource id comes from GlobalVariable, so it must be set there before this is
		// called.
		return ctx.getResources().getStringArray(gv.Cards_Data_Array_ResId);
	}
	
	public String GetCardName(String[] DataArray, int CardIdx){
		if (DataArray==null){
			DataArray = GetDataArray();
		}
		// Takes the text before the first '|' and lowercases it, e.g. "Apple|x" at CardIdx 0 gives
		// "apple"; an index at or past the end gives "".
		return CardIdx < DataArray.length ? DataArray[CardIdx].split("\\|")[0].toLowerCase() : "";
	}
	
	public boolean isProVersion(Context c){
		// Any package name containing ".pro", in any letter case, counts as the pro build.
		return c.getPackageName().toLowerCase().contains(".pro");
	}

	public int getTotalCardsCount(String[] DataArray){
		if (DataArray==null){
			DataArray = GetDataArray();
		}
		return DataArray.length;
	}

	public int getFinishCount(){
		if (gv.vm_card!=null && gv.vm_card.card_mode == VM_Card2.CardMode.VisualMemory)
			return gv.vm_card.GetVMCardFinishCount();
		else
			return gv.PuzzleFinishCount+gv.ClickSpeechCount;
	}
}
