/*
 * Shows a settings screen with three check boxes backed by the default SharedPreferences, buttons
 * that open the terms, privacy and about pages in an in-app web view, a button that replays the
 * walkthrough, and a login button for signed-out users. onCreateView reads the stored flags into
 * the boxes, and only after that does onViewCreated attach this fragment as their listener. From
 * then on, onCheckedChanged writes each toggle back under the same key. onResume refreshes the
 * login button's visibility from the shared authentication state and reports a screen view to the
 * analytics tracker.
 */
package rfh.sa.yoviajo.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.thefinestartist.finestwebview.FinestWebView;

import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.activities.LoginActivity;
import rfh.sa.yoviajo.activities.WalkthroughActivity;
import rfh.sa.yoviajo.fragments.base.BaseFragment;
import rfh.sa.yoviajo.utilities.ApplicationController;

/**
 * Acts as the single change listener for all three check boxes, telling them apart by view id in
 * onCheckedChanged.
 */
public class PreferencesFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {
    private CheckBox mFavoritesCheckbox;
    private CheckBox mUsernameCheckbox;
    private Button mostrarInfo;
    private Button mConditionsButton, mAboutButton, mPrivacyButton;
    private CheckBox mImageProfileCheckbox;
    private Button mLoginButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no retained instance, a configuration change builds a new fragment, so the view
        // fields below are looked up again rather than kept across it.
        setRetainInstance(false);
    }

    @Override
    protected String getmTag() {
        return "frag_pref";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView;
        // Every id looked up below must exist in the view returned here. A missing one leaves a
        // null field, which the setChecked calls or onViewCreated would then dereference.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        mFavoritesCheckbox = (CheckBox)rootView.findViewById(R.id.checkBoxPrefsFavoritos);
        mUsernameCheckbox = (CheckBox)rootView.findViewById(R.id.checkBoxUsername);
        mImageProfileCheckbox = (CheckBox)rootView.findViewById(R.id.checkBoxImage);
        mConditionsButton = (Button)rootView.findViewById(R.id.btnConditions);
        mAboutButton = (Button)rootView.findViewById(R.id.btnAbout);
        mPrivacyButton = (Button)rootView.findViewById(R.id.btnPrivacy);
        mLoginButton = (Button)rootView.findViewById(R.id.btnLogin);
        mostrarInfo = (Button)rootView.findViewById(R.id.mostrarInfo);
        // Each key defaults to true, so on a first run with nothing stored all three boxes start
        // checked. These key strings must match the ones written in onCheckedChanged.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean favoritesAtStart = prefs.getBoolean("favs_at_start", true);
        boolean showUsername = prefs.getBoolean("show_username", true);
        boolean showImageProfile = prefs.getBoolean("show_image_profile", true);
        if (favoritesAtStart){
            mFavoritesCheckbox.setChecked(true);
        }
        else{
            mFavoritesCheckbox.setChecked(false);
        }
        if (showUsername){
            mUsernameCheckbox.setChecked(true);
        }
        else{
            mUsernameCheckbox.setChecked(false);
        }

        if (showImageProfile){
            mImageProfileCheckbox.setChecked(true);
        }
        else{
            mImageProfileCheckbox.setChecked(false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are attached only here, after onCreateView has set the boxes from storage, so
        // that start-up state is not written back as if the user had changed it.
        mFavoritesCheckbox.setOnCheckedChangeListener(this);
        mUsernameCheckbox.setOnCheckedChangeListener(this);
        mImageProfileCheckbox.setOnCheckedChangeListener(this);
        // Each of the three page buttons opens its page in an in-app web view with a fixed Spanish
        // title and white title text and icons.
        mConditionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Create the finest webView here using the Builder.
                new FinestWebView.Builder(getActivity()).titleDefault("Condiciones de servicio").iconDefaultColorRes(R.color.whitecolor).titleColorRes(R.color.whitecolor).show("http://bus-schedules.example/chronos/mas-informacion/condiciones");
            }
        });
        mPrivacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Create the finest webView here using the Builder.
                new FinestWebView.Builder(getActivity()).titleDefault("Política de privacidad").titleColorRes(R.color.whitecolor).iconDefaultColorRes(R.color.whitecolor).show("http://bus-schedules.example/chronos/mas-informacion/privacidad");
            }
        });
        mAboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Create the finest webView here using the Builder.
                new FinestWebView.Builder(getActivity()).titleDefault("Acerca de Yo Viajo").titleColorRes(R.color.whitecolor).iconDefaultColorRes(R.color.whitecolor).show("http://bus-schedules.example/chronos/acerca-de");
            }
        });
        // Starts the walkthrough again from the settings screen.
        mostrarInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), WalkthroughActivity.class));
            }
        });
        // The login button shows only when the user is signed out at view creation; onResume keeps
        // the visibility current afterwards, so its click handler is always set.
        if (!ApplicationController.getInstance().getAuthenticationData().isAuthenticated()){
            mLoginButton.setVisibility(View.VISIBLE);
        }
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_preferences;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Writes go through apply, which updates the in-memory preferences at once and saves to
        // disk in the background. The stored value always equals the new checked state.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = prefs.edit();
        switch (buttonView.getId()){
            case R.id.checkBoxPrefsFavoritos:
                if (isChecked){
                    editor.putBoolean("favs_at_start", true);
                    editor.apply();
                }
                else{
                    editor.putBoolean("favs_at_start", false);
                    editor.apply();
                }
                break;
            case R.id.checkBoxUsername:
                if (isChecked){
                    editor.putBoolean("show_username", true);
                    editor.apply();
                }
                else{
                    editor.putBoolean("show_username", false);
                    editor.apply();
                }
                break;
            case R.id.checkBoxImage:
                if (isChecked){
                    editor.putBoolean("show_image_profile", true);
                    editor.apply();
                }
                else{
                    editor.putBoolean("show_image_profile", false);
                    editor.apply();
                }
                break;
            // A view id other than the three boxes edits nothing, and the unused editor is never
            // applied.
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the visibility update while the button has not been looked up yet. Otherwise the
        // button is shown or hidden on every resume, so returning from LoginActivity after signing
        // in hides it.
        if (mLoginButton != null){
            if (!ApplicationController.getInstance().getAuthenticationData().isAuthenticated()){
                mLoginButton.setVisibility(View.VISIBLE);
            }
            else{
                mLoginButton.setVisibility(View.GONE);
            }
        }
        // Sends one screen-view hit named Preferences each time the fragment resumes.
        Tracker mTracker = ApplicationController.getInstance().getDefaultTracker();
        mTracker.setScreenName("Preferences");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
