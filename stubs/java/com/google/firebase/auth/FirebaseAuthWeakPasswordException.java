// Stand-in for Firebase Auth (com.google.firebase.auth.FirebaseAuthWeakPasswordException): a
// password under 6 characters.
package com.google.firebase.auth;

public class FirebaseAuthWeakPasswordException extends FirebaseAuthInvalidCredentialsException {

    public FirebaseAuthWeakPasswordException(String code, String message) {
        super(code, message);
    }
}
