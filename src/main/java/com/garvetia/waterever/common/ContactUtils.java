/*
 * Merges the phone book's number rows into one UserInContact per contact id, in first-seen order.
 */
package com.garvetia.waterever.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.garvetia.waterever.Entity.UserInContact;

/** Reads the phone book: one entry a contact, its numbers joined by ",". */
public class ContactUtils {

	public static List<UserInContact> getContacts(Context context) {
		// Keyed by contact id; the linked map keeps the order in which contacts first appear in
		// the cursor.
		Map<String, UserInContact> contacts = new LinkedHashMap<String, UserInContact>();
		Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
		if (cursor == null) {
			// A null cursor, meaning the query could not run, gives null rather than an empty
			// list.
			return null;
		}
		while (cursor.moveToNext()) {
			String id = cursor.getString(0);
			// Keeps only digits and '+', so "+44 20-7946" becomes "+44207946".
			String number = cursor.getString(2).replaceAll("[^0-9+]", "");
			UserInContact contact = contacts.get(id);
			if (contact == null) {
				contact = new UserInContact();
				contact.setUicName(cursor.getString(1));
				contact.setPhone(number);
				contacts.put(id, contact);
			} else {
				// A second row for the same contact appends its number, e.g. "123" then "456"
				// gives "123,456".
				contact.setPhone(contact.getPhone() + "," + number);
			}
		}
		cursor.close();
		return new ArrayList<UserInContact>(contacts.values());
	}
}
