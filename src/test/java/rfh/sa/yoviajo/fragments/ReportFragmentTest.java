/*
 * Drives the report screen of the main activity from start to finish. setUp opens the drawer's
 * report item, and helpers fill fields, click buttons and feed gallery results back to the
 * fragment. The tests then inspect the mail files written under target/stubs-mail and the score
 * node in the realtime database. A send is detected by comparing the mail directory listing before
 * and after the click, so each test takes that listing before sending. The sending test also signs
 * the user in through the login preferences; the rejection test leaves the user signed out.
 */
package rfh.sa.yoviajo.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import rfh.sa.yoviajo.AppHost;
import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.activities.MainActivity;

/**
 * Drawer item 4: the report form, mailed to the SMTP stand-in, with the report points for a
 * signed-in user. It runs on native graphics, as the start command does, so that a picked image
 * file is decoded for real.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportFragmentTest {
    /**
     * Written as the signed-in uid; the same value keys nicknames/<uid>/totalScore, which is
     * checked at the end of the sending test.
     */
    private static final String UID = "U8JZpDE0iGXlD6gNCFbaEPFjbD0k";
    /**
     * Resolved against the working directory; each sent report appears here as one file that
     * parses as a MIME message.
     */
    private static final File MAIL = new File("target/stubs-mail");
    private ActivityController<MainActivity> controller;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        // setup() takes the activity through create, start and resume, so the drawer view exists
        // for the next lookup.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        NavigationView drawer = (NavigationView) activity.findViewById(R.id.navigation_view);
        // Selects the report item as if it were tapped, so the report fragment is on screen before
        // any test starts; idle then lets the fragment transaction finish.
        drawer.getMenu().performIdentifierAction(R.id.navigation_item_4, 0);
        AppHost.idle();
    }

    @After
    public void tearDown() {
        // Takes the activity down in lifecycle order, so the fragment and the listeners it
        // registered are released between tests.
        controller.pause().stop().destroy();
    }

    private void fill(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks and lets the click's debouncer re-enable clicks. */
    private void click(int id) {
        activity.findViewById(id).performClick();
        AppHost.idle();
    }

    private Set<String> mails() {
        // list() returns null while the directory does not exist yet, such as before the first
        // mail; the next line turns that into an empty set.
        String[] names = MAIL.list();
        return new HashSet<>(Arrays.asList(names == null ? new String[0] : names));
    }

    /** Picks a real image file for the slot as the gallery hands it back. */
    private void pickImage(int slot, String name) throws Exception {
        // The copy's file name becomes the attachment's name, so picking 71.png here later shows
        // up as an attachment named 71.png.
        File file = new File("target/report-images", name);
        file.getParentFile().mkdirs();
        // A real PNG from the app resources, so native graphics can decode it; REPLACE_EXISTING
        // lets repeated runs overwrite the earlier copy.
        Files.copy(new File("src/main/res/drawable/ic_bus_stop_marker.png").toPath(), file.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        Uri image = Uri.fromFile(file.getAbsoluteFile());
        click(slot);
        // Tapping the slot started a chooser intent; it is taken from the shadow and answered with
        // RESULT_OK and the file's Uri, which is how the fragment receives the pick.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image));
        AppHost.idle();
    }

    @Test
    public void sendsTheReportAndGivesThePoints() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the fragment already sees the user as signed in when
        // Send is pressed.
        app.getSharedPreferences(app.getString(R.string.login_prefs), Context.MODE_PRIVATE).edit()
                .putString("uid", UID).putBoolean("authenticated", true).commit();
        fill(R.id.edtScheduleName, "San José - Heredia");
        fill(R.id.edtName, "Ana");
        fill(R.id.edtEmail, "ana@correo.example");
        fill(R.id.edtDescription, "El bus de las 6 no pasó");
        pickImage(R.id.img1, "71.png");
        pickImage(R.id.img2, "72.png");
        // Removing slot 2's image hides its remove button; picking 73.png into the same slot
        // afterwards shows that a freed slot accepts a new image, so the mail carries 71 and 73
        // but not 72.
        click(R.id.btnRemoveImg2);
        assertEquals(View.GONE, activity.findViewById(R.id.btnRemoveImg2).getVisibility());
        pickImage(R.id.img2, "73.png");
        // Files left by earlier runs stay in the directory, so only the difference from this
        // snapshot counts as the new mail.
        final Set<String> before = mails();

        click(R.id.btnSend);
        // Sending finishes asynchronously; the wait ends only once a new file exists and the
        // success toast has been shown.
        AppHost.waitFor(() -> mails().size() > before.size()
                && app.getString(R.string.report_sent).equals(ShadowToast.getTextOfLatestToast()));
        Set<String> sent = mails();
        // Leaves only the new mail's name; a single send leaves one element to open.
        sent.removeAll(before);
        try (InputStream in = new FileInputStream(new File(MAIL, sent.iterator().next()))) {
            // A null session is enough to parse a stored message from a stream.
            MimeMessage mail = new MimeMessage(null, in);
            assertEquals("San José - Heredia", mail.getSubject());
            assertEquals("info@horarios.example", mail.getAllRecipients()[0].toString());
            Multipart parts = (Multipart) mail.getContent();
            assertEquals("El bus de las 6 no pasó\nReporte realizado por: Ana\nCorreo: ana@correo.example",
                    parts.getBodyPart(0).getContent().toString().replace("\r\n", "\n"));
            // One text part plus one part for each image still picked: 1 + 2 = 3.
            assertEquals(3, parts.getCount());
            assertEquals("71.png", parts.getBodyPart(1).getFileName());
            assertEquals("73.png", parts.getBodyPart(2).getFileName());
        }
        // The form is cleared, and the user has the report's 100 points.
        assertEquals("", ((EditText) activity.findViewById(R.id.edtDescription)).getText().toString());
        // A one-element array, so the anonymous listener can write the value it receives.
        final long[] score = {0};
        DatabaseReference total = FirebaseDatabase.getInstance().getReference().child("nicknames").child(UID)
                .child("totalScore");
        // A value listener fires with the current total and again on each change, so waiting for
        // 1350 also covers the report's 100 points landing after the first callback.
        ValueEventListener listener = total.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                score[0] = snapshot.getValue(Integer.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        AppHost.waitFor(() -> score[0] == 1350);
        // Detaching stops callbacks from reaching the test after it ends.
        total.removeEventListener(listener);
    }

    @Test
    public void refusesAnEmptyRequiredField() throws Exception {
        // Only the schedule name and description are filled; name and email stay empty.
        fill(R.id.edtScheduleName, "San José - Heredia");
        fill(R.id.edtDescription, "El bus de las 6 no pasó");
        Set<String> before = mails();
        // Validation runs on the click, so the assertions can follow the idle inside click().
        click(R.id.btnSend);
        // The name field's layout shows the per-field error, while the toast shows the form-level
        // message.
        assertEquals(activity.getString(R.string.required_field),
                ((TextInputLayout) activity.findViewById(R.id.tilName)).getError().toString());
        assertEquals(activity.getString(R.string.required_fields), ShadowToast.getTextOfLatestToast());
        // An unchanged listing means no mail was written.
        assertEquals(before, mails());
    }
}
