/*
 * Full-screen host for one web page. It reads the page address, title and display options from the
 * launching intent's extras, shows the title upper-cased in a themed toolbar, and adds a
 * CustomWebViewFragment set up with those options. Back presses pop fragment back-stack entries
 * before leaving, and analytics timing for the web view runs from resume to pause.
 */
package menu.quor.home.customwebview;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import garteto.Analytics;
import garteto.AnalyticsEvent;
import garteto.AnimIds;
import garteto.AppLog;
import garteto.LayoutIds;
import garteto.ResourceIds2;
import garteto.ThemeUtils;

public class CustomWebViewActivity extends AppCompatActivity implements CustomWebViewFragment.OnWebViewInteractionListener {

    public String url;
    public String title;
    public boolean showHud;
    public boolean showBackForward;

    public TextView titleView;

    public void showTitle(String titleString) {
        titleView.setText(titleString.toUpperCase());
    }

    @Override
    public void onBackPressed() {
        // Counts entries on the platform fragment manager's back stack; with none, the activity
        // closes using the enter/exit transition.
        int back = this.getFragmentManager().getBackStackEntryCount();
        if (back > 0) {
            this.getFragmentManager().popBackStack();
        } else {

            super.onBackPressed();
            overridePendingTransition(AnimIds.enter, AnimIds.exit);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.customWebview);

        AppLog.initActivity(this);

        Toolbar toolbar = findViewById(ResourceIds2.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setTitle("");

        ThemeUtils.applyTheme((ViewGroup)findViewById(android.R.id.content));

        setIntent(getIntent());
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            url = extras.getString("url");
            // Missing keys give a null url, an empty title and false for both flags. So with
            // extras present, back/forward controls stay hidden unless showBackForward is passed,
            // while with no extras at all they default to shown.
            title = extras.getString("title", "");
            showHud = extras.getBoolean("showHud");
            showBackForward = extras.getBoolean("showBackForward");
        } else {
            url = "";
            title = "";
            showHud = false;
            showBackForward = true;

            AppLog.debug("extras for custom web view was null");
        }

        titleView = findViewById(ResourceIds2.toolbarTitle);
        ThemeUtils.styleTitle(titleView);
        // title is never null at this point, because getString with a default returns "" for a
        // missing or null value, so toUpperCase in showTitle cannot fail.
        showTitle(title);


        if (findViewById(ResourceIds2.fragmentContainer) != null) {
            // On recreation the fragment manager restores the fragment added earlier, so adding
            // another one would stack a second copy in the container.
            if (savedInstanceState != null) {
                return;
            }

            // A null or empty url still creates the fragment, which then shows only its bare
            // layout.
            CustomWebViewFragment fragment = CustomWebViewFragment.newInstance(url, showHud, showBackForward);
            getSupportFragmentManager().beginTransaction().add(ResourceIds2.fragmentContainer, fragment).commit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with Analytics.start in onResume, so the timing covers only the time this screen
        // is in front.
        Analytics.complete(AnalyticsEvent.CUSTOM_WEBVIEW);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.start(AnalyticsEvent.CUSTOM_WEBVIEW);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
