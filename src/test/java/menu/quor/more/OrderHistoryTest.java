package menu.quor.more;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import garteto.ApiClient;
import garteto.AppSession;
import garteto.Cafeteria;
import garteto.ResourceIds2;
import menu.quor.Backend;
import menu.quor.more.rateorder.RateOrderActivity;
import menu.quor.more.receipts.ReceiptsAllActivity;
import menu.quor.more.receipts.ReceiptsIndividualActivity;
import menu.quor.rewards.RewardsPointsHistoryActivity;
import server.StandInServer;

// Receipts (the list and one receipt) and rating an order, on orders the stand-in keeps.
@RunWith(RobolectricTestRunner.class)
public class OrderHistoryTest {

    /**
     * A fresh server per test, so orders and accounts never carry over between tests.
     */
    private StandInServer server;
    private int userid;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        // Stamped on every order addOrder makes, so the server hands those orders back as this
        // user's.
        userid = Backend.register("Ann", "ann@north.example.edu").userid;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // A complete order of the user at Main Grill, as the server keeps it.
    private JsonObject addOrder(int orderid, int campusid) {
        // Gson's lenient parser accepts the unquoted keys and single quotes. Amounts are cents:
        // 1198 + 299 = 1497 subtotal, plus 120 tax gives the 1617 shown as $16.17. order_number is
        // 400 + orderid, so order 1 is #401, and points 15 + 5 make the receipt's 20.
        JsonObject order = JsonParser.parseString("{orderid: " + orderid + ", order_number: " + (400 + orderid)
                + ", userid: " + userid + ", campusid: " + campusid + ", cafeteriaid: 1, locationid: 11,"
                + " location_name: 'Main Grill', created_datetime: '2026-03-02 12:05:00', iscomplete: 1,"
                + " items: [{name: 'Burger', quantity: 2, options: ['Cheese', 'No onions'], price: 1198},"
                + " {name: 'Fries', quantity: 1, options: [], price: 299}],"
                + " subtotal: 1497, tax: 120, total: 1617, tender_name: 'Meal Plan', points_base: 15, points_bonus: 5}").getAsJsonObject();
        // The same object is returned, so a test can later read fields the server writes into it,
        // such as the ratings.
        server.list("orders").add(order);
        return order;
    }

