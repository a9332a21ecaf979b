/*
 * Lists recent schedule posts on top of BaseListFragment, and opens ScheduleWithTabs for the
 * tapped row with its id and title. The fragment supplies the base class with its tag and a
 * page-specific URL through setPageToUrl. It registers itself as the list's item click listener
 * once the view exists.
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

public class InitialFragment extends BaseListFragment implements AdapterView.OnItemClickListener {

    /**
     * Starts at page 1 with 20 posts per page. setPageToUrl changes only the page parameter, so
     * pageNumber 3 yields "...&page=3&post_type=horarios...".
     */
    private String stringUrl;
    private boolean isFirstSearch;

    public InitialFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.isFirstSearch = false;
        this.stringUrl = "http://api.example/chronos/?json=get_recent_posts&count=20&page=1&post_type=horarios&include=id,title";
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The base class owns the list view; this fragment only adds its click handling to it.
        getmListView().setOnItemClickListener(this);
    }

    @Override
    protected String getmTag() {
        return "initial_fragment";
    }

    @Override
    protected void setPageToUrl(int pageNumber) {
        this.stringUrl = "http://api.example/chronos/?json=get_recent_posts&count=20&page=" + pageNumber + "&post_type=horarios&include=id,title";
    }

    @Override
    protected String getmStringUrl() {
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent newIntent = new Intent(getActivity(), ScheduleWithTabs.class);
        // The element at the tapped position supplies both extras, under the keys idHorario and
        // tituloHorario. ScheduleWithTabs has to read them with the same names.
        newIntent.putExtra("idHorario", getListElement(position).id);
        newIntent.putExtra("tituloHorario", getListElement(position).title);
        startActivity(newIntent);
    }

    @Override
    public void onResume() {
        // A screen-view hit named "Recents Fragment" is sent each time the fragment resumes, not
        // only on first display.
        super.onResume();
        // Variable que permite realizar el tracking para Google Analytics
        Tracker mTracker = ApplicationController.getInstance().getDefaultTracker();
        // Nombre de la pantalla
        mTracker.setScreenName("Recents Fragment");
        // Evento para poder obtener los datos de pantallas en Google Analytics
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
