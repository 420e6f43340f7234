/*
 * Exercises OrderDetailsActivity, the item customisation screen, against location 11's menu loaded
 * through ApiClient into DataStore. Tests first edit the server's menu or features. atGrillHouse
 * then loads campus locations and the menu, and open selects the item in AppSession before
 * building the activity. primary clicks the main button and advances the looper one second, moving
 * through the option pages. choose clicks a named value on an option's page, and chosen reads that
 * value's selection from a CartItem.
 */
package menu.quor.order.details;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import garteto.ApiClient;
import garteto.AppSession;
import garteto.Cart;
import garteto.CartItem;
import garteto.CartOptionValue;
import garteto.DataStore;
import garteto.Location2;
import garteto.ResourceIds2;
import menu.quor.Backend;
import menu.quor.order.checkout.CheckoutActivity;
import menu.quor.order.menu.OrderMenuActivity;
import server.StandInServer;

// The item screen, started as the menu screen starts it: the chosen item in the
// session, the location's cart made by the menu screen.
@RunWith(RobolectricTestRunner.class)
public class OrderDetailsTest {

    private StandInServer server;
    private Location2 location;
    /**
     * open assigns this, and tests reassign it to switch the screen the helpers act on.
     */
    private OrderDetailsActivity activity;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Backend.register("Ann", "ann@north.example.edu");
        // The Picasso provider is set up under the app's authority before any screen is built.
        Robolectric.setupContentProvider(PicassoProvider.class, "menu.quor.com.squareup.picasso");
    }

    private JsonObject menuItem(long itemid) {
        // Only sections_1 of location 11's server menu is searched, and a missing item throws.
        // Edits made here must come before atGrillHouse to be loaded.
        for (JsonElement section : server.find("locations", "locationid", 11).getAsJsonObject("menu").getAsJsonArray("sections_1")) {
            for (JsonElement item : section.getAsJsonObject().getAsJsonArray("items")) {
                if (item.getAsJsonObject().get("itemid").getAsLong() == itemid) {
                    return item.getAsJsonObject();
                }
            }
        }
        throw new AssertionError("no item " + itemid);
    }

    private void atGrillHouse() throws Exception {
        new ApiClient(null).getCampusLocations();
        Backend.settle();
        // The location is taken from DataStore after getCampusLocations has filled it. It gets a
        // fresh Cart, as the menu screen would make.
        location = DataStore.getLocation(11);
        AppSession.getInstance().setCurrentLocation(location);
        new ApiClient(null).getMenuWithDefaultPayment(location);
        Backend.settle();
        location.cart = new Cart();
    }

    private OrderDetailsActivity open(long itemid, Intent intent) throws Exception {
        // The item is selected in the session before the activity is built, as the menu screen
        // does.
        AppSession.getInstance().setSelectedMenuItem(location.menu.getItemFromID(itemid));
        activity = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void primary() {
        activity.primaryButton.performClick();
        // The one-second advance lets work posted by the click, such as a page change or a toast,
        // run before the checks.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private MenuItemOptionFragment page(int option) {
        for (Fragment fragment : activity.pagerAdapter.fragments) {
            // Fragments are matched by optionNumber and not by pager position, because page 0 is
            // the description page and option 0 sits at page 1.
            if (fragment instanceof MenuItemOptionFragment && ((MenuItemOptionFragment) fragment).optionNumber == option) {
                return (MenuItemOptionFragment) fragment;
            }
        }
        throw new AssertionError("no page for option " + option);
    }

    private void choose(int option, String value) {
        ListView list = page(option).optionList;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every value with the given name is clicked; if none matches, nothing is clicked and
            // no error is raised.
            if (((CartOptionValue) list.getAdapter().getItem(i)).menu_item_option_value.name.equals(value)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        shadowOf(getMainLooper()).idle();
    }

    private static boolean chosen(CartItem item, int option, String value) {
        for (CartOptionValue v : item.options.get(option).values) {
            if (v.menu_item_option_value.name.equals(value)) {
                // The first value with the name decides the result; if none matches, the method
                // throws.
                return v.isSelected;
            }
        }
        throw new AssertionError("no value " + value);
    }

    @Test
    public void customiseAnItemAndAddIt() throws Exception {
        // Raising option 1's maximum to 2 on the server before loading gives "Select Up To 2" and
        // makes a third choice refused.
        menuItem(1001).getAsJsonArray("options").get(1).getAsJsonObject().addProperty("maximum", 2);
        atGrillHouse();
        open(1001, new Intent());

        assertEquals("CHEESEBURGER", text(ResourceIds2.toolbar_title));
        assertEquals("$8.50", text(ResourceIds2.price_text));
        // Three pages: the description plus one per option.
        assertEquals(3, activity.pagerAdapter.getCount());
        View detail = activity.pagerAdapter.fragments.get(0).getView();
        assertEquals("Beef patty, cheddar and pickles.", ((TextView) detail.findViewById(ResourceIds2.description_text)).getText().toString());
        assertEquals("650 Cals", ((TextView) detail.findViewById(ResourceIds2.calories_text)).getText().toString());
        assertEquals("+10", text(ResourceIds2.points_text));
        activity.findViewById(ResourceIds2.points_text).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("You'll earn an extra 10 Points by ordering this item.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        primary();
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertEquals("Required", ((TextView) page(0).getView().findViewById(ResourceIds2.range_text)).getText().toString());
        // Choosing Double clears Regular, and the price goes from $8.50 to $11.50.
        choose(0, "Double");
        assertFalse(chosen(activity.getCartItem(), 0, "Regular"));
        assertEquals("$11.50", text(ResourceIds2.price_text));

        primary();
        assertEquals("Select Up To 2", ((TextView) page(1).getView().findViewById(ResourceIds2.range_text)).getText().toString());
        // Jalapenos is refused with a toast. Lettuce and Bacon fill the maximum of 2, so Onion is
        // refused, and the price goes from $11.50 to $13.50.
        choose(1, "Jalapenos");
        assertEquals("Jalapenos is currently unavailable.", ShadowToast.getTextOfLatestToast());
        choose(1, "Lettuce");
        choose(1, "Bacon");
        choose(1, "Onion");
        assertEquals("Cannot select more than 2.", ShadowToast.getTextOfLatestToast());
        assertEquals("$13.50", text(ResourceIds2.price_text));

        assertEquals("ADD TO ORDER", activity.primaryButton.getText().toString());
        primary();
        assertEquals("Cheeseburger Added To Cart", ShadowToast.getTextOfLatestToast());
        assertEquals(1, location.cart.items.size());
        CartItem added = location.cart.items.get(0);
        // The added cart item keeps Double, Lettuce and Bacon, and leaves Onion unselected.
        assertTrue(chosen(added, 0, "Double") && chosen(added, 1, "Lettuce") && chosen(added, 1, "Bacon") && !chosen(added, 1, "Onion"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aComboValueIsCustomisedOnItsOwnScreenAndTheItemRemovedFromTheCart() throws Exception {
        atGrillHouse();
        // An item screen opened and closed before no longer hears the refreshes below.
        AppSession.getInstance().setSelectedMenuItem(location.menu.getItemFromID(1001));
        // This screen is built and destroyed at once. Its price must stay $8.50 while the combo's
        // price later changes.
        OrderDetailsActivity closed = Robolectric.buildActivity(OrderDetailsActivity.class).setup().pause().stop().destroy().get();
        OrderDetailsActivity combo = open(1003, new Intent());
        // The first click moves to the required option's page. The second, with nothing chosen, is
        // refused with a toast and stays on page 1.
        primary();
        primary();
        assertEquals("Please make a selection.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, activity.viewPager.getCurrentItem());

        choose(0, "Fries");
        // Choosing Fries starts another item screen flagged isComboItem. The test builds that
        // screen from the intent, as the system would.
        Intent fries = shadowOf(combo).getNextStartedActivity();
        assertTrue(fries.getBooleanExtra("isComboItem", false));
        activity = Robolectric.buildActivity(OrderDetailsActivity.class, fries).setup().get();
        shadowOf(getMainLooper()).idle();
        assertEquals("FRIES", text(ResourceIds2.toolbar_title));
        primary();
        choose(0, "No Salt");
        // A combo value's screen shows CONTINUE instead of an add button. Continuing finishes it
        // and hands the choice back to the combo screen.
        assertEquals("CONTINUE", activity.primaryButton.getText().toString());
        primary();
        assertTrue(activity.isFinishing());

        activity = combo;
        // Fries is option 0's first value. After the sub-screen it is selected, carries No Salt in
        // combo_cart_order_item, and the combo price becomes $11.00.
        CartOptionValue chosenFries = activity.getCartItem().options.get(0).values.get(0);
        assertTrue(chosenFries.isSelected);
        assertTrue(chosen(chosenFries.combo_cart_order_item, 0, "No Salt"));
        assertEquals("$11.00", text(ResourceIds2.price_text));
        assertEquals("$8.50", closed.priceText.getText().toString());
        primary();
        assertEquals(1, location.cart.items.size());

        AppSession.getInstance().setCartItem(location.cart.items.get(0));
        // With the cart item in the session and modifyingItem set, the secondary button becomes
        // REMOVE. Confirming its dialog empties the cart.
        open(1003, new Intent().putExtra("modifyingItem", true));
        assertEquals("REMOVE", activity.secondaryButton.getText().toString());
        activity.secondaryButton.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("REMOVE FROM CART", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, location.cart.items.size());
        assertEquals("Burger Combo Removed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anItemFromTheCartIsUpdatedAndAddingCanGoStraightToCheckout() throws Exception {
        // The feature is added to the server's location before loading, so the loaded location
        // carries it.
        server.find("locations", "locationid", 11).getAsJsonArray("features").add("FEA_LOC_ADDING_ITEM_GOES_TO_CHECKOUT");
        atGrillHouse();
        // After UPDATE the cart holds an item with Onion selected, while inCart itself is
        // unchanged. The screen therefore edits a copy and replaces the cart entry.
        CartItem inCart = CartItem.setupCartItem(location.menu.getItemFromID(1001), false, null);
        location.cart.items.add(inCart);
        AppSession.getInstance().setCartItem(inCart);
        open(1001, new Intent().putExtra("modifyingItem", true));
        primary();
        primary();
        choose(1, "Onion");
        assertEquals("UPDATE", activity.primaryButton.getText().toString());
        primary();
        assertEquals("Cheeseburger Updated", ShadowToast.getTextOfLatestToast());
        assertTrue(chosen(location.cart.items.get(0), 1, "Onion"));
        assertFalse(chosen(inCart, 1, "Onion"));

        // The menu screen is open here, so that adding item 1031 with the feature on makes the
        // menu screen start CheckoutActivity.
        OrderMenuActivity menu = Robolectric.buildActivity(OrderMenuActivity.class).setup().get();
        Backend.settle();
        open(1031, new Intent());
        primary();
        Backend.settle();
        assertEquals(2, location.cart.items.size());
        assertEquals(CheckoutActivity.class, shadowOf(shadowOf(menu).getNextStartedActivity()).getIntentClass());
    }
}
