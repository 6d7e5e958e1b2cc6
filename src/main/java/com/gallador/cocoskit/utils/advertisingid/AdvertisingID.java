/*
 * Fetches the device's advertising identifier from Google Play services on a background task and
 * caches it in a static field for later synchronous reads. init starts the lookup; when it
 * finishes, onPostExecute runs on the main thread, stores the result and notifies native code
 * through nativeOnInfoLoaded. Until that has happened, or if the lookup failed, getAdvertisingID
 * returns the placeholder "Unknown".
 */
package com.gallador.cocoskit.utils.advertisingid;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.gallador.ogk.ActivityLocator;

import java.io.IOException;

public class AdvertisingID {
    private static final String LOG_TAG = "AdvertisingID";
    /**
     * Null until the background lookup has completed, and set back to null if the lookup threw.
     */
    private static AdvertisingIdClient.Info adClientInfo = null;

    /**
     * Returns the cached ID, or "Unknown" when no info has been stored yet or the lookup failed.
     */
    public static String getAdvertisingID() {
        if (adClientInfo != null) {
            if (adClientInfo.isLimitAdTrackingEnabled()) {
                return adClientInfo.getId();
            } else {
                return adClientInfo.getId();
            }
        } else {
            return "Unknown";
        }
    }

    public static void init() {
        new AsyncTask<Void, Void, AdvertisingIdClient.Info>() {
            @Override
            protected AdvertisingIdClient.Info doInBackground(Void... params) {
                // Each caught failure leaves this null, so onPostExecute still runs and native
                // code is still notified, with nothing cached.
                AdvertisingIdClient.Info adClient = null;
                try {
                    Log.d(LOG_TAG, "Trying to get Advertising Client");
                    adClient = AdvertisingIdClient.getAdvertisingIdInfo(ActivityLocator.getActivity());
                } catch(IOException e) {
                    Log.d(LOG_TAG, "Trying to get Advertising Client: IOException");
                    e.printStackTrace();
                } catch(IllegalStateException e) {
                    Log.d(LOG_TAG, "Trying to get Advertising Client: IllegalStateException");
                    e.printStackTrace();
                } catch(GooglePlayServicesRepairableException e) {
                    Log.d(LOG_TAG, "Trying to get Advertising Client: GooglePlayServicesRepairableException");
                    e.printStackTrace();
                } catch(GooglePlayServicesNotAvailableException e) {
                    Log.d(LOG_TAG, "Trying to get Advertising Client: GooglePlayServicesNotAvailableException");
                    e.printStackTrace();
                }
                return adClient;
            }

            @Override
            protected void onPostExecute(AdvertisingIdClient.Info info) {
                // Runs on the main thread after doInBackground returns; native code is notified
                // even when info is null.
                saveAdClient(info);
            }
        }.execute();
    }

    private native static void nativeOnInfoLoaded();

    private static void saveAdClient(AdvertisingIdClient.Info info){
        adClientInfo = info;
        nativeOnInfoLoaded();
    }
}
