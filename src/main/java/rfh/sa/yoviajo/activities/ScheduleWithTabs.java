/*
 * Shows one bus schedule as a two-tab screen, "Horario" and "Comunidad", under a header that draws
 * the route stops parsed from the schedule title. The launching intent supplies the schedule id
 * and, optionally, its title, and both are passed as arguments to each tab fragment. The schedule
 * and partner arrive later through setSchedule and setPartner, and until the schedule is set, the
 * swap button and the share and favorite actions only show a wait toast. Views must be bound in
 * onCreate before setSchedule runs, because splitTitle writes to them.
 */
package rfh.sa.yoviajo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.Picasso;

import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.activities.base.TabbedScheduleActivity;
import rfh.sa.yoviajo.controller.UserOptionsController;
import rfh.sa.yoviajo.fragments.CommunityFragment;
import rfh.sa.yoviajo.fragments.ScheduleFragment;
import rfh.sa.yoviajo.model.Partner;
import rfh.sa.yoviajo.model.Schedule;
import rfh.sa.yoviajo.utilities.ApplicationController;
import rfh.sa.yoviajo.utilities.services.FavoritesService;

public class ScheduleWithTabs extends TabbedScheduleActivity
{
    /**
     * True when the intent carried an id but no title; in that case no branch of splitTitle shows
     * the swap button.
     */
    private boolean isComplementary = false;
    private int id;
    private String title;
    @BindView(R.id.swap) ImageButton swap;
    @BindView(R.id.title1) TextView title1;
    @BindView(R.id.title2) TextView title2;
    @BindView(R.id.title3) TextView title3;
    @BindView(R.id.circle1) ImageView circle1;
    @BindView(R.id.circle2) ImageView circle2;
    @BindView(R.id.circle3) ImageView circle3;
    @BindView(R.id.pager) ViewPager pager;
    @BindView(R.id.timeline1) ImageView timeline1;
    @BindView(R.id.timeline2) ImageView timeline2;
    @BindView(R.id.busImage) ImageView busImage;
    /**
     * Stops parsed from schedule.title by splitTitle; how many there are picks the header layout.
     */
    private String[] seperateTitle;
    // Route stops in the title are separated by en dashes or hyphens
    private String delimiter = "[\u2013-]+";
    private RelativeLayout view;
    /**
     * Null until setSchedule is called; every user action checks it before use.
     */
    private Schedule schedule;
    private Partner partner;
    private DatabaseReference firebase;
    private boolean isRequestDone = false;
    /**
     * Request code passed along with the share chooser.
     */
    private static final int SHARE_REQUEST_CODE = 235;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ButterKnife.bind(this);

        firebase = FirebaseDatabase.getInstance().getReference();
        view = (RelativeLayout) findViewById(R.id.headerView);
        Bundle params = getIntent().getExtras();

        // Without "idHorario" the id stays 0, the title stays null and isComplementary keeps its
        // false default.
        if (params.getInt("idHorario", -1) != -1) {

            id = params.getInt("idHorario");

            if (params.getString("tituloHorario") != null) {
                title = params.getString("tituloHorario");
                isComplementary = false;
            } else {
                // An intent built by the swap button carries only the id, so the screen it opens
                // lands here and never shows its own swap button.
                isComplementary = true;
            }
        }

