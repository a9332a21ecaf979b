/*
 * Shows nearby bus terminals on a Google map around the user's position, lets the user pick a
 * search radius of 1, 2 or 3 km, and opens a chosen terminal's schedule. When Play services is
 * available, the MapView loads asynchronously and setMapSettings draws the search circle, starts a
 * GeoFire query at mCenter and places the user marker. GeoFire callbacks then add, move and remove
 * markers in mMarkers, and mTerminalList is kept in step with them. Location fixes recentre the
 * query, circle and user marker, and the spinner resizes the query and the circle together.
 * Lifecycle methods detach the query listener on stop, reattach it on start and forward lifecycle
 * events to the MapView.
 */
package rfh.sa.yoviajo.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQuery;
import com.firebase.geofire.GeoQueryEventListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.activities.ScheduleWithTabs;
import rfh.sa.yoviajo.fragments.base.BaseFragment;
import rfh.sa.yoviajo.model.Terminal;
import rfh.sa.yoviajo.utilities.ApplicationController;
import rfh.sa.yoviajo.utilities.helpers.MyLocationProvider;

/**
 * The fragment is itself the GeoFire listener, the MyLocationProvider callback and the radius
 * spinner's listener, so all three feed the same fields.
 */
public class NearMapFragment extends BaseFragment implements GeoQueryEventListener, MyLocationProvider.LocationCallback, AdapterView.OnItemSelectedListener {

    private ArrayAdapter<CharSequence> mAdapter;
    private Spinner mSpinner;
    private Button mButtonShowList;
    private SmoothProgressBar mProgressBar;
    private MaterialDialog dialogo;

    private MapView mMapView;

    // Firebase stuff
    private DatabaseReference mFirebase;
    private static final String GEO_FIRE_REF = "https://transit-demo.example/geofire/terminales";
    private GeoFire mGeoFire;
    private GeoQuery mGeoQuery;

    private static final int INITIAL_ZOOM_LEVEL = 13;
    private static final String TAG = "term_act";
    /**
     * Spinner labels; their order must match the positions handled in onItemSelected (0 → 1 km, 1
     * → 2 km, 2 → 3 km).
     */
    private static final CharSequence mRadiusList[] = {"1 km", "2 km","3 km"};


    private GoogleMap mMap;
    /**
     * Fallback centre used for the circle and query until handleNewLocation receives a real fix.
     */
    private GeoLocation mCenter = new GeoLocation(9.9356124, -84.1483647);

