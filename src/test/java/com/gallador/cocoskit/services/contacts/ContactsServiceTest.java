/*
 * Seeds device contacts through the contacts helper before launch, which loads them, then reads
 * them back by index.
 */
package com.gallador.cocoskit.services.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gametest.GameTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ContactsServiceTest extends GameTest {

	@Test
	public void loadsContactsWithEmailSortedWithoutDuplicates() {
		// Traced result: each contact keeps its first non-empty email, a name already seen is
		// dropped (so only the first "Dan" stays), and contacts without email go. Names differing
		// only in case are kept apart. The list is sorted ignoring case, since "ann lee" comes
		// before "Dan".
		contacts.addContact("Zed Last", "zed@example.com");
		contacts.addContact("Dan", "dan@example.com");
		contacts.addContact("Dan", "dan2@example.com");
		contacts.addContact("Bob");
		contacts.addContact("Eve Ray", "", "eve@example.com", "eve2@example.com");
		contacts.addContact("Dan", "dan3@example.com");
		contacts.addContact("ann lee", "ann@example.com");
		contacts.addContact("Ann Lee", "ann2@example.com");
		launch();

		assertTrue(ContactsService.hasLoadedContacts());
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < ContactsService.getContactListSize(); i++) {
			names.add(ContactsService.getContactNameByIndex(i) + " " + ContactsService.getContactEmailbyIndex(i));
		}
		assertEquals(List.of("ann lee ann@example.com", "Ann Lee ann2@example.com", "Dan dan@example.com",
				"Eve Ray eve@example.com", "Zed Last zed@example.com"), names);
		// Names split at the space into first and last; the one-word "Dan" has an empty last name.
		// Index 3 is "Eve Ray".
		assertEquals("Eve", ContactsService.getContactFirstNameByIndex(3));
		assertEquals("Ray", ContactsService.getContactLastNameByIndex(3));
		assertEquals("", ContactsService.getContactLastNameByIndex(2));
	}
}
