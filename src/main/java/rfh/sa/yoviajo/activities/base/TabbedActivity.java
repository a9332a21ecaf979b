package rfh.sa.yoviajo.activities.base;

import android.support.v4.app.Fragment;

import rfh.sa.yoviajo.R;

/**
 * Two tabs in the plain tabbed layout, with public fragment getters.
 */
public abstract class TabbedActivity extends TabbedScheduleActivity {

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_tabbed;
    }

    @Override
    public abstract Fragment getFirstFragment();

    @Override
    public abstract Fragment getSecondFragment();

    @Override
    public abstract String getFirstFragmentTitle();

    @Override
    public abstract String getSecondFragmentTitle();
}
