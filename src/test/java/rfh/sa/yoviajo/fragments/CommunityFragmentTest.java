/*
 * Robolectric tests of the community tab on the schedule screen, built on openSchedule with
 * AppHost's seeded ratings and comments. Each test opens a schedule and waits until the rating and
 * comments cards are both visible. It then reads or drives the comment list, the all-comments
 * sheet, the rating and comment dialogs, or the sign-in prompt. Dialogs are taken as the latest
 * one shown, and effects on stored data and scores are checked through AppHost.read.
 */
package rfh.sa.yoviajo.fragments;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rfh.sa.yoviajo.AppHost;
import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.activities.LoginActivity;
import rfh.sa.yoviajo.activities.ScheduleWithTabs;
import rfh.sa.yoviajo.activities.Screens;
import rfh.sa.yoviajo.utilities.adapters.CommentsRecyclerAdapter;

public class CommunityFragmentTest extends Screens {
    private static final String UID = "fdeeTFJGvVvQe1sKhBN88hXJsi6B";

    private ActivityController<ScheduleWithTabs> controller;
    private View community;

    /** The community tab of a schedule, once its rating and comments have loaded. */
    private void open(int id, String title) throws Exception {
        controller = openSchedule(id, title);
        community = fragment(controller.get(), CommunityFragment.class).getView();
        // Both cards become visible once their data has loaded, so this wait keeps tests from
        // reading empty views.
        AppHost.waitFor(() -> community.findViewById(R.id.cardRating).getVisibility() == View.VISIBLE
                && community.findViewById(R.id.cardComments).getVisibility() == View.VISIBLE);
    }

