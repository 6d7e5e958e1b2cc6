package com.gallador.cocoskit.services.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.gallador.ogk.ActivityLocator;
import com.gallador.ogk.Service;

import java.io.IOException;

/**
 * Registers with GCM at init. The ID is kept in a static field and in the "GCMPrefs" shared
 * preferences.
 */
public class GCMService extends Service {

    // --------------------------------------
    // Constants
    // --------------------------------------

    private static final String LOG_TAG = "GCMService_java";

    // For shared preferences
    private static final String GCMPrefs = "GCMPrefs";

    // --------------------------------------
    // Member Values
    // --------------------------------------

    private static String SENDER_ID;

    // GCM Related
    private static GoogleCloudMessaging gcm;
    private static String registrationID;

    // --------------------------------------
    // Static Methods
    // --------------------------------------

    public GCMService(String senderID){
        // SENDER_ID is static, so the most recently constructed instance sets it for all.
        SENDER_ID = senderID;
    }

    // Load the stored registrationID and request a new one
    private static void getRegistrationID() {

        Log.d(LOG_TAG, "getRegistrationID");

        // Open the GCM shared preferences
        SharedPreferences prefs = ActivityLocator.getAppContext().getSharedPreferences(GCMPrefs, Context.MODE_PRIVATE);

        // Load stored reg key
        registrationID = prefs.getString("REGISTRATION_ID", "");

        // Check registered version for match
        int registeredVersion = prefs.getInt("REGISTERED_VERSION", Integer.MIN_VALUE);
        String packageName = ActivityLocator.getAppContext().getPackageName();

        // Create package info to store version information
        PackageInfo packageInfo = new PackageInfo();
        try {
            packageInfo = ActivityLocator.getAppContext().getPackageManager().getPackageInfo(packageName, 0);
        }
        catch (PackageManager.NameNotFoundException e) {
            Log.d(LOG_TAG, "This will NEVER happen");
            e.printStackTrace();
        }

        if (!registrationID.isEmpty() && registeredVersion != packageInfo.versionCode) {
        }

        // Write to shared preferences file
        SharedPreferences.Editor editor = prefs.edit();
        // The current versionCode is stored before the registration result is known, whatever that
        // result turns out to be.
        editor.putInt("REGISTERED_VERSION", packageInfo.versionCode);
        editor.commit();

        // Execute registration in the background (on a non UI Thread thread)
        Log.d(LOG_TAG, "Registration not found.");
        // A new registration is always requested, even when a stored ID was loaded.
        registerWithGCM();
    }

    private static void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {

                try {
                    // On IOException registrationID keeps its previous value, and that value is
                    // what gets saved.
                    registrationID = gcm.register(SENDER_ID);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return registrationID;
            }

            @Override
            protected void onPostExecute(String msg) {
                Log.d(LOG_TAG, "onPostExecute: " + msg);
                // onPostExecute runs on the UI thread, after doInBackground has assigned
                // registrationID.
                saveRegID(msg);
            }
        }.execute();
    }

    // Requests a registrationID from GCM
    private static void registerWithGCM() {
        Log.d(LOG_TAG,"registerWithGCM");

        // Put in the background
        registerInBackground();
    }

    // Returns the registrationID saved from last checkup
    public static String returnRegistrationID() {
        Log.d(LOG_TAG,"returnRegistrationID: " + registrationID);
        // registrationID is null until init has run getRegistrationID.
        Log.d(LOG_TAG,"regIDLength" + registrationID.length());
        return registrationID;
    }

    // Saves the registrationID to shared preferences
    public static void saveRegID (String registrationID){
        // Open the GCM shared preferences
        SharedPreferences prefs = ActivityLocator.getAppContext().getSharedPreferences(GCMPrefs, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Write to shared preferences file
        editor.putString("REGISTRATION_ID", registrationID);
        // commit writes to disk synchronously on the calling thread.
        editor.commit();
    }

    public static void unregister (){
        // For unregistering app from GCM
        Log.d(LOG_TAG,"unregister");

        try {
            // Needs gcm from init. An IOException is only printed.
            gcm.unregister();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // --------------------------------------
    // Public Methods
    // --------------------------------------

    // Initialisation, creates instance and then calls to find registration ID
    public void init() {
        Log.e(LOG_TAG,"init");

        // gcm must be set before getRegistrationID starts the background task, which uses it.
        gcm = GoogleCloudMessaging.getInstance(ActivityLocator.getAppContext());
        getRegistrationID();
    }
}
