/*
 * Registers a new account with email and password through Firebase Authentication, then stores a
 * starting profile both in the Realtime Database under users/<uid> and in the login shared
 * preferences. onCreate wires the focus listeners and builds a modal progress dialog. A click on
 * the register button runs register(), which validates the input locally, disables the text fields
 * and shows the dialog before the asynchronous sign-up call. Its completion callback either writes
 * the profile, asks UserOptionsController to create a nickname and shows a final dialog whose
 * dismissal opens MainActivity, or re-enables the fields and maps the failure to a message;
 * onError applies the same re-enable-and-report pattern to integer error codes.
 */
package rfh.sa.yoviajo.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.NavUtils;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseAuthWeakPasswordException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.activities.base.NetworkTrackerActivity;
import rfh.sa.yoviajo.controller.UserOptionsController;
import rfh.sa.yoviajo.utilities.auth.core.TokenAuthHandler;
import rfh.sa.yoviajo.utilities.services.CheckForUserOptionsListener;

public class RegisterActivity extends NetworkTrackerActivity implements
        CompoundButton.OnCheckedChangeListener,
        View.OnFocusChangeListener, TokenAuthHandler, View.OnClickListener {
    /**
     * Used only as the log tag for the Log.i calls in this class.
     */
    private static final String TAG = "register_activity";

    @BindView(R.id.btnLogin)
    Button btnLogin;
    @BindView(R.id.btnRegisterNormal)
    Button btnRegister;
    @BindView(R.id.edtName)
    EditText edtName;
    @BindView(R.id.edtEmail)
    EditText edtEmail;
    @BindView(R.id.edtPassword)
    EditText edtPassword;
    @BindView(R.id.tilName)
    TextInputLayout tilName;
    @BindView(R.id.tilEmail)
    TextInputLayout tilEmail;
    @BindView(R.id.tilPassword)
    TextInputLayout tilPassword;

    /**
     * Built once in onCreate and shared by the sign-up callback and onError; because it is neither
     * cancelable nor auto-dismissed, only an explicit dismiss() call closes it.
     */
    private MaterialDialog progressDialog;

    private FirebaseAuth firebaseAuth;

    /**
     * Hold the trimmed, validated input and are assigned only right before the sign-up request is
     * sent.
     */
    private String email;
    private String password;
    private String name;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("Registrarse");
        // The bound fields are used right after super.onCreate, so the layout from
        // getLayoutResource must already be inflated and bound by then, or these calls would fail
        // on null views.
        TextView textViewCondition = (TextView) findViewById(R.id.registerMessage);
        // LinkMovementMethod makes any links in the registration message clickable instead of
        // plain text.
        textViewCondition.setMovementMethod(LinkMovementMethod.getInstance());


        // Each field clears its own error as soon as it gains focus, so an error from a failed
        // attempt disappears when the user goes back to correct it.
        edtName.setOnFocusChangeListener(this);
        edtPassword.setOnFocusChangeListener(this);
        edtEmail.setOnFocusChangeListener(this);

        // Setup Firebase Auth
        firebaseAuth = FirebaseAuth.getInstance();

        // progress(true, 0) makes the dialog indeterminate, and cancelable(false) keeps back
        // presses from hiding it while the request is running.
        progressDialog = new MaterialDialog.Builder(this)
                .title("Registrando")
                .content("Por favor espere")
                .progress(true, 0)
                .autoDismiss(false)
                .cancelable(false)
                .build();

    }

    /**
     * Toggles only the two buttons; the text fields are toggled separately by changeStateOfViews.
     */
    @Override
    public void changeViewStatus(boolean setEnable) {
        btnRegister.setEnabled(setEnable);
        btnLogin.setEnabled(setEnable);
    }

    @Override
    public void retry() {

    }

    /**
     * Validates in a fixed order and stops at the first failure, setting one error on that field's
     * layout: empty email, empty password, empty name, malformed email, then a password shorter
     * than six characters. Firebase is contacted only when every check passes.
     */
    private void register() {
        // isConnectedToInternet is inherited state; when it is false, only the toast at the end
        // runs and no field errors are set.
        if (isConnectedToInternet) {

            // Trimming makes whitespace-only input count as empty, and the password is trimmed
            // too: typing " abc12 " gives "abc12", length 5, which fails the six-character check,
            // and the trimmed value is what gets registered.
            String email = edtEmail.getText().toString().trim();
            String password = edtPassword.getText().toString().trim();
            String name = edtName.getText().toString().trim();

            if (email.isEmpty()) {
                tilEmail.setError("Debes agregar un correo.");
            } else if (password.isEmpty()) {
                tilPassword.setError("Debes agregar una contraseña.");
            } else if (name.isEmpty()) {
                tilName.setError("Debes agregar un nombre.");
            } else {

                Pattern pattern;
                Matcher matcher;

                // matches() requires the whole trimmed string to fit the platform email pattern,
                // not just a substring of it.
                pattern = Patterns.EMAIL_ADDRESS;
                matcher = pattern.matcher(email);


                if (matcher.matches()) {
                    if (password.length() >= 6) {

                        // The fields are disabled before the dialog appears so the input cannot
                        // change mid-request; only the failure branch re-enables them, because
                        // success ends in leaving this activity.
                        changeStateOfViews(false);

                        progressDialog.show();

                        this.email = email;
                        this.password = password;
                        this.name = name;
                        // The request is asynchronous and this method returns immediately; the
                        // listener is added without an executor, so Tasks runs onComplete on the
                        // main thread, which is why it can touch dialogs and views directly.
                        firebaseAuth.createUserWithEmailAndPassword(email, password)
                                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                                    @Override
                                    public void onComplete(@NonNull Task<AuthResult> task) {
                                        // Dismissed first so that the dialog closes in both the
                                        // success and the failure branch.
                                        progressDialog.dismiss();
                                        if (task.isSuccessful()) {

                                            // getResult() is read only inside the success branch,
                                            // where the task holds an AuthResult.
                                            FirebaseUser user = task.getResult().getUser();

                                            List<? extends UserInfo> providerData = user.getProviderData();

                                            Map<String, Object> data = new HashMap<>();

                                            // name here is the validated local captured from
                                            // register(), not the field of the same name.
                                            String displayName = name;
                                            String email = TextUtils.isEmpty(user.getEmail()) ? "" : user.getEmail();
                                            String imageUrl = user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : "";

                                            // If no name is given by the user, check providers for a display name
                                            if (displayName.isEmpty() && !providerData.isEmpty()) {
                                                // Each of these provider loops takes the first entry
                                                // with a non-empty value and stops, so later
                                                // providers are never consulted once one matches.
                                                for (UserInfo info : providerData) {
                                                    if (!TextUtils.isEmpty(info.getDisplayName())) {
                                                        displayName = info.getDisplayName();
                                                        break;
                                                    }
                                                }
                                            }

                                            // If the user hasn't provided an email, check providers for an email
                                            if (email.isEmpty() && !providerData.isEmpty()) {
                                                for (UserInfo info : providerData) {
                                                    if (!TextUtils.isEmpty(info.getEmail())) {
                                                        email = info.getEmail();
                                                        break;
                                                    }
                                                }
                                            }

                                            // If the user has no photo, check providers for a photo
                                            if (imageUrl.isEmpty() && !providerData.isEmpty()) {
                                                for (UserInfo info : providerData) {
                                                    if (info.getPhotoUrl() != null) {
                                                        imageUrl = info.getPhotoUrl().toString();
                                                        break;
                                                    }
                                                }
                                            }

                                            // Starting profile for the database: profileImageURL
                                            // and level are fixed values, and totalScore is stored
                                            // as the integer 50.
                                            data.put("displayName", displayName);
                                            data.put("email", email);
                                            data.put("profileImageURL", "https://lh3.googleusercontent.com/-XdUIqdMkCWA/AAAAAAAAAAI/AAAAAAAAAAA/4252rscbv5M/photo.jpg");
                                            data.put("level", "Viajero Novato");
                                            data.put("totalScore", 50);

                                            DatabaseReference userRef = FirebaseDatabase.getInstance().getReference()
                                                    .child("users").child(user.getUid());

                                            // updateChildren writes only the listed keys and
                                            // leaves any other children under users/<uid>
                                            // untouched; no completion listener is attached, so
                                            // the done dialog below does not wait for this write.
                                            userRef.updateChildren(data);


                                            // The same starting profile is mirrored into the
                                            // private login_prefs file, except that the score is
                                            // stored as the string "50" rather than an integer.
                                            SharedPreferences sharedPreferences =
                                                    getSharedPreferences(getString(R.string.login_prefs), Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = sharedPreferences.edit();
                                            editor.putString("uid", user.getUid());
                                            editor.putBoolean("authenticated", true);
                                            editor.putString("provider", user.getProviderId());

                                            editor.putString("userName", displayName);
                                            // userEmail comes straight from user.getEmail(), not
                                            // from the provider-resolved email computed above.
                                            editor.putString("userEmail", user.getEmail());
                                            editor.putString("userLevel", "Viajero Novato");
                                            editor.putString("userScore", "50");
                                            editor.putString("userImageUrl", "https://lh3.googleusercontent.com/-XdUIqdMkCWA/AAAAAAAAAAI/AAAAAAAAAAA/4252rscbv5M/photo.jpg");

                                            // apply() updates the in-memory preferences at once
                                            // and writes to disk in the background, so later reads
                                            // in this process already see the new values.
                                            editor.apply();

                                            // The nickname creation runs with callbacks that take
                                            // no action, and its outcome does not hold back
                                            // showDoneDialog, which is called right after.
                                            UserOptionsController userOptionsController = new UserOptionsController(RegisterActivity.this);
                                            userOptionsController.createNickname(false, new CheckForUserOptionsListener() {
                                                @Override
                                                public void userHasNickname(boolean hasNickname) {

                                                }

                                                @Override
                                                public void userHasFavorites(boolean hasFavorites) {

                                                }
                                            });

                                            showDoneDialog();
                                        } else {
                                            // The fields are re-enabled so the user can edit and
                                            // submit again; the buttons were never disabled by
                                            // this flow.
                                            changeStateOfViews(true);

                                            Exception exception = task.getException();
                                            // FirebaseAuthWeakPasswordException is a subclass of
                                            // FirebaseAuthInvalidCredentialsException, so it must
                                            // be tested first or a weak password would be reported
                                            // as "Email inválido".
                                            if (exception instanceof FirebaseAuthWeakPasswordException) {
                                                showErrorDialog("Contraseña muy débil");
                                                Log.i(TAG, "INVALID_PASSWORD");
                                            } else if (exception instanceof FirebaseAuthUserCollisionException) {
                                                showErrorDialog("El email ya se encuentra en uso");
                                                Log.i(TAG, "OPERATION_FAILED");
                                            } else if (exception instanceof FirebaseAuthInvalidCredentialsException) {
                                                showErrorDialog("Email inválido");
                                                Log.i(TAG, "INVALID_EMAIL");
                                            } else {
                                                showErrorDialog("Ha ocurrido un error, vuelva a intentarlo.");
                                                Log.i(TAG, "Ha ocurrido un error, vuelva a intentarlo");
                                            }

                                        }
                                    }
                                });
                    } else {
                        tilPassword.setError("Contraseña muy corta");
                    }
                } else {
                    tilEmail.setError("Correo inválido");
                }
            }
        } else {
            Toast.makeText(this, "Necesitas conexión a internet para registrarte", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_register;
    }


    /**
     * Each call builds a new dialog, and autoDismiss(true) closes it when Ok is pressed.
     */
    private void showErrorDialog(String message) {
        new MaterialDialog.Builder(this)
                .title("Error")
                .content(message)
                .positiveText("Ok")
                .autoDismiss(true)
                .show();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

    }

    /**
     * Reacts only when a field gains focus, and identifies the field by reference against the
     * bound EditTexts; losing focus leaves its error as it is.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            if (view == edtEmail) {
                // Replaces the layout's error with empty text for this field only.
                tilEmail.setError("");
            } else if (view == edtPassword) {
                tilPassword.setError("");
            } else if (view == edtName) {
                tilName.setError("");
            }
        }
    }

    /**
     * Touches only the three text fields; the buttons are handled by changeViewStatus.
     */
    private void changeStateOfViews(boolean status) {
        edtEmail.setEnabled(status);
        edtPassword.setEnabled(status);
        edtName.setEnabled(status);
    }

    /**
     * cancelable(false) means that only the Ok button closes this dialog, and closing it is what
     * triggers navigation, so the user cannot stay on this screen after a successful sign-up.
     */
    private void showDoneDialog() {

        new MaterialDialog.Builder(this)
                .title("¡Listo para empezar!")
                .content("Has iniciado sesión correctamente.")
                .cancelable(false)
                .positiveText("Ok")
                .autoDismiss(true)
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                        // CLEAR_TOP removes any activities above an existing MainActivity in the
                        // task, and finish() then drops this activity, so back does not return to
                        // the registration form.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        RegisterActivity.this.startActivity(intent);
                        RegisterActivity.this.finish();
                    }
                })
                .show();
    }

    /**
     * This re-enables the text fields and closes the progress dialog before showing the message.
     * Each known code gets its own message and log label; any other code gets the generic one.
     */
    @Override
    public void onError(int errorCode) {
        changeStateOfViews(true);
        progressDialog.dismiss();
        switch (errorCode) {
            case PROVIDER_ERROR:
                showErrorDialog("Error del proveedor.");
                Log.i(TAG, "PROVIDER_ERROR");
                break;
            case AUTH_DENIED_BY_USER:
                showErrorDialog("Cancelado");
                Log.i(TAG, "AUTH_DENIED_BY_USER");
                break;
            case NETWORK_ERROR:
                showErrorDialog("Error de la conexión a internet, vuelve a intentarlo.");
                Log.i(TAG, "NETWORK_ERROR");
                break;
            case INVALID_CREDENTIALS:
                showErrorDialog("Credenciales inválidos");
                Log.i(TAG, "INVALID_CREDENTIALS");
                break;
            case INVALID_PASSWORD:
                showErrorDialog("Contraseña inválida");
                Log.i(TAG, "INVALID_PASSWORD");
                break;
            case INVALID_EMAIL:
                showErrorDialog("Correo electrónico inválido.");
                Log.i(TAG, "INVALID_EMAIL");
                break;
            default:
                showErrorDialog("Ha ocurrido un error, vuelva a intentarlo.");
                Log.i(TAG, "Ha ocurrido un error, vuelva a intentarlo");
                break;
        }

        // Runs after every branch, including default, so the raw code is always logged alongside
        // the readable label.
        Log.i(TAG, "auth user error" + errorCode);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                // navigateUpFromSameTask goes to the parent activity declared for this one in the
                // manifest; the super result is still returned afterwards.
                NavUtils.navigateUpFromSameTask(this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Dispatches on the view id: the register button runs the validation and sign-up flow, while
     * the login button navigates up to the parent activity.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id){
            case R.id.btnRegisterNormal:
                register();
                break;
            case R.id.btnLogin:
                NavUtils.navigateUpFromSameTask(this);
                break;
        }
    }
}
