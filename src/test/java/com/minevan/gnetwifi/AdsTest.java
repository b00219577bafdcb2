/*
 * Robolectric tests of MainActivity's ads as AdManager handles them. The numstartwithoutads
 * preference written before each start decides whether the banner and the two ads menu items
 * appear. The consent status and form availability set on UserMessagingPlatform decide whether a
 * form is shown and an ad request is made. The IABTCF preference strings decide
 * hasPersonalizedConsent and hasNonPersonalizedConsent. The static adsRemoved flag and the consent
 * state outlive an activity, so setUp and tearDown reset them around each test.
 */
package com.minevan.gnetwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;

import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StepClock.class)
@SuppressWarnings("deprecation")
public class AdsTest {
	/**
	 * The toast text shown when no purpose was consented; tests check it both as the latest toast
	 * and as never shown.
	 */
	static final String OPTED_OUT = "You opted out of all ads. Some app features might not work.";
	SharedPreferences prefs;

	@Before
	public void setUp() {
		// Runs the app's AsyncTasks on their own threads and gives StepClock a new semaphore for
		// this test.
		Fixtures.runTasksOnThreads();
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// adsRemoved is static, so a reward granted in one test would otherwise hide the ads in
		// the next.
		AdManager.adsRemoved = false;
		// consent already obtained, a form available
		UserMessagingPlatform.testConsent(ConsentInformation.ConsentStatus.OBTAINED, true);
	}

	@After
	public void tearDown() {
		// the stand-in's and AdManager's statics back to a fresh process
		AdManager.adsRemoved = false;
		UserMessagingPlatform.testConsent(ConsentInformation.ConsentStatus.NOT_REQUIRED, false);
	}

