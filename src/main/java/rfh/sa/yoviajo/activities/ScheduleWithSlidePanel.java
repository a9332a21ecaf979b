package rfh.sa.yoviajo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.activities.base.NetworkTrackerActivity;
import rfh.sa.yoviajo.fragments.dialogs.CommentsDialogView;
import rfh.sa.yoviajo.model.Comment;
import rfh.sa.yoviajo.model.ImportantPlace;
import rfh.sa.yoviajo.model.Rating;
import rfh.sa.yoviajo.utilities.ApplicationController;
import rfh.sa.yoviajo.utilities.services.CommentsListener;
import rfh.sa.yoviajo.utilities.services.CommentsService;
import rfh.sa.yoviajo.utilities.services.RatingService;
import rfh.sa.yoviajo.utilities.services.RatingsListener;

/**
 * One schedule on a single scrolling panel: its content, its ratings and comments cards, and a
 * button to the places near its destination. The schedule comes from the extras "idHorario" and
 * "tituloHorario".
 */
public class ScheduleWithSlidePanel extends NetworkTrackerActivity implements CommentsListener, RatingsListener {

    Toolbar toolbarActionbar;
    TextView txtTitle;
    SmoothProgressBar pBarSchedule;
    AppBarLayout appbar;
    TextView txtScheduleContent;
    TextView txtRatingValue;
    TextView txtRatingCount;
    RatingBar ratingBar;
    TextView txtRatingmessage;
    View separatorRating;
    Button btnRate;
    CardView cardRatings;
    TextView txtCommentCount;
    TextView txtCommentMsg;
    TextView txtCommentMsgDetail;
    View separatorComment;
    Button btnCreateFirstComment;
    Button btnShowAllComments;
    CardView cardComments;
    ProgressBar pBarComments;
    NestedScrollView container;
    FloatingActionButton btnPlaces;
    CoordinatorLayout rootView;

    private int scheduleId;
    private String scheduleTitle;
    private ArrayList<ImportantPlace> places = new ArrayList<>();
    private List<Comment> allComments = new ArrayList<>();
    private CommentsService commentsService;
    private RatingService ratingService;
    private CommentsDialogView commentsDialogView;
    private int userRating;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scheduleId = getIntent().getIntExtra("idHorario", -1);
        scheduleTitle = getIntent().getStringExtra("tituloHorario");
        commentsService = new CommentsService(this);
        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rate();
            }
        });
        btnCreateFirstComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentsService.showDialogCreateComment();
            }
        });
        btnShowAllComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAllComments();
            }
        });
        btnPlaces.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ScheduleWithSlidePanel.this, ImportantPlacesActivity.class);
                intent.putParcelableArrayListExtra("places_list", places);
                startActivity(intent);
            }
        });
        if (isConnectedToInternet) {
            retry();
        }
    }

    /**
     * Loads the schedule and starts following its ratings and comments.
     */
    @Override
    public void retry() {
        pBarSchedule.setVisibility(View.VISIBLE);
        FirebaseDatabase.getInstance().getReference().child("horarios").child(String.valueOf(scheduleId))
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        showSchedule(dataSnapshot);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        showNoConnectionMessageWithRetry();
                    }
                });
        if (ratingService == null) {
            ratingService = new RatingService(this, scheduleId, this);
            ratingService.getRatingAsync();
            commentsService.getCommentsAsync(this, scheduleId);
        }
    }

    private void showSchedule(DataSnapshot schedule) {
        pBarSchedule.setVisibility(View.GONE);
        if (scheduleTitle == null) {
            scheduleTitle = schedule.child("title").getValue(String.class).replace("&#8211;", "-");
        }
        getSupportActionBar().setTitle(scheduleTitle);
        txtScheduleContent.setText(Html.fromHtml(schedule.child("content").getValue(String.class)));
        places.clear();
        for (DataSnapshot placeSnap : schedule.child("lugares").getChildren()) {
            ImportantPlace place = new ImportantPlace();
            place.id = placeSnap.child("id").getValue(Integer.class);
            place.title = placeSnap.child("title").getValue(String.class);
            place.mPicture = placeSnap.child("picture").getValue(String.class);
            places.add(place);
        }
        btnPlaces.setVisibility(places.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void changeViewStatus(boolean isConnected) {
        btnRate.setEnabled(isConnected);
        btnCreateFirstComment.setEnabled(isConnected);
    }

    @Override
    public void onStartLoadingRatings() {
    }

    @Override
    public void onLoadFinishedRatings(Rating rating, int previousUserRating) {
        userRating = previousUserRating;
        float average = rating.peopleCount > 0 ? (float) rating.totalRating / rating.peopleCount : 0;
        ratingBar.setRating(average);
        txtRatingValue.setText(String.valueOf(average));
        txtRatingCount.setText(getString(R.string.ratings_count, rating.peopleCount));
        txtRatingmessage.setText(userRating > 0 ? getString(R.string.your_rating, userRating)
                : getString(R.string.rate_this_schedule));
        cardRatings.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStartLoading() {
        pBarComments.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadFinished(List<Comment> comments) {
        allComments = comments;
        pBarComments.setVisibility(View.GONE);
        boolean hasComments = !comments.isEmpty();
        txtCommentCount.setText(getString(R.string.comments_count, comments.size()));
        txtCommentMsg.setVisibility(hasComments ? View.GONE : View.VISIBLE);
        btnShowAllComments.setVisibility(hasComments ? View.VISIBLE : View.GONE);
        if (commentsDialogView != null && commentsDialogView.isShowinDialog()) {
            commentsDialogView.updateAdapterData(allComments);
        }
        cardComments.setVisibility(View.VISIBLE);
    }

    private void showAllComments() {
        if (commentsDialogView == null) {
            commentsDialogView = new CommentsDialogView(this, allComments, commentsService,
                    getString(R.string.comments_about, scheduleTitle));
        } else {
            commentsDialogView.updateAdapterData(allComments);
            commentsDialogView.showDialog();
        }
    }

    /**
     * A signed-in user picks 1 to 5 stars, starting from the earlier rating; others are asked to
     * sign in.
     */
    private void rate() {
        if (!ApplicationController.getInstance().getAuthenticationData().isAuthenticated()) {
            new MaterialDialog.Builder(this)
                    .title(R.string.login_required)
                    .content(R.string.login_to_rate)
                    .positiveText(R.string.login)
                    .negativeText(R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            startActivity(new Intent(ScheduleWithSlidePanel.this, LoginActivity.class));
                        }
                    })
                    .show();
            return;
        }
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(R.string.rate_this_schedule)
                .customView(R.layout.rating_view, true)
                .positiveText(R.string.accept)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        int stars = (int) ((RatingBar) dialog.getCustomView().findViewById(R.id.rating_bar_dialog)).getRating();
                        if (stars > 0) {
                            ratingService.addNewRating(stars);
                        }
                    }
                })
                .build();
        ((RatingBar) dialog.getCustomView().findViewById(R.id.rating_bar_dialog)).setRating(userRating > 0 ? userRating : 3);
        dialog.show();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_schedule_with_slide_panel;
    }

    @Override
    protected void onDestroy() {
        if (ratingService != null) {
            ratingService.cleanUp();
        }
        commentsService.cleanUp();
        super.onDestroy();
    }
}
