/*
 * Shows the support screen: a list of FAQ sections, each followed by its FAQs, plus a contact row
 * that opens an email chooser. On each resume the activity registers for the "getfaqs" and
 * "getfaqs_FAILED" broadcasts and then asks the API client for FAQs. A success broadcast rebuilds
 * the list from the session's sections, and a failure shows the message it carries. Tapping an FAQ
 * opens SupportFAQActivity at that FAQ through a "faqid" extra. The static recipient, subject and
 * body builders read the session's user and campus and are shared with SupportFAQActivity.
 */
package menu.quor.more.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import garteto.Analytics;
import garteto.Analytics2;
import garteto.AnalyticsEvent;
import garteto.ApiClient;
import garteto.AppLog;
import garteto.AppSession;
import garteto.AnimIds;
import garteto.BundleInfo;
import garteto.Campus;
import garteto.Faq;
import garteto.FeatureFlags;
import garteto.LayoutIds;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import garteto.ResourceIds2;
import garteto.Section;
import garteto.SupportListAdapter;
import garteto.ThemeUtils;
import garteto.User;
import garteto.ViewHelper;

import singletons.MyApplication;

public class SupportHomeActivity extends AppCompatActivity {

    public TextView titleView;
    public LinearLayout contactLayout;

    public ListView itemList;

    /**
     * Flat list mixing Section and Faq objects in display order; openItem tells them apart by
     * type.
     */
    public ArrayList<Object> items;

    public SupportListAdapter adapter;

    public final BroadcastReceiver failedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            AppLog.log("received callback from mGetFaqsFailedReceiver  activity");

