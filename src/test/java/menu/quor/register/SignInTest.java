package menu.quor.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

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

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import garteto.ApiClient;
import garteto.AppSession;
import garteto.ResourceIds2;
import menu.quor.Backend;
import menu.quor.StartTest;
import menu.quor.home.HomeActivity;
import menu.quor.more.support.SupportHomeActivity;
import menu.quor.register.details.RegisterDetailsActivity;
import menu.quor.register.home.RegisterCampusSSOActivity;
import menu.quor.register.home.RegisterHomeActivity;
import menu.quor.register.home.RegisterLDAPActivity;
import menu.quor.register.home.RegisterLoginActivity;
import server.StandInServer;

// Onboarding sign-in: register with email, log in with email, campus ID (directory) login and the
// campus web sign-in.
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        // Stops the server after each test.
        server.stop();
    }

    // The user types into the shown step's fields, in order, and taps its button.
    public static void fill(FragmentActivity activity, String... values) throws InterruptedException {
        // Settles first so the step's fragment exists, then takes fragment 0 as the shown step.
        // The values go into field1, field2 and field3 in order; fewer values leave the remaining
        // fields as they are, and more than three overrun the field array.
        Backend.settle();
        View step = activity.getSupportFragmentManager().getFragments().get(0).getView();
        int[] fields = {ResourceIds2.step_field1, ResourceIds2.step_field2, ResourceIds2.step_field3};
        for (int i = 0; i < values.length; i++) {
            ((EditText) step.findViewById(fields[i])).setText(values[i]);
        }
        step.findViewById(ResourceIds2.step_button).performClick();
        Backend.settle();
    }

    private JsonObject user(String email) {
        return server.find("users", "email", email);
    }

    @Test
    public void registerWithEmail() throws Exception {
        // Ann is registered and then cleared from the session, so the screens start signed out
        // while her email already exists on the server.
        StartTest.choose(1);
        Backend.register("Ann", "ann@north.example.edu");
        AppSession.getInstance().clearUser();

        RegisterHomeActivity home = Robolectric.buildActivity(RegisterHomeActivity.class).setup().get();
        // "ben@north" is refused by the name step's email check.
        fill(home, "Ben", "Ortiz", "ben@north");
        assertEquals("Please enter a valid email address.", ShadowToast.getTextOfLatestToast());
        // Ann's existing email passes the name step; the duplicate is only refused after the
        // passwords are sent.
        fill(home, "Ben", "Ortiz", "ann@north.example.edu");
        assertEquals("CREATE PASSWORD", home.titleView.getText().toString());
        fill(home, "secret1", "secret2");
        assertEquals("The passwords do not match.", ShadowToast.getTextOfLatestToast());
        fill(home, "secret1", "secret1");
        assertEquals("An account with this email already exists.", ShadowToast.getTextOfLatestToast());
        // The refused registration starts no activity.
        assertNull(StartTest.next());

        home.onBackPressed(); // back to the name and email
        fill(home, "Ben", "Ortiz", "ben@north.example.edu");
        fill(home, "secret1", "secret1");
        assertEquals(RegisterDetailsActivity.class.getName(), StartTest.next().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertEquals("Ortiz", user("ben@north.example.edu").get("last_name").getAsString());
        // The stored user record must not contain the password text.
        assertFalse(user("ben@north.example.edu").toString().contains("secret1"));
        assertEquals("Ben", AppSession.getInstance().getUser().first_name);
    }

    @Test
    public void logInWithEmail() throws Exception {
        StartTest.choose(1);
        Backend.register("Ann", "ann@north.example.edu");
        AppSession.getInstance().clearUser();

        // The controller is kept so this screen can be paused before the second login screen is
        // built.
        ActivityController<RegisterLoginActivity> first = Robolectric.buildActivity(RegisterLoginActivity.class).setup();
        RegisterLoginActivity login = first.get();
        fill(login, "ann@north.example.edu", "wrong1");
        assertEquals("Incorrect email or password.", ShadowToast.getTextOfLatestToast());
        assertNull(StartTest.next());

        // Right password but nothing verified yet: the details screen opens with "frag" set to
        // "phone".
        fill(login, "ann@north.example.edu", "secret1");
        Intent phone = StartTest.next();
        assertEquals(RegisterDetailsActivity.class.getName(), phone.getComponent().getClassName());
        assertEquals("phone", phone.getStringExtra("frag"));

        // Marking both phone and email verified on the server makes the next login go straight to
        // Home.
        first.pause();
        user("ann@north.example.edu").addProperty("phone_verified", 1);
        user("ann@north.example.edu").addProperty("email_verified", 1);
        login = Robolectric.buildActivity(RegisterLoginActivity.class).setup().get();
        fill(login, "ann@north.example.edu", "secret1");
        assertEquals(HomeActivity.class.getName(), StartTest.next().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    // Turned while open, the registration and login screens still open support from their rows.
    @Test
    public void supportRowsAnswerAfterRotation() throws Exception {
        StartTest.choose(1);
        // Each screen is recreated, as on rotation, before its support row is clicked.
        Robolectric.buildActivity(RegisterHomeActivity.class).setup().recreate().get().ctaView.performClick();
        assertEquals(SupportHomeActivity.class.getName(), StartTest.next().getComponent().getClassName());
        Robolectric.buildActivity(RegisterLoginActivity.class).setup().recreate().get().faqLayout.performClick();
        assertEquals(SupportHomeActivity.class.getName(), StartTest.next().getComponent().getClassName());
    }

    @Test
    public void campusIdLoginRegistersOrLinksCard() throws Exception {
        StartTest.choose(1);
        // from_reg "1" opens the screen as part of registration, which shows the account type
        // choice.
        Intent fromRegistration = new Intent(RuntimeEnvironment.getApplication(), RegisterLDAPActivity.class).putExtra("from_reg", "1");
        ActivityController<RegisterLDAPActivity> first = Robolectric.buildActivity(RegisterLDAPActivity.class, fromRegistration).setup();
        RegisterLDAPActivity ldap = first.get();
        assertEquals(View.VISIBLE, ldap.accountTypeContainer.getVisibility());
        // A one-character user id is refused with a toast before any request is made.
        ldap.userIdInput.setText("b");
        ldap.passwordInput.setText("north456");
        ldap.loginButton.performClick();
        assertEquals("Please enter your User ID.", ShadowToast.getTextOfLatestToast());

        ldap.accountTypeSpinner.setSelection(1); // Staff
        Backend.settle();
        ldap.userIdInput.setText("bjones");
        // attemptLogin is called directly here, after the spinner choice has settled.
        ldap.attemptLogin();
        Backend.settle();
        assertEquals(RegisterDetailsActivity.class.getName(), StartTest.next().getComponent().getClassName());
        assertEquals(1, user("bjones@north.example.edu").get("has_mealplancard").getAsInt());
        assertEquals("Bob", AppSession.getInstance().getUser().first_name);

        // A signed-in user links the meal plan and goes back.
        first.pause();
        Backend.register("Ann", "ann@north.example.edu");
        // from_reg "0" with Ann signed in links the card to her account, then the screen finishes.
        Intent addCard = new Intent(RuntimeEnvironment.getApplication(), RegisterLDAPActivity.class).putExtra("from_reg", "0");
        ldap = Robolectric.buildActivity(RegisterLDAPActivity.class, addCard).setup().get();
        ldap.userIdInput.setText("asmith");
        ldap.passwordInput.setText("north123");
        ldap.attemptLogin();
        Backend.settle();
        assertEquals("Dining Dollars successfully linked.", ShadowToast.getTextOfLatestToast());
        assertTrue(ldap.isFinishing());
        assertEquals(1, user("ann@north.example.edu").get("has_mealplancard").getAsInt());
        assertEquals(1, AppSession.getInstance().getUser().has_mealplancard);
    }

    // What the campus's sign-in page does when the user signs in on it: the address of the page
    // it then shows.
    private String signInOnPage(String pageUrl, String username, String password) throws Exception {
        // Pulls the hidden login_token from the page's HTML. The form is posted with redirects
        // off, so the 302's Location header can be returned as the next page's address; the form
        // values are joined as they are, without URL encoding.
        Matcher token = Pattern.compile("login_token\" value=\"([^\"]*)").matcher(get(pageUrl));
        assertTrue(token.find());
        HttpURLConnection post = (HttpURLConnection) new URL(server.url() + "sso/signin/submit").openConnection();
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("campusid=2&login_token=" + token.group(1) + "&username=" + username + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, post.getResponseCode());
        return post.getHeaderField("Location");
    }

    private static String get(String url) throws Exception {
        // Reads the whole response body as UTF-8.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String field(String page, String id) {
        // Matches only an id attribute followed directly by its value attribute. The id is placed
        // in the pattern as it is, and the assertion fails when no such element exists.
        Matcher value = Pattern.compile("id=\"" + id + "\" value=\"([^\"]*)").matcher(page);
        assertTrue(value.find());
        return value.group(1);
    }

    // The screen's WebView showing the page: its page events, and the page's values as the
    // screen's scripts read them (the temp token is read last).
    private static void showSuccessPage(RegisterCampusSSOActivity sso, String url) throws Exception {
        // The page is fetched first so its values can be read. loadUrl and onPageFinished then
        // stand in for the WebView loading it, and fromReg is set as the screen's script would.
        // The temp token is passed in double quotes because evaluateJavascript reports a string
        // result as a JSON string.
        String page = get(url);
        sso.webView.loadUrl(url);
        shadowOf(sso.webView).getWebViewClient().onPageFinished(sso.webView, url);
        sso.fromReg = field(page, "from_reg");
        shadowOf(sso.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"" + field(page, "temp_token") + "\"");
        Backend.settle();
    }

    @Test
    public void campusWebSignInRegistersOrLinksCard() throws Exception {
        // The campus chosen here is 2, whose sign-in address the screen loads at once.
        StartTest.choose(2);
        ActivityController<RegisterCampusSSOActivity> first = Robolectric.buildActivity(RegisterCampusSSOActivity.class).setup();
        RegisterCampusSSOActivity sso = first.get();
        WebView web = sso.webView;
        String signIn = shadowOf(web).getLastLoadedUrl();
        assertEquals(server.url() + "sso/signin?api_key=quor-android&campusid=2", signIn);
        showSuccessPage(sso, signInOnPage(signIn, "cwu", "south123"));
        assertEquals(RegisterDetailsActivity.class.getName(), StartTest.next().getComponent().getClassName());
        assertEquals(1, user("cwu@south.example.edu").get("has_mealplancard").getAsInt());
        assertEquals("Chen", AppSession.getInstance().getUser().first_name);

        // A signed-in user without a card links it.
        first.pause();
        // Dee is registered with email on campus 2, which leaves her signed in without a card.
        new ApiClient(null).registerWithEmail("Dee", "Park", "dee@south.example.edu", "secret1", 2);
        Backend.settle();
        sso = Robolectric.buildActivity(RegisterCampusSSOActivity.class).setup().get();
        signIn = shadowOf(sso.webView).getLastLoadedUrl();
        // A signed-in user's sign-in address carries that user's login token.
        assertTrue(signIn.endsWith("&login_token=" + AppSession.getInstance().getUser().getLoginToken()));
        // The same campus credentials now link the card to Dee rather than creating a new user.
        showSuccessPage(sso, signInOnPage(signIn, "cwu", "south123"));
        assertEquals("Successfully Linked South Card", ShadowToast.getTextOfLatestToast());
        assertTrue(sso.isFinishing());
        assertEquals(1, user("dee@south.example.edu").get("has_mealplancard").getAsInt());
        assertEquals(1, AppSession.getInstance().getUser().has_mealplancard);
    }

    // Opened with no campus chosen, the campus ID screen can be left and the web sign-in closes with
    // its message; a campus without a success address still shows its sign-in pages.
    @Test
    public void campusIdScreensWithoutCampusOrSuccessAddress() throws Exception {
        // With no campus chosen, back leaves the campus ID screen, and the web sign-in screen
        // toasts and finishes as soon as it opens.
        RegisterLDAPActivity ldap = Robolectric.buildActivity(RegisterLDAPActivity.class).setup().get();
        ldap.onBackPressed();
        assertTrue(ldap.isFinishing());
        RegisterCampusSSOActivity sso = Robolectric.buildActivity(RegisterCampusSSOActivity.class).setup().get();
        assertEquals("Campus card is not currently available for this campus.", ShadowToast.getTextOfLatestToast());
        assertTrue(sso.isFinishing());

        // The success address is removed from campus 2 before the screen opens; the page reached
        // after signing in, passed to onPageStarted, still shows the loading indicator.
        server.find("campuses", "campusid", 2).remove("mealplan_success_url");
        StartTest.choose(2);
        sso = Robolectric.buildActivity(RegisterCampusSSOActivity.class).setup().get();
        String page = signInOnPage(shadowOf(sso.webView).getLastLoadedUrl(), "cwu", "south123");
        shadowOf(sso.webView).getWebViewClient().onPageStarted(sso.webView, page, null);
        assertEquals(View.VISIBLE, sso.loadingIndicator.getVisibility());
    }
}
