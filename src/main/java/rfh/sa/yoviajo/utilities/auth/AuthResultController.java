/*
 * Reacts to Firebase sign-in changes. When a user is signed in, it reads their node under
 * users/<uid> once and either builds a first profile for a new user or fills the gaps in an
 * existing one. It then caches the profile in the login SharedPreferences and reports to an
 * AuthResultListener. When no user is signed in, it starts LoginActivity. Callers pair
 * listenForAuthentication with stopListening, because the registration stays on the shared
 * FirebaseAuth instance until it is removed.
 */
package rfh.sa.yoviajo.utilities.auth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.activities.LoginActivity;
import rfh.sa.yoviajo.controller.UserOptionsController;
import rfh.sa.yoviajo.model.AuthenticationData;
import rfh.sa.yoviajo.utilities.services.CheckForUserOptionsListener;

public class AuthResultController implements FirebaseAuth.AuthStateListener {
    private static final String TAG = "auth_parse";

    /**
     * Results are delivered from Firebase completion callbacks, not during the call to
     * listenForAuthentication.
     */
    public interface AuthResultListener {
        void onAuthenticated();
        void onAuthenticationFailed();
    }

    private FirebaseAuth auth;
    private AuthResultListener listener;
    private Context context;

    public AuthResultController(Context context, AuthResultListener listener) {
        auth = FirebaseAuth.getInstance();

        this.listener = listener;
        this.context = context;
    }

    /**
     * Firebase calls onAuthStateChanged once with the current state when this is registered, and
     * again on each sign-in or sign-out.
     */
    public void listenForAuthentication() {
        auth.addAuthStateListener(this);
    }

    /**
     * Without this call the controller keeps receiving state changes, and the Context it holds
     * stays referenced.
     */
    public void stopListening() {
        auth.removeAuthStateListener(this);
    }

