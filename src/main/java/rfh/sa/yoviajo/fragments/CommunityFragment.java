/*
 * Shows the comments and the average rating of one schedule, and lets a signed-in user rate it or
 * open the comment dialogs. onCreate takes the schedule id and title from the host activity's
 * intent extras, or takes a URL from a VIEW intent. When the connection check passes, it starts
 * CommentsService and RatingService, which report back through the CommentsListener and
 * RatingsListener callbacks. onLoadFinished fills the comment count, the recycler and an open
 * comments dialog. onLoadFinishedRatings shows the average and enables rating. ButterKnife binds
 * the views in onCreateView and releases them in onDestroyView, and the services are cleaned up in
 * onDestroy.
 */
package rfh.sa.yoviajo.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.List;

import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.activities.LoginActivity;
import rfh.sa.yoviajo.fragments.base.BaseFragment;
import rfh.sa.yoviajo.fragments.dialogs.CommentsDialogView;
import rfh.sa.yoviajo.model.Comment;
import rfh.sa.yoviajo.model.Rating;
import rfh.sa.yoviajo.model.Schedule;
import rfh.sa.yoviajo.utilities.ApplicationController;
import rfh.sa.yoviajo.utilities.adapters.CommentsRecyclerAdapter;
import rfh.sa.yoviajo.utilities.services.CommentsListener;
import rfh.sa.yoviajo.utilities.services.CommentsService;
import rfh.sa.yoviajo.utilities.services.RatingService;
import rfh.sa.yoviajo.utilities.services.RatingsListener;

public class CommunityFragment extends BaseFragment implements CommentsListener, RatingsListener {

    private CommentsRecyclerAdapter commentsRecyclerAdapter;
    /**
     * This holds the rating or login dialog currently in use, so that dismissAllDialogs can close
     * it before another one opens.
     */
    private MaterialDialog currentDialog;
    /**
     * This is created on the first showAllComments call after comments load. Later loads push
     * fresh data into it while it is showing.
     */
    private CommentsDialogView commentDialogView;


    //Views
    RelativeLayout main;
    //Comments view variables
    @BindView(R.id.recyclerComments) RecyclerView recyclerComments;
    @BindView(R.id.progressBar) ProgressBar pBarComments;
    @BindView(R.id.commentCount) TextView txtCommentCount;
    @BindView(R.id.commentButton) Button btnShowAllComments;
    @BindView(R.id.cardComments) View cardComments;
    //Rating view variables
    @BindView(R.id.ratingbar) RatingBar ratingBar;
    @BindView(R.id.rating) TextView txtRatingValue;
    @BindView(R.id.cardRating) View cardRatings;
    @BindView(R.id.rateButton) Button btnRate;

