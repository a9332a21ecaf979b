/*
 * Signs in to Firebase with an email and a password and maps any failure to a handler error code.
 * login starts the asynchronous sign-in, and when the task fails, errorCode sorts the exception by
 * its type.
 */
package rfh.sa.yoviajo.utilities.auth.providers;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;

import rfh.sa.yoviajo.utilities.auth.core.TokenAuthHandler;

/**
 * Signs in to Firebase with an email and a password.
 */
public class PasswordAuthProvider {
    private TokenAuthHandler handler;

    public PasswordAuthProvider(Activity activity, TokenAuthHandler handler) {
        this.handler = handler;
    }

    public void login(String email, String password) {
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (!task.isSuccessful()) {
                            // Only failure calls the handler; a successful sign-in returns without
                            // calling anything here.
                            handler.onError(errorCode(task.getException()));
                        }
                    }
                });
    }

    /**
     * An unknown account is an invalid email, a wrong password an invalid password.
     */
    private static int errorCode(Exception exception) {
        // FirebaseAuthInvalidUserException is checked first, and a null exception or any other
        // type falls through to PROVIDER_ERROR. For example, a wrong password fails with
        // FirebaseAuthInvalidCredentialsException, so the handler receives INVALID_PASSWORD, 373.
        if (exception instanceof FirebaseAuthInvalidUserException) {
            return TokenAuthHandler.INVALID_EMAIL;
        } else if (exception instanceof FirebaseAuthInvalidCredentialsException) {
            return TokenAuthHandler.INVALID_PASSWORD;
        }
        return TokenAuthHandler.PROVIDER_ERROR;
    }
}
