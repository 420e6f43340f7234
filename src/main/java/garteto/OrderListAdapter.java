/*
 * Feeds a ListView from a list of Order objects. getView inflates a row or reuses one, then fills
 * its three text views from the order. setOrders replaces the whole list. The date part is
 * created_datetime exactly as received, followed by "#" and the order number, and the total goes
 * through formatMoney.
 */
package garteto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

// The receipts list: one row per past order with its location, date, number and total.
public class OrderListAdapter extends BaseAdapter {
    /**
     * Public and replaceable; getCount and getView both read it by position, so it must match what
     * the list was last notified about.
     */
    public ArrayList<Order> orders;
    public final LayoutInflater inflater;

    public OrderListAdapter(final Context context, final ArrayList<Order> orders) {
        this.orders = orders;
        this.inflater = LayoutInflater.from(context);
    }

    // Only swaps the list; the caller notifies the change.
    public void setOrders(final ArrayList<Order> orders) {
        this.orders = orders;
    }

    @Override public int getCount() {
        return orders.size();
    }

    @Override public Object getItem(final int position) {
        return orders.get(position);
    }

    @Override public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // All rows share one layout, so any recycled row can be refilled directly.
        View row = convertView != null ? convertView : inflater.inflate(LayoutIds.row_order, parent, false);
        // For example, order_number 42 puts "  #42" after the timestamp in the subtitle.
        Order order = orders.get(position);
        ((TextView) row.findViewById(ResourceIds2.title)).setText(order.location_name);
        ((TextView) row.findViewById(ResourceIds2.subtitle)).setText(order.created_datetime + "  #" + order.getOrderNumberString());
        ((TextView) row.findViewById(ResourceIds2.description)).setText(AppLog.formatMoney(order.total));
        return row;
    }
}
