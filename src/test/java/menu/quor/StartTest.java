/*
 * A fresh in-process server is started before each test through Backend.start and stopped after
 * it, so the session, ApiClient and broadcast singletons begin empty. Screens are built with
 * Robolectric, and their server calls are finished with Backend.settle before anything is checked.
 * Routing is read through next(), which takes the started intents one at a time in start order; a
 * further next() that returns null shows that only one screen was opened. choose and setOnServer
 * change session or server state that later launches and screens read.
 */
package menu.quor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;

import garteto.ApiClient;
import garteto.AppSession;
import garteto.Campus;
import garteto.ResourceIds2;
import menu.quor.home.HomeActivity;
import menu.quor.home.customwebview.CustomWebViewActivity;
import menu.quor.register.details.RegisterDetailsActivity;
import menu.quor.register.home.RegisterLDAPActivity;
import server.StandInServer;

// Start and onboarding: launch routing, campus choice, the welcome screen, Google sign-in and the
// progress HUD.
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Replaced for each test in setUp and stopped in tearDown.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Takes the oldest intent the application started and not yet taken, or null when none is
     * left. Each call uses up one intent, so tests call it once per screen they expect.
     */
    public static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    // The campus as the app has it from the server, chosen in the session.
    public static Campus choose(int campusid) throws InterruptedException {
        AppSession.getInstance().setBackendInstance("canada");
        // The list arrives asynchronously; settle lets the answer fill the session's campus list
        // before the loop reads it.
        new ApiClient(null).getCampusList();
        Backend.settle();
        for (Campus campus : AppSession.getInstance().getCampusList()) {
            if (campus.campusid == campusid) {
                AppSession.getInstance().setSelectedCampus(campus);
                return campus;
            }
        }
        // An unknown id fails the test instead of returning null.
        throw new AssertionError("no campus " + campusid);
    }

    // The server's account fields, and the session's user as the server now has it.
    private static void setOnServer(StandInServer server, String email, String key, int value) throws InterruptedException {
        // Edits the server's stored user record directly; the fetch that follows brings the change
        // into the session's user.
        server.find("users", "email", email).addProperty(key, value);
        new ApiClient(null).getUser();
        Backend.settle();
    }

    /**
     * Builds the start screen and settles its calls. It then checks that the screen finished
     * itself and started exactly one screen, and returns that screen's intent.
     */
    private Intent launch() throws InterruptedException {
        ActivityController<AppStartActivity> launch = Robolectric.buildActivity(AppStartActivity.class).setup();
        Backend.settle();
        assertTrue(launch.get().isFinishing());
        Intent route = next();
        assertNull(next());
        return route;
    }

    @Test
    public void aCallLeftUnansweredIsNotPendingInTheNextTest() throws Exception {
        // This call is never settled, so Backend.start must wait for its request and clear its
        // answer and its pending count; isBusy then reads false.
        new ApiClient(null).getCampusList(); // its answer is never handled here
        Backend.start().stop();
        assertFalse(ApiClient.isBusy());
    }

    @Test
    public void launchRoutesBySavedUser() throws Exception {
        // With no saved user, the launch routes to the campus picker.
        assertEquals(StartSelectCampusActivity.class.getName(), launch().getComponent().getClassName());

        // After registration the user is saved but the phone is unverified, so the launch opens
        // the details screen on its "phone" step.
        Backend.register("Ann", "ann@north.example.edu");
        Intent phone = launch();
        assertEquals(RegisterDetailsActivity.class.getName(), phone.getComponent().getClassName());
        assertEquals("phone", phone.getStringExtra("frag"));

        // Once the phone is verified, the launch asks for the email step.
        setOnServer(server, "ann@north.example.edu", "phone_verified", 1);
        assertEquals("emailverify", launch().getStringExtra("frag"));

        // With both verified the launch goes home, and the server's user record now holds a device
        // token that starts with "device-".
        setOnServer(server, "ann@north.example.edu", "email_verified", 1);
        assertEquals(HomeActivity.class.getName(), launch().getComponent().getClassName());
        assertTrue(server.find("users", "email", "ann@north.example.edu").get("device_token").getAsString().startsWith("device-"));
    }

    @Test
    public void choosingCampusOpensWelcome() throws Exception {
        // The picker loads the campus list on setup, so settle runs before the rows are read.
        StartSelectCampusActivity picker = Robolectric.buildActivity(StartSelectCampusActivity.class).setup().get();
        Backend.settle();
        ListView list = picker.findViewById(ResourceIds2.step_list);
        assertEquals(View.VISIBLE, picker.fragmentContainer.getVisibility());
        assertEquals("SELECT CAMPUS", picker.titleView.getText().toString());
        assertEquals("North Campus", list.getItemAtPosition(0));
        assertEquals("South Campus", list.getItemAtPosition(1));

        // With no row chosen, continue only shows a toast and starts no screen.
        picker.continueButton.performClick();
        assertEquals("Please select your campus.", ShadowToast.getTextOfLatestToast());
        assertNull(next());

        // Row 1 is South Campus; choosing it and continuing stores campus 2 and the "canada"
        // instance in the session.
        list.performItemClick(list.getChildAt(1), 1, 1);
        picker.continueButton.performClick();
        assertEquals(WelcomeActivity.class.getName(), next().getComponent().getClassName());
        assertEquals(2, AppSession.getInstance().getCampus().campusid);
        assertEquals("canada", AppSession.getInstance().getBackendInstance());
    }

    @Test
    public void welcomeShowsCampusOptionsAndPages() throws Exception {
        choose(1);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(View.VISIBLE, welcome.emailButtonContainer.getVisibility());
        assertEquals(View.VISIBLE, welcome.returningButtonContainer.getVisibility());
        assertEquals(View.VISIBLE, welcome.googleSignInContainer.getVisibility());
        assertEquals("Log In With North ID", welcome.campusSsoText.getText().toString());
        assertEquals(View.GONE, welcome.migrationContainer.getVisibility());
        assertEquals(Color.parseColor("#123C69"), ((android.graphics.drawable.ColorDrawable) welcome.rootLayout.getBackground()).getColor());
        assertNotNull(welcome.logoImage.getDrawable());

        welcome.campusSsoContainer.performClick();
        Intent ldap = next();
        assertEquals(RegisterLDAPActivity.class.getName(), ldap.getComponent().getClassName());
        // The campus sign-in opens the LDAP screen with from_reg set to "1".
        assertEquals("1", ldap.getStringExtra("from_reg"));

        // The clock is advanced a second so that this tap does not fall within the lock the
        // previous tap started.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        welcome.secondaryButton.performClick();
        Intent privacy = next();
        assertEquals(CustomWebViewActivity.class.getName(), privacy.getComponent().getClassName());
        // The privacy link is built from the current server's url, while the terms link below is a
        // full URL from the campus.
        assertEquals(server.url() + "legal/privacy", privacy.getStringExtra("url"));
        assertEquals("Privacy Policy", privacy.getStringExtra("title"));

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        welcome.primaryButton.performClick();
        assertEquals("https://north.example.edu/terms", next().getStringExtra("url"));

        // performClick runs the click listener even though the view is GONE for this campus; the
        // tap opens a market details link.
        welcome.migrationContainer.performClick();
        assertEquals("market://details?id=com.blackboard.mobileorder", next().getDataString());

        // A campus without the email and Google flags offers only its campus sign-in.
        choose(2);
        // A new welcome screen reads the campus chosen just before it.
        WelcomeActivity south = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(View.GONE, south.emailButtonContainer.getVisibility());
        assertEquals(View.GONE, south.optionsContainer.getVisibility());
        assertEquals(View.VISIBLE, south.campusSsoContainer.getVisibility());
    }

    // The sign-in result as Google's activity hands it back.
    private static Intent googleResult(String email) {
        // The id "g-" plus the email is what the server later stores as google_id.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("g-" + email, "id-token", email, "Gina Lee", "Gina", "Lee",
                null, 0L, "obfuscated", new HashSet<>());
        return new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
    }

    @Test
    public void googleSignInRegistersOrSignsIn() throws Exception {
        choose(1);
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        controller.pause().resume(); // back from Google's activity
        // The result is handed in directly with request code 9001.
        controller.get().onActivityResult(9001, Activity.RESULT_OK, googleResult("gina@north.example.edu"));
        Backend.settle();
        // A new Google account is registered and sent to the details screen, with no other screen
        // started.
        assertEquals(RegisterDetailsActivity.class.getName(), next().getComponent().getClassName());
        assertNull(next());
        assertEquals("g-gina@north.example.edu", server.find("users", "email", "gina@north.example.edu").get("google_id").getAsString());

        // Only the server record is changed; the second sign-in with the same email reads it and
        // goes home, and the single user shows that the account was reused.
        server.find("users", "email", "gina@north.example.edu").addProperty("phone_verified", 1);
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        again.onActivityResult(9001, Activity.RESULT_OK, googleResult("gina@north.example.edu"));
        Backend.settle();
        assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
        assertEquals(1, server.list("users").size());
    }

    @Test
    public void progressHudShowsWithColourAndCorners() throws Exception {
        choose(1);
        // The LDAP screen is opened as it is from registration.
        RegisterLDAPActivity ldap = Robolectric.buildActivity(RegisterLDAPActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RegisterLDAPActivity.class).putExtra("from_reg", "1")).setup().get();
        ldap.userIdInput.setText("asmith");
        ldap.passwordInput.setText("north123");
        ldap.loginButton.performClick();

        // The HUD is already showing right after the click, before the login call is settled.
        Dialog hud = ShadowDialog.getLatestDialog();
        assertTrue(hud.isShowing());
        GradientDrawable box = (GradientDrawable) hud.findViewById(ResourceIds2.hud_background).getBackground();
        assertEquals(ldap.getColor(garteto.ColorIds.defaultBackground), box.getColor().getDefaultColor());
        // The corner radius is 10 dp in pixels: at density 1.5 that is 15.
        assertEquals(10 * ldap.getResources().getDisplayMetrics().density, box.getCornerRadius(), 0.01);
        Backend.settle();
        // The HUD is dismissed once the login call is answered.
        assertTrue(!hud.isShowing());
    }
}
