/*
 * Runs a campus single sign-on flow inside a WebView and turns its outcome into a registration, a
 * login or a meal plan link. onCreate reads the campus from the session, builds the signup URL and
 * loads it. The WebViewClient watches page loads: it either reads hidden form values from the
 * success page through JavaScript or reads a token from a validator URL's query. Those values feed
 * submitSsoDetails or submitToken, which share the submitted flag so only one request is sent.
 * Results come back as local broadcasts, registered only between onResume and onPause, that open
 * the details, verification or home screens; a registration that becomes ready while paused is
 * held in pendingRegistration until onResume.
 */
package menu.quor.register.home;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.wang.avi.AVLoadingIndicatorView;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;

import java.net.URI;
import java.util.List;

import menu.quor.home.HomeActivity;
import menu.quor.more.support.SupportHomeActivity;
import menu.quor.register.details.RegisterDetailsActivity;

import garteto.ViewAnimations;
import garteto.Campus;
import garteto.FeatureFlags;
import garteto.ViewHelper;
import garteto.AppLog;
import garteto.AppSession;
import garteto.AnimIds;
import garteto.ApiClient;
import garteto.ResourceIds2;
import garteto.LayoutIds;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import garteto.ServerConfig;
import garteto.ThemeUtils;
import garteto.User;

