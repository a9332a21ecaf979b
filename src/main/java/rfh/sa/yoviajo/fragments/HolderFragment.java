package rfh.sa.yoviajo.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import rfh.sa.yoviajo.R;

/**
 * One walkthrough page: layout 1 is the welcome page, layout 2 the page about the app.
 */
public class HolderFragment extends Fragment {
    private static final String LAYOUT_ID = "layout_id";

    /**
     * Kept in the arguments, so a page rebuilt by the pager shows the same layout.
     */
    public void setLayoutId(int layoutId) {
        Bundle arguments = new Bundle();
        arguments.putInt(LAYOUT_ID, layoutId);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layoutId = getArguments() != null ? getArguments().getInt(LAYOUT_ID, 1) : 1;
        return inflater.inflate(layoutId == 1 ? R.layout.walkthrough_welcome : R.layout.walkthrough_page,
                container, false);
    }
}
