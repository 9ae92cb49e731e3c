/*
 * Drives the upgrade-to-pro flow under Robolectric and checks what each billing outcome leaves
 * behind. The month screen's Upgrade item starts PurchaseActivity, a tap on Buy asks the bound
 * billing binder for a purchase, and the answer from BillingServiceStandIn.PurchaseScreen is
 * replayed into the purchase screen. Each test first clears the app's static singletons and
 * BillingServiceStandIn's static paid and owned flags. It then checks the stored "IS_PRO"
 * preference, Configs.isPro, whether the month and day screens show an AdView, and whether the
 * week view item opens the week screen or sends the user to PurchaseActivity.
 */
package com.ralvotra.awesomecalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.ralvotra.awesomecalendar.Setting.Configs;
import com.ralvotra.awesomecalendar.Setting.MenuSetting;
import com.ralvotra.awesomecalendar.Utils.AwesomePreference;
import com.ralvotra.awesomecalendar.hoststandin.BillingServiceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		ScreenTestSupport.resetApp();
		app = RuntimeEnvironment.getApplication();
		// The paid and owned flags are static on BillingServiceStandIn, so they must be cleared
		// here; otherwise a purchase in one test would carry into the next.
		BillingServiceStandIn.setPaid(false);
		BillingServiceStandIn.setOwned(false);
	}

	@Test
	public void anUnpaidUpgradeLeavesTheAppWithoutPro() {
		// The binding is installed before any screen is built, so that the app's bindService call
		// finds the billing binder; withoutTheBillingServiceBuyAsksToTryLater leaves this out on
		// purpose.
		installBilling();
		PurchaseActivity purchase = upgrade();

		// An unpaid answer leaves the purchase screen open instead of finishing it.
		assertFalse(purchase.isFinishing());
		assertFalse(AwesomePreference.getInstance(app).getBooleanPreference("IS_PRO"));
		assertAds(true);
		// With false, the week screen is expected to finish at once and start PurchaseActivity in
		// its place.
		assertWeekViewOpens(false);
	}

	@Test
	public void aPaidPurchaseSetsProWhichHoldsAfterARestart() throws Exception {
		installBilling();
		BillingServiceStandIn.setPaid(true);
		PurchaseActivity purchase = upgrade();

		assertTrue(purchase.isFinishing());
		// A paid purchase finishes the purchase screen and starts the month screen again.
		assertEquals(MonthlyCalendarActivity.class.getName(), shadowOf(purchase).getNextStartedActivity().getComponent().getClassName());
		// a restart: fresh singletons and flags, the stored preferences stay
		ScreenTestSupport.resetApp();
		// Configs.isPro is static and resetApp does not touch it, so it is cleared by hand. The ad
		// and week-view checks that follow can only pass if the screens get pro from the stored
		// preference.
		Configs.isPro = false;
		assertAds(false);
		assertWeekViewOpens(true);
	}

	@Test
	public void anAlreadyOwnedUpgradeSetsProAtOnce() {
		installBilling();
		BillingServiceStandIn.setOwned(true);
		PurchaseActivity purchase = buy();

		// An owned upgrade never launches the purchase screen: no intent-sender request is
		// recorded at all.
		assertNull(shadowOf(purchase).getLastIntentSenderRequest());
		assertTrue(purchase.isFinishing());
		assertTrue(AwesomePreference.getInstance(app).getBooleanPreference("IS_PRO"));
		assertTrue(Configs.isPro);
	}

	@Test
	public void withoutTheBillingServiceBuyAsksToTryLater() {
		PurchaseActivity purchase = buy();

		// With no binding installed, Buy shows this toast and finishes the screen without setting
		// pro.
		assertEquals("Please try later..", ShadowToast.getTextOfLatestToast());
		assertTrue(purchase.isFinishing());
		assertFalse(AwesomePreference.getInstance(app).getBooleanPreference("IS_PRO"));
	}

	/** The device has Play's billing service, bound through the app's own bindService. */
	private void installBilling() {
		// Robolectric hands back the binder only for an equal intent, so the app must bind with
		// exactly this action and package.
		Intent bind = new Intent(BillingServiceStandIn.ACTION).setPackage(BillingServiceStandIn.PACKAGE);
		// The service is set up once, and its onBind binder is returned for every matching
		// bindService call in this test.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(BillingServiceStandIn.PACKAGE, BillingServiceStandIn.class.getName()),
				Robolectric.setupService(BillingServiceStandIn.class).onBind(bind));
	}

	/** The upgrade screen opened by the month screen's Upgrade item, after a tap on Buy. */
	private PurchaseActivity upgrade() {
		MonthlyCalendarActivity month = Robolectric.buildActivity(MonthlyCalendarActivity.class).setup().get();
		shadowOf(month).clickMenuItem(MenuSetting.ID_SETTING_PURCHASE_PRO);
		Intent intent = shadowOf(month).getNextStartedActivity();
		// The Upgrade item marks its intent with BUY set to true; buy() builds the same extra by
		// hand.
		assertTrue(intent.getBooleanExtra("BUY", false));
		PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class, intent).setup().get();
		clickBuy(purchase);
		// Play's purchase screen opens from BUY_INTENT and its answer comes back for 1001
		ShadowActivity.IntentSenderRequest request = shadowOf(purchase).getLastIntentSenderRequest();
		// The launched PurchaseScreen is recorded on the application rather than on the purchase
		// activity, which is why it is read through shadowOf(app).
		Intent screenIntent = shadowOf(app).getNextStartedActivity();
		assertEquals(BillingServiceStandIn.PurchaseScreen.class.getName(), screenIntent.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(BillingServiceStandIn.PurchaseScreen.class, screenIntent).create().get();
		// PurchaseScreen sets its result and finishes during onCreate, so create() alone is enough
		// to read its answer.
		assertTrue(screen.isFinishing());
		shadowOf(purchase).callOnActivityResult(request.requestCode, shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
		return purchase;
	}

	private PurchaseActivity buy() {
		// Opens the purchase screen directly with BUY set to true, without going through the month
		// screen.
		Intent intent = new Intent(app, PurchaseActivity.class).putExtra("BUY", true);
		PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class, intent).setup().get();
		clickBuy(purchase);
		return purchase;
	}

	private static void clickBuy(PurchaseActivity purchase) {
		// The popup is the first child of the content view, and Buy is the popup's second child; a
		// change to that layout order breaks every test here.
		ViewGroup popup = (ViewGroup) ((ViewGroup) purchase.findViewById(android.R.id.content)).getChildAt(0);
		popup.getChildAt(1).performClick();
	}

	/** Whether the month and the day screen show the ad placeholder. */
	private static void assertAds(boolean shown) {
		Activity[] screens = { Robolectric.buildActivity(MonthlyCalendarActivity.class).setup().get(),
				Robolectric.buildActivity(DailyCalendarActivity.class).setup().get() };
		for (Activity screen : screens) {
			ViewGroup layout = (ViewGroup) screen.findViewById(R.id.layout_ad);
			// Ads count as shown only when the layout is visible and its first child is an AdView;
			// a hidden layout or any other child counts as no ads.
			assertEquals(shown, layout.isShown() && layout.getChildAt(0) instanceof AdView);
		}
	}

	/** Whether the month screen's week view item opens the week view, or the upgrade instead. */
	private void assertWeekViewOpens(boolean opens) {
		MonthlyCalendarActivity month = Robolectric.buildActivity(MonthlyCalendarActivity.class).setup().get();
		shadowOf(month).clickMenuItem(MenuSetting.ID_AGENDA);
		Intent intent = shadowOf(month).getNextStartedActivity();
		assertEquals(WeeklyCalendarActivity.class.getName(), intent.getComponent().getClassName());
		WeeklyCalendarActivity week = Robolectric.buildActivity(WeeklyCalendarActivity.class, intent).setup().get();
		// When opens is true, the week screen must stay open; otherwise it must be finishing.
		assertEquals(opens, !week.isFinishing());
		Intent next = shadowOf(week).getNextStartedActivity();
		// The class names are compared with null standing for "nothing started": no next activity
		// when the week view opens, and PurchaseActivity when it does not.
		assertEquals(opens ? null : PurchaseActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
	}
}
