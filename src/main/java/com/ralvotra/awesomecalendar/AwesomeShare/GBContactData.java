/*
 * Reads every phone number stored in the device contacts into a list of name and number pairs. One
 * instance is shared through getInstance and keeps the ContentResolver of the Context it was first
 * built with. getContactList logs and then delegates to getContactDatas.
 */
package com.ralvotra.awesomecalendar.AwesomeShare;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.ArrayList;

public class GBContactData {

	private static final String TAG = "touch";
	private ContentResolver cr;
	/**
	 * Volatile so that, under the double-checked locking in getInstance, no thread sees a partly
	 * built instance.
	 */
	private static volatile GBContactData mContact = null;
	
	public GBContactData(Context c) {
		cr = c.getContentResolver();
	}

	/**
	 * Once an instance exists, the Context passed by later callers is ignored.
	 */
	public static GBContactData getInstance(Context c) {
		if (mContact == null) {
            synchronized (GBContactData.class) {
                if (mContact == null) {
                	mContact = new GBContactData(c);
                }
            }
        }
        return mContact;
	}
	
	public ArrayList<ContactTo> getContactList() {
		Log.i(TAG, "getContactList() entered!!");
		return getContactDatas();
	}
	
	public ArrayList<ContactTo> getContactDatas() {
		Log.i(TAG, "getContactDatas() entered!!");
		ArrayList<ContactTo> hmContacts = new ArrayList<ContactTo>();
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String phone, name;
		String[] projection = new String[] {
			    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
			    ContactsContract.CommonDataKinds.Phone.NUMBER
		};		
		// Each row is one phone entry, so a contact with two numbers yields two list items.
		Cursor cursorContact = cr.query(uri, projection, null, null, null);
		
		cursorContact.moveToFirst();
		
		// Guards the empty result: with no rows, moveToFirst leaves the cursor past the end and
		// the do-while is skipped.
		if(cursorContact.isAfterLast() == false) {
			do {
				phone = cursorContact.getString(cursorContact.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				// Rows with a null or empty number are skipped. The name is taken as stored and
				// may still be null.
				if(phone != null && phone.isEmpty() == false) {
					ContactTo to = new ContactTo();
					to.setPhone(phone);
					name = cursorContact.getString(cursorContact.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
					to.setName(name);
					hmContacts.add(to);
				}
			} while (cursorContact.moveToNext());
		}
		
		cursorContact.close();
			
		Log.i(TAG, "getContactDatas() get data size = " + hmContacts.size());		
		
		return hmContacts;
	}

}
