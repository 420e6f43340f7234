/*
 * Draws the values of one option as CartOptionValue rows. Each row reads the value's menu data and
 * its selection flag, and the option passed in decides between the check box and the radio look.
 * The adapter never changes isSelected itself, so whatever code toggles it must redraw the list.
 * Stock text comes from the current location in AppSession.
 */
package garteto;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

// The values of one of an item's options (CartOptionValue rows), each shown chosen or not: a
// check box where the option lets several be chosen, else a radio button; with its price and
// what makes it unavailable.
public class OptionValueAdapter extends BaseAdapter {

    private final Activity activity;
    private final MenuItemOption option;
    /**
     * Must hold only CartOptionValue objects, because getView casts each one.
     */
    private ArrayList<Object> items;

    public OptionValueAdapter(Activity activity, ArrayList<Object> items, MenuItemOption option) {
        this.activity = activity;
        this.items = items;
        this.option = option;
    }

    /**
     * Swaps the list without notifying it; the caller must call notifyDataSetChanged.
     */
    public void setItems(ArrayList<Object> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : activity.getLayoutInflater().inflate(LayoutIds.row_option_value, parent, false);
        CartOptionValue value = (CartOptionValue) getItem(position);
        MenuOptionValue menuValue = value.menu_item_option_value;
        // A maximum above one draws check boxes; a maximum of one, as for a single size, or zero
        // draws radio buttons.
        boolean several = option.maximum > 1;
        ImageView check = row.findViewById(ResourceIds2.icon);
        check.setImageResource(several ? (value.isSelected ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background)
                : (value.isSelected ? android.R.drawable.radiobutton_on_background : android.R.drawable.radiobutton_off_background));
        ((TextView) row.findViewById(ResourceIds2.title)).setText(menuValue.name);
        TextView price = row.findViewById(ResourceIds2.price_text);
        // Free values show no price; a value costing 50 cents shows "+" followed by the formatted
        // amount.
        price.setText(menuValue.price > 0 ? "+" + AppLog.formatMoney(menuValue.price) : "");
        String state = "";
        // Offline beats sold out here. Unlike menu item rows, option values never show a remaining
        // count.
        if (!menuValue.getManualOnline()) {
            state = "Unavailable";
        } else if (menuValue.mobile_stock_available == 0 && AppSession.getInstance().getCurrentLocation() != null) {
            state = AppSession.getInstance().getCurrentLocation().getStockStatusText(menuValue);
        }
        TextView stateText = row.findViewById(ResourceIds2.subtitle);
        stateText.setText(state);
        stateText.setVisibility(state.length() > 0 ? View.VISIBLE : View.GONE);
        // Screen readers hear the name, whether it is selected, then the price and the state, each
        // only if present.
        ViewHelper.setContentDescription(row, menuValue.name + (value.isSelected ? "; selected" : "; not selected")
                + (AppLog.textOf(price).length() > 0 ? "; " + AppLog.textOf(price) : "") + (state.length() > 0 ? "; " + state : ""));
        return row;
    }
}
