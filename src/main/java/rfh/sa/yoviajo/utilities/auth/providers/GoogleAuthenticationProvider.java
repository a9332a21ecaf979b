/*
 * Runs Google sign-in through an activity result and then exchanges the account's ID token for a
 * Firebase sign-in. The constructor builds the client with an ID-token request for the app's
 * client id plus the email scope. login() starts the sign-in screen under request code 9001, and
 * the host must forward its onActivityResult calls here, where other request codes are ignored.
 * Cancellation, a failed account lookup and a rejected Firebase credential each reach the handler
 * as a different error code.
 */
package rfh.sa.yoviajo.utilities.auth.providers;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.utilities.auth.core.TokenAuthHandler;

/**
 * Signs in with a Google account, then to Firebase with the account's ID token. The host
 * activity hands its activity results to onActivityResult.
 */
public class GoogleAuthenticationProvider {
    /**
     * This request code tells this provider's result apart from the host's other activity results.
     */
    private static final int RC_GOOGLE_SIGN_IN = 9001;
    private Activity activity;
    private TokenAuthHandler handler;
    private GoogleSignInClient client;

    public GoogleAuthenticationProvider(Activity activity, TokenAuthHandler handler) {
        this.activity = activity;
        this.handler = handler;
        // requestIdToken is required; without it the account carries no ID token to hand to
        // Firebase.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(activity.getString(R.string.google_client_id))
                .requestEmail()
                .build();
        client = GoogleSignIn.getClient(activity, options);
    }

    public void login() {
        activity.startActivityForResult(client.getSignInIntent(), RC_GOOGLE_SIGN_IN);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_GOOGLE_SIGN_IN) {
            return;
        }
        // Any result other than RESULT_OK, such as the user backing out, counts as
        // AUTH_DENIED_BY_USER.
        if (resultCode != Activity.RESULT_OK) {
            handler.onError(TokenAuthHandler.AUTH_DENIED_BY_USER);
            return;
        }
        GoogleSignIn.getSignedInAccountFromIntent(data).addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                if (task.isSuccessful()) {
                    // getResult is read only after isSuccessful, because it throws on a failed
                    // task.
                    signInToFirebase(task.getResult().getIdToken());
                } else {
                    handler.onError(TokenAuthHandler.PROVIDER_ERROR);
                }
            }
        });
    }

    private void signInToFirebase(String idToken) {
        // The access token argument is null because the credential is built from the ID token
        // alone.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(idToken, null))
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (!task.isSuccessful()) {
                            handler.onError(TokenAuthHandler.INVALID_CREDENTIALS);
                        }
                    }
                });
    }

    /**
     * The sign-in client holds no connection, so there is nothing to release.
     */
    public void cleanUp() {
    }
}
