package rfh.sa.yoviajo.activities;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import rfh.sa.yoviajo.R;

/**
 * The launcher: the drawer screen, with search in its toolbar.
 */
public class MainActivity extends DrawerBaseActivity {

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_main;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_searchview) {
            startActivity(new Intent(this, SearchActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
