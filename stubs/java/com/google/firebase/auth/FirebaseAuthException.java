// Stand-in for Firebase Auth (com.google.firebase.auth.FirebaseAuthException): a failed auth
// operation with Firebase's error code (e.g. "ERROR_WRONG_PASSWORD").
package com.google.firebase.auth;

public class FirebaseAuthException extends Exception {

    private final String errorCode;

    public FirebaseAuthException(String code, String message) {
        super(message);
        this.errorCode = code;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
