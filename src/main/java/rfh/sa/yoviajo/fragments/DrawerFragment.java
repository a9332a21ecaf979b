/*
 * Captures the host context as a ProgressBarListener in onAttach, so subclasses can call
 * mCallback.onShowProgressBar to toggle the host's progress bar. A host that does not implement
 * the listener fails the attach with a message naming that context.
 */
package rfh.sa.yoviajo.fragments;

import android.content.Context;

import rfh.sa.yoviajo.fragments.base.BaseFragment;

/**
 * Base fragment whose host activity must implement {@link ProgressBarListener}.
 */
public abstract class DrawerFragment extends BaseFragment {

    ProgressBarListener mCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mCallback = (ProgressBarListener) context;
        } catch (ClassCastException e) {
            // The cast failure is rethrown with the context's description, so the error message
            // points at the host that lacks the interface.
            throw new ClassCastException(context.toString() + " must implement ProgressBarListener");
        }
    }

    public interface ProgressBarListener {
        /**
         * Passing true asks the host to show its progress bar, and false asks it to hide the bar.
         */
        void onShowProgressBar(boolean show);
    }

}
