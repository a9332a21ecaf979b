/*
 * Shows the detail screen for one place. It takes the title, id and image from the launching
 * intent and loads the header image. It then asks a JSON endpoint for the description, coordinates
 * and optional contact data. The Volley response fills the shared place object and reveals the
 * description, at most one contact button and the map; the contact handlers later read the same
 * object. A failed or malformed response shows the base class's retry message, whose retry()
 * repeats the request. The map view's lifecycle is forwarded by hand, and analytics hits report an
 * impression on resume and product actions from the contact buttons.
 */
package rfh.sa.yoviajo.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.NavUtils;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.activities.base.AskPermissionActivityWithNetTracker;
import rfh.sa.yoviajo.model.ImportantPlace;
import rfh.sa.yoviajo.utilities.ApplicationController;
import rfh.sa.yoviajo.utilities.permission.PermissionResult;

public class PlaceDetailActivity extends AskPermissionActivityWithNetTracker implements View.OnClickListener {

    /**
     * Used both as the log tag and as the Volley request tag, so onDestroy cancels only this
     * screen's requests.
     */
    private static final String TAG = "place_detail";

    /**
     * Single model shared by the intent extras, the network response, the contact handlers and the
     * analytics hits; its description, coordinates, facebook and phone stay unset until onResponse
     * fills them.
     */
    private ImportantPlace place = new ImportantPlace();

    @BindView(R.id.map_view) MapView mMapView;
    @BindView(R.id.textview_description_hotel) TextView txtDescription;
    @BindView(R.id.image) ImageView imgHeader;
    @BindView(R.id.progressBar) ProgressBar progressBar;
    @BindView(R.id.btn_face_site) Button btnFacebook;
    @BindView(R.id.btn_call) Button btnCall;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Binding has to come before every use of the annotated views below, including mMapView.
        ButterKnife.bind(this);

        CollapsingToolbarLayout toolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        getSupportActionBar().setTitle("Lugares cerca de este destino");

        // The map view only gets onCreate when the Play services check passes; onResume, onPause
        // and onDestroy are forwarded below. setupMap repeats the same check.
        if(checkPlayServices()) mMapView.onCreate(savedInstanceState);

        // The launcher must supply extras: a null bundle throws here, and a missing "id" makes
        // getInt return 0, which then goes into the request URL.
        Bundle parameters = getIntent().getExtras();

        place.title = parameters.getString("title");
        place.id = parameters.getInt("id");
        place.mPicture = parameters.getString("image");

        // Picasso loads the image asynchronously, so the header may fill in after the rest of
        // onCreate has run.
        Picasso.with(this).load(place.mPicture).into(imgHeader);

        getPlace();

