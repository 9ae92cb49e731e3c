/*
 * Wraps AwesomePreference with named keys for calendar, sharing, lock and display preferences, and
 * copies several boolean flags into the static Configs fields that MenuSetting reads. The first
 * call to getInstance creates the single instance, and its constructor stores the preference
 * object in a static field. Every call to getInstance then runs init, which makes the storage
 * folders if they are missing and reloads the Configs flags. Static and instance accessors share
 * that one static pref, so none of them can be used before getInstance has run once.
 */
package com.ralvotra.awesomecalendar.Setting;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;

import com.ralvotra.awesomecalendar.Utils.AwesomePreference;

import java.io.File;
import java.util.Calendar;

public class Settings {
	private static Settings instance;
	/**
	 * Each constructor call replaces this field.
	 */
	private static AwesomePreference pref;
	
	public static boolean isPro() {
		return pref.getBooleanPreference("IS_PRO");
	}
	
	public Settings(Context ctx){
		pref = AwesomePreference.getInstance(ctx);	
	}
	
	public static Settings getInstance(Context ctx) {
		if(instance == null){
			instance = new Settings(ctx);
		}
		init();
		return instance;
	}
	
	public static void init() {
		// Creates an AwesomeCalendar folder with a holidays subfolder under external storage.
		// mkdir makes one level at a time, so the parent folder is created first.
		File folder = new File(Environment.getExternalStorageDirectory().toString() + "/AwesomeCalendar");
		if(!folder.exists()) {
			folder.mkdir();
		}
		
		File holiday = new File(folder.getAbsolutePath() + "/holidays");
		if(!holiday.exists()) {
			holiday.mkdir();
		}
		
		// Copies the stored flags into Configs. This makes setISPro, which writes only the
		// preference, show up in Configs.isPro.
		Configs.isFadeOut = isFadeoutPastEvent();
		Configs.awesomeshare = isAwesomeShareActive();
		Configs.isWeekNum = isWeekNumber();
		Configs.isLock = isPassCodeLock();
		Configs.isNoti = isNotiEnable();
		Configs.isPro = isPro();
		Configs.invisibleCompleted = isInvisibleCompletedTodo();
	}
	
	public static void setISPro(boolean isPro) {
		pref.setBooleanPreference("IS_PRO", isPro);
	}
	
	/**
	 * Setters for the other mirrored flags also update Configs straight away.
	 */
	public static void setInvisibleCompletedTodo(boolean isInvisible) {
		pref.setBooleanPreference("invisiblecompletedtodo", isInvisible);
		
		Configs.invisibleCompleted = isInvisible;
	}
	
	public static boolean isInvisibleCompletedTodo() {
		return pref.getBooleanPreference("invisiblecompletedtodo");
	}
	
	public static void setFadeoutPastEvent(boolean isFadeOut) {
		pref.setBooleanPreference("fadeout", isFadeOut);
		
		Configs.isFadeOut = isFadeOut;
	}
	public static void setNotiEnable(boolean isNoti) {
		pref.setBooleanPreference("noti", isNoti);
		
		Configs.isNoti = isNoti;
	}
	public static void setThemeColor(int color) {
		pref.setIntPreference("theme_color", color);
	}
	public void setAwesomeShareActive(boolean active) {
		pref.setBooleanPreference("awesomeshare", active);
		
		Configs.awesomeshare = active;
	}
	
	
	public static void setAP_ID(String id) {
		pref.setStringPreference("AP_ID", id);
	}
	
	/**
	 * Visibility is stored as an int under the calendar id plus a fixed suffix: -1 for visible and
	 * 0 for hidden. isVisibleCalendar treats any negative value as visible.
	 */
	public static void setCalendarVisibility(String id, boolean visibility) {
		if(visibility)
			pref.setIntPreference(id + "calendar visibility", -1);
		else
			pref.setIntPreference(id + "calendar visibility", 0);
	}
	
	/**
	 * Every int is a valid color, so a separate has-color flag records that a custom color was
	 * set. hasCalendarCustomColor reads that flag.
	 */
	public static void setCalendarCustomColor(String id, int customColor) {
		pref.setIntPreference(id + "custom color", customColor);
		pref.setBooleanPreference(id + "has color", true);
	}
	
