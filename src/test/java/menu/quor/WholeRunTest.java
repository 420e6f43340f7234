/*
 * A single test walks the app from launch to a receipt, with helpers that each act and then settle
 * the main looper and pending ApiClient calls, so the next screen's state is ready. follow takes
 * the oldest started intent, checks its class and builds that screen, so the helpers must run in
 * the order the screens are started. The server field, the session singleton and the queue of
 * started intents are shared across all the steps. Codes come from the server's records and are
 * typed into the screens.
 */
package menu.quor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import garteto.Location2;
import garteto.MenuItem2;
import garteto.ResourceIds2;
import menu.quor.home.HomeActivity;
import menu.quor.more.paymentmethods.PaymentMethodsActivity;
import menu.quor.more.paymentmethodsadd.AddMealplanDirectAuthActivity;
import menu.quor.more.receipts.ReceiptsAllActivity;
import menu.quor.order.checkout.CheckoutActivity;
import menu.quor.order.details.MenuItemOptionFragment;
import menu.quor.order.details.OrderDetailsActivity;
import menu.quor.order.menu.OrderMenuActivity;
import menu.quor.order.process.OrderProcessActivity;
import menu.quor.register.SignInTest;
import menu.quor.register.details.RegisterDetailsActivity;
import menu.quor.register.home.RegisterHomeActivity;
import server.StandInServer;

// The app as a new user meets it, from the launcher to the order in Receipts, each screen started
// with the intent the one before it started.
@RunWith(RobolectricTestRunner.class)
public class WholeRunTest {

    /**
     * Started inside the test itself and stopped in tearDown.
     */
    private StandInServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    // The screen the app started last, as the host starts it.
    private static <T extends Activity> T follow(Class<T> screen) throws InterruptedException {
        Intent intent = StartTest.next();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The screen is built from the intent the app started, so it gets the intent's extras.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        Backend.settle();
        return activity;
    }

