// Stand-in for Firebase Auth (com.google.firebase.auth.FirebaseAuth): in-memory accounts for the
// process. Email accounts keep their password; Facebook and Google sign-ins take the JWT-shaped
// token (header.payload.signature, payload with sub, name, email, picture) that the sign-in
// stand-ins hand out. Tasks complete at once; listeners are posted to the main thread.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Pattern;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s.]+");
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static FirebaseAuth instance;

    private final Map<String, Account> accounts = new HashMap<>();   // by lower-case email
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private final Random random = new Random();
    /**
     * Held only in memory, so a new process starts signed out; the real FirebaseAuth keeps the
     * signed-in user on disk and restores it on the next launch.
     */
    private FirebaseUser currentUser;

    private static final class Account {
        final String password;
        final FirebaseUser user;
        String resetMailSentTo;

        Account(String password, FirebaseUser user) {
            this.password = password;
            this.user = user;
        }
    }

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** The listener is called once right away (posted) and on every sign-in and sign-out. */
    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        tell(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private void tell(final AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listeners.contains(listener)) {
                listener.onAuthStateChanged(this);
            }
        });
    }

    private Task<AuthResult> signIn(final FirebaseUser user) {
        currentUser = user;
        for (AuthStateListener listener : listeners) {
            tell(listener);
        }
        return Tasks.forResult((AuthResult) () -> user);
    }

    public void signOut() {
        currentUser = null;
        for (AuthStateListener listener : listeners) {
            tell(listener);
        }
    }

    private static FirebaseAuthException badEmail() {
        return new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL",
                "The email address is badly formatted.");
    }

    private static FirebaseAuthException noUser() {
        return new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                "There is no user record corresponding to this identifier.");
    }

    private static boolean malformed(String email) {
        return email == null || !EMAIL.matcher(email.trim()).matches();
    }

    private static String key(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (malformed(email)) {
            return Tasks.forException(badEmail());
        }
        if (password == null || password.length() < 6) {
            return Tasks.forException(new FirebaseAuthWeakPasswordException("ERROR_WEAK_PASSWORD",
                    "The given password is invalid. [ Password should be at least 6 characters ]"));
        }
        if (accounts.containsKey(key(email))) {
            return Tasks.forException(new FirebaseAuthUserCollisionException(
                    "ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use."));
        }
        StringBuilder uid = new StringBuilder();
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        while (uid.length() < 28) {
            uid.append(chars.charAt(random.nextInt(chars.length())));
        }
        String address = email.trim();
        FirebaseUser user =
                new FirebaseUser(uid.toString(), "password", address, null, address, null);
        accounts.put(key(email), new Account(password, user));
        return signIn(user);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (malformed(email)) {
            return Tasks.forException(badEmail());
        }
        Account account = accounts.get(key(email));
        if (account == null) {
            return Tasks.forException(noUser());
        }
        if (!account.password.equals(password)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                    "ERROR_WRONG_PASSWORD", "The password is invalid."));
        }
        return signIn(account.user);
    }

    /** Keeps the address the reset mail went to in the account; sends nothing. */
    public Task<Void> sendPasswordResetEmail(String email) {
        if (malformed(email)) {
            return Tasks.forException(badEmail());
        }
        Account account = accounts.get(key(email));
        if (account == null) {
            return Tasks.forException(noUser());
        }
        account.resetMailSentTo = email.trim();
        return Tasks.forResult(null);
    }

    /** The uid comes from the provider and the token's sub: the same account each time. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        // No provider or Firebase server is contacted: any token whose header and payload decode
        // to JSON with a sub claim signs in, and its signature and expiry are never checked, while
        // real Firebase verifies the credential with the provider and rejects forged or expired
        // ones.
        JSONObject claims = claims(credential.token);
        if (claims == null) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                    "ERROR_INVALID_CREDENTIAL", "The auth credential is malformed."));
        }
        String sub = claims.optString("sub");
        String uid = UUID.nameUUIDFromBytes((credential.provider + ":" + sub).getBytes(UTF8))
                .toString().replace("-", "").substring(0, 28);
        return signIn(new FirebaseUser(uid, credential.provider, sub, text(claims, "name"),
                text(claims, "email"), text(claims, "picture")));
    }

    /** The payload of a header.payload.signature token with base64url JSON parts, or null. */
    private static JSONObject claims(String token) {
        String[] parts = token == null ? new String[0] : token.split("\\.", -1);
        // A real Facebook access token is an opaque string, not three dot-separated parts, so it
        // fails here with ERROR_INVALID_CREDENTIAL, while real Firebase accepts it.
        if (parts.length != 3) {
            return null;
        }
        try {
            int flags = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;
            new JSONObject(new String(Base64.decode(parts[0], flags), UTF8));
            JSONObject payload = new JSONObject(new String(Base64.decode(parts[1], flags), UTF8));
            return text(payload, "sub") == null ? null : payload;
        } catch (IllegalArgumentException | JSONException e) {
            return null;
        }
    }

    private static String text(JSONObject object, String name) {
        Object value = object.opt(name);
        return value instanceof String && !((String) value).isEmpty() ? (String) value : null;
    }
}