    /**
     * Throws ClassCastException if the view is not a TextView.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void receiptsListOpensOnlyCurrentCampusReceipts() throws Exception {
        ReceiptsAllActivity activity = Robolectric.buildActivity(ReceiptsAllActivity.class).setup().get();
        Backend.settle();
        assertEquals(View.VISIBLE, activity.emptyView.getVisibility());
        assertEquals(View.GONE, activity.listView.getVisibility());

        addOrder(1, 1);
        addOrder(2, 2);
        // Fetched outside the screen; once settled, the open list still picks up the result and
        // switches from the empty view to the rows.
        new ApiClient(null).getPastOrders();
        Backend.settle();
        ListView list = activity.listView;
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, activity.emptyView.getVisibility());
        // Orders of both campuses are listed; only opening one is limited to the current campus.
        assertEquals(2, list.getAdapter().getCount());
        // Without a layout pass the ListView has made no child views and getChildAt returns null.
        list.layout(0, 0, 480, 800);
        assertEquals("Main Grill", text(list.getChildAt(0).findViewById(ResourceIds2.title)));
        assertEquals("$16.17", text(list.getChildAt(0).findViewById(ResourceIds2.description)));

        // Position 1 holds the campus 2 order, which the screen refuses with a toast instead of
        // opening.
        shadowOf(list).performItemClick(1);
        assertEquals("Sorry, only receipts for the current campus can be shown.", ShadowToast.getTextOfLatestToast());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(list).performItemClick(0);
        // Opening the campus 1 order starts the single receipt screen and leaves that order in the
        // session for it.
        assertEquals(ReceiptsIndividualActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, AppSession.getInstance().getSelectedOrder().orderid);
    }

    @Test
    public void receiptShowsTheSelectedOrder() throws Exception {
        addOrder(1, 1);
        new ApiClient(null).getPastOrders();
        Backend.settle();
        // The receipt screen reads the selected order from the session while it is created, so it
        // is set first.
        AppSession.getInstance().setSelectedOrder(AppSession.getInstance().getPastOrders().get(0));
        ReceiptsIndividualActivity activity = Robolectric.buildActivity(ReceiptsIndividualActivity.class).setup().get();

        assertEquals("Main Grill", text(activity.locationView));
        // Each item's price is its line total (2 Burgers at 1198 cents print $11.98), and each
        // option follows on its own line indented six spaces. Points earned sums points_base and
        // points_bonus.
        assertEquals("2026-03-02 12:05:00\nOrder #401\n\n"
                + "2 x Burger   $11.98\n      Cheese\n      No onions\n1 x Fries   $2.99\n"
                + "\nSubtotal: $14.97\nTax: $1.20\nTotal: $16.17\n\nPaid with: Meal Plan\nPoints earned: 20",
                text(activity.receiptView));
    }

    @Test
    public void ratingIsSentOnceBothAreRatedAndStored() throws Exception {
        // Kept to check what the server writes into this order when the rating is sent.
        JsonObject stored = addOrder(1, 1);
        new ApiClient(null).getPastOrders();
        Backend.settle();
        // The campus's cafeterias and locations, as the session holds them.
        AppSession.getInstance().setCafeterias(Arrays.asList(new Gson().fromJson(
                "{cafeteriaid: 1, name: 'Union Hall', locations: [{locationid: 11, cafeteriaid: 1, name: 'Main Grill'}]}",
                Cafeteria.class)));
        AppSession.getInstance().setOrderToRate(AppSession.getInstance().getPastOrders().get(0));
        RateOrderActivity activity = Robolectric.buildActivity(RateOrderActivity.class).setup().get();

        // The cafeteria name is not on the order; it comes from the session's cafeterias set
        // above, whose cafeteriaid 1 matches the order's.
        assertEquals("Main Grill", text(activity.findViewById(ResourceIds2.rateLocationName)));
        assertEquals("Union Hall", text(activity.findViewById(ResourceIds2.rateCafeteriaName)));
        // Items list quantity and name only, without options or prices.
        assertEquals("2 x Burger\n1 x Fries", text(activity.findViewById(ResourceIds2.orderItems)));
        assertEquals("25 Points", text(activity.findViewById(ResourceIds2.ratePoints)));

        // A low service rating opens a reasons dialog; picking its first entry fills in the
        // feedback button's text.
        activity.findViewById(ResourceIds2.serviceStar2).performClick();
        AlertDialog reasons = (AlertDialog) ShadowDialog.getLatestDialog();
        reasons.getListView().performItemClick(null, 0, 0);
        assertEquals("Order wasn't ready on time", text(activity.findViewById(ResourceIds2.serviceFeedbackButton)));
        activity.findViewById(ResourceIds2.rateSubmitButton).performClick();
        Backend.settle();
        // With food still unrated, submitting sends nothing, so the stored order has no rating
        // yet.
        assertFalse(stored.has("service_rating"));

        activity.findViewById(ResourceIds2.foodStar5).performClick();
        activity.findViewById(ResourceIds2.rateSubmitButton).performClick();
        Backend.settle();
        // With both ratings set, one submit stores both ratings and the chosen reason as the
        // service comment.
        assertEquals(2, stored.get("service_rating").getAsInt());
        assertEquals(5, stored.get("food_rating").getAsInt());
        assertEquals("Order wasn't ready on time", stored.get("service_comment").getAsString());
        // The account's points rise to 25, the same figure the screen showed before rating.
        assertEquals(25, server.find("users", "userid", userid).get("points").getAsInt());
        assertEquals("Thanks for your feedback! 25 Points have been added to your account.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        RewardsPointsHistoryActivity history = Robolectric.buildActivity(RewardsPointsHistoryActivity.class).setup().get();
        Backend.settle();
        // The first history entry is the rating bonus, tied to order number 401.
        View bonus = history.historyList.getAdapter().getView(0, null, history.historyList);
        assertEquals("Order #401 rated", text(bonus.findViewById(ResourceIds2.title)));
        assertEquals("+25", text(bonus.findViewById(ResourceIds2.points_text)));
    }
}
