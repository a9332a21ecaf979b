/*
 * Gives each subclass one inflated root view. onCreateView inflates the layout resource that the
 * subclass names and stores the result, and getmRootView then returns it.
 */
package rfh.sa.yoviajo.fragments.base;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base for the app's fragments: inflates getLayoutResource() and keeps the root view.
 */
public abstract class BaseFragment extends Fragment {

    private View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; getmRootView returns null until this has run.
        mRootView = inflater.inflate(getLayoutResource(), container, false);
        return mRootView;
    }

    public View getmRootView() {
        return mRootView;
    }

    protected abstract @LayoutRes int getLayoutResource();

    protected abstract String getmTag();
}