            String message = intent.getStringExtra("message");
            // A missing or empty message shows nothing.
            if (message != null && !message.equalsIgnoreCase("")) {
                AppLog.showMessage(message);
            }

        }
    };

    public final BroadcastReceiver faqsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            AppLog.log("received callback from mGetFaqsReceiver  activity");
            reloadFaqs();
        }
    };

    private void reloadFaqs() {

        loadItems();
    }

    private void onContactClicked() {
        sendSupportEmail();
    }

    private void sendSupportEmail() {

        String[] addresses = new String[1];
        addresses[0] = getSupportRecipient();

        String subject = buildEmailSubject();
        String body = buildEmailBody();

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, addresses);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        emailIntent.setType("message/rfc822");

        startActivity(Intent.createChooser(emailIntent, "Email Support"));

    }

    // Default support address, chosen by the app build's bundle name
    public static String getDefaultSupportEmail() {
        // Each branch matches a pair of bundle names; any other bundle name falls through to the
        // last, general address.
        String bundleid = BundleInfo.getAppBundleName();

        if (bundleid.equals("com.gethangry.bbsandbox") || bundleid.equals("com.blackboard.mobileorder")) {
            return "help@partner-one.example";
        }
        else if (bundleid.equals("com.hangry.aramarksandbox") || bundleid.equals("com.aramark.diningsidekick")) {
            return "help@partner-two.example";
        }
        else if (bundleid.equals("com.touchnet.orderahead") || bundleid.equals("com.hangry.touchnetsandbox")) {
            return "help@partner-three.example";
        }
        else {
            return "help@app-vendor.example";
        }
    }

    public static String buildEmailBody() {
        String appName = AppLog.getAppName(MyApplication.getAppContext());

        // Device and app details go at the end of the body; the version string is written as a
        // fixed value, not read from the package.
        String bodyText = "App: " + appName + "\r\n" +
                "App Version: " + "1.2.1" + "\r\n" +
                "OS Version: " + Build.VERSION.RELEASE + " - " + Build.VERSION.SDK_INT + "\r\n";

        User user = AppSession.getInstance().getUser();
        Campus campus = AppSession.getInstance().getCampus();

        if (user == null || campus == null) {
            // The body opens with blank lines and a dashed separator so the user types above the
            // details; without a user or campus only the app details follow.
            return "\r\n\r\n\r\n" + "\r\n\r\n--------------------------------\r\n" + bodyText;
        }

        // With both present, the campus name and the user's name, email and id come before the app
        // details; every line ends in CRLF.
        return "\r\n\r\n\r\n" + "\r\n\r\n--------------------------------\r\n" +
                "Campus: " + AppSession.getInstance().getCampus().name + "\r\n" +
                "Name: " + AppSession.getInstance().getUser().first_name + " " + AppSession.getInstance().getUser().last_name + "\r\n" +
                "Email: " + AppSession.getInstance().getUser().email + "\r\n" +
                "Id: " + AppSession.getInstance().getUser().userid + "\r\n" + bodyText;
    }

    public static String buildEmailSubject() {

        User user = AppSession.getInstance().getUser();

        if (user == null) {
            return "App Support: " + AppLog.getAppName(MyApplication.getAppContext());
        }

        // Example: a user with id 42 gets the subject "App Support - id: 42".
        return "App Support - id: " + user.userid;
    }

    public static String getSupportRecipient() {

        String recipient = "";
        Campus campus = AppSession.getInstance().getCampus();

        // A null or empty campus address falls back to the bundle-based default.
        if (campus != null && campus.support_email != null && campus.support_email.length() != 0) {
            recipient = campus.support_email;
        }
        else {
            recipient = getDefaultSupportEmail();
        }

        return recipient;
    }

    private void loadItems() {

        ArrayList<Object> newItems = new ArrayList<>();

        // With no sections in the session, the current items and adapter are left as they are, so
        // an earlier list stays on screen.
        if (AppSession.getInstance().getSections() == null) {
            return;
        }


        List<Section> sec = AppSession.getInstance().getSections();

        // This removes entries from the session's list, which is the same list held in sec, so
        // ignored sections are gone before the loop; the check inside the loop applies the same
        // rule again.
        removeIgnoredSections();

        for (Section section : sec) {

            if (Campus.isPointsDisabled() && section.section_name.equalsIgnoreCase(FeatureFlags.getIgnoredSectionName())) {
                continue;
            }

            newItems.add(section);

            Faq lastFaq = null;
            for (Faq faq : section.faqs) {
                newItems.add(faq);
                // The flag is reset on every FAQ because the same objects come back on each
                // reload, and only the section's last FAQ has it set below.
                faq.isLastInArrayList = false;
                lastFaq = faq;
            }

            // Example: section A with FAQs a1 and a2 and section B with b1 give [A, a1, a2, B,
            // b1], with a2 and b1 marked last; a section without FAQs is added with no flag set.
            if (lastFaq != null) {
                lastFaq.isLastInArrayList = true;
            }
        }

        items = newItems;

        // The adapter is built on the first call that finds sections and updated on later ones.
        if (adapter != null) {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
        else {
            adapter = new SupportListAdapter(this, items);
            itemList.setAdapter(adapter);
        }
    }

    public void updateHeader() {

        if (!ViewHelper.useAlternateLayout(getApplicationContext())) {
            return;
        }

        ViewHelper.adjustTitle(titleView, this);
        ViewHelper.setContentDescription(titleView, "Support and Frequently Asked Questions");
        ViewHelper.setContentDescription(contactLayout, "Send support a message");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_support_home);

        AppLog.initActivity(SupportHomeActivity.this);

        final Toolbar toolbar = findViewById(ResourceIds2.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");

        titleView = findViewById(ResourceIds2.toolbar_title);
        ThemeUtils.styleTitle(titleView);
        titleView.setText("Support".toUpperCase());

        contactLayout = findViewById(ResourceIds2.contact_layout);
        contactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContactClicked();
            }
        });

        ImageView contactImageView = findViewById(ResourceIds2.contact_icon);
        contactImageView.setColorFilter(ThemeUtils.iconColor(), PorterDuff.Mode.SRC_ATOP);


        itemList = findViewById(ResourceIds2.list_view);
        items = new ArrayList<>();
        loadItems();

        Analytics2.logEvent("viewed_support", this);

        itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // List header rows are counted in the position, so they are subtracted before
                // indexing the adapter.
                Object item = adapter.getItem(position - itemList.getHeaderViewsCount());
                openItem(item);
            }
        });

        updateHeader();


        ViewGroup rootLayout = findViewById(android.R.id.content);
        ThemeUtils.applyTheme(rootLayout);
    }

    public final void openItem(Object item) {

        // Section rows fall through and do nothing.
        if (item instanceof Faq) {

            Faq faq = (Faq) item;
            Intent i = new Intent(this, SupportFAQActivity.class);
            i.putExtra("faqid", faq.faqid);
            startActivity(i);
            overridePendingTransition(AnimIds.open_enter, AnimIds.open_exit);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(faqsReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(failedReceiver);
        }
        catch (Exception e) {
        }

        // Pairs with Analytics.start in onResume.
        Analytics.complete(AnalyticsEvent.SUPPORT);
    }

    @Override
    public void onResume() {
        super.onResume();

        Analytics.start(AnalyticsEvent.SUPPORT);

        try {
            // Unregistering first keeps each receiver from being registered twice across resumes.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(faqsReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(failedReceiver);
        }

        catch (Exception e) {
            AppLog.logException(e);
            AppLog.log("exception unregistering in support home activity");
        }

        // Both receivers are registered before the fetch below, so its result broadcast finds them
        // in place.
        LocalBroadcastManager.getInstance(this).registerReceiver(faqsReceiver, new IntentFilter("getfaqs"));
        LocalBroadcastManager.getInstance(this).registerReceiver(failedReceiver, new IntentFilter("getfaqs_FAILED"));

        ApiClient api;

        // The activity is passed to the client only when the session has no sections to show;
        // otherwise null is passed. Either way a fetch starts on every resume.
        if (AppSession.getInstance().getSections() == null || AppSession.getInstance().getSections().size() == 0) {
            api = new ApiClient(this);
        }
        else {
            api = new ApiClient(null);
        }

        api.getFaqs();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(AnimIds.back_enter, AnimIds.back_exit);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void removeIgnoredSections() {

        List<Section> sections = AppSession.getInstance().getSections();

        if (Campus.isPointsDisabled()) {
            int i = 0;

            // The index advances only when nothing was removed, since a removal shifts the next
            // section into slot i. Example: [X, X, Y] with X ignored removes index 0 twice and
            // then keeps Y.
            while (i < sections.size()) {
                if (sections.get(i).section_name.equalsIgnoreCase(FeatureFlags.getIgnoredSectionName())) {
                    sections.remove(i);
                }
                else {
                    i++;
                }
            }
        }
    }

}
