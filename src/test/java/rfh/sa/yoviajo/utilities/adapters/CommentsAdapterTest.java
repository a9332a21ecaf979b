/*
 * Builds comment rows the way the list does and checks their text and which rows carry an active
 * reply button. It also checks that replying from a row opens the comment dialog and posts through
 * the service. The first test loads schedule 1001 through CommentsService and passes the same
 * service to the adapter, so the reply shows up as a fresh load. The second test feeds two
 * hand-made comments to the adapter and reuses one row view for both.
 */
package rfh.sa.yoviajo.utilities.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import rfh.sa.yoviajo.AppHost;
import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.model.Comment;
import rfh.sa.yoviajo.utilities.services.CommentsListener;
import rfh.sa.yoviajo.utilities.services.CommentsService;

@RunWith(RobolectricTestRunner.class)
public class CommentsAdapterTest {

    @Test
    public void rowsShowTheCommentsAndReplyOpensTheCommentDialog() throws Exception {
        AppHost.reset();
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = host.get();
        // Sign-in state the service reads from the login preferences, so replying shows a text
        // input instead of a sign-in prompt.
        activity.getSharedPreferences(activity.getString(R.string.login_prefs), Context.MODE_PRIVATE).edit()
                .putString("uid", "uid-ana").putBoolean("authenticated", true).putString("userName", "Ana").commit();
        // Each load is copied, so later reloads cannot change a list that was already recorded.
        final List<List<Comment>> loads = new ArrayList<>();
        CommentsService service = new CommentsService(activity);
        service.getCommentsAsync(new CommentsListener() {
            @Override
            public void onStartLoading() {
            }

            @Override
            public void onLoadFinished(List<Comment> comments) {
                loads.add(new ArrayList<>(comments));
            }
        }, 1001);
        // The first load arrives asynchronously; exactly one load is expected before rows are
        // built.
        AppHost.waitFor(() -> loads.size() == 1);

        ListView list = new ListView(activity);
        CommentsAdapter adapter = new CommentsAdapter(activity, loads.get(0), service);
        String rows = "";
        View parentRow = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing null as convertView makes the adapter inflate a fresh row.
            View row = adapter.getView(i, null, list);
            rows += AppHost.texts(row);
            // Keeps the row of the top-level comment whose reply button is tapped later.
            if (AppHost.texts(row).startsWith("viajera_tica")) {
                parentRow = row;
            }
        }
        assertTrue(rows, rows.contains("viajera_tica\nEl de las 6:15 a.m. siempre viene lleno")
                && rows.contains("elprofe\nSí, los domingos la primera salida es a las 6:00."));
        // The reply to viajera_tica has no reply button; the two top-level comments have one each.
        assertEquals(2, rows.split(activity.getString(R.string.reply)).length - 1);

        parentRow.findViewById(R.id.btnCommentReply).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The reply button opens a MaterialDialog titled Comentar.
        assertEquals("Comentar", dialog.getTitleView().getText().toString());
        dialog.getInputEditText().setText("Gracias por el dato.");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The listener receives another load after the post; the latest must hold 4 comments, the
        // 3 rendered above plus the new reply.
        AppHost.waitFor(() -> loads.get(loads.size() - 1).size() == 4);
        // cleanUp runs before the host is destroyed, so the service stops delivering loads first.
        service.cleanUp();
        host.pause().stop().destroy();
    }

    @Test
    public void aRowThatShowedAReplyOffersReplyForATopLevelComment() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CommentsAdapter adapter = new CommentsAdapter(activity, Arrays.asList(
                new Comment(57, "elprofe", "Sale a las 6:00.", new Date(), 0),
                new Comment(58, "Ana", "Gracias.", new Date(), 57)), null);
        ListView list = new ListView(activity);
        // Rendering the reply first leaves a disabled reply button in this view.
        View row = adapter.getView(1, null, list);
        assertFalse(row.findViewById(R.id.btnCommentReply).isEnabled());
        // Reusing the same view for the top-level comment must make the button visible and enabled
        // again, so state left by a reply row does not carry over.
        adapter.getView(0, row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.btnCommentReply).getVisibility());
        assertTrue(row.findViewById(R.id.btnCommentReply).isEnabled());
    }
}
