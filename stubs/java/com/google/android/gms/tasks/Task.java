// Stand-in for Google Play services Tasks (com.google.android.gms.tasks.Task): the result of an
// operation of the Firebase stand-ins. Listeners are called on the main thread.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {

    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    /** The result; throws a RuntimeException holding the failure when the task failed. */
    public abstract TResult getResult();

    public abstract Exception getException();

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
