// Stand-in for Firebase Realtime Database (com.google.firebase.database.Transaction).
package com.google.firebase.database;

public class Transaction {

    private Transaction() {
    }

    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {
        final boolean committed;
        final Object node;

        private Result(boolean committed, Object node) {
            this.committed = committed;
            this.node = node;
        }
    }

    /**
     * No abort() here, unlike Firebase; success gives this stub's only Result.
     */
    public static Result success(MutableData resultData) {
        return new Result(true, resultData.root());
    }
}
