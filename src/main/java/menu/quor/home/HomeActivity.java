/*
 * Runs the signed-in home screen. It holds a drawer of account links, a tabbed pager of home,
 * reorder, rewards and inbox pages, and the entry into ordering at the session's current location.
 * Fragments call back through the listener methods. Local broadcasts, registered in onResume and
 * dropped in onPause, drive refreshes of the header, badge, theme and menu. Ordering is
 * asynchronous: startOrdering and showOrderPopup set pendingMenuOpen, singleItemCheckout and
 * popupState and ask ApiClient for a menu, and menuUpdatedReceiver reads those flags when the menu
 * arrives to open the menu, the tender dialog or direct checkout. Profile photos go through a
 * gallery or cropper result, a storage or camera permission step, and an upload.
 */
package menu.quor.home;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import menu.quor.StartSelectCampusActivity;
import menu.quor.home.customwebview.CustomWebViewActivity;
import menu.quor.home.customwebview.CustomWebViewFragment;
import menu.quor.home.inboxfragment.HomeInboxMessageActivity;
import menu.quor.home.viewpagerhelp.ViewPagerCustomDuration;
import menu.quor.more.PromoActivity;
import menu.quor.more.ReferralActivity;
import menu.quor.more.map.CampusMapActivity;
import menu.quor.more.paymentmethods.PaymentMethodsActivity;
import menu.quor.more.rateorder.RateOrderActivity;
import menu.quor.more.receipts.ReceiptsAllActivity;
import menu.quor.more.receipts.ReceiptsIndividualActivity;
import menu.quor.more.support.SupportHomeActivity;
import menu.quor.order.checkout.CheckoutActivity;
import menu.quor.order.menu.OrderMenuActivity;
import menu.quor.order.pendingorders.PendingOrderActivity;
import menu.quor.order.scanqrcode.ScannedBarcodeActivity;
import menu.quor.profile.ProfileActivity;
import menu.quor.rewards.ContestsStoreActivity;
import menu.quor.rewards.RewardsChallengesActivity;
import menu.quor.rewards.RewardsLevelStatusActivity;
import menu.quor.rewards.RewardsPointsHistoryActivity;
import menu.quor.rewards.RewardsPunchCardDetailsActivity;

import garteto.ActivityTracker;
import garteto.ApiClient;
import garteto.ApiConfig.FulfillmentType;
import garteto.AnalyticsEvent;
import garteto.Analytics;
import garteto.Analytics2;
import garteto.AppLog;
import garteto.AppSession;
import garteto.AnimIds;
import garteto.Cafeteria;
import garteto.Campus;
import garteto.Cart;
import garteto.CartItem;
import androidx.core.content.ContextCompat;
import garteto.CustomLink;
import garteto.DataStore;
import garteto.DrawableIds;
import garteto.FeatureFlags;
import garteto.HomeFragment;
import garteto.HomePagerAdapter;
import com.squareup.picasso.Picasso;
import garteto.IconTransformation;
import garteto.InboxFragment;
import garteto.LayoutIds;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import garteto.Location2;
import garteto.Menu2;
import garteto.MenuIconLoader;
import garteto.MenuItem2;
import garteto.MenuSection;
import garteto.Order;
import androidx.core.app.ActivityCompat;
import garteto.ReorderFragment;
import garteto.RewardsFragment;
import garteto.ResourceIds2;
import garteto.StringIds;
import androidx.core.graphics.drawable.DrawableCompat;
import garteto.Tender;
import garteto.ThemeUtils;
import garteto.ViewAnimations;
import garteto.User;
import garteto.ViewHelper;

import singletons.MyApplication;

import utilities.ImageCropper.CropImage;
import utilities.ImageCropper.CropImageView;

/**
 * Implements each fragment listener, so the pager's pages open other screens through this activity
 * rather than by themselves.
 */
