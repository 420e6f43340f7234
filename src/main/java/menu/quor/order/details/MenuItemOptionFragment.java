/*
 * Shows the values of one option group of the cart item being edited and applies the tap rules for
 * them. onCreateView reads the group index and calls loadValues, which takes that group from the
 * host's cart item and keeps only the values a customer may pick. The header text is derived from
 * the group's minimum and maximum. Taps reach toggleOption, which checks availability, enforces
 * the selection limits, and for combo values records the combo in AppSession and switches the host
 * into combo mode.
 */
package menu.quor.order.details;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import garteto.AppLog;
import garteto.CartItem;
import garteto.CartOptionGroup;
import garteto.CartOptionValue;
import garteto.Location2;
import garteto.MenuItem2;
import garteto.MenuItemOption;
import garteto.MenuOptionValue;
import garteto.OptionValueAdapter;
import garteto.AppSession;
import garteto.ColorIds;
import garteto.LayoutIds;
import garteto.ResourceIds2;
import garteto.ThemeUtils;
import garteto.ViewHelper;

/**
 * A simple {@link Fragment} subclass.
 */
public class MenuItemOptionFragment extends Fragment {

//region Listener
public interface OptionFragmentListener {
    MenuItem2 getMenuItem();

    void refreshOptions();

    boolean isComboCart();

    CartItem getCartItem();

    void beginSelection();

