/*
 * Lists the schedule posts of one province, page by page, from a JSON query built on the province
 * id found in the fragment arguments. Tapping an entry opens a tabbed schedule screen for it. The
 * URL held in mRequestUrl is handed out by getmStringUrl and rewritten for another page by
 * setPageToUrl.
 */
package rfh.sa.yoviajo.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import rfh.sa.yoviajo.activities.ScheduleWithTabs;
import rfh.sa.yoviajo.fragments.base.BaseListFragment;
import rfh.sa.yoviajo.utilities.ApplicationController;

public class ProvinceSchedulesFragment extends BaseListFragment implements AdapterView.OnItemClickListener {
    private String mRequestUrl;

    private String mProvinceId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both fields are set before super.onCreate, so getmStringUrl already returns the
        // first-page URL if it is called during base creation. getArguments must not be null here,
        // and idProvincia is read as a String.
        mProvinceId = getArguments().getString("idProvincia");
        mRequestUrl = "http://bus-schedules.example/chronos/?json=get_category_posts&count=20&page=1&category_id="+mProvinceId+"&post_type=horarios&include=id,title";
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getmListView().setOnItemClickListener(this);
    }

    @Override
    protected void setPageToUrl(int pageNumber) {
        // Only the page number changes: pageNumber 3 gives page=3 with the same count of 20, the
        // same category and the same id and title fields.
        this.mRequestUrl = "http://bus-schedules.example/chronos/?json=get_category_posts&count=20&page="+pageNumber+"&category_id="+mProvinceId+"&post_type=horarios&include=id,title";
    }

    @Override
    protected String getmStringUrl() {
        return this.mRequestUrl;
    }

    @Override
    protected String getmTag() {
        return "frag_schedules_province";
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent newIntent = new Intent(getActivity(), ScheduleWithTabs.class);
        // The position indexes the base list's elements, and that element's id and title are
        // passed to the schedule screen.
        newIntent.putExtra("idHorario", getListElement(position).id);
        newIntent.putExtra("tituloHorario", getListElement(position).title);
        startActivity(newIntent);
    }

    @Override
    public void onResume() {
        super.onResume();
        Tracker mTracker = ApplicationController.getInstance().getDefaultTracker();
        mTracker.setScreenName("Schedules by Province Fragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
