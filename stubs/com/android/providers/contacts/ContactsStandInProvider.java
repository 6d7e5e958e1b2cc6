/*
 * Stand-in for the device's contacts provider (authority com.android.contacts), which a device has
 * and Robolectric lacks. It keeps contacts in memory and answers the two queries that the game
 * makes: all contacts, and email rows, filtered by "contact_id = ?" when a selection is given.
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

public class ContactsStandInProvider extends ContentProvider {
	private final List<String[]> contacts = new ArrayList<String[]>();
	private final List<String[]> emails = new ArrayList<String[]>();

	/** Adds a contact with its email addresses, as the device's user would. */
	public synchronized void addContact(String displayName, String... addresses) {
		String id = String.valueOf(contacts.size() + 1);
		contacts.add(new String[] { id, displayName });
		for (String address : addresses) {
			emails.add(new String[] { id, displayName, address });
		}
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (ContactsContract.Contacts.CONTENT_URI.equals(uri)) {
			MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME });
			for (String[] contact : contacts) {
				cursor.addRow(contact);
			}
			return cursor;
		}
		if (ContactsContract.CommonDataKinds.Email.CONTENT_URI.equals(uri)) {
			MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Email.CONTACT_ID,
					ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.DATA });
			for (String[] email : emails) {
				if (selection == null || (selection.replace(" ", "").equals(ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?")
						&& email[0].equals(selectionArgs[0]))) {
					cursor.addRow(email);
				}
			}
			return cursor;
		}
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("Contacts are added with addContact");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
