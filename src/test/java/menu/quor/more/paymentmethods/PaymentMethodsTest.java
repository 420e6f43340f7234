package menu.quor.more.paymentmethods;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.view.inputmethod.EditorInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonElement;

import garteto.ApiClient;
import garteto.AppSession;
import garteto.ResourceIds2;
import menu.quor.Backend;
import menu.quor.more.paymentmethodsadd.AddCreditCardWebActivity;
import menu.quor.more.paymentmethodsadd.AddMealplanDirectAuthActivity;
import menu.quor.more.support.SupportHomeActivity;
import menu.quor.order.checkout.CheckoutTenderActivity;
import server.StandInServer;

/**
 * Installs ScriptedWebView for every WebView built in these tests, so the card screen's script
 * calls land in its lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PaymentMethodsTest.ScriptedWebView.class)
public class PaymentMethodsTest {

    // Robolectric's WebView runs no scripts: this one keeps them for the test to answer as the page would.
    @Implements(WebView.class)
    public static class ScriptedWebView extends ShadowWebView {
        /**
         * Parallel lists: the callback at index i answers the script at index i.
         */
        final List<String> scripts = new ArrayList<>();
        final List<ValueCallback<String>> callbacks = new ArrayList<>();

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // No script is run and no callback is called here; reachPage answers them later.
            scripts.add(script);
            callbacks.add(callback);
        }
    }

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
     * Fields the server has not set yet, such as has_mealplancard before linking, count as 0.
     */
    private int account(String key) {
        JsonElement value = server.find("users", "email", "ann@north.example.edu").get(key);
        return value == null ? 0 : value.getAsInt();
    }

    private static PaymentMethodsActivity openPaymentMethods() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentMethodsActivity.class).putExtra("fromCheckout", true);
        return Robolectric.buildActivity(PaymentMethodsActivity.class, intent).setup().get();
    }

    // The screen the button starts, as it starts it.
    private static <T extends Activity> T follow(Activity from, View button, Class<T> screen) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each follow sees
        // only the activity its own click started.
        button.performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Building from the started intent carries its extras into the new screen.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static String read(HttpURLConnection connection) throws Exception {
        // getInputStream throws on an error status, so a refused request fails the test here.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    // What the browser does on the card page: posts the form and follows the processor to its
    // result address. Answers {address, page}.
    private static String[] submitCard(String pageUrl, String number) throws Exception {
        String form = read((HttpURLConnection) new URL(pageUrl).openConnection());
        // The form's action attribute names the processor address, and its hidden token must be
        // sent back with the number.
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(form);
        Matcher token = Pattern.compile("name=\"token\" value=\"([^\"]+)\"").matcher(form);
        assertTrue(action.find() && token.find());
        HttpURLConnection post = (HttpURLConnection) new URL(action.group(1)).openConnection();
        // Writing a body turns the request into a POST.
        post.setDoOutput(true);
        post.getOutputStream().write(("token=" + token.group(1) + "&number=" + number).getBytes(StandardCharsets.UTF_8));
        String page = read(post);
        // Read after the response, getURL gives the address reached after redirects, which is
        // where the screen's WebView must end up.
        return new String[] {post.getURL().toString(), page};
    }

    // The card screen's WebView reaches the result page: its client hears of it and the scripts
    // it runs there get the page's hidden fields (as JSON strings, the way WebView answers).
    private static void reachPage(AddCreditCardWebActivity screen, String[] result) {
        WebView web = screen.findViewById(ResourceIds2.web_view);
        ScriptedWebView shadow = Shadow.extract(web);
        // The shadow WebView loads nothing and fires no client callbacks, so the page-finished
        // event is delivered by hand.
        web.loadUrl(result[0]);
        shadow.getWebViewClient().onPageFinished(web, result[0]);
        // The size is read on every pass, so a script queued from within a callback is answered in
        // the same loop.
        for (int i = 0; i < shadow.scripts.size(); i++) {
            // Each script must read an element by id; the hidden input with that id in the result
            // page supplies the value.
            Matcher id = Pattern.compile("getElementById\\('(\\w+)'\\)").matcher(shadow.scripts.get(i));
            assertTrue(id.find());
            Matcher value = Pattern.compile("id=\"" + id.group(1) + "\" value=\"([^\"]*)\"").matcher(result[1]);
            assertTrue(value.find());
            // Wrapped in double quotes because WebView hands a script's string result back
            // JSON-encoded.
            shadow.callbacks.get(i).onReceiveValue("\"" + value.group(1) + "\"");
        }
    }

    @Test
    public void listsMethodsSetsDefaultAndOpensAddScreens() throws Exception {
        PaymentMethodsActivity screen = openPaymentMethods();
        // No methods yet: the empty text shows and both add buttons are offered.
        assertEquals(View.VISIBLE, screen.emptyText.getVisibility());
        assertEquals("ADD DINING DOLLARS", screen.addMealplanButton.getText().toString());
        // Each add button starts its screen; the started screens are not used further here.
        follow(screen, screen.addMealplanButton, AddMealplanDirectAuthActivity.class);
        follow(screen, screen.addCardButton, AddCreditCardWebActivity.class);

        // Back from linking the meal plan and adding a card elsewhere in the app.
        new ApiClient(null).addMealplan("jdoe", "dining1");
        Backend.settle();
        // The card is added straight through the processor, without the card screen, using the
        // session's add-card address; refreshCards then loads the new card status.
        submitCard(AppSession.getInstance().getAddCardUrl(), "5555555555554444");
        new ApiClient(null).refreshCards();
        Backend.settle();

        ListView list = screen.listView;
        // measure and layout make the ListView create its rows so getChildAt has views to read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        // The meal plan row comes first and holds the default, and the card row shows its brand
        // and last four digits. Linking also hides the meal plan button.
        assertEquals(2, list.getChildCount());
        assertEquals("Dining Dollars", ((TextView) list.getChildAt(0).findViewById(ResourceIds2.title)).getText().toString());
        assertEquals("Default", ((TextView) list.getChildAt(0).findViewById(ResourceIds2.description)).getText().toString());
        assertEquals("Mastercard ****4444", ((TextView) list.getChildAt(1).findViewById(ResourceIds2.title)).getText().toString());
        assertEquals(View.GONE, screen.addMealplanButton.getVisibility());

        // Picking the card row sends it as the new default; the server records 1.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Backend.settle();
        assertEquals(1, account("payment_method_default"));
        // A second layout rebinds the rows so the Default label moves to the card.
        list.layout(0, 0, 1000, 1000);
        assertEquals("", ((TextView) list.getChildAt(0).findViewById(ResourceIds2.description)).getText().toString());
        assertEquals("Default", ((TextView) list.getChildAt(1).findViewById(ResourceIds2.description)).getText().toString());
    }

    @Test
    public void linksMealPlanWithRightCredentialsOnly() throws Exception {
        PaymentMethodsActivity methods = openPaymentMethods();
        AddMealplanDirectAuthActivity screen = follow(methods, methods.addMealplanButton, AddMealplanDirectAuthActivity.class);
        TextView title = screen.findViewById(ResourceIds2.toolbar_title);
        EditText username = screen.findViewById(ResourceIds2.username_field);
        EditText password = screen.findViewById(ResourceIds2.password_field);
        assertEquals("DINING DOLLARS", title.getText().toString());
        assertEquals("Student ID", username.getHint().toString());

        // A one-letter username is refused on the screen before the password is considered.
        username.setText("j");
        password.setText("dining1");
        screen.findViewById(ResourceIds2.submit_button).performClick();
        assertEquals("Please enter your username or email address.", ShadowToast.getTextOfLatestToast());
        username.setText("jdoe");
        password.setText("abc");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        password.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("Please enter your account password.", ShadowToast.getTextOfLatestToast());
        // Both refusals are local checks: no request is in flight.
        assertFalse(ApiClient.isBusy());

        password.setText("wrong1");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Through the keyboard's send action, the wrong password reaches the server, whose refusal
        // keeps the screen open and leaves the account unlinked.
        password.onEditorAction(EditorInfo.IME_ACTION_SEND);
        Backend.settle();
        assertEquals("Incorrect username or password.", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals(0, account("has_mealplancard"));

        password.setText("dining1");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The right password links the plan: the fields are cleared and the screen closes. The
        // server sets the flag and a balance of 12500.
        password.onEditorAction(EditorInfo.IME_ACTION_SEND);
        Backend.settle();
        assertEquals("Dining Dollars Added Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("", username.getText().toString());
        assertEquals("", password.getText().toString());
        assertTrue(screen.isFinishing());
        assertEquals(1, account("has_mealplancard"));
        assertEquals(12500, account("balance"));
    }

    // Left and come back to twice, the meal plan screen hears a refusal once; without the account
    // in the session it closes.
    @Test
    public void mealPlanScreenHearsRefusalOnceAndClosesWithoutAccount() throws Exception {
        ActivityController<AddMealplanDirectAuthActivity> controller = Robolectric.buildActivity(AddMealplanDirectAuthActivity.class).setup();
        // Two pause and resume cycles before submitting; the log count below shows the refusal is
        // still handled once.
        controller.pause().resume().pause().resume();
        ((EditText) controller.get().findViewById(ResourceIds2.username_field)).setText("jdoe");
        ((EditText) controller.get().findViewById(ResourceIds2.password_field)).setText("wrong1");
        controller.get().findViewById(ResourceIds2.submit_button).performClick();
        Backend.settle();
        // Counts log lines under the Quor tag that mention the failure callback.
        long heard = ShadowLog.getLogsForTag("Quor").stream().filter(log -> log.msg.contains("mCardAddedFailed")).count();
        assertEquals(1, heard);

        // A screen that finishes in onCreate is destroyed next, without being started.
        AppSession.getInstance().clear();
        controller = Robolectric.buildActivity(AddMealplanDirectAuthActivity.class).create();
        assertTrue(controller.get().isFinishing());
        // Destroying it ends the lifecycle without running start or resume.
        controller.destroy();
    }

    // TouchNet's card form is markup, loaded as the page's HTML as it is.
    @Test
    public void touchNetCardFormLoadsAsPage() throws Exception {
        // Switches campus 1 to the TouchNet processor; the refresh lets the session pick up the
        // change before the card screen opens.
        server.find("campuses", "campusid", 1).addProperty("creditcard_processor", "TouchNetPaymentGateway");
        new ApiClient(null).refreshCards();
        Backend.settle();
        PaymentMethodsActivity methods = openPaymentMethods();
        AddCreditCardWebActivity screen = follow(methods, methods.addCardButton, AddCreditCardWebActivity.class);
        // With this processor the screen loads markup through loadDataWithBaseURL instead of a
        // URL.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) screen.findViewById(ResourceIds2.web_view)).getLastLoadDataWithBaseURL();
        // The page data is the assertion message, so a failure shows the markup.
        assertTrue(page.data, page.data.startsWith("<html><body><form method=\"post\""));
        assertEquals("text/html", page.mimeType);
    }

    @Test
    public void addsFirstCardOnSuccessAndShowsFailure() throws Exception {
        PaymentMethodsActivity methods = openPaymentMethods();
        AddCreditCardWebActivity screen = follow(methods, methods.addCardButton, AddCreditCardWebActivity.class);
        WebView web = screen.findViewById(ResourceIds2.web_view);
        String page = shadowOf(web).getLastLoadedUrl();
        assertEquals(AppSession.getInstance().getAddCardUrl(), page);
        assertTrue(page.startsWith(server.url() + "cards/paymentexpress?"));

        // An eight-digit number is refused: from the result page's fields the screen shows the
        // error and closes, and the account stays without a card.
        reachPage(screen, submitCard(page, "41111111"));
        assertEquals("The card number is not valid.", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals(0, account("has_creditcard_1"));

        // A fresh card screen from the same methods screen, reusing the same add-card address.
        screen = follow(methods, methods.addCardButton, AddCreditCardWebActivity.class);
        reachPage(screen, submitCard(page, "4111111111111111"));
        assertEquals("Card Securely Added", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // settle lets the card refresh that follows success complete, after which the session and
        // the server both hold the card.
        Backend.settle();
        assertEquals(1, AppSession.getInstance().getCardStatus().has_creditcard_1);
        assertEquals("1111", server.find("users", "email", "ann@north.example.edu").get("creditcard_1_last4").getAsString());
        // As the only payment method, the new card also becomes the default.
        assertEquals(1, account("payment_method_default"));
        assertFalse(methods.isFinishing());
        // The methods screen closes only after a 300 ms delay, not at once.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(methods.isFinishing()); // it was the first payment method

        // The support button still starts the support screen after the card screen has begun
        // finishing.
        screen.findViewById(ResourceIds2.support_button).performClick();
        assertEquals(SupportHomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cardScreenClosesWithoutAddCardAddress() throws Exception {
        server.find("users", "email", "ann@north.example.edu").addProperty("campusid", 2); // South Campus: no processor
        new ApiClient(null).refreshCards();
        Backend.settle();
        // Built directly; with no add-card address in the session it toasts and closes at once.
        AddCreditCardWebActivity screen = Robolectric.buildActivity(AddCreditCardWebActivity.class).setup().get();
        assertEquals("Add Card Link failed to load.", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void showsMealPlanTenderTypes() throws Exception {
        // The meal plan is linked first so the tender types screen has types to list: swipes and
        // dining dollars, in that order.
        new ApiClient(null).addMealplan("jdoe", "dining1");
        Backend.settle();
        PaymentMethodsActivity methods = openPaymentMethods();
        CheckoutTenderActivity screen = follow(methods, methods.tenderTypesButton, CheckoutTenderActivity.class);
        ListView list = screen.findViewById(ResourceIds2.list_view);
        assertEquals(2, list.getAdapter().getCount());
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals("Meal Swipes", ((TextView) list.getChildAt(0).findViewById(ResourceIds2.title)).getText().toString());
        assertEquals("Dining Dollars", ((TextView) list.getChildAt(1).findViewById(ResourceIds2.title)).getText().toString());
    }
}