    /**
     * Terminals reported by onKeyEntered. setupButton only checks whether this list is empty; the
     * dialog itself is built from mMarkers.
     */
    private List<Terminal> mTerminalList = new ArrayList<Terminal>();
    /**
     * GeoFire key → map marker, so that exit and move events can find the marker to remove or
     * animate.
     */
    private Map<String,Marker> mMarkers = new HashMap<String, Marker>();
    private Circle mSearchCircle;
    /**
     * Kilometres, the unit GeoFire queries use; the map circle needs metres, so it is multiplied
     * by 1000 wherever it is applied.
     */
    private double mCurrentRadius = 2; // km
    private MyLocationProvider mLocationProvider;
    private Marker mCurrentPositionMarker;
    /**
     * Set in onCreateView. It decides whether a location provider is created and whether onStart
     * shows the progress bar.
     */
    private boolean hasPlaySerivces = false;

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_near_terminals;
    }

    @Override
    protected String getmTag() {
        return "map_fr";
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is built here, before any view exists; setupSpinner attaches it once the
        // spinner has been found.
        mAdapter = new ArrayAdapter<CharSequence>(getActivity(), android.R.layout.simple_spinner_item, mRadiusList);
        mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // The GeoFire index and the terminal records share this node: GeoFire reads locations from
        // it, and onKeyEntered reads each key's "dirTag" child from it.
        mFirebase = FirebaseDatabase.getInstance().getReference().child("geofire").child("terminales");
        mGeoFire = new GeoFire(mFirebase);

        setRetainInstance(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        mSpinner = (Spinner) rootView.findViewById(R.id.spinnerRadius);
        mButtonShowList = (Button)rootView.findViewById(R.id.btnShowList);
        mProgressBar = (SmoothProgressBar)rootView.findViewById(R.id.progressbar_toolbar);

        // Without Play services, no MapView is set up and mMap stays null, so setMapSettings never
        // runs and no query is ever created.
        if(checkPlayServices()){
            hasPlaySerivces = true;

            mMapView = (MapView) rootView.findViewById(R.id.mapview);
            // MapView requires its host to forward lifecycle calls, beginning with onCreate. The
            // matching onResume, onPause and onDestroy are forwarded further down.
            mMapView.onCreate(savedInstanceState);

            try {
                MapsInitializer.initialize(getActivity());
            } catch (Exception e) {
                Log.e(TAG, "unable to initialize map");
            }

            mMapView.getMapAsync(new OnMapReadyCallback(){
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mMap = googleMap;
                    // Everything that needs the map (circle, camera, query, user marker) waits for
                    // this callback, because getMapAsync delivers the map later.
                    setMapSettings();  // Now start main method
                }
            });

        }else{
            hasPlaySerivces = false;
            mProgressBar.setVisibility(View.GONE);
            new MaterialDialog.Builder(getActivity())
                    .title("Play services")
                    .content("Es necesario tener instalado Google Play Services para utilizar esta función.")
                    .negativeText("Entendido")
                    .autoDismiss(true)
                    .show();
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(hasPlaySerivces){
            // Created only when Play services exists; onResume and onPause null-check it for the
            // other case.
            mLocationProvider = new MyLocationProvider(getActivity(), this);
        }

        setupSpinner();
        setupButton();
    }

    private void setupButton() {
        mButtonShowList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the list is empty, a "no terminals" dialog is shown instead of the list.
                if (mTerminalList.size() != 0) {

                    // Filled in the same loop and order as the adapter rows, so a row's index
                    // selects the matching Terminal in the callback.
                    final List<Terminal> list = new ArrayList<>();

                    Iterator<Map.Entry<String, Marker>> it = mMarkers.entrySet().iterator();

                    MaterialSimpleListAdapter adapter = new MaterialSimpleListAdapter(new MaterialSimpleListAdapter.Callback() {
                        @Override
                        public void onMaterialListItemSelected(MaterialDialog dialog, int index, MaterialSimpleListItem item) {

                            Terminal terminal = list.get(index);
                            Intent scheduleIntent = new Intent(getActivity(), ScheduleWithTabs.class);
                            // The schedule screen takes the GeoFire key as an integer id, so keys
                            // must be decimal strings; anything else makes parseInt throw
                            // NumberFormatException.
                            scheduleIntent.putExtra("idHorario", Integer.parseInt(terminal.key));
                            scheduleIntent.putExtra("tituloHorario",terminal.title);
                            startActivity(scheduleIntent);

                        }
                    });

                    while(it.hasNext()) {
                        Map.Entry<String, Marker> pair = it.next();
                        Marker marker = pair.getValue();
                        String title = marker.getTitle();
                        adapter.add(new MaterialSimpleListItem.Builder(getActivity())
                                .content(marker.getTitle())
                                .build());
                        Terminal term = new Terminal(pair.getKey(), title);
                        list.add(term);
                    }


                    new MaterialDialog.Builder(getActivity())
                            .title("Cerca de tu ubicación")
                            .adapter(adapter, new LinearLayoutManager(getActivity()))
                            .negativeText("Cerrar")
                            .autoDismiss(true)
                            .show();

                    // Google analytics
                    Tracker mTracker = ApplicationController.getInstance().getDefaultTracker();
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Action")
                            .setAction("ShowListTerminals")
                            .build());

                } else {
                    dialogo = new  MaterialDialog.Builder(getActivity())
                                .title("Titulo")
                                .content("No hay terminales cerca de su ubicación")
                                .positiveText("Entendido")
                                .show();
                }
            }
        });
    }

    private void setupSpinner() {
        mSpinner.setAdapter(mAdapter);
        // Preselects "2 km" to match the default mCurrentRadius. The listener is attached after
        // this call, and onItemSelected null-checks the query and circle in case a selection is
        // reported before the map is ready.
        mSpinner.setSelection(1);
        mSpinner.setOnItemSelectedListener(this);
    }



    /**
     * Runs once per map from onMapReady. It creates the circle and the query that the lifecycle,
     * location and spinner handlers later update.
     */
    public void setMapSettings(){

        LatLng latLngCenter = new LatLng(mCenter.latitude, mCenter.longitude);

        if(mMap != null){
            // Radius is in meters: mCurrentRadius follows the spinner, 2 km by default.
            mSearchCircle = mMap.addCircle(new CircleOptions().center(latLngCenter).radius(1000 * mCurrentRadius));
            mSearchCircle.setFillColor(ContextCompat.getColor(getActivity(), R.color.map_circle_background));
            mSearchCircle.setStrokeColor(ContextCompat.getColor(getActivity(),R.color.map_circleb_border));
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLngCenter, INITIAL_ZOOM_LEVEL));
        }
        // Geo Query Initialize
        mGeoQuery = mGeoFire.queryAtLocation(mCenter, mCurrentRadius);
        mGeoQuery.setCenter(mCenter);
        // Attaching the listener starts delivery of onKeyEntered for terminals inside the radius.
        // onStop removes it again and onStart reattaches it.
        mGeoQuery.addGeoQueryEventListener(this); //attach a listener

        // Set User Location once
        final LocationManager manager = (LocationManager) getActivity().getSystemService( Context.LOCATION_SERVICE );
        Criteria criteria = new Criteria();
        String provider = manager.getBestProvider(criteria, true);
        // Null when no provider is enabled or there is no cached fix. The marker and centre then
        // wait for MyLocationProvider to deliver a location.
        Location location = provider == null ? null : manager.getLastKnownLocation(provider);
        if(location != null){
            // A cached fix moves the centre immediately; later fixes arrive through
            // handleNewLocation from the location provider.
            handleNewLocation(location);
        }

        // The GPS check is separate from the fix above: the best provider may be network-based, so
        // a fix can exist while GPS is off.
        if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
            showMessageNoGPS();
        }
    }



    private void showMessageNoGPS() {
        new MaterialDialog.Builder(getActivity())
            .title("GPS")
            .content("El GPS parece estar desactivado, por favor activa el GPS para mejorar la precisión de esta función.")
            .negativeText("Entendido")
            .positiveText("Habilitar GPS")
            .autoDismiss(true)
            .onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    PackageManager packageManager = getActivity().getPackageManager();
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // resolveActivity returns null when no installed app handles the settings
                    // action; startActivity would then throw, so a toast is shown instead.
                    if (intent.resolveActivity(packageManager) != null) {
                        startActivity(intent);
                    }
                    else {
                        Toast.makeText(getActivity(), "No se ha podido activar el GPS", Toast.LENGTH_SHORT).show();
                        Log.d(TAG,  "No Intent available to handle action");
                    }
                }
            })
            .show();
    }

    /**
     * A new terminal has entered the search area
     */
    @Override
    public void onKeyEntered(final String key, final GeoLocation location) {
        // GeoFire supplies only the key and location, so the terminal's "dirTag" is read once from
        // the same node to use as its title.
        mFirebase.child(key).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                Terminal terminal = new Terminal(key, dataSnapshot.child("dirTag").getValue(String.class));
                terminal.setTitle(dataSnapshot.child("dirTag").getValue(String.class));
                Marker marker = mMarkers.get(key);

                // The terminal is added to the list even when the map is null and no marker is
                // created, so the list and the markers can differ in size.
                mTerminalList.add(terminal);

                // When a marker already exists for the key, it is repositioned rather than a
                // second one being created.
                if (marker == null) {
                    if(mMap != null){
                        MarkerOptions markerOpts = new MarkerOptions()
                                .position(new LatLng(location.latitude, location.longitude))
                                .title(terminal.title)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_bus_stop_marker));

                        marker = mMap.addMarker( markerOpts );
                        mMarkers.put(key, marker);
                    }
                }else{
                    // Get or update location information
                    marker.setPosition(new LatLng(location.latitude, location.longitude));
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.i(TAG,"Error reading the key");
            }

        });




    }

    /**
     * A terminal is no longer in the search area
     */
    @Override
    public void onKeyExited(String key) {

        Marker marker = mMarkers.get(key);
        if (marker != null) {
            // The marker is removed from both the map and the index so that a later enter for the
            // same key creates a fresh marker.
            mMarkers.remove(key);
            marker.remove();
        }

        Iterator<Terminal> iterator = mTerminalList.iterator();

        while (iterator.hasNext()) {
            Terminal myTerminal = iterator.next();
            if (myTerminal.getKey().equals(key)) {
                mTerminalList.remove(myTerminal);
                // Removing through the list rather than the iterator is only valid because the
                // loop exits right away; only the first entry with that key is removed.
                break;
            }
        }
    }

    /**
     * A terminal in the search area has moved
     */
    @Override
    public void onKeyMoved(String key, GeoLocation location) {
        Marker mMarker = mMarkers.get(key);
        if (mMarker != null) {
            // Moves are animated from the marker's current position. Keys with no marker (map was
            // null when they entered) are ignored.
            animateMarkerTo(mMarker, location.latitude, location.longitude);
        }
    }

    /**
     * The current GeoQuery data has been loaded from the database,
     * so the progress bar is hidden
     */
    @Override
    public void onGeoQueryReady() {
        // Hides the bar that onStart shows, so it marks the first full load after each start.
        if(mProgressBar.isShown() == true)
            mProgressBar.setVisibility(View.INVISIBLE);

        Log.i(TAG,"Geoquery ready");
    }

    /**
     * There was an error
     */
    @Override
    public void onGeoQueryError(DatabaseError error) {
        Log.e(TAG,"Error in the geoquery");
    }


    /**
     * Moves the marker over 3 seconds by reposting itself on the main-thread Handler about every
     * 16 ms (about 188 frames). Each frame interpolates between the start position and the target.
     */
    private void animateMarkerTo(final Marker marker, final double lat, final double lng) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        final Interpolator interpolator = new AccelerateDecelerateInterpolator();
        final float durationInMs = 3000;
        final LatLng startPosition = marker.getPosition();
        handler.post(new Runnable() {
            long elapsed;
            float t;
            float v;

            @Override
            public void run() {
                // Calculate progress using interpolator
                elapsed = SystemClock.uptimeMillis() - start;
                // Progress as a fraction of 3000 ms, e.g. 1500 ms elapsed → t = 0.5. The
                // accelerate-decelerate curve maps 0.5 to 0.5, so the marker is then halfway along
                // both latitude and longitude.
                t = elapsed / durationInMs;
                v = interpolator.getInterpolation(t);
                double currentLat = (lat - startPosition.latitude) * v + startPosition.latitude;
                double currentLng = (lng - startPosition.longitude) * v + startPosition.longitude;
                marker.setPosition(new LatLng(currentLat, currentLng));
                // Repeat till progress is complete.
                if (t < 1) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                }
            }
        });
    }



    @Override
    public void handleNewLocation(Location location) {
        if (mGeoQuery != null) {

            mCenter = new GeoLocation(location.getLatitude(), location.getLongitude());
            LatLng latlng = new LatLng(mCenter.latitude, mCenter.longitude);

            // Update Map
            mGeoQuery.setCenter(mCenter);
            if(mSearchCircle != null)
                mSearchCircle.setCenter(latlng);

            // The user marker is created on the first fix, and the camera moves only then. Later
            // fixes just move the marker, so user panning is not overridden.
            if(mCurrentPositionMarker == null){
                if(mMap != null) {
                    MarkerOptions mapOptions = new MarkerOptions()
                            .position(latlng)
                            .title("Tu ubicación")
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_person_location));

                    mCurrentPositionMarker = mMap.addMarker(mapOptions);
                    mMap.moveCamera(CameraUpdateFactory.newLatLng(latlng));
                }

            } else {
                mCurrentPositionMarker.setPosition(latlng);
            }

        }
    }


    @Override
    public void onStop() {
        // Removing the listeners stops all GeoFire callbacks while stopped. The markers and list
        // are then cleared so onStart can rebuild them without duplicates.
        if (mGeoQuery != null) {
            mGeoQuery.removeAllListeners();
        }

        for (Marker marker: mMarkers.values()) {
            marker.remove();
        }
        mMarkers.clear();

        if(mTerminalList.size() > 0)
            mTerminalList.clear();
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();

        // On the first start the map is not ready yet and the query is null; setMapSettings
        // attaches the listener itself in that case. On later starts, reattaching makes GeoFire
        // report the terminals currently in range again, which recreates the markers.
        if (mGeoQuery != null) {
            mGeoQuery.addGeoQueryEventListener(this);  //starts fetching the terminal nearby
            mGeoQuery.setCenter(mCenter);  // We have to give a center at the beggining
        }

        // The bar is shown again on every start and hidden by onGeoQueryReady.
        if(hasPlaySerivces)
            mProgressBar.setVisibility(View.VISIBLE);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Location stuff
        if(mLocationProvider != null)
            mLocationProvider.connect();

        // Map stuff
        if(mMapView != null)
            mMapView.onResume();

        Tracker mTracker = ApplicationController.getInstance().getDefaultTracker();

        // Each resume sends one screen-view hit to the analytics tracker.
        mTracker.setScreenName("TerminalsFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }



    @Override
    public void onPause() {
        if(mLocationProvider !=  null)
            mLocationProvider.disconnect();
        if(mMapView != null)
            mMapView.onPause();
        super.onPause();
    }



    @Override
    public void onDestroy() {
        if(mMapView != null)
            mMapView.onDestroy();
        super.onDestroy();
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id){

        // Positions outside 0–2 fall through without a change, leaving the previous radius.
        switch (position){
            case 0:
                mCurrentRadius = 1;
            break;
            case 1:
                mCurrentRadius = 2;
            break;
            case 2:
                mCurrentRadius = 3;
            break;
        }

        if(mGeoQuery != null)
            mGeoQuery.setRadius(mCurrentRadius);
        if(mSearchCircle != null)
            mSearchCircle.setRadius(1000 * mCurrentRadius);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {


    }



    /**
     * Only ConnectionResult.SUCCESS counts as available; any other status (missing, outdated or
     * disabled services) returns false.
     */
    public boolean checkPlayServices() {

        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(getActivity());
        return (result == ConnectionResult.SUCCESS);
    }

}
