/*
 * Matches Java time-zone IDs against display strings by their last path segment, with underscores
 * turned into spaces. getTimeZoneID maps a zone name to an ID. getSelectedTimeZone maps an ID to
 * its index in the dialog's time-zone list. Both fall back to the device's default zone.
 */
package com.ralvotra.awesomecalendar.TimeZone;

import com.ralvotra.awesomecalendar.EventComponent.ListDialogItems;

import java.util.HashMap;
import java.util.TimeZone;

public class AwesomeTimeZone {

	public static HashMap<String, String> TZList = new HashMap<String, String>();
	
	public static String getTimeZoneID(String zoneName) {
		
		String [] ids = TimeZone.getAvailableIDs();
		for (int i = 0; i < ids.length; i++) {
			// Only IDs containing a slash are compared, so IDs such as "UTC" are skipped.
			if (ids[i].matches(".*/.*")) {
				String region = ids[i].replaceAll(".*/", "").replaceAll("_", " ");
				if (zoneName.contains(region)) {
					return ids[i];
				}
			}
		}
		return TimeZone.getDefault().getID();
	}
	
	public static int getSelectedTimeZone(String item) {
		
		String[] listItems = ListDialogItems.getTimeZoneList();
		
		String [] ids = TimeZone.getAvailableIDs();
		for (int i = 0; i < ids.length; i++) {
			if (ids[i].matches(".*/.*")) {
				if (ids[i].equals(item)) {
					String region = ids[i].replaceAll(".*/", "").replaceAll("_", " ");
					for (int j = 0; j < listItems.length; j++) {
						if (listItems[j].contains(region)) {
							return j;
						}
					}
				}
			}
		}
		return getDefaultTimeZone(ListDialogItems.getTimeZoneList());
	}
	
	public static int getDefaultTimeZone(String[] items){
		int defaultPosition = 0;
		TimeZone tz = TimeZone.getDefault();
		String region = tz.getID().replaceAll(".*/", "").replaceAll("_", " ");
		for (int i = 0; i < items.length; i++) {
			if (items[i].contains(region)) {
				return i;
			}
		}
		// Index 0 is returned when the default zone's segment is in no item, including for an
		// empty array.
		return defaultPosition;
	}
}
