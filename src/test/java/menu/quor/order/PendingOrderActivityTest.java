/*
 * Checks PendingOrderActivity's order queue against a server seeded with orders for one registered
 * user. addOrder puts raw orders into the server's list before the screen is built. row builds a
 * list row through the adapter so its buttons can be clicked. The single test runs check-in,
 * cancel, a refused refresh and a last cancel in sequence, and each step relies on the state the
 * one before left.
 */
package menu.quor.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import garteto.AppSession;
import garteto.ResourceIds2;
import menu.quor.Backend;
import menu.quor.order.pendingorders.PendingOrderActivity;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PendingOrderActivityTest {

    private StandInServer server;
    /**
     * addOrder stamps this on each order, so the orders belong to the registered user.
     */
    private int userid;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        userid = Backend.register("Ann", "ann@north.example.edu").userid;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // An order of the user, as the server keeps it: in the queue, or complete.
    private JsonObject addOrder(int orderid, int iscomplete) {
        // Gson's lenient parser accepts the unquoted keys and single quotes. order_number is 400
        // plus orderid, so orderid 1 shows as #401.
        JsonObject order = JsonParser.parseString("{orderid: " + orderid + ", order_number: " + (400 + orderid)
                + ", userid: " + userid + ", campusid: 1, locationid: 11, location_name: 'Main Grill',"
                + " preferred_datetime: '2026-03-02 12:30:00', iscomplete: " + iscomplete
                + ", items: [{name: 'Burger', quantity: 1, price: 599}]}").getAsJsonObject();
        // The returned object is the element added to the server's list. Tests can therefore read
        // fields the server sets on it later, such as is_checked_in and cancelled.
        server.list("orders").add(order);
        return order;
    }

    // The row the list shows for the position.
    private static View row(PendingOrderActivity activity, int position) {
        ListAdapter adapter = activity.orderListView.getAdapter();
        // Passing no convertView builds a new row each time, so it reflects the adapter's current
        // data.
        return adapter.getView(position, null, activity.orderListView);
    }

    @Test
    public void queueChecksInCancelsAndRefreshes() throws Exception {
        // Two open orders and one complete one; the queue counts only the open ones, hence ORDER
        // QUEUE (2).
        JsonObject first = addOrder(1, 0);
        JsonObject second = addOrder(2, 0);
        addOrder(3, 1);
        PendingOrderActivity activity = Robolectric.buildActivity(PendingOrderActivity.class).setup().get();
        Backend.settle();
        assertEquals("ORDER QUEUE (2)", activity.queueTitle.getText().toString());
        assertEquals(2, activity.orderListView.getAdapter().getCount());
        assertEquals("ORDER #401 - Main Grill", ((TextView) row(activity, 0).findViewById(ResourceIds2.title)).getText().toString());

        // Checking in the first order sets is_checked_in on the server's object, and its row then
        // hides the check-in button.
        row(activity, 0).findViewById(ResourceIds2.checkin_button).performClick();
        Backend.settle();
        assertEquals("Thanks for checking in. Your order will be ready shortly.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, first.get("is_checked_in").getAsInt());
        assertEquals(View.GONE, row(activity, 0).findViewById(ResourceIds2.checkin_button).getVisibility());

        // Cancelling the second order drops the queue to one order, and the activity stays open.
        row(activity, 1).findViewById(ResourceIds2.cancel_button).performClick();
        Backend.settle();
        assertEquals("Successfully cancelled.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, second.get("cancelled").getAsInt());
        assertEquals("ORDER QUEUE (1)", activity.queueTitle.getText().toString());
        assertEquals(1, activity.orderListView.getAdapter().getCount());
        assertFalse(activity.isFinishing());

        // A refresh the server refuses stops the spinner.
        AppSession.getInstance().getUser().login_token = "expired";
        // Refreshing is set true first, so the assertion shows that the refused refresh clears it.
        activity.swipeRefresh.setRefreshing(true);
        PendingOrderActivity.refreshOrders(activity);
        Backend.settle();
        assertFalse(activity.swipeRefresh.isRefreshing());
        assertEquals("Please sign in again.", ShadowToast.getTextOfLatestToast());

        // The real token is restored from the server's users list. Cancelling the last queued
        // order then succeeds and finishes the activity.
        AppSession.getInstance().getUser().login_token = server.find("users", "userid", userid).get("login_token").getAsString();
        row(activity, 0).findViewById(ResourceIds2.cancel_button).performClick();
        Backend.settle();
        assertEquals(1, first.get("cancelled").getAsInt());
        assertTrue(activity.isFinishing());
    }
}
