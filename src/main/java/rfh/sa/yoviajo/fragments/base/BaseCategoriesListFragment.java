/*
 * Base for fragments that fetch one JSON list of categories and show their titles in a ListView.
 * onCreate starts the Volley request at once when ApplicationController reports a connection;
 * otherwise it records the fragment as offline, and onCreateView then shows the no-connection
 * Snackbar. The response handler fills mListElements, which the ListAdapter wraps, and attaches
 * the adapter to the list view that onCreateView assigned. Subclasses choose the endpoint through
 * getmStringUrl. Requests are tagged with getmTag so that onDestroy can cancel them.
 */
package rfh.sa.yoviajo.fragments.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.model.ListElement;
import rfh.sa.yoviajo.utilities.ApplicationController;
import rfh.sa.yoviajo.utilities.adapters.ListAdapter;

public abstract class BaseCategoriesListFragment extends BaseFragment {

    /**
     * mListAdapter is built around this same list, so appending rows and calling
     * notifyDataSetChanged is all the adapter needs.
     */
    private List<ListElement> mListElements;
    private ListAdapter mListAdapter;
    private ListView mListView;
    private ProgressBar mMainProgressBar;
    /**
     * Despite the name, this only records whether onCreateView has run before: the progress bar is
     * shown for the first view only, not when the view is rebuilt for the same instance.
     */
    private boolean mIsSavedInstanceState;
    private boolean mIsRequestLoading;
    private boolean mIsInternetAvailable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListElements = new ArrayList<>();
        mListAdapter = new ListAdapter(getActivity(), mListElements);
        mIsSavedInstanceState = false;
        mIsInternetAvailable = true;
        // The request starts here, before any view exists; its handlers use mListView and
        // mMainProgressBar, which onCreateView assigns.
        if (ApplicationController.getInstance().checkInternetConnection()) {
            getCategories(getmStringUrl());
        } else {
            mIsInternetAvailable = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        mMainProgressBar = (ProgressBar) rootView.findViewById(R.id.pgbMain);
        mListView = (ListView) rootView.findViewById(R.id.mainListView);
        if (!mIsSavedInstanceState) {
            mMainProgressBar.setVisibility(View.VISIBLE);
            mIsSavedInstanceState = true;
        }
        // An offline state seen in onCreate, or set by a failed request, is shown again on each
        // new view.
        if (!mIsInternetAvailable) {
            showNoConnectionMessage();
        }
        return rootView;
    }

    /**
     * Queues a GET for requestURL that expects an object with a categories array whose items hold
     * id and title. On success the rows are appended and the progress bar is hidden. On a network
     * error the fragment is marked offline and the retry Snackbar is shown. A JSONException is
     * only logged, leaving the progress bar visible.
     */
    private void getCategories(String requestURL) {
        mIsRequestLoading = true;
        JsonObjectRequest req = new JsonObjectRequest(requestURL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray posts = response.getJSONArray("categories");
                            if (posts.length() > 0) {
                                JSONObject horario;
                                for (int i = 0; i < posts.length(); i++) {
                                    horario = posts.getJSONObject(i);
                                    // The "&#8211;" entity in titles becomes a plain hyphen, and
                                    // elements are appended to whatever the list already holds.
                                    mListElements.add(new ListElement(horario.getInt("id"), horario.getString("title").replace("&#8211;", "-")));
                                }
                            }
                            mListAdapter.notifyDataSetChanged();
                            // The adapter is attached here rather than in onCreateView, so the
                            // list stays empty until the first response arrives.
                            mListView.setAdapter(mListAdapter);
                            mIsRequestLoading = false;
                            mMainProgressBar.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            Log.e(getmTag(), "Error al obtener los posts de yo viajo");
                        }
                    }
                }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mIsInternetAvailable = false;
                    mIsRequestLoading = false;
                    showNoConnectionMessage();
                    VolleyLog.e("Error: ", error.getMessage());
                }
            });
            // The fragment's tag lets onDestroy cancel this request while it is still pending.
            ApplicationController.getInstance().addToRequestQueue(req,getmTag());
        }

    @Override
    protected int getLayoutResource() {
        // The layout must contain pgbMain and mainListView, which onCreateView looks up in the
        // view returned by super.onCreateView.
        return R.layout.fragment_list_base;
    }

    /**
     * position indexes mListElements directly, so it must be below the number of loaded rows, or
     * List.get throws.
     */
    public ListElement getListElement(int position) {
        return mListElements.get(position);
    }

    public ListView getmListView() {
        return mListView;
    }

    /**
     * The progress bar is hidden in every case, but the Snackbar appears only when the root view
     * exists. Its retry action marks the fragment online, shows the progress bar again and repeats
     * getCategories, which appends to the current list.
     */
    private void showNoConnectionMessage() {
        mMainProgressBar.setVisibility(View.GONE);
        if (getmRootView() != null) {
        Snackbar bar = Snackbar.make(getmRootView(), R.string.no_connected, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.try_again, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mIsInternetAvailable = true;
                        mMainProgressBar.setVisibility(View.VISIBLE);
                        getCategories(getmStringUrl());
                    }
                });
        bar.show();
    }
}

    @Override
    public void onDestroy() {
        // Cancels the requests queued under this fragment's tag before the fragment goes away.
        ApplicationController.getInstance().cancelPendingRequests(getmTag());
        super.onDestroy();
    }
    /**
     * Returns the categories endpoint; it is read in onCreate and again on each retry.
     */
    protected abstract String getmStringUrl();
}
