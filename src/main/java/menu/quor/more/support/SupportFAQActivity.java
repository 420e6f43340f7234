/*
 * Shows FAQs one per page in a horizontal pager, with previous and next buttons, a row of dots
 * marking the current page and a toolbar title naming the FAQ's section. The FAQ to open arrives
 * as a "faqid" extra; onCreate looks it up to set the first title, and onResume moves the pager to
 * that FAQ's position. Because of this, the faq field decides where the pager lands each time the
 * screen comes back. Page count and page contents come from the session's FAQ list, read afresh by
 * the adapter, the nav buttons and onPageSelected; a "getfaqs" broadcast refreshes the pages and
 * rebuilds the dots. The contact row opens an email chooser built with the static support helpers
 * of SupportHomeActivity.
 */
package menu.quor.more.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import menu.quor.home.viewpagerhelp.ViewPagerCustomDuration;

import garteto.AnimIds;
import garteto.AppLog;
import garteto.AppSession;
import garteto.DataStore;
import garteto.DrawableIds;
import garteto.Faq;
import androidx.fragment.app.FragmentPagerAdapter;
import garteto.LayoutIds;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;
import garteto.ResourceIds2;
import garteto.Section;
import androidx.core.content.ContextCompat;
import garteto.ThemeUtils;
import garteto.ViewAnimations;
import garteto.ViewHelper;

public class SupportFAQActivity extends AppCompatActivity implements FaqFragment.FaqFragmentListener, ViewPager.OnPageChangeListener {

    public TextView titleView;
    public LinearLayout contactLayout;
    public Button prevButton, nextButton;

    public LinearLayout dotsContainer;
    /**
     * Set when the contact row is tapped and cleared one second later, so repeated taps in that
     * window open only one email chooser.
     */
    public boolean clickLocked = false;

    /**
     * The pager widget, which handles animation and allows swiping horizontally between FAQs.
     */
    public ViewPagerCustomDuration pager;

    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    public FaqPagerAdapter pagerAdapter;

    /**
     * One dot per page, rebuilt by buildDots; index i marks page i.
     */
    public ImageView dots[];
    public int pageCount;
    /**
     * The scroll state passed to onPageScrollStateChanged.
     */
    public int scrollState = 0;
    /**
     * Starts at -1 so the first onPageScrolled call always styles the question view.
     */
    public int lastPosition = -1;

