/*
 * Runs CommentsService against the comments of schedule 1007 and checks the scores and data it
 * writes. One user writes a comment and then a reply, and the reply notifies the parent's author.
 * A second user then approves the first comment twice through a second service. The test class is
 * the load listener, so comments holds the latest load, and enter() answers the most recent
 * MaterialDialog. A signed-out user gets a dialog without input whose positive button opens the
 * login activity.
 */
package rfh.sa.yoviajo.utilities.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rfh.sa.yoviajo.AppHost;
import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.model.Comment;

@RunWith(RobolectricTestRunner.class)
public class CommentsServiceTest implements CommentsListener {
    /**
     * Uid of the author of the comment that receives the reply; that author's notifications are
     * stored under this key.
     */
    private static final String DANI = "LJOqOAf1lLQSAJaiXnkU8Is2g8np";
    private ActivityController<Activity> controller;
    private CommentsService service;
    private List<Comment> comments = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        controller = Robolectric.buildActivity(Activity.class).setup();
        // MaterialDialog is inflated with the app theme set here.
        controller.get().setTheme(R.style.AppTheme);
    }

    @After
    public void tearDown() {
        // Stops the service's listeners; each test assigns service before it gets here.
        service.cleanUp();
        controller.destroy();
    }

    @Override
    public void onStartLoading() {
    }

    @Override
    public void onLoadFinished(List<Comment> loaded) {
        comments = loaded;
    }

    private void enter(String text) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(text);
        // The positive action submits the text; idle lets the write and the reload run before the
        // caller asserts.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.idle();
    }

    private Comment byContent(String content) {
        for (Comment comment : comments) {
            if (comment.content.equals(content)) {
                return comment;
            }
        }
        // Fails the test instead of returning null when no loaded comment has that content.
        throw new AssertionError("no comment " + content);
    }

    @Test
    public void commentWrittenRepliedToAndVotedOnScoresWhereLeaderboardReads() throws Exception {
        AppHost.signIn("user-ana", "Ana Lopez");
        service = new CommentsService(controller.get());
        service.getCommentsAsync(this, 1007);
        AppHost.idle();
        // The schedule starts with 2 comments.
        assertEquals(2, comments.size());

        service.showDialogCreateComment();
        enter("Muy puntuales hoy");
        assertEquals(3, comments.size());
        // New comments come first: 3 after posting, with the new one at index 0.
        assertEquals("Muy puntuales hoy", comments.get(0).content);
        // Writing a comment earns 25 points, stored under nicknames.
        assertEquals(25L, AppHost.read("nicknames/user-ana/totalScore"));

        Comment dani = byContent("Excelente servicio, los buses nuevos tienen wifi.");
        service.showDialogCreateComment(dani);
        enter("Confirmo lo del wifi");
        // A reply is placed right after its parent rather than at the top of the list.
        assertEquals("Confirmo lo del wifi", comments.get(comments.indexOf(byContent(dani.content)) + 1).content);
        // The reply adds another 25, for a total of 50.
        assertEquals(50L, AppHost.read("nicknames/user-ana/totalScore"));
        assertEquals(1, ((Map<?, ?>) AppHost.read("notifications/" + DANI)).size());

        AppHost.signIn("user-beto", "Beto");
        // Signing in as another user and using a new service makes the approval a second user's
        // vote.
        CommentsService voter = new CommentsService(controller.get());
        voter.getCommentsAsync(this, 1007);
        AppHost.idle();
        final List<Boolean> qualified = new ArrayList<>();
        ValidateCommentsListener record = new ValidateCommentsListener() {
            @Override
            public void commentIsQualified(boolean isQualified) {
                qualified.add(isQualified);
            }
        };
        // The same comment is approved twice: the first call reports false and the second true,
        // approves stays at 1, and the author gains 5 points only once, going from 50 to 55.
        voter.approveCommentSelected(byContent("Muy puntuales hoy"), record);
        AppHost.idle();
        voter.approveCommentSelected(byContent("Muy puntuales hoy"), record);
        AppHost.idle();
        voter.cleanUp();

        // comments now holds the latest load, delivered by the voter's service.
        assertEquals(1, byContent("Muy puntuales hoy").approves);
        assertEquals(55L, AppHost.read("nicknames/user-ana/totalScore"));
        assertEquals(false, qualified.get(0));
        assertTrue(qualified.get(1));
    }

    @Test
    public void signedOutUserIsAskedToSignIn() {
        service = new CommentsService(controller.get());
        service.getCommentsAsync(this, 1007);
        // No one is signed in here, so the dialog has no input field.
        service.showDialogCreateComment();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(null, dialog.getInputEditText());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("rfh.sa.yoviajo.activities.LoginActivity",
                org.robolectric.Shadows.shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
