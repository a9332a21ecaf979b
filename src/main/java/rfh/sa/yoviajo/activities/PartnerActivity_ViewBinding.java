/*
 * Fills each view field of a PartnerActivity by looking up its id in the source through Finder; a
 * view that is missing or has the wrong type makes the lookup throw. For mapButton and
 * sendSuggestions it also installs click listeners that forward to target.onClick, and keeps those
 * two views. unbind() then clears every field and both listeners and drops the target, so the
 * binding can only be cleared once.
 */
package rfh.sa.yoviajo.activities;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.google.android.gms.maps.MapView;

import rfh.sa.yoviajo.R;

public class PartnerActivity_ViewBinding<T extends PartnerActivity> implements Unbinder {
  /**
   * Non-null while bound; unbind() sets it to null to mark the bindings as cleared.
   */
  protected T target;

  /**
   * Held only so unbind() can remove the click listener from this view.
   */
  private View mapButtonView;

  private View sendSuggestionsView;

  public PartnerActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    // Reused for both clickable views so one lookup can fill the field and get the listener.
    View view;
    target.image = finder.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.collapsingToolbar = finder.findRequiredViewAsType(source, R.id.collapsingToolbar, "field 'collapsingToolbar'", CollapsingToolbarLayout.class);
    target.appbar = finder.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
    target.phone = finder.findRequiredViewAsType(source, R.id.phone, "field 'phone'", TextView.class);
    target.phoneRow = finder.findRequiredViewAsType(source, R.id.phoneRow, "field 'phoneRow'", TableRow.class);
    target.email = finder.findRequiredViewAsType(source, R.id.email, "field 'email'", TextView.class);
    target.emailRow = finder.findRequiredViewAsType(source, R.id.emailRow, "field 'emailRow'", TableRow.class);
    target.web = finder.findRequiredViewAsType(source, R.id.web, "field 'web'", TextView.class);
    target.webRow = finder.findRequiredViewAsType(source, R.id.webRow, "field 'webRow'", TableRow.class);
    target.address = finder.findRequiredViewAsType(source, R.id.address, "field 'address'", TextView.class);
    target.addressRow = finder.findRequiredViewAsType(source, R.id.addressRow, "field 'addressRow'", TableRow.class);
    target.cardInfo = finder.findRequiredViewAsType(source, R.id.cardInfo, "field 'cardInfo'", CardView.class);
    // Looked up as a plain View and then cast, so the same view both fills mapButton and gets the
    // listener; the description names both for the error message.
    view = finder.findRequiredView(source, R.id.mapButton, "field 'mapButton' and method 'onClick'");
    target.mapButton = finder.castView(view, R.id.mapButton, "field 'mapButton'", Button.class);
    mapButtonView = view;
    // DebouncingOnClickListener drops rapid repeat clicks before calling doClick, so a double tap
    // does not start the map activity twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.cardTerminals = finder.findRequiredViewAsType(source, R.id.cardTerminals, "field 'cardTerminals'", CardView.class);
    target.recyclerView = finder.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.cardSchedules = finder.findRequiredViewAsType(source, R.id.cardSchedules, "field 'cardSchedules'", CardView.class);
    target.cardNews = finder.findRequiredViewAsType(source, R.id.cardNews, "field 'cardNews'", CardView.class);
    target.news = finder.findRequiredViewAsType(source, R.id.news, "field 'news'", TextView.class);
    target.about = finder.findRequiredViewAsType(source, R.id.about, "field 'about'", TextView.class);
    target.cardAbout = finder.findRequiredViewAsType(source, R.id.cardAbout, "field 'cardAbout'", CardView.class);
    target.progressBar = finder.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.mapView = finder.findRequiredViewAsType(source, R.id.mapView, "field 'mapView'", MapView.class);
    // Same pattern as mapButton: one lookup fills the field and gets the listener that calls
    // onClick.
    view = finder.findRequiredView(source, R.id.sendSuggestions, "field 'sendSuggestions' and method 'onClick'");
    target.sendSuggestions = finder.castView(view, R.id.sendSuggestions, "field 'sendSuggestions'", Button.class);
    sendSuggestionsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Reverses the constructor: every bound field is set to null, the two listeners are removed, and
   * the target is released.
   */
  @Override
  public void unbind() {
    T target = this.target;
    // A second call finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.image = null;
    target.collapsingToolbar = null;
    target.appbar = null;
    target.phone = null;
    target.phoneRow = null;
    target.email = null;
    target.emailRow = null;
    target.web = null;
    target.webRow = null;
    target.address = null;
    target.addressRow = null;
    target.cardInfo = null;
    target.mapButton = null;
    target.cardTerminals = null;
    target.recyclerView = null;
    target.cardSchedules = null;
    target.cardNews = null;
    target.news = null;
    target.about = null;
    target.cardAbout = null;
    target.progressBar = null;
    target.mapView = null;
    target.sendSuggestions = null;

    // Removing the listeners drops their reference to the target, so the views no longer keep the
    // activity reachable.
    mapButtonView.setOnClickListener(null);
    mapButtonView = null;
    sendSuggestionsView.setOnClickListener(null);
    sendSuggestionsView = null;

    this.target = null;
  }
}
