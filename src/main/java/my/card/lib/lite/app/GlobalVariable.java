/*
 * The application object, which creates the lite app data, the ad manager and the promotion
 * manager once and shares them with every activity.
 */
package my.card.lib.lite.app;

import my.card.lib.lite.common.AD_Manager;
import my.card.lib.lite.common.Promo_Manager;

public class GlobalVariable extends my.card.lib.app.GlobalVariable {

	// ------------- Lite Version ------------ //
	public AppData objAppData;
	public AD_Manager objADMgr;
	public Promo_Manager objPromoMgr;
	// --------------------------------- //

	@Override
	public void onCreate() {
		// super.onCreate runs first, and the managers created after it receive this fully set-up
		// application as their context.
		super.onCreate();
		objAppData = new AppData(this);
		objADMgr = new AD_Manager(this);
		objPromoMgr = Promo_Manager.getInstance_2(this);
	}
}
