/*
 * Shows the ten highest totalScore entries under the Firebase "nicknames" node, ranked from first
 * place down. loadLeaderboards attaches a ValueEventListener to a query ordered by totalScore and
 * limited to the last ten children. Each snapshot refills the shared dataTemp list and calls
 * leaderboardLoaded, which reverses the list, numbers positions from 1 and builds a new adapter
 * that replaces the progress bar with the list. The listener is removed in onPause and onDestroy;
 * onResume only reports the screen to Analytics.
 */
package rfh.sa.yoviajo.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.fragments.base.BaseFragment;
import rfh.sa.yoviajo.model.Leaderboard;
import rfh.sa.yoviajo.utilities.ApplicationController;
import rfh.sa.yoviajo.utilities.adapters.LeaderboardsAdapter;
import rfh.sa.yoviajo.utilities.services.LeaderboardsListener;

public class LeaderBoardsFragment extends BaseFragment {
    private DatabaseReference firebase;
    private ValueEventListener leaderValueEventListener;
    private Query queryRef;
    private List<Leaderboard> data;
    private ListView leaderBoardsList;
    private LeaderboardsAdapter adapter;
    /**
     * Filled by onDataChange and shown by the adapter; the same list object is cleared and
     * refilled on every update.
     */
    private List<Leaderboard> dataTemp;
    private ChildEventListener childEventListener;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reference to the "nicknames" child of the database root, which the leaderboard query is
        // built on.
        firebase = FirebaseDatabase.getInstance().getReference().child("nicknames");
        dataTemp = new ArrayList<>();
        data = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = super.onCreateView(inflater, container, savedInstanceState);
        progressBar = ((ProgressBar) rootView.findViewById(R.id.progressBar));

        // Firebase calls a value listener again on every change, so this callback can run many
        // times, each time building a fresh adapter over dataTemp.
        loadLeaderboards(new LeaderboardsListener() {
            @Override
            public void leaderboardLoaded() {
                // Firebase entrega los puntajes en orden ascendente
                Collections.reverse(dataTemp);
                // After the reverse, index 0 holds the top score. For example, scores 40, 75, 90
                // arrive in ascending order, become 90, 75, 40, and get positions 1, 2, 3,
                // replacing the count set in onDataChange.
                for (int i = 0; i < dataTemp.size(); i++) {
                    dataTemp.get(i).position = i + 1;
                }

                adapter = new LeaderboardsAdapter(getActivity(), dataTemp);
                leaderBoardsList = (ListView) rootView.findViewById(R.id.leaderboardsList);
                progressBar.setVisibility(View.GONE);
                leaderBoardsList.setVisibility(View.VISIBLE);
                leaderBoardsList.setAdapter(adapter);
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragments_leaderboards;
    }

    @Override
    protected String getmTag() {
        return null;
    }

    public void loadLeaderboards(final LeaderboardsListener listener) {
        // limitToLast(10) on an ascending order keeps the ten largest totalScore values, delivered
        // smallest first.
        queryRef = firebase.orderByChild("totalScore").limitToLast(10);
        leaderValueEventListener = new ValueEventListener() {
            Leaderboard leaderboard;

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                dataTemp.clear();
                // Each entry first gets this child count as its position; leaderboardLoaded later
                // assigns the real rank.
                int contador = (int) dataSnapshot.getChildrenCount();
                for (DataSnapshot snap : dataSnapshot.getChildren()) {
                    leaderboard = new Leaderboard();
                    leaderboard.position = contador;
                    // Assumes every child has a numeric totalScore, since the Integer from
                    // getValue is unboxed straight away.
                    leaderboard.score = snap.child("totalScore").getValue(Integer.class).intValue();
                    // Children without a nickname are skipped, so the list can hold fewer than ten
                    // entries and fewer than the child count.
                    if (snap.child("nickname").getValue(String.class) != null) {
                        leaderboard.nickname = snap.child("nickname").getValue(String.class);
                        dataTemp.add(leaderboard);
                    }
                }
                listener.leaderboardLoaded();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        queryRef.addValueEventListener(leaderValueEventListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaching here stops database updates from reaching the list while the screen is hidden.
        queryRef.removeEventListener(leaderValueEventListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        queryRef.removeEventListener(leaderValueEventListener);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Variable que permite realizar el tracking para Google Analytics
        Tracker mTracker = ApplicationController.getInstance().getDefaultTracker();
        // Nombre de la pantalla
        mTracker.setScreenName("Leaderboard Fragment");
        // Evento para poder obtener los datos de pantallas en Google Analytics
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
