/*
 * Lists the schedule posts (post_type "horarios") filed under one district, 20 per page, and opens
 * ScheduleWithTabs for the tapped row. The first page's URL comes from the integer "idDistrito"
 * argument. setPageToUrl rebuilds the URL that getmStringUrl() returns for other pages. Each
 * resume reports a screen view to the analytics tracker.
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

public class DistrictSchedulesFragment extends BaseListFragment implements AdapterView.OnItemClickListener {

    private String mStringUrl;
    /**
     * The district id is kept so that setPageToUrl can rebuild URLs for the same category.
     */
    private int mDistrictId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The id is read with getInt, which returns 0 when the key is absent, and that becomes
        // category_id=0.
        mDistrictId = getArguments().getInt("idDistrito");
        mStringUrl = "http://schedules.example/chronos/?json=get_category_posts&count=20&page=1&category_id=" + mDistrictId + "&post_type=horarios&include=id,title";
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getmListView().setOnItemClickListener(this);
    }

    @Override
    protected void setPageToUrl(int pageNumber) {
        // Only the page number varies. For example, page 2 gives
        // "...&count=20&page=2&category_id=<district>...".
        mStringUrl = "http://schedules.example/chronos/?json=get_category_posts&count=20&page=" + pageNumber + "&category_id=" + mDistrictId + "&post_type=horarios&include=id,title";
    }

    @Override
    protected String getmStringUrl() {
        return mStringUrl;
    }

    @Override
    protected String getmTag() {
        return "schedules_district";
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent newIntent = new Intent(getActivity(), ScheduleWithTabs.class);
        // The extras use the keys "idHorario" and "tituloHorario" that CommunityFragment reads
        // from its host activity's intent.
        newIntent.putExtra("idHorario", getListElement(position).id);
        newIntent.putExtra("tituloHorario", getListElement(position).title);
        startActivity(newIntent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A screen view is sent on each resume.
        Tracker tracker = ApplicationController.getInstance().getDefaultTracker();
        tracker.setScreenName("Schedules by District Fragment");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
