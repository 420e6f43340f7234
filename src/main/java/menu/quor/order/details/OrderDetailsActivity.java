/*
 * Drives the screen where one menu item is reviewed, customized page by page, and then added to,
 * updated in or removed from the current location's cart. A pager shows an overview page first and
 * then one page per option of the item. The primary and secondary buttons move between pages and
 * check required selections; on the last page the primary button hands off to addOrUpdateCartItem,
 * and onPageSelected relabels both buttons and the dots for each page. The menu item and cart item
 * being edited are held in the AppSession singleton, not in this activity, and getMenuItem and
 * getCartItem pick the plain or the combo slot by isComboItem. A combo option opens a second
 * instance of this same activity in combo mode; when that child finishes it sends a local
 * broadcast, and the parent's refreshReceiver uses it to reprice and redraw its option lists.
 */
package menu.quor.order.details;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import menu.quor.home.HomeActivity;
import menu.quor.home.viewpagerhelp.ViewPagerCustomDuration;

import garteto.AnalyticsEvent;
import garteto.AppLog;
import garteto.AppSession;
import garteto.Analytics;
import garteto.Analytics2;
import garteto.AnimIds;
import garteto.Cafeteria;
import garteto.Cart;
import garteto.CartItem;
import garteto.CartOptionGroup;
import garteto.CartOptionValue;
import androidx.core.content.ContextCompat;
import garteto.DataStore;
import garteto.DrawableIds;
import androidx.fragment.app.FragmentPagerAdapter;
import garteto.LayoutIds;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import garteto.Location2;
import garteto.MenuItem2;
import garteto.MenuItemOption;
import androidx.viewpager.widget.ViewPager;
import garteto.ResourceIds2;
import garteto.ThemeUtils;
import garteto.ViewAnimations;
import garteto.ViewHelper;

import singletons.MyApplication;

public class OrderDetailsActivity extends AppCompatActivity implements MenuItemOptionFragment.OptionFragmentListener, MenuItemDetailFragment.MenuItemProvider, ViewPager.OnPageChangeListener {

    /**
     * One indicator per pager page, built by setupDots with the same index as the pager position,
     * so dots[pageNumber] is valid only while dotCount matches pagerAdapter.getCount().
     */
    public ImageView[] dots;
    public LinearLayout dotContainer;
    public TextView pointsText;
    public ImageView pointsIcon;
    public int dotCount;
    /**
     * Running price that refreshOptions recomputes from scratch on every call; addOrUpdateCartItem
     * passes it to the added_item analytics event.
     */
    public int totalPrice;

    public TextView titleText;
    public TextView priceText;
    public TextView caloriesText;
    public Button primaryButton;
    public Button secondaryButton;

    public ViewPagerCustomDuration viewPager;
    public ItemPagerAdapter pagerAdapter;
    /**
     * Cart item read from the session in onCreate before setupCartItem replaces the session slot.
     * The modify path looks for this exact reference in the cart with ==, and removeCartItem
     * removes this reference rather than the session copy.
     */
    public CartItem cartItem;
    /**
     * Set only in onPageSelected, so it stays 0 until the first page change. On option pages,
     * currentPage - 1 is the index into the options lists.
     */
    public int currentPage;

    /**
     * These texts are compared later with getText().equals in updateButtonLabels and setupButtons,
     * so a label that is set and a label that is tested must stay exactly equal.
     */
    public final String updateLabel = "UPDATE";
    public final String previousLabel = "PREVIOUS";
    public final String nextLabel = "NEXT";
    public final String okLabel = "OK"; // I.e. You are unable to order this item, bring back to menu.
    public final String customizeLabel = "CUSTOMIZE";
    /**
     * One debounce flag shared by both buttons, back handling and the points text. It is set
     * before an action and cleared by a Runnable posted one second later, so a second tap inside
     * that second is ignored; because it is shared, a tap on one control also blocks the others.
     */
    public boolean clickGuard = false;

    /**
     * Read from the isComboItem extra; it switches getMenuItem, getCartItem and several labels to
     * the combo slots of AppSession.
     */
    public boolean isComboItem = false;

