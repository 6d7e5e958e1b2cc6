package com.gallador.cocoskit.services.contacts;

// Contact class stores the contact data a convenient way and sorts them in alphabetical order by full name
// Namely this class is used for the contactService
public class Contact implements Comparable<Contact> {

    // Constants
    private static final String LOG_TAG = "Contact_java";

    // Member variables
    private String[] fullName;
    private int numNames;
    private String emailAddress;

    // Constructor, setting member variables and creating names vector
    public Contact(String name, String address){
        emailAddress = address;
        // Splits on single spaces, so "Ann  Lee" gives an empty middle part. An empty name gives
        // one empty part, so getFirstName returns "".
        fullName = name.split(" ");
        numNames = fullName.length;
    }

    // Compare to order list alphabetically by name
    @Override
    public int compareTo(Contact  o) {
        // Compares the joined names from getFullName, ignoring case.
        return this.getFullName().compareToIgnoreCase(o.getFullName());
    }

    // Return email address
    public String getEmailAddress() {
        return emailAddress;
    }

    // Return first name
    public String getFirstName(){
        return fullName[0];
    }

    // Return full name for all data contained
    public String getFullName(){
        // Parts are joined with single spaces, so "Ann Lee" stays "Ann Lee".
        String n = "";
        for (int i = 0; i < numNames; ++i){
            if (i > 0){
                n += " ";
            }
            n += fullName[i];
        }
        return n;
    }

    // Return the last name
    public String getLastName() {
        String lastName = "";
        // A one-word name has no last name and returns "".
        if (fullName.length > 1){
            lastName += fullName[fullName.length - 1];
        }
        return lastName;
    }
}
