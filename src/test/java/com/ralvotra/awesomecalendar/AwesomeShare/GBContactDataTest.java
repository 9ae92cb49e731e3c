package com.ralvotra.awesomecalendar.AwesomeShare;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.ralvotra.awesomecalendar.hoststandin.HostStandIns;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GBContactDataTest {

	private static void addPhone(Context ctx, String name, String number) {
		ContentValues values = new ContentValues();
		values.put(Phone.DISPLAY_NAME, name);
		values.put(Phone.NUMBER, number);
		ctx.getContentResolver().insert(Phone.CONTENT_URI, values);
	}

	@Test
	public void listsPhoneContactsAndSkipsRowsWithoutNumber() {
		Context ctx = RuntimeEnvironment.getApplication();
		HostStandIns.register(ctx, "Work", 0xff3366cc);
		addPhone(ctx, "Ann Lee", "+1 555 0100");
		addPhone(ctx, "No Number", "");
		addPhone(ctx, "Bob Ray", "555-0101");

		ArrayList<ContactTo> contacts = new GBContactData(ctx).getContactList();
		assertEquals(2, contacts.size());
		assertEquals("Ann Lee", contacts.get(0).getName());
		assertEquals("+1 555 0100", contacts.get(0).getPhone());
		assertEquals("Bob Ray", contacts.get(1).getName());
	}
}