        swap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (schedule != null) {
                    Intent intent = new Intent(ScheduleWithTabs.this, ScheduleWithTabs.class);
                    // Starts another instance of this activity for the schedule's complementaryId,
                    // leaving this one on the back stack.
                    intent.putExtra("idHorario", schedule.complementaryId);
                    startActivity(intent);
                } else {
                    showToast("Espera a que se cargue el horario");
                }
            }
        });
    }

    /**
     * Picasso loads partner.busPhoto into busImage asynchronously, so the image can appear after
     * this returns.
     */
    public void setPartner(Partner partner) {
        this.partner = partner;
        Picasso.with(this).load(partner.busPhoto).into(busImage);
    }

    /**
     * Stores the schedule and immediately redraws the header from its title, so the bound views
     * must already exist.
     */
    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
        splitTitle();
    }

    public void splitTitle() {
        int minHeight;

        // Example: "Centro – Norte" splits into "Centro " and " Norte" and takes the two-stop
        // case; a title with no dash gives one part and falls to default.
        seperateTitle = schedule.title.split(delimiter);

        // Views are only ever made visible here, never hidden, so a later call with fewer parts
        // leaves earlier stops and timelines showing.
        switch (seperateTitle.length) {
            case 2:
                String secondTitleCases = seperateTitle[1].trim();

                circle1.setVisibility(View.VISIBLE);
                title2.setVisibility(View.VISIBLE);
                circle2.setVisibility(View.VISIBLE);
                timeline1.setVisibility(View.VISIBLE);

                title1.setText(seperateTitle[0]);
                title2.setText(seperateTitle[1]);

                if (!isComplementary) {
                    swap.setVisibility(View.VISIBLE);
                }

                break;

            case 3:
                // Converts 146dp to pixels for the device density so the header is tall enough for
                // three stops; at density 2.0 this is 292px.
                minHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 146, this.getResources().getDisplayMetrics());
                view.setMinimumHeight(minHeight);

                secondTitleCases = seperateTitle[1].trim();
                String thirdTitleCases = seperateTitle[2].trim();

                circle1.setVisibility(View.VISIBLE);
                title2.setVisibility(View.VISIBLE);
                title3.setVisibility(View.VISIBLE);
                circle2.setVisibility(View.VISIBLE);
                circle3.setVisibility(View.VISIBLE);
                timeline1.setVisibility(View.VISIBLE);
                timeline2.setVisibility(View.VISIBLE);

                title1.setText(seperateTitle[0]);
                title2.setText(seperateTitle[1]);
                title3.setText(seperateTitle[2]);

                if (!isComplementary) {
                    swap.setVisibility(View.VISIBLE);
                }

                break;
            // One part, or four or more (for example "A-B-C-D"), shows the whole unsplit title
            // beside a single circle.
            default:
                title1.setText(schedule.title);

                circle1.setVisibility(View.VISIBLE);

                if (!isComplementary) {
                    swap.setVisibility(View.VISIBLE);
                }

                break;
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_schedule_with_tabs;
    }

    /**
     * Both tab fragments get the same id and title arguments; the title is null on a complementary
     * screen.
     */
    @Override
    protected Fragment getFirstFragment() {
        Fragment firstFragment = new ScheduleFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("id", id);
        arguments.putString("title", title);
        firstFragment.setArguments(arguments);
        return firstFragment;
    }

    @Override
    protected Fragment getSecondFragment() {
        Fragment secondFragment = new CommunityFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("id", id);
        arguments.putString("title", title);
        secondFragment.setArguments(arguments);
        return secondFragment;
    }

    @Override
    protected String getFirstFragmentTitle() {
        return "Horario";
    }

    @Override
    protected String getSecondFragmentTitle() {
        return "Comunidad";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_schedule_with_tabs, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Every branch still returns the superclass result, including for items handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {

            case android.R.id.home:
                // The home button simply closes this screen.
                finish();
                break;

            case R.id.share:
                doShare();
                break;

            case R.id.favorite:
                addToFavorites();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public void addToFavorites()
    {
        if (schedule != null) {
            // Saves the schedule through FavoritesService, confirms with a long toast, then logs
            // an "AddToFavorite" analytics event.
            FavoritesService favHelper = new FavoritesService();
            favHelper.saveToDatabase(this, schedule);
            Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.schedule_save_favs), Toast.LENGTH_LONG);
            toast.show();

            ApplicationController application = ApplicationController.getInstance();
            Tracker tracker = application.getDefaultTracker();
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Action")
                    .setAction("AddToFavorite")
                    .build());
        } else {
            showToast(getString(R.string.must_wait));
        }
    }

    private void doShare()
    {
        if (schedule != null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, schedule.title);
            shareIntent.putExtra(Intent.EXTRA_TEXT, schedule.url);

            // The chooser only opens here; the scoring and analytics below run straight away,
            // whether or not the user finishes sharing.
            startActivityForResult(Intent.createChooser(shareIntent, getString(R.string.share_schedule)), SHARE_REQUEST_CODE);

            // Only a signed-in user is scored: without one, userShare writes under the empty uid,
            // that is into the gamification and nicknames nodes themselves.
            if (ApplicationController.getInstance().getAuthenticationData().isAuthenticated()) {
                UserOptionsController userOptionsController = new UserOptionsController(this);
                userOptionsController.userShare();
            }

            ApplicationController application = ApplicationController.getInstance();
            Tracker tracker = application.getDefaultTracker();

            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Action")
                    .setAction("Share")
                    .build()
            );
        } else {
            showToast(getString(R.string.must_wait));
        }
    }

    private void showToast(String message)
    {
        Toast newToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        newToast.show();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        ApplicationController application = ApplicationController.getInstance();
        Tracker tracker = application.getDefaultTracker();

        // Sends a screen-view hit on every resume, including when returning from the share
        // chooser.
        tracker.setScreenName("Schedule Activity");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
