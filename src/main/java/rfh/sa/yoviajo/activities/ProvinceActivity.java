/*
 * Tabbed screen for one province. It reads the province id and title from the launching intent,
 * then supplies two fragments, a canton list and a schedules view, each given the id as a string
 * argument under "idProvincia". The first tab's title is a fixed string; the second appends the
 * province title.
 */
package rfh.sa.yoviajo.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.activities.base.TabbedActivity;
import rfh.sa.yoviajo.fragments.CantonFragment;
import rfh.sa.yoviajo.fragments.ProvinceSchedulesFragment;

public class ProvinceActivity extends TabbedActivity {

    private String mProvinceId;
    private String mProvinceTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so the id and title are already set if the
        // base class asks for fragments or tab titles during its own onCreate. A missing
        // "idProvincia" gives 0, stored as "0".
        Bundle parameters = getIntent().getExtras();
        mProvinceId = String.valueOf( parameters.getInt("idProvincia"));
        mProvinceTitle = parameters.getString("tituloProvincia");

        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle(mProvinceTitle);
    }

    @Override
    public Fragment getFirstFragment() {
        Fragment firstFragment = new CantonFragment();
        Bundle arguments = new Bundle();
        // The int extra is passed on as a string under the same key.
        arguments.putString("idProvincia", mProvinceId);
        firstFragment.setArguments(arguments);

        return firstFragment;
    }

    @Override
    public Fragment getSecondFragment() {
        Fragment secondFragment = new ProvinceSchedulesFragment();
        Bundle arguments = new Bundle();
        arguments.putString("idProvincia", mProvinceId);
        secondFragment.setArguments(arguments);

        return secondFragment;
    }

    @Override
    public String getFirstFragmentTitle() {
        return getString(R.string.cantones) + "    ";
    }

    @Override
    public String getSecondFragmentTitle() {
        return getString(R.string.schedules_for) + " " + mProvinceTitle;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
