/*
 * Stand-in for Google Play services' GooglePlayServicesAvailabilityException
 * (com.google.android.gms.auth, which no package registry serves): a token failure because Play
 * services are unavailable, with the ConnectionResult status code. google-api-client-android wraps it
 * in GooglePlayServicesAvailabilityIOException.
 */
package com.google.android.gms.auth;

import android.content.Intent;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {
	private final int connectionStatusCode;

	public GooglePlayServicesAvailabilityException(int connectionStatusCode, String message, Intent intent) {
		super(message, intent);
		this.connectionStatusCode = connectionStatusCode;
	}

	public int getConnectionStatusCode() {
		return connectionStatusCode;
	}
}
