package food.kids.edu;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import my.card.lib.common.MyTools;
import my.card.lib.lite.app.GlobalVariable;
import my.card.lib.lite.common.AD_Manager;
import my.card.lib.lite.common.AD_Manager.AD_Banner_Place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The parsing rules the ad data rests on: the cut between a key and "||", the stop at a
 * non-numeric ad_full_count, the ";" around locked card indexes and the banner slots.
 */
public class AdRulesTest extends AppTest {

	/**
	 * AppTest notes a new Application per test, so this manager's fields start fresh in each test.
	 */
	static AD_Manager AdMgr() {
		return ((GlobalVariable) RuntimeEnvironment.getApplication()).objADMgr;
	}

	@Test
	public void CutString2() {
		String data = "ad_off_flag=NO||ad_full_count=15||";
		assertEquals("15", MyTools.CutString2(data, "ad_full_count=", "||"));
		assertEquals("", MyTools.CutString2(data, "offline_cards=", "||"));
		// Without a closing "||" after the value nothing is cut, so every value in the data must
		// end with "||".
		assertEquals("", MyTools.CutString2("ad_full_count=15", "ad_full_count=", "||"));
	}

	@Test
	public void NonNumericFullCountStopsProcData() throws Exception {
		AD_Manager m = AdMgr();
		final boolean[] finished = { false };
		m.setOnADManagerListener(new AD_Manager.OnAD_ManagerListener() {
			public void onRewardAdLoaded() {}
			public void onGetRewardAd(com.google.android.gms.ads.reward.RewardItem item) {}
			public void onLoadAdDataFinish() { finished[0] = true; }
			public void onLoadAdDataFail() {}
		});
		Field data = AD_Manager.class.getDeclaredField("ad_data");
		data.setAccessible(true);
		// "ten" fails to parse as a number; keys are applied in order until then, and the rest are
		// dropped.
		data.set(m, "lock_cards_idx=;5;||ad_full_count=ten||offline_cards=20||ad_priority=admob||");
		Method proc = AD_Manager.class.getDeclaredMethod("ProcData");
		proc.setAccessible(true);
		proc.invoke(m);
		assertEquals(";5;", m.LockCardsIdx);	// keys before it are applied
		// The "20" after the bad key never arrives; 10 is the value OfflineCards already had.
		assertEquals(10, m.OfflineCards);		// later ones are not
		// Neither the finish callback nor the saved lock list happens, so a bad count discards the
		// whole save.
		assertFalse(finished[0]);
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("c09", 0).contains("RATE_LOCK_CARDS_IDX"));
	}

	@Test
	public void CardLockAndBannerSlots() {
		AD_Manager m = AdMgr();
		m.LockCardsIdx = ";3;10;";
		assertTrue(m.isCardLock(3));
		assertTrue(m.isCardLock(10));
		assertFalse(m.isCardLock(1));
		// A card is matched as ";n;", so the list needs ";" at both ends; "3;10" matches neither 3
		// nor 10.
		m.LockCardsIdx = "3;10";	// no ";" at the ends
		assertFalse(m.isCardLock(3));
		assertFalse(m.isCardLock(10));

		// Home, Collection, Card, Puzzle; a missing slot is on
		m.AD_Banner_OnOff_Flag = "N;Y";
		assertFalse(m.isShowBannerAD(AD_Banner_Place.Home));
		assertTrue(m.isShowBannerAD(AD_Banner_Place.Collection));
		assertTrue(m.isShowBannerAD(AD_Banner_Place.Puzzle));
		// With all four slots given, each slot is read on its own: Home on, Puzzle off.
		m.AD_Banner_OnOff_Flag = "Y;N;Y;N";
		assertTrue(m.isShowBannerAD(AD_Banner_Place.Home));
		assertFalse(m.isShowBannerAD(AD_Banner_Place.Puzzle));
	}

	// The app-bar flag's mode alone: the threshold falls back to 5 finishes.
	@Test
	public void AppBarFlagWithoutCount() {
		// "Y" alone has no ";count" part; with no finished cards the 5-finish default is not
		// reached.
		AdMgr().ShowMyappsFlag = "Y";
		assertFalse(((GlobalVariable) RuntimeEnvironment.getApplication()).objPromoMgr.isShowCardFullAD());
	}
}
