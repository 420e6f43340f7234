/*
 * Shows the user's pending orders as a list built from the copy held in AppSession, and keeps that
 * list current through local broadcasts and a one-minute poll. Requests go out through ApiClient,
 * and results arrive as broadcasts on named actions. The receivers here turn those broadcasts into
 * a list rebuild, a spinner stop, a message or a follow-up request. Receivers are registered in
 * onResume and unregistered in onPause; polling follows the same pause and resume cycle and also
 * stops on back. populateOrderList is the single path that rebuilds the adapter's rows, the empty
 * view and the queue title.
 */
package menu.quor.order.pendingorders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import garteto.AnalyticsEvent;
import garteto.Analytics;
import garteto.AnimIds;
import garteto.ApiClient;
import garteto.AppLog;
import garteto.AppSession;
import garteto.LayoutIds;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import garteto.Order;
import garteto.PendingOrderAdapter;
import garteto.PendingOrderItem;
import garteto.ResourceIds2;
import garteto.ThemeUtils;
import garteto.ViewHelper;

public class PendingOrderActivity extends AppCompatActivity {

    public TextView queueTitle;
    public TextView emptyView;

    public ListView orderListView;
    public ArrayList<PendingOrderItem> pendingItems;
    /**
     * This is the backing list handed to the adapter; it is cleared and refilled in place and only
     * created once, so the adapter keeps working on the same list.
     */
    public ArrayList<PendingOrderItem> orderItems;
    public PendingOrderAdapter orderAdapter;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * Created in onCreate before polling starts; pollRunnable reposts itself on it, and
     * stopPolling removes pending runs from it.
     */
    public Handler handler;

    // register receivers
    private void registerReceivers() {

        // Receivers only see broadcasts sent while they are registered, which is between onResume
        // and onPause.
        LocalBroadcastManager.getInstance(this).registerReceiver(pendingOrdersReceiver,new IntentFilter("getpendingorders"));
        LocalBroadcastManager.getInstance(this).registerReceiver(pullFailedNoopReceiver,new IntentFilter("getpendingorders_FAILED"));
        LocalBroadcastManager.getInstance(this).registerReceiver(cancelReceiver,new IntentFilter("cancelpendingorder"));
        LocalBroadcastManager.getInstance(this).registerReceiver(cancelFailedReceiver,new IntentFilter("cancelpendingorder_FAILED"));
        // Two receivers share the failed-fetch action, so both run for one failure: one does
        // nothing and the other stops the spinner.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshFailedReceiver,new IntentFilter("getpendingorders_FAILED"));

        LocalBroadcastManager.getInstance(this).registerReceiver(checkinReceiver,new IntentFilter("checkinorder"));
        LocalBroadcastManager.getInstance(this).registerReceiver(checkinFailedReceiver,new IntentFilter("checkinorder_FAILED"));
    }

    // unreg
    private void unregisterReceivers(){
        // Mirrors registerReceivers receiver for receiver; it runs at the start of onResume as
        // well as in onPause.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pendingOrdersReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pullFailedNoopReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cancelReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cancelFailedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshFailedReceiver);

        LocalBroadcastManager.getInstance(this).unregisterReceiver(checkinReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(checkinFailedReceiver);
    }

    private void initOrderLists() {
        pendingItems = new ArrayList<PendingOrderItem>();
        orderItems = new ArrayList<PendingOrderItem>();

        // This runs before the adapter exists; the adapter is then made on orderItems.
        if( AppSession.getInstance().getPendingOrders().size() > 0) {
            populateOrderList();
        }
    }

    public final void populateOrderList(){
        // Rows are rebuilt from the session's order list, one PendingOrderItem per order, in
        // session order.
        orderItems.clear();

        for (int x = 0;x<AppSession.getInstance().getPendingOrders().size();x++)
        {
            Order order = AppSession.getInstance().getPendingOrders().get(x);
            orderItems.add(new PendingOrderItem(order));
        }

        // An empty list is pushed too, so no stale rows stay beside the empty view.
        if(orderAdapter!=null && orderItems!=null) {
            orderAdapter.setItems(orderItems);
            orderAdapter.notifyDataSetChanged();
        }
        updateEmptyView();
        showQueueCount();
    }

    public void showQueueCount() {
        String title = "";
        if(AppSession.getInstance().getUser() != null) {
            // The count comes from the user record, not from the list size. Example: a count of 3
            // gives ORDER QUEUE (3); with no user, the title is empty.
            title = "Order Queue (".toUpperCase() + AppSession.getInstance().getUser().pending_orders_count + ")";
        }
        queueTitle.setText(title);
    }

    public void updateTitle() {
        // The title is adjusted only under the alternate layout; otherwise it keeps the styling
        // applied in onCreate.
        if(!ViewHelper.useAlternateLayout(getApplicationContext())) return;

        ViewHelper.adjustTitle(queueTitle, this);
    }

    public void updateEmptyView() {
        // Visibility follows the session's list, which is the same source the rows are built from.
        if(AppSession.getInstance().getPendingOrders().size()>0)
            emptyView.setVisibility(View.GONE);
        else
            emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Used by the receivers and the refresh listener; it only starts a request, and the list
     * changes later when the result broadcast arrives.
     */
    public static void refreshOrders(PendingOrderActivity activity) {
        activity.requestPendingOrders();
    }

    public static void populateOrders(PendingOrderActivity activity) {
        activity.populateOrderList();
    }

    public final void requestPendingOrders() {
        new ApiClient(this).getPendingOrders();
    }




    ///// callbacks

    //
    //    Pending orders request failed; nothing to do here.
    //
    public final BroadcastReceiver pullFailedNoopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    //
    //     When the cancel fails
    public final BroadcastReceiver cancelFailedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    //
    //     When the cancel successfully occurs
    public final BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.showMessage("Successfully cancelled.");
            populateOrders(PendingOrderActivity.this);

            if(AppSession.getInstance().getPendingOrders().size()==0) {
                // Leaves the screen once the last order is cancelled; onBackPressed also stops
                // polling.
                onBackPressed();
            }
        }
    };

