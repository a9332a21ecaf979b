package rfh.sa.yoviajo.activities;

import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import rfh.sa.yoviajo.R;

public class FavoriteActivity_ViewBinding<T extends FavoriteActivity> implements Unbinder {
  protected T target;

  public FavoriteActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.mTextViewContent = finder.findRequiredViewAsType(source, R.id.txtScheduleContent, "field 'mTextViewContent'", TextView.class);
    target.mSwipeRefreshLayout = finder.findRequiredViewAsType(source, R.id.favRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mFloatButtonWatchFull = finder.findRequiredViewAsType(source, R.id.float_button_view_complete, "field 'mFloatButtonWatchFull'", FloatingActionButton.class);
  }

  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTextViewContent = null;
    target.mSwipeRefreshLayout = null;
    target.mFloatButtonWatchFull = null;

    this.target = null;
  }
}
