/*
 * Robolectric tests that start from the home activity and check the routes into ordering. Before
 * each test a server is started with one registered user, and it is stopped after. location()
 * returns a location record for editing, and order() appends an order for the user and then
 * refetches the account. Tests edit records first, open Home, then tap rows or buttons and read
 * the next started intent and AppSession state such as the current location, cart, or chosen
 * order. The last two tests drive DeepLinkActivity and pass its intent on to a new Home.
 */
package menu.quor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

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

import garteto.ApiClient;
import garteto.AppSession;
import garteto.ApiConfig;
import garteto.Cart;
import garteto.CartOptionValue;
import garteto.Location2;
import garteto.ResourceIds2;
import garteto.User;
import menu.quor.Backend;
import menu.quor.StartSelectCampusActivity;
import menu.quor.more.ReferralActivity;
import menu.quor.more.map.CampusMapActivity;
import menu.quor.more.rateorder.RateOrderActivity;
import menu.quor.more.receipts.ReceiptsIndividualActivity;
import menu.quor.order.checkout.CheckoutActivity;
import menu.quor.order.menu.OrderMenuActivity;
import menu.quor.order.pendingorders.PendingOrderActivity;
import menu.quor.order.scanqrcode.ScannedBarcodeActivity;
import menu.quor.rewards.ContestsStoreActivity;
import menu.quor.rewards.RewardsChallengesActivity;
import menu.quor.rewards.RewardsLevelStatusActivity;
import menu.quor.rewards.RewardsPointsHistoryActivity;
import menu.quor.rewards.RewardsPunchCardDetailsActivity;
import server.StandInServer;

// From Home into ordering: a location's menu, the tender choice, check-in, the tabs' screens, deep links.
@RunWith(RobolectricTestRunner.class)
public class HomeOrderingTest {

    private StandInServer server;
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
     * Tests add properties or features to the returned record before opening Home or before the
     * request that should carry them.
     */
    private JsonObject location(int locationid) {
        return server.find("locations", "locationid", locationid);
    }

    // An order of the user kept on the server as if placed earlier; the account then names it.
    private JsonObject order(int orderid, int locationid, int complete, String items) throws InterruptedException {
        // The JSON is built by string concatenation, taking location_name from the location record
        // and fixing order_number at 42. complete is 1 for a finished order and 0 for an open one.
        // items is inserted as raw JSON text, so it must already be a valid array.
        JsonObject order = JsonParser.parseString("{\"orderid\": " + orderid + ", \"order_number\": 42, \"userid\": " + user.userid
                + ", \"locationid\": " + locationid + ", \"location_name\": \"" + location(locationid).get("name").getAsString()
                + "\", \"iscomplete\": " + complete + ", \"created_datetime\": \"2025-03-05 12:00:00\", \"items\": " + items + "}").getAsJsonObject();
        server.list("orders").add(order);
        // The account is refetched and settled before returning, so a Home opened afterwards knows
        // of the order.
        new ApiClient(null).getUser();
        Backend.settle();
        return order;
    }

    private HomeActivity open() throws InterruptedException {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Backend.settle();
        return home;
    }

