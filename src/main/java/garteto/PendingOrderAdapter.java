/*
 * Backs the queue list with PendingOrderItem rows, each wrapping an Order. getView fills three
 * texts from the item and its order. It also wires two buttons that call ApiClient with the
 * order's id: cancel is always shown, and check-in is hidden once the order is checked in. The
 * adapter keeps no result state; it waits for the caller to swap the list and redraw it.
 */
package garteto;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

// The order queue: one row per pending order (number, location, items, when it is ready), where
// the user cancels the order or checks in for it. The answers reach the queue screen as the
// "cancelpendingorder" and "checkinorder" broadcasts.
public class PendingOrderAdapter extends BaseAdapter {
    public ArrayList<PendingOrderItem> items;
    public final Activity activity;
    public final LayoutInflater inflater;

    public PendingOrderAdapter(final Activity activity, final ArrayList<PendingOrderItem> items) {
        this.items = items;
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    // Only swaps the list; the caller notifies the change.
    public void setItems(final ArrayList<PendingOrderItem> items) {
        this.items = items;
    }

    @Override public int getCount() {
        return items.size();
    }

    @Override public Object getItem(final int position) {
        return items.get(position);
    }

    @Override public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // All rows share one layout, so any recycled row can be refilled directly.
        View row = convertView != null ? convertView : inflater.inflate(LayoutIds.row_pending_order, parent, false);
        // Final so the click listeners capture this binding's item. Both listeners are replaced on
        // every bind, so a recycled row never acts on the order it showed before.
        final PendingOrderItem item = items.get(position);
        ((TextView) row.findViewById(ResourceIds2.title)).setText(item.getTitle());
        ((TextView) row.findViewById(ResourceIds2.subtitle)).setText(item.order.getItemsString());
        ((TextView) row.findViewById(ResourceIds2.description)).setText(item.getStatusText());
        Button cancelButton = row.findViewById(ResourceIds2.cancel_button);
        ThemeUtils.styleButton(cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request goes out on the tap itself, with no confirmation step in this
                // adapter.
                new ApiClient(activity).cancelPendingOrder(item.order.orderid);
            }
        });
        Button checkinButton = row.findViewById(ResourceIds2.checkin_button);
        ThemeUtils.styleButton(checkinButton);
        // VISIBLE is set explicitly because a recycled row may still have the button hidden from
        // an order that was already checked in.
        checkinButton.setVisibility(item.order.is_checked_in == 1 ? View.GONE : View.VISIBLE);
        checkinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ApiClient(activity).checkInOrder(item.order.orderid, "");
            }
        });
        return row;
    }
}
