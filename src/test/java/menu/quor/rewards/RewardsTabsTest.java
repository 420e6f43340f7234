/*
 * Drives the tabbed challenges and contests screens through Robolectric against the local server.
 * Each test registers the user or changes server rows, may sign in again so the session copies the
 * server's user and campus, then builds the activity, settles, reads rows of each tab's ListView
 * and taps them. setUp clears the challenges ChallengeFragment holds statically, so lists from one
 * test do not show in the next, and it starts the server that tearDown stops. Tabs are found
 * through the pager adapter's fragments by their position field, and taps go through
 * performItemClick so the screens' item handlers run as on a real tap.
 */
package menu.quor.rewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import garteto.ApiClient;
import menu.quor.Backend;
import menu.quor.R;
import menu.quor.more.ReferralActivity;
import menu.quor.more.paymentmethods.PaymentMethodsActivity;
import menu.quor.profile.ProfileActivity;
import server.StandInServer;

// The two tabbed rewards screens: challenges and contests, each with back.
@RunWith(RobolectricTestRunner.class)
public class RewardsTabsTest {

    /**
     * Set in setUp and stopped in tearDown; tests add orders, entries and user properties to it
     * directly.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        // Reset before each test because the fragment keeps its challenge list in static state
        // shared by every instance.
        ChallengeFragment.setChallenges(new ArrayList<>());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The server's record of the registered user; a change to it reaches the app only through a
     * later request, such as signInAgain.
     */
    private JsonObject serverUser() {
        return server.find("users", "email", "ann@north.example.edu");
    }

    // The session learns what the server holds, as at the next sign-in.
    private void signInAgain() throws Exception {
        new ApiClient(null).loginWithEmailAndPassword("ann@north.example.edu", "secret1");
        Backend.settle();
    }

    /**
     * Each tab fragment's root view is its ListView, so this cast holds; any other view throws
     * ClassCastException.
     */
    private static ListView list(View page) {
        return (ListView) page;
    }

