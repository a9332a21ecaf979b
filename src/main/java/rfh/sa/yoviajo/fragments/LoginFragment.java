/*
 * Presents a login screen that signs the user in with email and password, Facebook or Google, and
 * reports the outcome in dialogs. Button listeners set up in onViewCreated check the input and the
 * connection, then disable the form, show a blocking progress dialog and hand off to the matching
 * provider. Each provider was built in onCreate with this fragment as its callback target.
 * Failures come back through onError or onAuthenticationFailed, which re-enable the form and close
 * the progress dialog. Success comes through onAuthenticated from the AuthResultController, which
 * listens only between onStart and onStop. Activity results must be forwarded to the Facebook and
 * Google providers so their sign-in flows can finish.
 */
package rfh.sa.yoviajo.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.activities.RecoverPasswordActivity;
import rfh.sa.yoviajo.activities.RegisterActivity;
import rfh.sa.yoviajo.fragments.base.BaseFragment;
import rfh.sa.yoviajo.utilities.ApplicationController;
import rfh.sa.yoviajo.utilities.auth.AuthResultController;
import rfh.sa.yoviajo.utilities.auth.core.TokenAuthHandler;
import rfh.sa.yoviajo.utilities.auth.providers.FacebookAuthProvider;
import rfh.sa.yoviajo.utilities.auth.providers.GoogleAuthenticationProvider;
import rfh.sa.yoviajo.utilities.auth.providers.PasswordAuthProvider;

/**
 * Implements both callback interfaces, so the providers and the result controller report back to
 * the same object that owns the form state and the dialogs.
 */
public class LoginFragment extends BaseFragment implements TokenAuthHandler, AuthResultController.AuthResultListener {

    private View mRootView;
    private Button mBtnLoginWithPassword;
    private Button mBtnLoginWithFacebook;
    private Button mBtnLoginWithGoogle;
    private Button mBtnRegister;
    private Button mBtnOmit;

    private EditText mEdtEmail;
    private EditText mEdtPassword;

    private AuthResultController authResultController;
    private FacebookAuthProvider mFacebookAuthProvider;
    private GoogleAuthenticationProvider mGoogleProvider;
    private PasswordAuthProvider mPasswordAuthProvider;

    /**
     * Holds the last success dialog, so showDoneDialog can tell whether one is already on screen.
     */
    private MaterialDialog mDialog;
    /**
     * Built once in onCreate and reused for every login attempt, so showing and dismissing it
     * always act on the same instance.
     */
    private MaterialDialog mProgressDialog;

    private TextView mTxtForgotPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All four collaborators are created before any view exists, so the click listeners and
        // onActivityResult can rely on them being non-null once onCreate has run.
        authResultController = new AuthResultController(getActivity(), this);
        mGoogleProvider = new GoogleAuthenticationProvider(getActivity(), this);
        mFacebookAuthProvider = new FacebookAuthProvider(getActivity(), this);
        mPasswordAuthProvider = new PasswordAuthProvider(getActivity(), this);

        // The dialog is indeterminate and cannot be cancelled or auto-dismissed, so the user
        // cannot back out while a provider works; only dismissProgressDialog closes it.
        mProgressDialog = new MaterialDialog.Builder(getActivity())
                .title("Iniciando")
                .content("Por favor espere")
                .progress(true,0)
                .autoDismiss(false)
                .cancelable(false)
                .build();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view comes from the base class, and every lookup below assumes it contains
        // these ids; a missing id would leave a null field that later listeners dereference.
        mRootView = super.onCreateView(inflater, container, savedInstanceState);

        mBtnLoginWithPassword = (Button)mRootView.findViewById(R.id.btn_login_normal);
        mBtnLoginWithFacebook = (Button)mRootView.findViewById(R.id.btn_login_facebook);
        mBtnLoginWithGoogle = (Button)mRootView.findViewById(R.id.btn_login_google);

        mEdtEmail = (EditText)mRootView.findViewById(R.id.edtEmail);
        mEdtPassword = (EditText)mRootView.findViewById(R.id.edtPassword);
        mBtnRegister = (Button)mRootView.findViewById(R.id.btn_register);
        mBtnOmit = (Button)mRootView.findViewById(R.id.btn_omit);
        mTxtForgotPassword = (TextView)mRootView.findViewById(R.id.txt_forgot_password);

