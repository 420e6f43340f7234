package menu.quor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import garteto.AppLog;
import garteto.AppSession;
import garteto.BundleInfo;
import garteto.Campus;
import garteto.CampusListFragment;
import garteto.ColorIds;
import garteto.DrawableIds;
import garteto.LayoutIds;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import garteto.ResourceIds2;
import garteto.ThemeUtils;
import garteto.ViewHelper;

/**
 * Campus picker for new users. The choice is held in the static selectedCampus and handed to the
 * session when the list reports a selection.
 */
public class StartSelectCampusActivity extends androidx.appcompat.app.AppCompatActivity implements CampusListFragment.CampusListListener {
    /**
     * Points at the most recently created instance.
     */
    public static StartSelectCampusActivity instance = null;
    public static Campus selectedCampus;
    public static Boolean pendingFlag = false;

    // Title text view in the toolbar.
    public TextView titleView;

    // Continue button at the bottom of the screen.
    public Button continueButton;

    // Reference to the fragment container for the content of this activity.
    public FrameLayout fragmentContainer;

    // CORE ACTIVITY LIFECYCLE ++++++++++++

    /**
     * Create the activity with a list of campuses.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Configure the view.
        setContentView(LayoutIds.activityStartSelectCampus);

        // Configure the toolbar view.
        Toolbar toolbar = findViewById(ResourceIds2.toolbar);
        setSupportActionBar(toolbar);
        ThemeUtils.applyTheme((ViewGroup)findViewById(android.R.id.content));

        instance = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setTitle("");
        toolbar.setBackgroundColor(AppLog.getColor(ColorIds.toolbarBackground));

        // Configure the toolbar title view.
        titleView = findViewById(ResourceIds2.toolbarTitle);
        titleView.setTextColor(AppLog.getColor(ColorIds.toolbarText));
        showTitleText("SELECT CAMPUS");

        //Button at the bottom of the screen
        continueButton = findViewById(ResourceIds2.continueButton);

        // Reference to the fragment container
        fragmentContainer = findViewById(ResourceIds2.fragmentContainer);

        // Set the default selected campus.
        selectedCampus = null;

        // Must run after continueButton is found, because it sets that button's background.
        applyCountrySelection();

        // Register the receiver that flags bundle updates on the session.
        LocalBroadcastManager.getInstance(this).registerReceiver(bundleUpdatedReceiver, new IntentFilter("notification_bundle_updated"));

        // Load the fragment container.
        if (fragmentContainer != null) {

            // This is the first load of the activity, if theres nothing already loaded (savedInstanceState is null), create a new fragment.
            if (savedInstanceState != null) {
                // On recreation the restored fragment is reused. Returning here also skips the
                // background, activity logging and accessibility setup below, while the receiver
                // registered above stays in place for onDestroy to remove.
                return;
            }

            // Create a new campus list fragment to be placed in the activity layout.
            CampusListFragment firstFragment = new CampusListFragment();

            // Pass the intent extras as the fragment arguments.
            firstFragment.setArguments(getIntent().getExtras());

            // Add the fragment to the fragment container.
            getSupportFragmentManager().beginTransaction().add(ResourceIds2.fragmentContainer, firstFragment).commit();
            // The list and title stay hidden until showContentViews makes them visible.
            fragmentContainer.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
        }

        applyThemeBackground();
        AppLog.logScreen(this);
        setupAccessibility();
    }

    public void setupAccessibility(){
        // Nothing to do when accessibility is off.
        if(!ViewHelper.useAlternateLayout(getApplicationContext())) return;
        ViewHelper.adjustTitle(titleView, this);
        ViewHelper.setContentDescription(titleView, "Double tap to select a campus from the list and press the continue button at the bottom of the screen");

    }

    /**
     * onDestroy is called before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregister local receiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(bundleUpdatedReceiver);
    }

    /**
     * onResume is called when the activity is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppLog.initActivity(this);
    }

    // Back navigation is disabled on this screen.
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    // CUSTOM METHODS ++++++++++++

    public final void applyCountrySelection() {
        // An empty bundle name shows an error and stops before any backend instance or button
        // background is set.
        String bundleValue = BundleInfo.getAppBundleName();

        if(bundleValue.equals("")) {
            AppLog.showError("App bundle was not found. Please close and restart the app.");
            return;
        }

        // A country stored in the session wins; the bundle type is used only when that country
        // maps to c_none.
        BundleInfo.CampusCountryType countryType = BundleInfo.getCountryTypeFromString(AppSession.getInstance().country);
        if (countryType == BundleInfo.CampusCountryType.c_none) {
            countryType = BundleInfo.getBackendInstanceBundleType(bundleValue);
        }
        // Null is mapped to c_none so the switch cannot throw on it. A null type from the session
        // skips the bundle lookup and ends up here too.
        if (countryType == null) {
            countryType = BundleInfo.CampusCountryType.c_none;
        }

        switch(countryType) {
            case c_ca:
                continueButton.setBackgroundResource(DrawableIds.canadaButtonBackground);
                AppSession.getInstance().setBackendInstance("canada");
                break;
            case c_us:
                continueButton.setBackgroundResource(DrawableIds.usButtonBackground);
                AppSession.getInstance().setBackendInstance("usa");
                break;
            case c_bb:
                continueButton.setBackgroundResource(DrawableIds.blackboardButtonBackground);
                AppSession.getInstance().setBackendInstance("blackboard");
                break;
            // c_ar, c_tn and c_mo reuse the US button background but each selects its own backend
            // instance.
            case c_ar:
                continueButton.setBackgroundResource(DrawableIds.usButtonBackground);
                AppSession.getInstance().setBackendInstance("aramark");
                break;
            case c_tn:
                continueButton.setBackgroundResource(DrawableIds.usButtonBackground);
                AppSession.getInstance().setBackendInstance("touchnet");
                break;
            case c_mo:
                continueButton.setBackgroundResource(DrawableIds.usButtonBackground);
                AppSession.getInstance().setBackendInstance("mobileorder");
                break;
            // Anything unmatched gets the Canadian backend and button.
            case c_none:
            default:
                continueButton.setBackgroundResource(DrawableIds.canadaButtonBackground);
                AppSession.getInstance().setBackendInstance("canada");
                break;
        }
    }


// CUSTOM METHODS ++++++++++++

    public void applyThemeBackground() {
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(ColorIds.windowBackground));
    }

    // CAMPUSLISTFRAGMENT CALLBACK LISTENER ++++++++++++

    @Override
    public void onCampusSelected() {
        // This activity is not finished, so backing out of the welcome screen returns to the list.
        // The campus is null if nothing has set selectedCampus since create.
        AppSession.getInstance().setSelectedCampus(selectedCampus);
        Intent intent = new Intent(this, WelcomeActivity.class);
        startActivity(intent);
    }

// LOCAL BROADCAST RECEIVERS ++++++++++++

    public final BroadcastReceiver bundleUpdatedReceiver = new BroadcastReceiver() {
        /**
         * When a new bundle update notification is fired, flag the session as updated.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the flag is set; nothing in this activity reacts to it.
            AppSession.getInstance().bundleUpdated = true;
        }
    };

    @Override
    public void showTitleText(String s) {
        // Titles are upper-cased here, so callers may pass any case.
        titleView.setText(s.toUpperCase());
    }

    @Override
    public void showContentViews() {
        fragmentContainer.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
    }
}
