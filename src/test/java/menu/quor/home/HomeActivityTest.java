/*
 * Robolectric tests of the home activity against a server that setUp starts with one registered
 * user and tearDown stops. Tests edit the campus or account record through campus() and account()
 * before opening Home. refreshUser carries account edits into the session, so the order is edit,
 * refresh, then open. open builds the activity and settles. tapDrawerRow fires a drawer menu item
 * and returns the next started intent, which is null when the tap only showed a dialog. Assertions
 * cover views, started intents, dialogs, and the server's records after logout or photo upload.
 */
package menu.quor.home;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;

import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import garteto.ApiClient;
import garteto.AppSession;
import garteto.ResourceIds2;
import garteto.User;
import menu.quor.Backend;
import menu.quor.StartSelectCampusActivity;
import menu.quor.home.customwebview.CustomWebViewActivity;
import menu.quor.home.inboxfragment.HomeInboxMessageActivity;
import menu.quor.more.PromoActivity;
import menu.quor.more.ReferralActivity;
import menu.quor.more.paymentmethods.PaymentMethodsActivity;
import menu.quor.more.receipts.ReceiptsAllActivity;
import menu.quor.more.support.SupportHomeActivity;
import menu.quor.profile.ProfileActivity;
import server.StandInServer;
import utilities.ImageCropper.CropImageActivity;

