/*
 * Collects a campus user ID and password, plus an account type when the campus sets more than one,
 * and sends them to ApiClient.ldapLogin. Results come back as local broadcasts, handled by
 * receivers that are registered in onResume and removed in onPause. After a login succeeds, the
 * "from_reg" extra picks the next step: "0" shows a linked message and goes back, "1" registers
 * the SSO account. That registration's success broadcast opens RegisterDetailsActivity, and a
 * returning-user broadcast routes to home or phone verification.
 */
package menu.quor.register.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import menu.quor.home.HomeActivity;
import menu.quor.register.details.RegisterDetailsActivity;

import garteto.FeatureFlags;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import garteto.ResourceIds2;
import garteto.Campus;
import garteto.AppLog;
import garteto.ApiClient;
import garteto.LayoutIds;
import garteto.AnimIds;
import garteto.ThemeUtils;
import garteto.AppSession;
import garteto.User;
import garteto.ViewAnimations;
import garteto.ViewHelper;
import garteto.Analytics2;

public class RegisterLDAPActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener
{
    public EditText userIdInput, passwordInput;
    public TextView userIdLabel, passwordLabel;
    public Button loginButton;
    /**
     * Read from the session in onCreate; it supplies the header text, dropdown names, field
     * placeholder and the campusid sent with every login.
     */
    public Campus campusData;
    public TextView titleView;
    public LinearLayout accountTypeLayout, accountTypeContainer;
    public Spinner accountTypeSpinner;
   
    //Receivers

