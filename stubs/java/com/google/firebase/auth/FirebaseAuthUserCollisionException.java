// Stand-in for Firebase Auth (com.google.firebase.auth.FirebaseAuthUserCollisionException): the
// email already has an account.
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends FirebaseAuthException {

    public FirebaseAuthUserCollisionException(String code, String message) {
        super(code, message);
    }
}
