package com.gallador.cocoskit.services.contacts;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.gallador.ogk.ActivityLocator;
import com.gallador.ogk.Service;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Loads contacts that have an email address into a static list, which native code reads by index.
 */
public class ContactsService extends Service {

    // --------------------------------------
    // Member Variables
    // --------------------------------------

    private static volatile ArrayList<Contact> myContacts;

    // --------------------------------------
    // Static Methods
    // --------------------------------------

    // Return the contact email address at a given index
    public static String getContactEmailbyIndex(int inputIndex){
        // The index must be from 0 to getContactListSize() - 1, or ArrayList throws. The same
        // holds for the other ByIndex getters.
        return myContacts.get(inputIndex).getEmailAddress();
    }

    // Return a contact's first name from the supplied index
    public static String getContactFirstNameByIndex(int inputIndex){
        return myContacts.get(inputIndex).getFirstName();
    }

    // Return a contact's last name from the supplied index
    public static String getContactLastNameByIndex(int inputIndex){
        return myContacts.get(inputIndex).getLastName();
    }

    // Return the contact list size
    public static int getContactListSize(){
        return myContacts.size();
    }

    // Return a contacts full name from the supplied index
    public static String getContactNameByIndex(int inputIndex){
        return myContacts.get(inputIndex).getFullName();
    }

    // If the myContacts list is not empty this returns true, otherwise false
    public static boolean hasLoadedContacts(){

        // This is also false while the background load is still running or when it found nothing.
        // The two cases cannot be told apart.
        if (myContacts.isEmpty() == false){
            return true;
        }
        else { return  false; }

    }

    // --------------------------------------
    // Member Methods
    // --------------------------------------

    // Init for the service
    public void init() {

        // Create data members
        myContacts = new ArrayList<Contact>();

        // The task fills another list from a background thread and puts it in place only once it
        // is sorted and deduplicated, so readers see the empty list until then.
        new ContactsPopulate().execute(new ArrayList<Contact>());
    }

    // Async task carried out when the service is initialised
    private class ContactsPopulate extends AsyncTask<ArrayList<Contact>, Void, Boolean> {

        protected Boolean doInBackground(ArrayList<Contact>... param) {

            // init always passes exactly one list, so only param[0] is used.
            if (param.length >= 1) {

                ArrayList<Contact> theList = param[0];

                String compareName = "";

                // Needs a registered activity to reach the content resolver.
                ContentResolver cr = ActivityLocator.getActivity().getContentResolver();

                // Look through contacts
                Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

                // If cursor is greater than 0 then next contact found
                if (cur.getCount() > 0) {
                    // Data for each contact
                    while (cur.moveToNext()) {

                        // Retrieve contact ID
                        String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));

                        // Get email info
                        Cursor emails = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{id}, null);

                        // Each email row is one candidate. A contact with several addresses keeps
                        // only the first non-empty one, because its name then matches compareName.
                        while (emails.moveToNext()) {
                            // Save display name
                            String name = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                            // Save address
                            String address = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));

                            // If info is valid store into the data structure
                            if (address != null && !address.isEmpty()) {
                                // Comparison code to filter duplicates (NOTE: Compares against the previously added name only..)
                                if (name.compareTo(compareName) != 0) {
                                    theList.add(new Contact(name, address));
                                    // compareName carries over between contacts, so a contact
                                    // whose name equals the previously added one is skipped too.
                                    compareName = name;
                                }
                            }
                        }
                        emails.close();
                    }
                }
                cur.close();

                // Sort the contacts in ascending alphabetical order
                Collections.sort(theList);

                // Search for duplicates
                for (int i = 0; i < theList.size(); i++){
                    if (i != 0){
                        // After sorting, equal names are adjacent. This check is case-sensitive
                        // while the sort is not, so "ann lee" and "Ann Lee" both stay.
                        if (theList.get(i).getFullName().compareTo(theList.get(i - 1).getFullName()) == 0){
                            theList.remove(i);
                            // Step back so the element that shifted into index i is compared with
                            // the previous one too.
                            i = i -1;
                        }
                    }
                }
                myContacts = theList;
                // Returns true even when no contacts were found.
                return true;
            }
            return false;
        }
    }
}
