/*
 * Shows a two-tab challenge screen, Active and Completed, built from ChallengeFragment pages, and
 * opens the profile, payment methods, contests and referral screens through the navigator
 * callbacks. onCreate asks ApiClient for challenges. A "getchallenges" broadcast, received only
 * between onResume and onPause, rebuilds the tab titles, refreshes every kept fragment and
 * restyles the tabs. The tab titles carry counts taken from the session challenge list. Computing
 * those counts is also what replaces ChallengeFragment's shared challenge list, so title refresh
 * has to come before fragment refresh. Point views follow the session user and are hidden when the
 * points feature flag is off.
 */
package menu.quor.rewards;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import menu.quor.home.viewpagerhelp.ViewPagerCustomDuration;
import menu.quor.more.ReferralActivity;
import menu.quor.more.paymentmethods.PaymentMethodsActivity;
import menu.quor.profile.ProfileActivity;

import garteto.AnimIds;
import garteto.Analytics;
import garteto.AnalyticsEvent;
import garteto.AppLog;
import garteto.AppSession;
import garteto.User;
import garteto.Challenge;
import garteto.FeatureFlags;
import androidx.fragment.app.FragmentPagerAdapter;
import garteto.LayoutIds;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import garteto.ResourceIds2;
import garteto.ThemeUtils;
import garteto.ViewHelper;
import garteto.ApiClient;

/**
 * Fragments call back through ChallengesNavigator; the four open* methods below are its targets.
 */
public class RewardsChallengesActivity extends AppCompatActivity implements ChallengeFragment.ChallengesNavigator {
    //
    // stores fragments
    //
    public class ChallengesPagerAdapter extends FragmentPagerAdapter
    {
        /**
         * Lists every fragment the pager uses, whether made by getItem or restored in
         * instantiateItem, so refreshFragments can reach each one.
         */
        public ArrayList<ChallengeFragment> fragments = new ArrayList<>();

        public ChallengesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // There are two pages, Active and Completed, matching the two cases in getPageTitle.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            String title = "";

            // Both counts are recomputed on every title request. With 5 challenges, 3 open and 1
            // completed, the titles are "Active (3)" and "Completed (1)". A count of 0 adds no
            // suffix, so the title is just "Completed".
            int numActive = countActive();
            int numCompleted = countCompleted();

            String activeNum = "";
            if (numActive > 0) {
                activeNum = " (" + numActive + ")";
            }
            String completedNum = "";
            if (numCompleted > 0) {
                completedNum = " (" + numCompleted + ")";
            }

            switch (position) {
                case 0: // active
                    title = "Active" + activeNum;
                    break;
                case 1: // completed
                    title = "Completed" + completedNum;
                    break;
                default:
                    break;
            }

            // Restyles the activity's tabLayout on every title request. onCreate assigns that
            // field just before setupWithViewPager first asks for titles.
            ThemeUtils.styleTabLayout(RewardsChallengesActivity.this.tabLayout);

            return title;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A recreated screen's pager gets its saved fragments back without getItem, so they
            // are kept here too.
            Object fragment = super.instantiateItem(container, position);
            if (!fragments.contains(fragment)) fragments.add((ChallengeFragment) fragment);
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {

            // The position, 0 or 1, tells the fragment which tab it fills.
            final ChallengeFragment fragment = ChallengeFragment.newInstance(position);
            fragments.add(fragment);
            return fragment;
        }

        /**
         * This has a side effect. Each call hands ChallengeFragment a fresh list of clones of
         * every session challenge. The total counts the open ones (is_disabled == 0 and
         * is_completed == 0), those the Active tab lists. A null or empty list returns 0 and
         * leaves ChallengeFragment's list untouched.
         */
        public final int countActive()
        {
            int total = 0;
            if (AppSession.getInstance().getChallengeList() != null && AppSession.getInstance().getChallengeList().size() != 0) {

                final List<Challenge> challenges = new ArrayList<>();
                for (final Challenge challenge : AppSession.getInstance().getChallengeList())
                {
                    Challenge clone = challenge.clone();
                    challenges.add(clone);
                    if (clone.is_disabled == 0 && clone.is_completed == 0) {
                        total++;
                    }
                }
                ChallengeFragment.setChallenges(challenges);
            }
            return total;
        }

