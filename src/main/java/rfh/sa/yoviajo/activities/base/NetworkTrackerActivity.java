/*
 * Base activity that tracks connectivity while the screen is in front and reacts with Snackbars on
 * R.id.rootView. onCreate takes the starting state from ApplicationController, onResume subscribes
 * to ReactiveNetwork's status stream and onPause unsubscribes, so updates arrive only between
 * those calls. Each update goes through onNetworkChange, which shows or hides the offline message,
 * calls the subclass's retry on reconnect and always passes the new state to changeViewStatus.
 * isRetryShowing keeps a retry Snackbar on screen until the user taps it.
 */
package rfh.sa.yoviajo.activities.base;

import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.pwittchen.reactivenetwork.library.ConnectivityStatus;
import com.github.pwittchen.reactivenetwork.library.ReactiveNetwork;

import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.utilities.ApplicationController;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public abstract class NetworkTrackerActivity extends BaseActivity {

    @BindView(R.id.rootView) View rootView;

    /**
     * Starts false and is set in onCreate only when ApplicationController reports a connection.
     * The stream handler uses it to spot the change from offline to online.
     */
    public boolean isConnectedToInternet = false;

    /**
     * True while the retry Snackbar is up. While it is set, onNetworkChange and the string variant
     * of showNoConnectionMessage leave that Snackbar in place.
     */
    private boolean isRetryShowing = false;

    private Snackbar bar;

    private ReactiveNetwork reactiveNetwork;
    private Subscription connectivitySubscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after BaseActivity.onCreate has set the content view, so rootView can be found in
        // the subclass layout.
        ButterKnife.bind(this);
        if(ApplicationController.getInstance().checkInternetConnection()) {
            isConnectedToInternet = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        subscribe();
    }

    private void subscribe() {
        reactiveNetwork = new ReactiveNetwork();
        // The status is watched on an I/O thread and delivered on the main thread, where
        // onNetworkChange touches views.
        connectivitySubscription = reactiveNetwork.observeConnectivity(getApplicationContext())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ConnectivityStatus>() {
                    @Override
                    public void call(ConnectivityStatus status) {
                        // OFFLINE is passed on each time it arrives, but any other status counts
                        // only when the flag was false, so repeated online updates trigger retry
                        // once. Example: with the flag true, OFFLINE gives onNetworkChange(false),
                        // and a later connected status flips the flag back and gives
                        // onNetworkChange(true).
                        if (status == ConnectivityStatus.OFFLINE) {
                            isConnectedToInternet = false;
                            onNetworkChange(false);
                        } else {
                            if (!isConnectedToInternet) {
                                isConnectedToInternet = true;
                                onNetworkChange(true);
                            }
                        }
                    }
                });
    }

    private void safelyUnsubscribe(Subscription subscription){
        if (subscription != null && !subscription.isUnsubscribed()){
            subscription.unsubscribe();
            reactiveNetwork = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        safelyUnsubscribe(connectivitySubscription);
    }

    public void showNoConnectionMessage() {
        bar = Snackbar.make(rootView, R.string.no_connection, Snackbar.LENGTH_INDEFINITE);
        bar.show();
    }

    public void showNoConnectionMessage(@StringRes int stringRes) {
        if(!isRetryShowing) {
            bar = Snackbar.make(rootView, stringRes, Snackbar.LENGTH_INDEFINITE);
            bar.show();
        }
    }

    public void showNoConnectionMessageWithRetry() {
        hideSnackBar();
        bar = Snackbar.make(rootView, R.string.no_connection, Snackbar.LENGTH_INDEFINITE);
        // Tapping the action runs retry and then clears isRetryShowing, so later network changes
        // are handled again.
        bar.setAction(R.string.try_again, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retry();
                isRetryShowing = false;
            }
        });
        bar.show();
        isRetryShowing = true;
    }

    private void hideSnackBar() {
        if(bar != null && bar.isShown()) {
            bar.dismiss();
        }
    }

    public void onNetworkChange(boolean isConnected) {
        if(!isConnected) {
             if(!isRetryShowing) {
                 showNoConnectionMessage();
             }
        } else {
            if(!isRetryShowing) {
                hideSnackBar();
                retry();
            }
        }
        changeViewStatus(isConnected);
    }

    public abstract void retry();

    public abstract void changeViewStatus(boolean isConnected);

}
