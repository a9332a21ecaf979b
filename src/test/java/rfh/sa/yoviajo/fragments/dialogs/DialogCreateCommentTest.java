/*
 * Shows the reply dialog for a schedule's comment and follows the reply into the database under
 * comments/<schedule id>. One test replies to a parent that came from the realtime database and is
 * identified by its push key. The other replies to a parent from the json backend, identified by
 * its numeric id. Each test checks what the stored reply's parent field holds. The dialog is
 * hosted in a bare fragment activity, and stored replies are found by their author name.
 */
package rfh.sa.yoviajo.fragments.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import rfh.sa.yoviajo.AppHost;
import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.model.Comment;

@RunWith(RobolectricTestRunner.class)
public class DialogCreateCommentTest {

    @Test
    public void replyIsPostedUnderTheScheduleComments() throws Exception {
        AppHost.reset();
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        Comment parent = new Comment();
        // Marks the parent as coming from the database, so its string key rather than a numeric id
        // is stored as the reply's parent.
        parent.isFromFirebase = true;
        parent.key = "-OI-hiV-NTnSOzh22YwW";
        parent.autorName = "viajera_tica";
        // 1001 is the schedule id, so replies are written under comments/1001.
        DialogCreateComment fragment = DialogCreateComment.newInstance(1001, parent);
        fragment.show(host.get().getSupportFragmentManager(), "comment");
        AppHost.idle();
        Dialog dialog = fragment.getDialog();
        // The dialog title names the author of the comment being answered.
        assertEquals("Responder a viajera_tica", text(dialog, R.id.textViewDialogTitle));

        ((EditText) dialog.findViewById(R.id.comment_name)).setText("Marta");
        // Posting with empty content keeps the dialog open and sets an error on the content field
        // instead.
        dialog.findViewById(R.id.positive_button).performClick();
        assertNotNull(((EditText) dialog.findViewById(R.id.comment_content)).getError());
        ((EditText) dialog.findViewById(R.id.comment_content)).setText("Yo lo tomé el domingo a las 6:00.");
        dialog.findViewById(R.id.positive_button).performClick();
        // idle lets the write and the dismissal run before the test checks that the dialog closed.
        AppHost.idle();
        assertFalse(dialog.isShowing());

        final List<DataSnapshot> posted = new ArrayList<>();
        // Single-value read of all the schedule's comments; children are filtered by author
        // because other comments may already exist there.
        FirebaseDatabase.getInstance().getReference().child("comments").child("1001")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        for (DataSnapshot child : snapshot.getChildren()) {
                            if ("Marta".equals(child.child("authorName").getValue(String.class))) {
                                posted.add(child);
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        // The callback arrives asynchronously, so the test waits until the matching reply has been
        // collected.
        AppHost.waitFor(() -> !posted.isEmpty());
        DataSnapshot comment = posted.get(0);
        assertEquals("Yo lo tomé el domingo a las 6:00.", comment.child("content").getValue(String.class));
        assertEquals("-OI-hiV-NTnSOzh22YwW", comment.child("parent").getValue(String.class));
        // A positive date shows that a timestamp was set when the reply was posted.
        assertTrue(comment.child("date").getValue(Long.class) > 0);
        host.pause().stop().destroy();
    }

    /** A comment of the json backend, id 57, is the parent of the reply. */
    @Test
    public void replyToAJsonCommentNamesItsId() throws Exception {
        AppHost.reset();
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        DialogCreateComment fragment = DialogCreateComment.newInstance(1001,
                new Comment(57, "elprofe", "Sale a las 6:00.", new Date(), 0));
        fragment.show(host.get().getSupportFragmentManager(), "comment");
        AppHost.idle();
        Dialog dialog = fragment.getDialog();
        ((EditText) dialog.findViewById(R.id.comment_name)).setText("Tomás");
        ((EditText) dialog.findViewById(R.id.comment_content)).setText("Gracias.");
        dialog.findViewById(R.id.positive_button).performClick();
        AppHost.idle();

        Object parent = null;
        // AppHost.read returns the stored node as plain maps, so the reply is found by walking the
        // map's values.
        for (Object comment : ((Map<?, ?>) AppHost.read("comments/1001")).values()) {
            if ("Tomás".equals(((Map<?, ?>) comment).get("authorName"))) {
                parent = ((Map<?, ?>) comment).get("parent");
            }
        }
        // For a json parent the stored parent is numeric and is compared through Number as a long.
        assertEquals(57L, ((Number) parent).longValue());
        host.pause().stop().destroy();
    }

    private static String text(Dialog dialog, int id) {
        // Reads a TextView inside the dialog as a plain string.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
