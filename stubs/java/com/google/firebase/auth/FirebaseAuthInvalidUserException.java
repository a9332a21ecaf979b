// Stand-in for Firebase Auth (com.google.firebase.auth.FirebaseAuthInvalidUserException): no
// account has that email.
package com.google.firebase.auth;

public class FirebaseAuthInvalidUserException extends FirebaseAuthException {

    public FirebaseAuthInvalidUserException(String code, String message) {
        super(code, message);
    }
}
