/*
 * Stand-in for the Facebook SDK's login (Facebook's sign-in service can't be had here). A login
 * opens the login screen for result; the screen answers RESULT_OK with "access_token", "user_id"
 * and "granted_permissions", RESULT_OK with "error" on failure, or RESULT_CANCELED.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {
	public static final int REQUEST_CODE = 0xFB00;
	private static LoginManager instance;

	public static synchronized LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		logIn(activity, permissions, false);
	}

	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
		logIn(activity, permissions, true);
	}

	/**
	 * Unlike the SDK, which throws FacebookException when a read login asks for a publish
	 * permission or a publish login asks for a read one, this stub checks neither and passes the
	 * permissions on as given.
	 */
	private void logIn(Activity activity, Collection<String> permissions, boolean publish) {
		Intent screen = new Intent("com.facebook.LOGIN").setPackage("com.facebook.katana")
				.putExtra("client_id", FacebookSdk.getApplicationId())
				.putStringArrayListExtra("scope", new ArrayList<String>(permissions))
				.putExtra("publish", publish);
		activity.startActivityForResult(screen, REQUEST_CODE);
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		((CallbackManager.Registry) callbackManager).register(REQUEST_CODE, new CallbackManager.ResultHandler() {
			public void onActivityResult(int resultCode, Intent data) {
				if (resultCode == Activity.RESULT_CANCELED) {
					callback.onCancel();
				} else if (data != null && data.hasExtra("error")) {
					callback.onError(new FacebookException(data.getStringExtra("error")));
				} else if (data == null || data.getStringExtra("access_token") == null) {
					callback.onSuccess(new LoginResult(null));
				} else {
					Set<String> all = new HashSet<String>(data.getStringArrayListExtra("granted_permissions"));
					AccessToken previous = AccessToken.getCurrentAccessToken();
					String userId = data.getStringExtra("user_id");
					if (previous != null && previous.getUserId() != null && previous.getUserId().equals(userId)) {
						all.addAll(previous.getPermissions());
					}
					AccessToken token = new AccessToken(data.getStringExtra("access_token"), FacebookSdk.getApplicationId(), userId, all);
					AccessToken.setCurrentAccessToken(token);
					callback.onSuccess(new LoginResult(token));
				}
			}
		});
	}
}