    /**
     * Registered in onCreate for notification_refresh_order_details, which a combo child sends
     * when it finishes. Only a standalone screen reacts: it reruns each option fragment's adapter
     * and reprices. A combo screen also receives its own broadcast but ignores it.
     */
    public final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isComboItem) {
                AppLog.logDebug("mRefreshListsAndPrice on initial orderdetails screen");
                refreshFragments();
                refreshOptions();
            }
        }
    };
    public boolean isUpsellItem = false;
    public boolean isModifying = false;
    /**
     * Set by beginSelection; it only decides whether the Updated message is shown when modifying.
     */
    public boolean customized = false;
    /**
     * Replaced with CONTINUE in combo mode; outside combo mode getAddToCartLabel may prefer a
     * location title.
     */
    public String addToCartLabel = "ADD TO ORDER";
    public String removeLabel = "REMOVE";

    @Override
    public void onPageScrolled(int position, float positionOffset, int pxOffset) {}

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageSelected(int pageNumber) {
        // Every dot is reset before the selected one is marked, because the previously selected
        // page is not tracked.
        for (int i = 0; i < dotCount; i++) {
            dots[i].setImageDrawable(ContextCompat.getDrawable(this, DrawableIds.dot_unselected));
            dots[i].clearColorFilter();
        }

        dots[pageNumber].setImageDrawable(ContextCompat.getDrawable(this, DrawableIds.dot_selected));
        ViewAnimations.highlight(dots[pageNumber]);

        String primaryButtonTooltip = "Update your current customizations for this item.";
        String secondaryButtonTooltip = "Go back to previous customization page";

        // If the current page is the last page...
        if (pageNumber == getMenuItem().options.size()) {

            // If modifying an item...
            if (isModifying) {
                primaryButton.setText(updateLabel);
            }

            // If creating an item...
            else {
                Location2 location = AppSession.getInstance().getCurrentLocation();
                Cafeteria cafe = null;

                if (location != null) {
                    cafe = DataStore.getCafeteria(location.cafeteriaid);
                }

                // If we are not allowed to place orders...
                if (location != null && location.is_ordering_disabled == 1 || (cafe != null && cafe.is_ordering_disabled == 1)) {
                    primaryButton.setText(okLabel);
                    primaryButtonTooltip = "This item cannot be added to the cart at this time. Select to return to menu.";
                }

                // If we are allowed to place orders...
                else {
                    primaryButton.setText(getAddToCartLabel());
                    primaryButtonTooltip = "Add this item to your cart.";
                }
            }

            ThemeUtils.styleButton(primaryButton);
            secondaryButton.setText("PREVIOUS");
            secondaryButton.setAlpha(1.0f);
            secondaryButton.setEnabled(true);
            ThemeUtils.styleSecondaryButton(secondaryButton);
            secondaryButton.setVisibility(View.VISIBLE);

            if (primaryButtonTooltip.length() > 0) {
                ViewHelper.setAccessibilityHint(primaryButton, primaryButtonTooltip);
            }

            ViewHelper.setAccessibilityHint(secondaryButton, "Go back to previous customization page");

            // With only the overview page there is no earlier page to return to, so PREVIOUS is
            // hidden unless the item is being modified.
            if (pageNumber == 0 && pagerAdapter.getCount() <= 1) {
                if (isModifying == false) {
                    secondaryButton.setVisibility(View.GONE);
                }
            }
        } else if (pageNumber == 0) {

            // Overview page of an item that has options. When modifying, the secondary button
            // becomes a red REMOVE; when creating, PREVIOUS is disabled and hidden because there
            // is no earlier page.
            ThemeUtils.styleButton(primaryButton);

            if (isModifying) {
                if (getMenuItem().options.size() > 0) {
                    primaryButton.setText(customizeLabel);
                    primaryButtonTooltip = "Customize this item's modifiers";
                } else {
                    primaryButton.setText(updateLabel);
                }

                secondaryButton.setText(removeLabel);
                ThemeUtils.tintButton(secondaryButton, ThemeUtils.getErrorColor());
                secondaryButton.setAlpha(1.0f);
                secondaryButton.setEnabled(true);
                secondaryButton.setVisibility(View.VISIBLE);
                secondaryButtonTooltip = "Remove this item from your cart";
            } else {
                secondaryButton.setText("PREVIOUS");
                ThemeUtils.styleSecondaryButton(secondaryButton);
                secondaryButton.setEnabled(false);
                secondaryButton.setAlpha(0.75f);
                secondaryButton.setVisibility(View.GONE);

                primaryButton.setText(customizeLabel);
                primaryButtonTooltip = "Customize this item's modifiers";
            }

            ThemeUtils.styleButton(primaryButton);

            if (primaryButtonTooltip.length() > 0) {
                ViewHelper.setAccessibilityHint(primaryButton, primaryButtonTooltip);
            }

            if (secondaryButtonTooltip.length() > 0) {
                ViewHelper.setAccessibilityHint(secondaryButton, secondaryButtonTooltip);
            }
        } else {

            // A middle option page: NEXT forward and PREVIOUS back, both enabled.
            primaryButton.setText(nextLabel);

            ThemeUtils.styleButton(primaryButton);
            ThemeUtils.styleSecondaryButton(secondaryButton);
            secondaryButton.setText(previousLabel);
            secondaryButton.setAlpha(1.0f);
            secondaryButton.setEnabled(true);
            secondaryButton.setVisibility(View.VISIBLE);

            ViewHelper.setAccessibilityHint(primaryButton, "Go to next customization page");
            ViewHelper.setAccessibilityHint(secondaryButton, secondaryButtonTooltip);
        }

        // Stored after the buttons are relabelled; the primary click listener reads it through
        // getCurrentPage to choose which option to validate.
        currentPage = pageNumber;

        ViewHelper.adjustTitle(titleText, this);

        // Only the overview page carries the full page-count hint for the title; option pages
        // clear it.
        if (pageNumber == 0) {
            updateTitle();
        }

        else {
            ViewHelper.setAccessibilityHint(titleText, "");
        }
    }

    /**
     * Commits the edit and closes the screen. The primary button is disabled first so that a
     * second commit cannot start. It is not re-enabled here, because every path past the location
     * check finishes the activity.
     */
    public void addOrUpdateCartItem() {

        primaryButton.setEnabled(false);

        Location2 location = AppSession.getInstance().getCurrentLocation();
        if (location == null) { return; }
        // The cart is created lazily, so the add path below never sees a null cart.
        if (location.cart == null) {
            location.cart = new Cart();
        }

        // If ordering is not possible here, just leave the screen...
        Cafeteria cafe = DataStore.getCafeteria(location.cafeteriaid);
        // Unlike the label checks, a cafeteria that cannot be found counts here the same as
        // disabled ordering: nothing is added and the screen closes.
        if (location.is_ordering_disabled == 1 || cafe == null || cafe.is_ordering_disabled == 1) {
            // super.onBackPressed is called directly because this class's own onBackPressed can
            // call addOrUpdateCartItem again.
            super.onBackPressed();
            finish();
            overridePendingTransition(AnimIds.close_enter, AnimIds.close_exit);
            return;
        }

        // If working with an independent, non-potential combo item...
        if (isComboItem == false) {

            // If creating a new item...
            if (isModifying == false) {
                setupBanner();
                Analytics2.logEvent("added_item", totalPrice, getCartItem().menu_item, this);
                Analytics.add(AnalyticsEvent.ITEM_ADDED, AnalyticsEvent.Attribute.tr_location.ordinal(), location.locationid, "", (int) getMenuItem().itemid, getMenuItem().price_base, getMenuItem().point_bonus, 0);
                // The session cart item object itself is appended to the cart, so the cart and
                // AppSession share that reference.
                location.cart.items.add(getCartItem());

                AppLog.showMessage(getMenuItem().name + " Added To Cart");
                // Upsell fields on the cart are cleared after one add. onCreate copies them into
                // the cart item only when isUpsellItem is set, so they apply to a single added
                // item.
                location.cart.upsell_upsellid = 0;
                location.cart.upsell_variantid = 0;
                location.cart.upsell_itemid = 0;
                location.cart.upsell_message = "";

                // Check for adding item goes to checkout flag for dining tables.
                boolean hasFeature = false;

                // With this location feature a local broadcast is sent and the opening transition
                // is used instead of the closing one.
                if (location.hasFeatureWithKey("FEA_LOC_ADDING_ITEM_GOES_TO_CHECKOUT")) {
                    hasFeature = true;
                    Intent i = new Intent("notification_adding_items_goes_to_checkout");
                    LocalBroadcastManager.getInstance(MyApplication.getAppContext()).sendBroadcast(i);
                }

                super.onBackPressed();
                finish();

                if (hasFeature == false) {
                    overridePendingTransition(AnimIds.close_enter, AnimIds.close_exit);
                } else {
                    overridePendingTransition(AnimIds.open_enter, AnimIds.open_exit);
                }
            }

            // If modifying an item...
            else {
                // onCreate may have placed a different object in the session slot, so the original
                // reference from onCreate is found by identity and its position is overwritten
                // with the session item. If that reference is no longer in the cart, index stays
                // -1, an error is shown and the screen still closes.
                int index = -1;
                for (int i = 0; i < location.cart.items.size(); i++) {
                    if (location.cart.items.get(i) == cartItem) { index = i; break; }
                }

                if (index == -1) {
                    AppLog.showError(getMenuItem().name + " Not Updated");
                } else {
                    location.cart.items.set(index, getCartItem());

                    // If the item was customized and has options...
                    if (getMenuItem().options.size() > 0 && customized) {
                        AppLog.showMessage(getMenuItem().name + " Updated");
                    }

                    Analytics.add(AnalyticsEvent.ITEM_UPDATED, AnalyticsEvent.Attribute.tr_location.ordinal(), AppSession.getInstance().getCurrentLocation().locationid, "", (int) getMenuItem().itemid, getMenuItem().price_base, getMenuItem().point_bonus, 0);

                    setupBanner();
                }

                super.onBackPressed();
                finish();
                overridePendingTransition(AnimIds.close_enter, AnimIds.close_exit);
            }
        }

        // If working with a combo item...
        else {
            // In combo mode nothing is put into the cart. The combo option value in the session is
            // marked selected, and the broadcast lets the parent screen reprice with it.
            AppSession.getInstance().getComboOptionValue().isSelected = true;

            String logString = getMenuItem().name + " Customized";

            // If modifying an item...
            if (isModifying) {
                logString = getMenuItem().name + " Updated";
            }

            AppLog.showMessage(logString);
            Intent i = new Intent("notification_refresh_order_details");
            LocalBroadcastManager.getInstance(MyApplication.getAppContext()).sendBroadcast(i);
            super.onBackPressed();
            finish();
            overridePendingTransition(AnimIds.close_enter, AnimIds.close_exit);
        }
    }

    /**
     * Exists only to refresh accessibility hints, so it returns at once when accessibility is off.
     */
    public void refreshState() {
        Context context = getApplicationContext();

        if (!ViewHelper.isAccessibilityEnabled(context)) { return; }

        ViewHelper.adjustTitle(titleText, this);

        updateTitle();
        updateButtonLabels();
    }

    /**
     * Derives both hints from the current button texts. Any text that matches no label gives an
     * empty hint, so label fields and setText calls must stay in sync.
     */
    public void updateButtonLabels() {

        String primaryButtonTooltip = "";
        String secondaryButtonTooltip = "";

        if (primaryButton.getText().equals(getAddToCartLabel())) {
            primaryButtonTooltip = "Add this item to your cart.";
        }

        else if (primaryButton.getText().equals(customizeLabel)) {
            primaryButtonTooltip = "Customize this item's modifiers";
        }

        else if (primaryButton.getText().equals(nextLabel)) {
            primaryButtonTooltip = "Go to next customization page";
        }

        else if (primaryButton.getText().equals(okLabel)) {
            primaryButtonTooltip = "This item cannot be added to the cart at this time. Select to return to menu.";
        }

        else if (primaryButton.getText().equals(updateLabel)) {
            primaryButtonTooltip = "Update your current customizations for this item.";
        }

        if (secondaryButton.getText().equals(previousLabel)) {
            secondaryButtonTooltip = "Go back to previous customization page";
        }

        else if (secondaryButton.getText().equals(removeLabel)) {
            secondaryButtonTooltip = "Remove this item from your cart";
        }

        ViewHelper.setAccessibilityHint(primaryButton, primaryButtonTooltip);
        ViewHelper.setAccessibilityHint(secondaryButton, secondaryButtonTooltip);
    }

    public void updateTitle() {
        String tooltip = "Review item customizations";
        // For example, 3 options give a count of 4 and the hint reads Pages 2 to 4; with no
        // options the count is 1 and the short hint stays.
        int maximumPageNumber = pagerAdapter.getCount();

        if (maximumPageNumber > 1) {
            tooltip = "Review item customizations.; Page 1 is the item overview. Pages 2 to " + maximumPageNumber + " allow you to customize the ingredients and options associated with this item";
        }

        ViewHelper.setAccessibilityHint(titleText, tooltip);
    }

    @Override
    public MenuItem2 getMenuItem() {
        // Chooses between the plain and the combo session slot. Many callers dereference the
        // result, so they assume onCreate got past its null check.
        return isComboItem == false ? AppSession.getInstance().getMenuItem() : AppSession.getInstance().getComboMenuItem();
    }

    @Override
    public boolean isComboCart() {
        return this.isComboItem;
    }

    @Override
    public CartItem getCartItem() {
        return isComboItem == false ? (AppSession.getInstance().getCartItem()) : AppSession.getInstance().getComboCartItem();
    }

    @Override
    public void beginSelection() {
        // Callback from the option pages; it only sets the flag that gates the Updated message in
        // addOrUpdateCartItem.
        customized = true;
    }

    /**
     * Opens a nested instance of this activity for a combo option. A combo screen may not open
     * another, and the session combo cart item must exist and must not itself contain a combo
     * option group. The new instance reads the combo slots in onCreate and goes home if the combo
     * menu item is null.
     */
    @Override
    public void setComboMode(boolean isModifyingCombo) {

        if (isComboItem) {
            AppLog.showError("Cannot have a combo item part of a combo item.");
            return;
        }

        CartItem parentComboItem = AppSession.getInstance().getComboCartItem();

        if (parentComboItem == null) {
            return;
        }

        if (parentComboItem.doesItemContainAComboOptionGroup()) {
            AppLog.showError(parentComboItem.menu_item.name + " contains a combo item. Cannot nest multiple combo items. Contact campus support to fix menu.");
            return;
        }

        AppLog.logDebug("goto combo item (recursive launch activity) ");
        Intent i = new Intent(this, OrderDetailsActivity.class);
        i.putExtra("isComboItem", true);
        i.putExtra("modifyingItem", isModifyingCombo);
        startActivity(i);
        overridePendingTransition(AnimIds.open_enter, AnimIds.open_exit);
    }

    /**
     * Precondition: currentPage is at least 1. On the overview page currentPage - 1 would be -1
     * and get would throw, so callers use it only on option pages.
     */
    public int countSelectedOptions() {
        CartOptionGroup optionGroup = getCartItem().options.get(currentPage - 1);

        int selectedCount = 0;
        for (int j = 0; j < optionGroup.values.size(); j++) {
            CartOptionValue value = optionGroup.values.get(j);

            if (value.isSelected == true) {
                selectedCount++;
            }
        }

        return selectedCount;
    }

    public boolean hasSelectedOption() {
        CartOptionGroup optionGroup = getCartItem().options.get(currentPage - 1);

        boolean hasSelection = false;
        // The loop condition stops at the first selected value instead of counting them all.
        for (int j = 0; j < optionGroup.values.size() && hasSelection == false; j++) {
            CartOptionValue value = optionGroup.values.get(j);

            if (value.isSelected == true) {
                hasSelection = true;
            }
        }

        return hasSelection;
    }

    /**
     * fragments holds the pages created through getItem; only option pages have an adapter to
     * refresh.
     */
    public void refreshFragments() {
        if (pagerAdapter != null && pagerAdapter.fragments != null) {
            for (Fragment fragment : pagerAdapter.fragments) {
                if (fragment instanceof MenuItemOptionFragment) {
                    ((MenuItemOptionFragment) fragment).refreshAdapter();
                }
            }
        }
    }

    /**
     * In combo mode there is no cart entry to remove. The combo option value is unselected and the
     * screen returns to its parent, and the parent is told to refresh only when an existing choice
     * was being modified. Otherwise the removal waits for a confirmation dialog.
     */
    public final void confirmRemove() {

        if (isComboItem == true) {

            if (isModifying) {
                String logString = getMenuItem().name + " Updated";
                AppLog.showMessage(logString);

                Intent i = new Intent("notification_refresh_order_details");
                LocalBroadcastManager.getInstance(MyApplication.getAppContext()).sendBroadcast(i);
            }

            AppSession.getInstance().getComboOptionValue().isSelected = false;
            super.onBackPressed();
            finish();
            overridePendingTransition(AnimIds.close_enter, AnimIds.close_exit);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("REMOVE FROM CART");
        builder.setMessage("Are you sure you want to remove " + getMenuItem().name + "?");
        builder.setPositiveButton("Remove", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                removeCartItem();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final AlertDialog dialog = builder.create();
        // AlertDialog buttons exist only once the dialog is shown, so they are coloured in the
        // show listener rather than right after create.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button yes = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                yes.setTextColor(ThemeUtils.getPositiveColor());
                Button no = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                no.setTextColor(ThemeUtils.getNegativeColor());
            }
        });

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    /**
     * Runs only after the dialog is confirmed. It removes the reference captured in onCreate, and
     * it takes the message name from the session cart item.
     */
    public final void removeCartItem() {
        setupBanner();

        MenuItem2 item = getMenuItem();
        Analytics.add(AnalyticsEvent.ITEM_REMOVED, AnalyticsEvent.Attribute.tr_location.ordinal(), AppSession.getInstance().getCurrentLocation().locationid, "", (int) item.itemid, item.price_base, item.point_bonus, 0);
        AppSession.getInstance().getCurrentLocation().cart.items.remove(cartItem);
        AppLog.showMessage(getCartItem().menu_item.name + " Removed");
        super.onBackPressed();
        finish();
        overridePendingTransition(AnimIds.close_enter, AnimIds.close_exit);
    }

    /**
     * Sets the session returningHome flag and clears activities above HomeActivity. onCreate calls
     * it when there is no menu item to show.
     */
    public void goHome() {
        AppSession.getInstance().returningHome = true;

        Intent i = new Intent(getApplicationContext(), HomeActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        overridePendingTransition(AnimIds.home_enter, AnimIds.home_exit);
    }

    /**
     * Zero or negative calories hide the label instead of showing 0 Cals.
     */
    public final void setCaloriesText(int calories) {
        if (caloriesText == null) return;
        if (calories > 0) {
            caloriesText.setText(calories + " Cals");
            caloriesText.setVisibility(View.VISIBLE);
        } else {
            caloriesText.setText("");
            caloriesText.setVisibility(View.GONE);
        }
    }

    public final void setPriceText(int price) {
        if (priceText == null) return;
        // A price of 0 becomes empty text, which updateVisibility then hides, so a free item shows
        // no price.
        priceText.setText(price > 0 ? (AppLog.formatMoney(price)) : "");
    }

    public final void updateVisibility() {
        if (priceText != null) {
            if (priceText.getText().length() == 0) {
                priceText.setVisibility(View.GONE);
            } else {
                priceText.setVisibility(View.VISIBLE);
            }
        }

        if (caloriesText != null) {
            // Calories are shown only when this location feature is present. This line
            // dereferences the current location without a null check.
            if (caloriesText.getText().length() == 0 || !AppSession.getInstance().getCurrentLocation().hasFeatureWithKey("FEA_LOC_MENU_CUSTOMIZE_SHOW_TOTAL_CALS_COUNT")) {
                caloriesText.setVisibility(View.GONE);
            } else {
                caloriesText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Combo screens always use their own label, CONTINUE after onCreate. Otherwise a nonempty
     * location title wins, upper-cased; for example, Add to bag becomes ADD TO BAG.
     * updateButtonLabels calls this too, so its text comparison uses the same result.
     */
    public final String getAddToCartLabel() {
        if (this.isComboItem) {
            return this.addToCartLabel;
        }

        Location2 location = AppSession.getInstance().getCurrentLocation();
        if ((location != null) && (location.checkout_addtocart_button_title != null) && (location.checkout_addtocart_button_title.length() > 0)) {
            return location.checkout_addtocart_button_title.toUpperCase();
        }

        return this.addToCartLabel;
    }

    /**
     * Recomputes price and calories from scratch. The start is the base price, or in combo mode
     * the price of the combo option value that opened this screen, plus the item's calories. Then
     * each option group adds an overage for selections beyond its free count, and each selected
     * value adds its own price and calories. For example, base 500, list_free 2, overage 50 and
     * three selected values priced 0 give 550.
     */
    @Override
    public void refreshOptions() {
        MenuItem2 item = getMenuItem();

        if (item == null) { return; }

        totalPrice = isComboItem ? AppSession.getInstance().getComboOptionValue().menu_item_option_value.price : item.price_base;
        int totalCalories = getMenuItem().nutrition_calories;

        // For each cart option...
        for (int i = 0; i < getCartItem().options.size(); i++)
        {
            int costModifier;
            int newCalories;

            // Get the 'server' menu item option...
            MenuItemOption menuItemOption = 0 < getCartItem().options.size() ? getCartItem().options.get(i).menu_item_option : null;
            if (menuItemOption == null) { return; }

            // Get the 'local' cart option...
            CartOptionGroup cartOptionGroup = getCartItem().options.get(i);
            menuItemOption = cartOptionGroup.menu_item_option;

            // Handle Free List: count selected options and charge for those beyond the free quota...
            if (menuItemOption.list_free > 0 || menuItemOption.list_price_overage > 0) {

                int selectedCount = 0;

                for (int k = 0; k < cartOptionGroup.values.size(); k++) {
                    CartOptionValue cov = cartOptionGroup.values.get(k);

                    if (cov.isSelected) {
                        selectedCount++;
                    }
                }

                if (selectedCount > menuItemOption.list_free) {
                    // Charges only for selections beyond the free quota. For example, list_free 2
                    // and 3 selected charge 1 × list_price_overage; 2 or fewer selected add
                    // nothing here.
                    totalPrice += (selectedCount - menuItemOption.list_free) * menuItemOption.list_price_overage;
                }
            }

            // For each cart option item value...
            for (int j = 0; j < cartOptionGroup.values.size(); j++) {
                CartOptionValue optionValueItemLocal = cartOptionGroup.values.get(j);

                // If working with a regular option...
                if (optionValueItemLocal.isSelected && optionValueItemLocal.combo_itemid == 0) {
                    costModifier = optionValueItemLocal.menu_item_option_value.price;
                    totalPrice += costModifier;
                    newCalories = optionValueItemLocal.menu_item_option_value.nutrition_calories;
                    totalCalories += newCalories;
                } else if (optionValueItemLocal.isSelected && optionValueItemLocal.combo_itemid > 0) {
                    costModifier = CartItem.getPriceForCustomizedComboItem(optionValueItemLocal, optionValueItemLocal.combo_cart_order_item);
                    totalPrice += costModifier;

                    newCalories = CartItem.getCaloriesForCustomizedComboItem(optionValueItemLocal, optionValueItemLocal.combo_cart_order_item);
                    totalCalories += newCalories;
                }
            }
        }

        // Update the views...
        setPriceText(totalPrice);
        setCaloriesText(totalCalories);
        updateVisibility();
    }

    // Empty contructor.
    public OrderDetailsActivity() { }

    /**
     * Back is not always a plain dismiss. A combo screen being modified announces and broadcasts
     * before closing. An item with several options first returns from an option page to the
     * overview, and from the overview commits the edit when modifying. A modified item with a
     * single option commits too. A new item is discarded.
     */
    @Override
    public void onBackPressed() {

        if (isComboItem && isModifying) {
            String updateString = isModifying ? " Updated" : " Customized";
            String logString = getMenuItem().name + updateString;
            AppLog.showMessage(logString);
            Intent i = new Intent("notification_refresh_order_details");
            LocalBroadcastManager.getInstance(MyApplication.getAppContext()).sendBroadcast(i);
        }

        else if (getMenuItem().options.size() > 1) {
            if (viewPager.getCurrentItem() != 0) {
                // Returns here so that leaving an option page only goes back to the overview and
                // does not close the screen.
                viewPager.setCurrentItem(0, true);
                return;
            }

            if (isModifying) {
                if (clickGuard) {
                    return;
                }
                clickGuard = true;
                // addOrUpdateCartItem finishes the activity itself, and the super call below then
                // runs as well.
                addOrUpdateCartItem();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clickGuard = false;
                    }
                }, 1000);
            }
        }

        else if (isModifying && getMenuItem().options.size() > 0) {
            if (clickGuard) {
                return;
            }
            clickGuard = true;
            addOrUpdateCartItem();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickGuard = false;
                }
            }, 1000);
        }

        super.onBackPressed();
        finish();
        overridePendingTransition(AnimIds.close_enter, AnimIds.close_exit);
    }

    /**
     * Margin per side in pixels shrinks as pages grow: fewer than 5 pages give 20, 5 to 7 give 12,
     * and 8 or more give 8, or 4 when calories text is present. For example, 6 pages give 12 on
     * each side. It reads caloriesText, so it must run after refreshOptions.
     */
    private void setupDots() {
        int imageSpacing = 20;
        dotCount = pagerAdapter.getCount();

        dots = new ImageView[dotCount];
        if (dotCount < 5) {
            imageSpacing = 20;
        } else if (dotCount < 8) {
            imageSpacing = 12;
        } else if (caloriesText.getText().length() == 0) {
            imageSpacing = 8;
        } else {
            imageSpacing = 4;
        }

        for (int i = 0; i < dotCount; i++) {
            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(ContextCompat.getDrawable(this, DrawableIds.dot_unselected));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(imageSpacing, 0, imageSpacing, 0);

            dotContainer.addView(dots[i], params);
        }

        // The pager starts at page 0 and onPageSelected does not fire for that first page, so the
        // first dot is marked here.
        if (dotCount > 0) {
            dots[0].setImageDrawable(ContextCompat.getDrawable(this, DrawableIds.dot_selected));
            ViewAnimations.highlight(dots[0]);
        }
    }

    private void setupBanner() {
        // Any exception while loading the banner is swallowed, so a banner problem never blocks
        // adding, updating or removing.
        try {
            RelativeLayout adContainer = findViewById(ResourceIds2.ad_container);
            AppLog.loadBanner(this, adContainer);
        } catch (Exception ex) {
        }
    }

    /**
     * Wires both buttons. The primary button validates the option page being left, then commits on
     * the last page or for an item with no options, and otherwise advances one page. The secondary
     * button steps back, or offers removal on the overview page while modifying.
     */
    public final void setupButtons() {
        ThemeUtils.styleButton(primaryButton);

        if (secondaryButton.getText().equals(removeLabel)) {
            ThemeUtils.tintButton(secondaryButton, ThemeUtils.getErrorColor());
        } else {
            ThemeUtils.styleSecondaryButton(secondaryButton);
        }

        primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // If the item doesn't exist...
                if (getMenuItem() == null) {
                   return;
                }

                // If currently on one of the option pages...
                if (getCurrentPage(OrderDetailsActivity.this) > 0 && getCurrentPage(OrderDetailsActivity.this) <= getMenuItem().options.size()) {
                    MenuItemOption option = getMenuItem().options.get(getCurrentPage(OrderDetailsActivity.this) - 1);

                    // If exactly one selection is required...
                    if ((option != null) && (option.maximum >= 1) && (option.minimum == 1)) {

                        // If no option has been selected for the most recently active page...
                        if (hasSelectedOption() == false) {
                            AppLog.showError("Please make a selection.");
                            return;
                        }
                    }

                    // If several selections are required...
                    else if ((option != null) && (option.minimum > 1) && (countSelectedOptions() < option.minimum)) {
                        AppLog.showError("Please select at least " + option.minimum + " choices.");
                        return;
                    }
                }

                // If the item does not have any options...
                if (getMenuItem().options != null && getMenuItem().options.size() == 0) {
                    if (clickGuard) {
                        return;
                    }

                    clickGuard = true;
                    addOrUpdateCartItem();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            clickGuard = false;
                        }
                    }, 1000);

                    return;
                }

                // If the last page has been reached...
                if (viewPager != null && pagerAdapter.getCount() == viewPager.getCurrentItem() + 1) {
                    if (clickGuard) {
                        return;
                    }

                    clickGuard = true;
                    addOrUpdateCartItem();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            clickGuard = false;
                        }
                    }, 1000);

                }

                // Otherwise move on to the next page...
                else if (viewPager.getCurrentItem() < getMenuItem().options.size()) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                }
            }
        });

        secondaryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // If the item does not have any options...
                if (getMenuItem().options.size() == 0) {

                    // If modifying an item, offer to remove it...
                    if (isModifying) {
                        if (clickGuard) {
                            return;
                        }

                        clickGuard = true;
                        confirmRemove();
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                clickGuard = false;
                            }
                        }, 1000);

                        return;
                    }

                    return;
                }

                // If the item has options, show the previous page of options...
                if (viewPager.getCurrentItem() > 0) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
                }

                else { // On the overview page: offer to remove the item when modifying.
                    if (isModifying) {
                        if (clickGuard) {
                            return;
                        }

                        clickGuard = true;
                        confirmRemove();
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                clickGuard = false;
                            }
                        }, 1000);
                    }
                }

            }
        });

        // A modified item starts with a red REMOVE button; onCreate and onPageSelected set the
        // same label again for their cases.
        if (isModifying) {
            secondaryButton.setText(removeLabel);
            ThemeUtils.tintButton(secondaryButton, ThemeUtils.getErrorColor());
            secondaryButton.setAlpha(1.0f);
            secondaryButton.setEnabled(true);
        }
    }

    /**
     * Static pass-through to the page field; the click listener uses it when choosing which option
     * to validate.
     */
    public final static int getCurrentPage(final OrderDetailsActivity orderDetailsActivity) {
        return orderDetailsActivity.currentPage;
    }

    /**
     * Static pass-through that starts the remove flow on the given screen.
     */
    public final static void promptRemove(final OrderDetailsActivity orderDetailsActivity) {
        orderDetailsActivity.confirmRemove();
    }

    /**
     * Static pass-through that removes the given screen's item right away, with no dialog.
     */
    public final static void onRemoveConfirmed(final OrderDetailsActivity orderDetailsActivity) {
        orderDetailsActivity.removeCartItem();
    }

    public boolean isEmptyItem() {
        MenuItem2 item = getMenuItem();

        // True when the overview page would show nothing (no description, calories, dietary
        // restrictions or picture) but options exist and a new item is being created. onCreate
        // then skips straight to the first option page.
        return (item.description.length() == 0 && item.nutrition_calories == 0 && item.dietary_restrictions.size() == 0 && item.cover_picture_url.length() == 0 && item.options.size() > 0 && !isModifying);
    }

    public void showPointsInfo() {
        String message = "You'll earn an extra " + getMenuItem().point_bonus + " Points by ordering this item.";

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // The dialog can be closed only with its Ok button.
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_order_details);
        ThemeUtils.applyTheme((ViewGroup) findViewById(android.R.id.content));

        // Extras are read before the first getMenuItem call, because isComboItem decides which
        // session slot that call reads.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            isComboItem = extras.getBoolean("isComboItem");
            isModifying = extras.getBoolean("modifyingItem");
            // Captured before setupCartItem below, so the modify path still holds the reference
            // that is already in the cart.
            cartItem = getCartItem();
            isUpsellItem = extras.getBoolean("isUpsellItem");
        }

        // With no menu item the screen goes home and returns early, leaving the views, pager and
        // receiver unset.
        if (getMenuItem() == null) {
            goHome();
            return;
        }

        // Working with a standalone menu item: prepare its cart item.
        if (isComboItem == false) {
            MenuItem2 menuItem = getMenuItem();
            // This local shadows the field: the field keeps the original cart reference and is
            // passed in, and the result becomes the new session cart item.
            CartItem cartItem = CartItem.setupCartItem(menuItem, isModifying, this.cartItem);

            // If they came looking for an upsell, apply upsell information...
            if (isUpsellItem) {
                Location2 location = AppSession.getInstance().getCurrentLocation();

                // Upsell ids are copied from the cart onto the item so they travel with it when it
                // is added.
                if (location != null && location.cart != null) {
                    cartItem.upsell_upsellid = location.cart.upsell_upsellid;
                    cartItem.upsell_variantid = location.cart.upsell_variantid;
                }
            }

            AppSession.getInstance().setCartItem(cartItem);
        }

        if (this.isComboItem == true) {
            removeLabel = "REMOVE";
            addToCartLabel = "CONTINUE";
        }

        Toolbar toolbar = findViewById(ResourceIds2.toolbar);
        setSupportActionBar(toolbar);
        AppLog.setupStatusBar(this);
        getSupportActionBar().setTitle("");

        // Setup the title.
        titleText = findViewById(ResourceIds2.toolbar_title);
        ThemeUtils.styleTitle(titleText);
        titleText.setText(getMenuItem().name.toUpperCase());

        // Setup the price text.
        priceText = findViewById(ResourceIds2.price_text);
        priceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);

        // Setup the calorie text.
        caloriesText = findViewById(ResourceIds2.calories_text);
        caloriesText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);

        // Setup the buttons.
        secondaryButton = findViewById(ResourceIds2.secondary_button);
        primaryButton = findViewById(ResourceIds2.primary_button);
        dotContainer = findViewById(ResourceIds2.dot_container);

        // Listeners are wired before refreshOptions fills the price and calorie text, and
        // setupDots later reads that calorie text.
        setupButtons();
        refreshOptions();

        MenuItem2 item = getMenuItem();

        if (item == null || item.options == null) {
            return;
        }

        AppLog.log("Item Screen: " + item.name);

        // onPageSelected does not fire for the first page, so onCreate sets the starting labels
        // itself for both cases, with and without options.
        if (item.options.size() == 0) {

            if (isModifying) {
                secondaryButton.setText(removeLabel); //if item modifiable, remove
                secondaryButton.setVisibility(View.VISIBLE);
                primaryButton.setText(updateLabel);
            } else {
                secondaryButton.setVisibility(View.GONE);

                Location2 location = AppSession.getInstance().getCurrentLocation();
                Cafeteria cafe = null;

                if (location != null) {
                    cafe = DataStore.getCafeteria(location.cafeteriaid);
                }

                // If we are not allowed to place orders...
                if (location != null && location.is_ordering_disabled == 1 || (cafe != null && cafe.is_ordering_disabled == 1)) {
                    primaryButton.setText(okLabel);
                } else {
                    primaryButton.setText(getAddToCartLabel());
                }
            }

            ThemeUtils.styleButton(primaryButton);

            dotContainer.setVisibility(View.GONE);

        } else if (item.options.size() > 0) {

            if (isModifying) {
                secondaryButton.setText(removeLabel); //if item modifiable, remove
                secondaryButton.setVisibility(View.VISIBLE);
            } else {
                secondaryButton.setVisibility(View.GONE);
            }

            // This literal equals customizeLabel, so updateButtonLabels still recognises it.
            primaryButton.setText("CUSTOMIZE");
        }

        // Created after the labels because its page count reads the session menu item, which is
        // known at this point.
        pagerAdapter = new ItemPagerAdapter(getSupportFragmentManager());

        // Setup the view pager.
        viewPager = findViewById(ResourceIds2.view_pager);
        viewPager.setScrollDurationFactor(1.3);
        // A ViewPager keeps up to this many pages on each side alive, so for most items every
        // created fragment stays in fragments for refreshFragments.
        viewPager.setOffscreenPageLimit(15);
        viewPager.setAdapter(pagerAdapter);

        // Setup paging.
        viewPager.addOnPageChangeListener(this);

        if (viewPager != null) {
            viewPager.setGesturesEnabled(false);  // pages change only through the buttons
        }

        // Must run after setAdapter, because the dot count comes from pagerAdapter.getCount().
        setupDots();

        pointsText = findViewById(ResourceIds2.points_text);
        pointsIcon = findViewById(ResourceIds2.points_icon);

        pointsText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Points info opens only for items with a positive bonus, under the shared click
                // guard.
                if (getMenuItem().point_bonus > 0) {
                    if (clickGuard) {
                        return;
                    }

                    clickGuard = true;
                    showPointsInfo();
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            clickGuard = false;
                        }
                    }, 1000);
                }
            }
        });

        ThemeUtils.setTextColor(pointsText, ThemeUtils.getAccentColor());
        ThemeUtils.tintImage(pointsIcon, ThemeUtils.getAccentColor());


        // Registered on this screen's own context; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter("notification_refresh_order_details"));

        // Skips the empty overview page for a new item, which also fires onPageSelected and sets
        // the button labels for page 1.
        if (isEmptyItem() && viewPager.getCurrentItem() < item.options.size()) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
        }

        Analytics2.logEvent("viewed_item", 0, getMenuItem(), this);

        // Runs last so the accessibility hints match the final labels and the page count.
        refreshState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registered in onCreate; a paused parent must still hear its combo screen's refresh.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Closes the ITEM_VIEWED timing that onResume starts, so each resume and pause pair makes
        // one view event.
        Analytics.complete(AnalyticsEvent.ITEM_VIEWED);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so points visibility follows the session item even after a combo
        // child returns.
        MenuItem2 item = getMenuItem();
        if (item == null) { return; }

        if (AppSession.getInstance().getCurrentLocation() != null) {
            Analytics.start(AnalyticsEvent.ITEM_VIEWED, AnalyticsEvent.Attribute.tr_location.ordinal(), AppSession.getInstance().getCurrentLocation().locationid, "", (int) item.itemid, item.price_base, item.point_bonus, 0);
        }

        if (item.point_bonus > 0) {
            pointsText.setVisibility(View.VISIBLE);
            pointsIcon.setVisibility(View.VISIBLE);
            pointsText.setText("+" + item.point_bonus);
            ViewHelper.setAccessibilityHint(pointsText, "This item is worth a bonus " + item.point_bonus + " points.");
        } else {
            pointsText.setVisibility(View.GONE);
            pointsIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Supplies an overview fragment at position 0 and an option fragment for each later position.
     * fragments holds only fragments created through getItem by this adapter instance.
     */
    public class ItemPagerAdapter extends FragmentPagerAdapter {

        public ArrayList<Fragment> fragments = new ArrayList<Fragment>();

        public ItemPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // The overview page plus one page per option.
        @Override
        public int getCount() {
            // Reads the options on every call, so the count follows whichever item getMenuItem
            // returns.
            return getMenuItem().options.size() + 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Defined only for option pages; position 0 would ask for index -1.
            return getMenuItem().options.get(position - 1).name;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            if (position == 0) {
                fragment = MenuItemDetailFragment.newInstance();
            } else {
                // Option fragments get a zero-based option index, one less than their page
                // position.
                fragment = MenuItemOptionFragment.newInstance(position - 1);
            }

            // Appended as each fragment is created, so refreshFragments can reach every page this
            // adapter has made.
            fragments.add(fragment);
            return fragment;
        }
    }

}