// Home's screen: tabs, drawer, logout, inbox, profile photo, session events, back.
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private StandInServer server;
    /**
     * The account returned by Backend.register. Its login_token is captured before logout so the
     * server can be searched for it afterwards.
     */
    private User user;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        user = Backend.register("Ann", "ann@north.example.edu");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Tests add properties to the returned record before the request that should see them.
     */
    private JsonObject account() {
        return server.find("users", "email", "ann@north.example.edu");
    }

    private JsonObject campus() {
        return server.find("campuses", "campusid", 1);
    }

    // The account as the server now has it, in the session.
    private void refreshUser() throws InterruptedException {
        new ApiClient(null).getUser();
        Backend.settle();
    }

    /**
     * Every test opens Home through this helper, so Backend.settle always follows the activity's
     * setup before any view is read.
     */
    private HomeActivity open() throws InterruptedException {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Backend.settle();
        return home;
    }

    /**
     * performIdentifierAction runs the item's handler as a tap would. getNextStartedActivity then
     * returns null when the row showed a dialog instead of starting a screen, as the
     * disabled-account and logout tests expect.
     */
    private Intent tapDrawerRow(HomeActivity home, int id) {
        home.navigationView.getMenu().performIdentifierAction(id, 0);
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Reads the text of a view inside a dialog by id. The cast assumes the view is a TextView.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void opensWithTheCampusTabsDrawerRowsAndHeader() throws Exception {
        HomeActivity home = open();

        // With the default campus there are four tabs and the first tab's title text is empty.
        // Here balanceText holds the campus name; the next test shows it changing to a balance
        // line under a campus feature.
        assertEquals(4, home.tabLayout.getTabCount());
        assertEquals("", home.titleText.getText().toString());
        assertEquals("Ann Tester", home.nameText.getText().toString());
        assertEquals("North Campus", home.balanceText.getText().toString());
        Menu drawer = home.navigationView.getMenu();
        // By default nav_balance is hidden and nav_payment is shown. custom_link1 carries a
        // campus-supplied title and is visible, while custom_link2 is not.
        assertFalse(drawer.findItem(ResourceIds2.nav_balance).isVisible());
        assertTrue(drawer.findItem(ResourceIds2.nav_payment).isVisible());
        assertEquals("Campus News", drawer.findItem(ResourceIds2.nav_custom_link1).getTitle().toString());
        assertTrue(drawer.findItem(ResourceIds2.nav_custom_link1).isVisible());
        assertFalse(drawer.findItem(ResourceIds2.nav_custom_link2).isVisible());
    }

    @Test
    public void campusFlagsDropTabsAndRowsAndShowTheBalance() throws Exception {
        // loyalty_version 0 together with the inbox-disabled feature cuts the tabs and pages from
        // four to two. The balance-cell feature shows the balance row, and the payment-methods
        // feature hides that row. A balance of 1250 is shown as $12.50, so the stored value counts
        // cents.
        campus().addProperty("loyalty_version", 0);
        campus().getAsJsonArray("features").add("FEA_MESSAGES_INBOX_DISABLED");
        campus().getAsJsonArray("features").add("FEA_MORE_CAMPUS_QUEENS_SHOWBALANCECELL");
        campus().getAsJsonArray("features").add("FEA_MORE_HIDEPAYMENTMETHODSCELL");
        account().addProperty("balance", 1250);
        // refreshUser runs before open so the session already holds the new balance when the
        // header is filled.
        refreshUser();
        HomeActivity home = open();

        assertEquals(2, home.tabLayout.getTabCount());
        assertEquals(2, home.pagerAdapter.getCount());
        assertEquals("Balance: $12.50", home.balanceText.getText().toString());
        assertTrue(home.navigationView.getMenu().findItem(ResourceIds2.nav_balance).isVisible());
        assertFalse(home.navigationView.getMenu().findItem(ResourceIds2.nav_payment).isVisible());
    }

    @Test
    public void switchingTabsChangesTitleAndTheRewardsTabLoadsTheLoyaltyData() throws Exception {
        HomeActivity home = open();
        // Points are set after Home opens. The rewards tab still shows 120, so the rewards data is
        // loaded when that tab is selected, which is why settle follows the selection.
        account().addProperty("points", 120);

        home.tabLayout.getTabAt(1).select();
        assertEquals("REORDER", home.titleText.getText().toString());
        home.tabLayout.getTabAt(2).select();
        Backend.settle();
        assertEquals("REWARDS", home.titleText.getText().toString());
        assertEquals(2, home.viewPager.getCurrentItem());
        assertEquals("120 Points", home.rewardsFragment.pointsText.getText().toString());
        // The first punch card row is a TextView giving the card name with earned and required
        // punches, 0 of 5 here.
        assertEquals("Coffee Card: 0 of 5 punches", ((TextView) home.rewardsFragment.punchCardsLayout.getChildAt(0)).getText().toString());
        home.tabLayout.getTabAt(3).select();
        assertEquals("INBOX", home.titleText.getText().toString());
        home.tabLayout.getTabAt(0).select();
        // On the first tab the title is INVISIBLE, so it keeps its space, and the logo is shown
        // instead.
        assertEquals(View.INVISIBLE, home.titleText.getVisibility());
        assertEquals(View.VISIBLE, home.logoImage.getVisibility());
    }

    @Test
    public void drawerRowsOpenTheirScreens() throws Exception {
        HomeActivity home = open();

        // The fromCheckout extra is read with a default of true, so a false result proves Home set
        // it. The invite row is checked the same way with shouldSlideBack.
        Intent profile = tapDrawerRow(home, ResourceIds2.nav_profile);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertFalse(profile.getBooleanExtra("fromCheckout", true));
        assertEquals(PaymentMethodsActivity.class.getName(), tapDrawerRow(home, ResourceIds2.nav_payment).getComponent().getClassName());
        Intent balance = tapDrawerRow(home, ResourceIds2.nav_balance);
        assertEquals(CustomWebViewActivity.class.getName(), balance.getComponent().getClassName());
        // nav_balance is hidden for this campus, yet firing it by id still opens the web page with
        // the title CHECK BALANCE.
        assertEquals("CHECK BALANCE", balance.getStringExtra("title"));
        assertEquals(ReceiptsAllActivity.class.getName(), tapDrawerRow(home, ResourceIds2.nav_receipts).getComponent().getClassName());
        assertEquals(PromoActivity.class.getName(), tapDrawerRow(home, ResourceIds2.nav_promo).getComponent().getClassName());
        Intent invite = tapDrawerRow(home, ResourceIds2.nav_invite);
        assertEquals(ReferralActivity.class.getName(), invite.getComponent().getClassName());
        assertFalse(invite.getBooleanExtra("shouldSlideBack", true));
        assertEquals(SupportHomeActivity.class.getName(), tapDrawerRow(home, ResourceIds2.nav_support).getComponent().getClassName());
        Intent link = tapDrawerRow(home, ResourceIds2.nav_custom_link1);
        assertEquals(CustomWebViewActivity.class.getName(), link.getComponent().getClassName());
        // The custom link row opens the in-app web page on the campus-configured URL, not the
        // browser.
        assertEquals("https://north.example.edu/news", link.getStringExtra("url"));
    }

    @Test
    public void aDisabledAccountGetsTheDialogInsteadOfProfileAndLogout() throws Exception {
        // is_disabled is refreshed into the session before open. Profile and logout then both
        // start nothing and show the same support message. The first dialog is dismissed so the
        // second check reads the dialog shown by the logout tap.
        account().addProperty("is_disabled", 1);
        refreshUser();
        HomeActivity home = open();

        assertNull(tapDrawerRow(home, ResourceIds2.nav_profile));
        assertEquals("Please contact support.", text(ShadowDialog.getLatestDialog(), android.R.id.message));
        ShadowDialog.getLatestDialog().dismiss();
        assertNull(tapDrawerRow(home, ResourceIds2.nav_logout));
        assertEquals("Please contact support.", text(ShadowDialog.getLatestDialog(), android.R.id.message));
    }

    @Test
    public void logOutEndsTheSessionOnTheServerAndStayHereKeepsHome() throws Exception {
        HomeActivity home = open();
        // The token is captured before logout so the server can be searched for it afterwards.
        String token = user.login_token;

        assertNull(tapDrawerRow(home, ResourceIds2.nav_logout));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("ARE YOU SURE?", text(dialog, ResourceIds2.title_text));
        // The negative button, followed by idling the main looper, closes the confirmation and
        // leaves Home running.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());

        tapDrawerRow(home, ResourceIds2.nav_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the positive button and settle, no server user has the old token. Home starts
        // campus selection and finishes, and the session no longer has a user.
        Backend.settle();
        assertNull(server.find("users", "login_token", token));
        assertEquals(StartSelectCampusActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertNull(AppSession.getInstance().getUser());
    }

    @Test
    public void anInvalidTokenClearsTheSessionAndOpensCampusSelection() throws Exception {
        HomeActivity home = open();
        // The server's token is changed while the session keeps the old one, so the next getUser
        // runs with a token the server no longer has. Home answers by clearing both user and
        // campus and returning to campus selection.
        account().addProperty("login_token", "ended-elsewhere");

        new ApiClient(null).getUser();
        Backend.settle();

        assertTrue(home.isFinishing());
        assertEquals(StartSelectCampusActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNull(AppSession.getInstance().getUser());
        assertNull(AppSession.getInstance().getCampus());
    }

    @Test
    public void aServerAskingForANewerBuildAsksOnceForTheUpdate() throws Exception {
        HomeActivity home = open();
        // With minimum_bundle_version at 2, a refresh raises the update prompt. Two refreshes add
        // only one shown dialog, so the prompt is not raised again.
        server.state.getAsJsonObject("app_settings").addProperty("minimum_bundle_version", 2);
        int shown = ShadowDialog.getShownDialogs().size();
        refreshUser();
        refreshUser();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Update Required", text(update, androidx.appcompat.R.id.alertTitle));
        // The positive button leads, after idling the looper, to an ACTION_VIEW intent.
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void inboxOpensMessagesAndLinksAndTheBadgeCountsUnread() throws Exception {
        HomeActivity home = open();
        // The badge starts at 3, one for each message in the seeded inbox.
        assertEquals("3", home.inboxBadge.getText().toString());
        assertEquals(View.VISIBLE, home.inboxBadge.getVisibility());

        home.tabLayout.getTabAt(3).select();
        // Row 1 opens message 7 in the message screen. Row 0 is a link message and opens an
        // ACTION_VIEW intent on its URL instead.
        home.inboxFragment.listView.performItemClick(null, 1, 1);
        Intent message = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeInboxMessageActivity.class.getName(), message.getComponent().getClassName());
        assertEquals(7L, message.getLongExtra("inboxid", 0));
        home.inboxFragment.listView.performItemClick(null, 0, 0);
        Intent link = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("https://north.example.edu/survey"), link.getData());

        // After all three ids are marked opened and the inbox is refetched, nothing is unread, so
        // the badge is GONE rather than showing 0.
        for (long inboxid : new long[] {7, 8, 9}) {
            new ApiClient(null).openedMessage(inboxid);
        }
        new ApiClient(null).getInboxMessages();
        Backend.settle();
        assertEquals(View.GONE, home.inboxBadge.getVisibility());
    }

    @Test
    public void profilePhotoIsCroppedUploadedAndShownInTheHeader() throws Exception {
        // The platform starts Picasso's provider (from the library's manifest) with the app.
        Robolectric.setupContentProvider(PicassoProvider.class, "menu.quor.com.squareup.picasso");
        HomeActivity home = open();

        // Tapping the photo asks for CAMERA first. The grant is recorded on the shadow application
        // and the result is delivered by hand with request code 1, after which Home starts the
        // cropper for result with request code 203.
        home.profileImage.performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        home.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult cropper = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), cropper.intent.getComponent().getClassName());
        assertEquals(203, cropper.requestCode);

        // The cropper as the user works it: a picture picked from the gallery, then CROP.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropper.intent).setup().get();
        // A 300 by 200 PNG written to the cropper's cache directory serves as the gallery pick.
        // Its file URI is returned below.
        File picked = new File(crop.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The cropper's own pick request is answered with RESULT_OK and the file URI, before CROP
        // is tapped.
        shadowOf(crop).receiveResult(shadowOf(crop).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        crop.cropButton.performClick();
        // The cropper's result code and intent go back to Home as the answer to request 203.
        // Settle then lets the upload reach the server.
        shadowOf(home).receiveResult(cropper.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        Backend.settle();

        // The server stores a picture_url under its photos path, and the session user holds the
        // same URL. profileImageContainer is GONE afterwards.
        String photo = account().get("picture_url").getAsString();
        assertTrue(photo.startsWith(server.url() + "photos/"));
        assertEquals(photo, AppSession.getInstance().getUser().picture_url);
        assertEquals(View.GONE, home.profileImageContainer.getVisibility());
    }

    @Test
    public void backClosesTheDrawerThenReturnsToTheFirstTab() throws Exception {
        HomeActivity home = open();

        // The drawer is opened without animation so it is open before the first back press.
        home.drawerLayout.openDrawer(GravityCompat.START, false);
        home.onBackPressed();
        // The drawer slides shut over the next frames.
        for (int frame = 0; frame < 40; frame++) {
            // Each frame advances the clock 16 ms and computeScroll moves the drawer one step. 40
            // frames cover 640 ms, and the final idle drains what is left.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            home.drawerLayout.computeScroll();
        }
        shadowOf(getMainLooper()).idle();
        assertFalse(home.drawerLayout.isDrawerOpen(GravityCompat.START));

        // Back from tab 2 returns the pager to tab 0 once two seconds have been idled. A further
        // back on tab 0 does not finish Home.
        home.tabLayout.getTabAt(2).select();
        home.onBackPressed();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, home.viewPager.getCurrentItem());
        home.onBackPressed();
        assertFalse(home.isFinishing());
    }
}