public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, HomeFragment.OnHomeFragmentListener, InboxFragment.OnInboxListener, RewardsFragment.OnRewardsListener, ReorderFragment.OnReorderListener, CustomWebViewFragment.OnWebViewInteractionListener {
    /**
     * Set in onCreate to the activity being created; nothing in this class resets it.
     */
    public static HomeActivity instance = null;
    public DrawerLayout drawerLayout;

    public TextView nameText;
    public TextView balanceText;
    public TextView statusText;

    public ImageView menuIcon;
    public ImageView logoImage;
    public TextView titleText;

    public RelativeLayout profileImageContainer;

    public ImageView profileImage;
    public ImageView profileEditIcon;

    public LinearLayout pushHistoryLayout;

    public TabLayout.Tab homeTab;
    public TabLayout.Tab reorderTab;
    public TabLayout.Tab rewardsTab;
    public TabLayout.Tab inboxTab;
    public TabLayout tabLayout;

    public ImageView homeIcon;
    public ImageView reorderIcon;
    public ImageView rewardsIcon;
    public ImageView inboxIcon;
    public TextView homeLabel;
    public TextView reorderLabel;
    public TextView rewardsLabel;
    public TextView inboxLabel;
    /**
     * Badge text view inside the inbox tab's custom view; it stays null until onCreate inflates
     * the tabs, which updateInboxBadge checks for.
     */
    public TextView inboxBadge;

    /**
     * All four fragments are created in onCreate, but rewardsFragment and inboxFragment join the
     * pager only when their tab is added, so calls on them must not assume they are attached.
     */
    public HomeFragment homeFragment;
    public ReorderFragment reorderFragment;
    public RewardsFragment rewardsFragment;
    public InboxFragment inboxFragment;

    public static HomeActivity getInstance() {
        return instance;
    }

    public HomePagerAdapter pagerAdapter;
    public ViewPagerCustomDuration viewPager;

    public ActionBarDrawerToggle drawerToggle;
    public NavigationView navigationView;
    public View headerView;

    /**
     * Clears the whole session and replaces this screen with campus selection; unlike logout it
     * sends no logout request to the server. Runs when the invalid-token broadcast arrives.
     */
    public final void returnToCampusSelect() {
        AppSession.getInstance().clear();
        startActivity(new Intent(this, StartSelectCampusActivity.class));
        finish();
    }

    /**
     * Mirrors DataStore's inbox count on the tab badge: a count of 3 shows "3", and zero or less
     * hides the badge. The badge background is re-tinted on each call, with the accessibility
     * color when that mode is on and the theme badge color otherwise. The spoken description is
     * then rebuilt from the text just set. Called from onCreate, inboxReceiver and onInboxUpdated.
     */
    public void updateInboxBadge() {
        if (inboxBadge == null) {
            return;
        }

        int inboxCount = DataStore.getInboxCount();

        AppLog.debug("setInboxIndicator = " + inboxCount);

        if(inboxCount > 0) {
            inboxBadge.setText(inboxCount + "");
            inboxBadge.setVisibility(View.VISIBLE);
        } else {
            inboxBadge.setText("");
            inboxBadge.setVisibility(View.GONE);
        }

        // A failure to load or tint the drawable is logged and keeps the previous background; the
        // text and visibility set above still apply.
        boolean accessibilityEnabled = ViewHelper.getInstance().isEnabled();
        try {
            Drawable inboxBadgeBackground;
            if (accessibilityEnabled) {
                inboxBadgeBackground = DrawableCompat.wrap(ContextCompat.getDrawable(getApplicationContext(),DrawableIds.badge_background));
                DrawableCompat.setTint(inboxBadgeBackground, ViewHelper.getInstance().getColor());
            } else {
                inboxBadgeBackground = DrawableCompat.wrap(ContextCompat.getDrawable(getApplicationContext(),DrawableIds.badge_background));
                DrawableCompat.setTint(inboxBadgeBackground, ThemeUtils.getBadgeColor());
            }
            inboxBadge.setBackground(inboxBadgeBackground);
        } catch (Exception e) {
            Log.d("error","could not set inbox indicator accessibility color");
        }

        String unreadLabelText = AppLog.textOf(inboxBadge);
        // The leading "; " and the unread suffix wrap the badge text read back above into the
        // spoken description, so it follows whatever count is displayed.
        String labelText = "; " + unreadLabelText + " unread messages.";
        ViewHelper.setDescription(inboxBadge,labelText);
    }

    /**
     * Selection indices for highlightTab. These are ordinal values, not pager positions: when the
     * rewards tab is left out, inbox is still 3 here while its page sits at position 2.
     * onTabSelected compares Tab objects, so it is unaffected.
     */
    public enum HomeTab {
        home, reorder, rewards, inbox
    }

    /**
     * Each id is the item's position in the drawer menu, not its resource id. setMenuItemVisible
     * and updateProfileHeader pass it to Menu.getItem, so reordering the drawer menu resource
     * requires renumbering these.
     */
    public enum DrawerItem {
        PROFILE(0),
        PAYMENT(1),
        BALANCE(2),
        RECEIPTS(3),
        PROMO(4),
        INVITE(5),
        SUPPORT(6),
        INBOXSUBSCRIPTIONS(7),
        CUSTOM_LINK1(8),
        CUSTOM_LINK2(9),
        CUSTOM_LINK3(10),
        CUSTOM_LINK4(11),
        LOGOUT(12);

        // position of the item in the navigation drawer menu
        public final int id;

        public int getId() {
            return id;
        }

        DrawerItem(int id) {
            this.id = id;
        }
    }

    /**
     * Request code for the gallery pick; onActivityResult resolves that result through the
     * MediaStore.
     */
    public final int requestPickImage = 123;
    /**
     * Request code for the storage permission asked by loadPickedImage; a grant under this code
     * loads selectedImagePath. The camera permission is asked with code 1 and matched by
     * permission name instead.
     */
    public final int permissionRequestCode = 111;
    public final int resultOkCode = RESULT_OK;
    public final int resultCanceledCode = -2;
    /**
     * Opens the inbox message screen on the first stored inbox message, or with no inboxid extra
     * when the list is empty. onCreate wires it to the push history row.
     */
    public void gotoPushNotificationHistoryClicked(View view) {
        // The push message history is the inbox's message pager, opened on its first message.
        Intent intent = new Intent(this, HomeInboxMessageActivity.class);
        if (!AppSession.getInstance().getInboxMessages().isEmpty()) {
            intent.putExtra("inboxid", AppSession.getInstance().getInboxMessages().get(0).inboxid);
        }
        startActivity(intent);
        overridePendingTransition(AnimIds.slide_enter, AnimIds.slide_exit);
    }

    /**
     * Only flags the session's token as refreshed; registered for "loginwithtoken".
     */
    public final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppSession.getInstance().setTokenRefreshed(true);
        }
    };

    /**
     * Any invalid-token broadcast received while this screen is resumed drops the session and
     * returns to campus selection.
     */
    public final BroadcastReceiver invalidTokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.debug("Invalid Token Received");
            returnToCampusSelect();

        }
    };

    /**
     * Shows the confirmation for a successful check-in.
     */
    public final BroadcastReceiver checkinReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.showMessage("Thanks for checking in. Your order will be ready shortly.");
        }
    };

    /**
     * After a failed check-in the user record is requested again from the server; no message is
     * shown here.
     */
    public final BroadcastReceiver checkinFailedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new ApiClient(null).getUser();
        }
    };

    /**
     * Hands the minimum-bundle check the static instance rather than the receiver's context.
     */
    public final BroadcastReceiver bundleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.debug("Check minimum bundle");
            AppSession.getInstance().checkMinimumBundle(HomeActivity.getInstance());
        }
    };

    /**
     * A successful photo upload is followed by a new user request.
     */
    public final BroadcastReceiver imageUploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new ApiClient(null).getUser();
        }
    };

    /**
     * Registered under two actions in registerReceivers; both only refresh the badge.
     */
    public final BroadcastReceiver inboxReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.debug("received callback from mInboxMessageReceiver home activity");
            updateInboxBadge();
        }
    };

    /**
     * Tracks the tender-popup flow across menu downloads. t_not_applicable means no popup is
     * waiting, t_menu_not_found means showOrderPopup must run again when the menu arrives, and
     * t_show_popup means the order menu opens when it arrives. It is null until onCreate sets it,
     * which happens before onResume registers any receiver.
     */
    public TenderState popupState;
    /**
     * Set by startOrdering so that the next menu-updated broadcast calls openMenu; cleared by
     * openMenu and openOrderMenu.
     */
    public boolean pendingMenuOpen = false;
    /**
     * Copied from the location's single-item feature in startOrdering; each direct-checkout method
     * returns at once while it is false.
     */
    public boolean singleItemCheckout = false;

    /**
     * Refreshed from the user in onResume.
     */
    public boolean hasCurrentOrder = false;


    /**
     * Refreshes the home page's header, menu, banner and promo and the drawer header from the new
     * user; ignored while the session has no user.
     */
    public final BroadcastReceiver userUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.debug("received callback from mUserUpdatedReceiver home activity");
            if (AppSession.getInstance().getUser() == null) {
                return;
            }
            homeFragment.refreshHeader();
            homeFragment.refreshMenu();
            updateProfileHeader();
            homeFragment.refreshBanner();
            homeFragment.refreshPromo();
        }
    };

    /**
     * Re-themes the toolbar, drawer header and tabs for the new campus; ignored while the session
     * has no campus.
     */
    public final BroadcastReceiver campusUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.debug("received callback from mUserUpdatedReceiver home activity");
            if (AppSession.getInstance().getCampus() == null) {
                return;
            }

            AppLog.debug("FAB -- campus updated!!!");
            applyThemeToToolbar();
        }
    };

    /**
     * Decides what a finished menu download means. Any popupState past t_not_applicable wins:
     * t_menu_not_found re-runs showOrderPopup now that the menu exists, and t_show_popup opens the
     * order menu. Only with no popup pending does pendingMenuOpen lead to openMenu. Example: with
     * popupState t_show_popup and pendingMenuOpen true, openOrderMenu runs and clears both.
     */
    public final BroadcastReceiver menuUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.debug("received callback from mMenuUpdatedReceiver home activity");
            // a tender popup is pending on the menu download
            if (popupState.ordinal() > TenderState.t_not_applicable.ordinal()) {
                Location2 location = AppSession.getInstance().getLocation();
                if (popupState == TenderState.t_menu_not_found) {
                    showOrderPopup(location);
                } else {
                    openOrderMenu();
                }
                return;
            }

            if (pendingMenuOpen) {
                openMenu();
            }
        }
    };

    /**
     * Second step of single-item ordering, after addFirstAvailableItemToCart. It returns without
     * navigating when the feature flag is off, there is no location, or ordering is disabled at
     * the location or its cafeteria. Otherwise it opens checkout with "direct" set when the
     * location can take the order and the cart has items. In every other case it empties the cart
     * and opens the full order menu.
     */
    public void startDirectCheckout() {

        if (!singleItemCheckout) {
            return;
        }

        Location2 location = AppSession.getInstance().getLocation();
        if (location == null) {
            return;
        }

        User user = AppSession.getInstance().getUser();

        Location2 currentLocation = AppSession.getInstance().getLocation();
        // DataStore may have no cafeteria for this id; a null cafeteria only skips the cafeteria's
        // disabled check.
        Cafeteria cafeteria = DataStore.getCafeteria(currentLocation.cafeteriaid);

        if (currentLocation.is_ordering_disabled == 1 ||
                (cafeteria != null && cafeteria.is_ordering_disabled == 1)) {
            return;
        }

        boolean shouldProceedToCheckout;

        // Admins testing with free orders skip every hours check.
        if (currentLocation.isTestingWithFreeOrders() && user.isUserAdmin()) {
            shouldProceedToCheckout = true;
        } else if ((currentLocation.test_mode != 1 || user.isUserAdmin()) &&
                !(currentLocation.takeout_open_time.equals("00:00:00") &&
                        currentLocation.takeout_close_time.equals("00:00:00")) &&
                currentLocation.takeout_status_hours != -1 &&
                ((currentLocation.takeout_status_checkin == 1 &&
                        currentLocation.allow_scheduling_orders == 1 &&
                        (currentLocation.takeout_status_hours == 0 ||
                                currentLocation.takeout_status_hours == 1)) ||
                        ((currentLocation.is_currently_takeout_open != 0 ||
                                !currentLocation.isTestingWithLivePayments() ||
                                !user.isUserAdmin()) &&
                                currentLocation.is_currently_takeout_open != 0 &&
                                currentLocation.takeout_manual_online != 0))) {
            // Passing the else-if needs all of these: not in test mode unless admin, not both
            // takeout times at "00:00:00", takeout_status_hours not -1, and then either check-in
            // with scheduling while hours is 0 or 1, or takeout currently open and manually
            // online. The first group of that last clause is implied by is_currently_takeout_open
            // != 0, so only open and manual online decide it.
            shouldProceedToCheckout = true;
        } else {
            // On failure this only requests the campus locations again; the order menu still opens
            // below with the cart cleared.
            showNotAcceptingOrders();
            shouldProceedToCheckout = false;
        }

        // An empty cart overrides the checks above, for example when addFirstAvailableItemToCart
        // found no item.
        if (currentLocation.cart.items.size() == 0) {
            AppLog.showMessage("No items are available.");
            shouldProceedToCheckout = false;
        }

        // Runs whether or not checkout is opened.
        currentLocation.cart.initializeDefaultCheckoutBoxChoices(currentLocation);


        // checks done - open checkout or fall back to the menu
        Intent i;
        if (shouldProceedToCheckout) {
            i = new Intent(this, CheckoutActivity.class);
            i.putExtra("direct", true);
        } else {
            // The fallback opens the menu with an empty cart, so the item added for direct
            // checkout is dropped.
            location.cart.clearCart();
            i = new Intent(this, OrderMenuActivity.class);
        }

        startActivity(i);
        overridePendingTransition(AnimIds.slide_enter, AnimIds.slide_exit);



    }


    /**
     * Reached from openMenu once a menu exists. With the location's single-item feature it puts
     * the first available item in the cart and goes straight to checkout. The feature is checked
     * on the current location again, since singleItemCheckout was set when ordering started.
     */
    public void maybeStartDirectCheckout() {
        // only when single item direct checkout is on
        if (!singleItemCheckout) {
            return;
        }

        Location2 location = AppSession.getInstance().getLocation();
        if (location == null) {
            return;
        }

        if (location.hasFeatureWithKey("FEA_LOC_SINGLE_ITEM_DIRECT_TO_CHECKOUT")) {
            addFirstAvailableItemToCart();
            startDirectCheckout();
        }
    }


    /**
     * Scans sections in order and takes the first item that is shown, not deleted, manually online
     * and in mobile stock; both loops stop as soon as itemAvailable turns true. Example: if
     * section 0 is hidden and section 1 holds an out-of-stock item followed by an available one,
     * the second item of section 1 is chosen. With no such item nothing is added, and the cart
     * keeps the state startOrdering left it in.
     */
    public void addFirstAvailableItemToCart() {
        if (!singleItemCheckout) {
            return;
        }


        Location2 location = AppSession.getInstance().getLocation();

        if (location == null) {
            return;
        }

        Menu2 menu = location.menu;

        if (menu == null) {
            return;
        }

        boolean itemAvailable = false;
        MenuItem2 itemToAdd = null;

        for(int i = 0; i < menu.sections_1.size() && !itemAvailable; i++) {
            MenuSection section = menu.sections_1.get(i);

            if (section == null) {
                continue;
            }

            // Null sections are skipped. Sections that are deleted, hidden or not currently
            // available are skipped whole, items included.
            if (section.is_deleted == 1 ||
                    section.is_hidden == 1 ||
                    section.currently_available == 0) {
                continue;
            }

            for(int x = 0; x < section.items.size() && !itemAvailable; x++) {

                MenuItem2 item = section.items.get(x);
                if (item.getIsHidden() ||
                        item.is_deleted == 1 ||
                        !item.getManualOnline() ||
                        item.mobile_stock_available == 0) {
                    continue;
                }
                // item available
                itemAvailable = true;
                itemToAdd = item;
             }

        }

        if (!itemAvailable) {
            return;
        }

        // The chosen item is recorded as selected in the session and added through addCartItem. It
        // is also appended to the location cart's items, the list that startDirectCheckout checks
        // for emptiness.
        AppSession.getInstance().setSelectedMenuItem(itemToAdd);

        CartItem cartItem = CartItem.setupCartItem(itemToAdd,false,null);
        AppSession.getInstance().addCartItem(cartItem);
        AppSession.getInstance().getLocation().cart.items.add(cartItem);

        // Logs the addition with the location id, item id, base price and point bonus.
        Analytics.add(AnalyticsEvent.ITEM_ADDED, AnalyticsEvent.Attribute.tr_location.ordinal(),location.locationid,"", (int) itemToAdd.itemid, itemToAdd.price_base, itemToAdd.point_bonus, 0);
    }

    /**
     * Only requests the campus locations again; no message is shown from here.
     */
    public final void showNotAcceptingOrders() {
        new ApiClient(null).getCampusLocations();
    }


    /**
     * Appends up to two stored cards to tenders after the campus tenders. A card's name is its
     * brand, four stars and its last four digits, such as "<brand> ****1234". ct_id -1 and -2 mark
     * the cards, and showTenderSelectionDialog turns them into default payment ids 1 and 2. Only
     * loadTenders calls this, after it has checked that the location is non-null.
     */
    public void addCreditCardTenders() {
        User user = AppSession.getInstance().getUser();
        Location2 location = AppSession.getInstance().getLocation();

        if (user != null &&  user.has_creditcard_1 == 1) {
            Tender cardTender = new Tender();
            cardTender.name = AppLog.getCardBrand(user.creditcard_1_type) + " ****" + user.creditcard_1_last4;
            cardTender.ct_id = -1;
            cardTender.locationid = location.locationid;
            cardTender.campusid = user.campusid;
            tenders.add(cardTender);
        }

        if (user != null && user.has_creditcard_2 == 1) {
            Tender cardTender = new Tender();
            cardTender.name = AppLog.getCardBrand(user.creditcard_2_type) + " ****" + user.creditcard_2_last4;
            cardTender.ct_id = -2;
            cardTender.locationid = location.locationid;
            cardTender.campusid = user.campusid;
            tenders.add(cardTender);
        }
    }

    /**
     * Loads the campus logo into the toolbar with a placeholder while it loads. With no campus or
     * a null or empty URL the view is left as it is, and loader errors are only logged.
     */
    public void loadLogo() {
        Campus campus = AppSession.getInstance().getCampus();
        if (campus == null) {
            return;
        }

        String logoImageUrl = campus.getLogoImageUrl();

        if (logoImageUrl != null) {
            try {
                if (logoImageUrl.length() > 0) {
                    Picasso.get()
                            .load(logoImageUrl)
                            .placeholder(DrawableIds.logo_placeholder)
                            .into(logoImage);
                }
            } catch (Exception e) {
                AppLog.debug(e.getMessage());
            }
        }
    }

    /**
     * Null bitmaps are ignored; the upload runs through ApiClient, and imageUploadReceiver handles
     * its success broadcast.
     */
    public void uploadProfileImage(Bitmap bmap) {
        if (bmap != null) {
            new ApiClient(null).changePhoto(bmap, getApplicationContext());
        }
    }

    /**
     * Called from onResume; unregisterReceivers undoes it from onPause and onDestroy, so these
     * receivers only run while the screen is in the foreground. The action strings must match the
     * ones the senders broadcast.
     */
    public void registerReceivers() {
        LocalBroadcastManager.getInstance(this).registerReceiver(userUpdatedReceiver,
                new IntentFilter("notification_mediator_user_updated"));
        LocalBroadcastManager.getInstance(this).registerReceiver(campusUpdatedReceiver,
                new IntentFilter("notification_mediator_campus_updated"));

        LocalBroadcastManager.getInstance(this).registerReceiver(menuUpdatedReceiver,
                new IntentFilter("notification_mediator_menu_updated"));
        LocalBroadcastManager.getInstance(this).registerReceiver(inboxReceiver,
                new IntentFilter("notification_mediator_messages_updated"));

        // inboxReceiver is registered a second time under another action; one unregisterReceiver
        // call on LocalBroadcastManager removes both of its filters.
        LocalBroadcastManager.getInstance(this).registerReceiver(inboxReceiver,
                new IntentFilter("getinboxmessages"));
        LocalBroadcastManager.getInstance(this).registerReceiver(invalidTokenReceiver,
                new IntentFilter("notification_invalid_token"));

        LocalBroadcastManager.getInstance(this).registerReceiver(bundleReceiver,
                new IntentFilter("notification_bundle_updated"));
        LocalBroadcastManager.getInstance(this).registerReceiver(imageUploadReceiver,
                new IntentFilter("notification_image_upload_success"));
        LocalBroadcastManager.getInstance(this).registerReceiver(checkinReceiver,
                new IntentFilter("checkinorder"));
        LocalBroadcastManager.getInstance(this).registerReceiver(checkinFailedReceiver,
                new IntentFilter("checkinorder_FAILED"));
        LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver,
                new IntentFilter("loginwithtoken"));
    }

    /**
     * Also completes the HOME analytics event, so each pause ends home tracking. Any exception
     * here is swallowed.
     */
    public void unregisterReceivers() {
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(userUpdatedReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(campusUpdatedReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(menuUpdatedReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(inboxReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(invalidTokenReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(bundleReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(imageUploadReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(checkinReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(checkinFailedReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);

            Analytics.complete(AnalyticsEvent.HOME);


        } catch (Exception e) {
        }
    }

    /**
     * Handles two kinds of result. A gallery pick resolves the content Uri to a file path through
     * the MediaStore DATA column and hands it to loadPickedImage. A cropper result decodes the
     * cropped Uri into a bitmap and uploads it. Failures are logged and dropped, so the user sees
     * no error.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (requestCode == requestPickImage && resultCode == resultOkCode && data != null) {
                Uri imageUri = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(imageUri, filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                // A missing DATA column gives no path, and the pick is then ignored.
                String picturePath = columnIndex >= 0 ? cursor.getString(columnIndex) : null;
                cursor.close();

                if (picturePath != null) {
                    selectedImagePath = picturePath;
                    loadPickedImage();
                }

            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

                // Without result data there is nothing to read, whatever the result code.
                if (data == null) { return; }

                CropImageView.CropResult result = CropImage.getActivityResult(data);
                if (resultCode == resultOkCode && result != null) {

                    Uri resultUri = result.getUri();

                    try {
                        // MediaStore decodes the whole cropped image; any failure is printed and
                        // nothing is uploaded.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);

                        if (bitmap != null) {
                            uploadProfileImage(bitmap);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    result.getError();

                }
            }
        } catch (Exception e) {
            Log.d("CRASH","Crash - uploading picture : " + e.getMessage());
        }
    }

    /**
     * With the drawer open, Back closes it, and on any page but the first it slides to the first
     * page. On the first page with the drawer closed, the press is consumed here and the activity
     * stays.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else if(viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0,true);
        }
    }

    /**
     * Builds the screen in a fixed order: toolbar and logo, the drawer with its analytics toggle,
     * drawer header views, tab views, tabs and fragments, the pager, click handlers, drawer item
     * visibility, and theming. Views must be found before updateInboxBadge, highlightTab and
     * setupAccessibility use them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        AppLog.debug("Home on create called");
        // Home tracking starts here only when the session has no tracking session yet; otherwise
        // selecting a tab starts it.
        if (AppSession.getInstance().getTrackingSession() == null) {
            Analytics.start(AnalyticsEvent.HOME);
            AppLog.debug("start tracking home");
        }

        instance = this;

        AppLog.setupStatusBar(this);
        setContentView(LayoutIds.activity_home);


        Toolbar toolbar = findViewById(ResourceIds2.toolbar);
        setSupportActionBar(toolbar);

        ThemeUtils.styleContent(findViewById(android.R.id.content));

        titleText = findViewById(ResourceIds2.toolbar_title);
        ThemeUtils.styleTitle(titleText);

        logoImage = findViewById(ResourceIds2.toolbar_logo);
        pushHistoryLayout = findViewById(ResourceIds2.push_history_layout);
        menuIcon = findViewById(ResourceIds2.menu_icon);
        menuIcon.setColorFilter(ThemeUtils.getForegroundColor(), PorterDuff.Mode.SRC_ATOP);

        loadLogo();

        drawerLayout = findViewById(ResourceIds2.drawer_layout);

        navigationView = findViewById(ResourceIds2.nav_view);
        ThemeUtils.applyNavigationTheme(navigationView);

        // The toggle's overrides bracket the DRAWER analytics event between opening and closing.
        drawerToggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar,StringIds.drawer_open, StringIds.drawer_close){

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                Analytics.complete(AnalyticsEvent.DRAWER);

            }
            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                Analytics.start(AnalyticsEvent.DRAWER);
            }
        };

        drawerToggle.getDrawerArrowDrawable().setColor(ThemeUtils.getForegroundColor());

        drawerLayout.addDrawerListener(drawerToggle);

        // syncState makes the toolbar icon match the drawer's current open or closed state.
        drawerToggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);

        // Header views belong to the navigation view's first header, not to the activity layout,
        // so they are looked up on headerView.
        headerView = navigationView.getHeaderView(0);
        headerView.setBackgroundColor(ThemeUtils.primaryColor());

        nameText = headerView.findViewById(ResourceIds2.header_name);
        balanceText = headerView.findViewById(ResourceIds2.header_balance);
        statusText = headerView.findViewById(ResourceIds2.header_status);

        ThemeUtils.applyHeaderTextStyle(nameText);
        ThemeUtils.applyHeaderTextStyle(balanceText);
        ThemeUtils.applyHeaderTextStyle(statusText);

        profileImage = headerView.findViewById(ResourceIds2.header_profile_image);
        profileEditIcon = headerView.findViewById(ResourceIds2.profile_edit_icon);
        profileImageContainer = headerView.findViewById(ResourceIds2.profile_image_container);

        ThemeUtils.tintImage(profileEditIcon, ThemeUtils.getAccentColor());

        tabLayout = findViewById(ResourceIds2.tab_layout);

        // Each tab inflates its own copy of the same layout, so icon, label and badge are found
        // per tab view.
        View homeTabView = getLayoutInflater().inflate(LayoutIds.home_tab, null);
        View reorderTabView = getLayoutInflater().inflate(LayoutIds.home_tab, null);
        View rewardsTabView = getLayoutInflater().inflate(LayoutIds.home_tab, null);
        View inboxTabView = getLayoutInflater().inflate(LayoutIds.home_tab, null);

        homeIcon = homeTabView.findViewById(ResourceIds2.tab_icon);
        reorderIcon = reorderTabView.findViewById(ResourceIds2.tab_icon);
        rewardsIcon = rewardsTabView.findViewById(ResourceIds2.tab_icon);
        inboxIcon = inboxTabView.findViewById(ResourceIds2.tab_icon);
        inboxBadge = inboxTabView.findViewById(ResourceIds2.tab_badge);

        // Called here once the badge exists, and again near the end of onCreate.
        updateInboxBadge();

        homeLabel = homeTabView.findViewById(ResourceIds2.title_text);
        reorderLabel = reorderTabView.findViewById(ResourceIds2.title_text);
        rewardsLabel = rewardsTabView.findViewById(ResourceIds2.title_text);
        inboxLabel = inboxTabView.findViewById(ResourceIds2.title_text);

        // All labels start in the selected color; highlightTab below resets the unselected ones.
        homeLabel.setTextColor(ThemeUtils.getSelectedTabTextColor());
        reorderLabel.setTextColor(ThemeUtils.getSelectedTabTextColor());
        rewardsLabel.setTextColor(ThemeUtils.getSelectedTabTextColor());
        inboxLabel.setTextColor(ThemeUtils.getSelectedTabTextColor());

        ViewHelper.getInstance().setupTabs(tabLayout);

        homeTab = tabLayout.newTab();
        homeLabel.setText("HOME");
        homeTab.setCustomView(homeTabView);
        reorderTab = tabLayout.newTab();
        reorderLabel.setText("REORDER");
        reorderTab.setCustomView(reorderTabView);
        rewardsTab = tabLayout.newTab();
        rewardsLabel.setText("REWARDS");
        rewardsTab.setCustomView(rewardsTabView);
        inboxTab = tabLayout.newTab();
        inboxLabel.setText("INBOX");
        inboxTab.setCustomView(inboxTabView);

        // Tabs and fragments are added under the same two conditions in the same order, so tab
        // position and pager page always line up. For example, without loyalty the inbox tab and
        // the inbox fragment are both at position 2.
        tabLayout.addTab(homeTab);
        tabLayout.addTab(reorderTab);
        if(Campus.hasLoyaltyV1orV2()) {
            tabLayout.addTab(rewardsTab);
        }
        if (!FeatureFlags.hasFeatureWithKey("FEA_MESSAGES_INBOX_DISABLED")) {
            tabLayout.addTab(inboxTab);
        }

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        homeFragment = new HomeFragment();
        reorderFragment = new ReorderFragment();
        rewardsFragment = new RewardsFragment();
        inboxFragment = new InboxFragment();

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(homeFragment);
        fragments.add(reorderFragment);

        if (Campus.hasLoyaltyV1orV2()) {
            fragments.add(rewardsFragment);
        }

        if (!FeatureFlags.hasFeatureWithKey("FEA_MESSAGES_INBOX_DISABLED")) {
            fragments.add(inboxFragment);
        }

        // ViewHelper's fragment list is rebuilt from scratch for this activity.
        ViewHelper.getInstance().reset();
        for (int i = 0; i < fragments.size(); i++) {
            ViewHelper.getInstance().addFragment(fragments.get(i));
        }

        viewPager = findViewById(ResourceIds2.view_pager);
        // Slows page scroll animations by a factor of 1.3.
        viewPager.setScrollDurationFactor(1.3);
        // A limit of 4 on each side covers the at most four pages here, so no page is torn down
        // when switching tabs.
        viewPager.setOffscreenPageLimit(4);
        pagerAdapter = new HomePagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // Two listeners link pager and tabs both ways: swipes select the tab, and tab taps move
        // the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Each selection starts the analytics event for the new tab, and each unselection
        // completes the event of the old one.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);

                // The home tab shows the logo instead of a title.
                if (tab == homeTab) {
                    setToolbarTitle("");
                    highlightTab(HomeTab.home.ordinal());

                    Analytics.start(AnalyticsEvent.HOME);
                    AppLog.debug("start tracking home");

                    return;
                }

                if (tab == reorderTab) {
                    String title = "Reorder";
                    // The same tab is titled "SCHEDULE" when the rename feature is on.
                    if (FeatureFlags.hasFeatureWithKey("FEA_HOME_RENAMEREORDERTABTOSCHEDULE")) {
                        title = "Schedule";
                    }

                    setToolbarTitle(title.toUpperCase());
                    highlightTab(HomeTab.reorder.ordinal());

                    Analytics.start(AnalyticsEvent.REORDER);
                    AppLog.debug("start tracking reorder");

                    return;
                }

                if (tab == rewardsTab && Campus.hasLoyaltyV1orV2()) {
                    setToolbarTitle("Rewards".toUpperCase());
                    highlightTab(HomeTab.rewards.ordinal());

                    Analytics.start(AnalyticsEvent.REWARDS);
                    AppLog.debug("start tracking rewards");

                    // Loyalty data is fetched each time the rewards tab is selected, but only when
                    // at least one loyalty program is enabled.
                    if (Campus.isChallengesEnabled() ||
                            Campus.isPunchCardsEnabled() ||
                            Campus.isContestsEnabled() ||
                            Campus.isDirectRewardsEnabled()
                    ) {
                        AppLog.debug("API CALL - getLoyaltyData");
                        new ApiClient(null).getLoyaltyData();
                    }

                    return;
                }

                // With loyalty off, any tab that is not home or reorder is treated as the inbox.
                if (tab == inboxTab || !Campus.hasLoyaltyV1orV2()) {
                    setToolbarTitle("Inbox".toUpperCase());
                    highlightTab(HomeTab.inbox.ordinal());

                    Analytics.start(AnalyticsEvent.INBOX);
                    AppLog.debug("start tracking inbox");
                    return;
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);

                 // Uses the same tab tests as onTabSelected, so each completed event matches the
                 // one started.
                 if (tab == homeTab) {
                    AppLog.debug("Stop tracking home");
                    Analytics.complete(AnalyticsEvent.HOME);
                    return;
                }

                if (tab == reorderTab) {
                    AppLog.debug("Stop tracking reorder");
                    Analytics.complete(AnalyticsEvent.REORDER);
                    return;
                }

                if (tab == rewardsTab && Campus.hasLoyaltyV1orV2()) {
                    AppLog.debug("Stop tracking rewards");
                    Analytics.complete(AnalyticsEvent.REWARDS);
                    return;
                }

                if (tab == inboxTab || !Campus.hasLoyaltyV1orV2()) {
                    AppLog.debug("Stop tracking inbox");
                    Analytics.complete(AnalyticsEvent.INBOX);
                    return;
                }


            }
        });


        // Indicator height of 3 dp converted to pixels; at density 2.0 this is 6 px.
        int height = (int) (3 * getResources().getDisplayMetrics().density);
        tabLayout.setSelectedTabIndicatorHeight(height);

        // On a restore the tab state is left to the pager instead of forcing home.
        if (savedInstanceState == null) {
            highlightTab(HomeTab.home.ordinal());
            setToolbarTitle("");
        }

        Analytics2.logEvent("opened", this);

        pushHistoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoPushNotificationHistoryClicked(v);
            }
        });

        // The photo picker opens only when the user's picture_url is present and empty; a null
        // field or an existing picture ignores the tap. Without camera permission the permission
        // is requested with code 1, and onRequestPermissionsResult opens the cropper once it is
        // granted.
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppSession.getInstance().getUser() == null || AppSession.getInstance().getUser().picture_url == null) {
                    return;
                }
                // already have a image, don't let them click to upload another
                if (AppSession.getInstance().getUser().picture_url.length() > 0) {
                    return;
                }

                if (hasCameraPermission()) {
                    openImageCropper();
                } else {
                    ActivityCompat.requestPermissions(HomeActivity.this, new String[]{ Manifest.permission.CAMERA }, 1);
                }

                // Logged for every tap that gets this far, whether the cropper opened or
                // permission was asked.
                Analytics.add(AnalyticsEvent.PROFILE_PHOTO);
            }
        });

        updateInboxBadge();

        // show balance only if the feature is set
        setMenuItemVisible(DrawerItem.BALANCE.getId(), FeatureFlags.hasFeatureWithKey("FEA_MORE_CAMPUS_QUEENS_SHOWBALANCECELL"));

        // hide payment methods
        setMenuItemVisible(DrawerItem.PAYMENT.getId(), !FeatureFlags.hasFeatureWithKey("FEA_MORE_HIDEPAYMENTMETHODSCELL"));

        // hide invite friend
        setMenuItemVisible(DrawerItem.INVITE.getId(), !FeatureFlags.hasFeatureWithKey("FEA_MORE_HIDEINVITEFRIENDCELL"));

        // show manage inbox subscription
        boolean hasInboxSubFeature = FeatureFlags.hasFeatureWithKey("FEA_MORE_SHOWMANAGEINBOXSUBSCRIPTION");
        setMenuItemVisible(DrawerItem.INBOXSUBSCRIPTIONS.getId(),hasInboxSubFeature );

        // hide support
        setMenuItemVisible(DrawerItem.SUPPORT.getId(), !FeatureFlags.hasFeatureWithKey("FEA_MORE_HIDESUPPORTCELL"));

        // tint menu items
        Menu menu = navigationView.getMenu();
        // Every drawer item is tinted, including the ones hidden just above.
        for(int i = 0; i < menu.size(); i++) {
            ThemeUtils.tintMenuItem(menu.getItem(i));
        }

        // No tender popup is pending at start; this must be set before onResume registers
        // menuUpdatedReceiver, which reads it.
        popupState = TenderState.t_not_applicable;

        applyThemeToToolbar();

        setupAccessibility();

    }


    /**
     * Theme colors are reapplied in every case; spoken descriptions and headings are added only
     * when ViewHelper chooses the alternate layout.
     */
    public void setupAccessibility() {
        applyTheme();

        if (!ViewHelper.useAlternateLayout(getApplicationContext())) {
            return;
        }

        ViewHelper.adjustTitle(logoImage, this);

        // Descriptions are attached even to tabs that were not added, such as rewards without
        // loyalty.
        ViewHelper.setDescription(logoImage,"Welcome. Select a Restaurant below to get started.");
        ViewHelper.setDescription(homeIcon,"Home tab");
        ViewHelper.setDescription(reorderIcon,"Reorder tab");
        ViewHelper.setDescription(rewardsIcon,"Rewards tab");
        ViewHelper.setDescription(inboxIcon,"Inbox tab");
        ViewHelper.setDescription(profileImage, "Set profile image");
        ViewHelper.setDescription(pushHistoryLayout,"Push Message History");

        ViewHelper.setAccessibilityHeading(homeLabel, this);
        ViewHelper.setAccessibilityHeading(reorderLabel, this);
        ViewHelper.setAccessibilityHeading(rewardsLabel, this);
        ViewHelper.setAccessibilityHeading(inboxLabel, this);

    }


    /**
     * Re-colors the status bar, drawer header texts, tabs, title, toolbar and drawer arrow from
     * the current theme. It does nothing until onCreate has found every guarded view. A styling
     * exception is swallowed and skips the remaining steps.
     */
    public void applyThemeToToolbar() {
        if (navigationView == null || nameText == null || balanceText == null || statusText == null ||
                tabLayout == null || titleText == null || drawerToggle == null) {
            return;
        }

        try {

            AppLog.setupStatusBar(this);

            // header background color
            navigationView.getHeaderView(0).setBackgroundColor(ThemeUtils.primaryColor());
            nameText.setTextColor(ThemeUtils.getForegroundColor());

            // balance
            balanceText.setTextColor(ThemeUtils.getForegroundColor());

            // campus status
            statusText.setTextColor(ThemeUtils.getForegroundColor());

            ThemeUtils.styleTabLayout(tabLayout);

            ThemeUtils.styleTitle(titleText);

            // the toolbar
            Toolbar actionBar = findViewById(ResourceIds2.toolbar);
            // Without the toolbar view, the drawer arrow keeps its previous color.
            if (actionBar == null) {
                return;
            }

            ThemeUtils.applyToolbarTheme(actionBar);
            drawerToggle.getDrawerArrowDrawable().setColor(ThemeUtils.getForegroundColor());

        } catch (Exception e) {

        }
    }

    /**
     * In accessibility mode the title takes ViewHelper's color instead of the theme style; the
     * drawer header texts get the title style either way.
     */
    public void applyTextColors() {
        if (ViewHelper.isEnabled()) {
            titleText.setTextColor(ViewHelper.getInstance().getColor());
        } else {
            ThemeUtils.styleTitle(titleText);
        }

        ThemeUtils.styleTitle(nameText);
        ThemeUtils.styleTitle(balanceText);
        ThemeUtils.styleTitle(statusText);

        AppLog.setupStatusBar(this);

        ThemeUtils.styleContent(findViewById(android.R.id.content));
    }

    /**
     * Tints the logo with the foreground color in accessibility mode and removes any tint
     * otherwise. It then reapplies text colors and the menu icon, header, arrow and edit-icon
     * colors. It expects onCreate to have set menuIcon, headerView, drawerToggle and
     * profileEditIcon.
     */
    public void applyTheme() {
        if (ViewHelper.isEnabled()) {
            ThemeUtils.tintImage(logoImage, ThemeUtils.getForegroundColor());
        } else {
            if (logoImage != null) {
                logoImage.clearColorFilter();
            }
        }

        applyTextColors();

        menuIcon.setColorFilter(ThemeUtils.getForegroundColor(), PorterDuff.Mode.SRC_ATOP);
        headerView.setBackgroundColor(ThemeUtils.primaryColor());
        drawerToggle.getDrawerArrowDrawable().setColor(ThemeUtils.getForegroundColor());
        ThemeUtils.tintImage(profileEditIcon,ThemeUtils.getAccentColor());
    }


    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceivers();
    }


    /**
     * Only logs. setIntent is not called, so handleDeepLinkExtra keeps reading the intent that
     * started the activity.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppLog.debug("Home activity, on new intent");
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceivers();
    }

    /**
     * Re-registers receivers, then handles pending session work in order. A launch from a push
     * sends the activity back once. The header and current-order flag are refreshed from the user.
     * A campus change reloads the home lists, needsRefresh restarts the whole activity, and the
     * home list adapter is notified. Each flag is cleared before it is acted on, so the work runs
     * once. Exceptions here are only logged, and the steps after the block still run.
     */
    @Override
    public void onResume() {

        try {
            super.onResume();
            registerReceivers();

            if (MyApplication.launchedFromPush) {
                AppLog.debug("Home Activity - was launched from push so goback");
                MyApplication.launchedFromPush = false;
                // super.onBackPressed bypasses this class's override, so drawer and pager state do
                // not affect it.
                super.onBackPressed();
            }

            if (AppSession.getInstance().getUser() != null) {
                updateProfileHeader();
                hasCurrentOrder = AppSession.getInstance().getUser().hasCurrentOrder();
            }

            if (AppSession.getInstance().hasCampusChanged()) {
                AppSession.getInstance().setCampusChanged(false);
                AppLog.debug("changed campuses from profile, refreshing list");
                // A campus switched elsewhere refreshes the home locations before the list
                // reloads.
                homeFragment.refreshLocations();
                homeFragment.reloadList();
            }

            if (AppSession.getInstance().needsRefresh) {
                AppSession.getInstance().needsRefresh = false;
                // reloadActivity finishes this instance and starts a new HomeActivity, whose
                // onCreate rebuilds everything.
                reloadActivity();
            }

            if (homeFragment != null) {
                 if (homeFragment.adapter != null) {
                    if (homeFragment.listView != null) {
                        homeFragment.adapter.notifyDataSetChanged();
                     }
                }
            }
        } catch (Exception e) {
            AppLog.debug(e.getMessage());
        }

        handleDeepLinkExtra();

        // Device info is refreshed and the activity is passed to the tracker on every resume, even
        // when the block above threw.
        AppLog.refreshDeviceInfo(getApplicationContext());

        ActivityTracker.getInstance().track(this);
    }


    // Utilities

    public final void handleDeepLinkExtra() {
        // A location id extra other than the default starts ordering once. The extra is
        // overwritten with the default first, so later resumes on the same intent skip it.
        // Ordering then uses the session's current location, not the id read here.
        String locationId = getIntent().getStringExtra(DeepLinkActivity.locationIdExtra);
        if (locationId != null && !locationId.equals(DeepLinkActivity.defaultLocationId)) {
            getIntent().putExtra(DeepLinkActivity.locationIdExtra, DeepLinkActivity.defaultLocationId);
            startOrdering();
        }
    }

    /**
     * Order matters: menuUpdatedReceiver treats any ordinal above t_not_applicable as a pending
     * popup, so new pending states must come after it.
     */
    public enum TenderState {
        t_not_applicable,
        t_menu_not_found,
        t_show_popup
    }


    /**
     * Restarts the screen by finishing this instance and starting a fresh one.
     */
    @Override
    public void reloadActivity() {
        AppLog.debug("reload home activity");
        finish();
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        startActivity(intent);
    }


    /**
     * Fragment callback; gives the same badge refresh as the inbox broadcasts.
     */
    @Override
    public void onInboxUpdated() {
        updateInboxBadge();
    }

    /**
     * popupState and pendingMenuOpen are reset here, so a later menu broadcast does not reopen the
     * order menu.
     */
    public void openOrderMenu() {
        popupState = TenderState.t_not_applicable;
        pendingMenuOpen = false;
        Intent intent = new Intent(this, OrderMenuActivity.class);
        startActivity(intent);
        overridePendingTransition(AnimIds.slide_enter, AnimIds.slide_exit);
    }

    /**
     * Checks in the user's last order and returns early when there is no user or no last order.
     * Locations that require a camera scan open the scanner with that order instead of calling the
     * server. Otherwise the check-in request goes out with the order id and an empty second
     * argument.
     */
    @Override
    public void checkInLastOrder() {
        if (AppSession.getInstance().getUser() == null || AppSession.getInstance().getUser().last_order == null) {
            return ;
        }
        // 1. check in last order
        Order lastOrder = AppSession.getInstance().getUser().last_order;
        if (lastOrder == null) {
            return;
        }

        // The location comes from DataStore by the order's location id, not from the session's
        // current location.
        Location2 location = DataStore.getLocation(lastOrder.locationid);

        if (location != null && location.hasFeatureWithKey("FEA_LOC_USER_CHECKIN_REQUIRED_CAMERASCAN")) {
            openScanner();
            return;
        }
        new ApiClient(this).checkInOrder(AppSession.getInstance().getUser().last_order.orderid, "");
    }

    /**
     * The "from_reorder" extra tells checkout where it was opened from.
     */
    @Override
    public void openCheckoutFromReorder() {
        Intent intent = new Intent(this, CheckoutActivity.class);
        intent.putExtra("from_reorder", true);
        startActivity(intent);
        overridePendingTransition(AnimIds.slide_enter, AnimIds.slide_exit);
    }

    /**
     * Starts ordering at the session's current location. It first fixes the fulfillment type when
     * the location offers only one of takeout and delivery, then builds a warning for a closed or
     * training location. It then branches three ways: single-item direct checkout, a plain menu
     * open, or the tender popup. Menu downloads finish in menuUpdatedReceiver, which
     * pendingMenuOpen and popupState steer.
     */
    @Override
    public void startOrdering() {
        if (AppSession.getInstance().getLocation() == null) {
            return;
        }
        Location2 location = AppSession.getInstance().getLocation();
        Cafeteria cafeteria = DataStore.getCafeteria(location.cafeteriaid);

        int selectedFulfillmentType = AppSession.getInstance().getFulfillmentType();

        // Example: takeout 1 and delivery 0 forces pickup even if the session held delivery; with
        // both or neither offered, the session's choice stands.
        if (location.takeout == 1 && location.delivery == 0) {
            selectedFulfillmentType = FulfillmentType.pi_pickup.ordinal();
        } else if(location.takeout == 0 && location.delivery == 1) {
            selectedFulfillmentType = FulfillmentType.pi_delivery.ordinal();
        }

        AppSession.getInstance().setFulfillmentType(selectedFulfillmentType);

        boolean isTakeoutSelected = false;
        boolean isDeliverySelected = false;

        // A type that is neither pickup nor delivery skips every hours check below.
        if (selectedFulfillmentType == FulfillmentType.pi_pickup.ordinal()) {
            isTakeoutSelected = true;
        } else if (selectedFulfillmentType == FulfillmentType.pi_delivery.ordinal()) {
            isDeliverySelected = true;
        } else {
            isTakeoutSelected = false;
            isDeliverySelected = false;
        }

        String error = "";

        // Disabled ordering leaves error empty, so no warning is shown and the flow continues.
        if (location.is_ordering_disabled == 1 ||
                (cafeteria != null && cafeteria.is_ordering_disabled == 1)) {
        } else {
            // The empty branches are passes. Admin free-order testing,
            // scheduling_orders_days_ahead above zero with scheduling allowed, and check-in with
            // scheduling while the hours status is 0 or 1 all let ordering go on without a
            // warning. The first matching branch decides.
            if (location.isTestingWithFreeOrders() && AppSession.getInstance().getUser().isUserAdmin()) {

            } else if (location.test_mode == 1 && !AppSession.getInstance().getUser().isUserAdmin()) {
                error = location.name + " is closed for training.";
            } else if (location.allow_scheduling_orders == 1 && location.scheduling_orders_days_ahead > 0){

            } else if (isTakeoutSelected && location.takeout_open_time.equalsIgnoreCase("00:00:00") &&
                    location.takeout_close_time.equalsIgnoreCase("00:00:00")) {
                error = "Closed Today.";
            } else if (isTakeoutSelected && location.takeout_status_hours == -1) {
                error = "Now Closed.";
            } else if (isTakeoutSelected && location.takeout_status_checkin == 1 &&
                    location.allow_scheduling_orders == 1 &&
                    (location.takeout_status_hours == 0 ||
                            location.takeout_status_hours == 1)) {

            } else if (isTakeoutSelected &&  location.is_currently_takeout_open == 0) {

                // Closed-now cases also refresh the campus locations.
                new ApiClient(null).getCampusLocations();
                error = "Not currently accepting mobile orders.";

            } else if (isDeliverySelected && location.delivery_open_time.equalsIgnoreCase("00:00:00") &&
                    location.delivery_close_time.equalsIgnoreCase("00:00:00")) {
                error = location.getDeliveryName() + " Closed Today.";
            } else if (isDeliverySelected && location.delivery_status_hours == -1) {
                error = location.getDeliveryName() + " Now Closed.";
            } else if (isDeliverySelected &&  location.delivery_status_checkin == 1 &&
                    location.allow_scheduling_orders == 1 &&
                    (location.delivery_status_hours == 0 ||
                            location.delivery_status_hours == 1)) {

            } else if (isDeliverySelected && location.is_currently_delivery_open == 0) {
                new ApiClient(null).getCampusLocations();
                error = "Not currently accepting mobile delivery orders.";
            }


        }

        boolean givenWarning = false;
        // Warnings appear only when the session enables them. Otherwise givenWarning stays false,
        // and the single-item path goes on even with an error set.
        if (AppSession.getInstance().warningsEnabled && error.length() > 0) {
            AppLog.showMessage(error);
            givenWarning = true;
        }

        // The cart gets the session's target time and date before any menu opens.
        if (location.cart != null) {
            location.cart.setTargetTime(AppSession.getInstance().targetTime);
            location.cart.setTargetDate(AppSession.getInstance().targetDate);
        }

        singleItemCheckout = location.hasFeatureWithKey("FEA_LOC_SINGLE_ITEM_DIRECT_TO_CHECKOUT");


        // Set for every flow, so the next menu-updated broadcast opens the menu. openMenu,
        // openOrderMenu and the warned single-item return clear it again.
        pendingMenuOpen = true;


        // In the single-item path, a warning ends the flow with a location refresh and no pending
        // menu. Otherwise the target date is cleared and the cart emptied, and the menu request's
        // broadcast leads through openMenu to maybeStartDirectCheckout.
        if (singleItemCheckout) {

            if (givenWarning) {
                new ApiClient(null).getCampusLocations();
                pendingMenuOpen = false;
                return;
            }

            if (location.cart == null) {
                location.cart = new Cart();
            }
            AppSession.getInstance().targetDate = "";
            location.cart.setTargetDate(AppSession.getInstance().targetDate);
            location.cart.clearCart();

            ApiClient client = new ApiClient(this);
            client.getMenuWithDefaultPayment(AppSession.getInstance().getLocation());
        } else if (!location.hasFeatureWithKey("FEA_LOC_MENU_SHOW_TENDER_SELECT")) {

            // With a menu already loaded, it is requested again and opened at once, which also
            // clears pendingMenuOpen. With no menu, the request's broadcast opens it later.
            if (AppSession.getInstance().getLocation().menu != null) {

                AppLog.debug("No Menu for " + AppSession.getInstance().getLocation().name + " - downloading");
                new ApiClient(null).getMenuWithDefaultPayment(AppSession.getInstance().getLocation());
                openMenu();
            } else {
                ApiClient client = new ApiClient(this);
                client.getMenuWithDefaultPayment(AppSession.getInstance().getLocation());
            }
        }

        // Tender-select locations also show the popup. pendingMenuOpen stays true, but
        // menuUpdatedReceiver checks popupState first. If the tender dialog closes without a
        // choice, popupState is back at t_not_applicable and the next menu broadcast goes through
        // openMenu.
        if (location.hasFeatureWithKey("FEA_LOC_MENU_SHOW_TENDER_SELECT")) {
            showOrderPopup(location);
        }
    }

    /**
     * Stores the last order as the session's scanOrder and opens the scanner; with no last order
     * nothing opens. Expects a signed-in user.
     */
    public void openScanner() {
        Intent i = new Intent(this, ScannedBarcodeActivity.class);
        Order lastOrder = AppSession.getInstance().getUser().last_order;
        if (lastOrder != null) {
            try {
                AppSession.getInstance().scanOrder = lastOrder;
                startActivity(i);
            } catch (Exception e) {
                Log.d("Error", "Crashed starting scanner class " + e.getMessage());
            }
        }
    }

    /**
     * Opens a custom link the first way that applies. It launches an installed app by
     * android_package_name, shows the URL in the in-app web view when open_external is 0, or hands
     * the URL to any app that can view it. A package with no launch intent falls through to the
     * URL handling.
     */
    @Override
    public void openInboxCustomLink(CustomLink custom) {

        if (custom == null) {
            return;
        }


        AppLog.debug("deepLinkIntent = android link is: " + custom.android_package_name);

        // first check deep link
        if (custom.android_package_name != null && custom.android_package_name.length() > 0) {
            try {
                Intent deepLinkIntent = getPackageManager().getLaunchIntentForPackage(custom.android_package_name);

                if (deepLinkIntent != null) {
                    startActivity(deepLinkIntent);
                    overridePendingTransition(AnimIds.slide_enter, AnimIds.slide_exit);
                    return;
                } else {
                    AppLog.debug("deepLinkIntent null");
                }
            } catch (Exception e) {
                AppLog.debug("goToCustomLinkURL  " + e.getMessage());
            }
        }


        // then check if user wants to open webview native or open browser
        if (custom.open_external == 0) {

             Intent intent = new Intent(this, CustomWebViewActivity.class);

            // The web view gets the link URL, its label as title, a loading indicator and back and
            // forward controls.
            intent.putExtra("url",custom.url);
            intent.putExtra("title",custom.label);
            intent.putExtra("showHud",true);
            intent.putExtra("showBackForward", true);

            startActivity(intent);
            overridePendingTransition(AnimIds.slide_enter, AnimIds.slide_exit);
        } else {
             try {
                // If no app handles the URL, startActivity throws and the failure is only logged.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(custom.url)));
                overridePendingTransition(AnimIds.slide_enter, AnimIds.slide_exit);
            } catch (Exception e) {
                AppLog.debug("goToCustomLinkURL  " + e.getMessage());
            }
        }
    }


    /**
     * Resets every label to the unselected color. For the given HomeTab ordinal it then sets the
     * selected icon and label color and animates that icon in and the others out. An index
     * matching no HomeTab only leaves the labels reset. Icons are used directly, so it expects
     * onCreate to have inflated the tabs.
     */
    public final void highlightTab(int index) {
        // Only the selected reorder icon differs between branches; the plain one is shared.
        int reorderTabIcon = DrawableIds.tab_reorder;
        int reorderTabIconSelected = DrawableIds.tab_reorder_selected;

        if (homeLabel != null) {
            homeLabel.setTextColor(ThemeUtils.getTabTextColor());
        }
        if (reorderLabel != null) {
            reorderLabel.setTextColor(ThemeUtils.getTabTextColor());
        }
        if (rewardsLabel != null) {
            rewardsLabel.setTextColor(ThemeUtils.getTabTextColor());
        }
        if (inboxLabel != null) {
            inboxLabel.setTextColor(ThemeUtils.getTabTextColor());
        }

        if (index == HomeTab.home.ordinal()) {
            homeIcon.setBackgroundResource(DrawableIds.tab_home_selected);
            reorderIcon.setBackgroundResource(reorderTabIcon);
            rewardsIcon.setBackgroundResource(DrawableIds.tab_rewards);
            inboxIcon.setBackgroundResource(DrawableIds.tab_inbox);
            if (homeLabel != null) {
                homeLabel.setTextColor(ThemeUtils.getSelectedTabTextColor());
            }

            ViewAnimations.animateSelected(homeIcon);
            ViewAnimations.animateDeselected(reorderIcon);
            ViewAnimations.animateDeselected(rewardsIcon);
            ViewAnimations.animateDeselected(inboxIcon);
            return;
        }

        if (index == HomeTab.reorder.ordinal()) {
            homeIcon.setBackgroundResource(DrawableIds.tab_home);
            reorderIcon.setBackgroundResource(reorderTabIconSelected);
            rewardsIcon.setBackgroundResource(DrawableIds.tab_rewards);
            inboxIcon.setBackgroundResource(DrawableIds.tab_inbox);
            if (reorderLabel != null) {
                reorderLabel.setTextColor(ThemeUtils.getSelectedTabTextColor());
            }

            ViewAnimations.animateSelected(reorderIcon);
            ViewAnimations.animateDeselected(homeIcon);
            ViewAnimations.animateDeselected(rewardsIcon);
            ViewAnimations.animateDeselected(inboxIcon);
            return;
        }

        if (index == HomeTab.rewards.ordinal()) {
            homeIcon.setBackgroundResource(DrawableIds.tab_home);
            reorderIcon.setBackgroundResource(reorderTabIcon);
            rewardsIcon.setBackgroundResource(DrawableIds.tab_rewards_selected);
            inboxIcon.setBackgroundResource(DrawableIds.tab_inbox);
            if (rewardsLabel != null) {
                rewardsLabel.setTextColor(ThemeUtils.getSelectedTabTextColor());
            }

            ViewAnimations.animateSelected(rewardsIcon);
            ViewAnimations.animateDeselected(homeIcon);
            ViewAnimations.animateDeselected(reorderIcon);
            ViewAnimations.animateDeselected(inboxIcon);
            return;
        }

        if (index == HomeTab.inbox.ordinal()) {
            homeIcon.setBackgroundResource(DrawableIds.tab_home);
            reorderIcon.setBackgroundResource(reorderTabIcon);
            rewardsIcon.setBackgroundResource(DrawableIds.tab_rewards);
            inboxIcon.setBackgroundResource(DrawableIds.tab_inbox_selected);
            if (inboxLabel != null) {
                inboxLabel.setTextColor(ThemeUtils.getSelectedTabTextColor());
            }

            ViewAnimations.animateSelected(inboxIcon);
            ViewAnimations.animateDeselected(homeIcon);
            ViewAnimations.animateDeselected(reorderIcon);
            ViewAnimations.animateDeselected(rewardsIcon);
            return;
        }
    }

    /**
     * An empty title shows the logo and hides the title text; any other title hides the logo.
     * INVISIBLE keeps each view's space, so the toolbar layout does not shift between tabs. The
     * action bar's own title is blanked so only the custom title view shows.
     */
    public final void setToolbarTitle(String title) {
        getSupportActionBar().setTitle("");
        if (getSupportActionBar() == null) {
            return;
        }

        if (title.equalsIgnoreCase("")) {
            titleText.setText("");
            logoImage.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.INVISIBLE);
        } else {
            titleText.setVisibility(View.VISIBLE);
            logoImage.setVisibility(View.INVISIBLE);
            titleText.setText(title);
        }
    }


    // campus map
    @Override
    public void openCampusMap() {
        // Each opener in this group starts one screen with the slide transition used for
        // navigation from the home pages.
        Intent intent = new Intent(this, CampusMapActivity.class);
        startActivity(intent);
        overridePendingTransition(AnimIds.slide_enter, AnimIds.slide_exit);
    }

    @Override
    public void openContests() {
        Intent intent = new Intent(this, ContestsStoreActivity.class);
        startActivity(intent);
        overridePendingTransition(AnimIds.slide_enter, AnimIds.slide_exit);
    }

    @Override
    public void openRewardsStore() {
        // The rewards store opens the same screen as openContests.
        Intent intent = new Intent(this, ContestsStoreActivity.class);
        startActivity(intent);
        overridePendingTransition(AnimIds.slide_enter, AnimIds.slide_exit);
    }

    @Override
    public void openChallenges() {
        Intent intent = new Intent(this, RewardsChallengesActivity.class);
        startActivity(intent);
        overridePendingTransition(AnimIds.slide_enter, AnimIds.slide_exit);
    }

    @Override
    public void openPunchCards() {
        Intent intent = new Intent(this, RewardsPunchCardDetailsActivity.class);
        startActivity(intent);
        overridePendingTransition(AnimIds.slide_enter, AnimIds.slide_exit);
    }

    @Override
    public void openLevelStatus() {
        Intent intent = new Intent(this, RewardsLevelStatusActivity.class);
        startActivity(intent);
        overridePendingTransition(AnimIds.slide_enter, AnimIds.slide_exit);
    }

    @Override
    public void openReferralFromHome() {
        Intent intent = new Intent(this, ReferralActivity.class);
        // "shouldSlideBack" is true here and false from the drawer's openReferral, which uses the
        // present transition instead.
        intent.putExtra("shouldSlideBack", true);
        startActivity(intent);
        overridePendingTransition(AnimIds.slide_enter, AnimIds.slide_exit);
    }

    @Override
    public void openPointsHistory() {
        Intent intent = new Intent(this, RewardsPointsHistoryActivity.class);
        startActivity(intent);
        overridePendingTransition(AnimIds.slide_enter, AnimIds.slide_exit);
    }

    @Override
    public void openPendingOrders() {
        Intent intent = new Intent(this, PendingOrderActivity.class);
        startActivity(intent);
        overridePendingTransition(AnimIds.slide_enter, AnimIds.slide_exit);
    }


    @Override
    public void openReceipt() {
        Intent intent = new Intent(this, ReceiptsIndividualActivity.class);
        startActivity(intent);
        overridePendingTransition(AnimIds.slide_enter, AnimIds.slide_exit);
        // The receipt view is logged after the screen starts.
        Analytics2.logEvent("viewed_receipt", this);
    }

    @Override
    public void openRateOrder() {
        // Stores the user's last order on the session as the order to rate; expects a signed-in
        // user.
        AppSession.getInstance().setOrderToRate(AppSession.getInstance().getUser().last_order);
        Intent intent = new Intent(this, RateOrderActivity.class);
        startActivity(intent);
        overridePendingTransition(AnimIds.slide_enter, AnimIds.slide_exit);
    }

    @Override
    public void handleInboxMessage(long inboxMessageId) {
        Analytics2.logEvent("viewed_richpush", this);
        Intent inboxMessageIntent = new Intent(this, HomeInboxMessageActivity.class);
        inboxMessageIntent.putExtra("inboxid", inboxMessageId);
        // "fromHome" is set only on this path; the push history row opens the same screen without
        // it.
        inboxMessageIntent.putExtra("fromHome",true);
        startActivity(inboxMessageIntent);
        overridePendingTransition(AnimIds.slide_enter, AnimIds.slide_exit);
    }

    /**
     * Maps a 1-based drawer slot to the campus link list. Example: with three links, slot 2 opens
     * element 1, slot 4 returns, and slot 0 is rejected. updateProfileHeader shows links 0 to 3 in
     * slots 1 to 4, so slot and link stay in step.
     */
    public final void openCustomLink(int index) {
        List<CustomLink> moreCustomLinks = AppSession.getInstance().getCampus().getMoreCustomLinks();
        if (moreCustomLinks.size() == 0) {
            return;
        }
        if (index == 0) {
            return;
        }
        if (index > moreCustomLinks.size()) {
            return;
        }
        CustomLink custom = moreCustomLinks.get(index - 1);
        openInboxCustomLink(custom);
    }

    /**
     * index is a position in the drawer menu, as DrawerItem ids are, not a resource id.
     */
    public final void setMenuItemVisible(int index, boolean visible) {
        navigationView.getMenu().getItem(index).setVisible(visible);
    }


    // side menu
    public final void updateProfileHeader() {
        // Refreshes the drawer header from the session: the name, then the balance or campus name,
        // promo visibility, up to four custom link items, and the profile picture. It needs the
        // header views from onCreate plus a user and a campus, and returns early otherwise.
        if (nameText == null || balanceText == null || statusText == null) { return; }

        User user = AppSession.getInstance().getUser();
        Campus campus = AppSession.getInstance().getCampus();

        if (user == null || campus == null) {
            return;
        }

        nameText.setText(user.first_name + " " + user.last_name);
        statusText.setVisibility(View.VISIBLE);

        // The balance is kept in cents: 1234 becomes "Balance: $12.34". Zero or a negative balance
        // shows the campus name instead, tagged "(Beta User)" for admins.
        if (user.balance > 0) {
            double balanceDollars = ((double) user.balance) / 100.0;
            balanceText.setText("Balance: $" + String.format("%.2f", balanceDollars));
        } else {
            if (user.isUserAdmin()) {
                balanceText.setText(campus.name + " (Beta User)");
            } else {
                balanceText.setText(campus.name);
            }
        }

        statusText.setVisibility(View.GONE);

        // hide apply promo code
        if (navigationView.getMenu().getItem(DrawerItem.PROMO.getId()).getItemId() == ResourceIds2.nav_promo) {
            // The promo toggle applies only when the item at PROMO's position really is nav_promo,
            // so a drawer menu in a different order is left alone.
            navigationView.getMenu().getItem(DrawerItem.PROMO.getId()).setVisible(!FeatureFlags.hasFeatureWithKey("FEA_MORE_HIDEAPPLYPROMOCELL"));
        }

        // custom links
        try {
            // All four link slots are hidden first. Then slot k shows the k-th link's label and an
            // icon loaded on the thread pool, so a campus with two links shows slots 1 and 2 only.
            // Any error here is swallowed, and the profile picture step still runs.
            List<CustomLink> customLinks = AppSession.getInstance().getCampus().getMoreCustomLinks();
            navigationView.getMenu().getItem(DrawerItem.CUSTOM_LINK1.getId()).setVisible(false);
            navigationView.getMenu().getItem(DrawerItem.CUSTOM_LINK2.getId()).setVisible(false);
            navigationView.getMenu().getItem(DrawerItem.CUSTOM_LINK3.getId()).setVisible(false);
            navigationView.getMenu().getItem(DrawerItem.CUSTOM_LINK4.getId()).setVisible(false);

            if (customLinks.size() > 0) {
                CustomLink custom = customLinks.get(0);
                MenuItem item = navigationView.getMenu().getItem(DrawerItem.CUSTOM_LINK1.getId());
                item.setVisible(true);
                item.setTitle(custom.label);

                MenuIconLoader menuIconLoader = new MenuIconLoader(item, custom.getIconUrl());
                menuIconLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            if (customLinks.size() > 1) {
                CustomLink custom = customLinks.get(1);
                MenuItem item = navigationView.getMenu().getItem(DrawerItem.CUSTOM_LINK2.getId());
                item.setVisible(true);
                item.setTitle(custom.label);

                MenuIconLoader menuIconLoader = new MenuIconLoader(item, custom.getIconUrl());
                menuIconLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            if (customLinks.size() > 2) {
                CustomLink custom = customLinks.get(2);
                MenuItem item = navigationView.getMenu().getItem(DrawerItem.CUSTOM_LINK3.getId());
                item.setVisible(true);
                item.setTitle(custom.label);

                MenuIconLoader menuIconLoader = new MenuIconLoader(item, custom.getIconUrl());
                menuIconLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            if (customLinks.size() > 3) {
                CustomLink custom = customLinks.get(3);
                MenuItem item = navigationView.getMenu().getItem(DrawerItem.CUSTOM_LINK4.getId());
                item.setVisible(true);
                item.setTitle(custom.label);

                MenuIconLoader menuIconLoader = new MenuIconLoader(item, custom.getIconUrl());
                menuIconLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            // The navigation theme is reapplied after titles and visibility change.
            ThemeUtils.applyNavigationTheme(navigationView);

        } catch (Exception e) {}


        try {
            if (profileImage == null || profileImageContainer == null) { return; }

            // A nonempty profile URL loads the picture and hides the container view; an empty one
            // shows the container and the placeholder. An exception here is only logged.
            if (!user.getProfileImageUrl().equalsIgnoreCase("")) {
                Picasso.get()
                        .load(user.getProfileImageUrl())
                        .transform(new IconTransformation(5,true))
                        .placeholder(DrawableIds.profile_placeholder)
                        .into(profileImage);
                profileImageContainer.setVisibility(View.GONE);
            } else {
                profileImageContainer.setVisibility(View.VISIBLE);
                Picasso.get()
                        .load(DrawableIds.profile_placeholder)
                        .transform(new IconTransformation(5,true))
                        .into(profileImage);
            }
        } catch (Exception e) {
            AppLog.debug(e.getMessage());
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Dispatches drawer taps by resource id; custom link items pass 1-based slots to
        // openCustomLink. Every tap returns true, including ids with no branch.
        int id = item.getItemId();

        if (id == ResourceIds2.nav_profile) {
            openProfile();
        } else if (id == ResourceIds2.nav_payment) {
            openPaymentMethods();
        } else if (id == ResourceIds2.nav_balance) {
            openCheckBalance();
        } else if (id == ResourceIds2.nav_receipts) {
            openReceipts();
        } else if (id == ResourceIds2.nav_promo) {
            openPromo();
        } else if (id == ResourceIds2.nav_invite) {
            openReferral();
        } else if (id == ResourceIds2.nav_support) {
            openSupport();
        } else if (id == ResourceIds2.nav_logout) {
            showLogoutDialog();
        } else if (id == ResourceIds2.nav_custom_link1) {
            openCustomLink(1);
        } else if (id == ResourceIds2.nav_custom_link2) {
            openCustomLink(2);
        } else if (id == ResourceIds2.nav_custom_link3) {
            openCustomLink(3);
        } else if (id == ResourceIds2.nav_custom_link4) {
            openCustomLink(4);
        }

        return true;
    }

    /**
     * Disabled accounts see the disabled dialog instead of the profile; with no user nothing
     * happens.
     */
    public final void openProfile() {
        User user = AppSession.getInstance().getUser();
        if (user == null) {
            return;
        }
        if (user.is_disabled == 1) {
            showAccountDisabledDialog();
        } else {
            Intent intent = new Intent(this, ProfileActivity.class);
            intent.putExtra("fromCheckout",false);
            startActivity(intent);
            overridePendingTransition(AnimIds.present_enter, AnimIds.present_exit);
        }
    }

    public final void openPaymentMethods() {
        // Expects a signed-in user, since is_disabled is read directly.
        if (AppSession.getInstance().getUser().is_disabled == 1) {
            showAccountDisabledDialog();
        } else {
            Intent intent = new Intent(this, PaymentMethodsActivity.class);
            startActivity(intent);
            overridePendingTransition(AnimIds.present_enter, AnimIds.present_exit);
        }
    }

    public final void openCheckBalance() {
        // Disabled accounts get the dialog. Others open the balance page in the in-app web view
        // with back and forward controls and a loading indicator.
        User user = AppSession.getInstance().getUser();
        if (user.is_disabled == 1) {
            showAccountDisabledDialog();
        } else {
            Analytics2.logEvent("check_balance", this);

            Intent intent = new Intent(this, CustomWebViewActivity.class);

            intent.putExtra("showBackForward",true);
            intent.putExtra("url", "https://balance.campus.example/");
            intent.putExtra("title", "CHECK BALANCE");
            intent.putExtra("showHud", true);

            startActivity(intent);
            overridePendingTransition(AnimIds.present_enter, AnimIds.present_exit);
        }
    }


    /**
     * The drawer's screens open with the present transition rather than the slide used from the
     * pages.
     */
    public final void openReceipts() {
        Intent intent = new Intent(this, ReceiptsAllActivity.class);
        startActivity(intent);
        overridePendingTransition(AnimIds.present_enter, AnimIds.present_exit);
    }

    public final void openPromo() {
        Intent intent = new Intent(this, PromoActivity.class);
        startActivity(intent);
        overridePendingTransition(AnimIds.present_enter, AnimIds.present_exit);
    }

    public final void openReferral() {
        Intent intent = new Intent(this, ReferralActivity.class);
        intent.putExtra("shouldSlideBack", false);
        startActivity(intent);
        overridePendingTransition(AnimIds.present_enter, AnimIds.present_exit);
    }

    public final void openSupport() {
        Intent intent = new Intent(this, SupportHomeActivity.class);
        startActivity(intent);
        overridePendingTransition(AnimIds.present_enter, AnimIds.present_exit);
    }

    /**
     * A single non-cancelable dialog, so it closes only through its "Ok" button.
     */
    public final void showAccountDisabledDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Account Disabled");

        alertDialogBuilder.setMessage("Please contact support.");
        alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();
    }


    public final void openMenu() {
        // pendingMenuOpen is cleared first, so a call that finds no location or menu still stops
        // later broadcasts from reopening it. With a menu, it opens the order menu, or goes
        // through maybeStartDirectCheckout in single-item mode.
        pendingMenuOpen = false;
        if (AppSession.getInstance().getLocation() == null) {
            return;
        }
        if (AppSession.getInstance().getLocation().menu == null) {
            return;
        }

        Analytics2.logEvent("viewed_menu",0, null ,this);

        if (!singleItemCheckout) {
            Intent i = new Intent(this, OrderMenuActivity.class);
            startActivity(i);
            overridePendingTransition(AnimIds.slide_enter, AnimIds.slide_exit);
        } else {
            maybeStartDirectCheckout();
        }

    }

    /**
     * Drives the tender popup across menu downloads. Example with the feature flag tested below:
     * t_not_applicable becomes t_menu_not_found and a menu request goes out. When it lands,
     * menuUpdatedReceiver calls back here, and the menu now exists. With tenders, the dialog shows
     * and the state returns to t_not_applicable. With no tenders, the state becomes t_show_popup
     * and the next menu broadcast opens the order menu.
     */
    public final void showOrderPopup(Location2 location) {
        if (location == null) {
            return ;
        }
        // 1. load the tenders available at this location
        loadTenders();

        // loadTenders has just run, so the tender checks below see this location's list.
        boolean menuExists = false;
        if (location.menu != null) {
            menuExists = true;
        }
        // With this flag on, the first pass always requests the menu again before deciding, even
        // when one is loaded.
        if (popupState == TenderState.t_not_applicable && FeatureFlags.hasFeatureWithKey("FEA_CBORD_FILTERTENDERS_BYPLAN")) {
            popupState = TenderState.t_menu_not_found;
            ApiClient client = new ApiClient(this);
            client.getMenuWithDefaultPayment(location);
            return;
        }

        // No menu yet: mark it missing and fetch it; menuUpdatedReceiver calls back here when it
        // arrives.
        if (!menuExists) {
            popupState = TenderState.t_menu_not_found;
            ApiClient client = new ApiClient(this);
            client.getMenuWithDefaultPayment(location);
            return;
        }

        if (menuExists && tenders.size() > 0) {
            popupState = TenderState.t_not_applicable;
            showTenderSelectionDialog();
            return;
        }

        if (tenders.size() != 0) {
            return;
        }

        // A menu is present but there are no usable tenders. The menu is fetched with the default
        // payment, and its broadcast opens the order menu directly.
        popupState = TenderState.t_show_popup;
        ApiClient client = new ApiClient(this);
        client.getMenuWithDefaultPayment(location);
    }

    public String alternateTenderType = "";
    public final void showTenderSelectionDialog() {
        // Lists tenders by name with any point bonus appended: a tender named "X" with point_bonus
        // 50 shows as "X (+50 pts)". A pick is saved as the session's tender and sets the default
        // payment id: 1 and 2 for the stored cards' ct_id -1 and -2, and 0 otherwise. When the
        // location's cafeteria is in DataStore, it requests the menu for that payment with
        // popupState t_show_popup, so the broadcast opens the order menu.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        String[] names = new String[tenders.size()];
        for (int i = 0; i < tenders.size(); i++) {
            names[i] = tenders.get(i).name;
            int bonus = tenders.get(i).point_bonus;
            if (bonus > 0) {
                names[i] = tenders.get(i).name + " (+" + bonus + " pts)";
            }
        }

        LayoutInflater inflater = LayoutInflater.from(HomeActivity.this);
        View titleView = inflater.inflate(LayoutIds.dialog_title, null);
        TextView title = titleView.findViewById(ResourceIds2.title_text);
        title.setTypeface(ThemeUtils.titleTypeface());
        title.setTextColor(ThemeUtils.getTitleTextColor());
        title.setText("SELECT TENDER");

        alertDialogBuilder.setCustomTitle(titleView);

        alertDialogBuilder.setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An out-of-range index falls back to the first tender.
                if (which >= tenders.size()) {
                    which = 0;
                }

                Tender selectedTender = tenders.get(which);
                if (selectedTender == null) {
                    return ;
                }
                // Hidden or unavailable tenders are ignored; the list dialog still closes, leaving
                // no choice made.
                if (selectedTender.is_hidden == 1 || selectedTender.currently_available == 0) {
                    return ;
                }

                AppSession.getInstance().setSelectedTender(selectedTender.ct_id, AppSession.getInstance().getLocation().locationid);

                int id = 0;
                if (selectedTender.ct_id == -1) {
                    id = 1;
                } else if (selectedTender.ct_id == -2) {
                    id = 2;
                }

                new ApiClient(null).changeDefaultPaymentMethod(id);

                Location2 location = AppSession.getInstance().getLocation();
                Cafeteria cafeteria = DataStore.getCafeteria(location.cafeteriaid);
                if (cafeteria != null) {
                    popupState = TenderState.t_show_popup;
                    ApiClient client = new ApiClient(HomeActivity.this);
                    client.getMenu(location, id);
                }
            }
        });

        alertDialogBuilder.create();
        alertDialogBuilder.show();
    }

    /**
     * Tender type that loadTenders accepts by default.
     */
    public String campusTenderType = "Campus";
    /**
     * Tenders shown by showTenderSelectionDialog; loadTenders replaces the list and
     * addCreditCardTenders appends to it.
     */
    public List<Tender> tenders = new ArrayList<>();
    public final void loadTenders() {
        // Builds tenders for the current location from its menu's tenders, or from the campus's
        // when the menu has none. A tender passes when it belongs to this location or to location
        // 0, is not hidden, is currently available, and has an accepted type. Stored cards are
        // appended last.
        Location2 location = AppSession.getInstance().getLocation();
        if (location == null) {
            return;
        }

        List<Tender> allTenders = new ArrayList<>();

        Menu2 menu = location.menu;
        if (menu != null && menu.tenders != null) {
            allTenders = menu.tenders;
        } else {
            Campus campus = AppSession.getInstance().getCampus();
            if (campus == null) {
                return;
            }
            allTenders = campus.tenders;
        }

        List<Tender> displayTenders = new ArrayList<>();

        for (int i = 0; i < allTenders.size(); i++) {
            Tender ct = allTenders.get(i);
            if (ct.locationid != location.locationid && ct.locationid != 0) {
                continue;
            }

            if (ct.is_hidden != 0 || ct.currently_available != 1) {
                continue;
            }

            if (!ct.qp_tender_type.equals(campusTenderType) && !ct.qp_tender_type.equals(alternateTenderType)) {
                continue;
            }

            displayTenders.add(ct);
            int cartItemCount = AppSession.getInstance().getCartItemCount(location.locationid);
            // With an empty cart, each passing tender is made the selected one in turn, so the
            // last one to pass stays selected.
            if (cartItemCount == 0) {
                // default to campus
                AppSession.getInstance().setSelectedTender(ct.ct_id, location.locationid);
            }
        }

        if (tenders.size() > 0) {
            tenders.clear();
        }
        tenders = displayTenders;

        addCreditCardTenders();
    }

    /**
     * Loads the picked file only with storage permission. Without it, the permission is requested
     * with permissionRequestCode unless a rationale should be shown; in that case nothing happens,
     * and the path stays in selectedImagePath.
     */
    public final void loadPickedImage() {

        // check the read storage permission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // permission granted - load the picked image
            if (!(selectedImagePath == null || selectedImagePath.length() <= 0)) {
                loadProfileImageFromPath();
            }
        } else if(!ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.READ_EXTERNAL_STORAGE)){
            // request the permission unless a rationale should be shown
            ActivityCompat.requestPermissions(HomeActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},permissionRequestCode);
        }
    }

    /**
     * Decodes the picked file, scales it to 400 by 400 through AppLog.resizeBitmap, shows it as
     * the profile picture and uploads it. An empty path or a null result from the resize step ends
     * without change.
     */
    public final void loadProfileImageFromPath() {

        if (selectedImagePath == null || selectedImagePath.length() <= 0) {
            return;
        }

        Bitmap myBitmap = BitmapFactory.decodeFile(selectedImagePath);
        myBitmap = AppLog.resizeBitmap(myBitmap, 400, 400);

        if (myBitmap == null) {
            return ;
        }

        profileImage.setImageBitmap(myBitmap);
        uploadProfileImage(myBitmap);
    }

    /**
     * Logs out on the server, clears the session and returns to campus selection.
     */
    public final void logout() {
        new ApiClient(null).logout();
        AppSession.getInstance().clear();

        startActivity(new Intent(this, StartSelectCampusActivity.class));
        finish();
    }

    /**
     * Runtime camera permission check made before the cropper opens.
     */
    public boolean hasCameraPermission() {
        return checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Path from the last gallery pick, kept so that a later storage permission result can load it.
     */
    public String selectedImagePath = null;

    /**
     * Opens the cropper with guidelines, a square 400:400 aspect and JPEG output at quality 100.
     * The result returns to onActivityResult under CropImage's request code.
     */
    public final void openImageCropper() {
        try {
            CropImage.activity().setGuidelines(CropImageView.Guidelines.ON)
                    .setAspectRatio(400, 400)
                    .setOutputCompressQuality(100)
                    .setOutputCompressFormat(Bitmap.CompressFormat.JPEG)
                    .start(HomeActivity.this);
        } catch (Exception e) {
            Log.d("Crash", "Crash getting image cropper : " + e.getMessage());
        }
    }

    /**
     * Empty arrays, as from a canceled request, are ignored. A storage grant under
     * permissionRequestCode loads the saved path. A camera grant, recognized by its permission
     * name whatever the code, opens the cropper. A denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissions.length == 0) {
            return;
        }

        if (grantResults.length == 0) {
            return;
        }

        if (requestCode == permissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadProfileImageFromPath();
            }
            return;
        }

        if (permissions[0].equals(Manifest.permission.CAMERA)) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openImageCropper();
            }

        }
    }

    /**
     * Disabled users get the account-disabled dialog instead. Otherwise a non-cancelable
     * confirmation is shown, and "Log Out" calls logout.
     */
    public final void showLogoutDialog() {
        User user = AppSession.getInstance().getUser();
        if (user != null && user.is_disabled == 1) {
            showAccountDisabledDialog();
            return;
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        LayoutInflater inflater = LayoutInflater.from(HomeActivity.this);
        View titleView = inflater.inflate(LayoutIds.dialog_title, null);
        TextView title = titleView.findViewById(ResourceIds2.title_text);
        title.setTypeface(ThemeUtils.titleTypeface());
        title.setTextColor(ThemeUtils.getTitleTextColor());
        title.setText("ARE YOU SURE?");

        alertDialogBuilder.setCustomTitle(titleView);
        alertDialogBuilder
                .setMessage("You will have to provide your credentials (login & password) next time you sign in.")
                .setCancelable(false)
                .setPositiveButton("Log Out", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        logout();
                    }
                })
                .setNegativeButton("Stay Here", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        final AlertDialog dialog = alertDialogBuilder.create();

        // The dialog's buttons are available only once it is shown, so their colors are set in the
        // show listener.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                button.setTextColor(ThemeUtils.getAccentColor());

                button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                button.setTextColor(ThemeUtils.secondaryColor());

            }
        });

        // Sets the soft keyboard state to visible while the dialog shows.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }



}
