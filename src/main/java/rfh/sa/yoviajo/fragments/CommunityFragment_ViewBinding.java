/*
 * Fills CommunityFragment's view fields by looking up required ids in the source and casting each
 * view to its field type. It routes clicks on the comment and rate buttons to target.onClick.
 * unbind clears every field and detaches both click listeners, and calling it a second time
 * throws.
 */
package rfh.sa.yoviajo.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import rfh.sa.yoviajo.R;

public class CommunityFragment_ViewBinding<T extends CommunityFragment> implements Unbinder {
  protected T target;

  /**
   * The button views are kept so that unbind can remove their click listeners.
   */
  private View commentButtonView;

  private View rateButtonView;

  public CommunityFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.pBarComments = finder.findRequiredViewAsType(source, R.id.progressBar, "field 'pBarComments'", ProgressBar.class);
    target.txtCommentCount = finder.findRequiredViewAsType(source, R.id.commentCount, "field 'txtCommentCount'", TextView.class);
    // A single lookup serves both the field and the click handler, and the description text names
    // both in any lookup error.
    view = finder.findRequiredView(source, R.id.commentButton, "field 'btnShowAllComments' and method 'onClick'");
    target.btnShowAllComments = finder.castView(view, R.id.commentButton, "field 'btnShowAllComments'", Button.class);
    commentButtonView = view;
    // The debouncing listener suppresses repeated taps in quick succession before forwarding to
    // target.onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    target.cardComments = finder.findRequiredView(source, R.id.cardComments, "field 'cardComments'");
    target.ratingBar = finder.findRequiredViewAsType(source, R.id.ratingbar, "field 'ratingBar'", RatingBar.class);
    target.txtRatingValue = finder.findRequiredViewAsType(source, R.id.rating, "field 'txtRatingValue'", TextView.class);
    target.cardRatings = finder.findRequiredView(source, R.id.cardRating, "field 'cardRatings'");
    view = finder.findRequiredView(source, R.id.rateButton, "field 'btnRate' and method 'onClick'");
    target.btnRate = finder.castView(view, R.id.rateButton, "field 'btnRate'", Button.class);
    rateButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    target.recyclerComments = finder.findRequiredViewAsType(source, R.id.recyclerComments, "field 'recyclerComments'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target marks bindings that were already cleared, so a second unbind fails
    // immediately.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.pBarComments = null;
    target.txtCommentCount = null;
    target.btnShowAllComments = null;
    target.cardComments = null;
    target.ratingBar = null;
    target.txtRatingValue = null;
    target.cardRatings = null;
    target.btnRate = null;
    target.recyclerComments = null;

    // The listeners are removed so the buttons no longer hold callbacks that reference the
    // fragment.
    commentButtonView.setOnClickListener(null);
    commentButtonView = null;
    rateButtonView.setOnClickListener(null);
    rateButtonView = null;

    this.target = null;
  }
}
