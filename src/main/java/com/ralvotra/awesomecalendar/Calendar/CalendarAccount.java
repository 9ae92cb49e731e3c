package com.ralvotra.awesomecalendar.Calendar;

import android.graphics.Color;

/**
 * A plain holder for one calendar row. Fields take the constructor arguments in order, unchanged.
 */
public class CalendarAccount {

	public int _id;
	public String account_name;
	public String account_type;
	public String name;
	public String calendar_displayName;
	public int calendar_color;
	public int calendar_access_level;
	public boolean visible;
	public String calendar_timezone;
	public String ownerAccount;
	public boolean canModifyTimezone;
	public boolean deleted;
	
	public CalendarAccount(int id, String acc_name, String acc_type, String name,
			String display, int color, int access, boolean visible,
			String timezone, String owner, boolean canmodifytimezone,
			boolean deleted) {
		_id = id;
		account_name = acc_name;
		account_type = acc_type;
		this.name = name;
		calendar_displayName = display;
		calendar_color = color;
		calendar_access_level = access;
		this.visible = visible;
		calendar_timezone = timezone;
		ownerAccount = owner;
		canModifyTimezone = canmodifytimezone;
		this.deleted = deleted;
	}
	
	private static final float	INTENSITY_ADJUST = 0.80f;
	private static final float	SATURATION_ADJUST = 1.3f;
	/*
	 * Returns the calendar color as a fully opaque color (alpha channel dropped).
	 */
	public int getColor() {
		
		//Obtain red value using the following command:
		int r = Color.red(calendar_color);
		//Olptain green value using the following command:
		int g = Color.green(calendar_color);
		//Obtain blue value using the following command:
		int b = Color.blue(calendar_color);
		
		// Color.rgb always sets alpha to 255, so a translucent stored color becomes opaque. For
		// example, 0x80FF0000 becomes 0xFFFF0000.
		int color = Color.rgb(r, g, b);
		
		return color;
	}
}
