// Stand-in for Google Sign-In's GoogleSignInClient (Play services device SDK), a sign-in service
// that can't be had here. Its account picker is an activity started for result whose intent
// already holds the ID token of one test account, unsigned and shaped like a JWT
// (header.payload.signature), issued for the client id the options name.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class GoogleSignInClient {
    static final String EXTRA_ID_TOKEN = "com.google.android.gms.auth.stand_in.ID_TOKEN";
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        String account = "{\"sub\":\"2000200\",\"aud\":\"" + options.serverClientId + "\",\"name\":\"Usuario Google\""
                + (options.requestEmail ? ",\"email\":\"usuario.google@example.com\"" : "") + "}";
        Intent signIn = new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        signIn.putExtra(EXTRA_ID_TOKEN, encode("{\"alg\":\"none\"}") + "." + encode(account) + ".");
        return signIn;
    }

    private static String encode(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
