/*
 * Shows the current location's menu as a list of section headers and items under a strip of
 * section tabs, and lets the user search, pick order type, date and pickup time before opening
 * item details or checkout. All shared data lives in AppSession's current location: the activity
 * reads its menu, slots and flags, and writes the cart's target date and time and the session's
 * fulfillment type. onCreate binds views, builds displayItems and sections, then builds tabs from
 * those sections. onResume registers local broadcast receivers, and the menu-updated receiver
 * reruns that rebuild whenever an ApiClient menu fetch returns. The scroll listener and the tab
 * listener move each other, and the flags programmaticScroll, tabSelectPending and flinging keep
 * one from echoing the other.
 */
package menu.quor.order.menu;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import menu.quor.home.HomeActivity;
import menu.quor.order.checkout.CheckoutActivity;
import menu.quor.order.details.OrderDetailsActivity;

import garteto.ApiClient;
import garteto.ApiConfig;
import garteto.AnalyticsEvent;
import garteto.Analytics;
import garteto.Analytics2;
import garteto.AnimIds;
import garteto.AppLog;
import garteto.AppSession;
import garteto.Cafeteria;
import garteto.Cart;
import garteto.CartItem;
import garteto.CartOptionGroup;
import garteto.CartOptionValue;
import androidx.core.content.ContextCompat;
import jp.wasabeef.picasso.transformations.GrayscaleTransformation;
import garteto.DataStore;
import garteto.DrawableIds;
import garteto.FeatureFlags;
import com.squareup.picasso.Picasso;
import garteto.IconTransformation;
import garteto.LayoutIds;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import garteto.Location2;
import garteto.Menu2;
import garteto.MenuAdapter;
import garteto.MenuDateSlot;
import garteto.MenuItem2;
import garteto.MenuSection;
import garteto.OrderTimeDialog;
import garteto.ResourceIds2;
import garteto.ThemeUtils;
import garteto.User;
import garteto.ViewAnimations;
import garteto.ViewHelper;

/**
 * View fields stay null until onCreate binds them. Some methods check for null first, but others
 * such as updateDateSelector, updateDateAccessibility and filterMenu assume onCreate has already
 * run.
 */
public class OrderMenuActivity extends androidx.appcompat.app.AppCompatActivity {

    public TextView titleText;
    public TextView cartCountText;
    public RelativeLayout searchCloseButton;
    public RelativeLayout searchButton ;
    public RelativeLayout searchPanel;
    public ImageView searchToggleIcon;
    public LinearLayout searchContainer;

    public EditText searchInput;
    public TextView searchStatusText;

    public TextView headerText;
    public ImageView headerExpandIcon;
    public LinearLayout headerLayout;

    public TextView searchHintLabel;

    public LinearLayout checkoutButton;
    public LinearLayout timeEstimateLayout;

    public TextView cartSubtotalText;
    public TextView checkoutLabel;

    public RelativeLayout orderTypeSelector;
    public TextView orderTypeText;
    public ImageView orderTypeIcon;
    public RelativeLayout dateSelector;
    public TextView dateText;
    public ImageView dateArrowIcon;
    public RelativeLayout timeSelector;
    public TextView timeText;
    public ImageView menuIconImage;

    public ListView menuList;
    public TabLayout sectionTabs;

    public TextView emptyMenuText;