    // Taps the location's row on the home tab.
    private void tapLocation(HomeActivity home, int locationid) throws InterruptedException {
        // Searches the adapter for the Location2 with the matching locationid, skipping rows of
        // other types, then clicks that position and settles. If no row matches, AssertionError
        // fails the test.
        ListView list = home.homeFragment.listView;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof Location2 && ((Location2) row).locationid == locationid) {
                list.performItemClick(null, i, i);
                Backend.settle();
                return;
            }
        }
        throw new AssertionError("no row for location " + locationid);
    }

    /**
     * Returns the class name of the next started intent. Because it calls getComponent on that
     * result, it fails the test if nothing was started.
     */
    private static String started(HomeActivity home) {
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void aLocationOnTheHomeTabOpensItsMenu() throws Exception {
        HomeActivity home = open();
        tapLocation(home, 11);

        // Tapping location 11 starts the menu screen and leaves 11 as the current location, with a
        // menu that has at least one section.
        assertEquals(OrderMenuActivity.class.getName(), started(home));
        assertEquals(11, AppSession.getInstance().getCurrentLocation().locationid);
        assertTrue(AppSession.getInstance().getCurrentLocation().menu.sections_1.size() > 0);
    }

    @Test
    public void aLocationUnderTestWarnsAndItsOnlyFulfilmentTypeIsForced() throws Exception {
        // test_mode on location 12 shows a toast. Delivery is chosen beforehand, yet after the tap
        // the fulfilment type is back to pickup.
        location(12).addProperty("test_mode", 1);
        AppSession.getInstance().setFulfillmentType(ApiConfig.FulfillmentType.pi_delivery.ordinal());
        HomeActivity home = open();
        tapLocation(home, 12);

        assertEquals("Bistro is closed for training.", ShadowToast.getTextOfLatestToast());
        assertEquals(ApiConfig.FulfillmentType.pi_pickup.ordinal(), AppSession.getInstance().getFulfillmentType());
    }

    @Test
    public void aSingleItemLocationGoesStraightToCheckout() throws Exception {
        // The single-item feature skips the menu: checkout starts with direct set to true, and the
        // cart already holds the one Cheeseburger.
        location(11).getAsJsonArray("features").add("FEA_LOC_SINGLE_ITEM_DIRECT_TO_CHECKOUT");
        HomeActivity home = open();
        tapLocation(home, 11);

        Intent checkout = shadowOf(home).getNextStartedActivity();
        assertEquals(CheckoutActivity.class.getName(), checkout.getComponent().getClassName());
        assertTrue(checkout.getBooleanExtra("direct", false));
        Cart cart = AppSession.getInstance().getCurrentLocation().cart;
        assertEquals(1, cart.items.size());
        assertEquals("Cheeseburger", cart.items.get(0).menu_item.name);
    }

    @Test
    public void theChosenTenderIsKeptAndMadeTheDefaultThenTheMenuOpens() throws Exception {
        // Tender select needs the feature on the location. The card added to the account makes a
        // third choice, listed at index 2 as the card type and last four digits.
        location(11).getAsJsonArray("features").add("FEA_LOC_MENU_SHOW_TENDER_SELECT");
        JsonObject account = server.find("users", "email", "ann@north.example.edu");
        account.addProperty("has_creditcard_1", 1);
        account.addProperty("creditcard_1_type", "visa");
        account.addProperty("creditcard_1_last4", "4242");
        new ApiClient(null).getUser();
        Backend.settle();
        HomeActivity home = open();
        tapLocation(home, 11);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView tenders = dialog.getListView();
        assertEquals(3, tenders.getAdapter().getCount());
        assertEquals("Visa ****4242", tenders.getAdapter().getItem(2).toString());
        // Picking the card stores -1 as the selected tender for location 11 and sets
        // payment_method_default to 1 on the account before the menu opens.
        tenders.performItemClick(null, 2, 2);
        Backend.settle();

        assertEquals(-1, AppSession.getInstance().getSelectedTenderId(11));
        assertEquals(1, account.get("payment_method_default").getAsInt());
        assertEquals(OrderMenuActivity.class.getName(), started(home));
    }

    // Where the campus filters tenders by plan, a dismissed choice leaves the next tap on a fresh menu.
    @Test
    public void aDismissedTenderChoiceLeavesTheNextTapOnAFreshMenu() throws Exception {
        // The campus plan-filter feature and the location's tender select are both set, then the
        // user is refetched before Home opens.
        server.find("campuses", "campusid", 1).getAsJsonArray("features").add("FEA_CBORD_FILTERTENDERS_BYPLAN");
        location(11).getAsJsonArray("features").add("FEA_LOC_MENU_SHOW_TENDER_SELECT");
        new ApiClient(null).getUser();
        Backend.settle();
        HomeActivity home = open();
        tapLocation(home, 11);
        // cancel closes the choice without picking a tender.
        ShadowDialog.getLatestDialog().cancel();

        // One tender is removed from the server's menu. The second tap then lists a single choice,
        // so the menu was fetched again rather than reused from the cancelled tap.
        location(11).getAsJsonObject("menu").getAsJsonArray("tenders").remove(1);
        tapLocation(home, 11);
        assertEquals(1, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());
    }

    @Test
    public void theLastOrderIsCheckedInOrScannedWhereTheLocationAsks() throws Exception {
        // user_checkin_required on the location makes the check-in button visible for open order
        // 900, created with complete set to 0.
        location(11).addProperty("user_checkin_required", 1);
        JsonObject order = order(900, 11, 0, "[]");
        HomeActivity home = open();

        assertEquals(View.VISIBLE, home.homeFragment.checkInButton.getVisibility());
        home.homeFragment.checkInButton.performClick();
        Backend.settle();
        assertEquals("Thanks for checking in. Your order will be ready shortly.", ShadowToast.getTextOfLatestToast());
        // Checking in sets is_checked_in to 1 on the server's order record.
        assertEquals(1, order.get("is_checked_in").getAsInt());

        // After the camera-scan feature and a checkin_code are added and locations are refetched,
        // the same button opens the scanner and makes order 900 the scan order.
        location(11).getAsJsonArray("features").add("FEA_LOC_USER_CHECKIN_REQUIRED_CAMERASCAN");
        location(11).addProperty("checkin_code", "GRILL-42");
        new ApiClient(null).getCampusLocations();
        Backend.settle();
        home.homeFragment.checkInButton.performClick();
        assertEquals(ScannedBarcodeActivity.class.getName(), started(home));
        assertEquals(900, AppSession.getInstance().scanOrder.orderid);

        ScannedBarcodeActivity scanner = Robolectric.buildActivity(ScannedBarcodeActivity.class).setup().get();
        // A wrong code shows a toast naming the location and keeps the scanner open. Typing the
        // right code and tapping scan checks in, finishes the scanner, and stores the code on the
        // order.
        scanner.onCodeScanned("CAFE-1");
        Backend.settle();
        assertEquals("This is not the code of Grill House.", ShadowToast.getTextOfLatestToast());
        assertFalse(scanner.isFinishing());
        scanner.codeInput.setText("GRILL-42");
        scanner.scanButton.performClick();
        Backend.settle();
        assertEquals("Thanks for checking in. Your order will be ready shortly.", ShadowToast.getTextOfLatestToast());
        assertTrue(scanner.isFinishing());
        assertEquals("GRILL-42", order.get("checkin_code").getAsString());
    }

    @Test
    public void aPastOrderIsReorderedIntoItsLocationsCartAndCheckout() throws Exception {
        // A completed order holding one line: quantity 2 of the Cheeseburger with the Double
        // option.
        JsonObject order = order(901, 11, 1, "[{\"name\": \"Cheeseburger\", \"quantity\": 2, \"options\": [\"Double\"], \"price\": 1150}]");
        HomeActivity home = open();
        home.tabLayout.getTabAt(1).select();

        ListView orders = home.reorderFragment.listView;
        // The first row's view is built straight from the adapter to reach its reorder button.
        orders.getAdapter().getView(0, null, orders).findViewById(ResourceIds2.reorder_button).performClick();
        Backend.settle();

        Intent checkout = shadowOf(home).getNextStartedActivity();
        assertEquals(CheckoutActivity.class.getName(), checkout.getComponent().getClassName());
        assertTrue(checkout.getBooleanExtra("from_reorder", false));
        Cart cart = AppSession.getInstance().getCurrentLocation().cart;
        // The cart records 901 as its reorder source, and quantity 2 becomes two cart items. In
        // the first item's first option, only the value named Double is selected.
        assertEquals(901, cart.reorderid);
        assertEquals(2, cart.items.size());
        for (CartOptionValue value : cart.items.get(0).options.get(0).values) {
            assertEquals(value.menu_item_option_value.name.equals("Double"), value.isSelected);
        }
    }

    @Test
    public void theTabsOpenTheMapQueueReceiptRatingAndRewardsScreens() throws Exception {
        // Order 903 at location 11 is open and 902 at location 21 is complete. The receipt and
        // rate buttons both act on 902.
        order(903, 11, 0, "[]");
        order(902, 21, 1, "[]");
        HomeActivity home = open();

        home.homeFragment.queueButton.performClick();
        assertEquals(PendingOrderActivity.class.getName(), started(home));
        // The map button is found on the activity's own view, not inside the home fragment.
        home.findViewById(ResourceIds2.home_map).performClick();
        assertEquals(CampusMapActivity.class.getName(), started(home));
        home.homeFragment.receiptButton.performClick();
        assertEquals(ReceiptsIndividualActivity.class.getName(), started(home));
        assertEquals(902, AppSession.getInstance().getSelectedOrder().orderid);
        home.homeFragment.rateButton.performClick();
        assertEquals(RateOrderActivity.class.getName(), started(home));
        assertEquals(902, AppSession.getInstance().getOrderToRate().orderid);

        // The rewards tab is selected and settled so its root view holds the loaded rows before
        // they are clicked.
        home.tabLayout.getTabAt(2).select();
        Backend.settle();
        View rewards = home.rewardsFragment.rootView;
        rewards.findViewById(ResourceIds2.rewards_challenges).performClick();
        assertEquals(RewardsChallengesActivity.class.getName(), started(home));
        rewards.findViewById(ResourceIds2.rewards_contests).performClick();
        assertEquals(ContestsStoreActivity.class.getName(), started(home));
        rewards.findViewById(ResourceIds2.rewards_points_history).performClick();
        assertEquals(RewardsPointsHistoryActivity.class.getName(), started(home));
        rewards.findViewById(ResourceIds2.rewards_level_status).performClick();
        assertEquals(RewardsLevelStatusActivity.class.getName(), started(home));
        rewards.findViewById(ResourceIds2.rewards_referral).performClick();
        Intent referral = shadowOf(home).getNextStartedActivity();
        assertEquals(ReferralActivity.class.getName(), referral.getComponent().getClassName());
        // shouldSlideBack is read with a default of false, so true here must come from the extra
        // set by the rewards row.
        assertTrue(referral.getBooleanExtra("shouldSlideBack", false));
        // Tapping the first punch card stores it as the session's selected card, expected with 1
        // punch earned.
        home.rewardsFragment.punchCardsLayout.getChildAt(0).performClick();
        assertEquals(RewardsPunchCardDetailsActivity.class.getName(), started(home));
        assertEquals("Coffee Card", AppSession.getInstance().selectedPunchCard.name);
        assertEquals(1, AppSession.getInstance().selectedPunchCard.number_of_punches_earned);
        // The seeded card has no other description: that section is hidden and the screen opens.
        RewardsPunchCardDetailsActivity card = Robolectric.buildActivity(RewardsPunchCardDetailsActivity.class).setup().get();
        assertEquals(View.GONE, card.findViewById(ResourceIds2.other_layout).getVisibility());
    }

    @Test
    public void aLocationLinkOpensHomeWhichStartsTheOrderThere() throws Exception {
        // Locations are fetched first. DeepLinkActivity passes the location id from the link to
        // Home as the string "11" under locationIdExtra.
        new ApiClient(null).getCampusLocations();
        Backend.settle();
        DeepLinkActivity link = Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("quor://menu/locationid=11"))).setup().get();
        Intent toHome = shadowOf(link).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), toHome.getComponent().getClassName());
        assertEquals("11", toHome.getStringExtra(DeepLinkActivity.locationIdExtra));
        Backend.settle();

        // A Home built from that intent starts the menu for location 11 on its own once settled,
        // without any tap.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, toHome).setup().get();
        Backend.settle();
        assertEquals(OrderMenuActivity.class.getName(), started(home));
        assertEquals(11, AppSession.getInstance().getCurrentLocation().locationid);
    }

    @Test
    public void anyOtherLinkOpensHomeOrCampusSelection() throws Exception {
        // A link that is not a location link still sends a signed-in session to Home and finishes
        // the link screen.
        Intent other = new Intent(Intent.ACTION_VIEW, Uri.parse("quor://promo/WELCOME5"));
        DeepLinkActivity link = Robolectric.buildActivity(DeepLinkActivity.class, other).setup().get();
        assertEquals(HomeActivity.class.getName(), shadowOf(link).getNextStartedActivity().getComponent().getClassName());
        assertTrue(link.isFinishing());

        // With the session cleared, the same link leads to campus selection instead. A fresh copy
        // of the intent is used for the second launch.
        AppSession.getInstance().clear();
        link = Robolectric.buildActivity(DeepLinkActivity.class, new Intent(other)).setup().get();
        assertEquals(StartSelectCampusActivity.class.getName(), shadowOf(link).getNextStartedActivity().getComponent().getClassName());
    }
}
