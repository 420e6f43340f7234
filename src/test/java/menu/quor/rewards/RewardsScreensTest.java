/*
 * Drives four rewards screens through Robolectric against the local test server: each test seeds
 * server rows or session state, builds the activity, and reads its views and list rows. setUp
 * starts the server and registers the one user the tests act as, and tearDown stops it, so every
 * test begins from the same server data. Each ApiClient request and each lifecycle change is
 * followed by Backend.settle before any assertion reads its effect. The text and row helpers read
 * a TextView's string from a view or from a freshly bound adapter row.
 */
package menu.quor.rewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import garteto.ApiClient;
import garteto.AppSession;
import garteto.Cafeteria;
import garteto.PunchCard;
import menu.quor.Backend;
import menu.quor.R;
import server.StandInServer;

// The rewards screens without tabs: points history, punch card, level status, how it works.
@RunWith(RobolectricTestRunner.class)
public class RewardsScreensTest {

    /**
     * Set in setUp and stopped in tearDown; tests also edit its rows directly to change what later
     * requests see.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Backend.register("Ann", "ann@north.example.edu");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Throws ClassCastException if id names a view that is not a TextView, and
     * NullPointerException if parent holds no view with that id.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Asks the adapter for a new row view with no recycled view, so the text is read as the
     * adapter binds it, whether or not the ListView has laid that row out.
     */
    private static String row(ListView list, int row, int id) {
        return text(list.getAdapter().getView(row, null, list), id);
    }

