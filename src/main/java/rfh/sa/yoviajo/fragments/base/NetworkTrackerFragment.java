/*
 * Watches the device's network state for any fragment built on this class and turns changes into
 * snackbar messages, automatic retries and view updates. Each onResume opens a new connectivity
 * subscription and each onPause closes it, so events only arrive while the fragment is resumed.
 * Each status passes through onNetworkChange, which decides between showing the no-connection bar
 * and calling retry, then always hands the state to changeViewStatus. The isRetryShowing flag is
 * shared between the automatic path and the retry snackbar, so a visible retry bar stops both the
 * automatic message and the automatic retry.
 */
package rfh.sa.yoviajo.fragments.base;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.github.pwittchen.reactivenetwork.library.ConnectivityStatus;
import com.github.pwittchen.reactivenetwork.library.ReactiveNetwork;

import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.utilities.ApplicationController;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public abstract class NetworkTrackerFragment extends BaseFragment {

    private ReactiveNetwork reactiveNetwork;
    private Subscription connectivitySubscription;
    private Snackbar bar;
    /**
     * Starts true only if the network was up in onCreate, otherwise it keeps its default false;
     * the subscription then keeps it current.
     */
    protected boolean isConnectedToInternet;
    /**
     * True from the moment the retry snackbar is shown until its action is tapped.
     */
    private boolean isRetryShowing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isNetworkOn = ApplicationController.getInstance().checkInternetConnection();
        if (isNetworkOn){
            isConnectedToInternet = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        subscribe();
    }

    @Override
    public void onPause() {
        super.onPause();
        safelyUnsubscribe(connectivitySubscription);
    }

    private void subscribe(){
        reactiveNetwork = new ReactiveNetwork();
        // Work runs on the io scheduler, but callbacks are moved to the main thread because they
        // touch the snackbar and views.
        connectivitySubscription = reactiveNetwork.observeConnectivity(getActivity().getApplicationContext())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ConnectivityStatus>() {
                    @Override
                    public void call(ConnectivityStatus status) {
                        // OFFLINE is reported every time it arrives, while a connected status only
                        // counts when the fragment thought it was offline. Example: starting
                        // offline gives OFFLINE, then false; WIFI_CONNECTED then flips to true and
                        // runs retry once; a later MOBILE_CONNECTED changes nothing.
                        if (status == ConnectivityStatus.OFFLINE) {
                            isConnectedToInternet = false;
                            onNetworkChange(false);
                        } else if(!isConnectedToInternet) {
                            isConnectedToInternet = true;
                            onNetworkChange(true);
                        }
                    }
                });
    }
    private void safelyUnsubscribe(Subscription subscription) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            // The ReactiveNetwork is released only when a live subscription was actually ended;
            // subscribe creates a new one on the next resume.
            reactiveNetwork = null;
        }
    }

    /**
     * Unlike the overload below, this does not check isRetryShowing and replaces the bar reference
     * without dismissing the previous one.
     */
    public void showNoConnectionMessage(){
        bar = Snackbar.make(getmRootView(), R.string.no_connection, Snackbar.LENGTH_INDEFINITE);
        bar.show();
    }

    public void showNoConnectionMessage(int string){
        if (!isRetryShowing){
            bar = Snackbar.make(getmRootView(), string, Snackbar.LENGTH_INDEFINITE);
            bar.show();
        }

    }

    public void showNoConnectionMessageWithRetry(){
        // Any bar already on screen is dismissed first so the retry bar replaces it.
        hideSnackBar();
        bar = Snackbar.make(getmRootView(), R.string.no_connection, Snackbar.LENGTH_INDEFINITE);
        bar.setAction(R.string.try_again, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // retry runs before the flag is cleared, so code inside retry still sees the retry
                // bar as showing.
                retry();
                isRetryShowing = false;
            }
        });
        bar.show();
        isRetryShowing = true;
    }

    private void hideSnackBar(){
        if (bar != null && bar.isShown()){
            bar.dismiss();
        }
    }

    /**
     * While the retry bar is visible, nothing is shown and retry is not called here, so recovery
     * waits for the user's tap; changeViewStatus still runs in every case.
     */
    protected void onNetworkChange(boolean isConnected){
        if (!isConnected){
            if (!isRetryShowing){
                showNoConnectionMessage();
            }
        } else{
            if (!isRetryShowing){
                hideSnackBar();
                retry();
            }
        }
        changeViewStatus(isConnected);
    }

    protected abstract void changeViewStatus(boolean isConnected);

    public abstract void retry();

}
