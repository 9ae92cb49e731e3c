package com.ralvotra.awesomecalendar.EventComponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvotra.awesomecalendar.TimeZone.AwesomeTimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListDialogItemsTest {

	@Test
	public void timeZoneLabelsHoldTheCityAwesomeTimeZoneLooksFor() {
		String[] list = ListDialogItems.getTimeZoneList();
		int position = AwesomeTimeZone.getSelectedTimeZone("America/New_York");
		assertTrue(list[position], list[position].contains("New York"));
		// The label leads back to its own zone, not to one whose name it merely contains.
		assertEquals("America/New_York", AwesomeTimeZone.getTimeZoneID(list[position]));
		assertEquals("Europe/Paris", AwesomeTimeZone.getTimeZoneID(list[AwesomeTimeZone.getSelectedTimeZone("Europe/Paris")]));
	}
}
