/*
 * Runs the welcome screen where a user picks how to sign in or register, then sends them on to the
 * matching activity. onCreate binds the views, builds the Google sign-in client, applies campus
 * branding and shows or hides each login option by feature flag. The click handlers open
 * registration, login, campus SSO or web-view screens behind one shared one-second click lock.
 * Google sign-in goes out through startActivityForResult, and a successful result is posted to the
 * server through ApiClient. Local broadcasts, handled by receivers registered in onResume, then
 * move the user to registration, verification or home.
 */
package menu.quor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.Status;

import menu.quor.home.HomeActivity;
import menu.quor.home.customwebview.CustomWebViewActivity;
import menu.quor.register.details.RegisterDetailsActivity;
import menu.quor.register.home.RegisterCampusSSOActivity;
import menu.quor.register.home.RegisterHomeActivity;
import menu.quor.register.home.RegisterLDAPActivity;
import menu.quor.register.home.RegisterLoginActivity;

import garteto.User;
import garteto.AppLog;
import garteto.AppSession;
import garteto.ApiClient;
import garteto.ApiConfig;
import garteto.AnimIds;
import garteto.Campus;
import com.google.android.gms.common.ConnectionResult;
import garteto.DrawableIds;
import garteto.FeatureFlags;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.auth.api.Auth;
import com.squareup.picasso.Picasso;
import garteto.LayoutIds;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import garteto.ResourceIds2;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import garteto.ThemeUtils;
import garteto.ViewHelper;

