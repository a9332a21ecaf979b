/*
 * Keeps a live view of one schedule's aggregate rating and lets the signed-in user add or change
 * their own score. getRatingAsync registers this object as a persistent listener on the schedule's
 * ratings node. On each change, onDataChange builds a Rating and, for a signed-in user, reads that
 * user's stored score once before reporting both to the RatingsListener. addNewRating reads the
 * same per-user node, writes the new score with a server timestamp and adjusts the aggregate
 * inside a transaction, and that write fires the live listener again. The registration stays in
 * place until cleanUp removes it.
 */
package rfh.sa.yoviajo.utilities.services;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

import rfh.sa.yoviajo.controller.UserOptionsController;
import rfh.sa.yoviajo.model.AuthenticationData;
import rfh.sa.yoviajo.model.Rating;
import rfh.sa.yoviajo.utilities.ApplicationController;

/**
 * Implements ValueEventListener so the instance itself is the persistent listener, and cleanUp
 * must remove this same object.
 */
public class RatingService implements ValueEventListener{

    private static final String TAG = "rating_service";

    /**
     * Node ratings/<scheduleId>, whose "rating" child holds the sum of all scores and whose
     * "count" child holds the number of users who rated.
     */
    private DatabaseReference mRatingRef;
    private Context mContext;
    /**
     * Score this user gave earlier, or 0 when none is known, as last read by the aggregate
     * listener and reported to the listener.
     */
    private int mPreviousUserRating;
    private int mScheduleId;
    /**
     * Gets one onLoadFinishedRatings call for each aggregate event, whichever branch onDataChange
     * or onCancelled takes.
     */
    private RatingsListener mRatingListener;
    private boolean itWasRating;

    /**
     * Only builds the reference; nothing is read until getRatingAsync is called.
     */
    public RatingService(Context context, int scheduleId, RatingsListener ratingsListener) {
        mContext = context;
        mScheduleId = scheduleId;
        mRatingListener = ratingsListener;

        mRatingRef = FirebaseDatabase.getInstance().getReference()
                .child("ratings").child(String.valueOf(mScheduleId));

        itWasRating = true;
    }

    public void getRatingAsync() {
        // Fires once with the current data, then again on every later change, including the ones
        // made by addNewRating, until cleanUp.
        mRatingRef.addValueEventListener(this);
    }

