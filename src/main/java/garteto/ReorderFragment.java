/*
 * Keeps the past-orders list current while the view exists. onCreateView registers two local
 * broadcast receivers and onDestroyView removes them. The adapter reads the session's past orders
 * on every call and keeps no copy. A reorder can pause: if the location has no menu yet, the order
 * is parked in pendingReorder and the menu is requested, and the next menu-updated broadcast runs
 * reorder again with it. A reorder always rebuilds the location's cart from empty, matching items
 * by name and option values by name.
 */
package garteto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

/**
 * The reorder tab: the user's past orders, newest first, each with a button to order it again
 * (to schedule it, where the campus names the tab Schedule). The order's items, with the options
 * chosen then, go into its location's cart from the location's menu (fetched first when the
 * session has none), and checkout opens on that cart.
 */
public class ReorderFragment extends Fragment {

    public interface OnReorderListener {
        void openCheckoutFromReorder();
    }

    /**
     * Set in onAttach from the host context, which must implement OnReorderListener or the cast
     * throws.
     */
    public OnReorderListener listener;
    public ListView listView;
    public TextView emptyText;
    public OrderAdapter adapter;
    // The order waiting for its location's menu.
    public Order pendingReorder;

    /**
     * Any past-orders update just redraws from the session; the intent's contents are not read.
     */
    public final BroadcastReceiver ordersReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshOrders();
        }
    };

    public final BroadcastReceiver menuReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The field is cleared before reorder runs, so reorder can park the order again if the
            // menu is still absent. Any menu update consumes the parked order, even one for
            // another location. In that case reorder finds no menu, parks the order again and asks
            // for the menu again.
            Order order = pendingReorder;
            pendingReorder = null;
            if (order != null) {
                reorder(order);
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (OnReorderListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_reorder, container, false);
        listView = view.findViewById(ResourceIds2.reorder_list);
        emptyText = view.findViewById(ResourceIds2.reorder_empty);
        adapter = new OrderAdapter(inflater);
        listView.setAdapter(adapter);
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getActivity());
        // Registered per view and removed in onDestroyView, so the receivers are live only while
        // the view is.
        manager.registerReceiver(ordersReceiver, new IntentFilter("notification_mediator_pastorders_updated"));
        manager.registerReceiver(menuReceiver, new IntentFilter("notification_mediator_menu_updated"));
        // Shows what the session already holds straight away. getPastOrders then asks for fresh
        // orders, and ordersReceiver redraws on the update broadcast.
        refreshOrders();
        new ApiClient(null).getPastOrders();
        return view;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(ordersReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(menuReceiver);
        super.onDestroyView();
    }

    public void refreshOrders() {
        adapter.notifyDataSetChanged();
        // The empty text shows only when the session has no past orders.
        emptyText.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    public void reorder(Order order) {
        // A location that DataStore doesn't know gets a message, and the session and cart are left
        // untouched.
        Location2 location = DataStore.getLocation(order.locationid);
        if (location == null) {
            AppLog.showMessage(order.location_name + " is not taking orders in the app.");
            return;
        }
        // Set before the menu check, so the current location is this one whether the reorder
        // finishes now or after the menu arrives.
        AppSession.getInstance().setCurrentLocation(location);
        if (location.menu == null) {
            pendingReorder = order;
            // Returns without touching the cart; menuReceiver resumes with this order once a menu
            // update arrives.
            new ApiClient(getActivity()).getMenuWithDefaultPayment(location);
            return;
        }
        if (location.cart == null) {
            location.cart = new Cart();
        }
        // Clears any earlier contents, so the reorder replaces the cart rather than adding to it.
        location.cart.clearCart();
        for (OrderItem orderItem : order.items) {
            // Items whose name no longer matches a live menu item are skipped without a message.
            MenuItem2 item = findItem(location.menu, orderItem.name);
            if (item == null) {
                continue;
            }
            // One cart item per unit: quantity 3 adds three separate cart items, each with the
            // same options.
            for (int i = 0; i < orderItem.quantity; i++) {
                CartItem cartItem = CartItem.setupCartItem(item, false, null);
                for (CartOptionGroup group : cartItem.options) {
                    for (CartOptionValue value : group.values) {
                        // Every value is set, which overrides setupCartItem's defaults. A value
                        // ends up selected only if its name is in the past order's options. A null
                        // options list deselects them all.
                        value.isSelected = orderItem.options != null && orderItem.options.contains(value.menu_item_option_value.name);
                    }
                }
                location.cart.items.add(cartItem);
            }
        }
        // When every item was skipped, the user gets a message and the cart stays empty.
        if (location.cart.items.isEmpty()) {
            AppLog.showMessage("The items of this order are no longer on the menu.");
            return;
        }
        // Tags the cart with the source order's id before checkout opens on it.
        location.cart.reorderid = order.orderid;
        listener.openCheckoutFromReorder();
    }

    /**
     * Searches sections_1 in order and returns the first item with that exact, case-sensitive name
     * and is_deleted 0. A same-named item in a later section is never chosen. Returns null when
     * there is no match.
     */
    private static MenuItem2 findItem(Menu2 menu, String name) {
        for (MenuSection section : menu.sections_1) {
            for (MenuItem2 item : section.items) {
                if (item.name.equals(name) && item.is_deleted == 0) {
                    return item;
                }
            }
        }
        return null;
    }

    // A past order's row: where and when, its items, and the reorder button.
    public class OrderAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        OrderAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        /**
         * Reads the session list on each call, so a replaced list shows after
         * notifyDataSetChanged.
         */
        private List<Order> orders() {
            return AppSession.getInstance().getPastOrders();
        }

        @Override
        public int getCount() {
            return orders().size();
        }

        @Override
        public Object getItem(int position) {
            return orders().get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            if (row == null) {
                row = inflater.inflate(LayoutIds.row_reorder, parent, false);
            }
            Order order = orders().get(position);
            ((TextView) row.findViewById(ResourceIds2.reorder_location)).setText(order.location_name);
            ((TextView) row.findViewById(ResourceIds2.reorder_date)).setText(AppLog.formatDate(order.created_datetime));
            ((TextView) row.findViewById(ResourceIds2.reorder_items)).setText(order.getItemsString());
            Button button = row.findViewById(ResourceIds2.reorder_button);
            // Only the label follows the flag; the click runs the same reorder either way.
            button.setText(FeatureFlags.hasFeatureWithKey("FEA_HOME_RENAMEREORDERTABTOSCHEDULE") ? "SCHEDULE" : "REORDER");
            // Set on every bind, so a recycled row reorders the order now at its position, not the
            // one it showed before.
            button.setOnClickListener(v -> reorder(order));
            return row;
        }
    }
}
