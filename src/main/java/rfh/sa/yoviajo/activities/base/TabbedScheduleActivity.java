package rfh.sa.yoviajo.activities.base;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import rfh.sa.yoviajo.R;

/**
 * A screen with two tabs. Its layout holds a TabLayout "tabs" and a ViewPager "pager". The
 * fragments are asked for when the pager first lays out, after the subclass's onCreate.
 */
public abstract class TabbedScheduleActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? getFirstFragment() : getSecondFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? getFirstFragmentTitle() : getSecondFragmentTitle();
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
    }

    protected abstract Fragment getFirstFragment();

    protected abstract Fragment getSecondFragment();

    protected abstract String getFirstFragmentTitle();

    protected abstract String getSecondFragmentTitle();
}