    public void cleanUp(){
        if(mRatingRef != null) {
            mRatingRef.removeEventListener(this);
        }
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // Starts from zeros, so a schedule with no ratings yet is reported as an empty aggregate.
        final Rating rating = new Rating(0, 0);

        // Count and total are read only when "rating" exists; the transactions in addNewRating
        // always write both children together.
        if (dataSnapshot.child("rating").getValue() != null) {
            rating.peopleCount = dataSnapshot.child("count").getValue(Integer.class);
            rating.totalRating = dataSnapshot.child("rating").getValue(Integer.class);
            AuthenticationData authenticationData = ApplicationController.getInstance().getAuthenticationData();

            if (authenticationData.isAuthenticated()) {
                DatabaseReference userRatingRef = FirebaseDatabase.getInstance().getReference()
                        .child("users")
                        .child(authenticationData.getUserId())
                        .child("yoviajodata")
                        .child("ratings")
                        .child(String.valueOf(mScheduleId));
                // A single read. The aggregate listener already refires on changes, so this nested
                // read does not need to stay registered.
                userRatingRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.getValue() != null) {
                            mPreviousUserRating = dataSnapshot.child("rating").getValue(Integer.class);
                            mRatingListener.onLoadFinishedRatings(rating, mPreviousUserRating);
                        } else {
                            // No stored node means this user has not rated. That 0 is the same
                            // value addNewRating's transactions treat as "no earlier score".
                            mPreviousUserRating = 0;
                            mRatingListener.onLoadFinishedRatings(rating, mPreviousUserRating);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // A failed read still reports the aggregate, with no earlier score, so the
                        // caller is not left waiting.
                        mPreviousUserRating = 0;
                        mRatingListener.onLoadFinishedRatings(rating, mPreviousUserRating);
                        Log.i(TAG, "firebase error on rating service: " + databaseError.getMessage());
                    }
                });
            } else {
                // Signed-out users see the aggregate but never an earlier score of their own.
                mRatingListener.onLoadFinishedRatings(rating, 0);
            }
        } else {
            mRatingListener.onLoadFinishedRatings(rating, 0);
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        // A failed aggregate read still yields exactly one callback, with this fixed Rating and no
        // earlier score.
        Rating rating = new Rating(0, 5);
        mRatingListener.onLoadFinishedRatings(rating, 0);
    }

    /**
     * Does nothing for signed-out users. Otherwise it first reads the user's stored score, then
     * updates both the per-user node and the aggregate.
     */
    public void addNewRating(final int userRating) {
        AuthenticationData authenticationData = ApplicationController.getInstance().getAuthenticationData();

        if (authenticationData.isAuthenticated()){

            final DatabaseReference userRatingRef = FirebaseDatabase.getInstance().getReference()
                    .child("users")
                    .child(authenticationData.getUserId())
                    .child("yoviajodata")
                    .child("ratings")
                    .child(String.valueOf(mScheduleId));
            userRatingRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // The stored score, read here and not from mPreviousUserRating, so the
                    // transactions swap it even before getRatingAsync has loaded, and a re-run
                    // after the aggregate listener changed the field still uses it.
                    final int previousRating = dataSnapshot.getValue() == null ? 0
                            : dataSnapshot.child("rating").getValue(Integer.class);
                    // No stored score for this schedule means this is the user's first rating of
                    // it.
                    if(dataSnapshot.getValue() == null)
                    {
                        /* first rating of this schedule by the user: score the rating action */
                        UserOptionsController userOptionsController = new UserOptionsController(mContext);
                        userOptionsController.makeRating();
                        Map<String, Object> newRating = new HashMap<>();
                        // ServerValue.TIMESTAMP is a placeholder that the server replaces with its
                        // own time when it applies the write.
                        newRating.put("date", ServerValue.TIMESTAMP);
                        newRating.put("rating", userRating);
                        // updateChildren replaces only the "date" and "rating" keys and leaves any
                        // other children of the node as they are.
                        userRatingRef.updateChildren(newRating);

                        // Firebase may call doTransaction again with fresher data if another
                        // client changes the node first. For that reason the aggregate is always
                        // read from currentData, and only userRating and previousRating come from
                        // outside.
                        mRatingRef.runTransaction(new Transaction.Handler() {
                                    @Override
                                    public Transaction.Result doTransaction(MutableData currentData) {
                                        if (currentData.child("rating").getValue() == null) {
                                            currentData.child("count").setValue(1);
                                            currentData.child("rating").setValue(userRating);
                                        } else {
                                            // Firebase returns stored numbers as Long, so Long is
                                            // read here even though the scores are ints.
                                            Long currentRating = currentData.child("rating").getValue(Long.class);

                                            // A first score adds one rater. For example, total 12
                                            // with count 3 plus a new score of 5 becomes total 17
                                            // with count 4.
                                            if (previousRating == 0) {
                                                Long count = (currentData.child("count").getValue(Long.class)) + 1;
                                                currentRating = currentRating + userRating;
                                                currentData.child("count").setValue(count);
                                            } else {
                                                // A changed score swaps the old one for the new one
                                                // and keeps the count. For example, total 12 with an
                                                // old score of 4 and a new score of 2 becomes 10.
                                                currentRating = (currentRating - previousRating) + userRating;
                                            }

                                            currentData.child("rating").setValue(currentRating);
                                        }

                                        return Transaction.success(currentData);
                                    }

                                    @Override
                                    public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                                        // Logs whether or not the transaction committed; no error
                                        // is reported to the user.
                                        Log.i(TAG, "transaction completed");
                                    }
                                });
                        // The toast is shown as soon as the transaction is started, not after it
                        // commits.
                        Toast.makeText(mContext, "Gracias por tu opini\u00f3n!", Toast.LENGTH_SHORT).show();
                        Log.i(TAG, "new rating added");
                    }else{
                        // The user rated before, so makeRating is not called again; only the
                        // stored score and the aggregate change.
                        Map<String, Object> newRating = new HashMap<>();
                        newRating.put("date", ServerValue.TIMESTAMP);
                        newRating.put("rating", userRating);
                        userRatingRef.updateChildren(newRating);

                        // Same aggregate update as above, with the stored score read here.
                        mRatingRef.runTransaction(new Transaction.Handler() {
                            @Override
                            public Transaction.Result doTransaction(MutableData currentData) {
                                if (currentData.child("rating").getValue() == null) {
                                    currentData.child("count").setValue(1);
                                    currentData.child("rating").setValue(userRating);
                                } else {
                                    Long currentRating = currentData.child("rating").getValue(Long.class);

                                    if (previousRating == 0) {
                                        Long count = (currentData.child("count").getValue(Long.class)) + 1;
                                        currentRating = currentRating + userRating;
                                        currentData.child("count").setValue(count);
                                    } else {
                                        currentRating = (currentRating - previousRating) + userRating;
                                    }

                                    currentData.child("rating").setValue(currentRating);
                                }

                                return Transaction.success(currentData);
                            }

                            @Override
                            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                                Log.i(TAG, "transaction completed");
                            }
                        });
                        Toast.makeText(mContext, "Gracias por tu opini\u00f3n!", Toast.LENGTH_SHORT).show();
                        Log.i(TAG, "new rating added");
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        } else {
            // No write happens and the listener is not called.
            Log.i(TAG, "user is not authenticated, can not rate");
        }
    }
}
