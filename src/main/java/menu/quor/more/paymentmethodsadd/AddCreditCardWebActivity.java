/*
 * Hosts a payment processor's add-card page in a WebView and reads the outcome back from the page.
 * onCreate takes the processor name from the session's Campus, picks the URL markers that identify
 * the processor's success and failure pages, and loads the add-card URL or HTML. When a page
 * finishes loading at a marked URL, readResponses runs JavaScript that reads the page's hidden
 * 'success' and 'error_message' values. The handlers then show a message and close the screen.
 * After a success they also refresh the card list and, for a user with no cards on file, send a
 * broadcast so the screen beneath closes too.
 */
package menu.quor.more.paymentmethodsadd;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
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

import menu.quor.more.support.SupportHomeActivity;

import garteto.AnimIds;
import garteto.ApiClient;
import garteto.AppLog;
import garteto.Campus;
import garteto.LayoutIds;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import garteto.ResourceIds2;
import garteto.AppSession;
import garteto.ThemeUtils;
import garteto.User;
import garteto.ViewAnimations;
import garteto.ViewHelper;

import singletons.MyApplication;

public class AddCreditCardWebActivity extends AppCompatActivity {
    private WebView webView;

    private TextView titleView;
    private TextView messageView;
    private AVLoadingIndicatorView loadingIndicator;
    /**
     * Set for one second after a support-button tap, so repeated taps in that window open only one
     * support screen.
     */
    private boolean clickPending = false;
    private RelativeLayout supportButton;

