/*
 * Tests nickname creation in UserOptionsController against AppHost's data. The test class acts as
 * the listener and records the favourites callback. Each createNickname run is awaited through
 * that callback, and a second run checks that the score does not grow again.
 */
package rfh.sa.yoviajo.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rfh.sa.yoviajo.AppHost;
import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.utilities.services.CheckForUserOptionsListener;

@RunWith(RobolectricTestRunner.class)
public class UserOptionsControllerTest implements CheckForUserOptionsListener {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Boxed so that null means the callback has not come yet. It is cleared before each wait.
     */
    private Boolean hasFavorites;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    @Override
    public void userHasNickname(boolean hasNickname) {
    }

    @Override
    public void userHasFavorites(boolean has) {
        hasFavorites = has;
    }

    @Test
    public void nicknameIsCreatedFromTheNameWithTheSignUpBonusOnce() throws Exception {
        AppHost.signIn("user-nick", "Ana Lopez Mora");
        new UserOptionsController(context).createNickname(false, this);
        AppHost.waitFor(() -> hasFavorites != null);

        String nickname = (String) AppHost.read("nicknames/user-nick/nickname");
        // The first two name words joined by an underscore, followed by a number from 1 to 999
        // with no leading zero.
        assertTrue(nickname, nickname.matches("Ana_Lopez[1-9][0-9]{0,2}"));
        assertEquals(nickname, AppHost.read("users/user-nick/nickname"));
        assertEquals(nickname, context.getSharedPreferences(context.getString(R.string.login_prefs),
                Context.MODE_PRIVATE).getString("nickname", ""));
        assertEquals(50L, AppHost.read("nicknames/user-nick/totalScore"));
        assertFalse(hasFavorites);

        // Cleared so that the next wait sees only the second run's callback.
        hasFavorites = null;
        new UserOptionsController(context).createNickname(false, this);
        AppHost.waitFor(() -> hasFavorites != null);
        assertEquals(50L, AppHost.read("nicknames/user-nick/totalScore"));
    }
}
