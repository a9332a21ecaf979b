/*
 * Lists the child categories of one canton and opens DistrictActivity for the tapped row. The
 * category-index URL is built from the "idCanton" argument before the base class's onCreate runs,
 * and is exposed through getmStringUrl(). Each resume reports a screen view to the analytics
 * tracker.
 */
package rfh.sa.yoviajo.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import rfh.sa.yoviajo.activities.DistrictActivity;
import rfh.sa.yoviajo.fragments.base.BaseCategoriesListFragment;
import rfh.sa.yoviajo.utilities.ApplicationController;

public class DistrictsFragment extends BaseCategoriesListFragment implements AdapterView.OnItemClickListener  {

    private String mStringUrl;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The argument is read as a String here, and the URL is set before super.onCreate so that
        // getmStringUrl() already returns it during the superclass's onCreate.
        String mCantonId = getArguments().getString("idCanton");
        mStringUrl = "http://schedules.example/chronos/?json=get_category_index&parent=" + mCantonId + "&include=id,title";
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener is attached after super.onViewCreated, so the list view from getmListView()
        // belongs to the created view.
        getmListView().setOnItemClickListener(this);
    }

    @Override
    protected String getmStringUrl() {
        return mStringUrl;
    }

    @Override
    protected String getmTag() {
        return "fragment_districts";
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), DistrictActivity.class);
        // The tapped row's id and title are passed as "idDistrito" and "tituloDistrito", and
        // DistrictSchedulesFragment reads "idDistrito" as an int.
        intent.putExtra("idDistrito", getListElement(position).id);
        intent.putExtra("tituloDistrito", getListElement(position).title);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A screen view is reported each time the fragment resumes.
        Tracker tracker = ApplicationController.getInstance().getDefaultTracker();
        tracker.setScreenName("Districts Fragment");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