	/**
	 * The key is the bare id with no suffix. hasHolidayCalendar reads this key, and
	 * setHolidayString also writes a string under the bare id.
	 */
	public static void setHolidayCalenar(String id, boolean isDownloaded) {
		pref.setBooleanPreference(id, isDownloaded);
	}
	
	public void setCountryCode(int countryCode) {
		pref.setIntPreference("country_code", countryCode);
	}
	public void setPhoneNumber(String phoneNumber) {
		pref.setStringPreference("phonenumber", phoneNumber);
	}
	public void setWeekStart(int day) {
		pref.setIntPreference("week_start", day);
	}
	
	public static void setWeekNum(boolean active) {
		pref.setBooleanPreference("weeknum", active);
		Configs.isWeekNum = active;
	}
	
	public void setHolidayString(String id, String key) {
		pref.setStringPreference(id, key);
	}
	
	public void setPassCodeLock(boolean isLock) {
		pref.setBooleanPreference("lock", isLock);
		
		Configs.isLock = isLock;
	}
	
	public void setPassCode(int passcode) {
		pref.setIntPreference("passcode", passcode);
	}
	
	public void setAwesomeList(String list) {
		pref.setStringPreference("awesomelist", list);
	}
	
	public void setReceivedEventList(String list) {
		pref.setStringPreference("receivedEvents", list);
	}
	
	public void setReceivedNoteList(String list) {
		pref.setStringPreference("receivedNotes", list);
	}
	
	public void setReceivedTodoList(String list) {
		pref.setStringPreference("receivedTodos", list);
	}

	public boolean isVisibleCalendar(String uid) {
		return pref.getIntPreference(uid + "calendar visibility") < 0;
	}
	public static boolean isFadeoutPastEvent() {
		return pref.getBooleanPreference("fadeout");
	}
	public static boolean isAwesomeShareActive() {
		return pref.getBooleanPreference("awesomeshare");
	}
	public static String getAP_ID() {
		return pref.getStringPreference("AP_ID");
	}
	/**
	 * A stored -1 is replaced by the fixed default rgb(245, 169, 28). Any other stored value is
	 * returned unchanged.
	 */
	public int getThemeColor() {
		int color = pref.getIntPreference("theme_color");
		
		if(color == -1)
			color = Color.rgb(245, 169, 28);
		
		return color;
	}
	public boolean hasCalendarCustomColor(String uid) {
		return pref.getBooleanPreference(uid + "has color");
	}
	public int getCalendarCustomColor(String uid) {
		return pref.getIntPreference(uid + "custom color");
	}
	
	public boolean hasHolidayCalendar(String uid) {
		return pref.getBooleanPreference(uid);
	}
	public int getCountryCode() {
		return pref.getIntPreference("country_code");
	}
	public String getPhoneNumber() {
		return pref.getStringPreference("phonenumber");
	}
	/** A Calendar day from SUNDAY to SATURDAY; an unset or invalid value means SUNDAY. */
	public int getWeekStart() {
		int day = pref.getIntPreference("week_start");
		// For example, a stored 2 returns 2, which is MONDAY, while a stored 0 or 9 falls outside
		// 1 to 7 and returns SUNDAY.
		return day < Calendar.SUNDAY || day > Calendar.SATURDAY ? Calendar.SUNDAY : day;
	}
	public static boolean isWeekNumber() {
		return pref.getBooleanPreference("weeknum");
	}
	
	public String getHolidayString(String uid) {
		return pref.getStringPreference(uid);
	}
	
	public static boolean isPassCodeLock() {
		return pref.getBooleanPreference("lock");
	}
	
	public static boolean isNotiEnable() {
		return pref.getBooleanPreference("noti");
	}
	
	/**
	 * PasscodeSettingActivity compares this int with the number it builds from the typed digits.
	 */
	public int getPassCode() {
		return pref.getIntPreference("passcode");
	}
	
	public String getAwesomeList() {
		return pref.getStringPreference("awesomelist");
	}
	
	public String getReceivedEventList() {
		return pref.getStringPreference("receivedEvents");
	}
	
	
	public String getReceivedNoteList() {
		return pref.getStringPreference("receivedNotes");
	}
	
	
	public String getReceivedTodoList() {
		return pref.getStringPreference("receivedTodos");
	}
}