    public final BroadcastReceiver mLDAPFailed = new BroadcastReceiver() { @Override public void onReceive(Context context, Intent intent) { AppLog.debug("received callback from mLDAPFailed failed"); } };
    /**
     * Opens the details screen and finishes this one, so back does not return to the login form.
     */
    public final BroadcastReceiver mRegisterSSOSuccess = new BroadcastReceiver() { @Override public void onReceive(Context context, Intent intent) { AppLog.debug("received callback from RegisterSSO success"); openRegisterDetails(); } };
    public final BroadcastReceiver mRegisterSSOFailed= new BroadcastReceiver() { @Override public void onReceive(Context context, Intent intent) { AppLog.debug("received callback from RegisterSSO failed"); } };
    /**
     * Ignores the broadcast when the session has no user; phone_verified equal to 1 goes home, any
     * other value opens phone verification.
     */
    public final BroadcastReceiver mReturningUserOnRegistration = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            AppLog.debug("received callback for returning user ldap view");
            AppSession session = AppSession.getInstance();
            User user = session.getUser();
            if (user == null) { return; }
            if (user.phone_verified == 1)
            {
                goHome();
            }
            else
            {
                openPhoneVerification();
            }
        }
    };

    /**
     * Set by a button tap and cleared one second later by a posted runnable, not by the login
     * result; the keyboard send path does not check it.
     */
    public boolean loginInProgress = false;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_ldap);
        ThemeUtils.applyTheme((ViewGroup) findViewById(android.R.id.content));
        AppLog.initActivity(this);
        Toolbar t = findViewById(ResourceIds2.tool_bar);
        setSupportActionBar(t);
        setTitle("");
        AppSession session = AppSession.getInstance();
        campusData = session.getCampus();
        // Without campus data the rest of setup is skipped, so the views stay null and no click or
        // editor listeners are attached.
        if (campusData == null) { return; }
        titleView = findViewById(ResourceIds2.titletext);
        ThemeUtils.styleTitle(titleView);
        String loginText = "LOG IN WITH CAMPUS ID";
        // A non-empty campus button title replaces the default, and either is shown uppercased.
        if (campusData != null && campusData.login_sso_btn_title!=null && campusData.login_sso_btn_title.length()>0) { loginText = campusData.login_sso_btn_title; }
        titleView.setText("" + loginText.toUpperCase());
        // add in the account type dropdown
        accountTypeLayout=findViewById(ResourceIds2.ldap_accounttypeview);
        accountTypeContainer= findViewById(ResourceIds2.ldap_accounttypecontainer);
        String accountTypeStr = campusData.mealplan_ldap_dropdown_names;
        // The regex escapes the pipes so the split is on a literal "||", e.g. "Student||Staff"
        // gives ["Student", "Staff"].
        String[] accountTypes = accountTypeStr.split("\\|\\|");
        // check length of campus data type names
        AppLog.debug(accountTypes.toString());
        AppLog.debug(campusData.mealplan_ldap_dropdown_names);
        // The dropdown only appears with two or more names; "Student" alone or an empty string
        // each split to one element, so the rows are hidden and selectedAccountIndex stays 0.
        if (campusData.mealplan_ldap_dropdown_names.length() > 0 && accountTypes.length > 1)
        {
            accountTypeSpinner = findViewById(ResourceIds2.ldap_accounttype);
            // Selections are stored through onItemSelected into selectedAccountIndex, which
            // attemptLogin sends as the account type.
            accountTypeSpinner.setOnItemSelectedListener(this);
            List<String> spinnerArr = new ArrayList<String>();
            for (int i = 0; i < accountTypes.length;i++)
            {
                spinnerArr.add(accountTypes[i]);
            }
            accountTypeAdapter=new ArrayAdapter<>(RegisterLDAPActivity.this,LayoutIds.simple_spinner_item_left, spinnerArr);
            accountTypeAdapter.setDropDownViewResource(LayoutIds.simple_spinner_dropdown_item_center);
            accountTypeSpinner.setAdapter(accountTypeAdapter);
            accountTypeSpinner.setPrompt("Account Type");
        }
        else
        {
            // make layout invisible
            accountTypeLayout.setVisibility(View.GONE);
            accountTypeContainer.setVisibility(View.GONE);
        }
        userIdInput = findViewById(ResourceIds2.ldap_userName);
        passwordInput = findViewById(ResourceIds2.ldap_password);
        userIdLabel = findViewById(ResourceIds2.ldap_userNameLabel);
        passwordLabel = findViewById(ResourceIds2.ldap_pwdLabel);
        String userText = "User ID";
        // The campus placeholder, when non-empty, replaces "User ID" in both the label and the
        // hint.
        if (campusData != null && campusData.mealplan_ldap_placeholder!=null && campusData.mealplan_ldap_placeholder.length()>0) {userText=campusData.mealplan_ldap_placeholder; }
        userIdLabel.setText(userText);
        userIdInput.setHint(userText);
        passwordInput.setHint("Password");
        passwordLabel.setText("Password");
        loginButton = findViewById(ResourceIds2.ldap_loginbutton);
        loginButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,17);
        loginButton.setText("LOG IN");
        ThemeUtils.styleButton(loginButton);
        ViewAnimations.styleInput(userIdInput);
        ViewAnimations.styleInput(passwordInput);
        ViewAnimations.tintInput(userIdInput, ThemeUtils.accentColor());
        ViewAnimations.tintInput(passwordInput, ThemeUtils.accentColor());
        loginButton.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {   
                // Taps within one second of the last are dropped; the reset does not wait for the
                // request to finish, so a slow reply still allows a second attempt.
                if (loginInProgress) { return; }
                loginInProgress = true;
                attemptLogin();
                view.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        loginInProgress = false;
                    }
                }, 1000);
            }

        });
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean handled=false;
                // Only the IME send action starts a login and is consumed; any other action
                // returns false so the default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEND)
                {
                    AppLog.debug("add card triggered from kb");
                    attemptLogin();
                    handled=true;
                }
                return handled;
            }
        });
        Analytics2.logEvent("viewed_mealplan", this);
        setIntent(getIntent());
        Bundle b = getIntent().getExtras();
        // When extras exist, "from_reg" replaces the default "1"; mLDAPSuccess reads it and
        // ldapLogin receives it.
        if (b!=null)
        {
            fromRegistration = b.getString("from_reg");
        }
        setupViews();
    }

    /**
     * Wipes the typed credentials; the null check covers onCreate having returned before the views
     * were looked up.
     */
    private void clearFields()
    {
        if (userIdInput == null) { return; }
        userIdInput.setText("");
        passwordInput.setText("");
    }

    /**
     * Does nothing unless ViewHelper.useAlternateLayout is true; then it adjusts the title and
     * sets spoken descriptions for the header and labels.
     */
    public void setupViews() {
        if (!ViewHelper.useAlternateLayout(getApplicationContext())) {
            return;
        }
        ViewHelper.adjustTitle(titleView,this);
        ViewHelper.setContentDescription(titleView, "Add Campus Card. Enter your username and password details below.");
        ViewHelper.setContentDescription(userIdLabel, "Enter your user id in the box below.");
        ViewHelper.setContentDescription(passwordLabel, "Enter your password in the box below.");

    }

    @Override
    public void onDestroy()
    {
        clearFields();
        super.onDestroy();
    }

    /**
     * Finishing here keeps the login form off the back stack once registration has succeeded.
     */
    private void openRegisterDetails() { Intent detailsIntent=new Intent(getBaseContext(),RegisterDetailsActivity.class); startActivity(detailsIntent); finish(); }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    { }

    public ArrayAdapter<String> accountTypeAdapter=null;
    /**
     * Stays 0 when the dropdown is hidden, so single-type campuses always send index 0.
     */
    public int selectedAccountIndex=0;
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
    {
        selectedAccountIndex =  pos;
    }

    /**
     * Requires at least 2 characters of user ID and 4 of password, e.g. "ab" with "pass" passes,
     * "a" fails; it stops at the first failure and focuses that field.
     */
    private boolean validateInputs()
    {
        if (userIdInput.getText().toString().length()<2)
        {
            AppLog.showError("Please enter your User ID.");
            userIdInput.setFocusable(true);
            userIdInput.requestFocus();
            return false;
        }
        if (passwordInput.getText().toString().length()<4)
        {
            AppLog.showError("Please enter your Password.");
            passwordInput.setFocusable(true);
            passwordInput.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Starts ApiClient.loginWithToken(true) and, without waiting for it, launches HomeActivity as
     * the root of a cleared task, so back cannot reach the registration screens.
     */
    private void goHome() {
        AppSession session = AppSession.getInstance();
        User user = session.getUser();
        ApiClient client = new ApiClient(null);
        client.loginWithToken(true);
        Intent homeIntent = new Intent(RegisterLDAPActivity.this, HomeActivity.class);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(homeIntent);
        finish();
    }

    /**
     * "0" shows a linked message and leaves through onBackPressed, "1" goes on to SSO
     * registration, and any other value does nothing.
     */
    public final BroadcastReceiver mLDAPSuccess = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.debug("received callback from ldap success");
            if (fromRegistration.equalsIgnoreCase("0")){
                AppSession session = AppSession.getInstance();
                AppLog.showMessage(session.getCampus().mealplan_name + " successfully linked.");
                onBackPressed();
                return;
            }
            if (fromRegistration.equalsIgnoreCase("1")){
                registerSsoAccount();
            }
        }
    };

    /**
     * Reads the LDAP profile and SSO token held in the session; an empty ldapEmail is only logged
     * and registration still goes ahead. The FEA_SSO_LEGACY_APICALL flag picks between sending the
     * individual profile fields and sending the token, both with the campus id.
     */
    public final void registerSsoAccount()
    {
        AppSession session = AppSession.getInstance();
        if (session.ldapEmail == null || session.ldapEmail.length() == 0) { AppLog.debug("ldapEmail empty"); }
        ApiClient client = new ApiClient(RegisterLDAPActivity.this);
        if (FeatureFlags.hasFeatureWithKey("FEA_SSO_LEGACY_APICALL")) {
            client.registerWithSsoDetails(session.ldapEmail, session.ldapUserName, session.ldapFirstName, session.ldapLastName, session.getCampus().campusid, session.ldapStudentId, session.ldapPhone);
        }
        else {
            client.registerWithCampusSso(session.ssoToken, session.getCampus().campusid);
        }
    }

    /**
     * The outcome arrives later as an "ldaplogin" or "ldaplogin_FAILED" broadcast; the fields lose
     * focus first so the keyboard cursor is not left in them.
     */
    public final void attemptLogin()
    {
        boolean valid=validateInputs();
        if (!valid){return;}
        userIdInput.clearFocus();
        passwordInput.clearFocus();
        ApiClient client = new ApiClient(RegisterLDAPActivity.this);
        client.ldapLogin(selectedAccountIndex, userIdInput.getText().toString(), passwordInput.getText().toString(), campusData.campusid,fromRegistration);
    }

    public String fromRegistration ="1"; // "1" is from reg, "0" is from "add mealplan"

    /**
     * While paused none of the five receivers are registered, so results broadcast in that window
     * are not handled by this activity.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Unregister since the activity is not visible
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLDAPSuccess);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLDAPFailed);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegisterSSOSuccess);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReturningUserOnRegistration);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegisterSSOFailed);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The standard layout focuses the user ID field; the alternate layout, or a setup that
        // returned early, calls ViewHelper.announce with an empty string instead.
        if (userIdInput != null && !ViewHelper.useAlternateLayout(getApplicationContext())) {
            userIdInput.setFocusable(true);
            userIdInput.requestFocus();
        }
        else {
            ViewHelper.announce("");
        }
        // Register the receivers.
        LocalBroadcastManager.getInstance(this).registerReceiver(mLDAPSuccess,new IntentFilter("ldaplogin"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mLDAPFailed,new IntentFilter("ldaplogin_FAILED"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegisterSSOSuccess,new IntentFilter("registerwithcampussso"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mReturningUserOnRegistration,new IntentFilter("notification_returning_user"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegisterSSOFailed,new IntentFilter("registerwithcampussso_FAILED"));
    }

    /**
     * The "frag" extra "phone" selects the phone step; unlike RegisterLoginActivity's version no
     * clear-task flags are set, so earlier activities stay behind it.
     */
    public final void openPhoneVerification()
    {
        Intent phoneVerificationIntent = new Intent(RegisterLDAPActivity.this, RegisterDetailsActivity.class);
        phoneVerificationIntent.putExtra("frag","phone");
        startActivity(phoneVerificationIntent); finish();
    }

    @Override public void onBackPressed()
    {
        // Credentials are wiped before leaving so they are not kept in the finished views.
        clearFields();
        super.onBackPressed();
        overridePendingTransition(AnimIds.activity_in_reverse, AnimIds.activity_holder);
    }

    @Override public void onSaveInstanceState(Bundle outState) {super.onSaveInstanceState(outState); }
}