    @Override
    public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
        final FirebaseUser user = firebaseAuth.getCurrentUser();
        if (user != null) {
            // user is signed in
            FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
            // Both saveNewUserData and readUserData write back through snap.getRef(), so every
            // profile update lands on this users/<uid> node.
            DatabaseReference usersReference = firebaseDatabase.getReference().child("users").child(user.getUid());
            // A single-value read fetches the node once and does not keep listening, so the
            // profile setup runs once per auth state change.
            usersReference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // A null value means the node does not exist yet.
                    if (dataSnapshot.getValue() == null) {
                        // no node for this user yet, so create one
                        saveNewUserData(user, dataSnapshot);
                    } else {
                        readUserData(user, dataSnapshot);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.i(TAG, "error reading the user");
                    listener.onAuthenticationFailed();
                }
            });
        } else {
            // user is signed out
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
            Log.i(TAG, "user signed out");
        }
    }

    /**
     * Builds a first profile with a starting score of 50. Each of name, email and image is taken
     * from the FirebaseUser, or else from the first provider entry that has one. The profile is
     * written to the node, cached in SharedPreferences, and then nickname creation starts.
     */
    public void saveNewUserData(FirebaseUser user, DataSnapshot snap){

        String userImageURL = "";
        String userLevel;

        int score = 50;

        List<? extends UserInfo> userInfos = user.getProviderData();
        Map<String, Object> profile = new HashMap<>();

        // TextUtils.isEmpty treats null and "" alike, so each field ends as a non-null string and
        // the later isEmpty checks cannot throw.
        String displayName =  TextUtils.isEmpty(user.getDisplayName()) ? "" : user.getDisplayName();
        String email =  TextUtils.isEmpty(user.getEmail()) ? "" : user.getEmail();
        String imageURL = user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : userImageURL;
        userLevel = "Viajero Novato";

        // Provider order decides which value wins: if the first provider has no display name but
        // the second does, the second one's name is used. Each of these loops stops at the first
        // non-empty value.
        if (displayName.isEmpty() && !userInfos.isEmpty()) {
            for (UserInfo userInfo : userInfos) {
                if (!TextUtils.isEmpty(userInfo.getDisplayName())) {
                    displayName = userInfo.getDisplayName();
                    break;
                }
            }
        }

        if (email.isEmpty() && !userInfos.isEmpty()) {
            for (UserInfo userInfo : userInfos) {
                if (!TextUtils.isEmpty(userInfo.getEmail())) {
                    email = userInfo.getEmail();
                    break;
                }
            }
        }

        if (imageURL.isEmpty() && !userInfos.isEmpty()) {
            for (UserInfo userInfo : userInfos) {
                if (userInfo.getPhotoUrl() != null) {
                    imageURL = userInfo.getPhotoUrl().toString();
                    break;
                }
            }
        }

        profile.put("displayName", displayName);
        profile.put("email", email);
        profile.put("profileImageURL", imageURL);
        profile.put("level", userLevel);
        profile.put("totalScore", score);

        // updateChildren merges these five keys into the node and leaves any other keys alone. The
        // listener hears the result only when the write completes, while the lines below run at
        // once.
        snap.getRef().updateChildren(profile).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    listener.onAuthenticated();
                } else {
                    listener.onAuthenticationFailed();
                }
            }
        });

        final AuthenticationData authentication = new AuthenticationData();
        authentication.setUserId(user.getUid());
        authentication.setUserEmail(email);
        authentication.setUserName(displayName);
        authentication.setIsAuthenticated(true);

        authentication.setUserImageUrl(imageURL);

        // apply updates the in-memory preferences at once and writes to disk in the background.
        SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.login_prefs),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("uid", user.getUid());
        editor.putBoolean("authenticated", true);
        editor.putString("provider", user.getProviderId());
        editor.putString("userName", displayName);
        editor.putString("userEmail", user.getEmail());
        editor.putString("userLevel", userLevel);
        // The score is cached as the string "50", matching the totalScore written above.
        editor.putString("userScore" , "50");

        // When no URL was found, the key is skipped, so any userImageUrl already cached stays in
        // place.
        if (!imageURL.isEmpty()){
            editor.putString("userImageUrl", imageURL);
        }
        editor.apply();

        UserOptionsController userOptionsController = new UserOptionsController(context);
        // The listener's callbacks do nothing, so the nickname step's outcome does not change the
        // authentication result.
        userOptionsController.createNickname(false, new CheckForUserOptionsListener() {
            @Override
            public void userHasNickname(boolean hasNickname) {

            }

            @Override
            public void userHasFavorites(boolean hasFavorites) {

            }
        });

    }

    /**
     * Fills in an existing node: a missing name, email or image comes from provider data, and a
     * missing level or score gets a default. Only those filled keys are written back, then the
     * merged values are cached and the listener is told of success.
     */
    public void readUserData(FirebaseUser user, DataSnapshot snap ){

        // Only keys that were missing from the node go in here, so the closing update writes just
        // the gaps and writes nothing when the node is complete.
        Map<String, Object> dataMap = new HashMap<>();

        List<? extends UserInfo> userInfos = user.getProviderData();

        String displayName = snap.child("displayName").getValue(String.class);
        String email = snap.child("email").getValue(String.class);
        // The FirebaseUser photo takes priority for the cache. That URL is not added to dataMap,
        // so the stored profileImageURL is left unchanged.
        String image = user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : snap.child("profileImageURL").getValue(String.class);

        if ((displayName == null || displayName.isEmpty()) && !userInfos.isEmpty()) {
            for (UserInfo userInfo : userInfos) {
                if (!TextUtils.isEmpty(userInfo.getDisplayName())) {
                    displayName = userInfo.getDisplayName();
                    dataMap.put("displayName", displayName);
                    break;
                }
            }
        }

        if ((email == null || email.isEmpty()) && !userInfos.isEmpty()) {
            for (UserInfo userInfo : userInfos) {
                if (!TextUtils.isEmpty(userInfo.getEmail())) {
                    email = userInfo.getEmail();
                    dataMap.put("email", email);
                    break;
                }
            }
        }

        if ((image == null || image.isEmpty()) && !userInfos.isEmpty()) {
            for (UserInfo userInfo : userInfos) {
                if (userInfo.getPhotoUrl() != null) {
                    image = userInfo.getPhotoUrl().toString();
                    dataMap.put("profileImageURL", image);
                    break;
                }
            }
        }


        String nickname = "";
        boolean hasNickname = false;

        String level;
        if (snap.child("level").getValue() == null){
            level = "Viajero novato";
            dataMap.put("level","Viajero novato");
        }else level = snap.child("level").getValue(String.class);

        String score;
        if (snap.child("totalScore").getValue() == null){
            score = String.valueOf(50);
            dataMap.put("totalScore",50);
        } else score = String.valueOf(snap.child("totalScore").getValue(Integer.class));

        // A stored nickname is cached and skips the nickname setup below, and a missing one is
        // cached as "".
        if(snap.child("nickname").getValue() != null){
            hasNickname = true;
            nickname = snap.child("nickname").getValue(String.class);
        }

        final AuthenticationData authentication = new AuthenticationData();
        authentication.setUserId(user.getUid());
        authentication.setUserEmail(email);
        authentication.setUserName(displayName);
        authentication.setIsAuthenticated(true);
        authentication.setUserImageUrl(image);

        SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.login_prefs),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("uid", user.getUid());
        editor.putBoolean("authenticated", true);
        editor.putString("provider", user.getProviderId());
        editor.putString("userName", displayName);
        editor.putString("userEmail", email);
        editor.putString("nickname", nickname);
        editor.putString("userLevel", level);
        editor.putString("userScore" , score);


        if (!TextUtils.isEmpty(image)){
            editor.putString("userImageUrl", image);
        }
        editor.apply();

        if (!hasNickname){
            UserOptionsController userOptionsController = new UserOptionsController(context);
            userOptionsController.createNickname(false, new CheckForUserOptionsListener() {
                @Override
                public void userHasNickname(boolean hasNickname) {

                }

                @Override
                public void userHasFavorites(boolean hasFavorites) {

                }
            });
        }

        // This write is not awaited: onAuthenticated runs right after it starts, unlike
        // saveNewUserData, which waits for its write to complete.
        snap.getRef().updateChildren(dataMap);
        listener.onAuthenticated();
        Log.i(TAG, "reading old user data");
    }
}
