/*
 * Shows one schedule read from the Firebase Realtime Database by the id in the fragment's
 * arguments: its text, price, company card and a map of its terminal or route. With a connection,
 * onViewCreated starts two independent one-shot reads: verifyPartner, which leads to loadPartner
 * and setPartnerInfo, and getScheduleFromFirebase, which fills the schedule and route lists,
 * passes the schedule to a ScheduleWithTabs host and, given coordinates, requests the map for
 * setTerminalView. isRequestDone keeps the report and map buttons waiting until that schedule data
 * is applied. The MapView's lifecycle is forwarded by hand from this fragment's callbacks.
 */
package rfh.sa.yoviajo.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.activities.MapActivity;
import rfh.sa.yoviajo.activities.PartnerActivity;
import rfh.sa.yoviajo.activities.ReportActivity;
import rfh.sa.yoviajo.activities.ScheduleWithTabs;
import rfh.sa.yoviajo.fragments.base.BaseFragment;
import rfh.sa.yoviajo.model.Author;
import rfh.sa.yoviajo.model.BusStopMarker;
import rfh.sa.yoviajo.model.Partner;
import rfh.sa.yoviajo.model.Schedule;
import rfh.sa.yoviajo.model.Spot;
import rfh.sa.yoviajo.utilities.ApplicationController;

public class ScheduleFragment extends BaseFragment {
    private static final int SHARE_REQUEST_CODE = 235;

    /**
     * Set by ButterKnife.bind in onCreateView and cleared by bind.unbind in onDestroyView, so code
     * reached after the view is destroyed sees null here.
     */
    @BindView(R.id.container) NestedScrollView container;
    @BindView(R.id.companyButton) Button companyButton;
    @BindView(R.id.price) TextView price;
    @BindView(R.id.companyDescription) TextView companyDescription;
    @BindView(R.id.companyName) TextView companyName;
    @BindView(R.id.txtScheduleContent) TextView txtScheduleContent;
    @BindView(R.id.reportButton) Button reportButton;
    @BindView(R.id.mapButton) Button mapButton;
    @BindView(R.id.cardCompany) CardView cardCompany;
    @BindView(R.id.cardContent) CardView cardContent;
    @BindView(R.id.cardTerminal) CardView cardTerminal;
    @BindView(R.id.mapView) MapView mapView;
    @BindView(R.id.progressBar) ProgressBar progressBar;

