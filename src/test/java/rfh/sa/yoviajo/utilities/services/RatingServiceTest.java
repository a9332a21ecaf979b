/*
 * Rates schedule 1007 through RatingService, which reports the aggregate rating and the user's
 * previous rating back to this test class as its listener. Ratings are stored as a count of people
 * and a sum of their ratings. A user's first rating adds to both and earns 5 points. A later
 * rating replaces the user's old value in the sum.
 */
package rfh.sa.yoviajo.utilities.services;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.firebase.database.FirebaseDatabase;

import rfh.sa.yoviajo.AppHost;
import rfh.sa.yoviajo.model.Rating;

@RunWith(RobolectricTestRunner.class)
public class RatingServiceTest implements RatingsListener {
    private Rating rating;
    private int previous;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    @Override
    public void onLoadFinishedRatings(Rating rating, int previousUserRating) {
        this.rating = rating;
        previous = previousUserRating;
    }

    @Override
    public void onStartLoadingRatings() {
    }

    @Test
    public void ratingIsAddedOnceAndChangedAfterwards() throws Exception {
        AppHost.signIn("user-rate", "Rita");
        RatingService service = new RatingService(RuntimeEnvironment.getApplication(), 1007, this);
        service.getRatingAsync();
        AppHost.idle();
        // Seed data: 3 ratings that sum to 14.
        assertEquals(3, rating.peopleCount);
        assertEquals(14, rating.totalRating);

        // First rating by this user: the count goes from 3 to 4, the sum from 14 to 14 + 4 = 18,
        // and 4 is recorded as the user's rating.
        service.addNewRating(4);
        AppHost.idle();
        assertEquals(4, rating.peopleCount);
        assertEquals(18, rating.totalRating);
        assertEquals(4, previous);
        assertEquals(5L, AppHost.read("nicknames/user-rate/totalScore"));

        // A second rating replaces the first: the count stays 4, the sum becomes 18 - 4 + 2 = 16,
        // and no extra points are given.
        service.addNewRating(2);
        AppHost.idle();
        service.cleanUp();
        assertEquals(4, rating.peopleCount);
        assertEquals(16, rating.totalRating);
        assertEquals(5L, AppHost.read("nicknames/user-rate/totalScore"));
    }

    /** Ratings 1007 hold 14 from 3 people, this user's 2 among them; the user gives 5 before they load. */
    @Test
    public void reRatingBeforeTheLoadSwapsTheStoredScore() throws Exception {
        AppHost.signIn("user-rate", "Rita");
        // Seeds an earlier rating of 2 by this user, which is already part of the seeded sum of
        // 14.
        FirebaseDatabase.getInstance().getReference().child("users/user-rate/yoviajodata/ratings/1007/rating").setValue(2);
        // Rated before any load: the stored 2 is still swapped out, 14 - 2 + 5 = 17, and the count
        // stays at 3.
        new RatingService(RuntimeEnvironment.getApplication(), 1007, this).addNewRating(5);
        AppHost.idle();
        assertEquals(3L, AppHost.read("ratings/1007/count"));
        assertEquals(17L, AppHost.read("ratings/1007/rating"));
    }
}
