/*
 * Shows a four-page ViewPager in which FragmentsPagerAdapter gives each HolderFragment page a
 * layout number.
 */
package rfh.sa.yoviajo.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.fragments.HolderFragment;

public class WalkthroughActivity extends AppCompatActivity{

    private int mCurrentItem = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walkthrought);

        ViewPager pager = (ViewPager) findViewById(R.id.pager_wizard);
        pager.setAdapter(new FragmentsPagerAdapter(getSupportFragmentManager()));

    }

    /**
     * Creates a new HolderFragment each time the pager asks for a position; the FragmentManager
     * keeps pages it has already created, so getItem runs only for pages it does not hold.
     */
    public static class FragmentsPagerAdapter extends FragmentPagerAdapter {
        public FragmentsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            HolderFragment fragment = new HolderFragment();
            // Position 0 and any out-of-range position get layout 1, while positions 1 to 3 share
            // layout 2.
            switch (position){
                case 0:
                    fragment.setLayoutId(1);
                    break;
                case 1:
                    fragment.setLayoutId(2);
                    break;
                case 2:
                    fragment.setLayoutId(2);
                    break;
                case 3:
                    fragment.setLayoutId(2);
                    break;
                default:
                    fragment.setLayoutId(1);
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed at four pages, so the pager asks only for positions 0 to 3.
            return 4;
        }
    }
}
