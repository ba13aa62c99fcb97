/*
 * Builds and shows the main menu dialog. ShowMainMenuDialog plays the dialog sound, sets the
 * layout, looks up six buttons, hides those not in MenuItemsVisibleSet, and then calls ProcEvent
 * to attach the click handlers. ProcEvent must run after the lookups because it sets listeners on
 * those fields. Each handler plays the button sound before it acts.
 */
package my.card.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.EnumSet;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;
import my.card.lib.common.x_MyApps;

/**
 * The main screen's menu dialog; callers take out of MenuItemsVisibleSet the items to hide before
 * ShowMainMenuDialog.
 */
public class MainMenu {
	public enum MenuItems {
		About, MoreApps, Rate, Share, ProVersion, Update, Settings
	}

	/**
	 * All items start visible. Remove entries, for example
	 * MenuItemsVisibleSet.remove(MenuItems.Rate), before ShowMainMenuDialog, because visibility is
	 * applied only while the dialog is built.
	 */
	public EnumSet<MenuItems> MenuItemsVisibleSet = EnumSet.allOf(MenuItems.class);
	public Context mContext;
	/**
	 * Each ShowMainMenuDialog call makes a new Dialog and overwrites this reference.
	 */
	public Dialog mDialog;
	GlobalVariable gv;

	public LinearLayout llBtnAbout, llBtnMoreApps, llBtnRate, llBtnShare, llBtnProVersion, llBtnUpdate;
	public View.OnClickListener BtnAboutOnClickListener, BtnMoreAppsOnClickListener, BtnRateOnClickListener,
			BtnShareOnClickListener;

	public MainMenu(Context context) {
		mContext = context;
		// The application object is cast to GlobalVariable, so the app must use that class or a
		// subclass as its Application.
		gv = (GlobalVariable) context.getApplicationContext();
	}

	public void ShowMainMenuDialog() {
		gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_DIALOG_ENTER);
		mDialog = new Dialog(mContext, R.style.NoTitleDialog);
		mDialog.setContentView(R.layout.main_menu);
		llBtnAbout = (LinearLayout) mDialog.findViewById(R.id.llBtnAbout);
		llBtnMoreApps = (LinearLayout) mDialog.findViewById(R.id.llBtnMoreApps);
		llBtnRate = (LinearLayout) mDialog.findViewById(R.id.llBtnRate);
		llBtnShare = (LinearLayout) mDialog.findViewById(R.id.llBtnShare);
		llBtnProVersion = (LinearLayout) mDialog.findViewById(R.id.llBtnProVersion);
		llBtnUpdate = (LinearLayout) mDialog.findViewById(R.id.llBtnUpdate);

		SetVisible(llBtnAbout, MenuItems.About);
		SetVisible(llBtnMoreApps, MenuItems.MoreApps);
		SetVisible(llBtnRate, MenuItems.Rate);
		SetVisible(llBtnShare, MenuItems.Share);
		SetVisible(llBtnProVersion, MenuItems.ProVersion);
		SetVisible(llBtnUpdate, MenuItems.Update);

		ProcEvent();
		mDialog.show();
	}

	void SetVisible(View v, MenuItems item) {
		// Uses GONE rather than INVISIBLE so hidden items take no space in the menu.
		v.setVisibility(MenuItemsVisibleSet.contains(item) ? View.VISIBLE : View.GONE);
	}

	public void ProcEvent() {
		// The listeners are built anew on each call, which replaces any a caller put in these
		// public fields beforehand.
		BtnAboutOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
				MyTools.ShowDialog1(mContext, mContext.getString(R.string.app_name),
						"Ver " + MyTools.GetAppVerStr(mContext));
			}
		};
		BtnMoreAppsOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
				mContext.startActivity(new Intent(mContext, x_MyApps.class));
			}
		};
		BtnRateOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
				// The rated flag is saved only when a connection is present; the store page opens
				// either way.
				if (MyTools.isInternetConnected(mContext))
					gv.objPromoMgr.SaveHasRateUs();
				MyTools.GotoPlayMarket(mContext);
			}
		};
		BtnShareOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
				// Shares a plain-text store link to this package through the system chooser, with
				// the app name as the subject and chooser title.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.app_name));
				intent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + mContext.getPackageName());
				mContext.startActivity(Intent.createChooser(intent, mContext.getString(R.string.app_name)));
			}
		};
		llBtnAbout.setOnClickListener(BtnAboutOnClickListener);
		llBtnMoreApps.setOnClickListener(BtnMoreAppsOnClickListener);
		llBtnRate.setOnClickListener(BtnRateOnClickListener);
		llBtnShare.setOnClickListener(BtnShareOnClickListener);
		llBtnProVersion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
				// Opens the store page of the package named in R.string.ProVerPackageName instead
				// of this app's own page.
				MyTools.GotoPlayMarket(mContext, mContext.getString(R.string.ProVerPackageName));
			}
		});
		llBtnUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
				// Goes to the same place as Rate but does not save the rated flag.
				MyTools.GotoPlayMarket(mContext);
			}
		});
	}
}
