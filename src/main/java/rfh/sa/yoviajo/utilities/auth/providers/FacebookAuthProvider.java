/*
 * Runs a Facebook login and turns its outcome into either a Firebase sign-in or an error code for
 * the handler. The constructor registers the callback with the shared LoginManager, so it must run
 * before login(). login then opens the Facebook dialog, and the callback fires only after the host
 * forwards its activity result. On success the access token becomes a Firebase credential, and
 * only a Firebase failure is reported back from that step.
 */
package rfh.sa.yoviajo.utilities.auth.providers;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import java.util.Arrays;

import rfh.sa.yoviajo.utilities.auth.core.TokenAuthHandler;

/**
 * Signs in with Facebook, then to Firebase with the Facebook access token. The host activity
 * hands its activity results to mCallbackManager.
 */
public class FacebookAuthProvider {
    public CallbackManager mCallbackManager;
    private Activity activity;
    private TokenAuthHandler handler;

    public FacebookAuthProvider(Activity activity, TokenAuthHandler handler) {
        this.activity = activity;
        this.handler = handler;
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                signInToFirebase(loginResult.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {
                // Cancelling the dialog maps to AUTH_DENIED_BY_USER and any Facebook exception
                // maps to PROVIDER_ERROR; the exception itself is not passed on.
                FacebookAuthProvider.this.handler.onError(TokenAuthHandler.AUTH_DENIED_BY_USER);
            }

            @Override
            public void onError(FacebookException error) {
                FacebookAuthProvider.this.handler.onError(TokenAuthHandler.PROVIDER_ERROR);
            }
        });
    }

    public void login() {
        // Asks only for the public_profile and email read permissions.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }

    private void signInToFirebase(String token) {
        FirebaseAuth.getInstance()
                .signInWithCredential(com.google.firebase.auth.FacebookAuthProvider.getCredential(token))
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // Only failure reaches the handler, as INVALID_CREDENTIALS; on success
                        // nothing is called here.
                        if (!task.isSuccessful()) {
                            handler.onError(TokenAuthHandler.INVALID_CREDENTIALS);
                        }
                    }
                });
    }
}
