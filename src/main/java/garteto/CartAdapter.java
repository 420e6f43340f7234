/*
 * Feeds a list view from a list of cart items, reusing recycled rows and filling each one from its
 * item.
 */
package garteto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

// The cart's items on the checkout screen: the item's name, its chosen option values and its price.
// A locked list shows its rows disabled (not to be changed).
public class CartAdapter extends BaseAdapter {

    private final Context context;
    private List<CartItem> items;
    private final boolean locked;

    public CartAdapter(Context context, List<CartItem> items, boolean locked) {
        this.context = context;
        this.items = items;
        this.locked = locked;
    }

    /**
     * Swaps the list without notifying observers, so the caller refreshes the view.
     */
    public void setItems(List<CartItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public CartItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row's position is its id, so ids change when the list changes.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // When locked, every row is disabled, so taps on rows are ignored.
        return !locked;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        // Inflates only when no recycled row is passed in; a reused row has all three texts
        // overwritten below.
        if (row == null) {
            row = LayoutInflater.from(context).inflate(LayoutIds.row_cart_item, parent, false);
        }
        // An item without a menu item shows a blank name and price, and getPrice is never called
        // on it.
        CartItem item = getItem(position);
        ((TextView) row.findViewById(ResourceIds2.title)).setText(item.menu_item == null ? "" : item.menu_item.name);
        ((TextView) row.findViewById(ResourceIds2.description)).setText(getOptionsText(item));
        ((TextView) row.findViewById(ResourceIds2.price_text)).setText(item.menu_item == null ? "" : AppLog.formatMoney(item.getPrice()));
        return row;
    }

    // The chosen values, e.g. "Large, Extra Cheese".
    private static String getOptionsText(CartItem item) {
        StringBuilder text = new StringBuilder();
        for (CartOptionGroup group : item.options) {
            for (CartOptionValue value : group.values) {
                if (value.isSelected && value.menu_item_option_value != null) {
                    // The separator goes before every name but the first, so one chosen value
                    // shows with no comma.
                    text.append(text.length() > 0 ? ", " : "").append(value.menu_item_option_value.name);
                }
            }
        }
        return text.toString();
    }
}