    void setComboMode(boolean enter);
}
/**
 * Static entry point used by the list click handler; it only forwards to toggleOption.
 */
public static void onValueClicked(MenuItemOptionFragment fragment, Object object) {
    fragment.toggleOption(object);
}
//endregion

public OptionFragmentListener listener;

/**
 * A maximum equal to this value is shown as "Select Many" instead of a number.
 */
public final int manyThreshold = 50;

public CartOptionGroup optionGroup;

public MenuItem2 menuItem;
public MenuItemOption menuItemOption;

/**
 * Held as Object; toggleOption ignores any item that is not a CartOptionValue.
 */
public ArrayList<Object> visibleValues;

public TextView titleView, rangeView;
public ListView optionList;
public OptionValueAdapter mAdapter;

public int optionNumber;

public MenuItemOptionFragment() {
    // Required empty public constructor
}

public static MenuItemOptionFragment newInstance(int optionNumber) {
    MenuItemOptionFragment fragment = new MenuItemOptionFragment();

    Bundle args = new Bundle();
    args.putInt("option_number", optionNumber);
    fragment.setArguments(args);

    return fragment;
}

@Override
public void onDetach() {
    super.onDetach();

    listener = null;
}


//region Logic

public final int countSelected() {
    // Counts selected values across the whole group, including hidden ones that loadValues leaves
    // out of the list.
    int total = 0;
    for (int i = 0; i < optionGroup.values.size(); i++) {
        if (optionGroup.values.get(i).isSelected) {
            total++;
        }
    }

    return total;
}

public final void toggleOption(Object object) {

    if (!(object instanceof CartOptionValue)) { return; }

    // The host is told a selection began before any availability check, so it is notified even for
    // taps that are then refused.
    listener.beginSelection();

    CartOptionValue cov = (CartOptionValue)object;

    boolean isSelected = cov.isSelected;
    int selectedTotal = countSelected();
    MenuOptionValue menuOptionValue = cov.menu_item_option_value;

    // A value that is not marked online, or is hidden, is refused; in a virtual queue, a value
    // with reason 1 and a per-timeslot quantity gets the time-slot message instead.
    if (!menuOptionValue.getManualOnline() || menuOptionValue.getIsHidden()) {

        if (AppSession.getInstance().getCurrentLocation().isVirtualQueue() && menuOptionValue.unavailable_reason == 1 && menuOptionValue.qty_per_timeslot > 0) {
            AppLog.showMessage(menuOptionValue.name + " is unavailable at this time. Please select a different date or time slot.");
        } else {
            AppLog.showMessage(menuOptionValue.name + " is currently unavailable.");
        }
        return;
    }

    // A value with zero mobile stock is refused, and the message uses the location's stock status
    // text in lowercase.
    if (menuOptionValue.mobile_stock_available == 0) {
        Location2 loc = AppSession.getInstance().getCurrentLocation();
        AppLog.showMessage(cov.menu_item_option_value.name + " is currently " + loc.getStockStatusText(cov.menu_item_option_value).toLowerCase() + ".");
        return;
    }

    // For a single-select value that is already selected, it is cleared only when the option has
    // no minimum and the value is not a combo value, so a required choice cannot be emptied.
    if (isSelected && !cov.multiSelect) {
        // already set and NOT required
        // de-select
        if (menuItemOption.minimum == 0 && menuOptionValue.combo_itemid == 0) {
            cov.isSelected = false;
        }
    } else if (!isSelected && !cov.multiSelect) {
        // For a single-select value that is not selected, every value in the group is cleared
        // first, so at most one stays selected; a combo value is then left for the combo step
        // below.
        for (int i = 0; i < optionGroup.values.size(); i++) {
            optionGroup.values.get(i).isSelected = false;
        }

        if (cov.menu_item_option_value.combo_itemid == 0) {
            cov.isSelected = true;
        }
    } else if (isSelected && cov.multiSelect) {
        // check to see if min > 0
        // deselect it
        if (selectedTotal - 1 < menuItemOption.minimum && menuItemOption.minimum == 1) {
            if (optionGroup.menu_item_option.is_combo == 0) {
                AppLog.showMessage("Please select at least one.");
            }
        } else {
            if (optionGroup.menu_item_option.is_combo == 0) {
                cov.isSelected = false;
            }
        }
    } else if (!isSelected && cov.multiSelect) {
        // check to see if max is selectedTotal
        // select it
        if (selectedTotal + 1 > menuItemOption.maximum) {
            AppLog.showMessage("Cannot select more than " + menuItemOption.maximum + ".");
        } else {
            // have not matched max
            // select it
            if (menuOptionValue.combo_itemid == 0) {
                cov.isSelected = true;
            }

        }
    }


    // Combo values are resolved here against the current location's menu; any early return skips
    // the refresh at the end.
    if (cov.menu_item_option_value.combo_itemid > 0) {
        if (AppSession.getInstance().getCurrentLocation() == null || AppSession.getInstance().getCurrentLocation().menu == null) { return; }

        MenuItem2 comboItem = AppSession.getInstance().getCurrentLocation().menu.getItemFromID(cov.menu_item_option_value.combo_itemid);

        if (comboItem == null) {
            // combo item is missing from the menu
            AppLog.showMessage("Menu Item not found for " + cov.menu_item_option_value.name);
            return;
        }


        // If the value is already set up for this combo item, is selected, and the item has
        // options, its stored cart item is pushed back to AppSession and the host re-enters combo
        // mode with true.
        if (cov.combo_itemid == comboItem.itemid && comboItem.options.size() > 0 && cov.isSelected == true) {
            // reenter mode
            // it's already set up for combo mode, but reentry instead of new
            AppSession.getInstance().addCartOptionValue(cov);
            AppSession.getInstance().addCartItem(cov.combo_cart_order_item);
            AppSession.getInstance().setComboItem(comboItem);
            listener.setComboMode(true);
        } else if (cov.combo_itemid == comboItem.itemid && comboItem.options.size() == 0 && cov.isSelected == true) {
            // reenter mode but no options
            cov.isSelected = false;
        } else {
            // entering for the first time
            cov.combo_itemid = comboItem.itemid;
            // On first setup the value is linked to the combo item with a fresh cart item; a combo
            // item without options is simply selected, while one with options stays unselected
            // here and the host enters combo mode with false.
            cov.combo_menu_item = comboItem;
            cov.combo_cart_order_item = CartItem.setupCartItem(comboItem, false, null);
            if (comboItem.options.size() == 0) {
                cov.isSelected = true;
            } else {
                cov.isSelected = false;
                AppSession.getInstance().addCartOptionValue(cov);
                AppSession.getInstance().addCartItem(cov.combo_cart_order_item);
                AppSession.getInstance().setComboItem(comboItem);
                //start combo item selection mode
                listener.setComboMode(false);
            }
        }


    }


    // Every path that does not return early ends with the host refresh and a redraw of the list.
    listener.refreshOptions();
    mAdapter.notifyDataSetChanged();
}


//endregion


//region Setup
public void refreshAdapter() {
    if (mAdapter != null && listener != null) {
        listener.refreshOptions();
        mAdapter.notifyDataSetChanged();
    }
}

public void loadValues() {
    menuItem = listener.getMenuItem();

    CartItem cartItem = listener.getCartItem();

    if (listener == null || cartItem == null) {
        return;
    }

    // An index past the end of the group list returns early and leaves optionGroup and
    // visibleValues unchanged.
    if (cartItem.options == null || optionNumber >= cartItem.options.size()) {
        return;
    }

    this.optionGroup = cartItem.options.get(optionNumber);
    menuItemOption = this.optionGroup.menu_item_option;

    visibleValues = new ArrayList<>();

    //region only make visible the individual items the customer can select
    for (int v = 0; v < this.optionGroup.values.size(); v++) {
        CartOptionValue cov = optionGroup.values.get(v);
        if (cov != null && cov.menu_item_option_value != null) {
            MenuOptionValue ov = cov.menu_item_option_value;
            // A value is listed when it is not hidden, not deleted, and, in a combo cart, not
            // flagged combo_hide.
            if (!ov.getIsHidden() && ov.is_deleted != 1 && (!listener.isComboCart() || ov.combo_hide == 0)) {
                visibleValues.add(cov);
            }
        }
    }
    //endregion

    if (mAdapter != null) {
        // On the first call from onCreateView the adapter does not exist yet, so the list is
        // pushed here only on later reloads.
        mAdapter.setItems(visibleValues);
        mAdapter.notifyDataSetChanged();
    }

}

@Override
public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof OptionFragmentListener) {
        listener = (OptionFragmentListener) context;
    } else {
        throw new RuntimeException(context.toString()
                + " must implement OnFragmentInteractionListener");
    }
}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View result = inflater.inflate(LayoutIds.fragment_menu_item_option, container, false);
    optionList = result.findViewById(ResourceIds2.list_view);
    optionList.setFriction(ViewConfiguration.getScrollFriction() * 2); // make scrolling more snappy
    ThemeUtils.applyTheme(result);

    // optionNumber must be set before loadValues, which uses it to pick the group.
    optionNumber = getArguments().getInt("option_number");
    loadValues();

    rangeView = result.findViewById(ResourceIds2.range_text);
    titleView = result.findViewById(ResourceIds2.title_text);
    titleView.setTextColor(AppLog.getColor(ColorIds.option_header_text));
    rangeView.setTextColor(AppLog.getColor(ColorIds.option_header_text));
    titleView.setTypeface(ThemeUtils.getTypeface());

    if (menuItemOption != null) {
        // Examples: max 1 and min 1 give "Required"; max 1 and min 0 give "Select One"; max 4 and
        // min 2 give "Select 2"; max 50 and min 0 give "Select Many"; max 3 and min 0 give "Select
        // Up To 3".
        if (menuItemOption.maximum == 1 && menuItemOption.minimum == 1) {
            rangeView.setText("Required");
        } else if (menuItemOption.maximum == 1) {
            rangeView.setText("Select One");
        } else if (menuItemOption.maximum > 1 && menuItemOption.minimum > 1) {
            rangeView.setText("Select " + menuItemOption.minimum);
        } else if (menuItemOption.maximum == manyThreshold) {
            rangeView.setText("Select Many");
        } else {
            rangeView.setText("Select Up To " + menuItemOption.maximum);
        }

        titleView.setText(menuItemOption.name.toUpperCase());


        String optionsAvailable = "";
        CartItem item = listener.getCartItem();
        if (item != null && item.options != null) {
            // The count is of option groups on the cart item and is read out together with the
            // title.
            optionsAvailable = item.options.size() + " options available";
        }

        ViewHelper.setContentDescription(titleView, AppLog.textOf(titleView) + "; heading; " + optionsAvailable);
        ViewHelper.setContentDescription(rangeView, "This option set has the following condition: " + AppLog.textOf(rangeView) + "; heading");


        // Without a loaded group, no adapter or click handler is set up, and refreshAdapter does
        // nothing.
        mAdapter = new OptionValueAdapter(getActivity(), visibleValues, menuItemOption);
        optionList.setAdapter(mAdapter);
        optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Object object = mAdapter.getItem(i);
                onValueClicked(MenuItemOptionFragment.this, object);
            }
        });
    }

    return result;

}

//endregion

}
