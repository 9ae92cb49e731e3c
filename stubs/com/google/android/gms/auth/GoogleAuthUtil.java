/*
 * Stand-in for Google Play services' GoogleAuthUtil (com.google.android.gms.auth, which no package
 * registry serves), the two calls google-api-client-android's GoogleAccountCredential makes. There is
 * no Google sign-in here: the token for a Google account on the device is made from the account name
 * and the scope, so each account (and scope) has its own token. An account the device does not hold
 * gets a GoogleAuthException, as with Play services.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public final class GoogleAuthUtil {
	private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

	private GoogleAuthUtil() {
	}

	public static String getToken(Context context, String accountName, String scope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		for (Account account : AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
			if (account.name.equals(accountName))
				return UUID.nameUUIDFromBytes((accountName + " " + scope).getBytes("UTF-8")).toString();
		}
		throw new GoogleAuthException("BadUsername");
	}

	/** Tokens are made again from the account on every request, so there is no cache to clear. */
	public static void clearToken(Context context, String token) throws GoogleAuthException, IOException {
	}
}
