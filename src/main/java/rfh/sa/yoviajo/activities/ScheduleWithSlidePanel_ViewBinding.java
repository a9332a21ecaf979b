/*
 * Binds twenty-three view fields of ScheduleWithSlidePanel, covering the toolbar and app bar, the
 * schedule text, the ratings card, the comments card with its progress bar, the scroll container,
 * a floating button and the root coordinator layout. The parent binding fills
 * NetworkTrackerActivity's fields first. unbind calls the parent first, then nulls the same
 * twenty-three fields.
 */
package rfh.sa.yoviajo.activities;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.internal.Finder;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.activities.base.NetworkTrackerActivity_ViewBinding;

public class ScheduleWithSlidePanel_ViewBinding<T extends ScheduleWithSlidePanel> extends NetworkTrackerActivity_ViewBinding<T> {
  public ScheduleWithSlidePanel_ViewBinding(T target, Finder finder, Object source) {
    // The parent's fields are bound before these, so a failure in the base stops binding before
    // any field here is assigned.
    super(target, finder, source);

    // Every lookup is required: a missing id or a view of the wrong type fails the whole bind, and
    // the quoted field name is included in the failure message.
    target.toolbarActionbar = finder.findRequiredViewAsType(source, R.id.toolbar_actionbar, "field 'toolbarActionbar'", Toolbar.class);
    target.txtTitle = finder.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTitle'", TextView.class);
    // The view under pBarSchedule must be a SmoothProgressBar from the smoothprogressbar library,
    // not a platform ProgressBar, or the type check fails.
    target.pBarSchedule = finder.findRequiredViewAsType(source, R.id.pBarSchedule, "field 'pBarSchedule'", SmoothProgressBar.class);
    target.appbar = finder.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
    target.txtScheduleContent = finder.findRequiredViewAsType(source, R.id.txtScheduleContent, "field 'txtScheduleContent'", TextView.class);
    target.txtRatingValue = finder.findRequiredViewAsType(source, R.id.txtRatingValue, "field 'txtRatingValue'", TextView.class);
    target.txtRatingCount = finder.findRequiredViewAsType(source, R.id.txtRatingCount, "field 'txtRatingCount'", TextView.class);
    target.ratingBar = finder.findRequiredViewAsType(source, R.id.ratingBar, "field 'ratingBar'", RatingBar.class);
    target.txtRatingmessage = finder.findRequiredViewAsType(source, R.id.txtRatingmessage, "field 'txtRatingmessage'", TextView.class);
    // findRequiredView does no type check, so the separator fields accept any view under their id
    // and are typed only as View.
    target.separatorRating = finder.findRequiredView(source, R.id.separatorRating, "field 'separatorRating'");
    target.btnRate = finder.findRequiredViewAsType(source, R.id.btnRate, "field 'btnRate'", Button.class);
    target.cardRatings = finder.findRequiredViewAsType(source, R.id.cardRatings, "field 'cardRatings'", CardView.class);
    target.txtCommentCount = finder.findRequiredViewAsType(source, R.id.txtCommentCount, "field 'txtCommentCount'", TextView.class);
    target.txtCommentMsg = finder.findRequiredViewAsType(source, R.id.txtCommentMsg, "field 'txtCommentMsg'", TextView.class);
    target.txtCommentMsgDetail = finder.findRequiredViewAsType(source, R.id.txtCommentMsgDetail, "field 'txtCommentMsgDetail'", TextView.class);
    target.separatorComment = finder.findRequiredView(source, R.id.separatorComment, "field 'separatorComment'");
    target.btnCreateFirstComment = finder.findRequiredViewAsType(source, R.id.btnCreateFirstComment, "field 'btnCreateFirstComment'", Button.class);
    // Field names do not always match ids: btnShowAllComments is bound from btnShowAll,
    // pBarComments from commentsProgressBar and toolbarActionbar from toolbar_actionbar, so
    // renaming an id in the layout means changing the id here, not the field.
    target.btnShowAllComments = finder.findRequiredViewAsType(source, R.id.btnShowAll, "field 'btnShowAllComments'", Button.class);
    target.cardComments = finder.findRequiredViewAsType(source, R.id.cardComments, "field 'cardComments'", CardView.class);
    target.pBarComments = finder.findRequiredViewAsType(source, R.id.commentsProgressBar, "field 'pBarComments'", ProgressBar.class);
    target.container = finder.findRequiredViewAsType(source, R.id.container, "field 'container'", NestedScrollView.class);
    target.btnPlaces = finder.findRequiredViewAsType(source, R.id.btnPlaces, "field 'btnPlaces'", FloatingActionButton.class);
    // rootView must be a CoordinatorLayout, not just any layout.
    target.rootView = finder.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", CoordinatorLayout.class);
  }

  @Override
  public void unbind() {
    T target = (T) this.target;
    // The parent unbinds before these fields are cleared; target was read into a local just before
    // that call and is used for the clearing below.
    super.unbind();

    // Each of the twenty-three fields bound in the constructor is set back to null here, so the
    // activity no longer holds its views after unbinding.
    target.toolbarActionbar = null;
    target.txtTitle = null;
    target.pBarSchedule = null;
    target.appbar = null;
    target.txtScheduleContent = null;
    target.txtRatingValue = null;
    target.txtRatingCount = null;
    target.ratingBar = null;
    target.txtRatingmessage = null;
    target.separatorRating = null;
    target.btnRate = null;
    target.cardRatings = null;
    target.txtCommentCount = null;
    target.txtCommentMsg = null;
    target.txtCommentMsgDetail = null;
    target.separatorComment = null;
    target.btnCreateFirstComment = null;
    target.btnShowAllComments = null;
    target.cardComments = null;
    target.pBarComments = null;
    target.container = null;
    target.btnPlaces = null;
    target.rootView = null;
  }
}