    private Campus processorInfo;
    /**
     * These defaults stay in force unless onCreate matches TouchNetPaymentGateway, Moneris or
     * FreedomPay. Matching against them is case-insensitive substring search on the page URL.
     */
    private String successUrlMarker = "paymentexpresssuccess";
    private String failedUrlMarker = "paymentexpressfailed";
    private String successResponse = "";
    private String errorResponse = "";
    private String pendingResponse = "";
    /**
     * Set in onCreate when the session's card status shows no meal plan card and neither credit
     * card slot filled; read after a successful add to decide on the extra go-back broadcast.
     */
    private boolean shouldGoBackTwice = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_add_credit_card_web);
        AppLog.initActivity(this);

        Toolbar toolbar = findViewById( ResourceIds2.toolbar);
        setSupportActionBar(toolbar);
        AppLog.initActivity(this);
        setTitle("");

        titleView = findViewById( ResourceIds2.toolbar_title);
        ThemeUtils.styleTitle(titleView);
        webView = findViewById( ResourceIds2.web_view);

        // set screen title:
        titleView.setText("ADD CREDIT CARD".toUpperCase());
        ThemeUtils.applyTheme(findViewById(android.R.id.content));

        supportButton = findViewById( ResourceIds2.support_button);
        supportButton.getBackground().setColorFilter(ThemeUtils.primaryColor(), PorterDuff.Mode.SRC_ATOP);
        supportButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //single touch override
                if (clickPending) return;
                clickPending = true;

                openSupportHome();

                // Releases the tap guard once the delay ends.
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clickPending = false;
                    }
                }, 1000);

            }
        });

        processorInfo = AppSession.getInstance().getCampus();
        // For FreedomPay both markers are the same string, so success is told apart in
        // onPageFinished by the URL's status parameter rather than by the marker.
        boolean isFreedomPay =  processorInfo.creditcard_processor.equalsIgnoreCase("FreedomPay");
        if (processorInfo.creditcard_processor.equalsIgnoreCase("TouchNetPaymentGateway")) {
            successUrlMarker = "touchnetpaymentgatewaysuccess";
            failedUrlMarker = "touchnetpaymentgatewayfailed";
        } else if (processorInfo.creditcard_processor.equalsIgnoreCase("Moneris")) {
            successUrlMarker = "moneriscallbacksuccess";
            failedUrlMarker = "moneriscallbackfailed";
        } else if (isFreedomPay){
            successUrlMarker="freedompaycallback";
            failedUrlMarker="freedompaycallback";
        }

        loadingIndicator = findViewById( ResourceIds2.loading_indicator);
        ViewAnimations.styleIndicator(loadingIndicator);
        loadingIndicator.setVisibility(View.VISIBLE);

        messageView = findViewById( ResourceIds2.message_text);
        messageView.setText("");
        messageView.setVisibility(View.GONE);

        // JavaScript is needed because readResponses reads the result fields with
        // evaluateJavascript. No cache, a cleared cache and cleared cookies make each visit start
        // without an earlier session's page or cookies.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.clearCache(true);
        clearCookies();
        webView.setWebViewClient(new WebViewClient() {
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                AppLog.log("shouldOverrideUrlLoading- ");
                // Returning false here and in the overload below lets the WebView follow every
                // redirect itself, so the processor's success and failure pages reach
                // onPageStarted and onPageFinished.
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                AppLog.log("page override dep - " + url);
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The spinner shown in onPageStarted is hidden on every finished page, whether or
                // not it is a result page.
                loadingIndicator.setVisibility(View.GONE);
                if (processorInfo != null && processorInfo.creditcard_processor != null) {
                    boolean isFreedomPay = processorInfo.creditcard_processor.equalsIgnoreCase("FreedomPay");
                    // Example: a FreedomPay URL ending "freedompaycallback?status=A" lowercases to
                    // contain "status=a", so it counts as the landing page.
                    boolean isFreedomPayLandingPage = view.getUrl().toLowerCase().contains("status=a");
                    // && binds tighter than ||, so this reads (success marker and not FreedomPay)
                    // or (FreedomPay landing page). A FreedomPay callback URL without "status=a"
                    // fails this test but still contains the shared marker, so it falls into the
                    // failed branch below.
                    if (view.getUrl().toLowerCase().contains(successUrlMarker.toLowerCase()) && !isFreedomPay || (isFreedomPay && isFreedomPayLandingPage)) {
                        readResponses(webView);
                        AppLog.log("at the successURL...");
                    } else if (view.getUrl().toLowerCase().contains(failedUrlMarker.toLowerCase())) {
                        AppLog.log("at the failedURL...");
                        readResponses(webView);
                    }
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                AppLog.log("page started");
                super.onPageStarted(view, url, favicon);
                // Shown at the start of every page load and hidden again by onPageFinished or
                // onReceivedError.
                loadingIndicator.setVisibility(View.VISIBLE);
                if (url.toLowerCase().contains(successUrlMarker.toLowerCase())) {
                    AppLog.log("started loading success url");
                }
                else if (url.toLowerCase().contains(failedUrlMarker.toLowerCase())) {

                    AppLog.log("started loading failed url");
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Clearing the spinner here keeps it from spinning forever when a load fails,
                // since onPageFinished may not be reached. Beyond that the error is only logged,
                // and the screen stays open.
                loadingIndicator.setVisibility(View.GONE);
                AppLog.log("page error");
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Redirect to deprecated method, so you can use it in all SDK versions
                loadingIndicator.setVisibility(View.GONE);
                onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            }
        });

        webView.requestFocus(View.FOCUS_DOWN);
        // Returning false leaves the touch to the WebView's own handling; the listener only moves
        // focus to the WebView on press and release if it lacks it.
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

        String cardUrl = AppSession.getInstance().getAddCardUrl();
        // With no URL the screen shows an error and closes; the return skips the card-status check
        // and title font setup.
        if (cardUrl == null || cardUrl.length() == 0) {
            AppLog.showError("Add Card Link failed to load.");
            //finish activity
            onBackPressed();
            return;
        }
        else {
            // The first three processors supply a URL to navigate to. For TouchNetPaymentGateway
            // the session value is rendered as an HTML document with no base URL. Any other
            // processor name loads nothing.
            if (processorInfo.creditcard_processor.equalsIgnoreCase("PaymentExpress")
                    || processorInfo.creditcard_processor.equalsIgnoreCase("FreedomPay")
                    || processorInfo.creditcard_processor.equalsIgnoreCase("Moneris")) {
                webView.loadUrl(cardUrl);
            } else if (processorInfo.creditcard_processor.equalsIgnoreCase("TouchNetPaymentGateway")){
                webView.loadDataWithBaseURL(null, cardUrl, "text/html", "UTF-8", null);
            }
        }

        //check if user completed registration- if not make sure to pop to home after success
        User cardStatus = AppSession.getInstance().getCardStatus();
        // All three flags must be 0. A null card status leaves the flag false.
        if (cardStatus != null && cardStatus.has_mealplancard == 0 && cardStatus.has_creditcard_1 == 0 && cardStatus.has_creditcard_2 == 0)
        {
            shouldGoBackTwice = true;
        }

        applyTitleFont();
    }

    protected void onResume() {
        super.onResume();
        AppLog.log("on resume called register add cc web");
    }

    /**
     * Clears cookies in the app-wide CookieManager, shared by every WebView in the process, and
     * flush writes the removal to storage.
     */
    private void clearCookies() {

        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }

    /**
     * The two scripts run independently and each callback handles only its own field.
     * evaluateJavascript delivers each result as a JSON value, so a string arrives wrapped in
     * double quotes.
     */
    private void readResponses(WebView view) {
        view.evaluateJavascript("(function() { return (document.getElementById('success').value);})();", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(final String success) {

                // Strips the JSON quotes, so a page value of 1 arriving as "\"1\"" becomes "1".
                successResponse = success.replaceAll("\"","");
                AppLog.log("successResp = "+successResponse);
                handleSuccessResponse();
            }
        });
        view.evaluateJavascript("(function() { return (document.getElementById('error_message').value);})();", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(final String errorMessage) {
                errorResponse = errorMessage.replaceAll("\"","");
                AppLog.log("errorMessageResp = " + errorResponse);
                handleErrorResponse();

            }
        });

    }

    private void handleErrorResponse() {
        // Empty or "0" means no error was reported, and nothing happens.
        if (errorResponse == null || errorResponse.length() == 0 || errorResponse.equalsIgnoreCase("0")) {
        }
        else {
            AppLog.showError(errorResponse);

            onBackPressed();
        }
    }

    private void handleSuccessResponse() {
        if (successResponse == null || successResponse.length() == 0 || successResponse.equalsIgnoreCase("0")) {
        } else if (successResponse.equalsIgnoreCase("1")) {
            AppLog.showMessage("Card Securely Added");
            //refresh api card list
            new ApiClient(null).refreshCards();
            onBackPressed();


            try {
                if (shouldGoBackTwice) {
                    //wait for the 2 activities (webview + add) to finish before sending the broadcast to allow home to go back
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            Intent intent = new Intent("notification_go_back_twice");
                            LocalBroadcastManager.getInstance(MyApplication.getAppContext()).sendBroadcast(intent);
                        }
                    }, 300);
                }
            } catch (Exception e) {
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onBackPressed() {
        // Exceptions from the back navigation or transition are caught and ignored, so the
        // response handlers can call this at any point after a page result.
        try {
            super.onBackPressed();
            overridePendingTransition(AnimIds.close_enter, AnimIds.close_exit);
        }
        catch (Exception e)
        {

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Opens the support screen with the app's open transition; reached only through the
     * tap-guarded support button.
     */
    private void openSupportHome() {
        Intent i = new Intent(this, SupportHomeActivity.class);
        startActivity(i);
        overridePendingTransition(AnimIds.open_enter, AnimIds.open_exit);
    }

    private void applyTitleFont() {
        if (!ViewHelper.useAlternateLayout(getApplicationContext())) return;
        ViewHelper.adjustTitle(titleView, this);
    }

}