    private static String row(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /**
     * Passes a freshly bound row view, with row as both position and id, which runs the list's
     * item click listener as a tap on that row would.
     */
    private static void tap(ListView list, int row) {
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    /**
     * Looks the tab up by the fragment's own position field rather than by its index in fragments;
     * if no fragment matches, the test fails with AssertionError.
     */
    private static ListView challengeTab(RewardsChallengesActivity activity, int position) {
        for (ChallengeFragment fragment : activity.pagerAdapter.fragments) {
            if (fragment.position == position) {
                return list(fragment.getView());
            }
        }
        throw new AssertionError("no tab " + position);
    }

    private static ListView contestTab(ContestsStoreActivity activity, int position) {
        for (ContestFragment fragment : activity.pagerAdapter.fragments) {
            if (fragment.position == position) {
                return list(fragment.getView());
            }
        }
        throw new AssertionError("no tab " + position);
    }

    @Test
    public void challengesShowProgressAndLeadToTheirTasks() throws Exception {
        Backend.register("Ann", "ann@north.example.edu");
        // Five orders complete the Regular challenge (5/5), and 40 points are put on the user
        // before sign-in so the session holds 40.
        for (int i = 0; i < 5; i++) {
            JsonObject order = new JsonObject();
            order.add("userid", serverUser().get("userid"));
            server.list("orders").add(order);
        }
        serverUser().addProperty("points", 40);
        signInAgain();

        RewardsChallengesActivity activity = Robolectric.buildActivity(RewardsChallengesActivity.class).setup().get();
        Backend.settle();

        // The header shows the 40 from sign-in, while by now the server balance is 140, 100 above
        // what was set; the tab titles carry the counts, four active and one completed.
        assertEquals("40", activity.pointsText.getText().toString());
        assertEquals("Active (4)", activity.tabLayout.getTabAt(0).getText().toString());
        assertEquals("Completed (1)", activity.tabLayout.getTabAt(1).getText().toString());
        ListView active = challengeTab(activity, 0);
        assertEquals("Complete your profile (0/1)", row(active, 0, R.id.title));
        assertEquals("Add your phone number to your profile.", row(active, 0, R.id.description));
        assertEquals("25", row(active, 0, R.id.points_text));
        ListView completed = challengeTab(activity, 1);
        assertEquals("Regular (5/5)", row(completed, 0, R.id.title));
        assertTrue(row(completed, 0, R.id.description).startsWith("Completed on "));
        assertEquals(140, serverUser().get("points").getAsInt());

        // Each active row leads to its own screen: profile, payment methods flagged as from
        // checkout, referral and the contests store; a completed row starts nothing.
        tap(active, 0);
        assertEquals(ProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        tap(active, 1);
        Intent payment = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentMethodsActivity.class.getName(), payment.getComponent().getClassName());
        assertTrue(payment.getBooleanExtra("fromCheckout", false));
        tap(active, 2);
        assertEquals(ReferralActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        tap(active, 3);
        assertEquals(ContestsStoreActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        tap(completed, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A disabled account gets the dialog instead of its payment methods.
        serverUser().addProperty("is_disabled", 1);
        signInAgain();
        tap(active, 1);
        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please contact support.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // Back returns to the first tab, then closes.
        activity.viewPager.setCurrentItem(1, false);
        activity.onBackPressed();
        assertEquals(0, activity.viewPager.getCurrentItem());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedChallengesFetchShowsTheMessageAndNoPointsWhereDisabled() throws Exception {
        Backend.register("Ann", "ann@north.example.edu");
        // Points are switched off for the campus and copied to the session by sign-in; expiring
        // the token afterwards makes the screen's own challenge fetch fail.
        server.find("campuses", "campusid", 1).addProperty("points_enabled", 0);
        signInAgain();
        serverUser().addProperty("login_token", "expired");

        RewardsChallengesActivity activity = Robolectric.buildActivity(RewardsChallengesActivity.class).setup().get();
        Backend.settle();

        // The failure gives a toast; the points text and icon are gone because of the campus
        // setting, not because of the failure.
        assertEquals("Please sign in again.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.pointsText.getVisibility());
        assertEquals(View.GONE, activity.pointsIcon.getVisibility());
    }

    // Turned, both screens are made again around their saved tabs: they still follow the lists.
    @Test
    public void tabsFollowTheListsAfterTurning() throws Exception {
        Backend.register("Ann", "ann@north.example.edu");
        // Both screens are built and recreated as on rotation; then a new entry for contest 1 is
        // added on the server, and both lists are fetched again through ApiClient rather than
        // through the screens.
        ActivityController<ContestsStoreActivity> contests = Robolectric.buildActivity(ContestsStoreActivity.class).setup();
        ActivityController<RewardsChallengesActivity> challenges = Robolectric.buildActivity(RewardsChallengesActivity.class).setup();
        Backend.settle();
        contests.recreate();
        challenges.recreate();
        Backend.settle();
        JsonObject entry = new JsonObject();
        entry.addProperty("contestid", 1);
        entry.add("userid", serverUser().get("userid"));
        server.list("contest_entries").add(entry);
        new ApiClient(null).getContests();
        new ApiClient(null).getChallenges();
        Backend.settle();
        // The recreated screens still show the refetched data: the user's contest 1 in the third
        // tab and the completed Try your luck challenge in the second.
        assertEquals("Free lunch for a week", row(contestTab(contests.get(), 2), 0, R.id.title));
        assertEquals("Try your luck (1/1)", row(challengeTab(challenges.get(), 1), 0, R.id.title));
    }

    @Test
    public void contestEntriesSpendPoints() throws Exception {
        Backend.register("Ann", "ann@north.example.edu");
        ContestsStoreActivity activity = Robolectric.buildActivity(ContestsStoreActivity.class).setup().get();
        Backend.settle();

        // Tabs 0, 1 and 2 hold two active contests, one in the second tab, and none of the user's
        // own.
        ListView active = contestTab(activity, 0);
        assertEquals(2, active.getAdapter().getCount());
        assertEquals("Free lunch for a week", row(active, 0, R.id.title));
        assertEquals("Movie night", row(contestTab(activity, 1), 0, R.id.title));
        assertEquals(0, contestTab(activity, 2).getAdapter().getCount());

        // With no points nothing is asked or sent.
        tap(active, 0);
        assertEquals("Sorry, you do not have enough points to enter this contest.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // After the 100-point promo the tap asks to spend 50; confirming leaves 50 on the server
        // and in the header, and the entry shows in the third tab as one of 100, one being the
        // user's.
        new ApiClient(null).applyPromo("BONUS100");
        Backend.settle();
        tap(active, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Enter this contest for 50 points?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.settle();

        assertEquals(50, serverUser().get("points").getAsInt());
        assertEquals(2, server.list("contest_entries").size());
        assertEquals("50", activity.pointsText.getText().toString());
        ListView mine = contestTab(activity, 2);
        assertEquals("1 of 100 entries, 1 yours", row(mine, 0, R.id.subtitle));

        // Someone else fills the hoodie contest first: the server refuses, and the lists reload.
        for (int i = 0; i < 2; i++) {
            JsonObject entry = new JsonObject();
            entry.addProperty("contestid", 2);
            entry.addProperty("userid", 99);
            server.list("contest_entries").add(entry);
        }
        tap(active, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.settle();
        // The server refuses the entry: points stay 50, and the reloaded lists move the full
        // contest out of the active tab (2 to 1) into the second tab (1 to 2).
        assertEquals("Sorry, this contest is full.", ShadowToast.getTextOfLatestToast());
        assertEquals(50, serverUser().get("points").getAsInt());
        assertEquals(1, active.getAdapter().getCount());
        assertEquals(2, contestTab(activity, 1).getAdapter().getCount());

        // Back from the third tab returns to tab 0 first, and a second back finishes.
        activity.viewPager.setCurrentItem(2, false);
        activity.onBackPressed();
        assertEquals(0, activity.viewPager.getCurrentItem());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
