/*
 * Reads the device address book into ContactPeople records through the ContentResolver given at
 * construction. Phone rows are read sorted by display name, ignoring case, and each new contact id
 * triggers two more queries for its emails and its phone numbers. The first valid email and the
 * first number become the record's values, with empty strings when there are none. Only rows that
 * sit next to each other with the same contact id are merged into one record.
 */
package com.ralmeria.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.ralmeria.model.ContactPeople;

import java.util.ArrayList;

public class PhoneContacts extends Activity{
	private ContentResolver contentResolver;
	public PhoneContacts(ContentResolver contentResolver) {
		this.contentResolver=contentResolver;
	}

	public ArrayList<ContactPeople> fetchContacts() {
		ArrayList<ContactPeople> alContacts=new ArrayList<ContactPeople>();

		String DISPLAY_NAME = ContactsContract.Contacts.DISPLAY_NAME;
		String Phone_CONTACT_ID = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
		Uri EmailCONTENT_URI = ContactsContract.CommonDataKinds.Email.CONTENT_URI;

		Cursor cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null,
				null, DISPLAY_NAME + " COLLATE NOCASE ASC");

		if (cursor.moveToFirst()) {
			System.out.println(1);
			// Starts empty so that the first row always counts as a new contact.
			String contactId="";
			String contactName;
			String CONTACT_ID;
			do {
				CONTACT_ID = cursor.getString(cursor.getColumnIndex(Phone_CONTACT_ID));
				// Skip consecutive rows that belong to the same contact
				if (!contactId.equalsIgnoreCase(CONTACT_ID)) {
					contactId = CONTACT_ID;
					contactName = cursor.getString(cursor.getColumnIndex(DISPLAY_NAME));
					String photoUrl = null;
					try {
						// The photo link is the contact's URI with /photo appended, the contacts
						// provider's photo subpath for that contact.
						Uri uri2=Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactId));
						if (uri2!=null) {
							photoUrl = uri2.toString()+"/photo";
						}
					} catch (Exception E) {
						E.printStackTrace();
						photoUrl = "";
					}

					ArrayList<String> alEmail = new ArrayList<String>();
					Cursor emailCursor = contentResolver.query(EmailCONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Email.CONTACT_ID
							+ " = ?", new String[] {contactId }, null);
					int EmailAddr = emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
					if (emailCursor.moveToFirst()) {
						do {
							String emailAddr = emailCursor.getString(EmailAddr);
							// Only addresses that pass Utility.checkEmail are kept.
							if (Utility.checkEmail(emailAddr)) {
								alEmail.add(emailAddr);
							}
						} while (emailCursor.moveToNext());
					}
					emailCursor.close();
					
					ArrayList<String> alPhone = new ArrayList<String>();
					Cursor pCur = contentResolver.query(
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
							new String[] { contactId }, null);
					int Phone = pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
					if (pCur.moveToFirst()) {
						do {
							String phoneNo = pCur.getString(Phone);
							// Only exact-string duplicates are dropped, so "555 1234" and
							// "5551234" are kept as two numbers.
							if (!alPhone.contains(phoneNo))
								alPhone.add(phoneNo);
						} while (pCur.moveToNext());
					}
					pCur.close();
					String Email="";
					String Phone2 ="";
					// get(0) on an empty list throws; the exception is swallowed so that Email and
					// Phone2 stay empty strings.
					try {
						Email=alEmail.get(0);
					} catch (Exception e) {
					}
					try {
						Phone2=alPhone.get(0).toString();
					} catch (Exception e) {
					}
					// The same photo URL is passed for both photo arguments.
					ContactPeople contactPeople=new ContactPeople(contactName, Phone2, Email, contactId, photoUrl, photoUrl);
					alContacts.add(contactPeople);
				}
			} while (cursor.moveToNext());
		}
		cursor.close();

		return alContacts;
	}

}
