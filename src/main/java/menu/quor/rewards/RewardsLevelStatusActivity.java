/*
 * Shows the rewards level status screen: the campus's current challenge level, the next level, and
 * a list of the point sources the campus awards. onCreate reads the campus from the shared
 * session, fills the header texts, builds the row list through buildStatusRows and hands it to a
 * LevelStatusAdapter, then sets spoken descriptions through refreshLevelText. The more-info view
 * is hidden at creation, and its click handler opens RewardsHowActivity with the open transition
 * pair. onResume and onPause start and complete a LEVEL_STATUS analytics event, and the level is
 * passed on start only when the session has a campus.
 */
package menu.quor.rewards;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import garteto.AnalyticsEvent;
import garteto.Analytics;
import garteto.ResourceIds2;
import garteto.Campus;
import garteto.AppLog;
import garteto.LayoutIds;
import garteto.AnimIds;
import garteto.ThemeUtils;
import garteto.AppSession;
import garteto.ViewHelper;

public class RewardsLevelStatusActivity extends AppCompatActivity {

	public TextView titleText;
	public TextView currentLevelText;
	public TextView nextLevelText;
	public ListView levelList;
	public LinearLayout moreInfoLayout;
	public ImageView headerIcon;

	/**
	 * Row kinds for the status list; rows holds these constants as its items.
	 */
	public enum StatusRow {
		u_overview, u_order, u_reorder, u_consecutive, u_rate, u_messages, u_count;

		public static StatusRow[] allRows() {
			return new StatusRow[]{u_overview, u_order, u_reorder, u_consecutive, u_rate, u_messages, u_count};
		}
	}

	/**
	 * Typed as Object so it can go straight to the adapter; once created, buildStatusRows clears
	 * and refills this same list instead of replacing it.
	 */
	public ArrayList<Object> rows;
	public LevelStatusAdapter adapter;

	/**
	 * Does nothing unless ViewHelper reports the alternate layout; otherwise it sets spoken
	 * descriptions, e.g. level 3 gives "Current level is 3; ..." and "Next level is 4".
	 */
	public void refreshLevelText() {

		if (!ViewHelper.useAlternateLayout(getApplicationContext()))
			return;

		ViewHelper.adjustTitle(titleText, this);
		ViewHelper.setContentDescription(moreInfoLayout, "More Info");

		Campus campus = AppSession.getInstance().getCampus();
		ViewHelper.setContentDescription(currentLevelText, "Current level is " + campus.challenges_level + "; You will earn more points when you reach the next "
				+ "level.");
		ViewHelper.setContentDescription(nextLevelText, "Next level is " + (campus.challenges_level + 1));
	}

	public void openRewardsHow() {
		startActivity(new Intent(this, RewardsHowActivity.class));
		overridePendingTransition(AnimIds.open_enter, AnimIds.open_exit);
	}

	public void buildStatusRows() {

		try {
			// Creates the list on the first call and empties it on later calls.
			if (rows == null) rows = new ArrayList<Object>();
			else rows.clear();
			// The overview row always comes first, and each following row is added only when its
			// campus point value is positive, in the fixed order order, reorder, consecutive days,
			// rate, messages; e.g. a campus with only points_base_per_order 10 and
			// points_rateorder_bonus 5 yields overview, order, rate.
			rows.add(StatusRow.u_overview);
			Campus campus = AppSession.getInstance().getCampus();

			// based on various conditions to set which items will show up on
			// Level Status page

			if (campus.points_base_per_order > 0) rows.add(StatusRow.u_order);
			if (campus.points_reorder_bonus > 0) rows.add(StatusRow.u_reorder);
			if (campus.points_consecutivedays_bonus > 0) rows.add(StatusRow.u_consecutive);
			if (campus.points_rateorder_bonus > 0) rows.add(StatusRow.u_rate);
			if (campus.points_open_message > 0) rows.add(StatusRow.u_messages);

			// On the call from onCreate the adapter does not exist yet, so only the list is
			// filled; later calls push the list to the adapter and refresh the view.
			if (adapter != null) {
				adapter.setItems(rows);
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			// nothing
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// Uses the close transition pair, matching the open pair used by openRewardsHow.
		overridePendingTransition(AnimIds.close_enter, AnimIds.close_exit);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activity_rewards_level_status);
		ThemeUtils.applyTheme(findViewById(android.R.id.content));

		Campus campus = AppSession.getInstance().getCampus();

		Toolbar toolbar = findViewById(ResourceIds2.toolbar);
		setSupportActionBar(toolbar);

		AppLog.initActivity(this);
		getSupportActionBar().setTitle("");

		titleText = findViewById(ResourceIds2.toolbar_title);
		ThemeUtils.styleTitle(titleText);
		titleText.setText("LEVEL STATUS");

		moreInfoLayout = findViewById(ResourceIds2.more_info);
		// Hidden at creation and shown by no code here, though its listener still opens
		// RewardsHowActivity.
		moreInfoLayout.setVisibility(View.GONE);
		moreInfoLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openRewardsHow();
			}
		});

		headerIcon = findViewById(ResourceIds2.header_icon);
		ThemeUtils.tint(headerIcon, ThemeUtils.iconColor());

		currentLevelText = findViewById(ResourceIds2.current_level);
		nextLevelText = findViewById(ResourceIds2.next_level);
		nextLevelText.setTypeface(ThemeUtils.getTypeface());

		// Both labels come from the same level, e.g. level 2 gives "CURRENT (2)" and "NEXT (3)".
		String currentLevel = "CURRENT (" + campus.challenges_level + ")";
		String nextLevel = "NEXT (" + (campus.challenges_level + 1) + ")";
		currentLevelText.setText(currentLevel);
		nextLevelText.setText(nextLevel);
		nextLevelText.setTextColor(ThemeUtils.accentColor());

		levelList = findViewById(ResourceIds2.list);

		// Must run before the adapter is built so rows is non-null when passed to it.
		this.buildStatusRows();

		adapter = new LevelStatusAdapter(this, rows);
		levelList.setAdapter(adapter);
		levelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is offset by the list's header count so it indexes the adapter's
				// items.
				adapter.getItem(position - levelList.getHeaderViewsCount());
			}

		});

		refreshLevelText();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		AppLog.log("onpause level status activity");
		Analytics.complete(AnalyticsEvent.LEVEL_STATUS);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A start event with the level is sent only when a campus exists, while onPause completes
		// the event either way.
		if (AppSession.getInstance().getCampus() != null) Analytics.start(AnalyticsEvent.LEVEL_STATUS, AppSession.getInstance().getCampus().challenges_level);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
