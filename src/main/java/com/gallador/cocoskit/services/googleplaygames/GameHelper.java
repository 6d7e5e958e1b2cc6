/*
 * Keeps a Google Play Games client connected and runs sign-in. The activity calls setup once and
 * then forwards onStart, onStop and onActivityResult, while the client calls back into
 * onConnected, onConnectionSuspended and onConnectionFailed. When a user-initiated sign-in fails,
 * the failure is resolved through startResolutionForResult with RC_RESOLVE, and the result comes
 * back through onActivityResult to either reconnect or give up. The flags mConnecting,
 * mUserInitiatedSignIn and mConnectOnStart carry state between these calls, and each outcome
 * reaches the listener through notifyListener.
 */
package com.gallador.cocoskit.services.googleplaygames;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;

/**
 * Keeps the Games API client connected across the activity's lifecycle and runs the sign-in flow:
 * a user-initiated sign-in that fails with a resolution starts it for result, and the result either
 * reconnects or ends the attempt, which the listener is told of.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String LOG_TAG = "GameHelper_java";

    // Request code of the sign-in resolution
    static final int RC_RESOLVE = 9001;

    /**
     * Told of each sign-in outcome through notifyListener: success on connect or when already
     * connected, failure on a cancel or a give-up.
     */
    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    // Why a sign-in ended without a connection
    public static class SignInFailureReason {
        /**
         * Error code of the stored ConnectionResult when the attempt ended.
         */
        private final int mServiceErrorCode;
        /**
         * Activity result of the resolution, or RESULT_CANCELED when there was no resolution to
         * start.
         */
        private final int mActivityResultCode;

        public SignInFailureReason(int serviceErrorCode, int activityResultCode) {
            mServiceErrorCode = serviceErrorCode;
            mActivityResultCode = activityResultCode;
        }

        public int getServiceErrorCode() {
            return mServiceErrorCode;
        }

        public int getActivityResultCode() {
            return mActivityResultCode;
        }

        @Override
        public String toString() {
            return "SignInFailureReason(serviceErrorCode:" + mServiceErrorCode + ", activityResultCode:" + mActivityResultCode + ")";
        }
    }

    /**
     * Replaced on every onStart, so a resolution always starts from the activity that is currently
     * running.
     */
    private Activity mActivity;
    private GoogleApiClient mGoogleApiClient;
    private GameHelperListener mListener;
    /**
     * Set by connect or by a direct resolution; cleared when the client connects, suspends, fails
     * quietly, or the attempt ends.
     */
    private boolean mConnecting = false;
    /**
     * Set only by beginUserInitiatedSignIn; it decides whether onConnectionFailed starts a
     * resolution or stays quiet.
     */
    private boolean mUserInitiatedSignIn = false;
    // Connect again on the next onStart, as long as the player has not signed out
    private boolean mConnectOnStart = true;
    /**
     * Last failure reported by the client, kept until onConnected so a later user sign-in can go
     * straight to its resolution.
     */
    private ConnectionResult mConnectionResult;
    /**
     * Set only by giveUp; cleared when a new user sign-in begins or when the client connects.
     */
    private SignInFailureReason mSignInFailureReason;

    /**
     * The client is built in setup, not here, so setup must run before onStart, onStop or any
     * sign-in call, since all of them use the client.
     */
    public GameHelper(Activity activity, int clientsToUse) {
        mActivity = activity;
    }

    public void setup(GameHelperListener listener) {
        mListener = listener;
        // This object serves as both the connection callback and the failure callback, so every
        // outcome of connect comes back to the methods below.
        mGoogleApiClient = new GoogleApiClient.Builder(mActivity, this, this).addApi(Games.API).build();
    }

    public GoogleApiClient getApiClient() {
        return mGoogleApiClient;
    }

    public boolean isConnecting() {
        return mConnecting;
    }

    public boolean hasSignInError() {
        return mSignInFailureReason != null;
    }

    public SignInFailureReason getSignInError() {
        return mSignInFailureReason;
    }

    public void onStart(Activity activity) {
        mActivity = activity;
        // A stop followed by a start reconnects. After signOut, a cancel or giveUp, the flag is
        // false and onStart stays idle until beginUserInitiatedSignIn sets it again.
        if (mConnectOnStart && !mGoogleApiClient.isConnected()) {
            connect();
        }
    }

    public void onStop() {
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        // Cleared whether or not the client was connected; mConnectOnStart is left as it is, so
        // the next onStart connects again.
        mConnecting = false;
    }

    public void beginUserInitiatedSignIn() {
        // A new attempt drops the previous error and turns connecting on start back on. A client
        // that is already connected reports success at once, with no new attempt.
        mSignInFailureReason = null;
        mConnectOnStart = true;
        if (mGoogleApiClient.isConnected()) {
            notifyListener(true);
            return;
        }
        mUserInitiatedSignIn = true;
        if (mConnectionResult != null) {
            // The last attempt already failed: go straight to its resolution.
            mConnecting = true;
            resolveConnectionResult();
        } else {
            connect();
        }
    }

    public void signOut() {
        // Cleared before the connected check, so signing out while not connected still stops the
        // next onStart from connecting.
        mConnectOnStart = false;
        if (!mGoogleApiClient.isConnected()) {
            return;
        }
        Games.signOut(mGoogleApiClient);
        mGoogleApiClient.disconnect();
    }

    /**
     * Unlike signOut, this leaves mConnectOnStart set, so the next onStart reconnects.
     */
    public void disconnect() {
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // Results with any other request code are ignored here.
        if (requestCode != RC_RESOLVE) {
            return;
        }
        if (responseCode == Activity.RESULT_OK) {
            // RESULT_OK means the resolution succeeded, so the client connects again; onConnected
            // or onConnectionFailed then ends the attempt.
            connect();
        } else if (responseCode == Activity.RESULT_CANCELED) {
            // The user backed out: don't sign in again until asked to.
            mConnectOnStart = false;
            mConnecting = false;
            mUserInitiatedSignIn = false;
            notifyListener(false);
        } else {
            // Any other response ends the attempt, recording the stored error code together with
            // the response code.
            giveUp(new SignInFailureReason(mConnectionResult.getErrorCode(), responseCode));
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Clears every failure state, so the next user sign-in starts from a fresh connect rather
        // than from an old resolution.
        mConnecting = false;
        mUserInitiatedSignIn = false;
        mConnectionResult = null;
        mSignInFailureReason = null;
        notifyListener(true);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        mConnecting = false;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Stored before branching, so beginUserInitiatedSignIn can later resolve this same
        // failure.
        mConnectionResult = result;
        if (mUserInitiatedSignIn) {
            resolveConnectionResult();
        } else {
            // A sign-in nobody asked for stays quiet; the player signs in when the game asks.
            mConnecting = false;
        }
    }

    /**
     * Shows one message for each of three known Games result codes. Any other code shows the
     * connection error code instead; for example, an unlisted actResp with errorCode 4 shows
     * "(error 4)".
     */
    public static void showFailureDialog(Activity activity, int actResp, int errorCode) {
        if (activity == null) {
            return;
        }
        String message;
        switch (actResp) {
            case GamesActivityResultCodes.RESULT_APP_MISCONFIGURED:
                message = "The game is not set up correctly for Google Play Games.";
                break;
            case GamesActivityResultCodes.RESULT_SIGN_IN_FAILED:
                message = "Could not sign in. Please check your network connection and try again.";
                break;
            case GamesActivityResultCodes.RESULT_LICENSE_FAILED:
                message = "Could not check the game's licence.";
                break;
            default:
                message = "Could not sign in (error " + errorCode + ").";
                break;
        }
        new AlertDialog.Builder(activity).setMessage(message).setNeutralButton(android.R.string.ok, null).create().show();
    }

    private void connect() {
        mConnecting = true;
        mGoogleApiClient.connect();
    }

    private void resolveConnectionResult() {
        // With a resolution, the user is sent to it and the outcome arrives in onActivityResult.
        // If the intent cannot be sent, a plain connect is tried again.
        if (mConnectionResult.hasResolution()) {
            try {
                mConnectionResult.startResolutionForResult(mActivity, RC_RESOLVE);
            } catch (IntentSender.SendIntentException e) {
                Log.d(LOG_TAG, "Sign-in resolution could not start, trying again.");
                connect();
            }
        } else {
            // Without a resolution the attempt ends, with RESULT_CANCELED recorded as the activity
            // code.
            giveUp(new SignInFailureReason(mConnectionResult.getErrorCode(), Activity.RESULT_CANCELED));
        }
    }

    private void giveUp(SignInFailureReason reason) {
        // Also turns off connecting on start, so a failed sign-in is not retried automatically on
        // the next onStart.
        mConnectOnStart = false;
        mConnecting = false;
        mUserInitiatedSignIn = false;
        mSignInFailureReason = reason;
        notifyListener(false);
    }

    private void notifyListener(boolean success) {
        if (success) {
            mListener.onSignInSucceeded();
        } else {
            mListener.onSignInFailed();
        }
    }
}
