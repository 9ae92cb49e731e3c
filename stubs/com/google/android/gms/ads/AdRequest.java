/*
 * Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads, part of Google Play
 * services, which no package registry serves). A request carries nothing here; it is built only to
 * be handed to AdView.loadAd.
 */
package com.google.android.gms.ads;

public final class AdRequest {

	private AdRequest() {
	}

	/**
	 * The library's Builder also has addTestDevice and addKeyword; this one only builds.
	 */
	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
