/*
 * Shows the signed-in user's past orders as a list of receipts and opens one when it is tapped.
 * reloadReceipts copies the session's past orders into the receipts field, hands them to the
 * adapter and switches between the list and the empty message. onCreate runs it once and starts a
 * fetch, and a local broadcast received while the activity is resumed runs it again. A tapped
 * order is stored in the session as the selected order before the individual receipt screen opens,
 * because the intent carries no extras.
 */
package menu.quor.more.receipts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import garteto.AnimIds;
import garteto.AppLog;
import garteto.AppSession;
import garteto.ApiClient;
import garteto.LayoutIds;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import garteto.Order;
import garteto.OrderListAdapter;
import garteto.ResourceIds2;
import garteto.ThemeUtils;
import garteto.User;
import garteto.ViewHelper;

public class ReceiptsAllActivity extends AppCompatActivity {

    public TextView titleView;
    public TextView emptyView;
    public ListView listView;

    /**
     * Replaced with a new list on each reload; the click handler indexes into it, so tap positions
     * match whatever the adapter was last given.
     */
    public ArrayList<Order> receipts;

    public OrderListAdapter adapter;

    /**
     * Registered in onResume and unregistered in onPause, so only past-orders broadcasts sent
     * while the screen is in the foreground cause a reload.
     */
    public final BroadcastReceiver ordersUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.log("received callback fromm PastOrdersUpdated receipts all");
            refreshOnBroadcast();
        }
    };

    private void refreshOnBroadcast() {

        reloadReceipts();
    }

    /**
     * Set on a tap and cleared one second later by a posted runnable, so further taps within that
     * second are ignored and the receipt screen is not opened twice.
     */
    public boolean itemClickBusy = false;


    private void reloadReceipts() {

        // A null session list gives an empty receipts list, which then shows the empty message
        // instead of the list.
        receipts = new ArrayList<>();
        final List<Order> orderArray = AppSession.getInstance().getPastOrders();
        if (orderArray != null) {
            for (final Order order : orderArray) {
                receipts.add(order);
            }
        }

        // Null on the first call from onCreate, which runs before the adapter exists; the adapter
        // is then built from the list this call produced.
        if (adapter != null) {
            adapter.setOrders(receipts);
            adapter.notifyDataSetChanged();
        }

        if (receipts.size() == 0) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }


    public void applyTitleStyle() {

        if (!ViewHelper.useAlternateLayout(getApplicationContext())) {
            return;
        }

        ViewHelper.adjustTitle(titleView, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_receipts_all);
        AppLog.initActivity(ReceiptsAllActivity.this);

        final Toolbar toolbar = findViewById(ResourceIds2.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");

        titleView = findViewById(ResourceIds2.toolbar_title);
        ThemeUtils.styleTitle(titleView);
        titleView.setText("Receipts".toUpperCase());

        emptyView = findViewById(ResourceIds2.empty_text);

        listView = findViewById(ResourceIds2.list_view);
        // Doubling the friction makes flings slow down twice as fast as the platform default.
        listView.setFriction(ViewConfiguration.getScrollFriction() * 2);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

                if (itemClickBusy) return;
                itemClickBusy = true;

                openReceipt(receipts.get(position));

                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        itemClickBusy = false;
                    }
                }, 1000);
            }
        });

        // Force reload the receipts
        reloadReceipts();

        adapter = new OrderListAdapter(this, receipts);
        listView.setAdapter(adapter);

        User user = AppSession.getInstance().getUser();
        // Without a signed-in user onCreate stops here, so no fetch is started and the title style
        // and theme below are not applied.
        if (user == null) return;

        // Nothing is read back from this call; the list refreshes only when the past-orders
        // broadcast handled by ordersUpdatedReceiver arrives.
        new ApiClient(null).getPastOrders();

        applyTitleStyle();

        ViewGroup rootLayout = findViewById(android.R.id.content);
        ThemeUtils.applyTheme(rootLayout);
    }

    public final void openReceipt(Order order) {

        // The order is stored as selected even when the campus check below turns it away.
        AppSession.getInstance().setSelectedOrder(order);

        User user = AppSession.getInstance().getUser();
        if (user == null) return;

        // Example: an order with campusid 3 while the user's campusid is 5 shows the message and
        // the screen stays where it is.
        if (order.campusid != user.campusid) {
            AppLog.showMessage("Sorry, only receipts for the current campus can be shown.");
            return;
        }

        Intent i = new Intent(this, ReceiptsIndividualActivity.class);
        startActivity(i);
        overridePendingTransition(AnimIds.open_enter, AnimIds.open_exit);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(AnimIds.back_enter, AnimIds.back_exit);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(ordersUpdatedReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Unregistering first keeps the receiver from being added a second time if it is still
            // registered.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(ordersUpdatedReceiver);
        } catch (Exception e) {
            AppLog.logException(e);
            AppLog.log("exception unregistering in home reorder frag");
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(ordersUpdatedReceiver, new IntentFilter("notification_mediator_pastorders_updated"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}
