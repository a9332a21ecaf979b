/*
 * Lists the child categories of one province and opens CantonActivity for the row the user taps.
 * The category-index URL is built from the "idProvincia" fragment argument and handed to the base
 * class through getmStringUrl().
 */
package rfh.sa.yoviajo.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import rfh.sa.yoviajo.activities.CantonActivity;
import rfh.sa.yoviajo.fragments.base.BaseCategoriesListFragment;

public class CantonFragment extends BaseCategoriesListFragment implements AdapterView.OnItemClickListener {

    private String mStringUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String mProvinceId = getArguments().getString("idProvincia");
        // The URL is assigned before super.onCreate, so any call to getmStringUrl() made during
        // the superclass's onCreate already returns it instead of null.
        mStringUrl = "http://schedules.example/chronos/?json=get_category_index&parent=" + mProvinceId + "&include=id,title";
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This listener is attached after super.onViewCreated, so the list view obtained through
        // getmListView() already belongs to the created view.
        getmListView().setOnItemClickListener(this);
    }

    @Override
    protected String getmTag() {
        return "fragment_canton";
    }

    @Override
    protected String getmStringUrl() {
        return mStringUrl;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), CantonActivity.class);
        // The tapped row's id and title become the "idCanton" and "tituloCanton" extras of the
        // canton screen.
        intent.putExtra("idCanton", getListElement(position).id);
        intent.putExtra("tituloCanton", getListElement(position).title);
        startActivity(intent);
    }
}
