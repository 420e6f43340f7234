/*
 * Robolectric tests of checkout against the server Backend starts, covering the priced cart,
 * payment and tender choices, promo codes, rewards, order options, the points breakdown and the
 * confirm button's checks. Each test begins from CheckoutSession.atCheckout, which registers and
 * verifies a user, links a meal plan, loads the first location's menu and puts one item in the
 * cart. Tests then change server records or the session's Location2, Cart and AppSession fields,
 * open CheckoutActivity through open(), and call Backend.settle after any action that reaches the
 * server, so its answer has been applied before the assertions. Dialogs are reached as
 * ShadowDialog's latest dialog, and footer rows through tap, which lays the list out and waits out
 * the shared one-second tap lock.
 */
package menu.quor.order;

import static menu.quor.order.CheckoutSession.atCheckout;
import static menu.quor.order.CheckoutSession.dialog;
import static menu.quor.order.CheckoutSession.pick;
import static menu.quor.order.CheckoutSession.title;
import static menu.quor.order.CheckoutSession.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;

import com.google.gson.Gson;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;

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

import garteto.ApiClient;
import garteto.AppLog;
import garteto.AppSession;
import garteto.CartItem;
import garteto.CheckoutSelectBox;
import garteto.Location2;
import garteto.PickupSpot;
import garteto.ResourceIds2;
import garteto.SelectBoxDialog;
import menu.quor.Backend;
import menu.quor.more.paymentmethods.PaymentMethodsActivity;
import menu.quor.order.checkout.CheckoutActivity;
import menu.quor.order.checkout.pointsbreakdown.CheckoutPointsActivity;
import menu.quor.order.details.OrderDetailsActivity;
import menu.quor.order.process.OrderProcessActivity;
import menu.quor.rewards.RewardsPunchCardDetailsActivity;
import server.StandInServer;

