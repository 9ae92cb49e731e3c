/*
 * Stand-in for Google Play's In-app Billing service (version 3), the host program PurchaseActivity
 * binds with action com.android.vending.billing.InAppBillingService.BIND in package
 * com.android.vending. Its store lists one product, the app's "upgrade_to_pro_version". Its
 * purchase screen (PurchaseScreen, what BUY_INTENT opens) takes no payment: it closes with
 * RESULT_CANCELED and RESPONSE_CODE 1 (user cancelled). Only a test's own call, setPaid or
 * setOwned, makes the purchase complete or the product already owned (response 7). It is not in
 * the app's manifest: tests register it with Robolectric for the bind intent.
 */
package com.ralvotra.awesomecalendar.hoststandin;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingServiceStandIn extends Service {

	public static final String ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	public static final String PACKAGE = "com.android.vending";

	private static final String PRODUCT = "upgrade_to_pro_version";
	private static final String PRICE = "$1.99";
	private static final int BILLING_OK = 0;
	private static final int BILLING_USER_CANCELED = 1;
	private static final int BILLING_ITEM_UNAVAILABLE = 4;
	private static final int BILLING_ITEM_ALREADY_OWNED = 7;

	private static boolean paid;
	private static boolean owned;

	/** For tests: whether the purchase screen completes the purchase. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/** For tests: whether the product is already owned. */
	public static void setOwned(boolean isOwned) {
		owned = isOwned;
	}

	private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
			// apiVersion and packageName go unchecked here; Play's service rejects an unsupported
			// version or a package that is not the caller's.
			ArrayList<String> details = new ArrayList<String>();
			for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
				if ("inapp".equals(type) && PRODUCT.equals(sku))
					details.add(details(sku, type));
			}
			Bundle answer = new Bundle();
			answer.putInt("RESPONSE_CODE", BILLING_OK);
			answer.putStringArrayList("DETAILS_LIST", details);
			return answer;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
				String developerPayload) {
			Bundle answer = new Bundle();
			if (!"inapp".equals(type) || !PRODUCT.equals(sku)) {
				answer.putInt("RESPONSE_CODE", BILLING_ITEM_UNAVAILABLE);
			} else if (owned) {
				answer.putInt("RESPONSE_CODE", BILLING_ITEM_ALREADY_OWNED);
			} else {
				Intent screen = new Intent(getApplicationContext(), PurchaseScreen.class);
				answer.putInt("RESPONSE_CODE", BILLING_OK);
				answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(getApplicationContext(), 0, screen, 0));
			}
			return answer;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/** Play's purchase screen: it answers at once and closes. */
	public static class PurchaseScreen extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Intent result = new Intent();
			if (paid) {
				owned = true;
				// Play's screen also returns INAPP_PURCHASE_DATA, which carries developerPayload,
				// and INAPP_DATA_SIGNATURE; this one returns only the code.
				result.putExtra("RESPONSE_CODE", BILLING_OK);
				setResult(RESULT_OK, result);
			} else {
				result.putExtra("RESPONSE_CODE", BILLING_USER_CANCELED);
				setResult(RESULT_CANCELED, result);
			}
			finish();
		}
	}

	private static String details(String sku, String type) {
		try {
			// Play's details also hold a description, which this JSON leaves out.
			return new JSONObject().put("productId", sku).put("type", type).put("price", PRICE)
					.put("title", "Upgrade to Pro").toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