    /**
     * Fires on "getfaqs" while the screen is resumed; the adapter re-reads its count from the
     * session, and the dots are rebuilt to match the new count.
     */
    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
                refreshDots();
            }

        }
    };

    public long faqId = 0;
    public Section section = null;
    /**
     * Tracks the FAQ on screen: set from the extra in onCreate and from each selected page, then
     * used by onResume to put the pager back on it.
     */
    public Faq faq = null;

    private void refreshDots() {
        buildDots();
    }

    private void onContactClicked() {
        sendSupportEmail();
    }

    @Override
    public void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

        AppLog.log("FAQ activity, on new intent");
        // Only the stored intent changes; the faq field and the pager keep showing what they
        // showed before.
        setIntent(intent);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_support_faq);

        final Toolbar toolbar = findViewById(ResourceIds2.toolbar);
        setSupportActionBar(toolbar);

        AppLog.initActivity(SupportFAQActivity.this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setTitle("");

        titleView = findViewById(ResourceIds2.toolbar_title);
        ThemeUtils.styleTitle(titleView);
        titleView.setText("");

        ViewGroup rootLayout = findViewById(android.R.id.content);
        ThemeUtils.applyTheme(rootLayout);

        contactLayout = findViewById(ResourceIds2.contact_layout);
        contactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (clickLocked) return;
                clickLocked = true;

                onContactClicked();

                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clickLocked = false;
                    }
                }, 1000);
            }
        });

        ImageView contactImageView = findViewById(ResourceIds2.contact_icon);
        contactImageView.setColorFilter(ThemeUtils.iconColor(), PorterDuff.Mode.SRC_ATOP);

        prevButton = findViewById(ResourceIds2.previous_button);
        nextButton = findViewById(ResourceIds2.next_button);

        ThemeUtils.styleButton(prevButton);
        ThemeUtils.styleButton(nextButton);

        ViewAnimations.tint(prevButton, ThemeUtils.previousButtonColor());
        ViewAnimations.tint(nextButton, ThemeUtils.nextButtonColor());

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goPrevious();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNext();
            }
        });

        setIntent(getIntent());
        final Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // getLong returns 0 when the extra is absent. If no FAQ is found, faq stays null and
            // the title stays blank, as it does when the FAQ's section is not found.
            faqId = extras.getLong("faqid");
            faq = DataStore.getFaq(faqId);

            if (faq != null) {
                section = DataStore.findSection(faq.sectionid);
                if (section != null) showSectionTitle(section.section_name);
            }
        }

        dotsContainer = findViewById(ResourceIds2.dots_container);

        // Instantiate a ViewPager and a PagerAdapter.
        pagerAdapter = new FaqPagerAdapter(getSupportFragmentManager());
        pager = findViewById(ResourceIds2.view_pager);
        pager.setScrollDurationFactor(1.3);
        // Keeps two pages on each side of the current one alive, so neighbouring FAQs are ready
        // when the user swipes.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(pagerAdapter);

        pager.addOnPageChangeListener(this);

        // The first dot is lit until a page selection moves the highlight.
        buildDots();

        applyButtonStyles();
    }

    public void applyButtonStyles() {

        if (!ViewHelper.useAlternateLayout(getApplicationContext())) {
            return;
        }

        ViewHelper.setContentDescription(contactLayout, "Send support a message");
        ViewHelper.setContentDescription(prevButton, "Previous");
        ViewHelper.setContentDescription(nextButton, "Next ");

    }

    public void showTitle(String title) {

        titleView.setText(title.toUpperCase());
    }

    public void applyTextStyle(TextView textView) {

        if (!ViewHelper.useAlternateLayout(getApplicationContext())) {
            return;
        }

        if (textView != null) {
            ViewHelper.adjustTitle(textView, this);
        }
    }

    public final void sendSupportEmail() {

        String[] addresses = new String[1];
        addresses[0] = SupportHomeActivity.getSupportRecipient();

        String subject = SupportHomeActivity.buildEmailSubject();
        String body = SupportHomeActivity.buildEmailBody();

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, addresses);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        // The message MIME type makes the chooser offer apps that handle email.
        emailIntent.setType("message/rfc822");

        startActivity(Intent.createChooser(emailIntent, "Email Support"));

    }

    public final void goNext() {
        // Move to the next FAQ, if there is one.

        if (pager.getCurrentItem() < AppSession.getInstance().getFaqs().size() - 1) {
            // Example: with 5 FAQs the last index is 4, so from page 4 the pager stays put and
            // only the buttons are refreshed.
            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
        }

        // Runs even when the pager did not move, so the buttons match the current page after every
        // tap.
        updateNavButtons();
    }

    public final void goPrevious() {
        // Move to the previous FAQ, if there is one.

        if (pager.getCurrentItem() > 0) {
            pager.setCurrentItem(pager.getCurrentItem() - 1, true);
        }

        updateNavButtons();
    }

    public final void updateNavButtons() {

        // Previous is enabled on every page but the first, next on every page but the last; with
        // one FAQ both are disabled.
        boolean prevEnabled = pager.getCurrentItem() > 0;
        prevButton.setEnabled(prevEnabled);

        boolean nextEnabled = pager.getCurrentItem() < AppSession.getInstance().getFaqs().size() - 1;
        nextButton.setEnabled(nextEnabled);
    }

    private void highlightDot(int position) {

        // Covers the empty case: with no FAQs dots has length 0, so the call from buildDots with
        // position 0 does nothing.
        if (dots == null || position >= dots.length) return;

        dots[position].setImageDrawable(ContextCompat.getDrawable(this, DrawableIds.dot_selected));
        ViewAnimations.highlight(dots[position]);
    }

    private void buildDots() {

        pageCount = pagerAdapter.getCount();
        // pageCount is kept for onPageSelected, which loops over the same number of dots.
        dots = new ImageView[pageCount];

        if (dotsContainer != null) {
            // Old dots are removed first, so a rebuild after a broadcast does not append a second
            // row.
            dotsContainer.removeAllViews();
        }

        for (int i = 0; i < pageCount; i++) {

            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(ContextCompat.getDrawable(this, DrawableIds.dot_unselected));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are in pixels, 24 on each side of each dot.
            params.setMargins(24, 0, 24, 0);

            dotsContainer.addView(dots[i], params);
        }

        // The new row always lights the first dot, whatever page the pager is on.
        highlightDot(0);

    }

    public void showSectionTitle(String sectionName) {

        if (sectionName != null) {
            showTitle(sectionName);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        // This callback fires many times while a page moves; comparing with lastPosition styles
        // the question only when the reported position changes.
        if (lastPosition != position) {
            applyTextStyle(pagerAdapter.getCurrentFragment().questionView);
        }

        lastPosition = position;
    }

    @Override
    public void onPageSelected(int position) {

        for (int i = 0; i < pageCount; i++) {
            dots[i].setImageDrawable(ContextCompat.getDrawable(this, DrawableIds.dot_unselected));
            // Clears any color filter on each dot, so only the dot lit below keeps its look.
            dots[i].clearColorFilter();
        }

        Faq currFaq = AppSession.getInstance().getFaqs().get(position);

        if (currFaq != null) {
            Section currSection = DataStore.findSection(currFaq.sectionid);

            if (currSection != null) {
                showTitle(currSection.section_name);
            }

            // Storing the FAQ here lets onResume return the pager to this page, for instance after
            // the email chooser closes.
            faq = currFaq;
        }

        AppLog.log("page changed to " + (position + 1));

        highlightDot(position);
        updateNavButtons();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
    }


    @Override
    public void onBackPressed() {
        // finish is called instead of the superclass method, so the close animation pair is
        // applied to this exit.
        finish();
        overridePendingTransition(AnimIds.close_enter, AnimIds.close_exit);
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            // Failures while unregistering are ignored.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        } catch (Exception ex) {
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Unregistering first keeps the receiver from being registered twice across resumes.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        } catch (Exception ex) {
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("getfaqs"));

        int position = -1;
        if (faq != null) {
            position = Faq.getFAQPositionInArray(faq.faqid);
        }

        // Any negative position leaves the pager on its current page.
        if (position > -1) {
            try {
                // Without the smooth flag the pager jumps straight to the page; a failure is
                // logged and the pager keeps its page.
                pager.setCurrentItem(position);
            } catch (Exception e) {
                AppLog.logException(e);
                AppLog.log("view pager crashed setting position of faq");
            }
        }

        // Runs after the jump so the buttons match the restored page.
        updateNavButtons();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Pager adapter that shows one FaqFragment per FAQ.
     */
    public class FaqPagerAdapter extends FragmentPagerAdapter {

        /**
         * Set by setPrimaryItem to the fragment the pager is showing; null until the pager first
         * calls it.
         */
        public FaqFragment currentFragment;

        public ArrayList<FaqFragment> fragments = new ArrayList<>();

        public FaqPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Read from the session on every call, so notifyDataSetChanged picks up a changed FAQ
            // list.
            return AppSession.getInstance().getFaqs().size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {

            // Remember the fragment handed over by the pager as the current one
            if (getCurrentFragment() != object) {
                currentFragment = (FaqFragment) object;
            }

            super.setPrimaryItem(container, position, object);

        }

        @Override
        public Fragment getItem(int position) {

            // The page is built from the FAQ id at that index of the session list;
            // FragmentPagerAdapter calls this only when the fragment manager holds no fragment for
            // the position yet.
            FaqFragment fragment = FaqFragment.newInstance(AppSession.getInstance().getFaqs().get(position).faqid);
            fragments.add(fragment);
            return fragment;
        }

        public FaqFragment getCurrentFragment() {
            return currentFragment;
        }
    }
}
