/*
 * Shows a three-tab contest screen whose pages are ContestFragment instances, with the user's
 * point balance from the session shown beside the title. onCreate builds the pager and asks
 * ApiClient for contests. The receivers are registered in onResume and removed in onPause, and
 * they turn the "getcontests" and "submitcontestentry" actions into refreshFragments calls on
 * every kept fragment. A contest tapped in a fragment arrives at onContestSelected, which checks
 * the user's points, asks for confirmation and submits the entry. A failed submit shows a message
 * and asks for the contest list again.
 */
package menu.quor.rewards;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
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

import menu.quor.home.viewpagerhelp.ViewPagerCustomDuration;

import garteto.AnimIds;
import garteto.ApiClient;
import garteto.AppLog;
import garteto.AppSession;
import garteto.Analytics;
import garteto.AnalyticsEvent;
import garteto.User;
import garteto.Contest;
import androidx.fragment.app.FragmentPagerAdapter;
import garteto.LayoutIds;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import garteto.ResourceIds2;
import garteto.ThemeUtils;
import garteto.ViewHelper;

/**
 * Fragments reach this activity through ContestFragment.Listener, so every contest tap ends up in
 * onContestSelected below.
 */
public class ContestsStoreActivity extends AppCompatActivity implements ContestFragment.Listener {

    //
    // stores fragments
    //
    public class ContestsPagerAdapter extends FragmentPagerAdapter
    {
        /**
         * Lists each fragment the pager uses so refreshFragments can reach it. A fragment made by
         * getItem is added there and then found by the contains check in instantiateItem, so it is
         * listed once.
         */
        public ArrayList<ContestFragment> fragments = new ArrayList<>();

        public ContestsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The page count is fixed at three. getPageTitle covers positions 0 to 2, and getItem
            // passes the same position to ContestFragment.newInstance.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            String title = "";

            // Positions 0, 1 and 2 map to the three tab labels; any other position returns the
            // empty string set above.
            switch (position)
            {
                case 0: // active
                    title = "ACTIVE";
                    break;
                case 1: // completed
                    title = "COMPLETE";
                    break;
                case 2: // my contests
                    title = "MY CONTESTS";

                default:
                    break;
            }
            return title;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A recreated screen's pager gets its saved fragments back without getItem, so they
            // are kept here too.
            Object fragment = super.instantiateItem(container, position);
            if (!fragments.contains(fragment)) fragments.add((ContestFragment) fragment);
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {

            // FragmentPagerAdapter calls this only when its FragmentManager holds no fragment for
            // the position yet.
            final ContestFragment fragment = ContestFragment.newInstance(position);
            fragments.add(fragment);
            return fragment;
        }

        /**
         * Refreshes only fragments that have already been created or restored. Pages never
         * instantiated are not in the list and are skipped.
         */
        public void refreshFragments()
        {
            for (ContestFragment fragment : fragments)
            {
                fragment.refreshData();
            }
        }
    }

    public ContestsPagerAdapter pagerAdapter;

    public ViewPagerCustomDuration viewPager;

