/*
 * Stand-in for Google Play services' GooglePlayServicesUtil (com.google.android.gms.common, which no
 * package registry serves). Play services are always reported available here; the error codes and
 * the error dialog follow the status codes of ConnectionResult.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {
	// Status codes of com.google.android.gms.common.ConnectionResult
	private static final int SUCCESS = 0;
	private static final int SERVICE_MISSING = 1;
	private static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
	private static final int SERVICE_DISABLED = 3;

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		// The library's call checks the installed Play services package; this ignores the context.
		return SUCCESS;
	}

	/** Missing, outdated and disabled services are errors the user can fix. */
	public static boolean isUserRecoverableError(int errorCode) {
		return errorCode == SERVICE_MISSING || errorCode == SERVICE_VERSION_UPDATE_REQUIRED
				|| errorCode == SERVICE_DISABLED;
	}

	/** A dialog telling the user how to fix the error, or null when it is not user-recoverable. */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		String message;
		switch (errorCode) {
		case SERVICE_MISSING:
			message = "This app needs Google Play services, which is not installed on this device.";
			break;
		case SERVICE_VERSION_UPDATE_REQUIRED:
			message = "This app needs a newer version of Google Play services.";
			break;
		case SERVICE_DISABLED:
			message = "This app needs Google Play services, which is turned off. Turn it on in Settings.";
			break;
		default:
			return null;
		}
		// OK only closes; requestCode goes unused, where the library's button starts the fix for
		// that code.
		return new AlertDialog.Builder(activity)
				.setTitle("Google Play services")
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