    //
    //    This receiver fires from a currently running request to get pending orders
    //
    public final BroadcastReceiver pendingOrdersReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The spinner is cleared whether this result came from a pull-to-refresh, the initial
            // request or a poll.
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }

            populateOrders(PendingOrderActivity.this);
        }
    };

    //
    //   When the pending orders request fails, stop the refresh indicator.
    public final BroadcastReceiver refreshFailedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.debug("received callback from failed pull refresh get pending orders ");

            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
        }
    };

    public final BroadcastReceiver checkinReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.showMessage("Thanks for checking in. Your order will be ready shortly.");
            // Requests fresh orders; the list updates later through pendingOrdersReceiver.
            refreshOrders(PendingOrderActivity.this);
        }
    };

    public final BroadcastReceiver checkinFailedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A check-in failure triggers a user fetch rather than an order refresh, and the
            // client is given no context.
            ApiClient apiClient = new ApiClient(null);
            apiClient.getUser();
        }
    };

    public final void setupSwipeRefresh() {
        swipeRefresh = findViewById(ResourceIds2.swipe_refresh);
        swipeRefresh.setColorSchemeColors(
                ThemeUtils.accentColor(), ThemeUtils.accentColor(), ThemeUtils.accentColor());
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshOrders(PendingOrderActivity.this);
            }
        });
    }

    //// polling
    public final int refreshLimit = 5;

    /**
     * Poll trace: pollCount starts at 0 and the first run is immediate, so runs 1 to 5 only redraw
     * the list. Run 6, five minutes in, resets the count and requests orders. After that the count
     * goes 1 to 4 and then 5, so a request goes out every fifth minute.
     */
    public final int refreshIntervalMs = 60*1000;
    /**
     * Not reset by stopPolling, so the count carries over across pause and resume.
     */
    public int pollCount = 0;

    public boolean polling = false;

    public void startPolling() {
        // Guards against starting a second self-posting chain, which would double the tick rate.
        if(polling) { return ; }

        polling = true;
        pollRunnable.run();
    }

    public void stopPolling() {
        polling = false;

        // Removes the queued next run so the chain ends.
        handler.removeCallbacks(pollRunnable);
    }

    // every refreshLimit ticks a new pending orders request is made, otherwise the list is redrawn
    public Runnable pollRunnable = new Runnable()
    {
        @Override
        public void run() {
            try {

                if(pollCount < refreshLimit) {
                    orderAdapter.notifyDataSetChanged();
                } else {
                    pollCount = 0;
                    ApiClient apiClient = new ApiClient(null);
                    apiClient.getPendingOrders();
                }

                pollCount++;
            } finally { //on either fail scenario adhere to msgDelay
                // The next run is scheduled even if the body throws, so one failed tick does not
                // end polling.
                handler.postDelayed(pollRunnable, refreshIntervalMs);
            }
        }
    };

    @Override
    public void onBackPressed(){
        // Polling stops before leaving, so the handler holds no queued run.
        stopPolling();
        super.onBackPressed();
        overridePendingTransition(AnimIds.allow_motion_out,AnimIds.activity_close);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_pending_order);
        AppLog.initActivity(this);

        Toolbar myToolbar = findViewById(ResourceIds2.toolbar);
        setSupportActionBar(myToolbar);
        setTitle("");

        queueTitle = findViewById(ResourceIds2.queue_title);
        ThemeUtils.styleTitle(queueTitle);

        orderListView = findViewById(ResourceIds2.order_list);
        getLayoutInflater();
        emptyView = findViewById(ResourceIds2.empty_view);

        showQueueCount();

        initOrderLists();

        // The adapter wraps orderItems, which initOrderLists has already filled, so the first
        // frame shows the session's cached orders.
        orderAdapter = new PendingOrderAdapter(this, orderItems);
        orderListView.setAdapter(orderAdapter);

        setupSwipeRefresh();

        requestPendingOrders(); // perform check on app load

        // The handler must exist before startPolling, because the first run posts its successor on
        // it.
        handler = new Handler();
        startPolling();

        updateTitle();

        ViewGroup content = findViewById(android.R.id.content);
        ThemeUtils.applyTheme(content);

    }


    @Override
    public void onPause() {
        super.onPause();

        AppLog.debug("onpause menu activity");

        unregisterReceivers();
        stopPolling();

        // Closes the analytics span opened in onResume.
        Analytics.complete(AnalyticsEvent.PENDING_ORDERS);
    }

    @Override
    public void onResume(){
        super.onResume();

        Analytics.start(AnalyticsEvent.PENDING_ORDERS);

        try {
            // Unregistering first keeps a receiver from being registered twice. If it throws, the
            // error is logged and registration proceeds; if logging also throws, onResume returns
            // here.
            unregisterReceivers();
        }
        catch(Exception ex) {
            try {
                AppLog.logException(ex);
                AppLog.debug("exception unregistering in pending orders activty");
            }
            catch(Exception logEx) {
                return;
            }
        }

        try {
            registerReceivers();

            // Result broadcasts sent while paused were missed, so a spinner still running would
            // never be stopped by a receiver.
            if(swipeRefresh!=null && swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }

            // On the first resume after onCreate, polling is already running and is not restarted.
            if(!polling) {
                startPolling();
            }
        }
        catch(Exception ex) {
        }



    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the default state is saved; after recreation, onCreate rebuilds the list from
        // AppSession.
        super.onSaveInstanceState(outState);
    }



}
