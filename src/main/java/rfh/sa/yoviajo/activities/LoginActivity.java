package rfh.sa.yoviajo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.activities.base.BaseActivity;
import rfh.sa.yoviajo.fragments.LoginFragment;

/**
 * Hosts the login form. The sign-in providers start their screens from this activity, so their
 * results are handed on to the form.
 */
public class LoginActivity extends BaseActivity {
    private static final String FRAGMENT_TAG = "login_fragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.login);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new LoginFragment(), FRAGMENT_TAG).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_base;
    }
}
