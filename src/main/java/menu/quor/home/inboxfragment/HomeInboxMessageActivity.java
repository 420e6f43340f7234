/*
 * Swipeable reader for the inbox messages held in AppSession. Each page is an InboxMessageFragment
 * for one message, a row of dots marks the current page, and the toolbar shows that message's
 * title. Selecting a page reports the message as opened through ApiClient, flags it opened locally
 * and starts its analytics timing. A local broadcast named
 * "notification_mediator_messages_updated" makes the pager rebuild its pages and dots, or closes
 * the screen when the list is empty; the same broadcast is sent when the user backs out. The
 * adapter, the dots and the page handlers read the session list afresh on each call, so every
 * count and position follows the list's current contents.
 */
package menu.quor.home.inboxfragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import menu.quor.home.viewpagerhelp.ViewPagerCustomDuration;

import garteto.Analytics;
import garteto.Analytics2;
import garteto.AnalyticsEvent;
import garteto.AnimIds;
import garteto.AppLog;
import garteto.AppSession;
import garteto.ApiClient;
import androidx.core.content.ContextCompat;
import garteto.DrawableIds;
import androidx.fragment.app.FragmentPagerAdapter;
import garteto.InboxMessage;
import garteto.LayoutIds;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;
import garteto.ResourceIds2;
import garteto.ThemeUtils;
import garteto.ViewAnimations;
import garteto.ViewHelper;

import singletons.MyApplication;

public class HomeInboxMessageActivity extends AppCompatActivity implements InboxMessageFragment.OnInboxMessageInteractionListener, ViewPager.OnPageChangeListener {

    public boolean fromHome = true;

    public TextView titleView;
    public ViewPagerCustomDuration viewPager;
    public LinearLayout footerLayout;
    public LinearLayout dotsLayout;
    public InboxPagerAdapter pagerAdapter;
    /**
     * Number of dots built by createDots; onPageSelected does nothing when this no longer matches
     * dots.length.
     */
    public int dotCount;
    /**
     * One indicator per page, rebuilt by createDots; a dot's index equals its pager position.
     */
    public ImageView[] dots;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Guards against a selection made before the dots exist or beyond them, for example when
        // the list grew after the dots were built.
        if (dots == null || position >= dots.length)
            return;

        if (dots.length != dotCount)
            return;

        // Every dot is reset to inactive first and only the selected one is highlighted below, so
        // at most one stays active. When the list is empty or shorter than the position, none is
        // active.
        for (int i = 0; i < dotCount; i++) {
            dots[i].setImageDrawable(ContextCompat.getDrawable(this, DrawableIds.dotInactive));
            dots[i].clearColorFilter();
        }

        if (AppSession.getInstance().getInboxMessages() == null || AppSession.getInstance().getInboxMessages().size() == 0)
            return;

        if (position >= AppSession.getInstance().getInboxMessages().size())
            return;

        InboxMessage inboxMessage = AppSession.getInstance().getInboxMessages().get(position);
        if (inboxMessage != null) {
            String title = (inboxMessage.title != null ? inboxMessage.title : "");
            AppLog.debug("onPageSelected - " + title);

            showTitle(title);

            // Every selection reports the message as opened, including messages opened before.
            // is_opened is set on the session's own message object.
            ApiClient apiClient = new ApiClient(null);
            apiClient.openedMessage(inboxMessage.inboxid);
            inboxMessage.is_opened = 1;
        }

        AppLog.debug("page changed to " + (position + 1));
        highlightDot(position);

        if(inboxMessage != null) {
            // Starts timing tagged with the selected message's id; onPause completes the
            // INBOX_MESSAGE event.
            Analytics.start(AnalyticsEvent.INBOX_MESSAGE, (int) inboxMessage.inboxid);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }


    /**
     * Runs on each "notification_mediator_messages_updated" local broadcast while it is
     * registered, which is from onCreate to onDestroy.
     */
    public final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.log("received callback from mInboxMessageReceiver inbox message activity - "
                    + AppSession.getInstance().getInboxMessages().size());

            // An empty list leaves nothing to page through, so the screen closes with the standard
            // transition.
            if (AppSession.getInstance().getInboxMessages().size() == 0) {
                finish();
                overridePendingTransition(AnimIds.enter, AnimIds.exit);
                return;
            }

