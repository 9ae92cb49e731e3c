/*
 * Stand-in for Google Play's In-app Billing service interface (IInAppBillingService.aidl, version 3,
 * which ships as an AIDL file no package registry serves): written as the Java that aidl makes, with
 * only the two calls the app makes. There is no cross-process proxy: asInterface gives the service
 * when it runs in this process (its Binder is a Stub) and null otherwise.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

	/**
	 * Details of the given product ids (skusBundle's "ITEM_ID_LIST") of one type, "inapp" or
	 * "subs". The answer holds "RESPONSE_CODE" and, on success, "DETAILS_LIST" (JSON strings).
	 */
	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
			throws RemoteException;

	/**
	 * Starts a purchase of one product. The answer holds "RESPONSE_CODE" and, on success,
	 * "BUY_INTENT", a PendingIntent for the purchase screen.
	 */
	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
			throws RemoteException;

	/**
	 * Unlike aidl's generated Stub, it overrides no onTransact to decode calls.
	 */
	public static abstract class Stub extends Binder implements IInAppBillingService {
		private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IInAppBillingService asInterface(IBinder obj) {
			if (obj == null)
				return null;
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IInAppBillingService)
				return (IInAppBillingService) local;
			// aidl's generated asInterface would wrap a remote Binder in a Proxy here.
			return null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
