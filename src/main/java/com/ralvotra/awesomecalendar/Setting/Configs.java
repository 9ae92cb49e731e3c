/*
 * Holds process-wide feature flags as mutable static booleans, all starting false, plus a constant
 * ad key string.
 */
package com.ralvotra.awesomecalendar.Setting;

public class Configs {

	/** Amazon */
	public static boolean isAmazon = false;
	public static final String AMAZON_AD_KEY = "YOUR_AMAZON_AD_KEY";
	
	public static boolean isFadeOut = false;
	
	public static boolean awesomeshare = false;
	
	/** WeekNum */
	public static boolean isWeekNum = false;
	
	/** Lock */
	public static boolean isLock = false;
	
	public static boolean isPro = false;
	
	public static boolean invisibleCompleted = false;
	
	/** Notification */
	public static boolean isNoti = false;
}
