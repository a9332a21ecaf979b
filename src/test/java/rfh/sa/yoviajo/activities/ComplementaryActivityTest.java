/*
 * Marks a user as signed in by writing the login preferences directly, opens ComplementaryActivity
 * for one schedule, and walks the rating, comment and places actions in that order. Each of the
 * first two actions goes through the most recently shown MaterialDialog: the test fills it,
 * presses its positive button, then waits on the count text the result updates. The rating step
 * assumes the two ratings present at start, and the comment step assumes zero comments before it.
 */
package rfh.sa.yoviajo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.RatingBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import rfh.sa.yoviajo.AppHost;
import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.model.ImportantPlace;

@RunWith(RobolectricTestRunner.class)
public class ComplementaryActivityTest {

    @Test
    public void signedInUserRatesCommentsAndOpensThePlaces() throws Exception {
        AppHost.reset();
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the activity already sees the signed-in state when it is
        // set up; the image URL is left empty.
        app.getSharedPreferences(app.getString(R.string.login_prefs), Context.MODE_PRIVATE).edit()
                .putString("uid", "uid-ana").putBoolean("authenticated", true).putString("userName", "Ana")
                .putString("userEmail", "ana@correo.example").putString("userImageUrl", "").commit();
        Intent intent = new Intent(app, ComplementaryActivity.class)
                .putExtra("idHorario", 1002).putExtra("tituloHorario", "Heredia - San José");
        ActivityController<ComplementaryActivity> controller =
                Robolectric.buildActivity(ComplementaryActivity.class, intent).setup();
        final ComplementaryActivity screen = controller.get();
        // The wait ends only when both counts have loaded: two ratings averaging 3.5 and no
        // comments.
        AppHost.waitFor(() -> text(screen, R.id.txtRatingCount).equals("(2)")
                && text(screen, R.id.txtCommentCount).equals("0 comentarios"));
        assertEquals("Complementario", text(screen, R.id.txtTitle));
        assertEquals("3.5", text(screen, R.id.txtRatingValue));
        assertTrue(text(screen, R.id.txtScheduleContent).startsWith("Salidas desde Terminal Heredia"));

        screen.findViewById(R.id.btnRate).performClick();
        MaterialDialog rating = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) rating.getCustomView().findViewById(R.id.rating_bar_dialog)).setRating(5);
        rating.getActionButton(DialogAction.POSITIVE).performClick();
        // A rating of 5 joins two ratings averaging 3.5: (3.5 × 2 + 5) / 3 = 12 / 3 = 4.0, so the
        // count becomes (3) and the value 4.0.
        AppHost.waitFor(() -> text(screen, R.id.txtRatingCount).equals("(3)"));
        assertEquals("4.0", text(screen, R.id.txtRatingValue));
        assertEquals("Tu calificación: 5", text(screen, R.id.txtRatingmessage));

        screen.findViewById(R.id.btnCreateFirstComment).performClick();
        // The latest dialog is now the comment dialog, because it was shown after the rating
        // dialog.
        MaterialDialog comment = (MaterialDialog) ShadowDialog.getLatestDialog();
        comment.getInputEditText().setText("¿Sale también los feriados?");
        comment.getActionButton(DialogAction.POSITIVE).performClick();
        // The count text keeps the plural for one, so a single comment reads "1 comentarios".
        AppHost.waitFor(() -> text(screen, R.id.txtCommentCount).equals("1 comentarios"));

        screen.findViewById(R.id.btnPlaces).performClick();
        Intent places = shadowOf(screen).getNextStartedActivity();
        assertEquals(ImportantPlacesActivity.class.getName(), places.getComponent().getClassName());
        // The places travel as the parcelable list extra "places_list"; three entries are
        // expected, the second titled Mercado Central.
        ArrayList<ImportantPlace> list = places.getParcelableArrayListExtra("places_list");
        assertEquals(3, list.size());
        assertEquals("Mercado Central", list.get(1).title);
        controller.pause().stop().destroy();
    }

    /**
     * Reads a view's text as a String; the cast throws ClassCastException if the id is not a
     * TextView.
     */
    private static String text(ComplementaryActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
