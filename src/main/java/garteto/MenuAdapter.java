/*
 * Backs a ListView with one mixed list of MenuSection and MenuItem2 objects. setItems stores the
 * full list, and getView draws either kind of row from its two view types. getFilter builds a
 * narrowed list on a background thread and publishes it on the main thread by swapping what the
 * list shows. Item rows read the current location from AppSession to phrase their stock state.
 */
package garteto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

// The menu list: each section's header (MenuSection, not clickable) followed by its items
// (MenuItem2) with their price, point bonus and state. The search filter shows the items whose
// name or description holds the text, under their sections; the list it was given is kept as it
// is, so an empty text shows it again.
public class MenuAdapter extends BaseAdapter implements Filterable {

    private final Context context;
    /**
     * The full list as given; each filtering pass starts from it.
     */
    private ArrayList<Object> items;
    /**
     * What the list shows now: the same list as items until a non-empty query publishes a subset.
     */
    private ArrayList<Object> shown;

    public MenuAdapter(Context context, ArrayList<Object> items) {
        this.context = context;
        setItems(items);
    }

    /**
     * Drops any active filter by pointing shown at the new list, but does not call
     * notifyDataSetChanged, so the caller must.
     */
    public void setItems(ArrayList<Object> items) {
        this.items = items;
        this.shown = items;
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public Object getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Headers are type 0 and items type 1, so a recycled convertView always already has the
        // right layout for its row.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position) instanceof MenuSection ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only item rows react to taps; section headers are not selectable.
        return getItemViewType(position) == 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(item instanceof MenuSection ? LayoutIds.row_menu_section : LayoutIds.row_menu_item, parent, false);
        }
        TextView title = row.findViewById(ResourceIds2.title);
        if (item instanceof MenuSection) {
            // Upper-casing with Locale.US keeps headers the same on every device language, such as
            // one where i would upper-case to a dotted I.
            title.setText(((MenuSection) item).name.toUpperCase(Locale.US));
            ViewHelper.setContentDescription(row, ((MenuSection) item).name + "; heading");
            return row;
        }
        MenuItem2 menuItem = (MenuItem2) item;
        Location2 location = AppSession.getInstance().getCurrentLocation();
        title.setText(menuItem.name);
        TextView description = row.findViewById(ResourceIds2.description);
        description.setText(menuItem.description);
        // An empty description collapses its view so the row does not keep a blank line.
        description.setVisibility(menuItem.description.length() > 0 ? View.VISIBLE : View.GONE);
        TextView price = row.findViewById(ResourceIds2.price_text);
        // A base price of zero or less shows no price text instead of a formatted zero.
        price.setText(menuItem.price_base > 0 ? AppLog.formatMoney(menuItem.price_base) : "");
        TextView points = row.findViewById(ResourceIds2.points_text);
        points.setText("+" + menuItem.point_bonus);
        // The bonus shows only when it is positive and the campus has points turned on.
        points.setVisibility(menuItem.point_bonus > 0 && Campus.isPointsEnabled() ? View.VISIBLE : View.GONE);
        String state = "";
        // Order of precedence: offline, or not offered at this time slot, beats sold out, which
        // beats a remaining count. The count shows only for stock-limited items at locations with
        // the show-stock feature; for example, available 1, current 3 and total 10 give "3
        // remaining.".
        if (!menuItem.getManualOnline() || menuItem.unavailable_reason == 1) {
            state = "Unavailable";
        } else if (menuItem.mobile_stock_available == 0 && location != null) {
            state = location.getStockStatusText(menuItem);
        } else if (menuItem.mobile_stock_total > 0 && location != null && location.hasFeatureWithKey("FEA_LOC_MENU_ITEM_SHOW_STOCK_REMAINING")) {
            state = location.getStockStatusText(menuItem);
        }
        TextView stateText = row.findViewById(ResourceIds2.subtitle);
        stateText.setText(state);
        stateText.setVisibility(state.length() > 0 ? View.VISIBLE : View.GONE);
        // Screen readers hear the name, the price text and any state, joined by semicolons.
        ViewHelper.setContentDescription(row, menuItem.name + "; " + AppLog.textOf(price) + (state.length() > 0 ? "; " + state : ""));
        return row;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                // A null or blank query becomes empty, and an empty query matches every item.
                String query = text == null ? "" : text.toString().trim().toLowerCase(Locale.US);
                ArrayList<Object> found = new ArrayList<>();
                // Holds the last header seen; the first match under it adds that header once, just
                // before the item.
                MenuSection section = null;
                for (Object item : items) {
                    if (item instanceof MenuSection) {
                        section = (MenuSection) item;
                    } else if (query.isEmpty() || ((MenuItem2) item).name.toLowerCase(Locale.US).contains(query)
                            || ((MenuItem2) item).description.toLowerCase(Locale.US).contains(query)) {
                        // An item that comes before any header is added without one.
                        if (section != null && !found.contains(section)) {
                            found.add(section);
                        }
                        found.add(item);
                    }
                }
                FilterResults results = new FilterResults();
                // An empty query returns the original list itself rather than the rebuilt copy.
                results.values = query.isEmpty() ? items : found;
                results.count = ((ArrayList<?>) results.values).size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence text, FilterResults results) {
                shown = (ArrayList<Object>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