    /**
     * Root of the database, set in onCreate; every read below walks down from it by child keys.
     */
    private DatabaseReference firebase;
    /**
     * Route stops and line points: null until a schedule with a route has been parsed, and reset
     * to null if that parsing throws. setTerminalView and showMap treat null as no route.
     */
    private ArrayList<BusStopMarker> markerList;
    private ArrayList<Spot> lineMarkers;
    /**
     * Set only inside onMapReady, so setTerminalView, which runs from that callback, is its only
     * user.
     */
    private GoogleMap map;
    /**
     * Holds the id from the arguments first; the schedule read then fills or overwrites the rest,
     * the id included.
     */
    private Schedule schedule = new Schedule();
    /**
     * False from the start of each schedule read until its data has been applied; startReport and
     * showMap show a wait message while it is false.
     */
    private boolean isRequestDone = false;
    /**
     * Null while the partner read is pending or when the schedule has no partner node.
     */
    private Partner partner;
    private String shownContent;
    private Boolean hasTitle = true;
    /**
     * Returned by ButterKnife.bind in onCreateView and used once in onDestroyView.
     */
    Unbinder bind;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The MapView saves into its own bundle under "mapViewSaveState". onViewCreated reads it
        // back from that key. mapView is null while the view is destroyed.
        if (mapView != null) {
            // Starts from a copy of outState's entries; the map then writes its own state into
            // this copy.
            Bundle mapViewSaveState = new Bundle(outState);
            mapView.onSaveInstanceState(mapViewSaveState);
            outState.putBundle("mapViewSaveState", mapViewSaveState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        firebase = FirebaseDatabase.getInstance().getReference();

        //Se obtiene el id y, si hubo, el título
        Bundle parameters = getArguments();
        // getArguments must be non-null here; a missing id reads as 0.
        schedule.id = parameters.getInt("id");
        // The title is optional, and the schedule read overwrites it once it returns.
        if (parameters.getString("title") != null) {
            schedule.title = parameters.getString("title");
        } else {
            hasTitle = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Binding needs the inflated root; it fills the @BindView fields and routes the three
        // buttons to onClick.
        bind = ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stays null on a first creation, which the MapView takes as having no saved state.
        Bundle mapViewSavedInstanceState = null;
        if (savedInstanceState != null) {
            mapViewSavedInstanceState = savedInstanceState.getBundle("mapViewSaveState");
        }
        // MapView needs onCreate before getMapAsync. Its onResume, onPause and onDestroy are
        // forwarded below.
        mapView.onCreate(mapViewSavedInstanceState);

        // A failure to initialize is only logged, and the fragment carries on.
        try {
            MapsInitializer.initialize(getActivity());
        } catch (Exception e) {
            Log.e(getmTag(), "unable to initialize map");
        }

        // Without a connection neither read starts, so the cards are never filled and
        // isRequestDone stays false, which makes both buttons show the wait message.
        if (ApplicationController.getInstance().checkInternetConnection()) {
            verifyPartner();
            getScheduleFromFirebase();
        }
    }


    /**
     * Reads horarios/<id>/partner once and takes its child "0" as the partner id. With no such
     * node partner is set to null and no company card appears; a cancelled read is ignored.
     */
    public void verifyPartner() {
        firebase.child("horarios").child(String.valueOf(schedule.id)).child("partner").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    int idPartner = dataSnapshot.child("0").getValue(Integer.class);
                    loadPartner(idPartner);
                }else {
                    partner = null;
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    /**
     * Reads partner/<id> once, copies its keys into a new Partner and shows it through
     * setPartnerInfo. The partner field is replaced at the start of the callback, before its
     * fields are filled.
     */
    private void loadPartner(int idPartner) {

        firebase.child("partner").child(String.valueOf(idPartner)).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                partner = new Partner();

                partner.id = dataSnapshot.child("id").getValue(Integer.class);
                partner.busPhoto = dataSnapshot.child("bus_foto").getValue(String.class);
                partner.address = dataSnapshot.child("direccion").getValue(String.class);
                partner.email = dataSnapshot.child("email").getValue(String.class);
                if (dataSnapshot.child("content").getValue() != null) {
                    partner.content = dataSnapshot.child("content").getValue(String.class);
                }

                // Only the exact string "no" turns gps off: "yes", "No" or any other value gives
                // true. The wifi flag below is the reverse, where only "yes" turns it on.
                if (dataSnapshot.child("gps").getValue(String.class).equals("no")) {
                    partner.gps = false;
                } else {
                    partner.gps = true;
                }
                partner.logo = dataSnapshot.child("logo").getValue(String.class);
                partner.modified = dataSnapshot.child("modified").getValue(String.class);
                partner.services = dataSnapshot.child("servicios").getValue(String.class);
                partner.phone = dataSnapshot.child("telefono").getValue(String.class);
                partner.title = dataSnapshot.child("title").getValue(String.class);
                partner.url = dataSnapshot.child("url").getValue(String.class);
                partner.web = dataSnapshot.child("web").getValue(String.class);
                partner.description = dataSnapshot.child("descripcion").getValue(String.class);
                partner.formLink = dataSnapshot.child("form_link").getValue(String.class);
                if (dataSnapshot.child("wifi").getValue(String.class).equals("yes")) {
                    partner.wifi = true;
                }else {
                    partner.wifi = false;
                }

                partner.zoomLevel = dataSnapshot.child("terminales").child("zoom_level").getValue(Integer.class);

                // obtenemos los horarios y los agregamos a la lista
                for (DataSnapshot schedules : dataSnapshot.child("horarios").getChildren()) {
                    // Each child of horarios is one schedule id, appended in snapshot order to the
                    // fresh Partner's list.
                    partner.scheduleList.add(schedules.getValue(Integer.class));
                }

                Spot spot = new Spot();
                // The terminal map's center, kept apart from the per-stop markers below.
                spot.latitude = dataSnapshot.child("terminales").child("center").child("lat").getValue(Double.class);
                spot.longitude = dataSnapshot.child("terminales").child("center").child("lng").getValue(Double.class);
                partner.spotCenter = spot;

                //obtenemos los marcadores de cada compañia y los agregamos a la lista
                for (DataSnapshot markers : dataSnapshot.child("terminales").child("markers").getChildren()) {
                    BusStopMarker busStopMarker = new BusStopMarker();
                    busStopMarker.name = markers.child("properties").child("popupContent").getValue(String.class);
                    // Points use GeoJSON order, longitude first: coordinates [10.5, 20.25] give
                    // longitude 10.5 from child 0 and latitude 20.25 from child 1.
                    busStopMarker.latitude = markers.child("geometry").child("coordinates").child("1").getValue(Double.class);
                    busStopMarker.longitude = markers.child("geometry").child("coordinates").child("0").getValue(Double.class);
                    partner.busStopMarkers.add(busStopMarker);
                }

                setPartnerInfo();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void setPartnerInfo() {
        // Hides the progress bar and shows the company card. It hands the partner to the host only
        // when that host is ScheduleWithTabs. The partner can arrive after the fragment is
        // detached, and the bound views need it attached; a new view asks for it again.
        if (partner != null && isAdded()) {
            progressBar.setVisibility(View.GONE);
            companyName.setText(partner.title);
            companyDescription.setText(partner.description);
            cardCompany.setVisibility(View.VISIBLE);
            if (getActivity() instanceof ScheduleWithTabs){
                ((ScheduleWithTabs)getActivity()).setPartner(partner);
            }

        }
    }

    /**
     * Reads horarios/<id> once, fills schedule and the views, and parses the optional route. The
     * callback does nothing once the fragment is no longer added, which leaves isRequestDone
     * false.
     */
    public void getScheduleFromFirebase() {
        isRequestDone = false;
        firebase.child("horarios").child(String.valueOf(schedule.id)).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (isAdded()) {

                    // The stored id replaces the one taken from the arguments.
                    schedule.id = dataSnapshot.child("id").getValue(Integer.class);
                    // Replaces the HTML entity "&#8211;" with a plain hyphen.
                    schedule.title = dataSnapshot.child("title").getValue(String.class).replace("&#8211;", "-");
                    schedule.content = dataSnapshot.child("content").getValue(String.class);
                    schedule.modification = dataSnapshot.child("modified").getValue(String.class);
                    schedule.url = dataSnapshot.child("url").getValue(String.class);
                    schedule.complementaryId = dataSnapshot.child("complementario").getValue(Integer.class);

                    DataSnapshot authorSnap = dataSnapshot.child("author");
                    Author author = new Author();
                    // String.valueOf turns a missing id into the text "null" rather than failing.
                    author.id = String.valueOf(authorSnap.child("id").getValue(Integer.class));
                    author.name = authorSnap.child("name").getValue(String.class);
                    // A missing description becomes an empty string.
                    author.description = (authorSnap.child("description").getValue(String.class)) != null
                            ? authorSnap.child("description").getValue(String.class) : "";
                    schedule.author = author;

                    schedule.rate = dataSnapshot.child("tarifa").getValue(String.class);

                    // Worked example: tarifa "500" and tarifa_dolares "1" give "Precio: ₡500 |
                    // $1". An empty tarifa instead gives "Precio: ₡ " plus the not_available text
                    // plus " | ", and the dollar value is never read.
                    String tarifaConDolares = "";
                    if (schedule.rate.isEmpty()) {
                        schedule.rate = " " + getString(R.string.not_available);
                    } else {
                        tarifaConDolares = " $" + dataSnapshot.child("tarifa_dolares").getValue(String.class);
                    }
                    price.setText("Precio: ₡" + schedule.rate + " | " + tarifaConDolares);

                    //Colocamos el contenido
                    txtScheduleContent.setText(Html.fromHtml(schedule.content));
                    // The progress bar is shared with the partner and map paths; whichever
                    // finishes first hides it.
                    progressBar.setVisibility(View.GONE);
                    cardContent.setVisibility(View.VISIBLE);

                    //obtenemos los marcadores del horario si existen y los colocamos
                    DataSnapshot mapData = dataSnapshot.child("mapa");
                    schedule.address = mapData.child("address").getValue(String.class);
                    // lat and lng are stored as strings and parsed here, before the route block. A
                    // record without them gets no map.
                    String lat = mapData.child("lat").getValue(String.class);
                    String lng = mapData.child("lng").getValue(String.class);
                    if (lat != null && lng != null) {
                        schedule.latitude = Double.parseDouble(lat);
                        schedule.longitude = Double.parseDouble(lng);
                    }

                    // Only records with a rutas node get route lists; otherwise both stay as they
                    // were, null on a first read.
                    if (dataSnapshot.child("rutas").getValue() != null) {
                        try {
                            markerList = new ArrayList<>();
                            lineMarkers = new ArrayList<>();
                            DataSnapshot markers = dataSnapshot.child("rutas").child("markers");
                            // Only the first drawn feature's coordinates become the line; any
                            // other features are ignored.
                            DataSnapshot lineGeometry = dataSnapshot.child("rutas").child("drawnItems")
                                    .child("features").child("0").child("geometry").child("coordinates");

                            // Each child is one [longitude, latitude] pair, kept in drawing order.
                            for (DataSnapshot snapShot : lineGeometry.getChildren()) {
                                Spot spot = new Spot();
                                spot.latitude = snapShot.child("1").getValue(Double.class);
                                spot.longitude = snapShot.child("0").getValue(Double.class);
                                lineMarkers.add(spot);
                            }

                            for (DataSnapshot snap : markers.getChildren()) {
                                BusStopMarker bus = new BusStopMarker();
                                bus.name = snap.child("properties").child("popupContent").getValue(String.class);
                                bus.latitude = snap.child("geometry").child("coordinates").child("1").getValue(Double.class);
                                bus.longitude = snap.child("geometry").child("coordinates").child("0").getValue(Double.class);
                                markerList.add(bus);
                            }
                        } catch (Exception e) {
                            // Any parse failure drops both lists together, so the map falls back
                            // to a single marker and no route is passed on to MapActivity.
                            lineMarkers = null;
                            markerList = null;
                            Log.e(getmTag(), "Error obteniendo la ruta");
                        }
                    }
                    // The tabs host receives the schedule even when the record has no coordinates.
                    if (getActivity() instanceof ScheduleWithTabs) {
                        ((ScheduleWithTabs) getActivity()).setSchedule(schedule);
                    }
                    // Without coordinates the map is never requested and cardTerminal is not
                    // shown.
                    if (lat != null && lng != null) {
                        getMapAsync();
                    }
                    // Set only after every field above is filled, so the buttons never act on a
                    // half-read schedule.
                    isRequestDone = true;

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Needs mapView.onCreate to have run, which onViewCreated does before any read starts. The map
     * arrives in a callback, where it is stored and drawn.
     */
    public void getMapAsync() {
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                setTerminalView();
            }
        });
    }

    /**
     * With route stops, each stop gets a titled marker, and when line points exist too a polyline
     * of width 3 joins them in order. Without route stops a single untitled marker sits at the
     * schedule's coordinates. Either way the camera centers on those coordinates at zoom 12.
     */
    private void setTerminalView() {
        progressBar.setVisibility(View.GONE);
        cardTerminal.setVisibility(View.VISIBLE);
        LatLng latlng = new LatLng(schedule.latitude, schedule.longitude);

        if (markerList != null) {
            for (BusStopMarker stopMarker : markerList) {
                map.addMarker(new MarkerOptions().position(new LatLng(stopMarker.latitude, stopMarker.longitude)).title(stopMarker.name));
            }
            if (lineMarkers != null) {
                PolylineOptions lineOptions = new PolylineOptions();
                lineOptions.width(3f).color(Color.rgb(255, 87, 34));
                for (Spot spot : lineMarkers) {
                    lineOptions.add(new LatLng(spot.latitude, spot.longitude));
                }
                map.addPolyline(lineOptions);
            }
        } else {
            map.addMarker(new MarkerOptions().position(latlng));
        }
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 12));
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_schedule;
    }

    @Override
    protected String getmTag() {
        return "fragment_schedule";
    }

    /**
     * The company button passes whatever partner holds, which is null before loadPartner finishes
     * or when the schedule has no partner.
     */
    @OnClick({R.id.mapButton, R.id.companyButton, R.id.reportButton})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mapButton:
                showMap();
                break;
            case R.id.companyButton:
                Intent intent = new Intent(getActivity(), PartnerActivity.class);
                intent.putExtra("partner", partner);
                startActivity(intent);
                break;
            case R.id.reportButton:
                startReport();
                break;
        }
    }

    /**
     * Opens the report screen with the schedule title as tituloHorario, only once the schedule
     * read is done.
     */
    private void startReport() {
        if (isRequestDone) {
            Intent newIntent = new Intent(getActivity(), ReportActivity.class);
            newIntent.putExtra("tituloHorario", schedule.title.replace("&#8211;", "-"));
            startActivity(newIntent);
        } else {
            showToast(getString(R.string.must_wait));
        }
    }

    private void showToast(String message) {
        Toast newToast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
        newToast.show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Checks the finished read first, then the connection, so the wait message wins when both
     * fail. Coordinates, title and address always go in the intent; the route lists go only when
     * both exist.
     */
    private void showMap() {
        if (isRequestDone) {
            if (ApplicationController.getInstance().checkInternetConnection()) {
                Intent mapIntent = new Intent(getActivity(), MapActivity.class);
                mapIntent.putExtra("lat", schedule.latitude);
                mapIntent.putExtra("lng", schedule.longitude);
                mapIntent.putExtra("titulo", schedule.title);
                mapIntent.putExtra("direccion", schedule.address);
                if (markerList != null & lineMarkers != null) {
                    mapIntent.putParcelableArrayListExtra("listaMarcadores", markerList);
                    mapIntent.putParcelableArrayListExtra("listaPuntos", lineMarkers);
                    Log.e("mapa", "hay una ruta para el mapa");
                } else {
                    Log.e("mapa", "no hay una ruta para el mapa");
                }
                startActivity(mapIntent);
            } else {
                showToast(getString(R.string.no_services));
            }
        } else {
            showToast(getString(R.string.must_wait));
        }
    }

    /**
     * The MapView is resumed alongside the fragment; mapView is null when no view is bound.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
        // Get tracker.
        Tracker tracker = ApplicationController.getInstance().getDefaultTracker();
        // Set screen name.
        tracker.setScreenName("Schedule Fragment");
        // Send a screen view.
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Mirrors onResume so the map pauses with the fragment.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    /**
     * mapView.onDestroy must run before unbind, because unbind sets mapView and the other bound
     * fields to null.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mapView != null) {
            mapView.onDestroy();
        }
        if (bind != null) {
            bind.unbind();
        }
    }
}