    //
    // broadcast receivers
    //
    public final BroadcastReceiver getContestsFailedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.debug("received callback from mGetContestsFailedReceiver rewards activity");
            String message = intent.getStringExtra("message");
            // Only a non-empty "message" extra is shown. An absent or empty one is dropped
            // silently, whereas a failed submit falls back to a default text.
            if (message != null && !message.equalsIgnoreCase("")) {
                AppLog.showMessage(message);
            }
        }
    };

    public final BroadcastReceiver submitEntryFailedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.debug("received callback from mSubmitEntryFailedReceiver rewards activity");
            String message = intent.getStringExtra("message");
            // A missing or empty message is replaced by this fixed text, so a failed entry always
            // shows something to the user.
            if (message == null || message.equalsIgnoreCase("")) {
                message = "There was an error entering this contest.";
            }

            AppLog.showMessage(message);

            // Requests the contest list again, with this activity as the client's context, after
            // the entry failed.
            ApiClient apiClient = new ApiClient(ContestsStoreActivity.this);
            apiClient.getContests();
        }
    };

    public final BroadcastReceiver getContestsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.debug("received callback from mGetContestsReceiver rewards activity");
            // Forwards to refreshContestLists, which refreshes every kept fragment through the
            // adapter.
            ContestsStoreActivity.reloadContests(ContestsStoreActivity.this);
        }
    };

    public final BroadcastReceiver submitEntryGetContestsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.debug("received callback from mSubmitEntryGetContestsReceiver rewards activity");
            ContestsStoreActivity.reloadContests(ContestsStoreActivity.this);

            // Looks the view up again if the field has not been filled yet, so the setText below
            // has a view to write to.
            if (pointsText == null) {
                pointsText = findViewById(ResourceIds2.pointsText);
            }

            // The raw point count has to be written first, because the next line reads the value
            // back from this same view. A user with 120 points shows "120" at this step.
            pointsText.setText("" + AppSession.getInstance().getUser().points);

            // The description is built from the text just written. For 120 points it reads "You
            // have 120 points available to spend".
            ViewHelper.setContentDescription(pointsText, "You have " + AppLog.textOf(pointsText) + " points available to spend");
        }
    };

    /**
     * These static helpers take the activity explicitly. The receivers and the dialog button call
     * through them instead of calling the instance methods directly.
     */
    public static void reloadContests(ContestsStoreActivity contestStoreActivity) {
        contestStoreActivity.refreshContestLists();
    }

    public static void submitContestEntry(ContestsStoreActivity contestStoreActivity, Contest contest) {
        contestStoreActivity.enterContest(contest);
    }

    public TextView pointsText;
    public ImageView pointsIcon;
    public TextView titleText;

    public void updatePointsDisplay() {

        // On the default layout this returns before touching any view. Only the alternate layout
        // adjusts the title and sets the accessibility description.
        if (!ViewHelper.useAlternateLayout(getApplicationContext()))
        {
            return;
        }

        ViewHelper.adjustTitle(titleText, this);

        ViewHelper.setContentDescription(pointsText, "You have " + AppLog.textOf(pointsText) + " points available to spend");

    }

    public final void enterContest(Contest contest) {
        ApiClient api = new ApiClient(this);
        // Sends only the contest id. The outcome is handled by the receivers registered for
        // "submitcontestentry" and "submitcontestentry_FAILED".
        api.submitContestEntry(contest.contestid);
    }

    public final void refreshContestLists() {
        // Needs pagerAdapter, which is set in onCreate before onResume registers the receivers
        // that call this method.
        pagerAdapter.refreshFragments();
    }

    @Override
    public void onContestSelected(final Contest contest) {

        // A null contest is ignored without a message.
        if (contest == null) {
            return;
        }

        // check if user has enough points to enter contest
        if (contest.points_per_entry > AppSession.getInstance().getUser().points) {

            // not enough points to enter contest
            AppLog.showMessage("Sorry, you do not have enough points to enter this contest.");

            return;
        }

        // Getting here means points are at least points_per_entry, because the check above is
        // strictly greater-than. A user with exactly 50 points can enter a 50-point contest.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Concatenating with "" gives setTitle a String even when title is null.
        builder.setTitle("" + contest.title)

                .setMessage("Enter this contest for " + contest.points_per_entry + " points?")
                .setPositiveButton("Enter", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Only the positive button submits. No points are subtracted here; the
                        // shown count is rewritten from the session user when the submit broadcast
                        // arrives.
                        ContestsStoreActivity.submitContestEntry(ContestsStoreActivity.this, contest);

                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                    }
                });

        final AlertDialog dialog = builder.create();

        // The button colours are applied in onShow, because the dialog's buttons are only
        // available once it is shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ThemeUtils.getPositiveColor());
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ThemeUtils.getNegativeColor());
            }
        });

        // The soft input mode is set on the dialog window before show so that it applies from the
        // first display.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back on the second or third tab first scrolls to tab 0. Only back on tab 0 leaves the
        // screen.
        if (viewPager.getCurrentItem() != 0)
        {
            viewPager.setCurrentItem(0, true);
        }
        else
        {
            super.onBackPressed();
            finish();
            // The back animation pair is applied right after finish so it replaces the default
            // exit transition.
            overridePendingTransition(AnimIds.exitBack, AnimIds.enterBack);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.contestsStore);
        ThemeUtils.applyTheme(findViewById(android.R.id.content));
        Toolbar toolbar = findViewById(ResourceIds2.toolbar);
        setSupportActionBar(toolbar);
        AppLog.initActivity(this);

        ActionBar ab = getSupportActionBar();
        // Clears the action bar title; the visible title is titleText inside the toolbar.
        ab.setTitle("");
        titleText = findViewById(ResourceIds2.titleText);
        ThemeUtils.styleTitle(titleText);
        titleText.setText("CONTESTS");

        User user = AppSession.getInstance().getUser();

        // setup store points
        pointsText = findViewById(ResourceIds2.pointsText);
        // The balance is shown as plain text; concatenating with "" converts the int.
        pointsText.setText("" + user.points);

        pointsIcon = findViewById(ResourceIds2.pointsIcon);
        ThemeUtils.tint(pointsIcon, ThemeUtils.accentColor());
        pointsText.setTextColor(ThemeUtils.accentColor());

        // setup tab viewpager
        pagerAdapter = new ContestsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        viewPager = findViewById(ResourceIds2.viewPager);
        viewPager.setScrollDurationFactor(1.3);
        // With three pages, a limit of 2 keeps every page attached from any position. That way
        // refreshFragments reaches all created pages.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = findViewById(ResourceIds2.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        // The 3dp indicator height is converted to pixels and truncated. A density of 2.0 gives 6
        // px; a density of 1.5 gives 4.5, which truncates to 4.
        tabLayout.setSelectedTabIndicatorHeight((int) (3 * getResources().getDisplayMetrics ().density));
        ThemeUtils.styleTabLayout(tabLayout);

        // load contests; the client gets this activity only when none are loaded yet
        if (AppSession.getInstance().getContestList().size() == 0) {
            ApiClient apiClient = new ApiClient(this);
            apiClient.getContests();
        } else {
            // The request is still made when contests are already in the session, so the list is
            // refetched on every visit.
            ApiClient apiClient = new ApiClient(null);
            apiClient.getContests();
        }

        // Runs last so that titleText and pointsText are already found and filled.
        updatePointsDisplay();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        AppLog.debug("onpause menu activity");

        // These unregistrations mirror the registrations in onResume. A broadcast sent while the
        // screen is paused is not received here.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(getContestsReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(getContestsFailedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(submitEntryGetContestsReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(submitEntryFailedReceiver);

        // log analytics
        Analytics.complete(AnalyticsEvent.CONTESTS);
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Clears any earlier registration first so each receiver is registered only once. Any
            // exception is logged and registration still goes ahead.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(getContestsReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(getContestsFailedReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(submitEntryGetContestsReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(submitEntryFailedReceiver);
        } catch (Exception e) {
            AppLog.logException(e);
            AppLog.debug("exception unregistering in rewards store activity");
        }

        // There is one success action and one _FAILED action for each request type: the contest
        // fetch and the entry submission.
        LocalBroadcastManager.getInstance(this).registerReceiver(getContestsReceiver, new IntentFilter("getcontests"));
        LocalBroadcastManager.getInstance(this).registerReceiver(getContestsFailedReceiver, new IntentFilter("getcontests_FAILED"));
        LocalBroadcastManager.getInstance(this).registerReceiver(submitEntryGetContestsReceiver, new IntentFilter("submitcontestentry"));
        LocalBroadcastManager.getInstance(this).registerReceiver(submitEntryFailedReceiver, new IntentFilter("submitcontestentry_FAILED"));

        // log analytics
        Analytics.start(AnalyticsEvent.CONTESTS);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }
}
