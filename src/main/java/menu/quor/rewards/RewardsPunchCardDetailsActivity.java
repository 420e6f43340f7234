/*
 * Shows the punch card stored in the session as selectedPunchCard: title, subtitle, available
 * reward count, cover image, earn, redeem and other descriptions, applicable locations and a grid
 * of punches. onCreate fills each section and hides any whose text or data is empty, then lays out
 * the punches through the static layoutPunches and sets the spoken progress text. layoutPunches
 * sizes square punch images from the display width and spreads them over three row layouts, taking
 * the card and rows as arguments. onResume and onPause start and complete a PUNCH_CARD_DETAILS
 * analytics event with the card's id.
 */
package menu.quor.rewards;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import garteto.Cafeteria;
import garteto.AnalyticsEvent;
import garteto.Analytics;
import com.squareup.picasso.Picasso;
import garteto.ResourceIds2;
import garteto.AppLog;
import garteto.PunchCard;
import garteto.LayoutIds;
import garteto.Location2;
import garteto.AnimIds;
import garteto.ThemeUtils;
import garteto.AppSession;
import garteto.DataStore;
import garteto.ViewHelper;

public class RewardsPunchCardDetailsActivity extends AppCompatActivity {

	public TextView titleText;
	public LinearLayout progressLayout;
	public LinearLayout row1Layout;
	public LinearLayout row2Layout;
	public LinearLayout row3Layout;
	/**
	 * Set from the session in onCreate; stays null when no card is selected, and onResume then
	 * reports id 0.
	 */
	public PunchCard punchCard = null;