public class RegisterCampusSSOActivity extends AppCompatActivity {
    /**
     * Handles the "registerwithcampusssotoken" action by opening the registration details screen,
     * which also finishes this activity.
     */
    public final BroadcastReceiver ssoTokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.log("received callback from reg campus sso");
            RegisterCampusSSOActivity.callShowRegisterDetails(RegisterCampusSSOActivity.this);
        }
    };
    /**
     * Takes the same action as ssoTokenReceiver but is registered under the
     * "registerwithcampussso" action, so either action ends on the details screen.
     */
    public final BroadcastReceiver ssoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.log("received callback from reg campus sso");
            RegisterCampusSSOActivity.callShowRegisterDetails(RegisterCampusSSOActivity.this);
        }
    };
    /**
     * Routes a returning user by verification state. Both verified goes home; otherwise phone is
     * checked first, so a user with neither verified lands on phone verification. With no user in
     * the session the broadcast is ignored and the screen stays.
     */
    public final BroadcastReceiver returningUserReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.log("received callback for returning user welcome view");
            User user = AppSession.getInstance().getUser();
            if (user == null)
                return;
            boolean phoneVerified = user.isPhoneVerified();
            boolean emailVerified = user.isEmailVerified();
            if (phoneVerified && emailVerified)
                RegisterCampusSSOActivity.callGoHome(RegisterCampusSSOActivity.this);
            else if (!phoneVerified) {
                RegisterCampusSSOActivity.callShowPhoneVerification(RegisterCampusSSOActivity.this);
            } else {
                RegisterCampusSSOActivity.callShowEmailVerification(RegisterCampusSSOActivity.this);
            }
        }
    };
    /**
     * Assumes the session still holds the campus when the link succeeds; its name goes into the
     * success message.
     */
    public final BroadcastReceiver addMealplanTokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.log("received callback for mAddMealplanTokenReceiver");
            AppLog.showMessage("Successfully linked " + AppSession.getInstance().getCampus().mealplan_name);
            RegisterCampusSSOActivity.this.finish();
        }
    };
    /**
     * Set on a support button tap and cleared 1000 ms later, so further taps within that second
     * are dropped.
     */
    public boolean clickLocked = false;

    public TextView titleView;

    /**
     * Campus read from the session in onCreate. It supplies the signup and success URLs, the
     * provider code and the campusid sent with each registration request.
     */
    public Campus campus;

    public WebView webView;

    public TextView loadingText;

    public AVLoadingIndicatorView loadingIndicator;

    public RelativeLayout ctaView;

    /**
     * Values read from the success page's form fields. Each starts empty, and submitSsoDetails
     * waits until the ones its mode needs are non-empty.
     */
    public String email = "", cardId = "", firstName = "", lastName = "", extra1 = "", extra2 = "", fromReg = "", tempToken = "";

    /**
     * Set to true by the first submission from either submitSsoDetails or submitToken and never
     * reset in this class, so each activity instance submits at most once.
     */
    public boolean submitted = false;

    public String statusText = "";

    /**
     * Set when a registration is ready while the activity is paused; resumePendingRegistration
     * sends it and clears the flag.
     */
    public boolean pendingRegistration;

    /**
     * Tracks the lifecycle: true after onPause, false after onResume.
     */
    public boolean isPaused;

    /**
     * Changes the title only when the alternate layout is in use; otherwise the view keeps the
     * styling from onCreate.
     */
    public void setupAccessibility() {
        if( !ViewHelper.useAlternateLayout(getApplicationContext()) ) {
            return;
        }
        ViewHelper.adjustTitle(titleView, this);
    }

    /**
     * Called from the URL-token path. The submitted check stops a page that finishes more than
     * once from logging in twice.
     */
    public final void submitToken(final String token) {
        if (submitted) {
            return;
        }
        submitted = true;
        ApiClient client = new ApiClient(this);
        client.loginWithSsoToken(token);
    }

    /**
     * Runs once for each JavaScript callback, so it can be called eight times per success page.
     * The early returns let it go on only once every value its mode needs has arrived.
     */
    public final void submitSsoDetails() {
        // Legacy mode needs all seven form fields to be non-null and non-empty; otherwise only the
        // temporary token is required.
        if (FeatureFlags.hasFeatureWithKey("FEA_SSO_LEGACY_APICALL")) {
            if ((this.email == null) || (this.cardId == null) || (this.firstName == null) || (this.lastName == null) || (this.extra1 == null) || (this.extra2 == null) || (this.fromReg == null)) {
                return;
            }
            if ((this.email.length() == 0) || (this.cardId.length() == 0) || (this.firstName.length() == 0) || (this.lastName.length() == 0) || (this.extra1.length() == 0) || (this.extra2.length() == 0) || (this.fromReg.length() == 0)) {
                return; // trying to call back sso before any info is available..
            }
        } else if ((tempToken == null) || (tempToken.length() == 0)) {
            return;
        }

        // Checked after the completeness tests, so an incomplete call does not use up the single
        // submission.
        if (submitted) {
            return;
        }
        submitted = true;

        String emailAddressStr = "" + email;
        String cardNumStr = "" + cardId;
        String firstNameStr = "" + firstName;
        String lastNameStr = "" + lastName;
        String extra1Str = "" + extra1;
        String extra2Str = "" + extra2;
        String fromRegStr = "" + fromReg;
        // Only a from_reg value of "1", in any case, goes on to registration. Any other value is
        // treated as linking a meal plan to the current account; in token mode that includes an
        // empty value, because only tempToken is checked.
        boolean fromRegistrationProcess = (fromRegStr.equalsIgnoreCase("1"));

        // Linking path: shows a confirmation when a campus is set, refreshes the user and closes
        // the screen without sending a registration request.
        if (!fromRegistrationProcess) {
            if (AppSession.getInstance().getCampus() != null) {
                AppLog.showMessage("Successfully Linked " + AppSession.getInstance().getCampus().mealplan_name);
            }
            new ApiClient(null).getUser();
            finish();
            return;
        }

        // paused: the call is made again from onResume
        if (isPaused) {
            // submitted is already true at this point, so the deferred request is sent only
            // through resumePendingRegistration.
            pendingRegistration = true;
            return;
        }


        ApiClient client = new ApiClient(this);
        // campusid comes from the campus read in onCreate.
        if (FeatureFlags.hasFeatureWithKey("FEA_SSO_LEGACY_APICALL")) {
            client.registerWithSsoDetails(emailAddressStr, cardNumStr, firstNameStr, lastNameStr, campus.campusid, extra1Str, extra2Str);
        } else {
            client.registerWithCampusSso(tempToken, campus.campusid);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        AppLog.log("on resume called register campus SSO");
        LocalBroadcastManager.getInstance(this).registerReceiver(ssoTokenReceiver, new IntentFilter("registerwithcampusssotoken"));
        LocalBroadcastManager.getInstance(this).registerReceiver(ssoReceiver, new IntentFilter("registerwithcampussso"));
        LocalBroadcastManager.getInstance(this).registerReceiver(returningUserReceiver, new IntentFilter("notification_returning_user"));
        LocalBroadcastManager.getInstance(this).registerReceiver(addMealplanTokenReceiver, new IntentFilter("addmealplantoken"));
        resumePendingRegistration();
    }

    /**
     * Repeats the request submitSsoDetails would have made, using the current field values. The
     * flag is cleared first, so a later onResume does not send it again.
     */
    public final void resumePendingRegistration() {
        if (pendingRegistration) {
            pendingRegistration = false;
            if (FeatureFlags.hasFeatureWithKey("FEA_SSO_LEGACY_APICALL")) {
                String emailAddressStr = "" + email;
                String cardNumStr = "" + cardId;
                String firstNameStr = "" + firstName;
                String lastNameStr = "" + lastName;
                String extra1Str = "" + extra1;
                String extra2Str = "" + extra2;
                new ApiClient(this).registerWithSsoDetails(emailAddressStr, cardNumStr, firstNameStr, lastNameStr, campus.campusid, extra1Str, extra2Str);
            } else {
                new ApiClient(this).registerWithCampusSso(tempToken, campus.campusid);

            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set before the receivers are removed, so a registration reached from here on is deferred
        // instead of sent.
        isPaused = true;
        // Any exception from unregistering is ignored, so onPause always completes.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(ssoTokenReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(ssoReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(returningUserReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(addMealplanTokenReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(ssoReceiver);

            LocalBroadcastManager.getInstance(this).unregisterReceiver(returningUserReceiver);

            LocalBroadcastManager.getInstance(this).unregisterReceiver(addMealplanTokenReceiver);

        } catch (Exception e) {
        }
    }

    /**
     * Removes every WebView cookie and writes the change to storage. The null callback means the
     * removal is not waited on.
     */
    public void clearCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }

    /**
     * Builds the screen and loads the signup URL. Closes with an error when the campus has no
     * signup URL.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_view_campus_card);
        ViewHelper.prepareWindow(this);
        ThemeUtils.applyTheme((ViewGroup) findViewById(android.R.id.content));

        Toolbar toolbar = findViewById(ResourceIds2.toolbar);
        setSupportActionBar(toolbar);
        ViewHelper.prepareWindow(this);

        this.setTitle("");

        titleView = findViewById(ResourceIds2.dining_webview_title);
        ThemeUtils.styleTitle(titleView);
        webView = findViewById(ResourceIds2.mealplan);

        // campus may be null here. The label and loading text allow for that, and the final branch
        // closes the screen when there is no signup URL.
        campus = AppSession.getInstance().getCampus();
        String btnText = "LOG IN WITH CAMPUS ID";
        // Uses the default label when the campus or its button title is missing or empty.
        if (campus != null && campus.login_sso_btn_title != null && campus.login_sso_btn_title.length() > 0) {
            btnText = campus.login_sso_btn_title;
        }
        titleView.setText(btnText.toUpperCase());

        ctaView = findViewById(ResourceIds2.main_webview_cta_view);
        ctaView.getBackground().setColorFilter(ThemeUtils.primaryColor(), PorterDuff.Mode.SRC_ATOP);
        
        ctaView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (clickLocked) {
                    return;
                }
                clickLocked = true;
                showSupport();
                // The lock is released one second after the tap, through the view's handler, not
                // when the support screen closes.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clickLocked = false;
                    }
                }, 1000);
            }
        });


        loadingIndicator = findViewById(ResourceIds2.loading_indicator);
        loadingIndicator.setVisibility(View.VISIBLE);
        loadingText = findViewById(ResourceIds2.loading_text);
        loadingText.setVisibility(View.VISIBLE);
        // With no campus the text reads "Connecting to .", but that screen then closes at the
        // final branch.
        loadingText.setText("Connecting to " + (campus != null ? campus.mealplan_name : "") + ".\nPlease Wait...");

        ViewAnimations.styleIndicator(loadingIndicator);


        // Caching is turned off, the cache is emptied and cookies are cleared, so each visit
        // starts the sign-on without stored pages or a stored session.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.clearCache(true);
        clearCookies();

        webView.setWebViewClient(new WebViewClient() {
            
            // Both overloads log and return false, so every navigation, redirects included, stays
            // inside this WebView.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                AppLog.log("page override dep - " + url);
                return false; // let the WebView handle the navigation
            }

            
            // campus and its signup URL are not null-checked here because a page is only loaded
            // when both are present. The URL checks only log which page is starting.
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                AppLog.log("page started");
                super.onPageStarted(view, url, favicon);
                loadingIndicator.setVisibility(View.VISIBLE);
                if (url.toLowerCase().contains(campus.mealplan_signup_url.toLowerCase())) {
                    AppLog.log("loeading signup url");
                    return;
                }

                if (campus.mealplan_success_url != null && url.toLowerCase().contains(campus.mealplan_success_url.toLowerCase())) {
                    AppLog.log("loading success url");
                    return;
                }
            }

            // Decides the outcome when a page finishes. For providers other than "G", a page under
            // the success URL starts form capture. For provider "G", a validator page on the
            // signup host with a token query starts token capture. Any other page only hides the
            // loading views.
            public void onPageFinished(WebView view, String url) {
                loadingIndicator.setVisibility(View.GONE);
                loadingText.setVisibility(View.GONE);
                if (campus == null)
                    return;
                if (campus.mealplan_success_url == null)
                    return;
                if (campus.mealplan_success_url.length() > 0) {
                    final String mealplanProvider = campus.mealplan_provider;
                    if (mealplanProvider != null && mealplanProvider.equalsIgnoreCase("G")) {
                    } else {
                        final String successUrl = (campus.mealplan_success_url).toLowerCase();
                        if (isSuccessPage(view.getUrl(), successUrl)) {
                            AppLog.log("at the success url...");
                            captureFormValues(webView);
                            return;
                        }
                    }
                }

                final String mealplanProvider = campus.mealplan_provider;
                if (mealplanProvider != null && mealplanProvider.equalsIgnoreCase("G")) {
                    // The host is compared with the signup URL's host, so a validator page served
                    // from another host is ignored.
                    if (view.getUrl() != null && isSameHost(view.getUrl(), campus.mealplan_signup_url) && view.getUrl().contains("mobileapp_login_validator.php")) {
                        if (view.getUrl().contains("?token=")) {
                            AppLog.log("cbord success url...");
                            captureTokenFromUrl(view.getUrl());
                            return;
                        }
                    }
                }
            }

            // Runs eight separate scripts, one per form field. Each result arrives as a
            // JSON-encoded string, so removing every double quote strips the surrounding quotes.
            // Every callback calls submitSsoDetails, which submits once the needed fields are
            // present.
            public void captureFormValues(WebView v) {
                v.evaluateJavascript("(function() { " + "return (document.getElementById('email').value);" + "})();", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        email = s.replaceAll("\"", "");

                        submitSsoDetails();
                    }
                });

                v.evaluateJavascript("(function() { " + "return (document.getElementById('cardid').value);" + "})();", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        cardId = s.replaceAll("\"", "");

                        submitSsoDetails();
                    }
                });

                v.evaluateJavascript("(function() { " + "return (document.getElementById('first_name').value);" + "})();", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        firstName = s.replaceAll("\"", "");

                        submitSsoDetails();
                    }
                });

                v.evaluateJavascript("(function() { " + "return (document.getElementById('last_name').value);" + "})();", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        lastName = s.replaceAll("\"", "");

                        submitSsoDetails();
                    }
                });

                v.evaluateJavascript("(function() { " + "return (document.getElementById('extra1').value);" + "})();", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        extra1 = s.replaceAll("\"", "");

                        submitSsoDetails();
                    }
                });

                v.evaluateJavascript("(function() { " + "return (document.getElementById('extra2').value);" + "})();", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        extra2 = s.replaceAll("\"", "");

                        submitSsoDetails();
                    }
                });

                v.evaluateJavascript("(function() { " + "return (document.getElementById('from_reg').value);" + "})();", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        fromReg = s.replaceAll("\"", "");
                        AppLog.log("from_reg = " + fromReg);
                        submitSsoDetails();
                    }
                });

                // In token mode this is the only field submitSsoDetails waits for.
                v.evaluateJavascript("(function() { " + "return (document.getElementById('temp_token').value);" + "})();", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        tempToken = s.replaceAll("\"", "");
                        AppLog.log("temp_token received");
                        submitSsoDetails();
                    }
                });
            }

            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            // This overload hides only the spinner and leaves the loading text shown.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                loadingIndicator.setVisibility(View.GONE);
            }

            @TargetApi(Build.VERSION_CODES.M)
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                loadingIndicator.setVisibility(View.GONE);
                loadingText.setVisibility(View.GONE);
                onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            }

            @TargetApi(Build.VERSION_CODES.M)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                AppLog.log("shouldOverrideUrlLoading- ");
                return false; // let the WebView handle the navigation
            }

            // Decodes the query as UTF-8 and submits the first parameter whose name contains
            // "token"; for example "...?token=abc" submits "abc". A URL that cannot be parsed is
            // logged and nothing is submitted.
            public void captureTokenFromUrl(String urlStr) {
                try {
                    List<NameValuePair> params = URLEncodedUtils.parse(new URI(urlStr), "UTF-8");
                    for (NameValuePair param : params) {
                        if (param.getName().contains("token")) {
                            String token = param.getValue();
                            AppLog.log("token received");
                            RegisterCampusSSOActivity.callSubmitToken(RegisterCampusSSOActivity.this, token);
                            return;
                        }
                    }

                } catch (Exception e) {
                    AppLog.log("failed to get cbord token from url");
                }
            }

        });

        webView.requestFocus(View.FOCUS_DOWN);
        // Requests focus for the WebView on touch down and up; returning false lets the WebView
        // still handle the touch.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }

                return false;
            }
        });

        // Goes on only with a non-empty signup URL; otherwise an error is shown and the screen
        // closes.
        if (campus != null && campus.mealplan_signup_url != null && !campus.mealplan_signup_url.equalsIgnoreCase("")) {
            String url = campus.mealplan_signup_url;
            final String mealplanProvider = campus.mealplan_provider;

            // For providers other than "G", the stored value is a path added after the base from
            // getSamlServerUrl, with the API key and campus id as query parameters. Provider "G"
            // loads the stored URL as it is.
            if ( mealplanProvider == null || !mealplanProvider.equalsIgnoreCase("G") ) {
                url = getSamlServerUrl() + url + "?api_key=" + ServerConfig.getApiKey() + "&campusid=" + campus.campusid;
            }

            // The login token is added only to the non-"G" URL, which already has a query string,
            // so "&" joins that query.
            if ( AppSession.getInstance().getUser() != null ) {
                if ( mealplanProvider == null || !mealplanProvider.equalsIgnoreCase("G") ) {
                    url += "&login_token=" + AppSession.getInstance().getUser().getLoginToken();
                }
            }

            // A user who already has a meal plan card gets no page. The loading views stay visible
            // and setupAccessibility is skipped.
            if ( (AppSession.getInstance().getUser() != null && AppSession.getInstance().getUser().has_mealplancard == 1) ) {
                return;
            }
            webView.loadUrl(url);
            setupAccessibility();
        } else {
            AppLog.showError("Campus card is not currently available for this campus.");
            onBackPressed();
            return;
        }


    }

    private boolean isSuccessPage(String pageUrl, String successUrl) {
        if (pageUrl == null || successUrl == null) {
            return false;
        }
        String lower = pageUrl.toLowerCase();
        int schemeEnd = lower.indexOf("://");
        if (schemeEnd < 0) {
            return false;
        }
        String scheme = lower.substring(0, schemeEnd);
        if (!scheme.equals("https") && !scheme.equals("http")) {
            return false;
        }
        if (successUrl.contains("://")) {
            return lower.startsWith(successUrl);
        }
        return lower.substring(schemeEnd + 3).startsWith(successUrl);
    }

    /**
     * Compares hosts without regard to case. Returns false when either URL is null or the page URL
     * has no host.
     */
    private boolean isSameHost(String pageUrl, String baseUrl) {
        if (pageUrl == null || baseUrl == null) {
            return false;
        }
        String pageHost = Uri.parse(pageUrl).getHost();
        String baseHost = Uri.parse(baseUrl).getHost();
        return pageHost != null && pageHost.equalsIgnoreCase(baseHost);
    }

    /**
     * Maps the current server to its sign-on base URL. An unrecognized server is returned
     * unchanged and then used as the base.
     */
    public final String getSamlServerUrl() {
        String urlStr = ServerConfig.getCurrentServer();
        if (urlStr.equalsIgnoreCase(ServerConfig.getPrimaryServer())) {
            urlStr = "https://api-one.example/api_user/";
        } else if (urlStr.equalsIgnoreCase(ServerConfig.getSecondaryServer())) {
            urlStr = "https://api-two.example/api_user/";
        } else if (urlStr.equalsIgnoreCase(ServerConfig.getTertiaryServer())) {
            urlStr = "https://api-three.example/api_user/";
        }
        AppLog.log("saml server url = " + urlStr);
        return urlStr;
    }

    /**
     * Each verification screen is RegisterDetailsActivity with the step chosen by the "frag"
     * extra. This activity finishes so back does not return to the sign-on page.
     */
    private void showEmailVerification() {
        Intent intent = new Intent(this, RegisterDetailsActivity.class);
        intent.putExtra("frag", "emailverify");
        startActivity(intent);
        finish();
    }

    private void showPhoneVerification() {
        Intent intent = new Intent(this, RegisterDetailsActivity.class);
        intent.putExtra("frag", "phone");
        startActivity(intent);
        finish();
    }

    private void showRegisterDetails() {
        Intent intent = new Intent(getBaseContext(), RegisterDetailsActivity.class);
        startActivity(intent);
        finish();
    }


    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
            overridePendingTransition(AnimIds.closeEnter, AnimIds.closeExit);
        } catch (Exception e) {
        }
    }

    private void showSupport() {
        Intent myIntent = new Intent(this, SupportHomeActivity.class);
        this.startActivity(myIntent);
        this.overridePendingTransition(AnimIds.openEnter, AnimIds.openExit);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Starts a token login and clears the task before opening home, so back cannot return to
     * registration.
     */
    private void goHome() {
        AppSession.getInstance().getUser();
        new ApiClient(null).loginWithToken(true);
        Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Static entry points that forward to the matching instance methods; the receivers and WebView
     * callbacks above call through them.
     */
    public static void callShowRegisterDetails(final RegisterCampusSSOActivity registerCampusSSOActivity) {
        registerCampusSSOActivity.showRegisterDetails();
    }

    public static void callGoHome(final RegisterCampusSSOActivity registerCampusSSOActivity) {
        registerCampusSSOActivity.goHome();
    }

    public static void callShowPhoneVerification(final RegisterCampusSSOActivity registerCampusSSOActivity) {
        registerCampusSSOActivity.showPhoneVerification();
    }

    public static void callShowEmailVerification(final RegisterCampusSSOActivity registerCampusSSOActivity) {
        registerCampusSSOActivity.showEmailVerification();
    }

    public static void callShowSupport(final RegisterCampusSSOActivity registerCampusSSOActivity) {
        registerCampusSSOActivity.showSupport();
    }

    public static void callSubmitToken(final RegisterCampusSSOActivity registerCampusSSOActivity, final String token) {
        registerCampusSSOActivity.submitToken(token);
    }

    public static void callSubmitSsoDetails(final RegisterCampusSSOActivity registerCampusSSOActivity) {
        registerCampusSSOActivity.submitSsoDetails();
    }

}
