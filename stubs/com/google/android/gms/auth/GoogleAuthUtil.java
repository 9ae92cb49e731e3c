/*
 * Stand-in for Google Play services' GoogleAuthUtil (com.google.android.gms.auth, which no package
 * registry serves), the two calls google-api-client-android's GoogleAccountCredential makes. There is
 * no Google sign-in here: the token for a Google account on the device is made from the account name
 * and the scope, so each account (and scope) has its own token. An account the device does not hold
 * gets a GoogleAuthException, as with Play services.
 */
package com.google.android.gms.auth;

import android.content.Context;

import com.google.api.client.googleapis.extensions.android.accounts.GoogleAccountManager;

import java.io.IOException;
import java.util.UUID;

public final class GoogleAuthUtil {
	private GoogleAuthUtil() {
	}

	public static String getToken(Context context, String accountName, String scope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		if (new GoogleAccountManager(context).getAccountByName(accountName) == null)
			throw new GoogleAuthException("BadUsername");
		// The library's getToken throws UserRecoverableAuthException when consent is needed and
		// IOException on network failure; this never does.
		return UUID.nameUUIDFromBytes((accountName + " " + scope).getBytes("UTF-8")).toString();
	}

	/** Tokens are made again from the account on every request, so there is no cache to clear. */
	public static void clearToken(Context context, String token) throws GoogleAuthException, IOException {
	}
}
