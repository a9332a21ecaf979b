/*
 * Checks that the walkthrough pager holds a welcome page followed by three pages, each showing its
 * expected string.
 */
package rfh.sa.yoviajo.activities;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import rfh.sa.yoviajo.AppHost;
import rfh.sa.yoviajo.R;

/** The walkthrough that the preferences open. */
@RunWith(RobolectricTestRunner.class)
public class WalkthroughActivityTest {

    @Test
    public void showsTheWelcomeThenThePages() {
        ActivityController<WalkthroughActivity> controller = Robolectric.buildActivity(WalkthroughActivity.class).setup();
        WalkthroughActivity activity = controller.get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager_wizard);
        int[] expected = {R.string.walkthrough_welcome, R.string.walkthrough_page, R.string.walkthrough_page,
                R.string.walkthrough_page};
        assertEquals(expected.length, pager.getAdapter().getCount());
        for (int page = 0; page < expected.length; page++) {
            // Selects the page without animation and idles, so the fragment for that position is
            // added before it is looked up.
            pager.setCurrentItem(page, false);
            AppHost.idle();
            TextView shown = (TextView) activity.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.pager_wizard + ":" + page).getView();
            assertEquals(activity.getString(expected[page]), shown.getText().toString());
        }
        controller.pause().stop().destroy();
    }
}
