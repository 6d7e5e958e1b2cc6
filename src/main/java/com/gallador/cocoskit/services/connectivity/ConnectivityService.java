package com.gallador.cocoskit.services.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.gallador.ogk.ActivityLocator;

// This file is responsible for receiving the Android system notifications when network connectivity
// changes, then distributing that data around our code.

public class ConnectivityService extends BroadcastReceiver  {

    // onReceive is called by the android system when the internet state changes
    public void onReceive(Context context, Intent intent) {
        // The broadcast can arrive when no activity is registered; that change is then dropped and
        // native code is not told.
        if(ActivityLocator.getActivity() != null) {
            onNetworkStatusChanged(convertToNativeConnectionStatus(((ConnectivityManager) ActivityLocator.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo()));
        }
    }

    /**
     * Returns the same codes that onReceive sends, so native code can ask for the current state
     * instead of waiting for a broadcast.
     */
    static public int updateConnectionStatus()
    {
        return convertToNativeConnectionStatus(((ConnectivityManager) ActivityLocator.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo());
    }

    /**
     * Codes: 1 means no active network or not connected, 2 mobile, 3 wifi, and 0 connected through
     * any other type.
     */
    private static int convertToNativeConnectionStatus(NetworkInfo networkInfo)
    {
        // calculates the network status and returns current state
        int networkStatus = 1;

        // A null NetworkInfo means there is no active network. Connecting or suspended states also
        // stay at 1.
        if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED)
        {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
            {
                // connect was a success, and is wifi
                networkStatus = 3;
            }
            else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
            {
                // connect was a success, and is mobile
                networkStatus = 2;
            }
            else
            {
                // connect was a success, but is neither!
                networkStatus = 0;
            }
        }
        return networkStatus;
    }

    // The only native call, passes the new connection status to native code
    native int  onNetworkStatusChanged(int param);
}