    // A tap, then the second the screens lock their controls for.
    private static void tap(View view) throws InterruptedException {
        view.performClick();
        Backend.settle();
        // The fake clock moves a second forward after the calls are settled.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void tapRow(ListView list, String name) throws InterruptedException {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            // Location and menu item rows match on their name field; any other row, such as a
            // campus name string, is compared as it is.
            if (name.equals(row instanceof Location2 ? ((Location2) row).name : row instanceof MenuItem2 ? ((MenuItem2) row).name : row)) {
                // The row is clicked with a view made by the adapter for that position.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                Backend.settle();
                shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
                return;
            }
        }
        // A name that matches no row fails the test.
        throw new AssertionError("no row " + name);
    }

    private static void step(FragmentActivity steps, String tag, int row) throws InterruptedException {
        // Finds the step list inside the fragment registered under the given tag.
        ListView list = steps.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(ResourceIds2.step_list);
        // The click passes a null view; only the position selects the row.
        list.performItemClick(null, row, row);
        Backend.settle();
    }

    // The host starting the app from its launcher icon.
    private static void launch() throws InterruptedException {
        // Builds the launcher intent for the package "menu.quor" as the host would.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("menu.quor");
        // The controller is not kept; the screen the start activity routes to is read later by
        // follow.
        Robolectric.buildActivity(AppStartActivity.class, launcher).setup();
        Backend.settle();
    }

    // The code the server sent, then the last steps (promo and permissions) skipped.
    private void verify(RegisterDetailsActivity steps, String kind) throws InterruptedException {
        // Takes the code the server stored for this kind and types it into the current step. For
        // "phone", the user record then shows phone_verified set to 1.
        SignInTest.fill(steps, server.find("verification_codes", "kind", kind).get("code").getAsString());
        assertEquals(1, server.find("users", "email", "ann@north.example.edu").get(kind + "_verified").getAsInt());
        for (String tag : new String[] {"Promo", "Permissions"}) {
            // Each of the two last steps is skipped with its secondary button.
            steps.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(ResourceIds2.step_secondary).performClick();
            Backend.settle();
        }
    }

    @Test
    public void newUserOrdersAndFindsTheReceipt() throws Exception {
        server = Backend.start();
        // The platform starts Picasso's provider (from the library's manifest) with the app.
        Robolectric.setupContentProvider(PicassoProvider.class, "menu.quor.com.squareup.picasso");
        launch();

        StartSelectCampusActivity campuses = follow(StartSelectCampusActivity.class);
        tapRow(campuses.findViewById(ResourceIds2.step_list), "North Campus");
        tap(campuses.continueButton);
        WelcomeActivity welcome = follow(WelcomeActivity.class);
        tap(welcome.emailButtonContainer);
        RegisterHomeActivity register = follow(RegisterHomeActivity.class);
        // The first fill gives the name, surname and email; the next gives the password and its
        // confirmation.
        SignInTest.fill(register, "Ann", "Lee", "ann@north.example.edu");
        SignInTest.fill(register, "secret1", "secret1");

        RegisterDetailsActivity steps = follow(RegisterDetailsActivity.class);
        // Takes the first row of the affiliation step and of the program step.
        step(steps, "Affiliations", 0);
        step(steps, "Programs", 0);
        SignInTest.fill(steps, "(519) 555-0199");
        verify(steps, "phone");
        follow(HomeActivity.class);
        launch(); // the next start asks for the email's code (checkout needs it)
        verify(follow(RegisterDetailsActivity.class), "email");

        HomeActivity home = follow(HomeActivity.class);
        tapRow(home.homeFragment.listView, "Grill House");
        OrderMenuActivity menu = follow(OrderMenuActivity.class);
        tapRow(menu.menuList, "Fries");
        OrderDetailsActivity fries = follow(OrderDetailsActivity.class);
        tap(fries.primaryButton); // NEXT, to the Salt option
        // Picks value 1 on each option page the details screen holds.
        for (Fragment page : fries.getSupportFragmentManager().getFragments()) {
            if (page instanceof MenuItemOptionFragment) {
                ListView values = ((MenuItemOptionFragment) page).optionList;
                values.performItemClick(values.getAdapter().getView(1, null, values), 1, 1); // No Salt
            }
        }
        tap(fries.primaryButton); // ADD TO ORDER
        // The toast confirms that the item went into the cart.
        assertEquals("Fries Added To Cart", ShadowToast.getTextOfLatestToast());

        tap(menu.checkoutButton);
        // Checkout is kept as a controller so it can be paused and resumed around the payment
        // method screens.
        ActivityController<CheckoutActivity> checkout = Robolectric.buildActivity(CheckoutActivity.class, StartTest.next()).setup();
        Backend.settle();
        tap(checkout.get().confirmButton); // no payment method yet: the payment methods open
        // Paused as the host pauses a screen that another covers.
        checkout.pause();
        PaymentMethodsActivity methods = follow(PaymentMethodsActivity.class);
        tap(methods.addMealplanButton);
        AddMealplanDirectAuthActivity card = follow(AddMealplanDirectAuthActivity.class);
        ((EditText) card.findViewById(ResourceIds2.username_field)).setText("jdoe");
        ((EditText) card.findViewById(ResourceIds2.password_field)).setText("dining1");
        tap(card.findViewById(ResourceIds2.submit_button));
        checkout.resume(); // back from the payment methods
        Backend.settle();
        tap(checkout.get().confirmButton);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        OrderProcessActivity process;
        synchronized (server) { // the server answers once the processing screen is up, as on a device
            confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(getMainLooper()).idle();
            process = Robolectric.buildActivity(OrderProcessActivity.class, StartTest.next()).setup().get();
        }
        // Six rounds of 16 seconds move the fake clock 96 seconds, settling calls after each
        // round, so delayed work from the processing screen runs.
        for (int i = 0; i < 6; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(16));
            Backend.settle();
        }
        assertEquals("ORDER RECEIVED", process.titleText.getText().toString());
        assertEquals(1, server.list("orders").size());
        JsonObject order = server.list("orders").get(0).getAsJsonObject();
        // The header shows "#" and then the server's order number; the stored items include the No
        // Salt choice.
        assertEquals("#" + order.get("order_number").getAsString(), process.headerText.getText().toString());
        assertTrue(order.get("items").toString().contains("No Salt"));
        // The action button leads back to home.
        tap(process.actionButton);

        home = follow(HomeActivity.class);
        // Receipts are opened through the navigation menu's item action.
        home.navigationView.getMenu().performIdentifierAction(ResourceIds2.nav_receipts, 0);
        ReceiptsAllActivity receipts = follow(ReceiptsAllActivity.class);
        // The list is laid out at 480x800 so that it creates its row views; getChildAt(0) has no
        // row before any layout.
        receipts.listView.layout(0, 0, 480, 800);
        assertEquals("Grill House", ((TextView) receipts.listView.getChildAt(0).findViewById(ResourceIds2.title)).getText().toString());
    }
}
