package com.ralvotra.awesomecalendar.EventComponent;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Holds the lists shown in the app's pick-one dialogs. BaseActivity hands it the application
 * Resources once.
 */
public class ListDialogItems {

	private static Resources mResources = null;
	private static String[] timeZoneList = null;

	public static Resources getResources() {
		return mResources;
	}

	public static void setResources(Resources res) {
		mResources = res;
	}

	/**
	 * One label per city zone, such as "(-05:00) New York" for America/New_York, ordered by
	 * offset. The city is the ID's last part with spaces for underscores, as AwesomeTimeZone
	 * looks it up. The label has no "GMT" or "UTC": AwesomeTimeZone would match it to
	 * Etc/GMT or Etc/UTC. Built on the first call.
	 */
	public static String[] getTimeZoneList() {
		if (timeZoneList == null) {
			List<TimeZone> zones = new ArrayList<TimeZone>();
			HashSet<String> cities = new HashSet<String>();
			for (String id : TimeZone.getAvailableIDs()) {
				if (id.matches("(Africa|America|Antarctica|Asia|Atlantic|Australia|Europe|Indian|Pacific)/.*")
						&& cities.add(getCity(id))) {
					zones.add(TimeZone.getTimeZone(id));
				}
			}
			Collections.sort(zones, new Comparator<TimeZone>() {
				@Override
				public int compare(TimeZone lhs, TimeZone rhs) {
					if (lhs.getRawOffset() != rhs.getRawOffset()) {
						return lhs.getRawOffset() < rhs.getRawOffset() ? -1 : 1;
					}
					return getCity(lhs.getID()).compareTo(getCity(rhs.getID()));
				}
			});
			String[] list = new String[zones.size()];
			for (int i = 0; i < list.length; i++) {
				int minutes = zones.get(i).getRawOffset() / 60000;
				list[i] = String.format(Locale.US, "(%c%02d:%02d) %s", minutes < 0 ? '-' : '+',
						Math.abs(minutes) / 60, Math.abs(minutes) % 60, getCity(zones.get(i).getID()));
			}
			timeZoneList = list;
		}
		return timeZoneList;
	}

	private static String getCity(String id) {
		return id.replaceAll(".*/", "").replaceAll("_", " ");
	}
}
