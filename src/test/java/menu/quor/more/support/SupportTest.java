/*
 * Robolectric tests of the support screens: the FAQ list grouped under section headers, the paged
 * FAQ viewer with its dots and prev/next buttons, the support email chooser and the close
 * transitions. Each test starts its own Backend server in setUp, registers a user, and opens
 * SupportHomeActivity through openSupport, which settles so the FAQ rows are present before
 * anything is read. openFaq builds on openSupport by tapping a list row and launching the intent
 * that tap queued, so the FAQ tests depend on the row order that listsCampusFaqsUnderTheirSections
 * asserts. The helpers read state straight off activity fields such as itemList, pagerAdapter and
 * dotsContainer rather than searching the view tree.
 */
package menu.quor.more.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import garteto.AnimIds;
import garteto.ApiClient;
import garteto.ResourceIds2;
import menu.quor.Backend;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    /**
     * Replaced for every test; tests also edit its stored lists directly, as with
     * server.list("campuses"), to change what the next screen load receives.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        // Runs after every test, pass or fail, pairing with the start in setUp.
        server.stop();
    }

    private static void registerAtSouthCampus() throws InterruptedException {
        // Registers through the app's client with a trailing argument of 2; later assertions
        // expect South Campus details for this user, and it becomes the current user for the
        // screens opened after it.
        new ApiClient(null).registerWithEmail("Bo", "Tester", "bo@south.example.edu", "secret1", 2);
        // Waits for the registration call to be answered, so a following openSupport sees the new
        // session.
        Backend.settle();
    }

    // Support as the app opens it (no extras), once its FAQs have arrived.
    private static SupportHomeActivity openSupport() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SupportHomeActivity.class);
        // setup() takes the activity through create, start and resume, which sends the FAQ
        // request; its answer only lands during Backend.settle, so callers must not read the list
        // before this returns.
        SupportHomeActivity activity = Robolectric.buildActivity(SupportHomeActivity.class, intent).setup().get();
        Backend.settle();
        return activity;
    }

    // The rows the list shows: "# name" for a section header, the question for a FAQ.
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // The null check on the adapter turns a screen that has not set one yet into an empty list
        // instead of an exception.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView question = row.findViewById(ResourceIds2.faq_question);
            // Header rows have no faq_question view, so a null lookup marks a header and the row
            // itself is read as a TextView; for example, the Ordering header becomes "# Ordering".
            rows.add(question == null ? "# " + ((TextView) row).getText() : question.getText().toString());
        }
        return rows;
    }

    private static void tapRow(SupportHomeActivity activity, int position) {
        ListView list = activity.itemList;
        // performItemClick needs a row view, so one is built through the adapter; position is
        // passed as both position and id, matching the indexes the rows helper reports.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    // The FAQ screen as Support opens it for the FAQ in the given row.
    private static SupportFAQActivity openFaq(int row) throws InterruptedException {
        SupportHomeActivity home = openSupport();
        tapRow(home, row);
        // getNextStartedActivity removes the intent it returns, so the tap's intent can be taken
        // only once per test.
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Building the FAQ screen from that intent gives it the faqid extra exactly as the home
        // screen set it.
        SupportFAQActivity activity = Robolectric.buildActivity(SupportFAQActivity.class, intent).setup().get();
        Backend.settle();
        return activity;
    }

    private static String shownQuestion(SupportFAQActivity activity) {
        // Reads whatever fragment the adapter reports as current, so it only reflects the target
        // page after animate has run.
        return activity.pagerAdapter.getCurrentFragment().questionView.getText().toString();
    }

    private static int highlightedDot(SupportFAQActivity activity) {
        int highlighted = -1;
        for (int i = 0; i < activity.dotsContainer.getChildCount(); i++) {
            if (((ImageView) activity.dotsContainer.getChildAt(i)).getColorFilter() != null) {
                // Fails as soon as a second dot carries a color filter, so the result is the
                // single highlighted index, or -1 when none is.
                assertEquals(-1, highlighted);
                highlighted = i;
            }
        }
        return highlighted;
    }

    // Runs the pager's page animation to its end, frame by frame as the screen draws it.
    private static void animate(View pager) {
        // Sixty frames of 16 ms cover about 960 ms; computeScroll is called by hand each frame
        // because nothing draws during the test, and it is what advances the pager's scroller.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
    }

    // A finger drag across the pager, from and to the given fractions of its width.
    private static void swipe(View pager, float from, float to) {
        long down = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        // Every event shares this down time, so the pager treats the ten moves and the up as one
        // gesture.
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, pager.getWidth() * from, y, 0));
        for (int step = 1; step <= 10; step++) {
            // Ten equal steps between the fractions, each sent 10 ms after the previous one; from
            // 0.2 to 0.8 each step adds 0.06 of the width.
            float x = pager.getWidth() * (from + (to - from) * step / 10);
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The up comes 10 ms after the last move, at the end fraction.
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, pager.getWidth() * to, y, 0));
        // Lets the pager finish settling on the page the drag chose before the caller reads it.
        animate(pager);
    }

    @Test
    public void listsCampusFaqsUnderTheirSections() throws Exception {
        Backend.register("Ann", "ann@north.example.edu");
        SupportHomeActivity activity = openSupport();

        assertEquals("SUPPORT", activity.titleView.getText().toString());
        assertEquals(List.of("# Ordering", "How do I place an order?", "Can I cancel an order?",
                "# Rewards", "How do I earn points?", "# Account", "How do I change my password?"), rows(activity.itemList));
        View lastOfOrdering = activity.itemList.getAdapter().getView(2, null, activity.itemList);
        // Row 2 is the last FAQ under Ordering, so its divider is hidden before the Rewards
        // header.
        assertEquals(View.GONE, lastOfOrdering.findViewById(ResourceIds2.faq_divider).getVisibility());
    }

    @Test
    public void pointsDisabledCampusHidesRewardsSectionAndRefusalIsShown() throws Exception {
        registerAtSouthCampus();
        List<String> shown = List.of("# Ordering", "Where can I pick up my order?");
        // This campus shows only the Ordering section, with no Rewards section.
        assertEquals(shown, rows(openSupport().itemList));

        // Removing the campus at index 1 from the server's list makes the next open refuse support
        // with a toast.
        server.list("campuses").remove(1);
        SupportHomeActivity again = openSupport();
        assertEquals("Support is not available for this campus.", ShadowToast.getTextOfLatestToast());
        // After the refusal the list still shows the same rows as the first open.
        assertEquals(shown, rows(again.itemList));
    }

    @Test
    public void tappingFaqRowOpensThatFaqAndSectionRowNothing() throws Exception {
        Backend.register("Ann", "ann@north.example.edu");
        SupportHomeActivity activity = openSupport();

        // Row 3 is the Rewards header: tapping it starts no screen.
        tapRow(activity, 3);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Row 2 is the cancel question; its intent carries faqid 102 and the home screen sets
        // open_enter as the entering transition.
        tapRow(activity, 2);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(SupportFAQActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(102L, opened.getLongExtra("faqid", 0));
        assertEquals(AnimIds.open_enter, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void pagesThroughFaqsWithButtonsAndSwipes() throws Exception {
        Backend.register("Ann", "ann@north.example.edu");
        // Row 2 opens on page 1 of four: the FAQs sit at list rows 1, 2, 4 and 6, which map to
        // pages 0 to 3.
        SupportFAQActivity activity = openFaq(2);

        assertEquals("ORDERING", activity.titleView.getText().toString());
        assertEquals("Can I cancel an order?", shownQuestion(activity));
        assertEquals(4, activity.dotsContainer.getChildCount());
        assertEquals(1, highlightedDot(activity));
        assertTrue(activity.prevButton.isEnabled() && activity.nextButton.isEnabled());

        // Two clicks take page 1 to page 3 before any animation runs; the title then follows that
        // page's section and next disables on the last page.
        activity.nextButton.performClick();
        activity.nextButton.performClick();
        animate(activity.pager);
        assertEquals("ACCOUNT", activity.titleView.getText().toString());
        assertEquals("How do I change my password?", shownQuestion(activity));
        assertEquals(3, highlightedDot(activity));
        assertFalse(activity.nextButton.isEnabled());

        // Dragging rightward from 0.2 to 0.8 of the width goes back one page, from index 3 to 2.
        swipe(activity.pager, 0.2f, 0.8f);
        assertEquals(2, activity.pager.getCurrentItem());
        assertEquals("REWARDS", activity.titleView.getText().toString());
        assertEquals("How do I earn points?", shownQuestion(activity));
        assertEquals(2, highlightedDot(activity));
        assertTrue(activity.prevButton.isEnabled() && activity.nextButton.isEnabled());

        // Two clicks back from page 2 reach page 0, where prev disables while next stays enabled.
        activity.prevButton.performClick();
        activity.prevButton.performClick();
        animate(activity.pager);
        assertEquals("How do I place an order?", shownQuestion(activity));
        assertEquals(0, highlightedDot(activity));
        assertFalse(activity.prevButton.isEnabled());
        assertTrue(activity.nextButton.isEnabled());
    }

    private static Intent emailOf(Activity activity) {
        // Checks the chooser wrapper and the send intent inside it, then returns the inner intent
        // for the caller's recipient, subject and body checks.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Email Support", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("message/rfc822", email.getType());
        return email;
    }

    @Test
    public void emailsSupportFromEitherScreen() throws Exception {
        Backend.register("Ann", "ann@north.example.edu");
        SupportHomeActivity home = openSupport();
        home.contactLayout.performClick();
        Intent email = emailOf(home);
        assertArrayEquals(new String[] {"dining@north.example.edu"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("App Support - id: 1", email.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = email.getStringExtra(Intent.EXTRA_TEXT);
        // Body lines are separated by CRLF; the user id also appears in the subject.
        assertTrue(body, body.contains("Campus: North Campus\r\nName: Ann Tester\r\nEmail: ann@north.example.edu\r\nId: 1\r\n"));
        // The body ends with the app version and the device's Android release and SDK level,
        // joined by " - ".
        assertTrue(body, body.contains("App Version: 1.2.1\r\nOS Version: " + Build.VERSION.RELEASE + " - " + Build.VERSION.SDK_INT));

        // The second registration makes that user current, with id 2, so the FAQ screen opened
        // next sends to a different recipient for that campus.
        registerAtSouthCampus();
        SupportFAQActivity faq = openFaq(1);
        faq.contactLayout.performClick();
        email = emailOf(faq);
        assertArrayEquals(new String[] {"help@app-vendor.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("App Support - id: 2", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Campus: South Campus\r\nName: Bo Tester\r\n"));
    }

    @Test
    public void backClosesEitherScreenWithItsAnimation() throws Exception {
        Backend.register("Ann", "ann@north.example.edu");
        SupportFAQActivity faq = openFaq(1);
        // The FAQ screen closes with its own pair of transitions, close_enter and close_exit, set
        // while it finishes.
        faq.onBackPressed();
        assertTrue(faq.isFinishing());
        assertEquals(AnimIds.close_enter, shadowOf(faq).getPendingTransitionEnterAnimationResourceId());
        assertEquals(AnimIds.close_exit, shadowOf(faq).getPendingTransitionExitAnimationResourceId());

        SupportHomeActivity home = openSupport();
        // The home screen uses a different pair, back_enter and back_exit.
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertEquals(AnimIds.back_enter, shadowOf(home).getPendingTransitionEnterAnimationResourceId());
        assertEquals(AnimIds.back_exit, shadowOf(home).getPendingTransitionExitAnimationResourceId());
    }
}
