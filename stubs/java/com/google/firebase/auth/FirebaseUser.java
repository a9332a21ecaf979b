// Stand-in for Firebase Auth (com.google.firebase.auth.FirebaseUser): a signed-in account. Its
// provider data holds one entry: "password" for email accounts, else the sign-in provider's.
package com.google.firebase.auth;

import android.net.Uri;

import java.util.Collections;
import java.util.List;

public class FirebaseUser implements UserInfo {

    private final String uid;
    private final UserInfo profile;

    FirebaseUser(String uid, String providerId, String providerUid, String name, String email,
                 String photoUrl) {
        this.uid = uid;
        this.profile = new Profile(providerId, providerUid, name, email, photoUrl);
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public String getProviderId() {
        return "firebase";
    }

    @Override
    public String getDisplayName() {
        return profile.getDisplayName();
    }

    @Override
    public String getEmail() {
        return profile.getEmail();
    }

    @Override
    public Uri getPhotoUrl() {
        return profile.getPhotoUrl();
    }

    public List<? extends UserInfo> getProviderData() {
        // Only the sign-in provider's entry is listed; the real FirebaseUser's provider data also
        // holds an entry whose provider id is "firebase".
        return Collections.singletonList(profile);
    }

    private static final class Profile implements UserInfo {
        private final String providerId;
        private final String uid;
        private final String name;
        private final String email;
        private final String photoUrl;

        Profile(String providerId, String uid, String name, String email, String photoUrl) {
            this.providerId = providerId;
            this.uid = uid;
            this.name = name;
            this.email = email;
            this.photoUrl = photoUrl;
        }

        @Override
        public String getUid() {
            return uid;
        }

        @Override
        public String getProviderId() {
            return providerId;
        }

        @Override
        public String getDisplayName() {
            return name;
        }

        @Override
        public String getEmail() {
            return email;
        }

        @Override
        public Uri getPhotoUrl() {
            return photoUrl == null ? null : Uri.parse(photoUrl);
        }
    }
}
