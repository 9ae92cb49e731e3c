/*
 * Static tables of the holiday calendars on offer: 38 display names and 38 iCal feed addresses,
 * paired by position.
 */
package com.ralvotra.awesomecalendar.Calendar;

import java.util.HashMap;

public class HolidayCalendar {

	/**
	 * Entry i names the calendar whose feed is url entry i; for example, "US Holidays" at index 35
	 * pairs with the usa feed, so adding a calendar means inserting into both arrays at the same
	 * place. Holiday turns a name into a file name by dropping spaces, so "Lunar calendar" becomes
	 * Lunarcalendar_holidays.ics, whose name contains "lunar" and so gets the suffix in
	 * Holiday.writeFile.
	 */
	public static final String[] holidays = {"Australian Holidays", "Austrian Holidays", "Brazilian Holidays", "Canadian Holidays", "China Holidays",
		"Christian Holidays", "Danish Holidays", "Dutch Holidays", "Finnish Holidays", "French Holidays", "German Holidays",
		"Greek Holidays", "Hong Kong Holidays", "Indian Holidays", "Indonesian Holidays", "Iranian Holidays", "Irish Holidays",
		"Islamic Holidays", "Italian Holidays", "Japanese Holidays", "Jewish Holidays", "Mexican Holidays", "New Zealand Holidays",
		"Norwegian Holidays", "Philippines Holidays", "Polish Holidays", "Portuguese Holidays", "Russian Holidays", "Singapore Holidays",
		"South Korean Holidays", "Spain Holidays", "Swedish Holidays", "Taiwan Holidays", "Thai Holidays", "UK Holidays", "US Holidays", "Vietnamese Holidays",
		"Lunar calendar"};
	
	/**
	 * Public Google Calendar iCal feeds, each with a language prefix such as en, de or zh_cn
	 * before the calendar id. final fixes only the array reference, so any code can still replace
	 * an element.
	 */
	public static final String[] url = {"https://www.google.com/calendar/ical/en.Australian%23holiday%40group.v.calendar.google.com/public/basic.ics", 
		"https://www.google.com/calendar/ical/de.Austrian%23holiday%40group.v.calendar.google.com/public/basic.ics",
		"https://www.google.com/calendar/ical/pt_br.Brazilian%23holiday%40group.v.calendar.google.com/public/basic.ics", 
		"https://www.google.com/calendar/ical/en.Canadian%23holiday%40group.v.calendar.google.com/public/basic.ics",
		"https://www.google.com/calendar/ical/zh_cn.China%23holiday%40group.v.calendar.google.com/public/basic.ics", 
		"https://www.google.com/calendar/ical/en.christian%23holiday%40group.v.calendar.google.com/public/basic.ics",
		"https://www.google.com/calendar/ical/da.Danish%23holiday%40group.v.calendar.google.com/public/basic.ics", 
		"https://www.google.com/calendar/ical/nl.Dutch%23holiday%40group.v.calendar.google.com/public/basic.ics",
		"https://www.google.com/calendar/ical/fi.Finnish%23holiday%40group.v.calendar.google.com/public/basic.ics", 
		"https://www.google.com/calendar/ical/fr.French%23holiday%40group.v.calendar.google.com/public/basic.ics",
		"https://www.google.com/calendar/ical/de.German%23holiday%40group.v.calendar.google.com/public/basic.ics", 
		"https://www.google.com/calendar/ical/el.Greek%23holiday%40group.v.calendar.google.com/public/basic.ics",
		"https://www.google.com/calendar/ical/en.Hong_Kong%23holiday%40group.v.calendar.google.com/public/basic.ics", 
		"https://www.google.com/calendar/ical/en.Indian%23holiday%40group.v.calendar.google.com/public/basic.ics",
		"https://www.google.com/calendar/ical/en.Indonesian%23holiday%40group.v.calendar.google.com/public/basic.ics", 
		"https://www.google.com/calendar/ical/en.Iranian%23holiday%40group.v.calendar.google.com/public/basic.ics",
		"https://www.google.com/calendar/ical/en.Irish%23holiday%40group.v.calendar.google.com/public/basic.ics", 
		"https://www.google.com/calendar/ical/ar.Islamic%23holiday%40group.v.calendar.google.com/public/basic.ics",
		"https://www.google.com/calendar/ical/it.Italian%23holiday%40group.v.calendar.google.com/public/basic.ics", 
		"https://www.google.com/calendar/ical/ja.Japanese%23holiday%40group.v.calendar.google.com/public/basic.ics",
		"https://www.google.com/calendar/ical/en.Jewish%23holiday%40group.v.calendar.google.com/public/basic.ics", 
		"https://www.google.com/calendar/ical/es.Mexican%23holiday%40group.v.calendar.google.com/public/basic.ics", 
		"https://www.google.com/calendar/ical/en.New_Zealand%23holiday%40group.v.calendar.google.com/public/basic.ics", 
		"https://www.google.com/calendar/ical/no.Norwegian%23holiday%40group.v.calendar.google.com/public/basic.ics", 
		"https://www.google.com/calendar/ical/en.Philippines%23holiday%40group.v.calendar.google.com/public/basic.ics", 
		"https://www.google.com/calendar/ical/pl.Polish%23holiday%40group.v.calendar.google.com/public/basic.ics", 
		"https://www.google.com/calendar/ical/pt_pt.Portuguese%23holiday%40group.v.calendar.google.com/public/basic.ics", 
		"https://www.google.com/calendar/ical/ru.Russian%23holiday%40group.v.calendar.google.com/public/basic.ics", 
		"https://www.google.com/calendar/ical/en.Singapore%23holiday%40group.v.calendar.google.com/public/basic.ics", 
		"https://www.google.com/calendar/ical/ko.south_korea%23holiday%40group.v.calendar.google.com/public/basic.ics", 
		"https://www.google.com/calendar/ical/es.Spain%23holiday%40group.v.calendar.google.com/public/basic.ics", 
		"https://www.google.com/calendar/ical/sv.Swedish%23holiday%40group.v.calendar.google.com/public/basic.ics", 
		"https://www.google.com/calendar/ical/zh_cn.Taiwan%23holiday%40group.v.calendar.google.com/public/basic.ics", 
		"https://www.google.com/calendar/ical/en.Thai%23holiday%40group.v.calendar.google.com/public/basic.ics",
		"https://www.google.com/calendar/ical/en.UK%23holiday%40group.v.calendar.google.com/public/basic.ics", 
		"https://www.google.com/calendar/ical/en.usa%23holiday%40group.v.calendar.google.com/public/basic.ics",
		"https://www.google.com/calendar/ical/vi.Vietnamese%23holiday%40group.v.calendar.google.com/public/basic.ics",
		"https://www.google.com/calendar/ical/YOUR_CALENDAR_ID%40group.calendar.google.com/private-YOUR_PRIVATE_KEY/basic.ics"};
	
	/**
	 * The map starts empty, and being static, one map is shared by the whole app. final stops
	 * reassignment but not put or remove, and HashMap is not synchronized, so writes from more
	 * than one thread need outside locking.
	 */
	public static final HashMap<String,String> holidayItems = new HashMap<String, String>();
}