	/**
	 * Returns untouched if the card or any row is null, and ctx must be an Activity because the
	 * display is read through its window manager. Rows are emptied and hidden first, so repeated
	 * calls rebuild instead of appending, and a row becomes visible only once a punch is added to
	 * it.
	 */
	public static void layoutPunches(PunchCard c, final Context ctx, LinearLayout row1, LinearLayout row2, LinearLayout row3, boolean showAnimations) {

		if (c == null || row1 == null || row2 == null || row3 == null) return;

		row1.removeAllViews();
		row2.removeAllViews();
		row3.removeAllViews();

		row1.setVisibility(View.GONE);
		row2.setVisibility(View.GONE);
		row3.setVisibility(View.GONE);

		Display display = ((Activity) ctx).getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		int punchesPerRow = c.getDisplayPunchesPerRow();
		// Margin and padding scale from a 720-pixel reference width; e.g. width 1080 with 5 per
		// row gives margin 13, padding 90 and dim (1080-180-130)/5 = 154, while 4 per row gives
		// margin 21 and dim 183.
		int margin = (punchesPerRow < 5) ? 14 : 9;
		margin = (int) (margin * (width / 720f));
		int padding = (int) (60 * (width / 720f));
		int dim = (width - padding * 2 - (punchesPerRow * margin * 2)) / punchesPerRow;

		// Caps each punch at 300 pixels on wide displays.
		if (dim > 300) dim = 300;


		// This one LayoutParams instance is shared by every punch view.
		lp.width = dim;
		lp.height = dim;
		lp.setMargins(margin, 0, margin, 0);

		for (int i = 0; i < c.number_of_punches; i++) {

			ImageView view = new ImageView(ctx);
			view.setLayoutParams(lp);

			// The first getNumberOfEarnedPunches() slots get the earned image and the rest the
			// empty one; e.g. 3 earned of 10 marks indices 0 to 2.
			if (i + 1 <= c.getNumberOfEarnedPunches()) c.setEarningPunchImageView(view);
			else c.setEmptyPunchImageView(view);

			// Index i goes to row1 below punchesPerRow, to row2 below twice that, and to row3 for
			// everything after, so row3 takes any overflow.
			if (i < punchesPerRow) {
				row1.addView(view);
				row1.setVisibility(View.VISIBLE);
			}
			if (i >= punchesPerRow && i < punchesPerRow * 2) {
				row2.addView(view);
				row2.setVisibility(View.VISIBLE);
			}
			if (i >= punchesPerRow * 2) {
				row3.addView(view);
				row3.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Only runs for the alternate layout; builds a spoken summary such as "You have earned 3
	 * punches of 10 toward your next reward" from the session card, which onCreate has already
	 * checked for null.
	 */
	public void bindProgressText() {

		if (!ViewHelper.useAlternateLayout(getApplicationContext())) return;

		ViewHelper.adjustTitle(titleText, this);
		ViewHelper.makeFocusable(progressLayout);

		PunchCard c = AppSession.getInstance().selectedPunchCard;
		String text = "You have earned " + c.getNumberOfEarnedPunches() + " punches of " + c.number_of_punches + " toward your next reward";
		ViewHelper.setContentDescription(progressLayout, text);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(AnimIds.close_enter, AnimIds.close_exit);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activity_rewards_punch_card_details);
		AppLog.initActivity(this);
		Toolbar toolbar = findViewById(ResourceIds2.toolbar);
		setSupportActionBar(toolbar);

		this.setTitle("");

		titleText = findViewById(ResourceIds2.toolbar_title);
		ThemeUtils.styleTitle(titleText);

		getLayoutInflater();

		titleText.setText("Punch Card".toUpperCase());

		// Without a selected card the screen keeps the generic "PUNCH CARD" title and the other
		// sections and row fields stay unset.
		punchCard = AppSession.getInstance().selectedPunchCard;
		if (punchCard == null) return;

		titleText.setText(punchCard.name.toUpperCase());

		TextView subtitleText = findViewById(ResourceIds2.subtitle);
		if (punchCard.subtitle.length() > 0) subtitleText.setText(punchCard.subtitle);
		else subtitleText.setVisibility(View.GONE);

		TextView availableText = findViewById(ResourceIds2.available_rewards);
		if (punchCard.getNumberOfAvailableRewards() > 0) {
			// Picks singular or plural, e.g. 1 gives "1 Reward Available!" and 2 gives "2 Rewards
			// Available!".
			String reward = ((punchCard.getNumberOfAvailableRewards() == 1) ? " Reward" : " Rewards") + " Available!";
			availableText.setText(punchCard.getNumberOfAvailableRewards() + reward);
			ThemeUtils.styleHighlight(availableText);
			availableText.setTextColor(ThemeUtils.accentColor());
		} else availableText.setVisibility(View.GONE);


		// get image at full device width

		int w = AppLog.getScreenWidth(this);
		// Keeps a 960:540 ratio, e.g. width 1080 gives height 607.
		int h = (int) (w / 960f * 540f);

		ImageView coverImage = findViewById(ResourceIds2.cover_image);
		if (punchCard.getCoverImageUrl().length() > 0) {
			// Picasso loads the image and center-crops it to that size.
			Picasso.get().load(punchCard.getCoverImageUrl()).centerCrop().resize(w, h).into(coverImage);

		} else coverImage.setVisibility(View.GONE);

		LinearLayout earnLayout = findViewById(ResourceIds2.earn_layout);
		TextView earnText = findViewById(ResourceIds2.earn_text);
		if (punchCard.earn_description.length() > 0) earnText.setText(punchCard.earn_description);
		else earnLayout.setVisibility(View.GONE);

		LinearLayout redeemLayout = findViewById(ResourceIds2.redeem_layout);
		TextView redeemText = findViewById(ResourceIds2.redeem_text);
		if (punchCard.redeem_description.length() > 0) redeemText.setText(punchCard.redeem_description);
		else redeemLayout.setVisibility(View.GONE);

		LinearLayout otherLayout = findViewById(ResourceIds2.other_layout);
		TextView otherText = findViewById(ResourceIds2.other_text);
		if (punchCard.other_description.length() > 0) otherText.setText(punchCard.other_description);
		else otherLayout.setVisibility(View.GONE);

		LinearLayout locLayout = findViewById(ResourceIds2.locations_layout);
		TextView locText = findViewById(ResourceIds2.locations_text);
		TextView locTitleText = findViewById(ResourceIds2.locations_title);
		if (punchCard.locationids != null && punchCard.locationids.size() > 0) {

			StringBuilder sb = new StringBuilder();
			Cafeteria c;
			Location2 loc;
			String bullet = "\u2022";
			String cafName;
			String locName;

			for (int i = 0; i < punchCard.locationids.size(); i++) {
				// Ids with no stored location are skipped, and a missing cafeteria just drops the
				// parenthesised name.
				loc = DataStore.getLocation(punchCard.locationids.get(i));
				if (loc == null) continue;
				c = DataStore.getCafeteria(loc.cafeteriaid);

				locName = loc.name;
				cafName = (c != null) ? (" (" + c.getName() + ")") : "";

				sb.append(bullet + " " + locName + cafName);
				// Entries are joined by newlines, with none added after the last id.
				if (i != punchCard.locationids.size() - 1) sb.append("\n");
			}
			locText.setText(sb.toString());

			// The heading's plural form follows the number of ids, including any that were
			// skipped.
			locTitleText.setText(((punchCard.locationids.size() > 1) ? "APPLICABLE LOCATIONS" : "APPLICABLE LOCATION"));

		} else locLayout.setVisibility(View.GONE);

		// Punches display
		row1Layout = findViewById(ResourceIds2.punch_row1);
		// The rows are looked up just before the layout call, which returns early if any of them
		// is null.
		row2Layout = findViewById(ResourceIds2.punch_row2);
		row3Layout = findViewById(ResourceIds2.punch_row3);
		progressLayout = findViewById(ResourceIds2.punch_progress);

		layoutPunches(punchCard, this, row1Layout, row2Layout, row3Layout, true);
		bindProgressText();

		ThemeUtils.applyTheme(findViewById(android.R.id.content));
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {

		super.onPause();
		Analytics.complete(AnalyticsEvent.PUNCH_CARD_DETAILS);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The card's punchid is cast to int, and 0 is sent when no card is selected.
		Analytics.start(AnalyticsEvent.PUNCH_CARD_DETAILS, 0, 0, (punchCard != null) ? (int) punchCard.punchid : 0);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
