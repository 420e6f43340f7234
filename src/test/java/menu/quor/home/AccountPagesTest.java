/*
 * Robolectric tests for three account screens: the profile screen, the in-app web page with its
 * loading dialog and back/forward buttons, and the paged inbox message viewer. setUp starts a
 * server with Backend.start and registers one user, and tearDown stops it, so every test begins
 * from the same data. Each test drives a screen through its public fields and the Robolectric
 * shadows. It then checks both what the views show and what the server recorded, such as the
 * opened_messages list that openedOnServer reads back.
 */
package menu.quor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import garteto.AnimIds;
import garteto.ApiClient;
import garteto.DrawableIds;
import garteto.ResourceIds2;
import menu.quor.Backend;
import menu.quor.home.customwebview.CustomWebViewActivity;
import menu.quor.home.customwebview.CustomWebViewFragment;
import menu.quor.home.inboxfragment.HomeInboxMessageActivity;
import menu.quor.home.inboxfragment.InboxMessageFragment;
import menu.quor.profile.ProfileActivity;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AccountPagesTest {

    /**
     * Set in setUp and stopped in tearDown. Tests read and edit its lists directly to change what
     * later requests return.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Registration comes after start so the account exists on this server before any screen is
        // built.
        server = Backend.start();
        Backend.register("Ann", "ann@north.example.edu");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // The inbox as the app has it once its inbox has loaded, opened on a message.
    private static HomeInboxMessageActivity openInbox(long inboxid) throws InterruptedException {
        // The list is fetched and settled before the activity is built, so the screen can look up
        // the message with the given inboxid. The activity is then launched with fromHome set to
        // true.
        new ApiClient(null).getInboxMessages();
        Backend.settle();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeInboxMessageActivity.class)
                .putExtra("inboxid", inboxid).putExtra("fromHome", true);
        // setup() runs create, start and resume. The second settle lets whatever the screen sends
        // on opening reach the server before the caller asserts; for example, openInbox(7) is
        // expected to leave "7" in opened_messages.
        HomeInboxMessageActivity screen = Robolectric.buildActivity(HomeInboxMessageActivity.class, intent).setup().get();
        Backend.settle();
        return screen;
    }

    /**
     * Collects the inboxid of each record in the server's opened_messages list as a string, in
     * list order, so tests can compare against values like List.of("8", "9").
     */
    private List<String> openedOnServer() {
        List<String> opened = new ArrayList<>();
        for (JsonElement element : server.list("opened_messages")) {
            opened.add(element.getAsJsonObject().get("inboxid").getAsString());
        }
        return opened;
    }

    // The shown pages (fragments attached to the pager) by message id.
    private static InboxMessageFragment page(HomeInboxMessageActivity screen, long inboxid) {
        // Detached fragments are skipped so a page the pager has dropped is not returned. A null
        // result means no attached page has that id, which the check after withdrawing message 8
        // relies on.
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof InboxMessageFragment && !fragment.isDetached() && ((InboxMessageFragment) fragment).inboxId == inboxid) {
                return (InboxMessageFragment) fragment;
            }
        }
        return null;
    }

    /**
     * Returns the index of the first dot whose drawable was created from DrawableIds.dotActive, or
     * -1 if none is. The index follows the pager position: for example, 1 when the second of three
     * messages is shown.
     */
    private static int activeDot(HomeInboxMessageActivity screen) {
        for (int i = 0; i < screen.dotsLayout.getChildCount(); i++) {
            ImageView dot = (ImageView) screen.dotsLayout.getChildAt(i);
            if (shadowOf(dot.getDrawable()).getCreatedFromResId() == DrawableIds.dotActive) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void profileShowsUserAndPushHistoryIsTheInbox() throws Exception {
        // With fromCheckout false, back must finish the screen and queue the close_enter
        // transition. The second launch with shouldSlideBack expects the slide-back enter
        // transition instead.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("fromCheckout", false);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        assertEquals("Ann Tester", profile.nameText.getText().toString());
        assertEquals("ann@north.example.edu", profile.emailText.getText().toString());
        // The phone row is expected to be hidden (GONE) for this account rather than shown empty.
        assertEquals(View.GONE, profile.phoneText.getVisibility());
        assertEquals("North Campus", profile.campusText.getText().toString());
        profile.onBackPressed();
        assertTrue(profile.isFinishing());
        assertEquals(AnimIds.close_enter, shadowOf(profile).getPendingTransitionEnterAnimationResourceId());

        intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("shouldSlideBack", true);
        profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        profile.onBackPressed();
        assertEquals(AnimIds.slideBackEnter, shadowOf(profile).getPendingTransitionEnterAnimationResourceId());

        // Home's push history row opens the inbox on its first message.
        HomeInboxMessageActivity history = openInbox(7);
        // The title is shown upper-cased, the three messages give three pages, and only message 7
        // has been reported as opened.
        assertEquals("WELCOME", history.titleView.getText().toString());
        assertEquals(3, history.pagerAdapter.getCount());
        assertEquals(List.of("7"), openedOnServer());
    }

    @Test
    public void webPageWithTitleHistoryButtonsAndFirstPageHud() throws Exception {
        // first and second model a page and a link followed from it. The shadow history is filled
        // by hand with pushEntryToHistory so the back and forward state has entries to report.
        String first = "https://balance.campus.example/";
        String second = "https://balance.campus.example/history";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomWebViewActivity.class)
                .putExtra("url", first).putExtra("title", "Check balance").putExtra("showHud", true).putExtra("showBackForward", true);
        CustomWebViewActivity screen = Robolectric.buildActivity(CustomWebViewActivity.class, intent).setup().get();
        // The title extra appears upper-cased in the title bar.
        assertEquals("CHECK BALANCE", screen.titleView.getText().toString());
        CustomWebViewFragment fragment = (CustomWebViewFragment) screen.getSupportFragmentManager().findFragmentById(ResourceIds2.fragmentContainer);
        WebView web = fragment.webView;
        ShadowWebView shadow = shadowOf(web);
        assertEquals(first, shadow.getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // The page loads, then a link on it loads the next one.
        WebViewClient client = shadow.getWebViewClient();
        shadow.pushEntryToHistory(first);
        client.onPageStarted(web, first, null);
        // Because showHud is set, onPageStarted shows a ProgressDialog with the message
        // Loading..., and onPageFinished hides it.
        ProgressDialog hud = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(hud.isShowing());
        assertEquals("Loading...", shadowOf(hud).getMessage().toString());
        client.onPageFinished(web, first);
        assertFalse(hud.isShowing());
        // Only one history entry exists after the first page, so back stays disabled.
        assertFalse(fragment.backButton.isEnabled());
        shadow.pushEntryToHistory(second);
        client.onPageStarted(web, second, null);
        // getShownDialogs counts every dialog shown so far. The count stays at 1 after the second
        // onPageStarted, so the HUD appears only for the first page.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        client.onPageFinished(web, second);
        assertTrue(fragment.backButton.isEnabled());
        assertFalse(fragment.forwardButton.isEnabled());

        // onPageFinished is called by hand after the back click because the button states are
        // checked only after it. Afterwards back is off and forward is on, and forward then
        // returns to second.
        fragment.backButton.performClick();
        client.onPageFinished(web, web.getUrl());
        assertEquals(first, web.getUrl());
        assertFalse(fragment.backButton.isEnabled());
        assertTrue(fragment.forwardButton.isEnabled());
        fragment.forwardButton.performClick();
        assertEquals(second, web.getUrl());

        // Back on the screen itself finishes the activity rather than stepping back through the
        // web history.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());

        // A link with no title opens untitled.
        intent.putExtra("showBackForward", false).removeExtra("title");
        screen = Robolectric.buildActivity(CustomWebViewActivity.class, intent).setup().get();
        // Without a title extra the bar shows an empty string. With showBackForward false, the
        // whole controls row is GONE.
        assertEquals("", screen.titleView.getText().toString());
        fragment = (CustomWebViewFragment) screen.getSupportFragmentManager().findFragmentById(ResourceIds2.fragmentContainer);
        assertEquals(View.GONE, fragment.controlsLayout.getVisibility());
    }

    @Test
    public void inboxPagesMarkOpenedFollowDotsAndRebuild() throws Exception {
        // Opening on message 8 puts the pager on item 1, the second of three pages. It also
        // reports only 8 as opened and makes dot 1 the active one.
        HomeInboxMessageActivity screen = openInbox(8);
        assertEquals(1, screen.viewPager.getCurrentItem());
        assertEquals("TACO TUESDAY", screen.titleView.getText().toString());
        assertEquals(List.of("8"), openedOnServer());
        assertEquals(3, screen.dotsLayout.getChildCount());
        assertEquals(1, activeDot(screen));

        InboxMessageFragment taco = page(screen, 8);
        // JavaScript is expected to be enabled on message 8's page and disabled on message 7's, so
        // the setting is decided per page.
        assertTrue(taco.webView.getSettings().getJavaScriptEnabled());
        assertFalse(page(screen, 7).webView.getSettings().getJavaScriptEnabled());
        // The body goes through loadData as base64 with an explicit UTF-8 mime type. Decoding the
        // data as UTF-8 gives back the message HTML unchanged.
        ShadowWebView.LoadData loaded = shadowOf(taco.webView).getLastLoadData();
        assertEquals("base64", loaded.encoding);
        assertEquals("text/html; charset=utf-8", loaded.mimeType);
        assertEquals("<p>Two tacos for $5 today.</p>", new String(Base64.decode(loaded.data, Base64.DEFAULT), StandardCharsets.UTF_8));

        // Moving to item 2 retitles the screen, adds 9 after 8 in opened_messages, and makes dot 2
        // active.
        screen.viewPager.setCurrentItem(2);
        Backend.settle();
        assertEquals("EXAM WEEK HOURS", screen.titleView.getText().toString());
        assertEquals(List.of("8", "9"), openedOnServer());
        assertEquals(2, activeDot(screen));

        // Message 8 is withdrawn: the pages and dots follow the new list.
        server.list("inbox_messages").remove(1);
        // Removing index 1 drops message 8, the middle one. After the refetch there are two dots,
        // and the pager stays on message 9, which is now at position 1.
        new ApiClient(null).getInboxMessages();
        Backend.settle();
        assertEquals(2, screen.dotsLayout.getChildCount());
        assertEquals(1, screen.viewPager.getCurrentItem());
        assertEquals(1, activeDot(screen));
        assertNull(page(screen, 8));
        assertEquals("<p>The library cafe is open until 2am.</p>", page(screen, 9).message.body);

        // Index 1 is removed before index 0 so the second removal still finds an element. With the
        // list empty after the refetch, the screen finishes itself.
        server.list("inbox_messages").remove(1);
        server.list("inbox_messages").remove(0);
        new ApiClient(null).getInboxMessages();
        Backend.settle();
        assertTrue(screen.isFinishing());
    }
}
