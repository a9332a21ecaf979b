/*
 * Creates a CommunityFragment_ViewBinding that binds the target's views from the given source and
 * returns it as the fragment's Unbinder.
 */
package rfh.sa.yoviajo.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CommunityFragment_ViewBinder implements ViewBinder<CommunityFragment> {
  @Override public Unbinder bind(Finder finder, CommunityFragment target, Object source) {
    return new CommunityFragment_ViewBinding<>(target, finder, source);
  }
}