public class WelcomeActivity extends AppCompatActivity
        implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener{
    /**
     * Assigned in onCreate to the most recently created WelcomeActivity. getInstance returns it,
     * and it is handed to AppSession through setWelcomeActivity.
     */
    public static WelcomeActivity instance;
    /**
     * Built in onCreate with auto-manage, so startGoogleSignIn and signOutGoogle only work after
     * onCreate has run.
     */
    public GoogleApiClient mGoogleApiClient;
    public SignInButton mGoogleSignInButton;

    /**
     * Static helper that takes the target activity explicitly; the Google register receiver passes
     * its enclosing activity here.
     */
    public static void onGoogleRegisterCallback(WelcomeActivity instance){
        instance.startRegistration();
    };

    /**
     * Listens for "registerwithgoogle". It stays registered through onPause and is removed only in
     * onDestroy, so it can still fire while another activity covers this one, and then finishes
     * this screen.
     */
    public final BroadcastReceiver mGoogleRegisterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.log("received callback from reg ggle");
            onGoogleRegisterCallback(WelcomeActivity.this);
        }
    };

    public static void routeToPhoneVerification(WelcomeActivity instance){
        instance.openPhoneRegistration();
    }
    public static void routeToEmailVerification(WelcomeActivity instance){
        instance.openEmailVerification();;
    }


    /**
     * Listens for "notification_returning_user" and decides where a signed-in user goes next from
     * the verification flags on the session user.
     */
    public final BroadcastReceiver mReturningUserReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.log("received callback for returning user welcome view");


            User currentUser = AppSession.getInstance().getUser();
            // No user in the session means there is nothing to route, so the broadcast is ignored.
            if (currentUser == null){
                return;
            }
            boolean needsPhoneVerification = !currentUser.isPhoneVerified();
            boolean needsEmailVerification = !currentUser.isEmailVerified();
            // Home is reached only when both phone and email are verified.
            if (needsPhoneVerification == false && needsEmailVerification == false){
                goToHome();
            }else{
                // Phone verification comes first: a user missing both is sent to phone, and is
                // sent to email only once the phone is verified.
                if (needsPhoneVerification){
                    routeToPhoneVerification(WelcomeActivity.this);
                }else{
                    routeToEmailVerification(WelcomeActivity.this);
                }
            }

        }
    };

    /**
     * Returns null until some WelcomeActivity has run onCreate.
     */
    public static WelcomeActivity getInstance(){
        return instance;
    }
    /**
     * Opens RegisterDetailsActivity with "frag" set to "emailverify". finish() drops this screen
     * from the back stack, so Back does not return here.
     */
    private void openEmailVerification(){
        Intent someNewIntent = new Intent(this, RegisterDetailsActivity.class);
        someNewIntent.putExtra("frag","emailverify");
        startActivity(someNewIntent);
        overridePendingTransition(AnimIds.enterAnim, AnimIds.exitAnim);
        finish();
    }
    /**
     * Same as openEmailVerification except that the "frag" extra is "phone".
     */
    private void openPhoneRegistration(){
        Intent someNewIntent = new Intent(this, RegisterDetailsActivity.class);
        someNewIntent.putExtra("frag", "phone");
        startActivity(someNewIntent);
        overridePendingTransition(AnimIds.enterAnim, AnimIds.exitAnim);
        finish();
    };

    /**
     * Receives the failure broadcast of the getAffiliationsWithCampus request made in onCreate; it
     * only logs.
     */
    public final BroadcastReceiver mGetAffiliationsWithCampusFailureReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.log("received callback from mGetAffiliationsWithCampusFailureReceiver");
        }
    };

    /**
     * Receives the success broadcast of that same request; it also only logs.
     */
    public final BroadcastReceiver mGetAffiliationsWithCampusSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.log("received callback from mGetAffiliationsWithCampusSuccessReceiver");

        }
    };

    /**
     * On "notification_bundle_updated", hands the static instance to AppSession again, the same
     * step onCreate takes when needsWelcomeRefresh is set.
     */
    public final BroadcastReceiver mBundleUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppSession.getInstance().setWelcomeActivity(WelcomeActivity.getInstance());
        }
    };

    public void refreshWelcomeView(){
        // Brand colors are applied before the screen-reader check, so they take effect even when
        // the rest is skipped. This uses views that onCreate must already have assigned.
        applyBrandColors();
        if (ViewHelper.useAlternateLayout(getApplicationContext()) == false){
            return;
        }
        // Everything from here on runs only when the alternate layout is in use.
        ViewHelper.adjustTitle(logoImage, WelcomeActivity.this);
        // Example: a campus named "North" gives the description "North. Select your login method
        // below."; with no campus or no name it starts with ". ".
        String titleStr = "";
        if (AppSession.getInstance().getCampus() != null && AppSession.getInstance().getCampus().name != null){
            titleStr = AppSession.getInstance().getCampus().name;
        }
        String welcomemsgStr = "Select your login method below.";
        ViewHelper.setContentDescription(logoImage, titleStr+". "+welcomemsgStr);

    }
    /**
     * When branding is off it returns early and keeps the colors set in onCreate. When it is on,
     * it overrides the root background, logo tint and both button text colors. It needs those four
     * views already bound.
     */
    public void applyBrandColors() {
        if (ViewHelper.isBrandingEnabled() == false){
            return;
        }
        int accent = ViewHelper.getBranding().getPrimaryColor();
        int background = ViewHelper.getBranding().getBackgroundColor();
        rootLayout.setBackgroundColor(background);
        ThemeUtils.tint(logoImage, accent);
        primaryButton.setTextColor(accent);
        secondaryButton.setTextColor(accent);
    }

    public RelativeLayout rootLayout;
    public ImageView logoImage;
    public Button primaryButton;
    public Button secondaryButton;
    public LinearLayout headerLayout;
    public RelativeLayout emailButtonContainer;
    public RelativeLayout returningButtonContainer;
    public TextView emailButtonText;
    public TextView returningButtonText;
    public RelativeLayout campusSsoContainer;
    public LinearLayout optionsContainer;

    public TextView campusSsoText;
    public RelativeLayout googleSignInContainer;
    public RelativeLayout migrationContainer;

    public ImageView emailIcon;
    public ImageView campusSsoIcon;
    public ImageView returningIcon;
    public ImageView googleIcon;

    /**
     * Does nothing without a campus in the session. Otherwise it sets the root background and
     * starts the logo load.
     */
    public void applyWelcomeBranding() {
        Campus campusInfo = AppSession.getInstance().getCampus();
        if (campusInfo == null) {
            return;
        }

        //setup background
        if (rootLayout != null) {
            // Stays black unless the campus has a non-empty welcome background hex. In that case
            // the theme's default background is used; the hex string itself is not applied here.
            int backgroundColor = Color.BLACK;
            if (campusInfo.brand_hexcolor_welcome_background != null && campusInfo.brand_hexcolor_welcome_background.equalsIgnoreCase("") == false) {
                backgroundColor = ThemeUtils.getDefaultBackgroundColor();
            }

            rootLayout.setBackgroundColor(backgroundColor);
        }

        String url = campusInfo.getLogoImageUrl();

        // Picasso loads the logo asynchronously, showing the placeholder until it arrives. A null
        // or empty URL leaves the layout's own image, and any exception is only logged.
        if (url != null) {
            try {
                if (url.length() > 0) {
                    Picasso.get().
                            load(url).
                            placeholder(DrawableIds.logoPlaceholder).
                            into(logoImage);
                }
            } catch (Exception e) {
                AppLog.log(e.getMessage());
            }
        }

    }


    /**
     * Required as the failure listener given to enableAutoManage in onCreate; it only logs.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        AppLog.log("onConnectionFailed:" + connectionResult);
    }

    /**
     * Starts a token login without waiting for it, then opens HomeActivity with the flags that
     * clear the task. Home becomes the only activity, and Back cannot reach this screen.
     */
    public void goToHome() {


        User currentUser = AppSession.getInstance().getUser();
        new ApiClient(null).loginWithToken(true);

        Intent someNewIntent = new Intent(this, HomeActivity.class);

        someNewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(someNewIntent);
        finish();

    }



    /**
     * The campus mealplan_sso_type picks the screen: 0 opens the campus SSO activity, 1 opens LDAP
     * with "from_reg" set to "1". Any other value opens nothing but still holds the lock for a
     * second. It reads the campus without a null check.
     */
    public void campusSSOClicked(View view) {
        if (clickLocked) {
            return;
        }
        clickLocked = true;
        if (AppSession.getInstance().getCampus().mealplan_sso_type == 0){
            Intent myIntent = new Intent(this, RegisterCampusSSOActivity.class);
            startActivity(myIntent);
            overridePendingTransition(AnimIds.enterAnim, AnimIds.exitAnim);
        }else if (AppSession.getInstance().getCampus().mealplan_sso_type == 1){
            Intent intent = new Intent(this, RegisterLDAPActivity.class);
            intent.putExtra("from_reg", "1");
            startActivity(intent);
            overridePendingTransition(AnimIds.enterAnim, AnimIds.exitAnim);
        }
        // Releases the lock after 1000 ms through the clicked view's handler, so taps within that
        // second are dropped.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                clickLocked = false;
            }
        }, 1000);
    }

    /**
     * Shared by every click handler. A tap on any option blocks all the others for one second,
     * which keeps quick repeated taps from starting the same screen twice.
     */
    public boolean clickLocked = false;
    public void emailClicked(View view) {
        if (clickLocked) {
            return;
        }
        clickLocked = true;

        Intent myIntent = new Intent(this, RegisterHomeActivity.class);
        startActivity(myIntent);
        overridePendingTransition(AnimIds.enterAnim, AnimIds.exitAnim);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                clickLocked = false;
            }
        }, 1000);
    }

    /**
     * Tap target of the migration container, which hideUnavailableOptions makes visible.
     */
    public void migrationRelativeLayoutClicked(View view) {
        openMobileOrderApp();
    }

    /**
     * Chooses one of two store package ids from this app's own package name. It tries the market:
     * URI first and falls back to the web store page when no activity can handle that URI.
     */
    public final void openMobileOrderApp() {
        String mobileOrderPackageName;

        if (getPackageName().equals("com.hangry.waterloo")){
            mobileOrderPackageName = "com.hangry.mobileorder";
        }else {
            mobileOrderPackageName = "com.blackboard.mobileorder";
        }

        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mobileOrderPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + mobileOrderPackageName)));
        }
    }

    /**
     * Applies only to two specific app package names with the migration kill-switch flag set. It
     * then hides all four sign-in containers and shows only the migration container. onCreate
     * calls it after the flag-driven setup, so it overrides that setup.
     */
    public void hideUnavailableOptions(){
        if ((getPackageName().equals("com.hangry.queensdining") ||
                getPackageName().equals("com.hangry.waterloo"))) {
            if (FeatureFlags.hasFeatureWithKey("FEA_BBMIGRATION_KILLSWITCH")) {
                emailButtonContainer.setVisibility(View.GONE);
                returningButtonContainer.setVisibility(View.GONE);
                campusSsoContainer.setVisibility(View.GONE);
                googleSignInContainer.setVisibility(View.GONE);
                migrationContainer.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the Google sign-in request is handled; other request codes just reach super.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public final void startRegistration() {

        // Opens registration details with no "frag" extra, unlike the two verification routes, and
        // finishes this screen.
        Intent intent = new Intent(this.getBaseContext(), RegisterDetailsActivity.class);
        startActivity(intent);
        overridePendingTransition(AnimIds.enterAnim, AnimIds.exitAnim);
        finish();

    }


    public final void startGoogleSignIn() {
        // The result comes back in onActivityResult under RC_SIGN_IN.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Signs out of Google on the auto-managed client and ignores the returned status. onClick
     * calls it before each sign-in attempt so a fresh sign-in starts from no signed-in account.
     */
    public final void signOutGoogle() {
        // Google sign out
         Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {

                    }
                });
    }

    /**
     * On success it gathers the account's given name, family name, id, email and photo URL and
     * posts them with the campus id to registerWithGoogle. The argument order is last name, email,
     * id, first name, URL, campus id. On failure it only logs.
     */
    public final void handleSignInResult(GoogleSignInResult result) {
        AppLog.log("handleSignInResult:" + result.isSuccess());



        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();

            String firstName = acct.getGivenName();
            String lastName = acct.getFamilyName();
            String googleUserId = acct.getId();
            String email = acct.getEmail();
            String url = "";

            // The photo URL stays "" when the account has none, and campusId stays 0 when no
            // campus is set.
            if (acct.getPhotoUrl()!= null) url  = acct.getPhotoUrl().toString();
            int campusId = 0;
            if (AppSession.getInstance().getCampus() != null) {
                campusId = AppSession.getInstance().getCampus().campusid;
            }

            ApiClient client = new ApiClient(this);
            client.registerWithGoogle(lastName, email, googleUserId, firstName, url, campusId);

        } else {
            AppLog.log("Sign in Failed. "+result.isSuccess());

        }
    }

    /**
     * Request code that links startGoogleSignIn to the check in onActivityResult.
     */
    private static final int RC_SIGN_IN = 9001;



    @Override
    public void onClick(View v) {

        // Only the Google sign-in button is wired to this listener; other ids do nothing.
        if (v.getId() == ResourceIds2.googleSignInButton) {
                try{
                    // Sign-out runs before the lock check, so even a tap dropped by the lock signs
                    // out. Exceptions are logged, not thrown.
                    signOutGoogle();
                }catch (Exception e){
                    AppLog.logException(e);
                }

                if (clickLocked) {
                    return;
                }
                clickLocked = true;
                startGoogleSignIn();
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clickLocked = false;
                    }
                }, 1000);

        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        AppLog.log("Welcome Activity on create called");
        instance = WelcomeActivity.this;
        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(LayoutIds.welcome);
        ThemeUtils.applyTheme((ViewGroup) findViewById(android.R.id.content));

        AppLog.initActivity(this);

        rootLayout = findViewById(ResourceIds2.rootLayout);
        logoImage = findViewById(ResourceIds2.logoImage);
        primaryButton = findViewById(ResourceIds2.primaryButton);
        secondaryButton = findViewById(ResourceIds2.secondaryButton);
        int secondaryTextColor = Color.WHITE;
        // Example: a campus with a valid welcome background hex gets accent-colored text on both
        // buttons; with no campus or an invalid hex, both are white.
        if (
                AppSession.getInstance().getCampus()!= null &&
                AppLog.isValidHexColor(AppSession.getInstance().getCampus().brand_hexcolor_welcome_background)){
            primaryButton.setTextColor(ThemeUtils.accentColor());
            secondaryTextColor = ThemeUtils.accentColor();
        }else{
            primaryButton.setTextColor(Color.WHITE);
        }
        secondaryButton.setTextColor(secondaryTextColor);

        headerLayout = findViewById(ResourceIds2.headerLayout);
        emailButtonContainer = findViewById(ResourceIds2.emailButtonContainer);
        returningButtonContainer = findViewById(ResourceIds2.returningButtonContainer);
        emailButtonText = findViewById(ResourceIds2.emailButtonText);
        returningButtonText = findViewById(ResourceIds2.returningButtonText);
        campusSsoContainer = findViewById(ResourceIds2.campusSsoContainer);
        optionsContainer = findViewById(ResourceIds2.optionsContainer);
        campusSsoText = findViewById(ResourceIds2.campusSsoText);
        googleSignInContainer = findViewById(ResourceIds2.googleSignInContainer);
        migrationContainer = findViewById(ResourceIds2.migrationContainer);
        emailIcon = findViewById(ResourceIds2.emailIcon);
        campusSsoIcon = findViewById(ResourceIds2.campusSsoIcon);
        returningIcon = findViewById(ResourceIds2.returningIcon);
        googleIcon = findViewById(ResourceIds2.googleIcon);

