/*
 * Inflates the home layout, wires each button to the host activity, which must implement
 * OnHomeFragmentListener, and fills the header, banner, promo and location list from AppSession. A
 * local broadcast of updated locations re-runs reloadList and refreshHeader. The receiver is
 * registered in onCreateView and unregistered in onDestroyView, so it acts only while the views
 * exist. Before the views are made, the refresh methods return early, so the host may call them at
 * any time. refreshLocations only asks ApiClient to fetch the campus locations.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

/**
 * The home tab: a header with the user's last order (check in, receipt, rating) and order queue,
 * the campus's banner and invite promo, and the campus's cafeterias with the locations to order
 * from. Tapping a location makes it the session's location and starts the order there.
 */
public class HomeFragment extends Fragment {

    public interface OnHomeFragmentListener {
        void startOrdering();
        void checkInLastOrder();
        void openCampusMap();
        void openPendingOrders();
        void openReceipt();
        void openRateOrder();
        void openReferralFromHome();
        void reloadActivity();
    }

    /**
     * Set in onAttach; the cast there throws ClassCastException if the host does not implement the
     * interface.
     */
    public OnHomeFragmentListener listener;
    public LocationListAdapter adapter;
    public ListView listView;
    public TextView greetingText;
    public TextView lastOrderText;
    public Button checkInButton;
    public Button receiptButton;
    public Button rateButton;
    public Button queueButton;
    public TextView bannerText;
    public TextView promoText;

    // The list, and the header's check-in (which the order's location asks for), follow the
    // locations as the server sends them.
    public final BroadcastReceiver locationsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Rebuilds the rows from the new locations and recomputes the header, whose check-in
            // button depends on the last order's location.
            reloadList();
            refreshHeader();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (OnHomeFragmentListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(LayoutIds.fragment_home, container, false);
        greetingText = view.findViewById(ResourceIds2.home_greeting);
        lastOrderText = view.findViewById(ResourceIds2.home_last_order);
        checkInButton = view.findViewById(ResourceIds2.home_checkin);
        receiptButton = view.findViewById(ResourceIds2.home_receipt);
        rateButton = view.findViewById(ResourceIds2.home_rate);
        queueButton = view.findViewById(ResourceIds2.home_queue);
        bannerText = view.findViewById(ResourceIds2.home_banner);
        promoText = view.findViewById(ResourceIds2.home_promo);
        listView = view.findViewById(ResourceIds2.home_list);

        checkInButton.setOnClickListener(v -> listener.checkInLastOrder());
        receiptButton.setOnClickListener(v -> {
            // Makes the last order the session's selected order, so the selection is in place when
            // openReceipt runs.
            AppSession.getInstance().setSelectedOrder(AppSession.getInstance().getUser().last_order);
            listener.openReceipt();
        });
        rateButton.setOnClickListener(v -> listener.openRateOrder());
        queueButton.setOnClickListener(v -> listener.openPendingOrders());
        view.findViewById(ResourceIds2.home_map).setOnClickListener(v -> listener.openCampusMap());
        promoText.setOnClickListener(v -> listener.openReferralFromHome());
        SwipeRefreshLayout refresh = view.findViewById(ResourceIds2.home_refresh);
        refresh.setOnRefreshListener(() -> {
            // The spinner stops at once, and the reload is left to the host's reloadActivity.
            refresh.setRefreshing(false);
            listener.reloadActivity();
        });

        adapter = new LocationListAdapter(getActivity(), new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, row, position, id) -> {
            // The tapped row's item is cast to Location2 and stored as the session's current
            // location before ordering starts.
            AppSession.getInstance().setCurrentLocation((Location2) adapter.getItem(position));
            listener.startOrdering();
        });

