/*
 * Stand-in for Google Play services' UserRecoverableAuthException (com.google.android.gms.auth, which
 * no package registry serves): a token failure the user can fix through the activity of getIntent().
 * google-api-client-android wraps it in UserRecoverableAuthIOException.
 */
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
	private final Intent intent;

	public UserRecoverableAuthException(String message, Intent intent) {
		super(message);
		this.intent = intent;
	}

	public Intent getIntent() {
		return intent;
	}
}
