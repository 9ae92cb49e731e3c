/*
 * Checks that GBContactData lists phone contacts in the order they were added, with each name and
 * its number exactly as stored, and skips a contact whose number is empty.
 */
package com.ralvotra.awesomecalendar.AwesomeShare;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ralvotra.awesomecalendar.hoststandin.HostStandIns;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GBContactDataTest {

	@Test
	public void listsPhoneContactsAndSkipsRowsWithoutNumber() {
		Context ctx = RuntimeEnvironment.getApplication();
		HostStandIns.register(ctx, "Work", 0xff3366cc);
		HostStandIns.addContact(ctx, "Ann Lee", "+1 555 0100");
		HostStandIns.addContact(ctx, "No Number", "");
		HostStandIns.addContact(ctx, "Bob Ray", "555-0101");

		ArrayList<ContactTo> contacts = new GBContactData(ctx).getContactList();
		// Three contacts were added, but only two come back, because the one with an empty number
		// is left out.
		assertEquals(2, contacts.size());
		assertEquals("Ann Lee", contacts.get(0).getName());
		// The number is returned unchanged, spaces and plus sign included.
		assertEquals("+1 555 0100", contacts.get(0).getPhone());
		assertEquals("Bob Ray", contacts.get(1).getName());
	}
}
