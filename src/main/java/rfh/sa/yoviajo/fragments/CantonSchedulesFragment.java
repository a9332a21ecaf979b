/*
 * Lists the schedule posts (post_type "horarios") filed under one canton, 20 per page, and opens
 * ScheduleWithTabs for the tapped row. The first page's URL comes from the "idCanton" argument.
 * setPageToUrl rebuilds the URL that getmStringUrl() returns for any other page. Each resume
 * reports a screen view to the application's analytics tracker.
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

public class CantonSchedulesFragment extends BaseListFragment implements AdapterView.OnItemClickListener {

    private String mStringUrl;
    /**
     * The canton id is kept so that setPageToUrl can rebuild the URL with the same category.
     */
    private String mCantonId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mCantonId = getArguments().getString("idCanton");
        // The first request always asks for page 1. The URL is set before super.onCreate so the
        // base class sees it from the start.
        mStringUrl = "http://schedules.example/chronos/?json=get_category_posts&count=20&page=1&category_id=" + mCantonId + "&post_type=horarios&include=id,title";
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getmListView().setOnItemClickListener(this);
    }

    @Override
    protected void setPageToUrl(int pageNumber) {
        // Only the page number changes here. For example, pageNumber 3 yields
        // "...&count=20&page=3&category_id=<canton>...", which keeps the page size at 20.
        mStringUrl = "http://schedules.example/chronos/?json=get_category_posts&count=20&page=" + pageNumber + "&category_id=" + mCantonId + "&post_type=horarios&include=id,title";
    }

    @Override
    protected String getmStringUrl() {
        return mStringUrl;
    }

    @Override
    protected String getmTag() {
        return "frag_schedules_canton";
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent newIntent = new Intent(getActivity(), ScheduleWithTabs.class);
        // These extra keys, "idHorario" and "tituloHorario", are the same ones CommunityFragment
        // reads from its host activity's intent.
        newIntent.putExtra("idHorario", getListElement(position).id);
        newIntent.putExtra("tituloHorario", getListElement(position).title);
        startActivity(newIntent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A screen view is sent on every resume, not only the first, so returning to this list
        // counts again.
        Tracker tracker = ApplicationController.getInstance().getDefaultTracker();
        tracker.setScreenName("Schedules by canton Fragment");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
