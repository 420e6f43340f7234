/*
 * Shows a three-page walkthrough of RewardsFragment pages with a row of dot indicators below the
 * pager. createDots builds one dot per page in stepsLayout and highlights the first. Because the
 * activity is the pager's page-change listener, onPageSelected resets every dot and then
 * highlights the selected one. Analytics timing runs from onResume to onPause, and a view event is
 * logged on each onCreate.
 */
package menu.quor.rewards;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import menu.quor.home.viewpagerhelp.ViewPagerCustomDuration;

import garteto.AnimIds;
import garteto.Analytics;
import garteto.AnalyticsEvent;
import garteto.Analytics2;
import garteto.AppLog;
import garteto.AppSession;
import androidx.core.content.ContextCompat;
import garteto.DrawableIds;
import androidx.fragment.app.FragmentPagerAdapter;
import garteto.LayoutIds;
import androidx.viewpager.widget.ViewPager;
import garteto.ResourceIds2;
import garteto.ThemeUtils;
import garteto.ViewAnimations;
import garteto.ViewHelper;

/**
 * Registered as the pager's OnPageChangeListener in onCreate. Only onPageSelected does any work.
 */
public class RewardsHowActivity extends AppCompatActivity implements RewardsFragment.FragmentInteractionListener, ViewPager.OnPageChangeListener {
    public class HowPagerAdapter extends FragmentPagerAdapter {

        public ArrayList<RewardsFragment> fragments = new ArrayList<>();

        public HowPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // createDots reads this count, so the number of dots always equals the number of
            // pages.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            // Every page returns the same title; this screen has no tab layout.
            return "HOW IT WORKS";
        }

        @Override
        public Fragment getItem(int position) {

            // Fragments are numbered from 1: position 0 gives step 1 and position 2 gives step 3.
            final RewardsFragment fragment = RewardsFragment.newInstance(position+1);
            fragments.add(fragment);
            return fragment;
        }
    }

    public TextView titleText;

    public HowPagerAdapter pagerAdapter;
    public ViewPagerCustomDuration viewPager;

    /**
     * Set in createDots; it bounds the dot loop in onPageSelected.
     */
    public int pageCount;

    public LinearLayout stepsLayout;

    /**
     * The index of a dot equals the pager position it stands for.
     */
    public ImageView[] dotViews;

    private void highlightDot(int activePosition) {

        // highlight current page dot
        dotViews[activePosition].setImageDrawable(ContextCompat.getDrawable(this, DrawableIds.activeDot));

        ViewAnimations.animatePulse(dotViews[activePosition]);
    }

    private void createDots() {
        pageCount = pagerAdapter.getCount();

        dotViews = new ImageView[pageCount];

        // create dot views
        for (int i = 0; i < pageCount; i++) {
            dotViews[i] = new ImageView(this);
            dotViews[i].setImageDrawable(ContextCompat.getDrawable(this, DrawableIds.inactiveDot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // These margins are raw pixels, not dp, so the dot spacing changes with screen
            // density.
            params.setMargins(24, 0, 24, 0);

            stepsLayout.addView(dotViews[i], params);
        }

        // highlight first page dot
        highlightDot(0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        // clear all dots
        for (int i = 0; i < pageCount; i++)
        {
            // Every dot is reset, not just the previous one, so no previous position needs to be
            // tracked. Any colour filter on a dot is also cleared.
            dotViews[i].setImageDrawable(ContextCompat.getDrawable(this, DrawableIds.inactiveDot));
            dotViews[i].clearColorFilter();
        }

        // The log uses a 1-based page number, the same numbering passed to RewardsFragment.
        AppLog.debug("page changed to " + (position+1));

        // highlight current page dot
        highlightDot(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void updateTitle() {

        if (!ViewHelper.useAlternateLayout(getApplicationContext()))
        {
            return;
        }

        ViewHelper.adjustTitle(titleText, this);
    }

    @Override
    public void onBackPressed() {
        // Back always closes the screen, whichever page is showing.
        finish();
        overridePendingTransition(AnimIds.exitBack, AnimIds.enterBack);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.rewardsHow);
        AppLog.initActivity(this);

        Toolbar toolbar = findViewById(ResourceIds2.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        ab.setTitle("");
        titleText = findViewById(ResourceIds2.titleText);
        titleText.setText("HOW IT WORKS");
        ThemeUtils.styleTitle(titleText);

        AppSession.getInstance().getUser();

        // setup step dots
        stepsLayout = findViewById(ResourceIds2.stepsLayout);

        // setup tab viewpager
        pagerAdapter = new HowPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        viewPager = findViewById(ResourceIds2.viewPager);
        viewPager.setScrollDurationFactor(1.3);
        // A limit of 10 is above the page count of 3, so every page stays attached.
        viewPager.setOffscreenPageLimit(10);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);

        // Dots are built right after the listener is attached and before any swipe can call
        // onPageSelected, which indexes into dotViews.
        createDots();

        Analytics2.logEvent("viewed_rewardshowitworks", this);

        updateTitle();

        ThemeUtils.applyTheme(findViewById(android.R.id.content));
    }

    @Override
    public void onPause() {
        super.onPause();

        // log analytics
        Analytics.complete(AnalyticsEvent.HOW_IT_WORKS);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Starts the timing that onPause completes for the same event.
        Analytics.start(AnalyticsEvent.HOW_IT_WORKS);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
      super.onSaveInstanceState(savedInstanceState);
    }
}