	/**
	 * The count is stored before the activity is built because the launch reads it during setup;
	 * the controller is returned so a test can pause and resume the same activity.
	 */
	ActivityController<MainActivity> start(int startsWithoutAds) {
		// commit writes synchronously, so the value is in place before setup runs.
		prefs.edit().putInt("numstartwithoutads", startsWithoutAds).commit();
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/**
	 * Runs onCreateOptionsMenu and then onPrepareOptionsMenu on a new menu, so the items reflect
	 * whatever either callback sets.
	 */
	static Menu menu(MainActivity a) {
		Menu m = new RoboMenu(a);
		a.onCreateOptionsMenu(m);
		a.onPrepareOptionsMenu(m);
		return m;
	}

	static boolean visible(Menu m, int id) {
		return m.findItem(id).isVisible();
	}

	@Test
	public void adsAndTheirMenuItemsStartAtTheThreshold() {
		// A stored count of 1 is below the threshold: the launch raises it to 2 but shows no
		// banner and hides both ads items.
		MainActivity a = start(1).get();
		assertEquals(1, AdManager.startCount);
		assertEquals(2, prefs.getInt("numstartwithoutads", 0));
		assertEquals(View.GONE, a.adManager.adView.getVisibility());
		assertFalse(visible(menu(a), R.id.action_preferences));
		assertFalse(visible(menu(a), R.id.action_remove_ads));

		// From 2 on, the stored count stays at 2 and the launch shows the banner and both items;
		// startCount is static and keeps counting launches across activities within the test.
		a = start(2).get();
		assertEquals(2, AdManager.startCount);
		assertEquals(2, prefs.getInt("numstartwithoutads", 0));
		assertEquals(View.VISIBLE, a.adManager.adView.getVisibility());
		assertNotNull(a.adManager.adRequest);
		assertTrue(visible(menu(a), R.id.action_preferences));
		assertTrue(visible(menu(a), R.id.action_remove_ads));
	}

	@Test
	public void requiredConsentShowsTheFormThenLoadsAds() {
		// REQUIRED with a form available: the launch asks for ads preferences in a toast, shows
		// the form and still makes a request.
		UserMessagingPlatform.testConsent(ConsentInformation.ConsentStatus.REQUIRED, true);
		MainActivity a = start(2).get();
		assertTrue(ShadowToast.showedToast("Please select ads preferences."));
		assertNotNull(a.adManager.consentForm);
		assertNotNull(a.adManager.adRequest);
		// nothing consented in the form
		assertEquals(OPTED_OUT, ShadowToast.getTextOfLatestToast());

		// no form to show: no ads, and no Remove ads item
		UserMessagingPlatform.testConsent(ConsentInformation.ConsentStatus.REQUIRED, false);
		a = start(2).get();
		assertNull(a.adManager.adRequest);
		assertFalse(visible(menu(a), R.id.action_remove_ads));
	}

	/** The menu item, then YES in its dialog. */
	static void yes(MainActivity a, int item) {
		// clickMenuItem opens the confirmation dialog and the positive button runs the action;
		// idling the main looper lets work the action posts finish before the caller asserts.
		shadowOf(a).clickMenuItem(item);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Fixtures.idle();
	}

	@Test
	public void adsPreferencesShowTheConsentFormAgain() {
		// Consent is already OBTAINED from setUp, so this launch must not have shown the opt-out
		// toast.
		MainActivity a = start(2).get();
		assertFalse(ShadowToast.showedToast(OPTED_OUT));
		// Clearing the request lets the assert below prove that the preferences action made a new
		// one.
		a.adManager.adRequest = null;
		yes(a, R.id.action_preferences);
		assertEquals(OPTED_OUT, ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, a.adManager.adView.getVisibility());
		assertNotNull(a.adManager.adRequest);
	}

	@Test
	public void removeAdsNeedsAGrantedReward() {
		// The controller is kept so that pause and resume, after which the banner's visibility is
		// checked, act on this same activity.
		ActivityController<MainActivity> c = start(2);
		MainActivity a = c.get();
		// Without a filled rewarded interstitial, YES grants no reward and adsRemoved stays false.
		yes(a, R.id.action_remove_ads);
		assertFalse(AdManager.adsRemoved);
		c.pause().resume();
		assertEquals(View.VISIBLE, a.adManager.adView.getVisibility());

		// Makes the next rewarded interstitial load succeed, so this time the reward is granted.
		RewardedInterstitialAd.testFillNextLoad();
		yes(a, R.id.action_remove_ads);
		assertTrue(AdManager.adsRemoved);
		c.pause().resume();
		assertEquals(View.GONE, a.adManager.adView.getVisibility());
		// With ads removed, the ads preferences item is hidden as well as the banner.
		assertFalse(visible(menu(a), R.id.action_preferences));
	}

	/** Ten purposes, all consented except the one given (0: none withheld). */
	static String purposes(int withheld) {
		// Ten '1' characters, one per purpose; for example, withheld 3 sets index 2 to '0', giving
		// "1101111111".
		StringBuilder s = new StringBuilder("1111111111");
		if (withheld > 0) s.setCharAt(withheld - 1, '0');
		return s.toString();
	}

	/** The vendor string with the Google vendor bit (755) set. */
	static String vendor755() {
		// 754 zeros and then a single '1', so the set position is index 754.
		StringBuilder s = new StringBuilder();
		for (int i = 1; i < 755; i++) s.append('0');
		return s.append('1').toString();
	}

	/**
	 * Vendor consent is always the 755 string here, so only the purpose strings and the
	 * legitimate-interest strings vary between checks.
	 */
	void consents(String purposeConsents, String purposeInterests, String vendorInterests) {
		prefs.edit().putString("IABTCF_PurposeConsents", purposeConsents).putString("IABTCF_VendorConsents", vendor755())
				.putString("IABTCF_PurposeLegitimateInterests", purposeInterests)
				.putString("IABTCF_VendorLegitimateInterests", vendorInterests).commit();
	}

	@Test
	public void consentChecksReadTheIabtcfStrings() {
		// The checks see strings rewritten after the start, so each call reads the preferences
		// again.
		AdManager ads = start(2).get().adManager;
		consents(purposes(0), "", "");
		assertTrue(ads.hasPersonalizedConsent());
		assertTrue(ads.hasNonPersonalizedConsent());

		// purpose 3 (personalised ads) withheld: only non-personalised ads
		consents(purposes(3), "", "");
		assertFalse(ads.hasPersonalizedConsent());
		assertTrue(ads.hasNonPersonalizedConsent());

		// purpose 1 (storage) withheld: no ads at all
		consents(purposes(1), "", "");
		assertFalse(ads.hasPersonalizedConsent());
		assertFalse(ads.hasNonPersonalizedConsent());

		// purpose 2 withheld, but granted by legitimate interest with the vendor's legitimate interest
		consents(purposes(2), "1111111111", vendor755());
		assertTrue(ads.hasPersonalizedConsent());
		// With an empty vendor legitimate-interest string, the purpose legitimate interests alone
		// do not grant personalised consent.
		consents(purposes(2), "1111111111", "");
		assertFalse(ads.hasPersonalizedConsent());
	}
}