        public final int countCompleted()
        {
            int total = 0;

            // Reads the session list directly, without cloning it. A challenge counts only when
            // is_disabled == 0 and is_completed == 1. A disabled challenge is counted in neither
            // tab.
            List<Challenge> challenges = AppSession.getInstance().getChallengeList();
            if (challenges != null && AppSession.getInstance().getChallengeList().size() != 0) {
                for (int i = 0; i < AppSession.getInstance().getChallengeList().size(); i++) {
                    Challenge item = AppSession.getInstance().getChallengeList().get(i);

                    if (item.is_disabled == 0 && item.is_completed == 1) {
                        // add to total
                        total++;
                    }
                }
            }
            return total;
        }

        public void refreshFragments()
        {
            for (ChallengeFragment fragment : fragments)
            {
                fragment.refreshData();
            }

            // Restyles the tabs after the fragments have refreshed their data.
            RewardsChallengesActivity.this.refreshTabLayout();
        }
    }

    public ChallengesPagerAdapter pagerAdapter;

    public ViewPagerCustomDuration viewPager;

    //
    // challenges broadcast receivers
    //
    public final BroadcastReceiver getChallengesFailedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.debug("received callback from mGetChallengesFailedReceiver rewards activity");
            String message = intent.getStringExtra("message");
            if (message != null && !message.equalsIgnoreCase("")) {
                AppLog.showMessage(message);
            }
        }
    };

    public final BroadcastReceiver getChallengesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.debug("received callback from mGetChallengesReceiver rewards activity");
            // Goes through refreshTabTitles, which rebuilds the titles before it refreshes the
            // fragments.
            RewardsChallengesActivity.reloadChallenges(RewardsChallengesActivity.this);
        }
    };

    public static void reloadChallenges(RewardsChallengesActivity rewardsActivity) {
        rewardsActivity.refreshTabTitles();
    }

    public static void handleChallenges(List<Challenge> challenges) {
    }

    private void showAccountDisabled() {

        // display popup
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Account Disabled");
        builder.setMessage("Please contact support.");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Not cancelable, so the back key and a tap outside the dialog do not close it; only Ok
        // does.
        builder.setCancelable(false);
        builder.show();
    }

    private void refreshTabTitles() {

        // get titles of each tab
        CharSequence activeTitle = pagerAdapter.getPageTitle(0);
        CharSequence completedTitle = pagerAdapter.getPageTitle(1);

        if (activeTitle != null || completedTitle != null || tabLayout == null || tabLayout.getTabCount() == 2) {
            tabLayout.getTabAt(0).setText(activeTitle);
            tabLayout.getTabAt(1).setText(completedTitle);
        }

        // refresh fragments and notify pager adapter of the new tab titles
        pagerAdapter.refreshFragments();
        // Tells the pager its data changed after the fragments have refreshed.
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void openProfile() {
        // The extra "shouldSlideBack" is set to true for the profile screen.
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra("shouldSlideBack", true);
        startActivity(intent);
        overridePendingTransition(AnimIds.enterForward, AnimIds.exitForward);
    }

    @Override
    public void openPaymentMethods() {
        // A user flagged is_disabled == 1 gets the popup instead of the payment screen.
        if (AppSession.getInstance().getUser().is_disabled == 1) {
            showAccountDisabled();
        } else {
            Intent intent = new Intent(this, PaymentMethodsActivity.class);
            // The extra "fromCheckout" is set to true for the payment methods screen.
            intent.putExtra("fromCheckout", true);
            startActivity(intent);
            overridePendingTransition(AnimIds.enterForward, AnimIds.exitForward);
        }
    }

    public ImageView pointsIcon;
    public TextView pointsText;
    public TextView titleText;

    public void updatePointsDisplay() {

        // Same pattern as on the contests screen. Only the alternate layout gets the adjusted
        // title and a description, and this description has no "available to spend" ending.
        if (!ViewHelper.useAlternateLayout(getApplicationContext()))
        {
            return;
        }

        ViewHelper.adjustTitle(titleText, this);
        ViewHelper.setContentDescription(pointsText, "You have " + AppLog.textOf(pointsText) + " points");
    }

    public void refreshTabLayout() {
        // Looks the tab layout up by id instead of using the tabLayout field.
        ThemeUtils.styleTabLayout(findViewById(ResourceIds2.tabLayout));
    }

    @Override
    public void openContests() {
        // Opens the contests screen without extras, using the forward animation pair.
        Intent intent = new Intent(this, ContestsStoreActivity.class);
        startActivity(intent);
        overridePendingTransition(AnimIds.enterForward, AnimIds.exitForward);
    }

    @Override
    public void openReferral() {
        Intent intent = new Intent(this, ReferralActivity.class);
        intent.putExtra("shouldSlideBack", true);
        startActivity(intent);
        overridePendingTransition(AnimIds.enterForward, AnimIds.exitForward);
    }

    public TabLayout tabLayout;

    @Override
    public void onBackPressed() {
        // Back on the Completed tab returns to Active first; back on Active leaves the screen.
        if (viewPager.getCurrentItem() != 0)
        {
            viewPager.setCurrentItem(0, true);
        }
        else
        {
            super.onBackPressed();
            finish();
            overridePendingTransition(AnimIds.exitBack, AnimIds.enterBack);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.rewardsChallenges);
        ThemeUtils.applyTheme(findViewById(android.R.id.content));
        Toolbar toolbar = findViewById(ResourceIds2.toolbar);
        setSupportActionBar(toolbar);
        AppLog.initActivity(this);

        ActionBar ab = getSupportActionBar();
        ab.setTitle("");

        titleText = findViewById(ResourceIds2.titleText);
        ThemeUtils.styleTitle(titleText);
        titleText.setText("CHALLENGES");

        User user = AppSession.getInstance().getUser();

        // setup store points
        pointsText = findViewById(ResourceIds2.pointsText);
        pointsIcon = findViewById(ResourceIds2.pointsIcon);
        pointsText.setText("" + user.points);
        ThemeUtils.tint(pointsIcon, ThemeUtils.accentColor());
        pointsText.setTextColor(ThemeUtils.accentColor());

        // hide points views if points are disabled
        FeatureFlags.hideIfPointsDisabled(pointsText);
        FeatureFlags.hideIfPointsDisabled(pointsIcon);

        // setup tab viewpager
        pagerAdapter = new ChallengesPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        viewPager = findViewById(ResourceIds2.viewPager);
        viewPager.setScrollDurationFactor(1.3);
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        tabLayout = findViewById(ResourceIds2.tabLayout);
        // autoRefresh is false, so the tabs are not rebuilt when the adapter changes. That is why
        // refreshTabTitles sets each tab's text by hand.
        tabLayout.setupWithViewPager(viewPager, false);
        tabLayout.setSelectedTabIndicatorHeight((int) (3 * getResources().getDisplayMetrics ().density));
        ThemeUtils.styleTabLayout(tabLayout);

        // load challenges
        ApiClient apiClient;
        // Passes this activity to the client only when the session has no challenges (null or
        // empty). Otherwise the list is still refetched with a null context.
        if (AppSession.getInstance().getChallengeList() == null || AppSession.getInstance().getChallengeList().size() == 0) {
            apiClient = new ApiClient(this);
        } else {
            apiClient = new ApiClient(null);
        }
        apiClient.getChallenges();

        updatePointsDisplay();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        AppLog.debug("onpause challenges activity");

        // These unregistrations mirror onResume, so challenge broadcasts sent while the screen is
        // paused are not received here.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(getChallengesReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(getChallengesFailedReceiver);

        // log analytics
        Analytics.complete(AnalyticsEvent.CHALLENGES);
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Clears any earlier registration first so each receiver is registered only once.
            // Exceptions are logged and registration still goes ahead.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(getChallengesReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(getChallengesFailedReceiver);
        } catch (Exception e) {
            AppLog.logException(e);
            AppLog.debug("exception unregistering in rewards challenges activity");
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(getChallengesReceiver, new IntentFilter("getchallenges"));
        LocalBroadcastManager.getInstance(this).registerReceiver(getChallengesFailedReceiver, new IntentFilter("getchallenges_FAILED"));

        // log analytics
        Analytics.start(AnalyticsEvent.CHALLENGES);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }
}
