/*
 * Drives OrderProcessActivity against a StandInServer that each test starts fresh and stops
 * afterwards. setUp prices the cart for the checkout location before any test runs. Most tests
 * open the screen through place, which sends the order unless the intent carries INPROGRESS. place
 * then alternates Backend.settle with long main-looper advances, so the screen's polls can run
 * their rounds before the title, header, cart and server lists are checked.
 */
package menu.quor.order;

import static android.os.Looper.getMainLooper;
import static menu.quor.order.CheckoutSession.atCheckout;
import static menu.quor.order.CheckoutSession.dialog;
import static menu.quor.order.CheckoutSession.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import garteto.ApiClient;
import garteto.AppSession;
import garteto.Location2;
import menu.quor.Backend;
import menu.quor.home.HomeActivity;
import menu.quor.order.checkout.CheckoutActivity;
import menu.quor.order.process.OrderProcessActivity;
import server.StandInServer;

// The order placed from checkout: the processing screen polls the stand-in through the order's
// stages to ORDER RECEIVED, or shows the server's refusal as ORDER FAILED.
@RunWith(RobolectricTestRunner.class)
public class OrderProcessTest {

    private StandInServer server;
    private Location2 location;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        // The location returned here is the one whose cart every test reads and places.
        location = atCheckout(server);
        // The cart is priced before any test reads points_total or places it.
        new ApiClient(null).calculateCart(location);
        Backend.settle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // As checkout's Pay does: the screen opens, then the order is sent.
    private OrderProcessActivity place(Intent intent) throws Exception {
        OrderProcessActivity activity = Robolectric.buildActivity(OrderProcessActivity.class, intent).setup().get();
        // Only a fresh placement sends processOrder here. In orderInProgressIsReopenedFromCheckout
        // the order was sent before the screen opened, and its intent carries INPROGRESS.
        if (!intent.hasExtra("INPROGRESS")) {
            new ApiClient(null).processOrder(location);
        }
        // Six rounds of settling and 16 s of looper time (96 s in all) give the screen's timed
        // polls room to move through each stage. The settle after the loop follows the last idle,
        // so work that idle started is settled before the checks.
        for (int i = 0; i < 6; i++) {
            Backend.settle();
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(16));
        }
        Backend.settle();
        return activity;
    }

    private static Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), OrderProcessActivity.class);
    }

    @Test
    public void stagedOrderIsReceivedAndLeadsHome() throws Exception {
        // This is read before placing, because the cart is emptied once the order is received.
        int points = location.cart.points_total;
        OrderProcessActivity activity = place(intent());

        // The last entry in the server's orders list is the one just placed; its order_number
        // becomes the header with a leading #.
        JsonObject order = server.list("orders").get(server.list("orders").size() - 1).getAsJsonObject();
        assertEquals("ORDER RECEIVED", activity.titleText.getText().toString());
        assertEquals("#" + order.get("order_number").getAsString(), activity.headerText.getText().toString());
        // The user's points afterwards must equal the points_total read before placing.
        assertEquals(points, user(server).get("points").getAsInt());
        assertEquals(0, server.list("processing_orders").size());
        assertTrue(location.cart.items.isEmpty());
        assertTrue(activity.decoView.getSeriesItem(0) != null);

        activity.actionButton.performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedOrderFailsWithTheServersMessage() throws Exception {
        // Setting the first location's takeout close time to midnight makes the server refuse the
        // order as closed. The screen then shows that refusal, and no order is stored.
        server.list("locations").get(0).getAsJsonObject().addProperty("takeout_close_time", "00:00:00");
        OrderProcessActivity activity = place(intent());

        assertEquals("ORDER FAILED", activity.titleText.getText().toString());
        assertEquals(location.name + " is closed now.", activity.messageText.getText().toString());
        assertEquals(0, server.list("orders").size());
        activity.actionButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aUserRefreshFailingElsewhereLeavesTheOrderProcessing() throws Exception {
        // The screen opens without placing anything. A getUser call with an expired token then
        // fails, and the title must stay at its initial text.
        OrderProcessActivity activity = Robolectric.buildActivity(OrderProcessActivity.class, intent()).setup().get();
        AppSession.getInstance().getUser().login_token = "expired";
        new ApiClient(null).getUser();
        Backend.settle();
        assertEquals("Processing Order", activity.titleText.getText().toString());
    }

    @Test
    public void legacyCallConfirmsThroughTheLastOrder() throws Exception {
        // The feature flag on the location switches to the legacy call. The order must still end
        // as received, with exactly one stored.
        location.features.add("FEA_LOC_PROCESSORDER_LEGACY_APICALL");
        OrderProcessActivity activity = place(intent());

        assertEquals("ORDER RECEIVED", activity.titleText.getText().toString());
        assertEquals(1, server.list("orders").size());
    }

    @Test
    public void orderInProgressIsReopenedFromCheckout() throws Exception {
        // The order is sent without the screen, so it waits in processing_orders. Its orderid is
        // what checkout must pass on.
        new ApiClient(null).processOrder(location);
        Backend.settle();
        int orderid = server.list("processing_orders").get(0).getAsJsonObject().get("orderid").getAsInt();

        CheckoutActivity checkout = Robolectric.buildActivity(CheckoutActivity.class).setup().get();
        Backend.settle();
        // Checkout shows TRY AGAIN while an order is processing. The dialog's positive button
        // starts the status screen with INPROGRESS set to that orderid.
        assertEquals("TRY AGAIN", checkout.confirmButton.getText().toString());
        AlertDialog previous = dialog();
        previous.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent status = shadowOf(checkout).getNextStartedActivity();
        assertEquals(orderid, status.getIntExtra("INPROGRESS", 0));

        // place skips processOrder for this intent, so the order received is the same orderid and
        // not a second one.
        OrderProcessActivity activity = place(status);
        assertEquals("ORDER RECEIVED", activity.titleText.getText().toString());
        assertEquals(orderid, server.list("orders").get(0).getAsJsonObject().get("orderid").getAsInt());
    }
}
