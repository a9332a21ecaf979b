/*
 * Finds each of the detail screen's six views by id in the given source and assigns it to the
 * activity's field, after the parent binding has bound its own views. unbind lets the parent
 * release first, then clears those six fields. findRequiredViewAsType fails at bind time if the
 * layout lacks one of these ids or holds a different view type, naming the quoted field in the
 * message.
 */
package rfh.sa.yoviajo.activities;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.internal.Finder;

import com.google.android.gms.maps.MapView;

import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.activities.base.NetworkTrackerActivity_ViewBinding;

public class PlaceDetailActivity_ViewBinding<T extends PlaceDetailActivity> extends NetworkTrackerActivity_ViewBinding<T> {
  public PlaceDetailActivity_ViewBinding(T target, Finder finder, Object source) {
    super(target, finder, source);

    // Each id here matches the @BindView annotation on the same field in PlaceDetailActivity.
    target.txtDescription = finder.findRequiredViewAsType(source, R.id.textview_description_hotel, "field 'txtDescription'", TextView.class);
    target.imgHeader = finder.findRequiredViewAsType(source, R.id.image, "field 'imgHeader'", ImageView.class);
    target.progressBar = finder.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.btnFacebook = finder.findRequiredViewAsType(source, R.id.btn_face_site, "field 'btnFacebook'", Button.class);
    target.btnCall = finder.findRequiredViewAsType(source, R.id.btn_call, "field 'btnCall'", Button.class);
    target.mMapView = finder.findRequiredViewAsType(source, R.id.map_view, "field 'mMapView'", MapView.class);
  }

  @Override public void unbind() {
    T target = this.target;

    super.unbind();

    target.txtDescription = null;
    target.imgHeader = null;
    target.progressBar = null;
    target.btnFacebook = null;
    target.btnCall = null;
    target.mMapView = null;
  }
}
