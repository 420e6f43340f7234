/*
 * Collects a username and password for the campus meal plan and submits them through
 * ApiClient.addMealplan. The result comes back as local broadcasts, which this screen listens for
 * only between onResume and onPause. On success it logs an analytics event, reloads an already
 * loaded balance, shows a confirmation and closes. Both fields are cleared when the screen closes
 * by back press or is destroyed.
 */
package menu.quor.more.paymentmethodsadd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import garteto.AnalyticsEvent;
import garteto.Analytics;
import garteto.Analytics2;
import garteto.ApiClient;
import garteto.AppLog;
import garteto.AppSession;
import garteto.AnimIds;
import garteto.Campus;
import garteto.LayoutIds;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import garteto.Location2;
import garteto.ResourceIds2;
import garteto.ThemeUtils;
import garteto.User;
import garteto.ViewAnimations;
import garteto.ViewHelper;

public class AddMealplanDirectAuthActivity extends AppCompatActivity {

    private User cardStatus;
    private Campus mealplanInfo;

    private EditText usernameField;
    private EditText passwordField;
    private TextView usernameLabel;
    private TextView passwordLabel;
    private Button submitButton;

    private TextView titleView;

    /**
     * Blocks further submits for one second after a tap, so a double tap or repeated keyboard Send
     * makes one API call.
     */
    private boolean submitting=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_add_mealplan_direct_auth);
        ThemeUtils.applyTheme(findViewById(android.R.id.content));
        AppLog.initActivity(this);

        Toolbar toolbar = findViewById( ResourceIds2.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");

        cardStatus = AppSession.getInstance().getCardStatus();
        mealplanInfo = AppSession.getInstance().getCampus();

        // When either value is missing, the screen closes and this returns before any view is
        // bound or any listener is set.
        if (cardStatus == null || mealplanInfo == null) {
            finish();
            return;
        }

        titleView = findViewById( ResourceIds2.toolbar_title);
        ThemeUtils.styleTitle(titleView);

        // set screen title:
        titleView.setText("" +mealplanInfo.mealplan_name.toUpperCase());

        LinearLayout modeLayout = findViewById( ResourceIds2.mode_layout);
        if (modeLayout != null) {
            modeLayout.setVisibility(View.GONE);
        }

        usernameField = findViewById( ResourceIds2.username_field);
        passwordField = findViewById( ResourceIds2.password_field);
        usernameLabel = findViewById( ResourceIds2.username_label);
        passwordLabel = findViewById( ResourceIds2.password_label);

        //populate labels
        String usernameStr = "User ID";
        // A non-empty campus placeholder replaces the default "User ID" label and hint; the
        // password label is fixed.
        if (mealplanInfo != null && mealplanInfo.mealplan_ldap_placeholder != null && mealplanInfo.mealplan_ldap_placeholder.length() > 0) {
            usernameStr = mealplanInfo.mealplan_ldap_placeholder;
        }
        String passwordStr = "Password";

        usernameLabel.setText(usernameStr);
        usernameField.setHint(usernameStr);
        passwordField.setHint(passwordStr);
        passwordLabel.setText(passwordStr);

        submitButton = findViewById( ResourceIds2.submit_button);
        submitButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        ThemeUtils.styleButton(submitButton);
        ViewAnimations.styleInput(usernameField);
        ViewAnimations.styleInput(passwordField);
        ViewAnimations.tintInput(usernameField, ThemeUtils.accentColor());
        ViewAnimations.tintInput(passwordField, ThemeUtils.accentColor());

        submitButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                //single touch override
                if (submitting) return;
                submitting = true;

                submitCredentials();

                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        submitting = false;
                    }
                }, 1000);

            }
        });


        passwordField.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // The keyboard Send action goes through the button, with its one-second guard.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    AppLog.log("add card triggered from kb");

                    submitButton.performClick();


                    handled = true;
                }
                return handled;
            }
        });

        Analytics2.logEvent("viewed_mealplan", this);
        applyLabels();
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (!ViewHelper.useAlternateLayout(getApplicationContext())) {
            //make sure first responder
            usernameField.setFocusable(true);
            usernameField.requestFocus();
        }
        else {
            ViewHelper.announce("");
        }

        // The success and failure actions are registered here and removed in onPause, so a result
        // broadcast while the screen is in the background is not received.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                successReceiver, new IntentFilter("addmealplandirectauth")
        );

        LocalBroadcastManager.getInstance(this).registerReceiver(
                failureReceiver, new IntentFilter("addmealplandirectauth_FAILED")
        );

        Location2 loc = AppSession.getInstance().getCurrentLocation();
        if (loc!= null) {
            // The add-meal-plan analytics timer starts here, with the current location id when one
            // exists, and is completed in onPause, so each foreground stay is timed separately.
            Analytics.start(AnalyticsEvent.ADD_MEALPLAN, AnalyticsEvent.Attribute.tr_location.ordinal(), loc.locationid, "");
        }else {
            Analytics.start(AnalyticsEvent.ADD_MEALPLAN);
        }


    }

    @Override
    protected void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(successReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(failureReceiver);

        Analytics.complete(AnalyticsEvent.ADD_MEALPLAN);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onDestroy() {
        // onCreate can finish before binding the fields when card status or campus is missing, so
        // usernameField is null then and clearing is skipped.
        if (usernameField != null) clearFields();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Clears the entered credentials before leaving, so the fields are empty after a
        // success-triggered close as well as a manual back press.
        clearFields();
        super.onBackPressed();
        overridePendingTransition(AnimIds.close_enter, AnimIds.close_exit);
    }


    /**
     * Validation failure stops here with an error already shown. Otherwise both fields lose focus
     * and the raw text is sent; the outcome arrives through the broadcast receivers.
     */
    private void submitCredentials() {
        if (!validateInputs()) return;
        usernameField.clearFocus();
        passwordField.clearFocus();

        ApiClient apiClient = new ApiClient(this);
        apiClient.addMealplan(usernameField.getText().toString(), passwordField.getText().toString());
    }

    private void clearFields() {
        usernameField.setText("");
        passwordField.setText("");
    }

    private void onMealplanAdded() {
        Analytics2.logEvent("added_mealplan", this);

        //refresh food card balance since it's been cached
        if (AppSession.getInstance().getBalanceLoader() != null && AppSession.getInstance().getBalanceLoader().isLoaded()) {
            AppSession.getInstance().getBalanceLoader().reload();
        }

        //send success
        AppLog.showMessage(mealplanInfo.mealplan_name + " Added Successfully");
    }


    /**
     * On the success broadcast this runs the post-add steps, then onBackPressed clears the fields
     * and closes with the close transition.
     */
    private final BroadcastReceiver successReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            AppLog.log("received callback from apicardadded success");
            onMealplanAdded();

            onBackPressed();
        }
    };

    /**
     * The failure broadcast is only logged: the screen stays open with the entered values.
     */
    private final BroadcastReceiver failureReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            AppLog.log("received callback from mCardAddedFailed failed");
        }
    };

    /**
     * Runs only under the alternate layout, where it adjusts the title and sets spoken
     * descriptions for the title and both labels.
     */
    public void applyLabels() {
        if (!ViewHelper.useAlternateLayout(getApplicationContext())) return;
        ViewHelper.adjustTitle(titleView, this);


        String usernameHint = "Enter your username or email address in the box below.";
        String passwordHint = "Enter your password in the box below.";


        ViewHelper.setContentDescription(titleView, "Add Campus Card. " + "Enter your username and password details below.");
        ViewHelper.setContentDescription(usernameLabel, usernameHint);
        ViewHelper.setContentDescription(passwordLabel, passwordHint);
    }

    /**
     * Username needs at least 2 characters and password at least 4. For example "ab" with "pass"
     * passes, while "a" fails on the username and the password is not checked.
     */
    private boolean validateInputs() {

        View target = null;
        if (usernameField.getText().toString().length() < 2) {
            AppLog.showError("Please enter your username or email address.");
            usernameField.setFocusable(true);
            target = usernameField;
        }
        else if (passwordField.getText().toString().length() < 4) {
            AppLog.showError("Please enter your account password.");
            passwordField.setFocusable(true);
            target = passwordField;
        }
        else {
            return true;
        }

        // target is always set when this line is reached, because the only path that leaves it
        // null returns true above.
        target.requestFocus();

        return false;
    }
}