    @Test
    public void pointsHistoryListsTheLedgerAndRefreshesOnResume() throws Exception {
        // Two ledger entries: the promo adds 100 points, then contest 1 spends 50. The list puts
        // the newest first, so the contest entry is row 0 and the promo row 1, each with a signed
        // point string.
        new ApiClient(null).applyPromo("BONUS100");
        Backend.settle();
        new ApiClient(null).submitContestEntry(1);
        Backend.settle();

        ActivityController<RewardsPointsHistoryActivity> controller = Robolectric.buildActivity(RewardsPointsHistoryActivity.class).setup();
        Backend.settle();
        RewardsPointsHistoryActivity activity = controller.get();
        assertEquals(2, activity.historyList.getAdapter().getCount());
        assertEquals("Contest entry: Free lunch for a week", row(activity.historyList, 0, R.id.title));
        assertEquals("-50", row(activity.historyList, 0, R.id.points_text));
        assertEquals("Promo code BONUS100", row(activity.historyList, 1, R.id.title));
        assertEquals("+100", row(activity.historyList, 1, R.id.points_text));

        // An entry made while the screen is showing appears only after pause and resume refetch
        // the ledger; it becomes row 0 and brings the count to 3.
        new ApiClient(null).submitContestEntry(2);
        Backend.settle();
        controller.pause().resume();
        Backend.settle();
        assertEquals(3, activity.historyList.getAdapter().getCount());
        assertEquals("Contest entry: Campus hoodie", row(activity.historyList, 0, R.id.title));

        // Changing the stored token on the server makes the next refetch fail, and the screen
        // reports this as a toast.
        server.find("users", "email", "ann@north.example.edu").addProperty("login_token", "expired");
        controller.pause().resume();
        Backend.settle();
        assertEquals("Please sign in again.", ShadowToast.getTextOfLatestToast());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.close_enter, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void punchCardShowsTheSelectedCard() {
        // The cafeteria list lets the card's location id 7 be named: Coffee Bar inside Main Hall,
        // hence the bulleted line and the singular heading below.
        Cafeteria hall = new Gson().fromJson("{cafeteriaid: 3, name: 'Main Hall', locations: [{locationid: 7, cafeteriaid: 3, name: 'Coffee Bar'}]}", Cafeteria.class);
        AppSession.getInstance().setCafeterias(Arrays.asList(hall));
        // The empty subtitle, redeem description and cover URL each hide their view; 12 punches
        // are laid out five to a row, giving rows of 5, 5 and 2.
        AppSession.getInstance().selectedPunchCard = new Gson().fromJson("{punchid: 4, name: 'Coffee Card', subtitle: '',"
                + " earn_description: 'One punch per coffee.', redeem_description: '', other_description: 'Any size.',"
                + " cover_image_url: '', locationids: [7], number_of_punches: 12, number_of_punches_earned: 7,"
                + " number_of_rewards_available: 2}", PunchCard.class);

        RewardsPunchCardDetailsActivity activity = Robolectric.buildActivity(RewardsPunchCardDetailsActivity.class).setup().get();
        View screen = activity.findViewById(android.R.id.content);
        assertEquals("COFFEE CARD", activity.titleText.getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.subtitle).getVisibility());
        assertEquals("2 Rewards Available!", text(screen, R.id.available_rewards));
        assertEquals(View.GONE, screen.findViewById(R.id.cover_image).getVisibility());
        assertEquals("One punch per coffee.", text(screen, R.id.earn_text));
        assertEquals(View.GONE, screen.findViewById(R.id.redeem_layout).getVisibility());
        assertEquals("Any size.", text(screen, R.id.other_text));
        assertEquals("\u2022 Coffee Bar (Main Hall)", text(screen, R.id.locations_text));
        assertEquals("APPLICABLE LOCATION", text(screen, R.id.locations_title));
        assertEquals(5, activity.row1Layout.getChildCount());
        assertEquals(5, activity.row2Layout.getChildCount());
        assertEquals(2, activity.row3Layout.getChildCount());
        // In row 2, index 1 is the seventh punch overall (5 + 2), the last of the 7 earned, and
        // index 2 is the eighth, the first empty one.
        assertEquals(R.drawable.punch_earned, punch(activity.row2Layout, 1));
        assertEquals(R.drawable.punch_empty, punch(activity.row2Layout, 2));

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Returns the drawable resource id that the ImageView at index was created from, read through
     * its Robolectric shadow.
     */
    private static int punch(LinearLayout row, int index) {
        return shadowOf(((ImageView) row.getChildAt(index)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void levelStatusShowsTheCampusLevelsAndLeadsToHowItWorks() throws Exception {
        // With the bonus at 0 the campus gets no consecutive-days row; sign-in copies the campus
        // into the session before the screen is built.
        server.find("campuses", "campusid", 1).addProperty("points_consecutivedays_bonus", 0);
        new ApiClient(null).loginWithEmailAndPassword("ann@north.example.edu", "secret1");
        Backend.settle();
        RewardsLevelStatusActivity activity = Robolectric.buildActivity(RewardsLevelStatusActivity.class).setup().get();
        assertEquals("CURRENT (2)", activity.currentLevelText.getText().toString());
        assertEquals("NEXT (3)", activity.nextLevelText.getText().toString());
        // overview, order, reorder, rate, messages: no consecutive-days bonus on this campus
        assertEquals(5, activity.levelList.getAdapter().getCount());
        // Row 1 is the order action: 10 points at the current level and 12 at the next.
        assertEquals("ORDER", row(activity.levelList, 1, R.id.title));
        assertEquals("10", row(activity.levelList, 1, R.id.current_points));
        assertEquals("12", row(activity.levelList, 1, R.id.next_points));
        assertEquals("RATE ORDER", row(activity.levelList, 3, R.id.title));

        activity.moreInfoLayout.performClick();
        assertEquals(RewardsHowActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void howItWorksPagesWithDots() throws Exception {
        // The platform starts Picasso's provider (from the library's manifest) with the app.
        Robolectric.setupContentProvider(PicassoProvider.class, "menu.quor.com.squareup.picasso");
        // Three step views with one dot per page, and the first dot starts active.
        RewardsHowActivity activity = Robolectric.buildActivity(RewardsHowActivity.class).setup().get();
        Backend.settle();
        assertEquals(3, activity.stepsLayout.getChildCount());
        assertEquals(R.drawable.activeDot, shadowOf(activity.dotViews[0].getDrawable()).getCreatedFromResId());
        assertEquals("ORDER & EARN POINTS", text(activity.pagerAdapter.fragments.get(0).getView(), R.id.title));

        // Jumping straight to the third page moves the active dot from index 0 to index 2, and by
        // then the pager has created that page's fragment view.
        activity.viewPager.setCurrentItem(2, false);
        Backend.settle();
        assertEquals(R.drawable.inactiveDot, shadowOf(activity.dotViews[0].getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.activeDot, shadowOf(activity.dotViews[2].getDrawable()).getCreatedFromResId());
        assertEquals("LEVEL UP & EARN FASTER", text(activity.pagerAdapter.fragments.get(2).getView(), R.id.title));

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
