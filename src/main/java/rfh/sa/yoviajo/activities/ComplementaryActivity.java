/*
 * Schedule screen built on ScheduleWithSlidePanel that sets its title text after the parent's
 * onCreate and adds its own options menu.
 */
package rfh.sa.yoviajo.activities;

import android.os.Bundle;
import android.view.Menu;

import rfh.sa.yoviajo.R;

public class ComplementaryActivity extends ScheduleWithSlidePanel {
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        /* Establece el layout */
        super.onCreate( savedInstanceState );
        txtTitle.setText( "Complementario" );
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        /* Infla el menu */
        getMenuInflater().inflate( R.menu.activity_complementary, menu );
        // Returning true lets the inflated menu be shown.
        return true;
    }
}