            if (pagerAdapter != null) {
                // re-show the messages again
                pagerAdapter.refreshFragments();
                // The dots are rebuilt after the pages so that their count matches the new
                // getCount().
                refreshDots(HomeInboxMessageActivity.this);
            }
        }
    };

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(AnimIds.enter, AnimIds.exit);

        // Announces on the same action the receiver above listens to, so other registered screens
        // can refresh. A failure to send is ignored and does not stop the screen from leaving.
        try {
            Intent intent = new Intent("notification_mediator_messages_updated");
            LocalBroadcastManager.getInstance(MyApplication.getAppContext()).sendBroadcast(intent);

        } catch (Exception e) {

        }
    }


    /**
     * Pager adapter over the session's message list. Pages are created by message id, and
     * fragments keeps the instances created through it.
     */
    public class InboxPagerAdapter extends FragmentPagerAdapter {

        public ArrayList<InboxMessageFragment> fragments = new ArrayList<InboxMessageFragment>();
        /**
         * Set by getItem. The next getCount call clears the flag and then calls
         * notifyDataSetChanged. Clearing it first stops the nested getCount call that this
         * notification makes from notifying again.
         */
        public boolean dataChanged = false;


        public InboxPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            if (dataChanged) {
                dataChanged = false;
                notifyDataSetChanged();
            }

            // A null or empty list gives zero pages.
            if (AppSession.getInstance().getInboxMessages() == null || AppSession.getInstance().getInboxMessages().size() == 0) {
                return 0;
            }

            return AppSession.getInstance().getInboxMessages().size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public Fragment getItem(int position) {
            List<InboxMessage> messages = AppSession.getInstance().getInboxMessages();
            // With no list, or a position out of range, this returns a fragment for id 0 instead
            // of failing. Only in-range creations set dataChanged and are kept in fragments.
            if (messages != null && position < messages.size()) {

                dataChanged = true;

                InboxMessageFragment inboxMessageFragment = InboxMessageFragment.newInstance(
                        AppSession.getInstance().getInboxMessages().get(position).inboxid);

                fragments.add(inboxMessageFragment);

                return inboxMessageFragment;
            }

            return InboxMessageFragment.newInstance(0);
        }

        // A page stays with its message: when the list changes, the pages move with their
        // messages, and those of messages no longer there go.
        @Override
        public long getItemId(int position) {
            return AppSession.getInstance().getInboxMessages().get(position).inboxid;
        }

        @Override
        public int getItemPosition(Object object) {
            // The id is read from the argument key that InboxMessageFragment.newInstance sets; any
            // negative lookup result becomes POSITION_NONE.
            long inboxid = ((Fragment) object).getArguments().getLong("message_inboxid");
            int position = InboxMessage.getPositionInArray(InboxMessage.getInboxMessageFromArray(inboxid));
            return position < 0 ? POSITION_NONE : position;
        }

        public void refreshFragments() {
            // Rebuilds the fragment list from the current session list, then notifies the pager,
            // which asks getItemPosition again for each live page.
            fragments.clear();

            for (InboxMessage inboxMessage : AppSession.getInstance().getInboxMessages()) {
                InboxMessageFragment inboxMessageFragment = InboxMessageFragment.newInstance(inboxMessage.inboxid);
                fragments.add(inboxMessageFragment);
            }

            notifyDataSetChanged();
        }
    }

    public void setupAccessibility() {

        // The title adjustment applies only when the alternate layout is in use.
        if (!ViewHelper.useAlternateLayout(getApplicationContext())) {
            return;
        }

        ViewHelper.adjustTitle(titleView, this);
    }

    public void setTitleSafe(String t) {
        if (t == null) {
            return;
        }

        showTitle(t);
    }

    /**
     * Makes only the given dot active and pulses it. Other dots are left as they are, so callers
     * reset them first.
     */
    public final void highlightDot(int position) {
        if (dots == null || position >= dots.length)
            return;

        dots[position].setImageDrawable(ContextCompat.getDrawable(HomeInboxMessageActivity.this, DrawableIds.dotActive));
        ViewAnimations.animatePulse(dots[position]);
    }

    public static void refreshDots(HomeInboxMessageActivity activity) {
        activity.createDots();
    }

    public final void createDots() {
        if (pagerAdapter == null)
            return;

        // The count comes from the adapter, which reads the session list, so the dots match the
        // pages. With zero pages the old dots are left in place.
        dotCount = pagerAdapter.getCount();
        if (dotCount == 0)
            return;

        if (dotsLayout != null)
            dotsLayout.removeAllViews();

        AppLog.debug("dots count = " + dotCount);

        dots = new ImageView[dotCount];

        for (int i = 0; i < dotCount; i++) {
            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(ContextCompat.getDrawable(this, DrawableIds.dotInactive));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
            );

            // setMargins takes pixels, so the spacing is 24 px on each side at any screen density.
            params.setMargins(24, 0, 24, 0);

            dotsLayout.addView(dots[i], params);
        }

        // Called after the pager has its adapter, so the current item marks the starting dot.
        highlightDot(viewPager.getCurrentItem());
    }

    public void showTitle(String titleString) {
        // Null becomes empty so that toUpperCase cannot fail.
        if (titleString == null)
            titleString = "";

        titleView.setText(titleString.toUpperCase());
    }

    /**
     * Message named by the launching intent's "inboxid" extra; onResume moves the pager to it.
     */
    public InboxMessage currentMessage = null;

    /**
     * Id from the launching intent, 0 when absent; it tags the analytics timing started in
     * onResume.
     */
    public long inboxId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.inboxMessageActivity);

        Toolbar toolbar = findViewById(ResourceIds2.toolbar);
        setSupportActionBar(toolbar);
        AppLog.initActivity(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setTitle("");

        titleView = findViewById(ResourceIds2.toolbarTitle);
        ThemeUtils.styleTitle(titleView);
        titleView.setText("");

        setIntent(getIntent());

        AppLog.log("Inbox Message Activity OnCreate | " + AppSession.getInstance().getInboxMessages().size());

        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity, including while it is in the background.
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter("notification_mediator_messages_updated"));

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            fromHome = extras.getBoolean("fromHome");
            inboxId = extras.getLong("inboxid");
            currentMessage = InboxMessage.getInboxMessageFromArray(inboxId);
            setTitleSafe(currentMessage != null && currentMessage.title != null ? currentMessage.title : "");


            // The pager starts on page 0 and raises onPageSelected only when the item changes, so
            // landing on the first page reports nothing. When isFirstMessageInArray accepts the
            // id, the message is therefore marked opened here directly.
            if (InboxMessage.isFirstMessageInArray(inboxId)) {
                ApiClient apiClient = new ApiClient(null);
                apiClient.openedMessage(currentMessage.inboxid);
                currentMessage.is_opened = 1;
            }
        }

        footerLayout = findViewById(ResourceIds2.footerLayout);
        dotsLayout = findViewById(ResourceIds2.dotsLayout);

        // With more than 10 messages the dot footer is hidden. INVISIBLE keeps its space, so the
        // layout does not shift.
        int visibility = (AppSession.getInstance().getInboxMessages().size() > 10) ? View.INVISIBLE : View.VISIBLE;
        footerLayout.setVisibility(visibility);

        pagerAdapter = new InboxPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(ResourceIds2.viewPager);
        viewPager.setScrollDurationFactor(1.3);
        // Keeps two pages on each side of the current one alive, so neighbouring messages are
        // built before the user swipes to them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);

        // Runs after setAdapter so that getCount and getCurrentItem reflect the new adapter.
        createDots();

        Analytics2.logEvent("viewed_message", this);

        setupAccessibility();


        ThemeUtils.applyTheme((ViewGroup)findViewById(android.R.id.content));
    }

    @Override
    public void onDestroy() {
        try {
            // Wrapped so that a failed unregister is logged and onDestroy still completes.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        } catch (Exception ex) {
            AppLog.debug(ex.getMessage());
        }

        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        AppLog.debug("Inbox Message activity, on new intent");
        // Only replaces the stored intent; inboxId and currentMessage keep the values read in
        // onCreate.
        setIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Completes the timing started in onResume or onPageSelected.
        Analytics.complete(AnalyticsEvent.INBOX_MESSAGE);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.start(AnalyticsEvent.INBOX_MESSAGE, (int) inboxId);

        AppLog.log("inbox msg onResume | " + AppSession.getInstance().getInboxMessages().size());

        int position = -1;
        if (currentMessage != null) {
            // The position is looked up against the current list on every resume rather than
            // stored.
            position = InboxMessage.getPositionInArray(currentMessage);
        }

        if (position > -1) {
            try {
                // Moving to a nonzero page fires onPageSelected, which marks that message opened
                // and highlights its dot. A failure here is logged, and the pager stays where it
                // was.
                viewPager.setCurrentItem(position);
            } catch (Exception e) {
                AppLog.logException(e);
                AppLog.debug("view pager crashed setting position of message");
            }
        }

        if (pagerAdapter != null) {
            // Makes the pager check its pages against the session list again, dropping any page
            // whose message has gone.
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
