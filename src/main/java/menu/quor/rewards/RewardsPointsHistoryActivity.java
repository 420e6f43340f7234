/*
 * Lists the session's points transactions and keeps the list current through local broadcasts.
 * onCreate copies the session transactions into a list and binds it to a PointsHistoryAdapter.
 * onResume registers two receivers and calls ApiClient.getPointsTransactions; a
 * "getpointstransactions" broadcast makes the activity recopy the session list and push it into
 * the adapter, while a "getpointstransactions_FAILED" broadcast shows the message it carries.
 * onPause unregisters both receivers and completes the POINTS_HISTORY analytics event that
 * onResume starts.
 */
package menu.quor.rewards;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import garteto.ApiClient;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import garteto.AnalyticsEvent;
import garteto.Analytics;
import garteto.ResourceIds2;
import garteto.AppLog;
import garteto.LayoutIds;
import garteto.PointsHistoryAdapter;
import garteto.PointsTransaction;
import garteto.AnimIds;
import garteto.ThemeUtils;
import garteto.AppSession;
import garteto.ViewHelper;

public class RewardsPointsHistoryActivity extends AppCompatActivity {

	// Layout views
	public TextView titleView;
	public ListView historyList;

	// Adapters
	public PointsHistoryAdapter adapter;

	// Data
	public ArrayList<PointsTransaction> transactions;

	public RewardsPointsHistoryActivity() {}

	/**
	 * Static entry point the success receiver uses to reach the private loader.
	 */
	public static void refreshTransactions(RewardsPointsHistoryActivity activity) {
		activity.loadTransactions();
	}

	/**
	 * Wraps each session transaction in a new PointsTransaction, keeping session order, and stores
	 * them in a new list that replaces the field.
	 */
	private void loadTransactions() {
		transactions = new ArrayList<PointsTransaction>();
		for (int i = 0; i < AppSession.getInstance().getPointsTransactions().size(); i++) {
			transactions.add(new PointsTransaction(AppSession.getInstance().getPointsTransactions().get(i)));
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(AnimIds.close_enter, AnimIds.close_exit);
	}

	public void applyTitleStyle() {

		if (!ViewHelper.useAlternateLayout(getApplicationContext()))
			return;

		ViewHelper.adjustTitle(titleView, this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activity_rewards_points_history);
		AppLog.initActivity(this);
		Toolbar toolbar = findViewById(ResourceIds2.toolbar);
		setSupportActionBar(toolbar);

		this.setTitle("");

		titleView = findViewById(ResourceIds2.toolbar_title);
		ThemeUtils.styleTitle(titleView);

		historyList = findViewById(ResourceIds2.list);
		// Doubles the default scroll friction so flings slow down sooner.
		historyList.setFriction(ViewConfiguration.getScrollFriction() * 2.0f);

		getLayoutInflater();

		titleView.setText("Points History".toUpperCase());
		// Must come before the adapter is built so the adapter receives the loaded list.
		loadTransactions();

		adapter = new PointsHistoryAdapter(this, transactions);
		historyList.setAdapter(adapter);

		ThemeUtils.applyTheme(findViewById(android.R.id.content));
		applyTitleStyle();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {

		super.onPause();
		try {
			// Any exception from unregistering is ignored so pausing always reaches the analytics
			// call.
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mGetPointsTransactionsReceiver);
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mPointsTransactionsFailedReceiver);

		} catch (Exception e) {}
		Analytics.complete(AnalyticsEvent.POINTS_HISTORY);
	}

	@Override
	public void onResume() {
		super.onResume();

		try {
			// Removes any earlier registration first so each receiver is registered only once
			// after the lines below.
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mGetPointsTransactionsReceiver);
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mPointsTransactionsFailedReceiver);
		} catch (Exception e) {
			AppLog.logException(e);
			AppLog.log("exception unregistering in rewards points trans history activity");
		}
		LocalBroadcastManager.getInstance(this).registerReceiver(mGetPointsTransactionsReceiver, new IntentFilter("getpointstransactions"));
		LocalBroadcastManager.getInstance(this).registerReceiver(mPointsTransactionsFailedReceiver,
				new IntentFilter("getpointstransactions_FAILED"));

		// The activity is passed as context only when the session has no transactions (null or
		// empty); otherwise ApiClient is built with null, and the request is made in both cases.
		ApiClient apiClient = (AppSession.getInstance().getPointsTransactions() == null || AppSession.getInstance().getPointsTransactions().size() == 0) ? new ApiClient(this) : new ApiClient(null);

		apiClient.getPointsTransactions();

		Analytics.start(AnalyticsEvent.POINTS_HISTORY);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public final BroadcastReceiver mPointsTransactionsFailedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			AppLog.log("received callback from mPointsTransactionsFailedReceiver rewards activity");

			String message = intent.getStringExtra("message");
			// Shows the message only when it is present and not empty.
			if (message != null && !message.equalsIgnoreCase("")) {
				AppLog.showMessage(message);
			}
		}
	};

	public final BroadcastReceiver mGetPointsTransactionsReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			AppLog.log("received callback from mGetPointsTransactionsReceiver rewards activity");

			// Reloads, then passes the new list to the adapter; setItems is needed because
			// loadTransactions replaces the list object.
			refreshTransactions(RewardsPointsHistoryActivity.this);
			adapter.setItems(transactions);
			adapter.notifyDataSetChanged();
		}
	};
}
