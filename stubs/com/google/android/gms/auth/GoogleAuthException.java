/*
 * Stand-in for Google Play services' GoogleAuthException (com.google.android.gms.auth, which no
 * package registry serves): a failed token request, as google-api-client-android expects it.
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

	public GoogleAuthException(String message) {
		super(message);
	}
}
