// Stand-in for Firebase Auth (com.google.firebase.auth.UserInfo): an account's profile as a
// sign-in provider gives it.
package com.google.firebase.auth;

import android.net.Uri;

public interface UserInfo {

    String getUid();

    String getProviderId();

    String getDisplayName();

    String getEmail();

    Uri getPhotoUrl();
}
