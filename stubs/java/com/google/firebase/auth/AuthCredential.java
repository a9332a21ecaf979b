// Stand-in for Firebase Auth (com.google.firebase.auth.AuthCredential): a provider id
// ("facebook.com", "google.com") and the token that provider's sign-in handed out.
package com.google.firebase.auth;

public class AuthCredential {

    final String provider;
    final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }
}