// Checkout as the user meets it: the cart reviewed and priced by the stand-in, payment, promo,
// rewards and order options changed, the points breakdown, and the confirm button's checks.
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    /**
     * Replaced for every test; tests edit its stored records to change what the next menu or
     * location fetch returns.
     */
    private StandInServer server;
    /**
     * The location atCheckout made current; tests read its cart after each recalculation and set
     * its fields directly to drive the confirm checks.
     */
    private Location2 location;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        // Leaves every test on a cart with one item, so checkout opens on a non-empty cart unless
        // a test clears it.
        location = atCheckout(server);
    }

    @After
    public void tearDown() throws Exception {
        Backend.settle(); // no call left unanswered for the next test to wait on
        // Runs only after the settle above, so nothing is still waiting on the server when it
        // stops.
        server.stop();
    }

    private CheckoutActivity open() throws Exception {
        // setup() shows the local estimate and sends the calculation; the settle that follows
        // applies the server's totals, so tests needing those use open().
        CheckoutActivity activity = Robolectric.buildActivity(CheckoutActivity.class).setup().get();
        Backend.settle();
        return activity;
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    // A tap on one of the footer's rows, laid out on screen as when scrolled to; the rows share a
    // tap lock that lasts a second.
    private static void tap(CheckoutActivity activity, View row) {
        // Footer rows only take clicks once laid out; a 480 by 4000 layout puts all of them within
        // the list's bounds.
        activity.itemListView.layout(0, 0, 480, 4000);
        row.performClick();
        // Idling a second after each tap clears the shared lock, so consecutive taps in one test
        // are each accepted.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void reviewShowsEstimateThenServerTotals() throws Exception {
        CheckoutActivity activity;
        synchronized (server) { // the server answers once the estimate is on screen
            activity = Robolectric.buildActivity(CheckoutActivity.class).setup().get();
            // The linked meal plan's balance covers the cart: no subtotal left and a blank total.
            assertEquals("-", text(activity.subtotalValue));
            assertEquals("", text(activity.totalValue));
        }
        // Read after the lock is released; with a single item the item's price is the local
        // estimate, which the server's subtotal must match.
        int estimate = location.cart.items.get(0).getPrice();
        Backend.settle();

        // Adapter count minus footer views leaves only the item rows: the one item atCheckout
        // added.
        assertEquals(1, activity.itemListView.getAdapter().getCount() - activity.itemListView.getFooterViewsCount());
        assertEquals(estimate, location.cart.subtotal);
        assertEquals(AppLog.formatMoney(location.cart.subtotal), text(activity.subtotalValue));
        assertEquals("Total " + AppLog.formatMoney(location.cart.grand_total), text(activity.totalValue));
        // A ready time above zero shows the server calculated one; the screen prints the maximum
        // in minutes.
        assertTrue(location.cart.pickup_time_max > 0);
        assertEquals(location.cart.pickup_time_max + " min", text(activity.readyTimeValue));
    }

    @Test
    public void emptyCartGoesBackAndFailedCalculationOffersRetry() throws Exception {
        location.cart.items.clear();
        // With no items, checkout finishes as soon as it is set up.
        assertTrue(Robolectric.buildActivity(CheckoutActivity.class).setup().get().isFinishing());

        location.cart.items.add(CartItem.setupCartItem(CheckoutSession.firstItem(location), false, null));
        // The menu is removed from both the location record and the menus list, so the calculation
        // fails.
        server.list("locations").get(0).getAsJsonObject().remove("menu");
        server.list("menus").remove(server.find("menus", "locationid", location.locationid));
        CheckoutActivity activity = open();
        // After the failure the confirm button is relabeled to offer a retry.
        assertEquals("TRY AGAIN", text(activity.confirmButton));
    }

    @Test
    public void tappingAnItemOpensItForChanges() throws Exception {
        CheckoutActivity activity = open();
        // Clicking the first child passes the list's view for the item row, at position and id 0.
        activity.itemListView.performItemClick(activity.itemListView.getChildAt(0), 0, 0);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("modifyingItem", false));
        // The details screen gets the very cart item object through AppSession, so its changes
        // apply to the cart in place.
        assertSame(location.cart.items.get(0), AppSession.getInstance().getCartItem());
    }

    @Test
    public void paymentChoicesRecalculate() throws Exception {
        CheckoutActivity activity = open();
        tap(activity, activity.paymentMethodRow);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentMethodsActivity.class.getName(), next.getComponent().getClassName());
        // The payment row opens the payment methods screen with the fromCheckout flag set.
        assertTrue(next.getBooleanExtra("fromCheckout", false));

        tap(activity, activity.mealPlanRow);
        AlertDialog tenders = dialog();
        assertEquals("SELECT TENDER", title(tenders));
        int last = tenders.getListView().getCount() - 1;
        // Picks the last tender; the activity's tenders list is indexed the same way as the
        // dialog's rows.
        pick(tenders, last);
        Backend.settle();
        assertEquals(activity.tenders.get(last).name, text(activity.tenderNameText));
        // The chosen tender is stored per location in AppSession by its ct_id.
        assertEquals(activity.tenders.get(last).ct_id, AppSession.getInstance().getSelectedTenderId(location.locationid));

        // Marking the user disabled on the server and reloading the user through getUser makes the
        // payment row show an alert instead of the payment screen.
        user(server).addProperty("is_disabled", 1);
        new ApiClient(null).getUser();
        Backend.settle();
        tap(activity, activity.paymentMethodRow);
        assertEquals("ACCOUNT DISABLED", text((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)));
    }

    @Test
    public void swipesAndSecondTenderRecalculate() throws Exception {
        // A card ending in 4242 is added to the user and reloaded before checkout opens, so it is
        // offered as a secondary tender.
        user(server).addProperty("has_creditcard_1", 1);
        user(server).addProperty("creditcard_1_last4", "4242");
        new ApiClient(null).getUser();
        Backend.settle();
        CheckoutActivity activity = open();
        tap(activity, activity.mealPlanRow);
        pick(dialog(), 1); // Meal Swipes, $8.00 a swipe: one swipe, the rest on the first other tender
        Backend.settle();
        // One swipe at $8.00 is 800 cents; the rest of the grand total falls on the secondary
        // tender, shown in tender2AmountText.
        assertEquals(800, location.cart.cash_eq_total);
        assertEquals("Dining Dollars", text(activity.secondaryTenderText));
        assertEquals(AppLog.formatMoney(location.cart.grand_total - 800), text(activity.tender2AmountText));

        tap(activity, activity.secondaryCashRow);
        AlertDialog second = dialog();
        assertEquals("SELECT SECONDARY TENDER", title(second));
        String card = second.getListView().getAdapter().getItem(1).toString();
        // Row 1 of the secondary dialog is the card, labeled ending in its masked last four
        // digits.
        assertTrue(card, card.endsWith(" ****4242"));
        pick(second, 1);
        Backend.settle();
        // Choosing the card sets ct_id2 to -1 and shows the card's label as the secondary tender.
        assertEquals(-1, location.cart.ct_id2);
        assertEquals(card, text(activity.secondaryTenderText));

        tap(activity, activity.cashEqRow);
        AlertDialog swipes = dialog();
        assertEquals("NUMBER OF MEAL SWIPES", title(swipes));
        // The swipe count dialog offers two counts.
        assertEquals(2, swipes.getListView().getCount());
        pick(swipes, 1);
        Backend.settle();
        assertEquals("2", text(activity.tenderCountValue));
        // With two swipes the swipes cover the whole grand total, so the secondary tender row is
        // hidden.
        assertEquals(location.cart.grand_total, location.cart.cash_eq_total);
        assertEquals(View.GONE, activity.secondaryCashRow.getVisibility());
    }

    @Test
    public void promoAppliedClearedOrTooShort() throws Exception {
        CheckoutActivity activity = open();
        int total = location.cart.grand_total;
        // Codes shorter than four characters are refused with a toast; "AB" has two.
        activity.applyPromoCode("AB");
        assertEquals("Promo must be at least 4 characters", ShadowToast.getTextOfLatestToast());

        // Opened with a plain click, with no wait for the footer tap lock.
        activity.promoRow.performClick();
        ((EditText) dialog().findViewById(ResourceIds2.w2)).setText("lunch2");
        // The code is applied from the dialog's positive button and shown upper-cased with its
        // discount.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.settle();
        assertEquals("Promo Applied", ShadowToast.getTextOfLatestToast());
        assertEquals("LUNCH2 - $2.00 off", text(activity.promoText));
        // The credit never exceeds the subtotal: a $2.00 promo on a 150-cent subtotal would give
        // 150.
        assertEquals(Math.min(200, location.cart.subtotal), location.cart.promo_credit_total);
        assertTrue(location.cart.grand_total < total);

        // An empty code clears the promo and restores the row's label.
        activity.applyPromoCode("");
        Backend.settle();
        assertEquals("Promo Code Cleared", ShadowToast.getTextOfLatestToast());
        assertEquals("Apply Promo", text(activity.promoText));
    }

    @Test
    public void rewardAppliedAndEarnedCardsOpen() throws Exception {
        JsonObject card = server.list("punch_cards").get(0).getAsJsonObject();
        // The first punch card is extended to this location, and one completed order per required
        // punch is added for the user, with order ids from 10 upward, so the reward is earned when
        // checkout loads.
        card.getAsJsonArray("locationids").add(location.locationid);
        for (int i = 0; i < card.get("number_of_punches").getAsInt(); i++) {
            server.list("orders").add(JsonParser.parseString("{orderid: " + (10 + i) + ", userid: " + user(server).get("userid")
                    + ", locationid: " + card.getAsJsonArray("locationids").get(0) + ", iscomplete: 1}"));
        }
        CheckoutActivity activity = open();
        assertEquals("You have an available reward...", text(activity.punchCardRewardText));

        tap(activity, activity.punchCardRewardRow);
        assertEquals("SELECT REWARD", title(dialog()));
        pick(dialog(), 0);
        // The toast comes at once on the pick, before the server answers; the row text and credit
        // label change only after the settle.
        assertEquals("Applying " + card.get("name").getAsString() + " Reward", ShadowToast.getTextOfLatestToast());
        Backend.settle();
        assertEquals(card.get("name").getAsString() + " Reward", text(activity.punchCardRewardText));
        assertEquals("Reward Applied", text(activity.creditLabel));
        location.cart.punch_cards_redeemable = null; // an answer listing no rewards left
        // With nothing redeemable left, tapping the row and settling puts it back to the
        // available-reward text.
        tap(activity, activity.punchCardRewardRow);
        Backend.settle();
        assertEquals("You have an available reward...", text(activity.punchCardRewardText));

        // The punch card row opens the card's details with that card set as selectedPunchCard.
        activity.punchCard1Row.performClick();
        assertEquals(RewardsPunchCardDetailsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(card.get("punchid").getAsLong(), AppSession.getInstance().selectedPunchCard.punchid);
    }

    @Test
    public void orderOptions() throws Exception {
        // The spots are stored out of order, East Hall at position 2 before West Hall at position
        // 1, so the picker's first row shows they are sorted by position.
        server.find("locations", "locationid", location.locationid).add("pickup_spots", JsonParser.parseString(
                "[{pickupspotid: 4, position: 2, name: 'East Hall'}, {pickupspotid: 3, position: 1, name: 'West Hall'}]"));
        // The menu is fetched again so the location picks up the new spots before checkout opens.
        new ApiClient(null).getMenuWithDefaultPayment(location);
        Backend.settle();
        CheckoutActivity activity = open();
        tap(activity, activity.specialCommentRow);
        ((EditText) dialog().findViewById(ResourceIds2.w2)).setText("No onions");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle(); // a dialog's buttons answer through the main looper
        assertEquals("No onions", location.cart.special_comment);

        tap(activity, activity.orderTypeLayout);
        assertEquals("SELECT A TYPE", title(dialog()));
        pick(dialog(), 1);
        Backend.settle();
        // Type 1 is delivery; it is stored in AppSession, names the row with the location's
        // delivery name and shows the pickup spot row.
        assertEquals(1, AppSession.getInstance().getFulfillmentType());
        assertEquals("DORM DELIVERY", text(activity.orderTypeText));
        assertEquals(View.VISIBLE, activity.pickupSpotRow.getVisibility());

        activity.pickupSpotRow.performClick();
        // The spot picker is titled with the same delivery name as the order type.
        assertEquals("DORM DELIVERY", title(dialog()));
        pick(dialog(), 0); // the spots in their order: West Hall first
        Backend.settle();
        // Spot 3 is West Hall, the position 1 spot the first row holds.
        assertEquals(3, location.cart.pickupspotid);
        assertEquals("West Hall", text(activity.tenderLocationText));

        // A location with no delivery name of its own.
        server.find("locations", "locationid", location.locationid).add("delivery_descriptive_name_override", JsonNull.INSTANCE);
        // Locations are reloaded through getCampusLocations so the null override reaches the
        // location before the type is picked again.
        new ApiClient(null).getCampusLocations();
        Backend.settle();
        tap(activity, activity.orderTypeLayout);
        pick(dialog(), 1);
        Backend.settle();
        assertEquals("DELIVERY", text(activity.orderTypeText));
        activity.pickupSpotRow.performClick();
        assertEquals("DELIVERY", title(dialog()));

        location.pickup_spots.clear();
        // With no spots the picker shows a toast instead of a dialog.
        activity.showPickupSpotPicker();
        assertEquals("No pickup spots configured", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dateAndPickupTime() throws Exception {
        // The last day offered is a whole day ahead: every time of its hours is offered.
        location.cart.setTargetDate(location.menu_date_slots.get(location.menu_date_slots.size() - 1).date_local);
        // The menu is fetched again for the new target date.
        new ApiClient(null).getMenuWithDefaultPayment(location);
        Backend.settle();
        CheckoutActivity activity = open();
        activity.dateRow.performClick();
        assertEquals("SELECT DATE", title(dialog()));
        pick(dialog(), 0);
        Backend.settle();
        // Picking the first slot sets the cart's target date and the date row's text to that slot.
        assertEquals(location.menu_date_slots.get(0).date_local, location.cart.getTargetDate());
        assertEquals(location.menu_date_slots.get(0).date_display, text(activity.dateText));

        activity.pickupTimeRow.performClick();
        Dialog time = ShadowDialog.getLatestDialog();
        ((Spinner) time.findViewById(ResourceIds2.hours_spinner)).setSelection(9);
        // Each spinner change is idled through the main looper so its listener runs before the
        // next change; the picks at index 9 and 2 give 09:30, as the assertions show.
        shadowOf(getMainLooper()).idle();
        ((Spinner) time.findViewById(ResourceIds2.minutes_spinner)).setSelection(2);
        shadowOf(getMainLooper()).idle();
        // The order ahead button applies the chosen time and a recalculation; the ready row then
        // reads as a pickup time in 12-hour form.
        time.findViewById(ResourceIds2.order_ahead_button).performClick();
        Backend.settle();
        assertEquals("09:30", location.cart.getTargetTime());
        assertEquals("Pick up at", text(activity.readyLabel));
        assertEquals("9:30 AM", text(activity.readyTimeValue));
    }

    @Test
    public void selectBoxChoiceAndUpsellItem() throws Exception {
        JsonObject grill = server.find("locations", "locationid", location.locationid);
        // The location gets one select box with two choices and an upsell item 1012; the menu is
        // fetched again so checkout shows both.
        grill.add("checkout_select_boxes", JsonParser.parseString("[{boxid: 5, name: 'Cutlery', max_selections: 1,"
                + " checkout_select_choices: [{choiceid: 51, boxid: 5, name: 'Fork'}, {choiceid: 52, boxid: 5, name: 'None'}]}]"));
        grill.addProperty("upsell_itemid", 1012);
        new ApiClient(null).getMenuWithDefaultPayment(location);
        Backend.settle();
        CheckoutActivity activity = open();
        View box = activity.selectBoxViews.get(0);
        assertEquals("Cutlery", CheckoutSession.text(box, ResourceIds2.W0));
        box.performClick();
        Dialog choices = ShadowDialog.getLatestDialog();
        ListView list = (ListView) choices.findViewById(ResourceIds2.list_view);
        // Choice row 1 is None; it is applied to the cart only on the primary button, after the
        // looper idles.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        choices.findViewById(ResourceIds2.primary_button).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(52, location.cart.checkout_select_choices.get(0).choiceid);
        assertEquals("None", CheckoutSession.text(box, ResourceIds2.W0));

        // The upsell button puts item 1012 in AppSession and opens details with the isUpsellItem
        // flag.
        activity.upsellButton.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isUpsellItem", false));
        assertEquals(1012, AppSession.getInstance().getMenuItem().itemid);
    }

    @Test
    public void pointsBreakdownShowsTheCalculatedRows() throws Exception {
        // Opened and settled first so the cart holds the server's points fields, which the
        // breakdown screen reads from the same cart.
        open();
        CheckoutPointsActivity points = Robolectric.buildActivity(CheckoutPointsActivity.class).setup().get();
        ListView list = points.listView;
        assertEquals(9, list.getAdapter().getCount());
        // The first of the nine rows is base points, labeled with the per-dollar rate.
        assertEquals("Base Points (" + location.cart.points_base_order_per_dollar + " per $1.00)", points.visibleItems.get(0).label);
        assertEquals(location.cart.points_base_order, points.visibleItems.get(0).points);
    }

    @Test
    public void confirmRefusesWhatIsMissing() throws Exception {
        CheckoutActivity activity = open();
        location.cart.pickup_time_min = 0; // not calculated: the tap has it calculated
        location.cart.pickup_time_max = 0;
        // The toast count lets the test show that a confirm tap, once the time is calculated,
        // shows no toast and no dialog.
        int toasts = ShadowToast.shownToastCount();
        activity.attemptCheckout();
        Backend.settle();
        assertTrue(location.cart.pickup_time_max > 0);
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertNull(ShadowDialog.getLatestDialog());

        AppSession.getInstance().getCurrentUser().phone_verified = 0;
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no active network the tap returns before the phone check; the network is restored
        // before the next tap.
        activity.attemptCheckout(); // offline: the tap ends before any message
        assertEquals(toasts, ShadowToast.shownToastCount());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        activity.attemptCheckout();
        // Each refusal is undone right after its check so the following tap reaches the next
        // check.
        assertEquals("Please verify your phone number before ordering.", ShadowToast.getTextOfLatestToast());
        AppSession.getInstance().getCurrentUser().phone_verified = 1;

        AppSession.getInstance().getCurrentUser().email_verified = 0;
        activity.attemptCheckout();
        assertEquals("Please verify your email address before ordering.", ShadowToast.getTextOfLatestToast());
        AppSession.getInstance().getCurrentUser().email_verified = 1;

        JsonObject campus = server.find("campuses", "campusid", 1);
        // The minimum is set 100 cents above the subtotal, then restored from the server's campus
        // record.
        AppSession.getInstance().getCurrentCampus().minimum_order_amount = location.cart.subtotal + 100;
        activity.attemptCheckout();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sorry, the minimum subtotal amount is "));
        AppSession.getInstance().getCurrentCampus().minimum_order_amount = campus.get("minimum_order_amount").getAsInt();

        AppSession.getInstance().getCurrentUser().has_mealplancard = 0;
        activity.attemptCheckout();
        // With no meal plan card the tap asks for a payment method.
        assertEquals("Please add a payment method before making a purchase.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void confirmRefusesWhatTheLocationForbids() throws Exception {
        CheckoutActivity activity = open();
        location.is_ordering_disabled = 1;
        activity.attemptCheckout();
        assertEquals("Mobile ordering is not allowed at this location.", ShadowToast.getTextOfLatestToast());
        location.is_ordering_disabled = 0;

        location.scheduling_orders_days_ahead = 0; // an order for now: today's hours apply
        // A negative takeout_status_hours marks pickup closed for an order placed now.
        location.takeout_status_hours = -1;
        activity.attemptCheckout();
        assertEquals("Pickup is Now Closed.", ShadowToast.getTextOfLatestToast());
        location.takeout_status_hours = 1;

        // With meal plan payments disallowed the campus card tender is refused.
        location.mealplan_payments_allowed = 0;
        activity.attemptCheckout();
        assertEquals("This location does not allow campus card payments.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void confirmReopensWhatMustBeChosen() throws Exception {
        CheckoutActivity activity = open();
        AppSession.getInstance().setFulfillmentType(1); // delivery, with no spot chosen
        // With a spot available but none chosen, confirming reopens the spot picker instead of
        // placing the order.
        location.pickup_spots.add(new Gson().fromJson("{pickupspotid: 3, name: 'West Hall'}", PickupSpot.class));
        activity.attemptCheckout();
        assertEquals("DORM DELIVERY", title(dialog()));
        AppSession.getInstance().setFulfillmentType(0);

        location.checkout_select_boxes.add(new Gson().fromJson(
                "{boxid: 5, name: 'Cutlery', is_required: 1, checkout_select_choices: [{choiceid: 51, boxid: 5, name: 'Fork'}]}",
                CheckoutSelectBox.class));
        // A required box with no choice made yields a toast naming the box and opens its
        // SelectBoxDialog.
        activity.attemptCheckout();
        assertEquals("Please make a selection for Cutlery.", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() instanceof SelectBoxDialog);
        // Cleared so the box does not carry into later checks on this location.
        location.checkout_select_boxes.clear();
    }

    @Test
    public void aRequiredCommentIsAskedForOnAFreshCart() throws Exception {
        JsonObject stored = server.find("locations", "locationid", location.locationid);
        // With a comment required, the comment row shows the location's instructions.
        stored.addProperty("special_comment_required", 1);
        stored.addProperty("special_comment_instructions", "Your name for the order");
        new ApiClient(null).getMenuWithDefaultPayment(location);
        Backend.settle();
        CheckoutActivity activity = open();
        assertEquals("Your name for the order", text(activity.specialCommentText));
        activity.attemptCheckout();
        // Confirming on a fresh cart opens the comment dialog with a required hint instead of the
        // confirm dialog.
        assertEquals("Enter Text (Required)", ((EditText) dialog().findViewById(ResourceIds2.w2)).getHint().toString());
    }

    @Test
    public void confirmDialogThenPayStartsProcessing() throws Exception {
        CheckoutActivity activity = open();
        activity.confirmButton.performClick();
        AlertDialog confirm = dialog();
        String message = text((TextView) confirm.findViewById(android.R.id.message));
        // The message names the ready time in minutes, the cafeteria and the tender shown on
        // screen.
        assertEquals("Pick up in " + location.cart.pickup_time_max + " minutes at " + activity.cafeteria.getName() + ".\n\nPaying with "
                + text(activity.tenderNameText) + ".", message);
        // The negative button dismisses the dialog once the looper runs.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(confirm.isShowing());

        // Idles a second before the button is tapped again, as between footer taps.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.confirmButton.performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // The positive button starts OrderProcessActivity; settling then leaves one processing
        // order on the server.
        assertEquals(OrderProcessActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Backend.settle();
        assertEquals(1, server.list("processing_orders").size());
    }

    @Test
    public void notificationsOffAndPendingOrderDialogs() throws Exception {
        // With notifications disabled, opening checkout shows an alert before anything else.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class)).setNotificationsEnabled(false);
        CheckoutActivity activity = Robolectric.buildActivity(CheckoutActivity.class).setup().get();
        assertEquals("NOTIFICATIONS DISABLED", text((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)));
        assertFalse(NotificationManagerCompat.from(activity).areNotificationsEnabled());

        // An incomplete order for this user at this location is added to the server's orders.
        server.list("orders").add(JsonParser.parseString("{orderid: 77, order_number: 77, userid: " + user(server).get("userid")
                + ", locationid: " + location.locationid + ", iscomplete: 0, preferred_datetime: '2026-03-02 12:30:00',"
                + " items: [{name: 'Burger', quantity: 1}]}"));
        Backend.settle();
        // refreshCart fetches again and shows the pending-order dialog headed with that order's
        // number.
        activity.refreshCart();
        Backend.settle();
        View pending = dialog().findViewById(ResourceIds2.O9);
        assertEquals("PENDING ORDER #77", ((TextView) pending).getText().toString());
    }
}