    //boolean variables
    private boolean isRequestDone = false;
    /**
     * This gates rate() until the ratings callback has supplied the user's previous rating.
     */
    private boolean isRateLoadFinished = false;
    /**
     * This gates showAllComments until allComments has been assigned by onLoadFinished.
     */
    private boolean isCommentsLoadFinished = false;
    /**
     * This is set when the schedule arrives without a title: either the extras lack
     * "tituloHorario" or the fragment was opened from a VIEW link.
     */
    private boolean isFromFilter = false;
    //data variables
    private int userRating = 0;
    private List<Comment> allComments;
    private String scheduleUrl;
    private Schedule schedule = new Schedule();
    private DatabaseReference firebase;
    //services classes
    private CommentsService commentsService;
    private RatingService ratingService;
    Unbinder bind;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firebase = FirebaseDatabase.getInstance().getReference();
        setHasOptionsMenu(true);
        Bundle params = getActivity().getIntent().getExtras();
        // The default of -1 separates a missing id from a present one, so an extra whose value is
        // actually -1 is treated as absent.
        if (params != null && params.getInt("idHorario", -1) != -1) {
            schedule.id = params.getInt("idHorario");
            if (params.getString("tituloHorario") != null) {
                schedule.title = params.getString("tituloHorario");
            } else {
                isFromFilter = true;
            }
            scheduleUrl = "http://schedules.example/chronos/?json=get_post&post_id=" + String.valueOf(schedule.id) + "&include=id,title,content,modified,mapa,author,url,comments&post_type=horarios";
        } else if (getActivity().getIntent().getDataString() != null && Intent.ACTION_VIEW.equals(getActivity().getIntent().getAction())) {
            String url = getActivity().getIntent().getDataString();
            scheduleUrl = url + "?json=1";
            isFromFilter = true;
        }
        // With no connection, neither service starts, so neither load callback runs. Those
        // callbacks are the only place this code makes the comment and rating cards visible.
        if (ApplicationController.getInstance().checkInternetConnection()) {
            getCommentsFromFirebase();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The Unbinder is kept so onDestroyView can clear the bound view fields.
        bind = ButterKnife.bind(this, view);
        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tapping the comment count opens the full comment list, the same as the show-all path.
        txtCommentCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAllComments();
            }
        });
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_community;
    }

    @Override
    protected String getmTag() {
        return "frag_community";
    }

    /**
     * The null checks mean each service is created and started at most once per fragment instance,
     * even if this method is called again.
     */
    public void getCommentsFromFirebase() {
        isRequestDone = false;
        if (commentsService == null) {
            commentsService = new CommentsService(getActivity());
            commentsService.getCommentsAsync(this, schedule.id);
        }
        if (ratingService == null) {
            ratingService = new RatingService(getActivity(), schedule.id, this);
            ratingService.getRatingAsync();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (ratingService != null) {
            // Both services are cleaned up here, so they stop calling back into this fragment
            // after it is destroyed.
            ratingService.cleanUp();
        }
        if (commentsService != null) {
            commentsService.cleanUp();
        }
    }

    @Override
    public void onStartLoading() {
        Log.i(getmTag(), "start loading of comments");
    }

    @Override
    public void onLoadFinished(List<Comment> comments) {
        pBarComments.setVisibility(View.GONE);
        allComments = comments;
        // If the full-list dialog is open, it is refreshed in place with the new comments.
        if (commentDialogView != null && commentDialogView.isShowinDialog()) {
            commentDialogView.updateAdapterData(allComments);
        }
        // For example, 4 comments show "4 comentarios". An empty list shows an invitation and
        // reveals the comment button.
        if (allComments.size() > 0) {
            txtCommentCount.setText(allComments.size() + " comentarios");
        } else {
            txtCommentCount.setText("Comparte tu experiencia, ¡sé el primero en comentar!");
            btnShowAllComments.setVisibility(View.VISIBLE);
        }
        isCommentsLoadFinished = true;
        setRecyclerComments();
        cardComments.setVisibility(View.VISIBLE);
        Log.i(getmTag(), "load finished of comments");
    }

    private void setRecyclerComments() {
        // A new adapter is built on every load, and it receives the same commentsService that the
        // rows use.
        commentsRecyclerAdapter = new CommentsRecyclerAdapter(getActivity(), allComments, commentsService);
        recyclerComments.setHasFixedSize(false);
        recyclerComments.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerComments.setAdapter(commentsRecyclerAdapter);
    }

    private void showAllComments() {
        if (isCommentsLoadFinished) {
            // The first call only constructs the dialog with a title built from schedule.title.
            // Later calls refresh its data and show it again.
            if (commentDialogView == null) {
                commentDialogView = new CommentsDialogView(getActivity(), allComments, commentsService, "Comentarios acerca de " + schedule.title);
            } else {
                commentDialogView.updateAdapterData(allComments);
                commentDialogView.showDialog();
            }
        }
    }

    @Override
    public void onStartLoadingRatings() {
        Log.i(getmTag(), "start loading of ratings");
    }

    @Override
    public void onLoadFinishedRatings(Rating rating, int userRating) {
        // The float cast avoids integer division. For example, totalRating 14 over peopleCount 4
        // gives 3.5, shown as "3.5(4)", where int division would give 3. A count of 0 shows 0
        // instead of dividing by zero.
        if (rating.peopleCount > 0) {
            float ratingValue = (float) rating.totalRating / rating.peopleCount;
            ratingBar.setRating(ratingValue);
            txtRatingValue.setText(String.valueOf(ratingValue) + "(" + rating.peopleCount + ")");
        } else {
            ratingBar.setRating(0);
            txtRatingValue.setText("0");
        }
        this.userRating = userRating;

        // Returning false leaves the touch unconsumed. The listener fires for each motion event of
        // a gesture, so rate() can run several times. Each run first dismisses the dialog it
        // opened before.
        ratingBar.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                rate();
                return false;
            }

        });
        isRateLoadFinished = true;
        // The progress bar is shared with the comments load, so whichever load finishes hides it.
        pBarComments.setVisibility(View.GONE);
        cardRatings.setVisibility(View.VISIBLE);
    }

    private void rate() {
        if (isRateLoadFinished) {
            // Any dialog opened by an earlier call is closed first, so at most one tracked dialog
            // is showing at a time.
            dismissAllDialogs();
            if (ApplicationController.getInstance().getAuthenticationData().isAuthenticated()) {
                currentDialog = new MaterialDialog.Builder(getActivity())
                        .title("Tu opinión es importante!")
                        .customView(R.layout.rating_view, true)
                        .autoDismiss(true)
                        .positiveText("Aceptar")
                        .negativeText("Cancelar")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                RatingBar ratingBar = (RatingBar) dialog.getCustomView().findViewById(R.id.rating_bar_dialog);
                                // The dialog's float rating is truncated, so 3.5 stars are stored
                                // as 3. A value of 0 is never sent to the service.
                                int userRating = (int) ratingBar.getRating();
                                if (userRating > 0) {
                                    if (ratingService != null)
                                        ratingService.addNewRating(userRating);
                                }
                            }
                        }).build();
                final RatingBar ratingBar = (RatingBar) currentDialog.getCustomView().findViewById(R.id.rating_bar_dialog);
                // The dialog preselects the user's previous rating, or 3 stars if the user has
                // none.
                if (userRating > 0)
                    ratingBar.setRating(userRating);
                else {
                    ratingBar.setRating(3);
                }
                ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                        // This enforces a minimum of one star, so the positive button normally
                        // sends a rating above zero.
                        if (rating < 1) {
                            ratingBar.setRating(1);
                        }
                    }
                });
                currentDialog.show();
            } else {
                // Users who are not authenticated get a prompt that opens LoginActivity instead of
                // the rating dialog.
                currentDialog = new MaterialDialog.Builder(getActivity())
                        .title("Inicio de sesión requerido")
                        .content("Para calificar es necesario que inicies sesión.")
                        .autoDismiss(true)
                        .positiveText("Iniciar Sesión")
                        .negativeText("Cancelar")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                startActivity(intent);
                            }
                        })
                        .show();
            }
        }
    }


    private void dismissAllDialogs() {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
    }

    @OnClick({R.id.rateButton, R.id.commentButton})
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.rateButton:
                rate();
                break;
            case R.id.commentButton:
                commentsService.showDialogCreateComment();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A screen view is reported to the analytics tracker on every resume.
        Tracker tracker = ApplicationController.getInstance().getDefaultTracker();
        tracker.setScreenName("Community Fragment");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the bound view fields once the view is gone. The null check covers the
        // case where onCreateView never bound them.
        if (bind != null) {
            bind.unbind();
        }
    }
}
