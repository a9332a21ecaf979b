/*
 * Shows a fixed list of seven provinces, each paired with a numeric id, and on a tap opens the
 * province screen with that id and its name. The list and its adapter are made once per fragment
 * in onCreate and share the same List object. As a result, the rows added by fillListView appear
 * through the adapter, and onItemClick can read the tapped row straight from that list.
 */
package rfh.sa.yoviajo.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.activities.ProvinceActivity;
import rfh.sa.yoviajo.fragments.base.BaseFragment;
import rfh.sa.yoviajo.model.ListElement;
import rfh.sa.yoviajo.utilities.ApplicationController;
import rfh.sa.yoviajo.utilities.adapters.ListAdapter;

public class ProvincesFragment extends BaseFragment implements AdapterView.OnItemClickListener{
    private ListView mListView;
    private List<ListElement> mListElements;
    private ListAdapter mListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListElements = new ArrayList<>();
        mListAdapter = new ListAdapter(getActivity(), mListElements);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView;
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        mListView = (ListView)rootView.findViewById(R.id.normalListView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView.setOnItemClickListener(this);
        // The list is filled before the adapter is attached, so the view's first layout already
        // has all seven rows.
        fillListView();
        mListView.setAdapter(mListAdapter);
    }

    private void fillListView(){
        // The view can be made again for this same instance, so the rows start from an empty list.
        mListElements.clear();
        // Rows keep this order, alphabetical by name, while the ids are not sequential. The id,
        // not the row position, is what gets passed on when a province is tapped.
        mListElements.add(new ListElement(8,"Alajuela"));
        mListElements.add(new ListElement(12,"Cartago"));
        mListElements.add(new ListElement(15,"Guanacaste"));
        mListElements.add(new ListElement(11,"Heredia"));
        mListElements.add(new ListElement(13,"Limón"));
        mListElements.add(new ListElement(14,"Puntarenas"));
        mListElements.add(new ListElement(1,"San José"));
    }

    @Override
    protected String getmTag() {
        return "provinces_fragment";
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_normal_list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), ProvinceActivity.class);
        // Position matches the list index because the adapter shows mListElements in order.
        // Tapping the first row sends idProvincia 8 and tituloProvincia Alajuela.
        intent.putExtra("idProvincia", mListElements.get(position).id);
        intent.putExtra("tituloProvincia", mListElements.get(position).title);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports a screen view named Provinces List Fragment on every resume.
        Tracker mTracker = ApplicationController.getInstance().getDefaultTracker();
        mTracker.setScreenName("Provinces List Fragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