        getToolbar().setTitle(place.title);
        toolbarLayout.setTitle(place.title);
        toolbarLayout.setCollapsedTitleTextColor(getResources().getColor(R.color.whitecolor));
        toolbarLayout.setExpandedTitleColor(getResources().getColor(R.color.whitecolor));
    }

    @Override
    public void changeViewStatus(boolean enabled) {
        // Connectivity hook from the base class; only the Facebook button is enabled or disabled,
        // and the call button is left as it is.
        btnFacebook.setEnabled(enabled);
    }

    @Override
    public void retry() {
        // Retry from the no-connection message issues the same request again with the same place
        // id.
        getPlace();
    }

    private void getPlace() {
        // The place id is appended as a decimal int and is the only part of the URL that varies.
        String requestUrl = "https://places.example/chronos/?json=get_post&post_id="+place.id+"&post_type=lugares";

        JsonObjectRequest req = new JsonObjectRequest(requestUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A status other than "ok" changes nothing: the progress bar stays
                            // visible and no retry is offered. A missing "status" key throws and
                            // lands in the catch below.
                            if( response.getString("status").equals("ok") ){

                                JSONObject post = response.getJSONObject("post");
                                JSONObject placeMap = post.getJSONObject("mapaLugar");

                                // All three required values are read before any view changes, so a
                                // missing key throws with the UI untouched; "content" is HTML,
                                // hence Html.fromHtml below.
                                place.description = post.getString("content");
                                place.mMapLatitude = placeMap.getDouble("lat");
                                place.mMapLongitude = placeMap.getDouble("lng");

                                progressBar.setVisibility(View.GONE);
                                txtDescription.setText(Html.fromHtml(place.description));


                                // This data is optional, so, I check if the json respond has it

                                if (!post.isNull("facebook")) {
                                    place.facebook = post.getString("facebook");
                                    btnFacebook.setVisibility(View.VISIBLE);
                                } else if (!post.isNull("telefono")) {
                                    place.phone = post.getString("telefono");
                                    btnCall.setVisibility(View.VISIBLE);
                                }

                                // The map is set up only after the coordinates have parsed;
                                // without Play services this call does nothing.
                                setupMap(new LatLng(place.mMapLatitude, place.mMapLongitude));
                            }
                        } catch (JSONException e) {
                            // A missing or mistyped required key ends here and gets the same retry
                            // message as a network failure.
                            showNoConnectionMessageWithRetry();
                            Log.e(TAG, "json exception on volley request");
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showNoConnectionMessageWithRetry();
                        Log.e(TAG, "volley error");
                    }
                });
        // Queued under TAG so onDestroy can cancel it if the screen closes before the response
        // arrives.
        ApplicationController.getInstance().addToRequestQueue(req, TAG);
    }

    /**
     * Does nothing for a null link. A non-null link is logged as a "detail" product action even
     * when it is empty, and only a non-empty link opens anything.
     */
    private void showFacebook() {
        if(place.facebook != null) {

            sendProductActionToAnalytics("detail");

            if (!place.facebook.isEmpty()) {
                try {
                    // getPackageInfo throws NameNotFoundException when package com.facebook.katana
                    // is not installed; that branch opens a fixed web address in a browser instead
                    // of the place's own link.
                    PackageInfo info = getPackageManager().getPackageInfo("com.facebook.katana", 0);

                    if(info.versionCode > 0) {
                        Uri uri = Uri.parse(place.facebook);
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/example.page"));
                    startActivity(browserIntent);
                }
            }
        }
    }

    /**
     * With a non-empty phone, requests CALL_PHONE through the base class and continues in the
     * result callback; a null or empty phone does nothing.
     */
    private void callToPlace() {

        if(place.phone != null && !place.phone.isEmpty()) {

            askPermission(Manifest.permission.CALL_PHONE).setPermissionResult(new PermissionResult() {
                @Override
                public void permissionGranted() {
                    showCallDialog(place.phone);
                }

                @Override
                public void permissionNotGranted() {
                    // On refusal, the dialog's positive button opens this app's system settings
                    // page so the permission can be enabled by hand; a failure to start that
                    // screen is only logged.
                    new MaterialDialog.Builder(PlaceDetailActivity.this)
                            .title("Permiso necesario")
                            .content("Es necesario que concedas el permiso para poder realizar la llamada.")
                            .negativeText("Cancelar")
                            .positiveText("Habilitar")
                            .autoDismiss(true)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                public void onClick(MaterialDialog dialog, DialogAction which) {

                                    try {
                                        Intent intent = new Intent();
                                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                                        intent.setData(uri);
                                        startActivity(intent);
                                    } catch (Exception ex) {
                                        Log.i(TAG, "can't handle permission");
                                    }
                                }
                            }).show();
                }
            });
        }
    }

    /**
     * Records a "purchase" product action as soon as the confirmation appears, whether or not the
     * user goes on to call.
     */
    private void showCallDialog(final String phone) {

        sendProductActionToAnalytics("purchase");

        new MaterialDialog.Builder(this)
                .content("Desea llamar a " + phone)
                .positiveText("Llamar")
                .negativeText("Cancelar")
                .autoDismiss(true)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        try {
                            String uri = "tel:" + phone ;
                            // ACTION_CALL dials without further confirmation, which is why
                            // callToPlace requests CALL_PHONE first; any failure to start it shows
                            // a toast instead of crashing.
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(Uri.parse(uri));
                            startActivity(intent);
                        } catch (Exception ex) {
                            Toast.makeText(PlaceDetailActivity.this,"Ha ocurrido un error y no se ha podido llamar, inténtalo más tarde.", Toast.LENGTH_SHORT).show();
                            Log.i(TAG, "can not call");
                        }
                    }
                }).show();
    }

    /**
     * Sends a screen-view hit with this place as the product (id as a string, title as the name)
     * and the given action, "detail" from showFacebook or "purchase" from showCallDialog, both in
     * list "DefaultList".
     */
    private void sendProductActionToAnalytics(String productAction) {

        ProductAction action = new ProductAction(productAction).setProductActionList("DefaultList");

        Product product = new Product()
                .setId(String.valueOf(place.id))
                .setName(place.title);

        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
                .addProduct(product)
                .setProductAction(action);

        Tracker tracker = ApplicationController.getInstance().getDefaultTracker();
        tracker.setScreenName("PlaceDetailActivity");
        tracker.send(builder.build());
    }

    private void setupMap(final LatLng position) {
        // MapsInitializer runs before the view is shown and the place is marked on the map. All are
        // skipped without Play services or a bound map view.
        if(checkPlayServices() && mMapView != null) {
            MapsInitializer.initialize(this);
            mMapView.setVisibility(View.VISIBLE);
            mMapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    googleMap.addMarker(new MarkerOptions().position(position).title(place.title));
                    // The camera jumps, without animation, to the marker at zoom 13.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 13));
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // Up goes to the parent activity, and the event is still passed on to super.
                NavUtils.navigateUpFromSameTask(this);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_place_detail;
    }

    @Override
    protected void onDestroy() {
        // Cancels every request still tagged TAG so its listener cannot touch views after
        // destruction.
        ApplicationController.getInstance().cancelPendingRequests(TAG);
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Routes the two contact buttons; any other view id is ignored.
        switch (view.getId()) {
            case R.id.btn_face_site:
                showFacebook();
                break;

            case R.id.btn_call:
                callToPlace();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map view needs the host lifecycle forwarded by hand, here and in onPause and
        // onDestroy.
        mMapView.onResume();

        // Each resume reports the place as an impression in "DefaultList", so returning to the
        // screen counts again.
        Product product = new Product()
                .setId(String.valueOf(place.id))
                .setName(place.title);

        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
                .addImpression(product, "DefaultList");

        Tracker tracker = ApplicationController.getInstance().getDefaultTracker();
        tracker.setScreenName("PlaceDetailActivity");
        tracker.send(builder.build());
    }

    @Override
    public void onPause() {
        // The map is paused before super.onPause, the reverse of the order in onResume.
        mMapView.onPause();
        super.onPause();
    }
}
