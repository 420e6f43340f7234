package menu.quor.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import garteto.ApiClient;
import garteto.AppSession;
import garteto.ResourceIds2;
import menu.quor.Backend;
import menu.quor.StartTest;
import menu.quor.WelcomeActivity;
import menu.quor.home.HomeActivity;
import menu.quor.more.support.SupportHomeActivity;
import menu.quor.register.details.RegisterDetailsActivity;
import server.StandInServer;

// Onboarding: the registration steps.
@RunWith(RobolectricTestRunner.class)
public class RegisterDetailsTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        StartTest.choose(1);
        new ApiClient(null).getAffiliationsWithCampus(1);
        Backend.register("Ann", "ann@north.example.edu");
    }

    @After
    public void tearDown() {
        // Stops the server after each test.
        server.stop();
    }

    private JsonObject ann() {
        return server.find("users", "email", "ann@north.example.edu");
    }

    // The code the server sent to Ann's phone or email.
    private String code(String kind) {
        // Returns the first stored code whose kind matches and whose userid equals Ann's; the
        // userids are compared as JSON elements. With no such code it throws AssertionError.
        for (JsonElement element : server.list("verification_codes")) {
            JsonObject code = element.getAsJsonObject();
            if (code.get("kind").getAsString().equals(kind) && code.get("userid").equals(ann().get("userid"))) {
                return code.get("code").getAsString();
            }
        }
        throw new AssertionError("no " + kind + " code");
    }

    /**
     * Settles first so the step's list has its rows, then clicks the row with no view, passing the
     * row index as both position and id.
     */
    private static void pick(RegisterDetailsActivity steps, String tag, int row) throws InterruptedException {
        Backend.settle();
        ListView list = steps.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(ResourceIds2.step_list);
        list.performItemClick(null, row, row);
        Backend.settle();
    }

    @Test
    public void stepsFromAffiliationToHome() throws Exception {
        RegisterDetailsActivity steps = Robolectric.buildActivity(RegisterDetailsActivity.class).setup().get();
        steps.onBackPressed(); // blocked on the first step
        assertNotNull(steps.getSupportFragmentManager().findFragmentByTag("Affiliations"));
        assertEquals("AFFILIATION", steps.titleView.getText().toString());

        steps.faqBar.performClick();
        assertEquals(SupportHomeActivity.class.getName(), StartTest.next().getComponent().getClassName());

        // Affiliation row 0 and program row 1 end up stored as affiliationid 1 and programid 2, as
        // the final assertions check.
        pick(steps, "Affiliations", 0);
        pick(steps, "Programs", 1);
        // The formatted number is shown back, and later stored, as its digits only: 5195550199.
        SignInTest.fill(steps, "(519) 555-0199");
        TextView message = steps.getSupportFragmentManager().getFragments().get(0).getView().findViewById(ResourceIds2.step_message);
        assertEquals("Enter the code we sent to 5195550199.", message.getText().toString());
        // A wrong code keeps the user on the phone step with a toast; the stored code then moves
        // them on to the promo step.
        SignInTest.fill(steps, "0000x");
        assertEquals("The code is not correct. Please try again.", ShadowToast.getTextOfLatestToast());
        SignInTest.fill(steps, code("phone"));
        assertEquals("PROMO CODE", steps.titleView.getText().toString());
        steps.onBackPressed(); // blocked on the promo step
        assertTrue(steps.getSupportFragmentManager().findFragmentByTag("Promo").isVisible());
        // A $5.00 credit is stored as 500, which the later assertion on `credit` checks.
        SignInTest.fill(steps, "WELCOME5");
        assertEquals("$5.00 credit has been added to your account.", ShadowToast.getTextOfLatestToast());

        // The Permissions step's secondary button ends the flow and opens Home; only after it
        // settles are all the stored fields checked together.
        steps.getSupportFragmentManager().findFragmentByTag("Permissions").getView().findViewById(ResourceIds2.step_secondary).performClick();
        Backend.settle();
        assertEquals(HomeActivity.class.getName(), StartTest.next().getComponent().getClassName());
        assertEquals(1, ann().get("affiliationid").getAsInt());
        assertEquals(2, ann().get("programid").getAsInt());
        assertEquals(1, ann().get("phone_verified").getAsInt());
        assertEquals("5195550199", ann().get("phone").getAsString());
        assertEquals(500, ann().get("credit").getAsInt());
        assertEquals(1, ann().get("registration_complete").getAsInt());
    }

    // Turned while open, the screen keeps its step and the FAQ bar still opens support.
    @Test
    public void faqBarAnswersAfterRotation() throws Exception {
        // recreate() destroys the activity and builds it again, as a rotation does, before the
        // step and the FAQ bar are checked.
        RegisterDetailsActivity steps = Robolectric.buildActivity(RegisterDetailsActivity.class).setup().recreate().get();
        assertNotNull(steps.getSupportFragmentManager().findFragmentByTag("Affiliations"));
        steps.faqBar.performClick();
        assertEquals(SupportHomeActivity.class.getName(), StartTest.next().getComponent().getClassName());
    }

    @Test
    public void emailStepVerifiesOrSignsOut() throws Exception {
        // The server marks the phone verified, and getUser refetches so the session's user also
        // has it before the email step opens.
        ann().addProperty("phone_verified", 1);
        new ApiClient(null).getUser();
        Backend.settle();
        // The "frag" extra opens the screen directly at the email verification step.
        Intent emailStep = new Intent(RuntimeEnvironment.getApplication(), RegisterDetailsActivity.class).putExtra("frag", "emailverify");
        ActivityController<RegisterDetailsActivity> first = Robolectric.buildActivity(RegisterDetailsActivity.class, emailStep).setup();
        Backend.settle();
        // The secondary button here signs out: Welcome is started, this screen finishes, and the
        // session has no user.
        first.get().getSupportFragmentManager().findFragmentByTag("emailverify").getView().findViewById(ResourceIds2.step_secondary).performClick();
        assertEquals(WelcomeActivity.class.getName(), StartTest.next().getComponent().getClassName());
        assertTrue(first.get().isFinishing());
        assertNull(AppSession.getInstance().getUser());
        // The first screen is paused before a second one is built with the same intent.
        first.pause();

        // After logging in again, typing the stored email code sets email_verified and moves on to
        // the Promo step.
        new ApiClient(null).loginWithEmailAndPassword("ann@north.example.edu", "secret1");
        Backend.settle();
        RegisterDetailsActivity steps = Robolectric.buildActivity(RegisterDetailsActivity.class, emailStep).setup().get();
        SignInTest.fill(steps, code("email"));
        assertEquals(1, ann().get("email_verified").getAsInt());
        assertNotNull(steps.getSupportFragmentManager().findFragmentByTag("Promo"));
    }
}
