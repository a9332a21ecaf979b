/*
 * Callback that receives aggregate rating results and the user's earlier score.
 */
package rfh.sa.yoviajo.utilities.services;

import rfh.sa.yoviajo.model.Rating;

public interface RatingsListener {
    void onLoadFinishedRatings(Rating rating, int previousUserRating);

    void onStartLoadingRatings();
}