        final TextView textViewCondition = (TextView)mRootView.findViewById(R.id.registerMessage);
        // Without a LinkMovementMethod, links inside the conditions text would render but not
        // respond to taps.
        textViewCondition.setMovementMethod(LinkMovementMethod.getInstance());

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mBtnLoginWithPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed, so an email typed with leading or trailing spaces still
                // matches, and a password made only of spaces counts as empty.
                String email = mEdtEmail.getText().toString().trim();
                String pass = mEdtPassword.getText().toString().trim();
                Pattern pattern;
                Matcher matcher;
                pattern = Patterns.EMAIL_ADDRESS;
                matcher = pattern.matcher(email);
                // The email is checked first, so an empty form shows the invalid email message
                // rather than the missing password one.
                if(matcher.matches()){
                    if(pass.isEmpty()){
                        showErrorDialog("Ingresar contraseña");
                    }else{
                        authWithPassword(email,pass);

                    }
                }else{
                    showErrorDialog("Correo inválido");
                }
            }
        });

        /*
        * Login with Facebook starts
        * */


        mBtnLoginWithFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authWithFacebook();
            }
        });

        /*
        * Login with Facebook ends
        * */

        mBtnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The register and password recovery screens start as separate activities without
                // finishing this one, so pressing back returns to the login form.
                Intent intent = new Intent(getActivity(), RegisterActivity.class);
                startActivity(intent);
            }
        });

        mBtnLoginWithGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authWithGoogle();
            }
        });


        mTxtForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RecoverPasswordActivity.class);
                startActivity(intent);
            }
        });

        mBtnOmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWarningMessage();
            }
        });
    }

    /*
    * Login with Google starts
    * */

    private void authWithGoogle() {
        // Connectivity is checked before the views are disabled, so an offline tap only shows a
        // toast and leaves the form usable.
        if(ApplicationController.getInstance().checkInternetConnection()){
            changeStateOfViews(false);
            showProgressDialog();
            mGoogleProvider.login();
        }else{
            Toast.makeText(getActivity(), "Necesitas conexión a internet para iniciar sesión", Toast.LENGTH_LONG).show();
        }

    }

    /*
    * Login with Google ends
    * */




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded to both providers, leaving each one to decide whether the
        // request code belongs to its own flow.
        if(mFacebookAuthProvider != null){
            mFacebookAuthProvider.mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }

        if(mGoogleProvider != null){
            mGoogleProvider.onActivityResult(requestCode, resultCode, data);
        }
    }

    /*
    * Login with Facebook starts
    * */

    private void authWithFacebook() {
        if(ApplicationController.getInstance().checkInternetConnection()){
            changeStateOfViews(false);
            showProgressDialog();
            mFacebookAuthProvider.login();
        }else{
            Toast.makeText(getActivity(), "Necesitas conexión a internet para iniciar sesión", Toast.LENGTH_LONG).show();
        }




    }

    /*
    * Login with Facebook ends
    * */

    /*
    * Login with Email and Password starts
    * */

    private void authWithPassword(String email, String password) {
        // The email is validated again here, so this method checks its input even when it is
        // reached by another path; a failure here shows a toast instead of a dialog.
        Pattern pattern;
        Matcher matcher;
        pattern = Patterns.EMAIL_ADDRESS;
        matcher = pattern.matcher(email);

        if(matcher.matches()){
            if(ApplicationController.getInstance().checkInternetConnection()){
                changeStateOfViews(false);
                showProgressDialog();
                mPasswordAuthProvider.login(email, password);
            }else{
                Toast.makeText(getActivity(), "Necesitas conexión a internet para iniciar sesión", Toast.LENGTH_LONG).show();
            }
        }else{
            Toast.makeText(getActivity(), "Email inválido", Toast.LENGTH_LONG).show();
        }

    }

    /*
    * Login with Email and Password ends
    * */

    private void firebaseLoggedOut(){
        // Only writes an info log line; no state changes.
        Log.i(getmTag(), "logeed out");
    }


    @Override
    public void onError(int errorCode) {
        // The form is re-enabled and the progress dialog closed before the message appears, so the
        // user can retry right after dismissing the error.
        changeStateOfViews(true);
        dismissProgressDialog();
        // The error code constants are used unqualified and map to fixed Spanish messages; any
        // code outside the six listed cases falls to the generic retry message.
        switch (errorCode){
            case INVALID_EMAIL:{
                showErrorDialog("Correo electrónico inválido.");
                Log.i(getmTag(), "INVALID_EMAIL");
                break;
            }
            case INVALID_PASSWORD:{
                showErrorDialog("Contraseña inválida");
                Log.i(getmTag(), "INVALID_PASSWORD");
                break;
            }
            case INVALID_CREDENTIALS:{
                showErrorDialog("Credenciales inválidos");
                Log.i(getmTag(), "INVALID_CREDENTIALS");
                break;
            }
            case PROVIDER_ERROR:{
                showErrorDialog("Error del proveedor.");
                Log.i(getmTag(), "PROVIDER_ERROR");
                break;
            }
            case NETWORK_ERROR:{
                showErrorDialog("Error de la conexión a internet, vuelve a intentarlo.");
                Log.i(getmTag(), "NETWORK_ERROR");
                break;
            }
            case AUTH_DENIED_BY_USER:{
                showErrorDialog("Cancelado");
                Log.i(getmTag(), "AUTH_DENIED_BY_USER");
                break;
            }
            default:{
                showErrorDialog("Ha ocurrido un error, vuelva a intentarlo.");
                Log.i(getmTag(), "Ha ocurrido un error, vuelva a intentarlo");
                break;
            }
        }
        // Every path logs the raw code appended directly to the text, with no separator.
        Log.i(getmTag(), "auth user error"+errorCode);

    }

    /**
     * One switch for the whole form, used with false when an attempt starts and true when it
     * fails, so no second request can start while one is pending.
     */
    private void changeStateOfViews(boolean value){
        mEdtEmail.setEnabled(value);
        mEdtPassword.setEnabled(value);
        mBtnLoginWithFacebook.setEnabled(value);
        mBtnLoginWithGoogle.setEnabled(value);
        mBtnLoginWithPassword.setEnabled(value);
        mBtnOmit.setEnabled(value);
        mBtnRegister.setEnabled(value);
    }

    /**
     * Builds a new dialog on each call that closes itself when Ok is pressed.
     */
    private void showErrorDialog(String message){
        new MaterialDialog.Builder(getActivity())
                .title("Error")
                .content(message)
                .positiveText("Ok")
                .autoDismiss(true)
                .show();
    }
    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_login;
    }

    @Override
    protected String getmTag() {
        return "login_fragment";
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here and removal in onStop mean success is reported only while the fragment
        // is started.
        authResultController.listenForAuthentication();
    }

    @Override
    public void onStop() {
        super.onStop();
        authResultController.stopListening();
        // cleanUp runs from both onStop and onDestroy, so the Google provider's cleanup can run
        // twice in one teardown.
        cleanUp();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The progress dialog is closed on destroy so it does not outlive the fragment's activity.
        dismissProgressDialog();
        cleanUp();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A screen view hit is sent on every resume, so returning from the register or recovery
        // screens counts as a new view.
        Tracker t = ApplicationController.getInstance().getDefaultTracker();
        t.setScreenName("Login Fragment");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Only the Google provider is released here; the other providers are left as they are.
     */
    public void cleanUp(){
        if(mGoogleProvider != null){
            mGoogleProvider.cleanUp();
        }
    }


    /**
     * Shows the success dialog only if none is on screen: with no previous dialog, or a previous
     * one already dismissed, a new one is built; if one is still showing, nothing new appears.
     * Each branch first checks that the fragment is still attached.
     */
    private void showDoneDialog(){
        dismissProgressDialog();
        if(mDialog != null){
            if(!mDialog.isShowing()){
                if(getActivity() != null){
                    mDialog = new MaterialDialog.Builder(getActivity())
                            .title("!Listo para empezar!")
                            .content("Has iniciado sesión correctamente.")
                            .cancelable(false)
                            .positiveText("Ok")
                            .autoDismiss(true)
                            .dismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // Dismissing the success dialog finishes the hosting activity,
                                    // which ends the login flow.
                                    getActivity().finish();
                                }
                            })
                            .show();
                }
            }
        }else{
            if(getActivity() != null){
                mDialog = new MaterialDialog.Builder(getActivity())
                        .title("!Listo para empezar!")
                        .content("Has iniciado sesión correctamente.")
                        .cancelable(false)
                        .positiveText("Ok")
                        .autoDismiss(true)
                        .dismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                getActivity().finish();
                            }
                        })
                        .show();
            }
        }
    }

    private void showProgressDialog(){
        // The instance built in onCreate is reused; the else branch only builds a dialog and does
        // not show it on that call.
        if(mProgressDialog != null){
            mProgressDialog.show();
        }else{
            mProgressDialog = new MaterialDialog.Builder(getActivity())
                    .title("Iniciando")
                    .content("Por favor espere")
                    .progress(true, 0)
                    .build();
        }
    }

    private void dismissProgressDialog(){
        if(mProgressDialog != null){
            // Any exception from isShowing or dismiss is logged and swallowed, so the callers that
            // run during teardown carry on.
            try{
                if(mProgressDialog.isShowing()){
                    mProgressDialog.dismiss();
                }
            }catch (Exception e){
                Log.i(getmTag(), "Error dismissing the dialog");
            }
        }
    }

    private void showWarningMessage(){
        // The prompt appears only when the user is not authenticated; otherwise tapping the skip
        // button does nothing.
        if(!ApplicationController.getInstance().getAuthenticationData().isAuthenticated()){
            new MaterialDialog.Builder(getActivity())
                    .title("Saltar este paso?")
                    .content("Si inicias sesión podrás recibir notificaciones sobre comentarios y otros eventos.")
                    .positiveText("Iniciar sesión")
                    .negativeText("Omitir este paso")
                    .autoDismiss(false)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Choosing to sign in only closes the prompt and leaves the login form
                            // in place.
                            dialog.dismiss();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                            // Skipping stores show_login as false in the login preferences, and
                            // commit writes it synchronously before the activity finishes.
                            SharedPreferences prefs = getActivity().getSharedPreferences(getString(R.string.login_prefs), Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor  = prefs.edit();
                            editor.putBoolean("show_login", false);
                            editor.commit();
                            getActivity().finish();
                        }
                    })
                    .show();
        }
    }




    @Override
    public void onAuthenticated(){
        // Success is reported through the done dialog, which also closes the progress dialog.
        showDoneDialog();
    }

    @Override
    public void onAuthenticationFailed() {
        // Mirrors the onError recovery steps but always shows the network error string, whatever
        // the cause.
        changeStateOfViews(true);
        dismissProgressDialog();
        showErrorDialog(getString(R.string.network_error));
    }
}
