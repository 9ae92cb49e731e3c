/*
 * Stand-in for Google Mobile Ads' AdSize (com.google.android.gms.ads, part of Google Play services,
 * which no package registry serves). Only the banner size the app asks for.
 */
package com.google.android.gms.ads;

public final class AdSize {
	/** The standard banner, 320 x 50 dp. */
	public static final AdSize BANNER = new AdSize(320, 50);

	private final int width;
	private final int height;

	/**
	 * Private here; the library's AdSize constructor is public.
	 */
	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/** Width in dp. */
	public int getWidth() {
		return width;
	}

	/** Height in dp. */
	public int getHeight() {
		return height;
	}
}