        // Registered before refreshLocations below starts the fetch, so an update that arrives for
        // that request still reaches the list.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(locationsReceiver,
                new IntentFilter("notification_mediator_locationscafeteria_updated"));
        // Shows what the session already holds first, and only then asks the server for fresh
        // locations.
        refreshHeader();
        refreshBanner();
        refreshPromo();
        reloadList();
        refreshLocations();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Paired with the registration in onCreateView, so no broadcast reaches the views of a
        // destroyed layout.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(locationsReceiver);
        super.onDestroyView();
    }

    // The user's name, their last order and what can be done with it, and their order queue.
    public void refreshHeader() {
        User user = AppSession.getInstance().getUser();
        // Leaves the header as it is before the views exist or when the session has no user.
        if (greetingText == null || user == null) {
            return;
        }
        greetingText.setText("Hi, " + user.first_name);
        Order order = user.last_order;
        // Pending means neither complete nor cancelled: iscomplete 0 with cancelled 0 is pending,
        // while iscomplete 1 or cancelled 1 is not.
        boolean pending = order != null && order.iscomplete == 0 && order.cancelled == 0;
        Location2 location = order == null ? null : DataStore.getLocation(order.locationid);
        // Check-in applies only when the order's location is still in the session and needs
        // check-in either before processing or by camera scan.
        boolean checkInRequired = location != null && (location.userCheckinRequiredBeforeProcessingOrder()
                || location.hasFeatureWithKey("FEA_LOC_USER_CHECKIN_REQUIRED_CAMERASCAN"));
        lastOrderText.setVisibility(order == null ? View.GONE : View.VISIBLE);
        if (order != null) {
            // For example, a pending order that is checked in reads ": checked in.", a pending one
            // that is not reads " is in the queue.", and any non-pending one reads " is
            // complete.".
            lastOrderText.setText("Order #" + order.getOrderNumberString() + " at " + order.location_name
                    + (!pending ? " is complete." : order.is_checked_in == 1 ? ": checked in." : " is in the queue."));
        }
        // Offered only for a pending order not yet checked in, at a location that requires
        // check-in; pending implies order is not null when is_checked_in is read.
        checkInButton.setVisibility(pending && order.is_checked_in == 0 && checkInRequired ? View.VISIBLE : View.GONE);
        receiptButton.setVisibility(order != null && order.iscomplete == 1 ? View.VISIBLE : View.GONE);
        // Rating is offered for a complete order whose service_rating is still 0.
        rateButton.setVisibility(order != null && order.iscomplete == 1 && order.service_rating == 0 ? View.VISIBLE : View.GONE);
        // The button is hidden at zero, but the label always gets the count, for example "ORDER
        // QUEUE (2)".
        queueButton.setVisibility(user.pending_orders_count > 0 ? View.VISIBLE : View.GONE);
        queueButton.setText("ORDER QUEUE (" + user.pending_orders_count + ")");
    }

    // The location rows as the user may order at them (admins at locations under test).
    public void refreshMenu() {
        // Only redraws the existing rows; reloadList is what replaces the items.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    // The campus's message above the locations, hidden when it has none.
    public void refreshBanner() {
        Campus campus = AppSession.getInstance().getCampus();
        if (bannerText == null) {
            return;
        }
        // Shown only when the campus has a non-empty banner text; the text is cleared whenever it
        // is hidden.
        boolean shown = campus != null && campus.home_banner_text != null && campus.home_banner_text.length() > 0;
        bannerText.setVisibility(shown ? View.VISIBLE : View.GONE);
        bannerText.setText(shown ? campus.home_banner_text : "");
    }

    // The invite promo: what the user earns for a friend, where the campus rewards invites.
    public void refreshPromo() {
        Campus campus = AppSession.getInstance().getCampus();
        if (promoText == null) {
            return;
        }
        // Credit takes priority over points: credit above 0 shows the formatted money, credit 0
        // with points 100 shows "100 Points", and both at 0 give "", which hides the promo.
        String reward = campus == null ? "" : campus.referrer_credit > 0 ? AppLog.formatMoney(campus.referrer_credit)
                : campus.referrer_points > 0 ? campus.referrer_points + " Points" : "";
        // The campus can also hide the promo through this feature key even when it rewards
        // invites.
        boolean shown = reward.length() > 0 && !FeatureFlags.hasFeatureWithKey("FEA_MORE_HIDEINVITEFRIENDCELL");
        promoText.setVisibility(shown ? View.VISIBLE : View.GONE);
        promoText.setText(shown ? "Invite a friend and earn " + reward + "!" : "");
    }

    // The campus's cafeterias and locations as the server now has them.
    public void refreshLocations() {
        new ApiClient(null).getCampusLocations();
    }

    // Each cafeteria followed by its locations, from the session.
    public void reloadList() {
        // There is nothing to fill until onCreateView has made the adapter.
        if (adapter == null) {
            return;
        }
        ArrayList<Object> items = new ArrayList<>();
        for (Cafeteria cafeteria : AppSession.getInstance().getCafeterias()) {
            // Cafeterias without locations get no header row.
            if (cafeteria.locations == null || cafeteria.locations.isEmpty()) {
                continue;
            }
            items.add(cafeteria);
            for (Location2 location : cafeteria.locations) {
                // Each flag is reset first, so a location that was last in an earlier fill does
                // not keep the flag.
                location.isLastInArrayList = false;
                items.add(location);
            }
        }
        // Flags only the last location of the whole list. Each cafeteria row is followed by its
        // locations, so this is the list's last item; with no locations, nothing is flagged.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i) instanceof Location2) {
                ((Location2) items.get(i)).isLastInArrayList = true;
                break;
            }
        }
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }
}
