// Stand-in for Firebase Auth (com.google.firebase.auth.FirebaseAuthInvalidCredentialsException): a
// malformed email, a wrong password or a malformed sign-in token.
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {

    public FirebaseAuthInvalidCredentialsException(String code, String message) {
        super(code, message);
    }
}