    private static List<String> authors(RecyclerView list) {
        List<String> authors = new ArrayList<>();
        // Reads attached child views rather than adapter items, so only rows that are laid out are
        // counted.
        for (int i = 0; i < list.getChildCount(); i++) {
            authors.add(((TextView) list.getChildAt(i).findViewById(R.id.txtCommentTitle)).getText().toString());
        }
        return authors;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Dialog> T dialog() {
        // Idles so that a dialog opened by the click is showing before the latest one is taken.
        // The unchecked cast fails at the caller if the dialog has another type.
        AppHost.idle();
        return (T) ShadowDialog.getLatestDialog();
    }

    /** Ratings (17 points from 4 people: an average of 4.25, not cut to 4) and comments of horarios 1001,
     *  replies under their parent; the count opens all comments. */
    @Test
    public void showsRatingAndCommentsAndOpensAllComments() throws Exception {
        open(1001, "San José - Heredia");
        assertEquals("4.25(4)", text(community, R.id.rating));
        assertEquals("3 comentarios", text(community, R.id.commentCount));
        RecyclerView comments = (RecyclerView) community.findViewById(R.id.recyclerComments);
        assertEquals(Arrays.asList("ana_heredia", "viajera_tica", "elprofe respondió"), authors(comments));

        community.findViewById(R.id.commentCount).performClick();
        // Goes to the sheet's root view from a view inside it, so later lookups search the whole
        // sheet.
        View sheet = dialog().findViewById(R.id.txtTitleComments).getRootView();
        assertEquals("Comentarios acerca de San José - Heredia", text(sheet, R.id.txtTitleComments));
        assertEquals(3, authors((RecyclerView) sheet.findViewById(R.id.recyclerComments)).size());
        // There is no @After here, so each test destroys its own controller.
        controller.pause().stop().destroy();
    }

    /** A row that showed viajera_tica's votes (5 and 1), bound again to ana_heredia's (1 and 0). */
    @Test
    public void aReboundRowShowsItsOwnVotes() throws Exception {
        open(1001, "San José - Heredia");
        RecyclerView comments = (RecyclerView) community.findViewById(R.id.recyclerComments);
        CommentsRecyclerAdapter.CommentHolder row = (CommentsRecyclerAdapter.CommentHolder) comments.findViewHolderForAdapterPosition(1);
        // Checked before the rebind, so the later empty disapproval count shows that binding
        // position 0 overwrote this value rather than keeping it.
        assertEquals("1", text(row.itemView, R.id.disapproveComment));
        ((CommentsRecyclerAdapter) comments.getAdapter()).onBindViewHolder(row, 0);
        assertEquals("ana_heredia", text(row.itemView, R.id.txtCommentTitle));
        assertEquals("1", text(row.itemView, R.id.approveComment));
        assertEquals("", text(row.itemView, R.id.disapproveComment));
        controller.pause().stop().destroy();
    }

    /** A signed-in user's 5 stars change the aggregate, the tab and the user's score. */
    @Test
    public void ratingChangesAverageAndScore() throws Exception {
        AppHost.signIn(UID, "mochilero");
        open(1002, "Heredia - San José");
        community.findViewById(R.id.rateButton).performClick();
        MaterialDialog rate = dialog();
        RatingBar stars = (RatingBar) rate.getCustomView().findViewById(R.id.rating_bar_dialog);
        // The dialog opens at 3 stars for this user on schedule 1002 before the rating is changed
        // to 5.
        assertEquals(3f, stars.getRating(), 0);
        stars.setRating(5);
        rate.getActionButton(DialogAction.POSITIVE).performClick();

        // A stored total of 12 points over 3 raters gives the 4.0 shown.
        AppHost.waitFor(() -> "4.0(3)".equals(text(community, R.id.rating)));
        assertEquals(12L, AppHost.read("ratings/1002/rating"));
        assertEquals(5L, AppHost.read("users/" + UID + "/yoviajodata/ratings/1002/rating"));
        // The score gets its own wait, since its update may land after the rating has shown.
        AppHost.waitFor(() -> Long.valueOf(80).equals(AppHost.read("nicknames/" + UID + "/totalScore")));
        controller.pause().stop().destroy();
    }

    /** A signed-in user's comment and reply show in the tab and score 25 points each. */
    @Test
    public void commentAndReplyShowInTab() throws Exception {
        AppHost.signIn(UID, "mochilero");
        open(1001, "San José - Heredia");
        community.findViewById(R.id.commentButton).performClick();
        MaterialDialog comment = dialog();
        comment.getInputEditText().setText("Muy puntual en la mañana.");
        comment.getActionButton(DialogAction.POSITIVE).performClick();
        RecyclerView comments = (RecyclerView) community.findViewById(R.id.recyclerComments);
        // Waits on the count, then idles so the rows are rebound before the new comment is read at
        // the top.
        AppHost.waitFor(() -> "4 comentarios".equals(text(community, R.id.commentCount)));
        AppHost.idle();
        assertEquals("mochilero", authors(comments).get(0));

        // Child 2 is viajera_tica's row now that the new comment sits at position 0.
        comments.getChildAt(2).findViewById(R.id.btnCommentReply).performClick();
        MaterialDialog reply = dialog();
        assertEquals("Responder a viajera_tica", reply.getTitleView().getText().toString());
        reply.getInputEditText().setText("Gracias por el dato.");
        reply.getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.waitFor(() -> "5 comentarios".equals(text(community, R.id.commentCount)));
        AppHost.idle();
        assertEquals(Arrays.asList("mochilero", "ana_heredia", "viajera_tica", "elprofe respondió", "mochilero respondió"),
                authors(comments));
        AppHost.waitFor(() -> Long.valueOf(125).equals(AppHost.read("nicknames/" + UID + "/totalScore")));
        controller.pause().stop().destroy();
    }

    /** Without a session, rating asks to sign in and leads to the sign-in screen. */
    @Test
    public void signedOutRatingLeadsToSignIn() throws Exception {
        open(1001, "San José - Heredia");
        community.findViewById(R.id.rateButton).performClick();
        MaterialDialog ask = dialog();
        assertEquals("Inicio de sesión requerido", ask.getTitleView().getText().toString());
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        // next parcels the started intent, so the sign-in screen is checked as it would receive
        // it.
        Intent login = next(controller.get());
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        controller.pause().stop().destroy();
    }
}
