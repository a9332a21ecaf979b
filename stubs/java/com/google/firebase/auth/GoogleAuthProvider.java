// Stand-in for Firebase Auth (com.google.firebase.auth.GoogleAuthProvider).
package com.google.firebase.auth;

public class GoogleAuthProvider {

    private GoogleAuthProvider() {
    }

    /** The ID token identifies the account; the access token is used when there is none. */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential("google.com", idToken != null ? idToken : accessToken);
    }
}
