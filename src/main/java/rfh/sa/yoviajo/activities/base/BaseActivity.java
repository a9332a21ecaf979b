/*
 * Base screen for the app's activities. On creation it inflates the layout a subclass names, plays
 * the slide transition and installs the layout's toolbar as the action bar, with a back arrow and
 * no title. It then tries to force the overflow menu on. The same transition is replayed on
 * resume, and checkPlayServices lets a subclass test for Google Play services before using them.
 */
package rfh.sa.yoviajo.activities.base;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ViewConfiguration;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.lang.reflect.Field;

import rfh.sa.yoviajo.R;

public abstract class BaseActivity extends AppCompatActivity {

    private Toolbar toolbar;

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 3241;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setupToolbar, which looks up R.id.toolbar_actionbar in this layout,
        // so every subclass layout needs a view with that id.
        setContentView(getLayoutResource());
        overridePendingTransition(R.anim.anim_right, R.anim.anim_left);
        setupToolbar();

        // Force the overflow menu to show even on devices with a hardware menu key
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            // getDeclaredField throws when the field is absent instead of returning null, so a
            // missing field lands in the catch below and is only logged.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        }catch (Exception e) {
            Log.i("base_activity", "failed get the menu button");
        }
    }

    protected abstract @LayoutRes int getLayoutResource();

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_action_back_arrow);
        toolbar.setTitle("");
        getSupportActionBar().setTitle("");
    }

    private void setupFont() { }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * The toolbar's back arrow closes a screen that does not handle it itself.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(R.anim.anim_right, R.anim.anim_left);
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. Otherwise it shows the resolution dialog,
     * tagged with request code 3241, when the user can fix the error, and returns false in both
     * cases.
     */
    public boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if(googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }

}