    public MenuAdapter menuAdapter;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * Registered in onCreate and removed only in onDestroy, unlike the other receivers, so a "go
     * to checkout" broadcast is handled even while this screen is paused behind another one. It
     * runs the same gated checkout() as the button.
     */
    public final BroadcastReceiver checkoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkout();
        }
    };

    /**
     * One debounce flag shared by the time selector, checkout button, header, list rows and
     * order-type selector. Any accepted tap blocks all of them until its own postDelayed resets
     * the flag one second later.
     */
    public boolean clickLocked = false;



    public final BroadcastReceiver locationsUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads the toolbar icon because refreshed location data can change the open flags
            // that pick between the colour and greyscale versions.
            AppLog.log("received callback from mLocationsUpdatedReceiver in order menu");
            loadIconImage();
        }
    };



    public final BroadcastReceiver targetTimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Location2 loc = AppSession.getInstance().getCurrentLocation();

            // The action is compared even though the filter registered in onResume already limits
            // this receiver to that action.
            if (action.equals("notification_server_updated_outdated_target_time")) {

                // Without a cart there is nowhere to store the time, so the broadcast is dropped.
                // Otherwise the server's time string replaces the cart's target time and the time
                // label is redrawn from it.
                if (loc != null && loc.cart != null) {
                    Bundle bundle = intent.getExtras();
                    String targetTime = bundle.getString("target_time_server");
                    loc.cart.setTargetTime(targetTime);
                    refreshPickupTimeText(loc);
                }

            }
        }
    };


    /**
     * Only stops the pull-to-refresh spinner. The list keeps showing the last menu that loaded.
     */
    public final BroadcastReceiver menuFailedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.log("received callback from mMenuUpdateFailedReceiver in menu frag");
            if (swipeRefresh != null) {
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
            }
        }
    };
    public final BroadcastReceiver pickupTypeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Location2 loc = AppSession.getInstance().getCurrentLocation();
            if (action.equals("notification_list_selection_updated")) {
                Bundle bundle = intent.getExtras();
                // The extra arrives as a String and is parsed with Integer.parseInt, so a missing
                // or non-numeric value throws inside the receiver before the session is changed.
                String newPickupType = bundle.getString("pickuptype");
                int pickupType = Integer.parseInt(newPickupType);

                // The type is stored in the session first so that later reads of
                // getFulfillmentType agree with the label. reloadMenu is false here, so no menu
                // fetch is started.
                AppSession.getInstance().setFulfillmentType(pickupType);
                updateOrderType(pickupType, false);

            }
        }
    };
    /**
     * True while the search panel is shown and the tabs are hidden. onBackPressed checks it so
     * that back closes search before it does anything else.
     */
    public boolean searchOpen = false;


    /**
     * Set only when a fling starts during a programmatic scroll, and cleared on SCROLL_STATE_IDLE.
     * While it is set, onScroll does not move the tab selection.
     */
    public boolean flinging = false;
    /**
     * Set by onScroll just before it calls tab.select(). onTabSelected then clears it and skips
     * its own scroll, so a tab chosen by scrolling does not pull the list back to that section's
     * header.
     */
    public boolean tabSelectPending = false;
    /**
     * True from the start of a tab-driven smoothScroll until scrollDurationMs later. During that
     * time onScroll ignores positions and the idle handler leaves tab styling alone.
     */
    public boolean programmaticScroll = false;
    /**
     * Position of the tab last selected. It is -1 after tabs are built, and onBackPressed treats
     * any value above 0 as being away from the first tab.
     */
    public int selectedTabIndex = -1;
    /**
     * Times in milliseconds for the programmatic-scroll lock, the search panel and tab strip
     * fades, and the tab colour and indicator fades.
     */
    public int scrollDurationMs = 400;
    public int animationDurationMs = 500;
    public int tabFadeDurationMs = 200;



    /**
     * Index into loc.menu_date_slots for the chosen date. updateDateSelector resets it to 0,
     * selectDate sets it from the dialog, and findDisplayForDate moves it to the slot that
     * matches.
     */
    public int selectedDateIndex = 0;
    public final BroadcastReceiver targetDateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Location2 loc = AppSession.getInstance().getCurrentLocation();

            if (action.equals("notification_server_updated_outdated_target_date")) {
                if (loc != null && loc.cart != null) {
                    Bundle bundle = intent.getExtras();
                    String targetDate = bundle.getString("target_date_server");
                    // As with the time receiver, the server date goes into the cart first, and
                    // updateTargetDate then maps it to a slot label and index.
                    loc.cart.setTargetDate(targetDate);
                    updateTargetDate();
                }
            }
        }
    };

    /**
     * Lets onResume skip refreshMenuDisplay on the resume that directly follows onCreate, since
     * onCreate has just built the list and tabs.
     */
    public boolean firstResume = true;


    /**
     * The main refresh path after any getMenuWithDefaultPayment call, including pull-to-refresh,
     * date and order-type changes. It stops the spinner, rebuilds the list and tabs, then redraws
     * time and date. With scheduling on, it also reloads the icon, whose greyscale choice depends
     * on the cart's target date.
     */
    public final BroadcastReceiver menuUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.log("received callback from mMenuUpdatedReceiver in menu frag");
            if (swipeRefresh != null) {
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
            }
            refreshMenuDisplay();
            Location2 loc = AppSession.getInstance().getCurrentLocation();

            refreshPickupTimeText(loc);

            updateTargetDate();
            if (isSchedulingEnabled()) {
                loadIconImage();
            }
        }
    };

    /**
     * Flat, ordered mix of MenuSection headers and MenuItem2 rows that feeds the adapter. A
     * section's header comes right before its visible items. findSectionPosition and the scroll
     * listener use its indexes directly as list positions.
     */
    public ArrayList<Object> displayItems;
    /**
     * The visible sections in the same order as their headers in displayItems. buildSectionTabs
     * makes tab i from sections.get(i), so tab tags follow this order.
     */
    public List<MenuSection> sections;

    /**
     * Section headers fail the instanceof test and are ignored. An item opens details only if the
     * menu lists it in some section, it is switched on manually, not hidden and not deleted, and
     * its mobile stock is non-zero. Example: an item that passes those checks but has
     * mobile_stock_available 0 shows "<name> is currently <status>." using the location's stock
     * status text in lower case, and stays on this screen.
     */
    private void handleItemClick(Object selected) {
        if (selected instanceof MenuItem2) {
            MenuItem2 item = (MenuItem2) selected;

            if (item == null) {
                return;
            }
            Location2 loc = AppSession.getInstance().getCurrentLocation();
            Menu2 menu = loc.menu;
            if (menu == null) {
                return;
            }

            if (menu.isItemAvailableInAnySection(item.itemid)
                    && item.getManualOnline()
                    && !item.getIsHidden()
                    && (item.is_deleted != 1)) {

                if (item.mobile_stock_available == 0) {
                    Location2 location = AppSession.getInstance().getCurrentLocation();
                    AppLog.showError(item.name + " is currently " + location.getStockStatusText(item).toLowerCase() + ".");
                } else {
                    // The chosen item is handed over through AppSession before the details screen
                    // starts, because openOrderDetails passes no extras in its intent.
                    AppSession.getInstance().setSelectedMenuItem(item);
                    this.openOrderDetails();
                }
            }  else if (AppSession.getInstance().getCurrentLocation().isVirtualQueue() && item.unavailable_reason == 1 && item.qty_per_timeslot > 0) {
                AppLog.showError(item.name + " is unavailable at this time. Please select a different date or time slot.");
            } else {
                AppLog.showError(item.name + " is currently unavailable.");
            }
        }
    }

    /**
     * Colours the floating hint label with the accent while the field has focus and the secondary
     * colour otherwise. It also has a side effect unrelated to search: it seeds the cart's default
     * checkout box choices for the location.
     */
    private void setupSearchFocus() {
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    searchHintLabel.setTextColor(ThemeUtils.getAccentColor());
                } else {
                    searchHintLabel.setTextColor(ThemeUtils.secondaryColor());
                }
            }
        });
        // Clearing focus first leaves the hint in its unfocused colour when the screen opens, and
        // the field can still take focus when tapped.
        searchInput.clearFocus();
        searchInput.setFocusable(true);

        Location2 loc = AppSession.getInstance().getCurrentLocation();
        if (loc != null) {
            if (loc.cart != null) {
                loc.cart.initializeDefaultCheckoutBoxChoices(loc);
            }
        }
    }


    /**
     * With no time slots there is nothing to pick, so an error is shown and no dialog opens.
     * Otherwise the dialog is told whether the selected date is still valid. When it closes, the
     * time label is redrawn from whatever the dialog left in the cart.
     */
    private void showPickupTimeDialog() {

        Location2 loc = AppSession.getInstance().getCurrentLocation();
        if (loc == null ||loc.menu_time_slots == null
                || loc.menu_time_slots.size() == 0) {
            AppLog.showError("Setting your pick up time is currently unavailable");
            return;
        }

        boolean isAvailable = isSelectedDateAvailable();

        Dialog dialog = new OrderTimeDialog(this, loc, false, isAvailable);

        dialog.show();

        dialog.setOnDismissListener(d -> refreshPickupTimeText(loc));
    }


    /**
     * Returns early without a location, a user, an icon URL or a bound image view. Because &&
     * binds tighter than ||, the icon is shown in colour when takeout is open, or when scheduling
     * is on and the cart has no target date yet, or when an admin is testing with free orders. In
     * every other case Picasso adds a greyscale transform before the icon transform.
     */
    private void loadIconImage() {

        Location2 location = AppSession.getInstance().getCurrentLocation();
        User student = AppSession.getInstance().getUser();

        if (location == null || student == null || location.getIconImageUrl().equalsIgnoreCase("") || menuIconImage == null) {
            return;
        }
        Cart cart = location.cart;


        if (location.is_currently_takeout_open == 1
                || isSchedulingEnabled() && (cart != null && AppLog.isEmpty(cart.getTargetDate()))
                || location.isTestingWithFreeOrders() && student.isUserAdmin()) {
            Picasso.get().load(AppSession.getInstance().getCurrentLocation().getIconImageUrl())
                    .transform(new IconTransformation(1, false))
                    .into(menuIconImage);
        } else {
            Picasso.get().load(AppSession.getInstance().getCurrentLocation().getIconImageUrl())
                    .transform(new GrayscaleTransformation())
                    .transform(new IconTransformation(1, false))
                    .into(menuIconImage);
        }
    }

    /**
     * Picks the label in this order: a non-empty cart target time, formatted. Then, if ASAP orders
     * are off, the first pickup time OrderTimeDialog offers. Otherwise "ASAP". Example: no target
     * time and allow_asap_orders 0 gives the dialog's first available slot instead of "ASAP". The
     * whole body is inside try, so an exception leaves the label and the selector's visibility as
     * they were.
     */
    private void refreshPickupTimeText(Location2 loc) {
        try {

            String timeDisplay = "ASAP";
            if (loc != null && loc.cart != null) {
                // show pickup time if exists
                if (loc.cart.getTargetTime() != null && loc.cart.getTargetTime().length() > 0) {

                    timeDisplay = AppLog.formatTime(loc.cart.getTargetTime());
                } else if (loc.allow_asap_orders == 0) {
                    // The dialog object is never shown here. It is built only so its slot logic
                    // can supply the first available pickup time.
                    OrderTimeDialog dlgTime = new OrderTimeDialog(this, loc, false);
                    String pickupTime = AppLog.formatTime(loc.cart.getTargetTime());
                    if (pickupTime.length() == 0) {
                        pickupTime = dlgTime.getFirstPickupTimeAvailable();

                    }
                    timeDisplay = pickupTime;
                }

                if (timeText != null) {
                    timeText.setText(timeDisplay);
                    updateTimeAccessibility();
                }

                // With that feature key set and at most one time slot, there is nothing to choose,
                // so the selector is hidden. In every other case this line makes it visible again,
                // which overrides the visibility onResume set just before.
                if (loc.hasFeatureWithKey("FEA_LOC_HIDE_TIME_IF_ONE_SLOT") && (loc.menu_time_slots == null || loc.menu_time_slots.size() <= 1)) {
                    timeSelector.setVisibility(View.GONE);
                } else {
                    timeSelector.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception se) {
        }


    }

    /**
     * The focus links are set for every user. The heading role and spoken descriptions are added
     * only when an accessibility service is on.
     */
    private void setupHeaderAccessibility() {
        ViewHelper.linkFocus(searchButton, searchHintLabel);
        ViewHelper.linkFocus(searchHintLabel, searchInput);

        if (!ViewHelper.isAccessibilityEnabled(getApplicationContext())) {
            return;
        }

        ViewHelper.setAccessibilityHeading(titleText, this);

        ViewHelper.setContentDescription(searchButton,"Search button. Type your search query to filter the menu and only display items with your keywords");
        ViewHelper.setContentDescription(searchInput,"Type keywords to only show items containing those keywords in the list");

    }

    /**
     * Uses the same visibility rules as rebuildDisplayItems, except for the non-empty items check.
     * It returns true as soon as the loop has seen one section that passes, and false for a
     * missing or empty menu.
     */
    public final boolean hasVisibleSections() {
        Location2 loc = AppSession.getInstance().getCurrentLocation();

        if (loc == null || loc.menu == null || loc.menu.sections_1 == null || loc.menu.sections_1.size() == 0) {
            return false;
        }

        boolean hasVisibleSections = false;

        for (MenuSection section : loc.menu.sections_1) {
            if (section.is_hidden == 0 &&
                    section.currently_available == 1 &&
                    section.is_deleted == 0 && section.doesSectionContainVisibleItems()){
                hasVisibleSections = true;
            }
        }
        return hasVisibleSections;
    }

    /**
     * Returns true, meaning rebuild, when there is nothing to compare against or when the tabs
     * differ from the section headers in displayItems by count, by missing tag or by order.
     * Example: tabs tagged [4, 7] against headers with ids [4, 9] match at index 0, differ at
     * index 1, and the method returns true.
     */
    public final boolean tabsNeedRebuild() {



        if (sectionTabs == null || displayItems == null || displayItems.size() == 0) {
            return true;
        }
        List<MenuSection> displaySections = new ArrayList<>();
        for (Object o: displayItems) {
            if (o instanceof MenuSection) {
                MenuSection s = (MenuSection) o;
                displaySections.add(s);
            }
        }



        if (sectionTabs.getTabCount() != displaySections.size()) {
            AppLog.log("tab layout count does not equal menu section list");
            return true;
        }
        for (int i = 0; i < sectionTabs.getTabCount(); i++) {
            if (i >= displaySections.size()) break;

            TabLayout.Tab tab = sectionTabs.getTabAt(i);
            MenuSection section = displaySections.get(i);

            Object tag = tab.getTag();
            if (!(tag instanceof Integer)) return true;

            int tabSectionId = (int) tag;
            if (section.sectionid != tabSectionId) {
                return true; // order mismatch → rebuild
            }
        }
        AppLog.log("tab layout has not changed, so dont rebuild tabs");
        return false;
    }

    /**
     * Hides the currently visible soft keyboard, if present.
     */
    public final void hideKeyboard(View v) {
        if (v == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager)
                getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Without scheduling, any date counts as available. With scheduling, the index must lie inside
     * menu_date_slots and that slot's UTC date must pass AppLog.isDateValid. The list is read
     * without a null check, so scheduling is assumed to come with date slots.
     */
    public boolean isSelectedDateAvailable() {
        if (isSchedulingEnabled()) {
            Location2 location = AppSession.getInstance().getCurrentLocation();
            return selectedDateIndex < location.menu_date_slots.size()
                    && AppLog.isDateValid(location.menu_date_slots.get(selectedDateIndex).date_utc);
        }
        return true;
    }

    /**
     * Scheduling counts as on only when the location allows ordering at least one day ahead. A
     * null location means it is off.
     */
    public boolean isSchedulingEnabled() {
        Location2 location = AppSession.getInstance().getCurrentLocation();
        return location != null && location.scheduling_orders_days_ahead > 0;
    }

    /**
     * The order matters: rebuildDisplayItems refills sections, and buildSectionTabs reads sections
     * and compares tabs against displayItems. Styling comes last so it also covers freshly added
     * tabs.
     */
    public void refreshMenuDisplay() {
        rebuildDisplayItems();
        buildSectionTabs(true);
        ThemeUtils.styleTabLayout(sectionTabs);
    }

    /**
     * skipHome is set on the session before the intent starts so HomeActivity can read it.
     * CLEAR_TOP returns to an existing HomeActivity instead of stacking a new one.
     */
    public void openHomeScreen() {
        AppSession.getInstance().skipHome = true;
        Intent locations = new Intent(this.getApplicationContext(), HomeActivity.class);
        locations.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(locations);
        overridePendingTransition(AnimIds.home_enter, AnimIds.home_exit);
    }

    /**
     * Each call flips searchOpen. Opening fades the panel in and the tabs out, forces the keyboard
     * up and focuses the field. Closing does the reverse and clears the text, and that change runs
     * the TextWatcher, which filters with an empty query. The icon is drawn with the opposite of
     * searchOpen.
     */
    public final void toggleSearch(View v) {
        if ((v == null) || (searchButton == null) || (sectionTabs == null) || (searchInput == null)) {
            return;
        }

        searchOpen = !searchOpen;

        if (searchOpen) {
            AppLog.fadeIn(searchPanel, animationDurationMs, true);
            AppLog.fadeOut(sectionTabs, animationDurationMs, true);
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                AppLog.log("showing keyboard for search");
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
            searchInput.requestFocus();
        } else {
            AppLog.fadeIn(sectionTabs, animationDurationMs, true);
            AppLog.fadeOut(searchPanel, animationDurationMs, true);
            hideKeyboard(v);
            searchInput.setText("");
            searchInput.clearFocus();
        }
        updateSearchIcon(!searchOpen);
        doNothing();
    }


    // update the display based on the current pickup type
    public void updateOrderType(int pickupTypeIdx, boolean reloadMenu) {


        String selectionText = "";

        Location2 loc = AppSession.getInstance().getCurrentLocation();

        if (loc == null) {
            return;
        }
        if (orderTypeIcon == null) {
            orderTypeIcon = findViewById(ResourceIds2.order_type_icon);

        }

        if (pickupTypeIdx == ApiConfig.FulfillmentType.pi_pickup.ordinal()) {
            selectionText = "Pick up";

            if (orderTypeIcon != null) {
                orderTypeIcon.setImageDrawable(ContextCompat.getDrawable(this, DrawableIds.ic_pickup));
            }
        }
        else if (pickupTypeIdx == ApiConfig.FulfillmentType.pi_delivery.ordinal()) {
            selectionText = loc.getDeliveryName();

            if (orderTypeIcon != null) {
                orderTypeIcon.setImageDrawable(ContextCompat.getDrawable(this, DrawableIds.ic_delivery));
            }
        }

        if (orderTypeText != null) {


            orderTypeText.setText(selectionText.toUpperCase());
            String orderTypeDisplay = "Order type: " + AppLog.textOf(orderTypeText);
            ViewHelper.setContentDescription(orderTypeText,orderTypeDisplay);

        }

        if (reloadMenu) {
            ApiClient api = new ApiClient(this);
            api.getMenuWithDefaultPayment(loc);
        }
    }

    /**
     * showingSearch true puts up the "on" icon in tab text colour and shows the container. false
     * puts up the "off" icon in the secondary colour and hides the container.
     */
    public final void updateSearchIcon(boolean showingSearch) {

        if (searchToggleIcon == null || searchContainer == null) {
            return;
        }
        if (showingSearch) {
            searchToggleIcon.setImageDrawable(ContextCompat.getDrawable(this, DrawableIds.ic_search_on));
            ThemeUtils.tint(searchToggleIcon, ThemeUtils.getTabTextColor());
            searchContainer.setVisibility(View.VISIBLE);
        } else {
            searchToggleIcon.setImageDrawable(ContextCompat.getDrawable(this, DrawableIds.ic_search_off));
            ThemeUtils.tint(searchToggleIcon, ThemeUtils.secondaryColor());
            searchContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Works only on tabs that have the custom view made in buildSectionTabs. The label fades from
     * tab text colour to white, and the indicator fades in only if it is not already fully opaque,
     * so a reselect does not restart the fade.
     */
    public final void applySelectedTabStyle(TabLayout.Tab tab) {
        if (tab == null) return;
        View tabView = tab.getCustomView();
        if (tabView == null) return;
        TextView tvLabel = tabView.findViewById(ResourceIds2.title_text);
        RelativeLayout indicator = tabView.findViewById(ResourceIds2.tab_indicator);
        if (tvLabel != null && indicator != null) {
            AppLog.animateTextColor(tvLabel, tabFadeDurationMs, ThemeUtils.getTabTextColor(), Color.WHITE);
            // animate indicator view, not tab view
            if (indicator.getAlpha() < 1f) {
                AppLog.fadeIn(indicator, tabFadeDurationMs, false);
            }
        }
    }

    /**
     * Mirror of applySelectedTabStyle: the label fades back to the tab text colour, and the
     * indicator fades out only if it is still partly visible.
     */
    public final void applyUnselectedTabStyle(TabLayout.Tab tab) {
        if (tab == null) return;
        View tabView = tab.getCustomView();
        if (tabView == null) return;
        TextView tvLabel = tabView.findViewById(ResourceIds2.title_text);
        RelativeLayout indicator = tabView.findViewById(ResourceIds2.tab_indicator);
        if (tvLabel != null && indicator != null) {
            AppLog.animateTextColor(tvLabel, tabFadeDurationMs, Color.WHITE, ThemeUtils.getTabTextColor());
            if (indicator.getAlpha() > 0f) {
                AppLog.fadeOut(indicator, tabFadeDurationMs, false);
            }
        }
    }

    /**
     * A pull starts a menu fetch without an activity context. The spinner stops when
     * menuUpdatedReceiver or menuFailedReceiver runs, or when rebuildDisplayItems runs. The same
     * accent is passed three times, so the spinner keeps one colour throughout.
     */
    public final void setupPullToRefresh() {
        Location2 loc = AppSession.getInstance().getCurrentLocation();
        if ((loc == null) || (swipeRefresh == null)) {
            return;
        }
        swipeRefresh.setColorSchemeColors(ThemeUtils.getAccentColor(), ThemeUtils.getAccentColor(), ThemeUtils.getAccentColor());

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                ApiClient api = new ApiClient(null);
                api.getMenuWithDefaultPayment(AppSession.getInstance().getCurrentLocation());

            }
        });
    }

    /**
     * Resets the index to 0, then lets resolveSelectedDate and findDisplayForDate move it to the
     * slot that matches the session's target date. If nothing resolves, the first slot is written
     * to the cart. When the final index is above 0, the menu for that date is fetched. Example: a
     * target date matching slot 2 sets the index to 2 and triggers the fetch. It assumes the date
     * slots and cart exist whenever scheduling is on.
     */
    public void updateDateSelector() {
        Location2 loc = AppSession.getInstance().getCurrentLocation();
        if (isSchedulingEnabled()) {
            dateSelector.setVisibility(View.VISIBLE);
            dateArrowIcon.setVisibility(View.VISIBLE);
            selectedDateIndex = 0;
            String dateDisplay = AppLog.getTodayLabel();
            if (loc.menu_date_slots.size() > 0) {
                String targetDate = resolveSelectedDate();
                if (targetDate != null && targetDate.length() > 0) {
                    dateDisplay = findDisplayForDate(targetDate);
                } else {
                    MenuDateSlot slot = loc.menu_date_slots.get(selectedDateIndex);
                    dateDisplay = slot.date_display;
                    targetDate = slot.date_local;
                    loc.cart.setTargetDate(targetDate);
                }
            }
            dateText.setText(dateDisplay);

            if (selectedDateIndex> 0) {
                ApiClient api = new ApiClient(null);
                api.getMenuWithDefaultPayment(AppSession.getInstance().getCurrentLocation());
            }
        } else {
            // Without scheduling, the date is fixed to "Today" and the selector stops taking taps.
            // That also switches updateDateAccessibility to its "disabled" wording.
            dateText.setText("Today");
            dateSelector.setClickable(false);
            dateArrowIcon.setVisibility(View.GONE);
        }
        updateDateAccessibility();
    }


    // Rebuild the items to display on the screen with the sections in the appropriate locations
    public final void rebuildDisplayItems() {
        try {
            if (swipeRefresh != null) {
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
            }


            // Without a menu, the list is emptied, but this return also skips the adapter update
            // and the empty-state block after the try.
            if (AppSession.getInstance().getCurrentLocation() == null || AppSession.getInstance().getCurrentLocation().menu == null) {
                displayItems = new ArrayList<>();
                return;
            }



            List<MenuSection> allSections = AppSession.getInstance().getCurrentLocation().menu.sections_1;

            displayItems = new ArrayList<>();
            sections = new ArrayList<>();

            for (int i = 0; i < allSections.size(); i++) {
                MenuSection section = allSections.get(i);
                // A section is listed only if it has items and is not deleted, not hidden,
                // currently available and holds at least one visible item. Its header is added
                // before its visible items, and deleted or hidden items are left out.
                if (section.items.size() > 0 && section.is_deleted == 0 && section.is_hidden == 0 && section.currently_available == 1 && section.doesSectionContainVisibleItems()) {

                    sections.add(section);

                    displayItems.add(section);
                    MenuItem2 lastItem = null;

                    for (int j = 0; j < section.items.size(); j++) {
                        lastItem = section.items.get(j);
                        lastItem.isLastInArrayList = false;
                        if (!lastItem.getIsHidden() && lastItem.is_deleted == 0) {
                            displayItems.add(lastItem);
                        }
                    }
                    if (lastItem != null) {
                        lastItem.isLastInArrayList = true;
                    }
                }
            }

            // The adapter is null during the first call from onCreate. onCreate then builds it
            // from the displayItems made here.
            if (menuAdapter!=null) {
                menuAdapter.setItems(displayItems);
                menuAdapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
        }

        // An empty menu shows the location's empty text and makes the tab strip INVISIBLE, not
        // GONE, so the layout keeps its height. sectionTabs is still null during the first call
        // from onCreate, so there it only affects the empty text.
        if (!hasVisibleSections()) {
            updateEmptyMenuText();
            emptyMenuText.setVisibility(View.VISIBLE);
            if (sectionTabs != null) {
                sectionTabs.setVisibility(View.INVISIBLE);
            }
        } else {
            emptyMenuText.setVisibility(View.GONE);
            if (sectionTabs != null) {
                sectionTabs.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Needs the adapter, so it has to run after onCreate creates menuAdapter. Both the focused and
     * the unfocused state map to the accent colour, so the underline keeps one colour. Each text
     * change is passed to filterMenu.
     */
    public final void setupSearchInput() {
        if ((searchInput == null) || (menuAdapter == null)) {
            return;
        }

        int[][] states = new int[][]{
                new int[]{android.R.attr.state_focused},
                new int[]{-android.R.attr.state_focused}
        };

        int[] colors = new int[]{
                ThemeUtils.getAccentColor(),
                ThemeUtils.getAccentColor()
        };

        ColorStateList tintList = new ColorStateList(states, colors);

// Apply to the background
        searchInput.getBackground().setTintList(tintList);
        searchInput.setHintTextColor(ThemeUtils.inactiveColor());
        ViewAnimations.setCursorColor(searchInput, ThemeUtils.secondaryColor());

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterMenu(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Connects the list and the tab strip in both directions. Scrolling selects the tab of the
     * first visible row, and selecting a tab scrolls to its section header. The flags described at
     * the fields keep each direction from setting off the other.
     */
    public final void setupListAndTabs() {
        if ((sectionTabs == null) || (menuList == null)) {
            return;
        }

        menuList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if (programmaticScroll) return;  // <-- IGNORE SCROLL DURING PROGRAMMATIC SCROLL

                if (displayItems == null || displayItems.size() == 0 ||
                        sectionTabs == null || AppSession.getInstance().getCurrentLocation() == null
                        || AppSession.getInstance().getCurrentLocation().menu == null) {
                    return;
                }

                // The first visible row decides the tab. An item row is mapped to its section
                // through the menu, and a header row is its own section.
                int pos = menuList.getFirstVisiblePosition();
                if (pos >= displayItems.size()) {
                    return;
                }
                Object obj = displayItems.get(pos);
                MenuSection section = null;

                if (obj instanceof MenuItem2) {
                    MenuItem2 item = (MenuItem2) obj;
                    if (item != null) {
                        section = AppSession.getInstance().getCurrentLocation().menu.getSectionFromID(item.sectionid);
                    }
                } else if (obj instanceof MenuSection) {
                    section = (MenuSection) obj;
                }

                if (section == null) {
                    return;
                }

                // highlight correct tab
                for (int i = 0; i < sectionTabs.getTabCount(); i++) {
                    TabLayout.Tab tab = sectionTabs.getTabAt(i);
                    Object tag = tab.getTag();

                    // The loop stops at the first untagged tab. Every tab made by buildSectionTabs
                    // carries its section id as the tag.
                    if (!(tag instanceof Integer)) return;

                    if ((int) tag == section.sectionid) {
                        // Selection is skipped if the tab is already selected or a programmatic
                        // fling is running. tabSelectPending is set before select() so that
                        // onTabSelected styles the tab without scrolling.
                        if (!tab.isSelected() && !flinging) {
                            selectedTabIndex = tab.getPosition();
                            AppLog.log("onScroll - called tab select() : " +
                                    selectedTabIndex + " -- " + section.name);
                            tabSelectPending = true;
                            tab.select();
                        }
                        break;
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When the list comes to rest, flinging is cleared. Outside a programmatic scroll,
                // tab styling is reset after 100 ms so that any fades cut short by fast scrolling
                // end in the right state.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    flinging = false;
                    if (programmaticScroll) return; // <-- DON'T RESET ANY STATE HERE
                    AppLog.log("SCROLL_STATE_IDLE");
                    new Handler().postDelayed(OrderMenuActivity.this::updateTabAppearance, 100);
                } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    AppLog.log("SCROLL_STATE_TOUCH_SCROLL");
                } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    // flinging is set only for flings that start while a tab-driven scroll is
                    // running. User flings leave it false, so the tabs keep following the list.
                    if (programmaticScroll) { // protect fling during programmatic scrolls
                        flinging = true;
                    }
                    AppLog.log("SCROLL_STATE_FLING");
                }
            }
        });

        sectionTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                applySelectedTabStyle(tab);
                AppLog.log("onTabReselected - " + tab.getPosition());
                // Reselecting only restyles the tab and announces it. It does not scroll, so
                // tapping the current tab leaves the list where it is.
                String announce = "Selected " + AppSession.getInstance().getCurrentLocation().menu.getSectionFromID((int) tab.getTag()).name + " tab";
                ViewHelper.announce(announce);
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                AppLog.log("onTabSelected - " + tab.getPosition());
                try {
                    Object tag = tab.getTag();
                    int newIndex = tab.getPosition();

                    if (!(tag instanceof Integer)) return;

                    if (AppSession.getInstance().getCurrentLocation() == null ||
                            AppSession.getInstance().getCurrentLocation().menu == null ||
                            menuList == null) {
                        return;
                    }

                    applySelectedTabStyle(tab);

                    MenuSection section =
                            AppSession.getInstance().getCurrentLocation().menu
                                    .getSectionFromID((int) tag);

                    selectedTabIndex = newIndex;

                    // The selection came from onScroll, so the flag is consumed here and the list
                    // is not moved.
                    if (tabSelectPending) {
                        tabSelectPending = false;
                        return;
                    }

                    AppLog.log("onTabSelected - scrolling to top of tab " + selectedTabIndex);

                    // Set before the scroll starts so that onScroll ignores the headers the list
                    // passes on its way. The delayed reset below clears it after scrollDurationMs.
                    programmaticScroll = true; // prevent accidental state resets

                    int pos = findSectionPosition(section.sectionid);
                    if (pos == -1) return;

                    // smooth scroll with offset unless tab == 0
                    int dpOffset = -24;
                    // Converts -24 dp to pixels for the current screen, truncated to an int.
                    // Example: at density 2.0 the offset is -48, which puts the header's top 48 px
                    // above the list top. The first tab uses 0, so the list stops at its very top.
                    int pixels = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, dpOffset,
                            getResources().getDisplayMetrics());

                    int offsetY = (newIndex == 0) ? 0 : pixels;
                    menuList.smoothScrollToPositionFromTop(pos, offsetY);

                    new Handler().postDelayed(() -> programmaticScroll = false, scrollDurationMs);

                    ViewHelper.announce("Selected " + section.name + " tab");

                } catch (Exception e) {
                    AppLog.logException(e);
                    AppLog.log(e.getMessage());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                applyUnselectedTabStyle(tab);
                AppLog.log("onTabUnselected - " + tab.getPosition());
            }
        });


    }


    /**
     * Returns without change when there is nothing to show or when existing tabs already match, as
     * judged by tabsNeedRebuild. Otherwise every tab is removed and one custom tab is made per
     * entry in sections. Each tab carries its section id as the tag, and the listeners depend on
     * that tag.
     */
    public final void buildSectionTabs(boolean forceCompare) {
        if (sectionTabs == null ||
                AppSession.getInstance().getCurrentLocation() == null ||
                AppSession.getInstance().getCurrentLocation().menu == null ||
                sections == null || sections.size() == 0) {
            return;
        }

// compare tab contents vs new section list
        if (sectionTabs.getTabCount() > 0 && !tabsNeedRebuild()) {
            return; // no change → don’t rebuild
        }

        sectionTabs.removeAllTabs();

        LayoutInflater inflater = getLayoutInflater();

        for (int i = 0; i < sections.size(); i++) {
            MenuSection section = sections.get(i);

            View tabView = inflater.inflate(LayoutIds.section_tab_item, null);
            if (tabView == null) {
                return;
            }

            TextView tv = tabView.findViewById(ResourceIds2.title_text);
            tv.setText(section.getSectionNameTruncated().toUpperCase());

            RelativeLayout indicator = tabView.findViewById(ResourceIds2.tab_indicator);
            indicator.setBackgroundResource(DrawableIds.tab_indicator_background);

            ((GradientDrawable) indicator.getBackground())
                    .setColor(ThemeUtils.getAccentColor());

            TabLayout.Tab tab = sectionTabs.newTab().setCustomView(tabView);
            tab.setTag(section.sectionid);

            // Only the first tab is added as selected. Its indicator is made opaque and its label
            // white directly, without the fade used by the listener.
            sectionTabs.addTab(tab, i == 0);

            if (i == 0) {
                indicator.setAlpha(1f);
                // Reset so that onBackPressed sees no tab past the first after a rebuild.
                selectedTabIndex = -1;
                tv.setTextColor(Color.WHITE);
            } else {
                indicator.setAlpha(0f);
                tv.setTextColor(ThemeUtils.getTabTextColor());
            }

            // Gives each tab a spoken position. Example: the second section labelled DRINKS is
            // read as "Tab 2 DRINKS".
            String label = (i + 1) + " " + AppLog.textOf(tv);
            String announce = "Tab " + label;
            ViewHelper.setContentDescription(tv, announce);
        }

// select first tab
        if (sectionTabs.getTabCount() > 0) {
            TabLayout.Tab firstTab = sectionTabs.getTabAt(0);
            if (firstTab != null) {
                // When this runs from onCreate, setupListAndTabs has not yet added its listener,
                // so no scroll or announcement follows. On later rebuilds, selecting the
                // already-selected first tab goes to onTabReselected.
                firstTab.select();
            }
        }
    }



    /**
     * The location's empty_menu_text is used when it is non-empty. Otherwise a fixed default
     * message is shown.
     */
    public final void updateEmptyMenuText() {
        Location2 loc = AppSession.getInstance().getCurrentLocation();
        String message = "No menu items are available at the selected time.";
        if (loc != null && loc.empty_menu_text != null && loc.empty_menu_text.length() > 0) {
            message = loc.empty_menu_text;
        }

        emptyMenuText.setText(message);
    }

    /**
     * Counts cart lines, not unit quantities, and appends the subtotal already shown on the
     * button. onResume therefore calls this after filling cartSubtotalText. Example: one line with
     * a $4.50 subtotal gives "Checkout button; You have 1 item in your cart. Your subtotal is
     * $4.50".
     */
    public void updateCheckoutLabel() {

        int qty = 0;

        if ((AppSession.getInstance().getCurrentLocation() != null) && (AppSession.getInstance().getCurrentLocation().cart != null) && (AppSession.getInstance().getCurrentLocation().cart.items != null)) {
            qty = AppSession.getInstance().getCurrentLocation().cart.items.size();
        }

        String content = "Checkout button; ";
        content += "You have " + qty + " " + ((qty == 1) ? "item" : "items") + " in your cart. ";

        if (cartSubtotalText != null && AppLog.textOf(cartSubtotalText).length() > 0) {
            content += "Your subtotal is " + AppLog.textOf(cartSubtotalText);

        }

        ViewHelper.setContentDescription(checkoutButton, content);

    }



    /**
     * Uses the date selector's clickable state to choose between a prompt that includes the order
     * type, such as "Select a PICK UP date. Current selection is Today", and a "disabled"
     * description.
     */
    public final void updateDateAccessibility() {
        String dateDisplay;
        if (dateSelector.isClickable()) {
            dateDisplay = "Select a " + AppLog.textOf(orderTypeText) + " date. Current selection is " + AppLog.textOf(dateText);
        } else {
            dateDisplay = AppLog.textOf(dateText) + ". Date selection is disabled";
        }
        ViewHelper.setContentDescription(dateText, dateDisplay);
    }

    /**
     * Same wording rule as the date description, based on whether the time selector takes taps.
     */
    public final void updateTimeAccessibility() {
        String timeDisplay;
        if (timeSelector.isClickable()) {
            timeDisplay = "Select a " + AppLog.textOf(orderTypeText) + " time. Current selection is " + AppLog.textOf(timeText);
        } else {
            timeDisplay = AppLog.textOf(timeText) + ". Time selection is disabled";
        }
        ViewHelper.setContentDescription(timeText, timeDisplay);
    }

    /**
     * Lists each slot's display text in slot order, so the tapped index maps straight to
     * menu_date_slots in selectDate. It does nothing without slots.
     */
    public void showDateDialog() {
        Location2 loc = AppSession.getInstance().getCurrentLocation();
        if ((loc == null) || (loc.menu_date_slots == null) || (loc.menu_date_slots.size() == 0)) {
            return;
        }

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);

        String[] items = new String[loc.menu_date_slots.size()];
        for (int i = 0; i < loc.menu_date_slots.size(); i++) {
            MenuDateSlot slot = loc.menu_date_slots.get(i);
            items[i] = slot.date_display;
        }


        View titleView = LayoutInflater.from(this).inflate(LayoutIds.dialog_title, null);
        TextView tvTitle = titleView.findViewById(ResourceIds2.title_text);
        tvTitle.setTypeface(ThemeUtils.titleTypeface());
        tvTitle.setTextColor(ThemeUtils.getTabTextColor());
        tvTitle.setText("SELECT DATE");

        builder.setCustomTitle(titleView)

                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectDate(which);
                    }
                });

        builder.create();
        builder.show();
    }

    /**
     * Only opens when the header is visible and has text. The dialog shows the full header under
     * the location name, which the three-line ellipsized header may cut short.
     */
    public void showHeaderDialog() {
        Location2 loc = AppSession.getInstance().getCurrentLocation();
        String title = "";
        if (loc != null) {
            title = loc.name;
        }

        String message = headerText.getText().toString();

        if ((message == null) || (message.length() == 0) || (headerText.getVisibility() != View.VISIBLE)) {
            return;
        }

        new androidx.appcompat.app.AlertDialog.Builder(this).setTitle(title).setMessage(message).setNegativeButton("Done", null).show();
    }

    /**
     * The second entry uses the location's override name in upper case when one is set. The tapped
     * index is passed as the fulfillment type, so this list order has to match the pickup and
     * delivery ordinals that updateOrderType checks.
     */
    public void showOrderTypeDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);

        String[] items = {"PICKUP", "DELIVERY"};
        Location2 loc = AppSession.getInstance().getCurrentLocation();
        if (loc != null && (loc.delivery_descriptive_name_override != null && loc.delivery_descriptive_name_override.length() > 0)) {
            items[1] = loc.delivery_descriptive_name_override.toUpperCase();
        }
        View titleView = LayoutInflater.from(this).inflate(LayoutIds.dialog_title, null);
        TextView tvTitle = titleView.findViewById(ResourceIds2.title_text);
        tvTitle.setTypeface(ThemeUtils.titleTypeface());
        tvTitle.setTextColor(ThemeUtils.getTabTextColor());
        tvTitle.setText("SELECT A TYPE");

        builder.setCustomTitle(titleView)

                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectOrderType(which, true);
                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * Stores the index, shows the slot's label and writes the slot's local date into the cart. It
     * then fetches the menu for that date, which arrives through menuUpdatedReceiver. It assumes
     * the location has date slots and a cart.
     */
    public void selectDate(int which) {
        selectedDateIndex = which;
        Location2 loc = AppSession.getInstance().getCurrentLocation();

        if (loc != null) {
            MenuDateSlot slot = loc.menu_date_slots.get(selectedDateIndex);

            if (slot != null) {
                dateText.setText(slot.date_display);

                loc.cart.setTargetDate(slot.date_local);

                ApiClient api = new ApiClient(this);
                api.getMenuWithDefaultPayment(AppSession.getInstance().getCurrentLocation());
                updateDateAccessibility();
            }
        }
    }

    /**
     * Sets the session's fulfillment type, and updateOrderType then redraws the label and
     * refetches the menu.
     */
    public void selectOrderType(int pickupType, boolean reloadMenu) {
        AppSession.getInstance().setFulfillmentType(pickupType);
        // Update the pickup selection text
        updateOrderType(pickupType, true);
    }


    /**
     * Adds each line's base price, any option-group overage, and the price of each selected value.
     * A selected combo value uses CartItem's customized combo price instead. It returns 0 when the
     * checkout views are not bound or any line or group lacks its menu data. Example: base 500
     * with a group of 2 free choices, overage 50 and 3 selected values at 25 each gives 500 +
     * (3-2)*50 + 75 = 625 cents.
     */
    public final int computeCartTotalCents() {
        Location2 loc = AppSession.getInstance().getCurrentLocation();

        if (loc == null) {
            return 0;
        }
        Cart cart = loc.cart;
        if (cart == null) {
            return 0;
        }

        if ((checkoutButton == null) || (cartCountText == null)) {
            return 0;
        }


        int totalPriceCents = 0;
        for (int i = 0; i < cart.items.size(); i++) {

            CartItem cartItem = cart.items.get(i);
            // check if any necessary object is not initialized
            if (cartItem.menu_item == null) {
                // Returning 0 here makes onResume hide the subtotal instead of showing a partial
                // sum.
                return 0;
            }

            // Count the total price for this item
            totalPriceCents += cartItem.menu_item.price_base;


            for (int j = 0; j < cartItem.options.size(); j++) {
                CartOptionGroup cartOptionGroup = cartItem.options.get(j);

                if (cartOptionGroup.menu_item_option == null) {
                    return 0;
                }

                // check if there were free choices for this option and if option choice count has exceeded existing free values
                if ((cartOptionGroup.menu_item_option.list_free > 0) || (cartOptionGroup.menu_item_option.list_price_overage > 0)) {
                    int count = 0;

                    for (int k = 0; k < cartOptionGroup.values.size(); k++) {
                        if (cartOptionGroup.values.get(k).isSelected) {
                            count++;
                        }
                    }

                    // check if option selection passes free threshold
                    if (count > cartOptionGroup.menu_item_option.list_free) {
                        // Overage is charged for each selected value beyond list_free, on top of
                        // each value's own price, which the loop below adds.
                        totalPriceCents += (count - cartOptionGroup.menu_item_option.list_free) * cartOptionGroup.menu_item_option.list_price_overage;
                    }
                }
                for (int k = 0; k < cartOptionGroup.values.size(); k++) {
                    CartOptionValue cartOptionValue = cartOptionGroup.values.get(k);

                    // check if it is a standard option and value has been selected
                    if (cartOptionValue.isSelected && cartOptionValue.combo_itemid == 0) {
                        totalPriceCents += cartOptionValue.menu_item_option_value.price;
                    } else if (cartOptionValue.isSelected && cartOptionValue.combo_itemid > 0) {  // check if it is a combo item with an option and combo item has been selected
                        totalPriceCents += CartItem.getPriceForCustomizedComboItem(cartOptionValue, cartOptionValue.combo_cart_order_item);
                    }
                }
            }

        }

        return totalPriceCents;
    }


    /**
     * Falls back to the other type when the current one is turned off for the location. Pickup
     * with takeout 0 and delivery above 0 switches to delivery. Delivery with delivery 0 and
     * takeout 1 switches to pickup. Both off only shows an error. A switch stores the new type and
     * refetches the menu, and the label is always redrawn without a second fetch. It assumes a
     * current location.
     */
    public void validateOrderType() {
        int orderType = AppSession.getInstance().getFulfillmentType();
        Location2 loc = AppSession.getInstance().getCurrentLocation();
        boolean reload = false;

        if (orderType == ApiConfig.FulfillmentType.pi_pickup.ordinal()) {
            if (loc.takeout == 0) {
                if (loc.delivery == 0) {
                    AppLog.showError("Pickup and Delivery are disabled.");
                } else if (loc.delivery > 0) {
                    // switch to delivery
                    reload = true;
                    orderType = ApiConfig.FulfillmentType.pi_delivery.ordinal();

                    AppSession.getInstance().setFulfillmentType(orderType);
                    AppLog.showMessage("Switched to Delivery.");
                }
            } else if (loc.takeout != 1) {
                AppLog.showError("An error occurred configuring takeout.");
            }

        }
        else if (orderType == ApiConfig.FulfillmentType.pi_delivery.ordinal()) {
            if (loc.delivery > 0) {
                // all good
            } else if (loc.delivery == 0) {
                if (loc.takeout == 0) {
                    AppLog.showError("Pickup and Delivery are disabled.");
                } else if (loc.takeout == 1) {
                    // switch to pick up
                    reload = true;

                    orderType = ApiConfig.FulfillmentType.pi_pickup.ordinal();
                    AppSession.getInstance().setFulfillmentType(orderType);
                    AppLog.showMessage("Switched to Pickup.");
                }
            } else {
                AppLog.showError("An error occurred configuring delivery.");
            }
        }


        if (reload) {
            ApiClient api = new ApiClient(this);
            api.getMenuWithDefaultPayment(loc);
        }
        updateOrderType(orderType, false);

    }


    /**
     * The adapter's Filter performs the filtering. An empty query lets it restore every row. It
     * assumes the adapter exists.
     */
    public final void filterMenu(CharSequence text) {
        menuAdapter.getFilter().filter(text);
        if (searchStatusText == null) return;
        searchStatusText.setVisibility(View.GONE);

        new Handler().postDelayed(this::doNothing, scrollDurationMs);
    }

    /**
     * Runs on every resume so that a refreshed menu stays filtered by text still in the search
     * box. Empty text is skipped, so an unfiltered list is left alone.
     */
    public final void applyCurrentSearch() {
        try {
            if (searchInput != null && searchInput.length( )> 0 && searchInput.getText() != null) {
                filterMenu(searchInput.getText());
            }
        } catch (Exception se) {
            AppLog.log(se.getMessage());
        }
    }

    /**
     * Resolves the date from the session. If that gives a date, its label is shown and the date is
     * written to the cart. If not, the slot at selectedDateIndex is used. An index past the last
     * slot returns without touching the label or the cart.
     */
    public void updateTargetDate() {
        if (dateText == null) {
            return;
        }
        if (isSchedulingEnabled()) {
            Location2 loc = AppSession.getInstance().getCurrentLocation();
            if (loc != null && loc.menu_date_slots != null && loc.menu_date_slots.size() > 0) {

                String targetDate = resolveSelectedDate();
                String dateDisplay;

                if ((targetDate != null) && (targetDate.length() > 0)) {
                    dateDisplay = findDisplayForDate(targetDate);
                    loc.cart.setTargetDate(targetDate);
                } else {
                    if (selectedDateIndex >= loc.menu_date_slots.size()) {
                        return;
                    }
                    MenuDateSlot slot = loc.menu_date_slots.get(selectedDateIndex);
                    dateDisplay = slot.date_display;
                    loc.cart.setTargetDate(slot.date_local);
                }

                dateText.setText(dateDisplay);
                updateDateAccessibility();
            }
        }
    }


    /**
     * OrderTimeDialog decides whether the cart's saved time still exists. If it does not, the
     * target time is cleared and the label falls back to ASAP or the first available time.
     */
    public void clearStaleTargetTime() {
        Location2 loc = AppSession.getInstance().getCurrentLocation();
        if (loc != null) {
            if (loc.cart != null) {
                OrderTimeDialog dlgTime = new OrderTimeDialog(this, loc, false);
                if (!dlgTime.doesPreviousPickupTimeExist(loc)) {
                    loc.cart.setTargetTime("");
                    refreshPickupTimeText(loc);
                }
            }
        }
    }

    public final void doNothing() {
    }



    /**
     * Checks run in order: a location, a cafeteria, ordering not disabled, a non-empty cart, then
     * the open-hours checks for the current order type. Each failed hours check shows a message
     * and calls getCampusLocations so that the location flags and icon refresh. Passing every
     * check logs the event and opens CheckoutActivity.
     */
    public final void checkout() {

        Location2 loc = AppSession.getInstance().getCurrentLocation();

        AppLog.log("checkout clicked ");

        if (loc == null) {
            return;
        }

        Cafeteria cafeteria = DataStore.getCafeteria(loc.cafeteriaid);
        if (cafeteria == null) {
            return;
        }

        Cart cart = loc.cart;
        int pickupType = AppSession.getInstance().getFulfillmentType();

        if (loc.is_ordering_disabled == 1 || cafeteria.is_ordering_disabled == 1) {
            AppLog.showError("Mobile ordering is not allowed at this location.");
            return;
        }

        if (cart == null || cart.items.size() == 0) {
            AppLog.showError("Empty Cart");
            return;
        }

        // When scheduling is on and the cart has no target date, the pickup and delivery hours
        // checks below are not run.
        if (isSchedulingEnabled() && AppLog.isEmpty(cart.getTargetDate())) {
        }
        // if pick up selected
        else if (pickupType == ApiConfig.FulfillmentType.pi_pickup.ordinal()) {

            // skip the checks for an admin testing with free orders
            if (AppSession.getInstance().getUser().isUserAdmin() && loc.isTestingWithFreeOrders()) {
            } else {
                // Open and close times that are both "00:00:00" mean closed for the whole day. The
                // wording names pickup only when the location also offers delivery.
                if (loc.takeout_open_time.equalsIgnoreCase("00:00:00") && loc.takeout_close_time.equalsIgnoreCase("00:00:00")) {
                    if (loc.delivery == 1) {
                        AppLog.showError("Pickup is Closed Today.");
                    } else {
                        AppLog.showError("Closed Today.");
                    }
                    ApiClient api = new ApiClient(null);
                    api.getCampusLocations();
                    return;
                }

                // An hours status of -1 means closed for the rest of today.
                if (loc.takeout_status_hours == -1) {
                    if (loc.delivery == 1) {
                        AppLog.showError("Pickup is Now Closed.");
                    } else {
                        AppLog.showError("Now Closed.");
                    }
                    ApiClient api = new ApiClient(null);
                    api.getCampusLocations();
                    return;
                }

                // checked-in locations that allow scheduling skip the open check
                if (loc.takeout_status_checkin == 1 && loc.allow_scheduling_orders == 1 && (loc.takeout_status_hours == 0 || loc.takeout_status_hours == 1)) {
                } else {
                    // An admin testing live payments gets a beta-specific message, which is
                    // checked before the general closed message below.
                    if (loc.is_currently_takeout_open == 0 && loc.isTestingWithLivePayments() && AppSession.getInstance().getUser().isUserAdmin()) {
                        AppLog.showError("Not currently accepting beta orders.");
                        ApiClient api = new ApiClient(null);
                        api.getCampusLocations();
                        return;
                    }
                    if (loc.is_currently_takeout_open == 0) {
                        AppLog.showError("Not currently accepting mobile orders.");

                        ApiClient api = new ApiClient(null);
                        api.getCampusLocations();
                        return;
                    }
                }
            }
        }
        // if delivery selected
        else if (pickupType == ApiConfig.FulfillmentType.pi_delivery.ordinal()) {

            // skip the checks for an admin testing with free orders
            if (AppSession.getInstance().getUser().isUserAdmin() && loc.isTestingWithFreeOrders()) {
            } else {
                if (loc.delivery_open_time.equalsIgnoreCase("00:00:00") && loc.delivery_close_time.equalsIgnoreCase("00:00:00")) {
                    AppLog.showError("Closed today.");

                    ApiClient api = new ApiClient(null);
                    api.getCampusLocations();
                    return;
                }


                if (loc.delivery_status_hours == -1) {
                    AppLog.showError("Now closed.");

                    ApiClient api = new ApiClient(null);
                    api.getCampusLocations();
                    return;
                }


                // checked-in locations that allow scheduling skip the open check
                if (loc.delivery_status_checkin == 1 && loc.allow_scheduling_orders == 1 && (loc.delivery_status_hours == 0 || loc.delivery_status_hours == 1)) {
                } else {
                    if (loc.is_currently_delivery_open == 0 && loc.isTestingWithLivePayments() && AppSession.getInstance().getUser().isUserAdmin()) {
                        AppLog.showError("Not currently accepting beta orders.");

                        ApiClient api = new ApiClient(null);
                        api.getCampusLocations();
                        return;
                    }
                    if (loc.is_currently_delivery_open == 0) {
                        AppLog.showError("Not currently accepting delivery orders.");

                        ApiClient api = new ApiClient(null);
                        api.getCampusLocations();
                        return;
                    }
                }
            }
        }

        Analytics2.logEvent("viewed_checkout", 0, null, this);
        // The pickup time range is reset to 0 on the cart before checkout opens.
        cart.pickup_time_min = 0;
        cart.pickup_time_max = 0;

        Intent intent = new Intent(this, CheckoutActivity.class);
        startActivity(intent);
        overridePendingTransition(AnimIds.open_enter, AnimIds.open_exit);
    }

    /**
     * Sets each tab's indicator alpha and label colour straight away, without animation, from its
     * selection state. The loop is bounded by both the tab count and the size of sections. A tab
     * without a custom view stops the whole update.
     */
    public final void updateTabAppearance() {
        if (sectionTabs == null) {
            return;
        }

        for (int i = 0; i < sectionTabs.getTabCount() && i < sections.size(); i++) {
            TabLayout.Tab tab = sectionTabs.getTabAt(i);
            View view = tab.getCustomView();
            if (view == null) {
                return;
            }
            TextView tv = view.findViewById(ResourceIds2.title_text);
            RelativeLayout indicator = view.findViewById(ResourceIds2.tab_indicator);

            if (tv == null || indicator == null) {
                break;
            }

            if (tab.isSelected()) {
                indicator.setAlpha(1f);
                tv.setTextColor(Color.WHITE);
            } else {
                indicator.setAlpha(0f);
                tv.setTextColor(ThemeUtils.getTabTextColor());
            }
        }
    }


    /**
     * Matches case-insensitively on the slot's local date and returns its display text. As a side
     * effect it moves selectedDateIndex to the match. With no match, the result is the empty
     * string and the index is left unchanged.
     */
    public String findDisplayForDate(String dateLocal) {
        String result = "";

        Location2 loc = AppSession.getInstance().getCurrentLocation();

        if (loc == null || loc.menu_date_slots == null || loc.menu_date_slots.size() == 0)
            return result;

        boolean found = false;

        for (int i = 0; i < loc.menu_date_slots.size() && (!found); i++) {
            MenuDateSlot slot = loc.menu_date_slots.get(i);
            if (slot.date_local.equalsIgnoreCase(dateLocal)) {
                result = slot.date_display;
                selectedDateIndex = i;
                found = true;
            }

        }

        return result;
    }


    /**
     * Returns the index of the section's header in displayItems, which is also its list row since
     * the list adds no header views. A section id of 0, or an empty list, returns -1.
     */
    public final int findSectionPosition(int sectionId) {
        if (displayItems == null || displayItems.size() == 0 || sectionId == 0) {
            return -1;
        }
        for (int i = 0; i < displayItems.size(); i++) {
            Object obj = displayItems.get(i);
            if (obj instanceof MenuSection) {
                MenuSection section = (MenuSection) obj;
                if (section!=null && section.sectionid == sectionId) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Starts from the session's targetDate. If it matches a slot, it is returned as is. Otherwise
     * the slot at selectedDateIndex is written into the cart, and the session value is read again,
     * so the result reflects whatever setTargetDate left there. An index past the last slot, or
     * any exception, returns the original value.
     */
    public String resolveSelectedDate() {
        String dateLocal = AppSession.getInstance().targetDate;
        try {
            String displayDate = findDisplayForDate(dateLocal);
            if (displayDate.isEmpty()) {
                Location2 location = AppSession.getInstance().getCurrentLocation();
                if (selectedDateIndex >= location.menu_date_slots.size()) {
                    return dateLocal;
                }
                MenuDateSlot slot = location.menu_date_slots.get(selectedDateIndex);
                location.cart.setTargetDate(slot.date_local);

                return AppSession.getInstance().targetDate;
            } else {
                return dateLocal;
            }

        } catch (Exception e) {
            AppLog.logException(e);

        }
        return dateLocal;
    }

    /**
     * Passes nothing in the intent. The details screen depends on the item handleItemClick stored
     * in AppSession beforehand.
     */
    public final void openOrderDetails() {
        AppLog.log("goto order options details in activity ");

        Intent intent = new Intent(this, OrderDetailsActivity.class);
        startActivity(intent);
        overridePendingTransition(AnimIds.open_enter, AnimIds.open_exit);


    }

    /**
     * Back first closes an open search, then returns to the first tab if another one is selected.
     * Only after that does it finish the screen with the close animation. Example: with tab 3
     * selected, the first back press selects tab 0 and the next one leaves.
     */
    @Override
    public void onBackPressed() {
        if (searchOpen) {
            toggleSearch(searchCloseButton);
            return;
        }
        if (sectionTabs != null && menuList != null && displayItems!=null && displayItems.size() > 0 && sectionTabs.getTabCount() > 0) {
            TabLayout.Tab firstTab = sectionTabs.getTabAt(0);
            if (selectedTabIndex > 0) {
                firstTab.select();
                return;
            }

        }
        super.onBackPressed();
        finish();
        overridePendingTransition(AnimIds.close_enter, AnimIds.close_exit);
    }

    /**
     * Returns before binding any view when the session is invalid or there is no location, so the
     * other methods' null checks cover that case. Otherwise the order matters: displayItems is
     * built before the adapter, tabs are built before their listeners exist, and the date selector
     * is set before setup that reads the list and adapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutIds.activity_order_menu);
        ViewGroup rootView = findViewById(android.R.id.content);
        ThemeUtils.applyThemeTo(rootView);

        if (!AppSession.getInstance().isSessionValid() || AppSession.getInstance().getCurrentLocation() == null) {
            openHomeScreen();
            return;
        }

        firstResume = true;

        LocalBroadcastManager.getInstance(this).registerReceiver(checkoutReceiver, new IntentFilter("notification_adding_items_goes_to_checkout"));

        AppLog.log("Menu Screen: " + AppSession.getInstance().getCurrentLocation().name);


        // Creating an empty cart here lets later code read and write loc.cart without repeating
        // the null check.
        if (AppSession.getInstance().getCurrentLocation().cart == null) {
            AppSession.getInstance().getCurrentLocation().cart = new Cart();
        }

        Toolbar mToolbar = findViewById(ResourceIds2.toolbar);
        setSupportActionBar(mToolbar);
        AppLog.setupStatusBar(this);
        getSupportActionBar().setTitle("");


        titleText = findViewById(ResourceIds2.toolbar_title);
        ThemeUtils.styleTitle(titleText);
        titleText.setText(AppSession.getInstance().getCurrentLocation().name.toUpperCase());

        menuIconImage = findViewById(ResourceIds2.toolbar_icon);

        orderTypeSelector = findViewById(ResourceIds2.order_type_layout);
        orderTypeText = findViewById(ResourceIds2.order_type_text);
        orderTypeIcon = findViewById(ResourceIds2.order_type_icon);

        timeEstimateLayout = findViewById(ResourceIds2.time_estimate_layout);

        searchCloseButton = findViewById(ResourceIds2.search_close_button);
        searchPanel = findViewById(ResourceIds2.search_panel);
        searchPanel.setVisibility((View.GONE));

        searchButton = findViewById(ResourceIds2.search_button);
        searchContainer = findViewById(ResourceIds2.search_container);
        searchToggleIcon = findViewById(ResourceIds2.search_toggle_icon);
        ThemeUtils.tint(searchToggleIcon, ThemeUtils.getTabTextColor());
        searchButton.setOnClickListener((View v) -> toggleSearch(v));


        searchInput = findViewById(ResourceIds2.search_input);
        searchHintLabel = findViewById(ResourceIds2.search_hint_label);

        setupSearchFocus();

        AppLog.styleLabel(searchHintLabel);
        searchHintLabel.setVisibility(View.VISIBLE);
        searchHintLabel.bringToFront();

        dateSelector = findViewById(ResourceIds2.date_selector);
        dateSelector.setOnClickListener((View v) -> showDateDialog());

        dateText = findViewById(ResourceIds2.date_text);
        dateArrowIcon = findViewById(ResourceIds2.date_arrow_icon);

        timeSelector = findViewById(ResourceIds2.time_selector);
        // Opening the time dialog goes through the shared one-second debounce so a double tap does
        // not stack two dialogs.
        timeSelector.setOnClickListener(v -> {
            if (!clickLocked) {
                clickLocked = true;
                showPickupTimeDialog();
                v.postDelayed(() -> clickLocked = false, 1000); // unlock after 1 sec
            }
        });
        timeText = findViewById(ResourceIds2.time_text);


        checkoutButton = findViewById(ResourceIds2.checkout_button);
        cartCountText = findViewById(ResourceIds2.cart_count_text);
        cartSubtotalText = findViewById(ResourceIds2.cart_subtotal_text);
        checkoutLabel = findViewById(ResourceIds2.checkout_label);

        cartCountText.setVisibility(View.GONE);
        cartCountText.setText("");

        cartSubtotalText.setVisibility(View.GONE);
        cartSubtotalText.setText("");

        checkoutLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        checkoutLabel.setTypeface(ThemeUtils.getTypeface());
        checkoutLabel.setTextColor(Color.WHITE);
        cartSubtotalText.setTextColor(Color.WHITE);
        cartCountText.setTextColor(Color.WHITE);
        ViewAnimations.enableRipple(checkoutButton);

        Location2 loc = AppSession.getInstance().getCurrentLocation();
        if (loc != null
                && loc.checkout_gotocheckout_button_title != null
                && loc.checkout_gotocheckout_button_title.length() > 0) {
            checkoutLabel.setText(loc.checkout_gotocheckout_button_title.toUpperCase());
        } else {
            checkoutLabel.setText("CHECKOUT");
        }

        // Checkout goes through the same debounce, since it can start CheckoutActivity or call
        // getCampusLocations on each pass.
        checkoutButton.setOnClickListener(v -> {
            if (!clickLocked) {
                clickLocked = true;
                checkout();
                v.postDelayed(() -> clickLocked = false, 1000); // allow next tap after 1 sec
            }
        });


        headerText = findViewById(ResourceIds2.header_text);
        headerLayout = findViewById(ResourceIds2.header_layout);
        headerExpandIcon = findViewById(ResourceIds2.header_expand_icon);
        headerExpandIcon.setVisibility(View.GONE);
        // Location header text is limited to three lines with an ellipsis. Only text longer than
        // 160 characters shows the expand icon and makes the header open the full text in a
        // dialog.
        if (AppSession.getInstance().getCurrentLocation().header_text != null && AppSession.getInstance().getCurrentLocation().header_text.length() > 0) {

            headerText.setText(AppSession.getInstance().getCurrentLocation().header_text);
            headerText.setVisibility(View.VISIBLE);
            headerLayout.setVisibility(View.VISIBLE);
            headerText.setMaxLines(3);
            headerText.setEllipsize(TextUtils.TruncateAt.END);
            if (headerText.getText().length() > 160) {
                headerExpandIcon.setVisibility(View.VISIBLE);
                headerLayout.setOnClickListener(v -> {
                    if (!clickLocked) {
                        clickLocked = true;
                        showHeaderDialog();
                        v.postDelayed(() -> clickLocked = false, 1000); // unlock after 1 sec
                    }
                });
            }

        } else if (FeatureFlags.hasFeatureWithKey("FEA_ORDER_SHOWNUTRITIONDISCLAIMER")) {

            // If it is empty then build in our default of the header text.
            headerText.setText("Adults & youth (ages 13 & older) need an average of 2,000 calories a day, and children (ages 4-12) need an average of 1,500 calories a day. However, individual needs vary.");
            headerText.setVisibility(View.VISIBLE);
            headerLayout.setVisibility(View.VISIBLE);

        } else {
            headerText.setVisibility(View.GONE);
            headerLayout.setVisibility(View.GONE);
        }


        searchStatusText = findViewById(ResourceIds2.search_status_text);

        searchStatusText.setVisibility(View.GONE);

        emptyMenuText = findViewById(ResourceIds2.empty_menu_text);
        emptyMenuText.setVisibility(View.GONE);

        menuList = findViewById(ResourceIds2.menu_list);

        rebuildDisplayItems();

        menuAdapter = new MenuAdapter(this, displayItems);

        menuList.setAdapter(menuAdapter);

        // Doubling the scroll friction makes flings stop sooner.
        menuList.setFriction(ViewConfiguration.getScrollFriction() * (float) 2.0);

        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (clickLocked) return;
                clickLocked = true;

                hideKeyboard(view);

                // Subtracting header views converts the list position into an adapter index.
                int realPosition = position - menuList.getHeaderViewsCount();
                Object selected = menuAdapter.getItem(realPosition);
                handleItemClick(selected);

                view.postDelayed(() -> clickLocked = false, 1000); // reset after 1 sec
            }
        });


        // The order type is only choosable when the location offers both takeout and delivery.
        // Otherwise the selector ignores taps.
        if (loc.takeout == 1 && loc.delivery > 0) {
            orderTypeSelector.setOnClickListener(v -> {
                if (!clickLocked) {
                    clickLocked = true;
                    showOrderTypeDialog();
                    v.postDelayed(() -> clickLocked = false, 1000); // allow new click after 1 sec
                }
            });
        } else {
            orderTypeSelector.setClickable(false);
        }

        orderTypeText.setTextColor(ThemeUtils.getTextColor());

        ThemeUtils.tint(orderTypeIcon, ThemeUtils.getTextColor());

        // Together with the check below, the selector shows only when delivery is offered.
        // Example: takeout 1 and delivery 0 hides it, while takeout 0 and delivery 2 shows it
        // without taking taps.
        if (loc.takeout == 1 || loc.delivery > 0) {
            orderTypeSelector.setVisibility(View.VISIBLE);
        } else {
            orderTypeSelector.setVisibility(View.GONE);
        }
        if (loc.takeout == 1 && loc.delivery == 0) {
            orderTypeSelector.setVisibility(View.GONE);
        }
        dateText.setTextColor(ThemeUtils.getTabTextColor());

        refreshPickupTimeText(AppSession.getInstance().getCurrentLocation());

        // Bound after the first rebuildDisplayItems, so that call left tab visibility alone.
        // buildSectionTabs(false) runs before setupListAndTabs adds its listeners.
        sectionTabs = findViewById(ResourceIds2.section_tabs);
        sectionTabs.setBackgroundColor(Color.WHITE);

        buildSectionTabs(false);

        ThemeUtils.styleTabLayout(sectionTabs );
        // A height of 0 hides the built-in indicator, leaving each custom tab's own indicator view
        // as the only marker.
        sectionTabs.setSelectedTabIndicatorHeight(0);
        // Bound after the first rebuild, so that call did not touch the spinner.
        swipeRefresh = findViewById(ResourceIds2.swipe_refresh);
        updateDateSelector();

        setupListAndTabs();
        // setupSearchInput returns early without the adapter, so it has to follow the adapter
        // creation above.
        setupSearchInput();
        setupPullToRefresh();
        setupHeaderAccessibility();
    }




    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(checkoutReceiver);

        super.onDestroy();
    }


    /**
     * Removes the six receivers that onResume registers and closes the menu-view analytics timing
     * that onResume starts. checkoutReceiver stays registered until onDestroy.
     */
    @Override
    public void onPause() {
        super.onPause();
        AppLog.log("onpause menu activity");

        LocalBroadcastManager.getInstance(this).unregisterReceiver(menuUpdatedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(menuFailedReceiver);

        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationsUpdatedReceiver);

        LocalBroadcastManager.getInstance(this).unregisterReceiver(targetTimeReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(targetDateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pickupTypeReceiver);

        Analytics.complete(AnalyticsEvent.MENU_VIEW);


    }

    @Override
    public void onResume() {

        super.onResume();

        if (AppSession.getInstance().getCurrentLocation() != null) {
            Analytics.start(AnalyticsEvent.MENU_VIEW, AnalyticsEvent.Attribute.tr_location.ordinal(), AppSession.getInstance().getCurrentLocation().locationid, AppSession.getInstance().getCurrentLocation().point_bonus);
        }


        try {
            try {


                // Removing these two first keeps a repeat onResume from registering the same
                // receiver twice. Any error here is logged and registration carries on.
                LocalBroadcastManager.getInstance(this).unregisterReceiver(menuUpdatedReceiver);
                LocalBroadcastManager.getInstance(this).unregisterReceiver(menuFailedReceiver);
            } catch (Exception exm) {
                AppLog.logException(exm);
                AppLog.log("exception unregistering in order menu activty");
            }


            LocalBroadcastManager.getInstance(this).registerReceiver(menuUpdatedReceiver, new IntentFilter("notification_mediator_menu_updated"));
            LocalBroadcastManager.getInstance(this).registerReceiver(menuFailedReceiver, new IntentFilter("getmenu_FAILED"));

            LocalBroadcastManager.getInstance(this).registerReceiver(locationsUpdatedReceiver, new IntentFilter("notification_mediator_locationscafeteria_updated"));

            LocalBroadcastManager.getInstance(this).registerReceiver(targetTimeReceiver, new IntentFilter("notification_server_updated_outdated_target_time"));
            LocalBroadcastManager.getInstance(this).registerReceiver(targetDateReceiver, new IntentFilter("notification_server_updated_outdated_target_date"));
            LocalBroadcastManager.getInstance(this).registerReceiver(pickupTypeReceiver, new IntentFilter("notification_list_selection_updated"));
            Location2 loc = AppSession.getInstance().getCurrentLocation();
            if (loc == null) {
                openHomeScreen();
                return;
            }

            // Shows the cart line count. A subtotal appears only when computeCartTotalCents
            // returns a positive amount. Example: 1250 cents is shown as "$12.50". A 0 result
            // hides the subtotal, including when computeCartTotalCents stopped because of missing
            // menu data.
            int itemCount = loc.cart.items.size();
            if (itemCount == 0) {
                cartCountText.setText("");
                cartCountText.setVisibility(View.GONE);

                cartSubtotalText.setText("");
                cartSubtotalText.setVisibility(View.GONE);
            } else {
                String countText = itemCount + "";
                cartCountText.setText(countText);
                cartCountText.setVisibility(View.VISIBLE);

                int priceCents = computeCartTotalCents();
                if (priceCents > 0) {
                    String priceText = "$" + String.format("%.2f", priceCents / 100.0);
                    cartSubtotalText.setText(priceText);
                    cartSubtotalText.setVisibility(View.VISIBLE);
                } else {
                    cartSubtotalText.setText("");
                    cartSubtotalText.setVisibility(View.GONE);
                }
            }


            loadIconImage();

            // Scheduling allowed without the hide-estimate feature shows the time selector. The
            // feature hides the whole time estimate row. Otherwise only the selector is hidden.
            // refreshPickupTimeText, called after this block, sets the selector's visibility
            // again.
            if (loc.allow_scheduling_orders == 1 &&
                    (!loc.hasFeatureWithKey("FEA_LOC_HIDE_PICKUP_TIME_ESTIMATE"))) {
                timeSelector.setVisibility(View.VISIBLE);
            } else if (loc.hasFeatureWithKey("FEA_LOC_HIDE_PICKUP_TIME_ESTIMATE")) {
                timeEstimateLayout.setVisibility(View.GONE);
            } else {
                timeSelector.setVisibility(View.GONE);
            }


        } catch (Exception e) {
        }
        // Runs after the try block: drop a stale time, refresh the checkout description, redraw
        // time and date, then make sure the order type is allowed. Any resulting menu fetch
        // arrives later through menuUpdatedReceiver.
        clearStaleTargetTime();
        updateCheckoutLabel();
        refreshPickupTimeText(AppSession.getInstance().getCurrentLocation());
        updateTargetDate();

        validateOrderType();

        // On later resumes with scheduling on, the list and tabs are rebuilt from the session's
        // menu, which may have changed while another screen was in front.
        if (isSchedulingEnabled() && !firstResume) {
            this.refreshMenuDisplay();
        }

        applyCurrentSearch();
        // Cleared last so that only the resume right after onCreate skips the rebuild above.
        firstResume = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }
}
