// Stand-in for the Facebook SDK's com.facebook.login.LoginManager, a sign-in service that can't be
// had here. Its login screen is an activity started for result whose intent already holds the
// token of one test account, unsigned and shaped like a JWT (header.payload.signature); when the
// host hands the result to its CallbackManager, RESULT_OK with that intent signs in, anything
// else is a cancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class LoginManager {
    public static final int LOGIN_REQUEST_CODE = 64206;
    public static final String EXTRA_ACCESS_TOKEN = "com.facebook.stand_in.ACCESS_TOKEN";
    private static final String TEST_ACCOUNT =
            "{\"sub\":\"1000100\",\"name\":\"Usuario Facebook\",\"email\":\"usuario.facebook@example.com\"}";
    private static LoginManager instance;

    private final Map<CallbackManager, FacebookCallback<LoginResult>> callbacks = new HashMap<>();

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbacks.put(callbackManager, callback);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent login = new Intent("com.facebook.stand_in.LOGIN");
        login.putExtra(EXTRA_ACCESS_TOKEN, encode("{\"alg\":\"none\"}") + "." + encode(TEST_ACCOUNT) + ".");
        activity.startActivityForResult(login, LOGIN_REQUEST_CODE);
    }

    public boolean onActivityResult(CallbackManager callbackManager, int requestCode, int resultCode, Intent data) {
        FacebookCallback<LoginResult> callback = callbacks.get(callbackManager);
        if (requestCode != LOGIN_REQUEST_CODE || callback == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(EXTRA_ACCESS_TOKEN)) {
            callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra(EXTRA_ACCESS_TOKEN))));
        } else {
            callback.onCancel();
        }
        return true;
    }

    private static String encode(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
