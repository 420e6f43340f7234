package menu.quor.order.menu;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.zzab;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import garteto.ApiClient;
import garteto.AppSession;
import garteto.Cart;
import garteto.CartItem;
import garteto.DataStore;
import garteto.Location2;
import garteto.MenuItem2;
import garteto.MenuSection;
import garteto.MenuTimeSlot;
import garteto.ResourceIds2;
import menu.quor.Backend;
import menu.quor.more.map.CampusMapActivity;
import menu.quor.order.checkout.CheckoutActivity;
import menu.quor.order.details.OrderDetailsActivity;
import server.StandInServer;

// Jobs of the menu screen, started as Home starts it: the user signed in, the campus's
// locations fetched, the chosen location and its menu in the session.
@RunWith(RobolectricTestRunner.class)
public class OrderMenuTest {

    /**
     * Returned by Backend.start. The tests change the JsonObjects that its `find` returns, then
     * refetch, and the assertions after that expect the app to see those changes.
     */
    private StandInServer server;
    private OrderMenuActivity activity;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Backend.register("Ann", "ann@north.example.edu");
        // The platform starts Picasso's provider (from the library's manifest) with the app.
        Robolectric.setupContentProvider(PicassoProvider.class, "menu.quor.com.squareup.picasso");
    }

    // The location as Home leaves it: fetched with the campus's locations, its menu loaded.
    private Location2 at(int locationid) throws Exception {
        // The locations fetch must settle before DataStore.getLocation, and the session's location
        // and cafeteria are set before the menu is fetched. The returned Location2 is the object
        // that later holds `menu`, `cart`, `menu_date_slots` and `menu_time_slots`.
        new ApiClient(null).getCampusLocations();
        Backend.settle();
        Location2 location = DataStore.getLocation(locationid);
        AppSession.getInstance().setCurrentLocation(location);
        AppSession.getInstance().setCurrentCafeteria(DataStore.getCafeteria(location.cafeteriaid));
        new ApiClient(null).getMenuWithDefaultPayment(location);
        Backend.settle();
        return location;
    }

    private void open() throws Exception {
        // setup() takes the activity through create, start and resume; the settle after it lets
        // the requests the screen sends on opening be answered before any assertion.
        activity = Robolectric.buildActivity(OrderMenuActivity.class).setup().get();
        Backend.settle();
    }

    /**
     * The server's own record for the location, not a copy the app holds. Changes to it reach the
     * screen only through a later fetch (at, getCampusLocations or getMenuWithDefaultPayment).
     */
    private JsonObject stateOf(int locationid) {
        return server.find("locations", "locationid", locationid);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // A tap, then the second the screen locks its controls for.
    private void tap(int id) throws Exception {
        // Advancing the main looper by a second lets the next tap in the same test find the
        // controls unlocked.
        activity.findViewById(id).performClick();
        Backend.settle();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void tapRow(String name) throws Exception {
        // Only MenuItem2 rows whose name matches are clicked, so section headers are skipped.
        // setSelection brings the row on screen and idle lays it out, so getChildAt(i -
        // firstVisible) finds its view; for example, adapter position 5 with 3 first visible is
        // child 2. With no match nothing is clicked, but the settle and the one-second wait still
        // run.
        ListView list = activity.menuList;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof MenuItem2 && ((MenuItem2) row).name.equals(name)) {
                list.setSelection(i);
                shadowOf(getMainLooper()).idle();
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
            }
        }
        Backend.settle();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Builds a comma-terminated list in adapter order: sections as "#Name", items by name, for
     * example "#Sides,Fries,". Any row that is not a MenuSection is cast to MenuItem2.
     */
    private String rows() {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < activity.menuList.getAdapter().getCount(); i++) {
            Object row = activity.menuList.getAdapter().getItem(i);
            names.append(row instanceof MenuSection ? "#" + ((MenuSection) row).name : ((MenuItem2) row).name).append(",");
        }
        return names.toString();
    }

    /**
     * Clicks a row of the newest AlertDialog's list. getView builds that row's view with no
     * recycled view, and the row index is passed as both position and id.
     */
    private static void pick(int position) throws Exception {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Backend.settle();
    }

    /**
     * getNextStartedActivity takes the intent off Robolectric's queue, so each start is reported
     * once; null means no activity was started since the last call.
     */
    private Class<?> started() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : shadowOf(intent).getIntentClass();
    }

    // 1: the item rows are the shown sections' visible items (Breakfast is over, the milkshake
    // hidden).
    @Test
    public void opensTheLocationsMenu() throws Exception {
        // The section is edited on the server before `at`, so the menu fetch already carries the
        // past end time.
        stateOf(11).getAsJsonObject("menu").getAsJsonArray("sections_1").get(2).getAsJsonObject().addProperty("end_time", "00:00:01");
        Location2 location = at(11);
        // A new Cart replaces the one `at` left, holding only item 1001, which gives the cart bar
        // a count of 1 and a subtotal of $8.50.
        location.cart = new Cart();
        location.cart.items.add(CartItem.setupCartItem(location.menu.getItemFromID(1001), false, null));
        open();

        assertEquals("GRILL HOUSE", text(ResourceIds2.toolbar_title));
        assertEquals("PICK UP", text(ResourceIds2.order_type_text));
        assertEquals(location.menu_date_slots.get(0).date_display, text(ResourceIds2.date_text));
        assertEquals("ASAP", text(ResourceIds2.time_text));
        assertEquals(View.GONE, activity.headerLayout.getVisibility());
        // Three tabs, one for each section left in the rows below: Burgers, Sides and Drinks.
        assertEquals(3, activity.sectionTabs.getTabCount());
        assertEquals("#Burgers,Cheeseburger,Veggie Burger,Burger Combo,#Sides,Fries,Onion Rings,#Drinks,Soda,", rows());
        assertEquals("1", text(ResourceIds2.cart_count_text));
        assertEquals("$8.50", text(ResourceIds2.cart_subtotal_text));
        assertEquals("CHECKOUT", text(ResourceIds2.checkout_label));
    }

    // 2: Robolectric's list does not move by itself, so the test ends the smooth scroll where it
    // is going, as the list would.
    @Test
    public void tabsAndListFollowEachOther() throws Exception {
        at(11);
        open();
        ListView list = activity.menuList;

        // Selecting the last tab starts a smooth scroll. Its destination is read from
        // AbsListView's private mPositionScroller and its mTargetPos field, and it must be the
        // header row of section 104.
        activity.sectionTabs.getTabAt(activity.sectionTabs.getTabCount() - 1).select();
        Field scroller = AbsListView.class.getDeclaredField("mPositionScroller");
        scroller.setAccessible(true);
        Field target = scroller.get(list).getClass().getDeclaredField("mTargetPos");
        target.setAccessible(true);
        int position = target.getInt(scroller.get(list));
        assertEquals(activity.findSectionPosition(104), position);
        list.setSelection(position);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Row 2 is Veggie Burger, inside Burgers, so scrolling there must move the tab selection,
        // and selectedTabIndex with it, back to the first tab.
        list.setSelection(2);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, activity.sectionTabs.getSelectedTabPosition());
        assertEquals(0, activity.selectedTabIndex);
    }

    // 3
    @Test
    public void searchFiltersTheItems() throws Exception {
        at(11);
        open();

        tap(ResourceIds2.search_button);
        assertEquals(View.VISIBLE, activity.findViewById(ResourceIds2.search_panel).getVisibility());
        ((EditText) activity.findViewById(ResourceIds2.search_input)).setText("fri");
        // A real 300 ms pause followed by a settle, not looper time, before the filtered rows are
        // read.
        Thread.sleep(300);
        Backend.settle();
        // "fri" matches only Fries, and only the header of the section holding it is kept.
        assertEquals("#Sides,Fries,", rows());

        tap(ResourceIds2.search_close_button);
        Thread.sleep(300);
        Backend.settle();
        assertFalse(activity.searchOpen);
        // Breakfast's hours are not edited in this test, so its rows may or may not show depending
        // on the time of day; removing them lets the assertion hold either way.
        assertEquals("#Burgers,Cheeseburger,Veggie Burger,Burger Combo,#Sides,Fries,Onion Rings,#Drinks,Soda,", rows().replace("#Breakfast,Pancakes,", ""));
    }

    // 4
    @Test
    public void pickingAnItemOpensItOrSaysWhy() throws Exception {
        // The first item of the section at index 3 (Soda) gets manual_online 0 before the menu is
        // fetched.
        JsonObject soda = stateOf(11).getAsJsonObject("menu").getAsJsonArray("sections_1").get(3).getAsJsonObject()
                .getAsJsonArray("items").get(0).getAsJsonObject();
        soda.addProperty("manual_online", 0);
        at(11);
        open();

        // Veggie Burger is sold out in the server's stored data; this test does not edit it.
        tapRow("Veggie Burger");
        assertEquals("Veggie Burger is currently sold out.", ShadowToast.getTextOfLatestToast());
        tapRow("Soda");
        assertEquals("Soda is currently unavailable.", ShadowToast.getTextOfLatestToast());
        // Neither refused tap may start an activity; only the Cheeseburger tap opens the details
        // screen, with item 1001 put in the session.
        assertEquals(null, started());

        tapRow("Cheeseburger");
        assertEquals(OrderDetailsActivity.class, started());
        assertEquals(1001, AppSession.getInstance().getMenuItem().itemid);
    }

    // 5: delivery has other hours, so the server answers with another time.
    @Test
    public void orderTypeDateAndTimeReachTheServer() throws Exception {
        // The delivery window is stored as 12:00:00 to 12:30:00 before `at`, so it is already in
        // place when the order type is switched later.
        stateOf(11).addProperty("delivery_open_time", "12:00:00");
        stateOf(11).addProperty("delivery_close_time", "12:30:00");
        Location2 location = at(11);
        open();

        // pick(1) chooses the second date slot, and the cart's target date becomes that slot's
        // date_local.
        tap(ResourceIds2.date_selector);
        pick(1);
        assertEquals(location.menu_date_slots.get(1).date_local, location.cart.getTargetDate());
        assertEquals(location.menu_date_slots.get(1).date_display, text(ResourceIds2.date_text));

        tap(ResourceIds2.time_selector);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View schedule = dialog.findViewById(ResourceIds2.order_ahead_button);
        ((Spinner) dialog.findViewById(ResourceIds2.hours_spinner)).setSelection(9);
        shadowOf(getMainLooper()).idle();
        assertEquals("Schedule; Current time selection is 9:00 AM", schedule.getContentDescription().toString());
        for (int minutes = 1; minutes <= 2; minutes++) {
            ((Spinner) dialog.findViewById(ResourceIds2.minutes_spinner)).setSelection(minutes);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals("Schedule; Current time selection is 9:30 AM", schedule.getContentDescription().toString());
        schedule.performClick();
        Backend.settle();
        // The cart keeps the time as zero-padded 24-hour "HH:MM", while the screen shows "9:30
        // AM".
        assertEquals("09:30", location.cart.getTargetTime());
        assertEquals("9:30 AM", text(ResourceIds2.time_text));

        // pick(1) selects fulfillment type 1, which the screen labels with the location's delivery
        // name.
        tap(ResourceIds2.order_type_layout);
        pick(1);
        assertEquals(1, AppSession.getInstance().getFulfillmentType());
        assertEquals("DORM DELIVERY", text(ResourceIds2.order_type_text));
        assertTrue(location.menu_time_slots.size() > 0);
        // Comparing the strings works because "HH:MM:SS" is zero-padded, so text order equals time
        // order. Every refetched slot must end inside 12:00:00–12:30:00.
        for (MenuTimeSlot slot : location.menu_time_slots) {
            assertTrue(slot.end_time, slot.end_time.compareTo("12:00:00") >= 0 && slot.end_time.compareTo("12:30:00") <= 0);
        }
        // Switching type resets the chosen 9:30 to the first delivery slot, cut to HH:MM; for
        // example "12:15:00" becomes "12:15".
        assertEquals(location.menu_time_slots.get(0).end_time.substring(0, 5), location.cart.getTargetTime());

        // A location with no delivery name of its own.
        stateOf(11).add("delivery_descriptive_name_override", JsonNull.INSTANCE);
        // Only refetching the locations brings the nulled field to the app; then picking delivery
        // again shows the plain "DELIVERY" label.
        new ApiClient(null).getCampusLocations();
        Backend.settle();
        tap(ResourceIds2.order_type_layout);
        pick(1);
        assertEquals("DELIVERY", text(ResourceIds2.order_type_text));

        // Open and close are both midnight, so the refetched menu has a zero-length delivery
        // window, and the time selector refuses with a toast instead of opening.
        stateOf(11).addProperty("delivery_open_time", "00:00:00");
        stateOf(11).addProperty("delivery_close_time", "00:00:00");
        new ApiClient(null).getMenuWithDefaultPayment(location);
        Backend.settle();
        tap(ResourceIds2.time_selector);
        assertEquals("Setting your pick up time is currently unavailable", ShadowToast.getTextOfLatestToast());
    }

    // 6
    @Test
    public void pullToRefreshAndTheHeaderDialog() throws Exception {
        // Location 12 is used here; its Salads section and its header text are what the assertions
        // below expect.
        Location2 location = at(12);
        open();
        // A copy of the first item, given id 2002 and a new name, is appended on the server after
        // the screen opened, so only a refresh can show it.
        JsonObject salad = stateOf(12).getAsJsonObject("menu").getAsJsonArray("sections_1").get(0).getAsJsonObject()
                .getAsJsonArray("items").get(0).getAsJsonObject().deepCopy();
        salad.addProperty("itemid", 2002);
        salad.addProperty("name", "Greek Salad");
        stateOf(12).getAsJsonObject("menu").getAsJsonArray("sections_1").get(0).getAsJsonObject().getAsJsonArray("items").add(salad);

        SwipeRefreshLayout swipe = activity.findViewById(ResourceIds2.swipe_refresh);
        // The refresh listener is read from SwipeRefreshLayout's private mListener and called
        // directly, as a swipe would. setRefreshing(true) first lets the later assertFalse prove
        // that the screen stopped the spinner itself.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        Backend.settle();
        assertFalse(swipe.isRefreshing());
        assertEquals("#Salads,Caesar Salad,Greek Salad,", rows());

        // Location 12 shows the expand icon, and tapping the header opens a dialog whose message
        // is the location's header_text.
        assertEquals(View.VISIBLE, activity.headerExpandIcon.getVisibility());
        tap(ResourceIds2.header_layout);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(location.header_text, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    // 7
    @Test
    public void checkoutIsRefusedWithItsReasonOrOpens() throws Exception {
        Location2 location = at(11);
        open();
        // Nothing is in the cart yet, since `at` left it empty and nothing was added.
        tap(ResourceIds2.checkout_button);
        assertEquals("Empty Cart", ShadowToast.getTextOfLatestToast());

        // Item 1031 is put straight into the cart. Ordering is then disabled on the server, and
        // the locations are refetched so that the refusal comes from the location's flag and not
        // from an empty cart.
        location.cart.items.add(CartItem.setupCartItem(location.menu.getItemFromID(1031), false, null));
        stateOf(11).addProperty("is_ordering_disabled", 1);
        new ApiClient(null).getCampusLocations();
        Backend.settle();
        tap(ResourceIds2.checkout_button);
        assertEquals("Mobile ordering is not allowed at this location.", ShadowToast.getTextOfLatestToast());

        stateOf(11).addProperty("is_ordering_disabled", 0);
        // Re-enabling ordering but closing takeout at midnight makes pickup closed for the day.
        stateOf(11).addProperty("takeout_close_time", "00:00:00");
        new ApiClient(null).getCampusLocations();
        Backend.settle();
        tap(ResourceIds2.checkout_button);
        assertEquals("Pickup is Closed Today.", ShadowToast.getTextOfLatestToast());
        // One call covers every refused tap so far, because any start would still be waiting on
        // the queue.
        assertEquals(null, started());

        // A close time of 23:59:59 keeps pickup open for any test-run time earlier than that, so
        // checkout opens.
        stateOf(11).addProperty("takeout_close_time", "23:59:59");
        new ApiClient(null).getCampusLocations();
        Backend.settle();
        tap(ResourceIds2.checkout_button);
        assertEquals(CheckoutActivity.class, started());
    }

    // 9: no Play services under Robolectric, so the test hands the screen the map and the
    // position as the service would.
    @Test
    public void campusMapShowsTheCafeteriasAndStartsAnOrder() throws Exception {
        // The map screen reads the campus locations already loaded, so they are fetched before it
        // is built.
        new ApiClient(null).getCampusLocations();
        Backend.settle();
        CampusMapActivity map = Robolectric.buildActivity(CampusMapActivity.class).setup().get();
        FakeMap fake = new FakeMap();
        // Markers are kept in the order the screen added them, so the titles list the cafeterias
        // in that order.
        map.onMapReady(fake.map);
        assertEquals("[Main Dining Hall, Library Commons]", fake.titles().toString());

        // The permission result is returned with the same request code the screen asked with,
        // after the permission is granted in the shadow application; the screen then turns on the
        // my-location layer.
        ShadowActivity.PermissionsRequest request = shadowOf(map).getLastRequestedPermission();
        assertEquals(99, request.requestCode);
        shadowOf(map.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        map.onRequestPermissionsResult(99, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(fake.myLocationEnabled);
        Location here = new Location("fused");
        here.setLatitude(40.7128);
        here.setLongitude(-74.0060);
        // With a position known, a marker click writes the distance into the marker's snippet, as
        // a whole number of metres followed by "m Away".
        map.onLocationChanged(here);
        Marker library = fake.marker("Library Commons");
        map.onMarkerClick(library);
        assertTrue(library.getSnippet(), library.getSnippet().matches("[0-9]+m Away"));

        // The info-window tap goes through the listener the screen set on the fake map, and it
        // opens a dialog with one table row for each location of that cafeteria.
        fake.tapInfoWindow("Main Dining Hall");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TableLayout rows = dialog.findViewById(ResourceIds2.locations_table);
        assertEquals("Grill House", ((TextView) rows.getChildAt(0).findViewById(ResourceIds2.title)).getText().toString());
        assertEquals(2, rows.getChildCount());
        // The positive button starts a directions intent whose data is a maps URL and whose
        // package is set to the maps app.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent directions = shadowOf(map).getNextStartedActivity();
        assertEquals("http://maps.google.com/maps?daddr=40.7128,-74.006 (Main Dining Hall)", directions.getDataString());
        assertEquals("com.google.android.apps.maps", directions.getPackage());

        // A second dialog for the same cafeteria; its first row loads location 11 and its menu
        // into the session, then starts the order menu.
        fake.tapInfoWindow("Main Dining Hall");
        ((TableLayout) ShadowDialog.getLatestDialog().findViewById(ResourceIds2.locations_table)).getChildAt(0).performClick();
        Backend.settle();
        assertEquals(11, AppSession.getInstance().getCurrentLocation().locationid);
        assertTrue(AppSession.getInstance().getCurrentLocation().menu.sections_1.size() > 0);
        assertEquals(OrderMenuActivity.class, shadowOf(shadowOf(map).getNextStartedActivity()).getIntentClass());
    }

    // The map the Play services library would hand the screen: markers as added, the listeners
    // the screen sets, the my-location layer.
    private static class FakeMap {
        /**
         * `markers` keeps add order. `options` must be an IdentityHashMap: each marker handler
         * calls options.get(proxy) before anything else, and a hashing map would call the proxy's
         * hashCode, re-entering the handler and recursing without end.
         */
        final List<Object> markers = new ArrayList<>();
        final Map<Object, MarkerOptions> options = new IdentityHashMap<>();
        /**
         * Captured from the screen's setOnInfoWindowClickListener call; it stays null until then.
         */
        zzab infoWindowListener;
        boolean myLocationEnabled;
        final GoogleMap map;

        FakeMap() {
            // Installs a proxied zze through BitmapDescriptorFactory.zza. Every call on it returns
            // a new IObjectWrapper proxy, and every method on that proxy returns null.
            BitmapDescriptorFactory.zza(fake(zze.class, (proxy, method, args) -> fake(IObjectWrapper.class, (p, m, a) -> null)));
            // Only addMarker, setOnInfoWindowClickListener and setMyLocationEnabled are handled by
            // name; any other delegate call gets `zero` for its return type.
            map = new GoogleMap(fake(IGoogleMapDelegate.class, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "addMarker":
                        return marker((MarkerOptions) args[0]);
                    case "setOnInfoWindowClickListener":
                        infoWindowListener = (zzab) args[0];
                        return null;
                    case "setMyLocationEnabled":
                        myLocationEnabled = (Boolean) args[0];
                        return null;
                    default:
                        return zero(method.getReturnType());
                }
            }));
        }

        /**
         * Each marker proxy reads and writes the MarkerOptions it was added with. setSnippet
         * writes into that same object, so a later getSnippet (and Marker.getSnippet) returns the
         * screen's text. remove drops the proxy from `markers` but keeps its options entry.
         */
        private zzt marker(MarkerOptions markerOptions) {
            zzt marker = fake(zzt.class, (proxy, method, args) -> {
                MarkerOptions o = options.get(proxy);
                switch (method.getName()) {
                    case "getPosition":
                        return o.getPosition();
                    case "getTitle":
                        return o.getTitle();
                    case "getSnippet":
                        return o.getSnippet();
                    case "setSnippet":
                        o.snippet((String) args[0]);
                        return null;
                    case "remove":
                        markers.remove(proxy);
                        return null;
                    case "zzj":
                    case "equals":
                        // zzj and equals share one branch: with no arguments it returns the
                        // proxy's identity hash, and with one it compares by identity.
                        return args == null || args.length == 0 ? System.identityHashCode(proxy) : proxy == args[0];
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    default:
                        return zero(method.getReturnType());
                }
            });
            // The options entry is put in before the marker is returned, so any call the screen
            // makes on it already finds its MarkerOptions.
            markers.add(marker);
            options.put(marker, markerOptions);
            return marker;
        }

        List<String> titles() {
            List<String> titles = new ArrayList<>();
            for (Object marker : markers) {
                titles.add(options.get(marker).getTitle());
            }
            return titles;
        }

        /**
         * Wraps the first marker with that title in a Marker; throws AssertionError when no marker
         * has it.
         */
        Marker marker(String title) {
            for (Object marker : markers) {
                if (title.equals(options.get(marker).getTitle())) {
                    return new Marker((zzt) marker);
                }
            }
            throw new AssertionError("no marker " + title);
        }

        /**
         * Calls the captured listener's zze with every marker of that title; with none, nothing
         * happens. If the screen has not set the listener, this throws NullPointerException.
         */
        void tapInfoWindow(String title) throws Exception {
            for (Object marker : markers) {
                if (title.equals(options.get(marker).getTitle())) {
                    infoWindowListener.zze((zzt) marker);
                }
            }
        }

        @SuppressWarnings("unchecked")
        static <T> T fake(Class<T> type, InvocationHandler handler) {
            return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler);
        }

        /**
         * Boxed defaults for boolean, int and float returns; null for every other type, which is
         * what void and object returns take.
         */
        static Object zero(Class<?> type) {
            if (type == boolean.class) {
                return false;
            }
            return type == int.class ? (Object) 0 : type == float.class ? (Object) 0f : null;
        }
    }
}
