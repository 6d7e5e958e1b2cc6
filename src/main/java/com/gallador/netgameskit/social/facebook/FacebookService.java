/*
 * Manages Facebook login state for native code. onCreate initializes the SDK, creates the callback
 * manager that FacebookDialog also uses, and registers a login callback; login results arrive only
 * through onActivityResult, which forwards them to that manager. Every state change goes through
 * setActiveSessionState, which stores the value in a static field and notifies native code
 * directly on the calling thread. onResume activates app-event logging once an app ID is known,
 * either from setFacebookAppId or from the manifest.
 */
package com.gallador.netgameskit.social.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.gallador.ogk.ActivityLocator;
import com.gallador.ogk.Service;

import java.util.LinkedList;
import java.util.List;

public class FacebookService extends Service {
    private static final String LOG_TAG = "FacebookManager_java";
    public static final String FacebookPrefs = "FacebookPrefs";
    public static String facebookAppId;

    static CallbackManager callbackManager;
    private static LastAction action = LastAction.NONE;
    /**
     * Session states exchanged with native code as plain ints; these values 0 to 5 are what
     * nativeOnStateChanged receives and getActiveSessionState returns.
     */
    final static int STATE_NOT_LOGGED_IN = 0;
    final static int STATE_NOT_LOGGED_IN_HAS_CACHED_TOKEN = 1;
    final static int STATE_LOGGING_IN = 2;
    final static int STATE_LOGGED_IN = 3;
    final static int STATE_LOG_IN_FAILED = 4;
    final static int STATE_LOGGED_OUT = 5;
    static int state = STATE_NOT_LOGGED_IN;

    enum LastAction {
        NONE,
        LOGIN,
        REQUEST_READ,
        REQUEST_PUBLISH
    }

    public static native void nativeOnStateChanged(int state);
    public static native void nativeOnReadPermissionsChanged();
    public static native void nativeOnPublishPermissionsChanged();

    public static String getAccessToken()
    {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null) {
            return token.getToken();
        }
        // Returns an empty string rather than null when no token exists.
        return "";
    }

    public static int getActiveSessionState()
    {
        return state;
    }
    
    public static String getFacebookAppID()
    {
        return facebookAppId;
    }

    public static boolean hasPermission(String permission)
    {
        AccessToken token = AccessToken.getCurrentAccessToken();
        // Checks the permission against the current token's granted set; with no token the answer
        // is false.
        if (token != null) {
            return token.getPermissions().contains(permission);
        }
        return false;
    }

    public static void logout(boolean allPermissions)
    {
        LoginManager.getInstance().logOut();
        // State switches to logged-out right after the SDK logout, without waiting for any
        // callback.
        setActiveSessionState(STATE_LOGGED_OUT);
    }

    public static void requestPublishPermissions(String []permissions, int  defaultAudience)
    {
        List<String> permissionList = new LinkedList<>();
        for (String perm : permissions){
            permissionList.add(perm);
        }
        LoginManager.getInstance().logInWithPublishPermissions(ActivityLocator.getActivity(), permissionList);
    }

    public static void setActiveSessionState(int val)
    {
        state = val;
        nativeOnStateChanged(state);
    }

    public static void setFacebookAppId(String appId)
    {
        facebookAppId = appId;
        String nativeAppId = ActivityLocator.getActivityExt().getMetadata("com.facebook.sdk.ApplicationId");
        // Throws when the manifest has no ID or a different one; appId is stored before the check.
        if (nativeAppId == null || !appId.equals(nativeAppId)){
            Log.e("FacebookService", String.format("Mismatch between bundle Facebook ID=%s and C++ Facebook ID=%s", nativeAppId, appId));
            throw new IllegalStateException();
        }
    }

    public static void startLoginWithPermissions(String []permissions, int defaultAudience)
    {
        List<String> permissionList = new LinkedList<>();
        for (String perm : permissions){
            // Only permissions the current token lacks are requested; e.g. asking for
            // {"email","public_profile"} with "email" already granted requests just
            // "public_profile".
            if (!hasPermission(perm)) {
                permissionList.add(perm);
            }
        }
        // When every permission is already granted, no login flow starts and native code is told
        // logged-in directly.
        if (permissionList.isEmpty()) {
            setActiveSessionState(FacebookService.STATE_LOGGED_IN);
        } else {
            LoginManager.getInstance().logInWithReadPermissions(ActivityLocator.getActivity(), permissionList);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        FacebookSdk.sdkInitialize(ActivityLocator.getAppContext());
        callbackManager = CallbackManager.Factory.create();
        // A token the SDK kept from an earlier session marks the state as having a cached token,
        // not logged in; native code is not notified of this initial value.
        if (AccessToken.getCurrentAccessToken() != null) {
            state = STATE_NOT_LOGGED_IN_HAS_CACHED_TOKEN;
        }
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // A success without an access token counts as a failed login.
                if (loginResult.getAccessToken() != null) {
                    setActiveSessionState(STATE_LOGGED_IN);
                } else {
                    setActiveSessionState(STATE_LOG_IN_FAILED);
                }
            }

            @Override
            public void onCancel() {
                setActiveSessionState(STATE_LOG_IN_FAILED);
            }

            @Override
            public void onError(FacebookException exception) {
                setActiveSessionState(STATE_LOG_IN_FAILED);
            }
        });
    }

    @Override
    public void onResume()
    {
        final Activity activity = ActivityLocator.getActivity();
        // Falls back to the manifest ID when setFacebookAppId was never called; if neither exists,
        // app activation is skipped.
        if (facebookAppId == null) {
            facebookAppId = ActivityLocator.getActivityExt().getMetadata("com.facebook.sdk.ApplicationId");
        }
        if (facebookAppId != null) {
            AppEventsLogger.activateApp(activity, facebookAppId);
        }
    }

}