// Set icon colors to accent
        ThemeUtils.tint(emailIcon, ThemeUtils.accentColor());
        ThemeUtils.tint(campusSsoIcon, ThemeUtils.accentColor());
        ThemeUtils.tint(returningIcon, ThemeUtils.accentColor());

        // Asks for an ID token for the configured web client id and for the email address, so the
        // account handed to handleSignInResult carries both.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(ApiConfig.getWebClientId())
                .requestEmail()
                .build();

        // enableAutoManage ties the client's connection to this activity's lifecycle and reports
        // failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        mGoogleSignInButton = findViewById(ResourceIds2.googleSignInButton);

        mGoogleSignInButton.setSize(SignInButton.SIZE_WIDE);
        // Gives the button the same scopes as the sign-in options built above.
        mGoogleSignInButton.setScopes(gso.getScopeArray());
        mGoogleSignInButton.setOnClickListener(this);

        applyWelcomeBranding();


        // Its outcome returns as the "getaffiliationswithcampus" broadcasts, which the receivers
        // registered in onResume pick up.
        if (AppSession.getInstance().getCampus() != null){
            new ApiClient(null).getAffiliationsWithCampus(AppSession.getInstance().getCampus().campusid);
        }

        if(AppSession.getInstance().needsWelcomeRefresh){
            AppSession.getInstance().setWelcomeActivity(WelcomeActivity.getInstance());
        }


        // Zero means no session start time yet, so the first welcome screen in a session sets it
        // and later ones keep it.
        if (AppSession.getInstance().sessionStartTime == 0){
            AppSession.getInstance().sessionStartTime = AppLog.timestamp();
        }

        // Alpha 0 makes the SignInButton itself transparent in both branches. Only the visibility
        // decides whether the Google option shows and can be tapped.
        if (FeatureFlags.hasFeatureWithKey("FEA_WELCOME_ENABLE_GOOGLESIGNIN")) {
            mGoogleSignInButton.setAlpha(0.0f);
            mGoogleSignInButton.setVisibility(View.VISIBLE);
            googleSignInContainer.setVisibility(View.VISIBLE);
        }else{
            mGoogleSignInButton.setAlpha(0.0f);
            mGoogleSignInButton.setVisibility(View.GONE);
            googleSignInContainer.setVisibility(View.GONE);
        }
        if (FeatureFlags.hasFeatureWithKey("FEA_WELCOME_ENABLE_CAMPUSSIGNIN")) {
            campusSsoContainer.setVisibility(View.VISIBLE);
            Campus campusInfo = AppSession.getInstance().getCampus();
            String campusSsoTitle = "Log In With Campus ID";
            // Campus-provided button titles replace the defaults only when they are non-null and
            // non-empty; the same rule applies to the email titles below.
            if (campusInfo != null && campusInfo.login_sso_btn_title != null && campusInfo.login_sso_btn_title.length() >0) {
                campusSsoTitle = campusInfo.login_sso_btn_title;
            }
            campusSsoText.setText(campusSsoTitle);
        }else{
            campusSsoContainer.setVisibility(View.GONE);
        }
        if (FeatureFlags.hasFeatureWithKey("FEA_WELCOME_ENABLE_EMAILSIGNIN")) {
            Campus campusInfo = AppSession.getInstance().getCampus();
            String emailTitle = "Register With Email";
            String returningTitle = "I Already Have an Account";
            if (campusInfo != null && campusInfo.login_email_btn_title != null && campusInfo.login_email_btn_title.length() >0) {
                emailTitle = campusInfo.login_email_btn_title;
            }
            if (campusInfo != null && campusInfo.login_returning_btn_title != null && campusInfo.login_returning_btn_title.length() >0){
                returningTitle = campusInfo.login_returning_btn_title;
            }
            emailButtonText.setText(emailTitle);
            returningButtonText.setText(returningTitle);
            emailButtonContainer.setVisibility(View.VISIBLE);
            returningButtonContainer.setVisibility(View.VISIBLE);
        }else{
            emailButtonContainer.setVisibility(View.GONE);
            returningButtonContainer.setVisibility(View.GONE);
        }
        // With campus sign-in on and both the email and Google options hidden, the whole options
        // container is hidden and only the campus SSO option remains.
        if (FeatureFlags.hasFeatureWithKey("FEA_WELCOME_ENABLE_CAMPUSSIGNIN")){
            if (emailButtonContainer.getVisibility() == View.GONE && googleSignInContainer.getVisibility() == View.GONE){
                optionsContainer.setVisibility(View.GONE);
            }
        }
        // Migration is hidden by default, and hideUnavailableOptions alone may show it again.
        migrationContainer.setVisibility(View.GONE);
        hideUnavailableOptions();

        // Runs last because it uses views and branding set up above.
        refreshWelcomeView();
    }



    /**
     * Unregisters all five receivers, including the Google one that onPause keeps. Any exception
     * is ignored.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mGoogleRegisterReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReturningUserReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mGetAffiliationsWithCampusFailureReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mGetAffiliationsWithCampusSuccessReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mBundleUpdatedReceiver);

        }catch (Exception e){}
    }


    /**
     * Removes four receivers while the screen is not in front. The Google register receiver is
     * left registered.
     */
    @Override
    public void onPause() {
        super.onPause();
        try{
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReturningUserReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mGetAffiliationsWithCampusFailureReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mGetAffiliationsWithCampusSuccessReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mBundleUpdatedReceiver);

        }catch (Exception e){}
    }

    /**
     * Registers the receivers on their actions each time the screen returns to the front: Google
     * registration, returning user, affiliations success and failure, and bundle updated.
     */
    @Override
    public void onResume() {
        super.onResume();

        AppLog.log("on resume called welcome view");

        try{
            // Still registered from the last resume (onPause keeps it): registered once only.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mGoogleRegisterReceiver);
            LocalBroadcastManager.getInstance(this).registerReceiver(mGoogleRegisterReceiver,
                    new IntentFilter("registerwithgoogle"));
            LocalBroadcastManager.getInstance(this).registerReceiver(mReturningUserReceiver, new IntentFilter("notification_returning_user"));
            LocalBroadcastManager.getInstance(this).registerReceiver(mGetAffiliationsWithCampusSuccessReceiver, new IntentFilter("getaffiliationswithcampus"));
            LocalBroadcastManager.getInstance(this).registerReceiver(mGetAffiliationsWithCampusFailureReceiver, new IntentFilter("getaffiliationswithcampus_FAILED"));
            LocalBroadcastManager.getInstance(this).registerReceiver(mBundleUpdatedReceiver, new IntentFilter("notification_bundle_updated"));

        }catch (Exception e){}

        // Sets up analytics with the application context on every resume.
        AppLog.setupAnalytics(this.getApplicationContext());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * A non-empty campus privacy URL replaces the default one. The page opens in the in-app web
     * view without back/forward controls and with the HUD shown.
     */
    public void privacyClicked(View view) {

        if (clickLocked) {
            return;
        }
        clickLocked = true;

        String url = ApiConfig.getDefaultPrivacyUrl();
        Campus info = AppSession.getInstance().getCampus();
        if (info != null) {
            if (info.privacy_url != null && info.privacy_url.length() > 0) {
                url = info.privacy_url;
            }
        }

        Intent intent = new Intent(this, CustomWebViewActivity.class);
        intent.putExtra("showBackForward", false);
        intent.putExtra("url", url);
        intent.putExtra("title", "Privacy Policy");
        intent.putExtra("showHud", true);
        startActivity(intent);
        overridePendingTransition(AnimIds.enterAnim, AnimIds.exitAnim);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                clickLocked = false;
            }
        }, 1000);
    }

    /**
     * Opens the login screen for existing accounts under the same one-second lock as the other
     * options.
     */
    public void returningEmailClicked(View view) {

        if (clickLocked) {
            return;
        }
        clickLocked = true;
        Intent intent = new Intent(this, RegisterLoginActivity.class);
        startActivity(intent);
        overridePendingTransition(AnimIds.enterAnim, AnimIds.exitAnim);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                clickLocked = false;
            }
        }, 1000);
    }

    /**
     * Same flow as privacyClicked, but with the campus terms URL, the default terms URL and the
     * title "Terms of Use".
     */
    public void termsClicked(final View view) {

        if (clickLocked) {
            return;
        }
        clickLocked = true;
        String url = ApiConfig.getDefaultTermsUrl();

        Campus info = AppSession.getInstance().getCampus();

        if (info != null) {
            if (info.terms_url != null && info.terms_url.length() > 0) {
                url = info.terms_url;
            }
        }


        Intent intent = new Intent(this, CustomWebViewActivity.class);
        intent.putExtra("showBackForward", false);
        intent.putExtra("url", url);
        intent.putExtra("title", "Terms of Use");
        intent.putExtra("showHud", true);
        startActivity(intent);
        overridePendingTransition(AnimIds.enterAnim, AnimIds.exitAnim);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                clickLocked = false;
            }
        }, 1000);
    }

}
