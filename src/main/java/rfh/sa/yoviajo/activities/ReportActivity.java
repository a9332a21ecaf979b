package rfh.sa.yoviajo.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.activities.base.BaseActivity;
import rfh.sa.yoviajo.fragments.ReportFragment;

/**
 * The report form outside the drawer. The extras it is started with, such as "tituloHorario",
 * become the form's arguments.
 */
public class ReportActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.report);
        if (savedInstanceState == null) {
            Fragment fragment = new ReportFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_base;
    }
}
