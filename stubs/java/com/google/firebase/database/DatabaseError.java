// Stand-in for Firebase Realtime Database (com.google.firebase.database.DatabaseError).
package com.google.firebase.database;

/**
 * A message only; runTransaction wraps thrown exceptions.
 */
public class DatabaseError {

    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    public static DatabaseError fromException(Throwable e) {
        return new DatabaseError("User code threw an exception: " + e);
    }

    public String getMessage() {
        return message;
    }
}
