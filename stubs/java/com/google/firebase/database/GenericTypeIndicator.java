// Stand-in for Firebase Realtime Database (com.google.firebase.database.GenericTypeIndicator):
// getValue(new GenericTypeIndicator<T>() {}) hands back the plain value (Map, List, ...).
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}
