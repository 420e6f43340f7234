/*
 * Builds the rewards tab once per view. Each entry row's visibility follows a campus check or a
 * feature flag, and its click goes to the host through OnRewardsListener. A single receiver is
 * registered for both the loyalty-data and the user-updated broadcasts. It calls refresh, which
 * rebuilds points, level and punch-card rows from the session. Tapping a punch card stores it as
 * the session's selectedPunchCard before the host opens punch cards, so that screen can find which
 * card was chosen.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The rewards tab: the user's points and level, the punch cards with the user's progress, and the
 * rows into the challenges, contests, rewards store, points history, level status and invites, each
 * shown where the campus runs it. Home loads the loyalty data when the tab is selected.
 */
public class RewardsFragment extends Fragment {

    public interface OnRewardsListener {
        void openContests();
        void openRewardsStore();
        void openChallenges();
        void openPunchCards();
        void openLevelStatus();
        void openPointsHistory();
        void openReferralFromHome();
    }

    /**
     * Set in onAttach; the host must implement OnRewardsListener or the cast throws.
     */
    public OnRewardsListener listener;
    public TextView pointsText;
    public TextView levelText;
    public LinearLayout punchCardsLayout;
    /**
     * Kept so row() can look rows up after inflation.
     */
    public View rootView;

    public final BroadcastReceiver loyaltyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (OnRewardsListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.fragment_rewards_tab, container, false);
        pointsText = rootView.findViewById(ResourceIds2.rewards_points);
        levelText = rootView.findViewById(ResourceIds2.rewards_level);
        punchCardsLayout = rootView.findViewById(ResourceIds2.rewards_punch_cards);
        // Each row gets its click listener even when hidden; a GONE row takes no touches, so the
        // listener is idle until the row shows.
        row(ResourceIds2.rewards_challenges, Campus.isChallengesEnabled()).setOnClickListener(v -> listener.openChallenges());
        row(ResourceIds2.rewards_contests, Campus.isContestsEnabled()).setOnClickListener(v -> listener.openContests());
        row(ResourceIds2.rewards_store, Campus.isDirectRewardsEnabled()).setOnClickListener(v -> listener.openRewardsStore());
        row(ResourceIds2.rewards_points_history, Campus.isPointsEnabled()).setOnClickListener(v -> listener.openPointsHistory());
        // Level status is gated on challenges, the same check refresh uses for the level text.
        row(ResourceIds2.rewards_level_status, Campus.isChallengesEnabled()).setOnClickListener(v -> listener.openLevelStatus());
        // Shown unless the flag that hides the invite row is set.
        row(ResourceIds2.rewards_referral, !FeatureFlags.hasFeatureWithKey("FEA_MORE_HIDEINVITEFRIENDCELL"))
                .setOnClickListener(v -> listener.openReferralFromHome());
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getActivity());
        // The same receiver is registered under two filters, so either broadcast refreshes the
        // tab. The single unregisterReceiver call in onDestroyView removes both registrations.
        manager.registerReceiver(loyaltyReceiver, new IntentFilter("getloyaltydata"));
        manager.registerReceiver(loyaltyReceiver, new IntentFilter("notification_mediator_user_updated"));
        // Draws from the session at once instead of waiting for a broadcast.
        refresh();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(loyaltyReceiver);
        super.onDestroyView();
    }

    /**
     * Needs rootView, so it only works after onCreateView has inflated it. It returns the row so
     * the caller can chain its click listener.
     */
    private View row(int id, boolean shown) {
        View row = rootView.findViewById(id);
        row.setVisibility(shown ? View.VISIBLE : View.GONE);
        return row;
    }

    // Points, level and punch cards as the session now has them.
    public void refresh() {
        User user = AppSession.getInstance().getUser();
        Campus campus = AppSession.getInstance().getCampus();
        // With no user in the session this shows "0 Points".
        pointsText.setText((user == null ? 0 : user.points) + " Points");
        levelText.setVisibility(Campus.isChallengesEnabled() ? View.VISIBLE : View.GONE);
        // With no campus this shows "Level 0". The text is set even while the view is hidden.
        levelText.setText("Level " + (campus == null ? 0 : campus.challenges_level));
        // Cleared first so each refresh replaces the punch-card rows rather than adding to them.
        // When punch cards are off, the section stays empty.
        punchCardsLayout.removeAllViews();
        if (!Campus.isPunchCardsEnabled()) {
            return;
        }
        for (PunchCard card : AppSession.getInstance().getPunchCards()) {
            TextView row = (TextView) getLayoutInflater().inflate(LayoutIds.row_punch_card, punchCardsLayout, false);
            // Example: a card named "Coffee" with 3 earned of 10 and 1 reward available reads
            // "Coffee: 3 of 10 punches, 1 reward ready". With 0 rewards available the part after
            // the comma is dropped.
            row.setText(card.name + ": " + card.getNumberOfEarnedPunches() + " of " + card.number_of_punches + " punches"
                    + (card.getNumberOfAvailableRewards() > 0 ? ", " + card.getNumberOfAvailableRewards() + " reward ready" : ""));
            row.setOnClickListener(v -> {
                // Stored before the host opens punch cards, so that screen can read which card was
                // tapped.
                AppSession.getInstance().selectedPunchCard = card;
                listener.openPunchCards();
            });
            punchCardsLayout.addView(row);
        }
    }
}
