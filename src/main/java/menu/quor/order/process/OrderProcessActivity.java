/*
 * Drives the screen shown while a placed order is processed, then switches it to a success or
 * failure state. onCreate builds the views and a two-stage progress ring, reads the user's last
 * order id, picks legacy or staged mode from feature flags and registers the matching local
 * broadcast receivers. In staged mode each broadcast passes through checkRetryLimit, which polls
 * processOrderStatusCheck with exponential backoff until a success or failed stage arrives or the
 * check or failure limit is reached. In legacy mode a direct success broadcast, or a user refresh
 * showing a newer last order, counts as success. showSuccess and showFailure set the orderPlaced
 * and orderFailed flags, which updateMessage, the back key and the action button all read.
 */
package menu.quor.order.process;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.hookedonplay.decoviewlib.DecoView;
import com.wang.avi.AVLoadingIndicatorView;

import menu.quor.home.HomeActivity;

import garteto.AppLog;
import garteto.Analytics;
import garteto.Analytics2;
import garteto.AnalyticsEvent;
import garteto.ApiClient;
import garteto.User;
import garteto.Cart;
import garteto.ColorIds;
import com.hookedonplay.decoviewlib.events.DecoEvent;
import garteto.DrawableIds;
import garteto.FeatureFlags;
import garteto.LayoutIds;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import garteto.Location2;
import garteto.MenuItem2;
import garteto.MenuItemOption;
import garteto.MenuOptionValue;
import garteto.ResourceIds2;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import garteto.AppSession;
import garteto.ThemeUtils;
import garteto.ViewHelper;

public class OrderProcessActivity extends AppCompatActivity {

    public AVLoadingIndicatorView progressIndicator;
    public DecoView decoView;
    public ImageView statusIcon;
    public Button actionButton;
    public TextView headerText;
    public TextView pointsText;
    public TextView titleText;
    public TextView messageText;

    /**
     * Last order id of the signed-in user, captured in onCreate; legacy mode treats a later
     * refresh whose last order id is higher as proof that the order went through.
     */
    public long previousOrderId = 0;
    /**
     * Ring thickness before scaling; it is multiplied by screen density, so 34 at density 2.0
     * gives a 68-pixel line.
     */
    public float ringSize = 34.0f;
    /**
     * DecoView series indices returned by addSeries in setupProgressRing: the first is the
     * background ring, the second the accent track; showFailure looks both up by these.
     */
    public int progressRingIndex = 0;
    public int progressTrackIndex = 0;
    public SeriesItem completionAnimation = null;
    public SeriesItem progressTrackAnimation = null;
    /**
     * Held for one second after a handled action-button tap so repeated taps cannot run
     * exitOrderScreen twice.
     */
    public boolean clickLocked = false;
    /**
     * Outcome flags; updateMessage, onBackPressed and exitOrderScreen branch on them, checking
     * orderPlaced first.
     */
    public boolean orderPlaced = false;
    public boolean orderFailed = false;
    /**
     * Set in onPause so onResume knows the screen is returning from the background.
     */
    public boolean pausedFlag = false;
    /**
     * True only while a getUser request started by this screen is outstanding; both user receivers
     * ignore broadcasts while it is false.
     */
    public boolean awaitingUserConfirm= false;
    /**
     * Fixed in checkLegacyFlag before registration; registerReceivers and unregisterReceivers both
     * branch on it, so it must keep the same value between them.
     */
    public boolean useLegacyApi = false;

    /**
     * Stage names matched case-insensitively against the order_status_stage extra; filled by
     * initStatusStrings, which runs only in staged mode, so they stay null in legacy mode.
     */
    public String verifiedStage;
    public String singlePaymentStage;
    public String splitPaymentStageOne;
    public String splitPaymentStageTwo;
    public String refundingStage;
    public String finalizingStage;
    public String failedStage;
    public String successStage;

    /**
     * Backoff settings in seconds: successive delays are 2, 4 and 8, and every later delay is
     * capped at 15.
     */
    public final int backoffBase = 2;
    public final int maxBackoffSeconds = 15;
    /**
     * Polling ends in failure after the tenth check or the third failed status request.
     */
    public final int maxStatusChecks = 10;
    public final int maxStatusFailures = 3;
    public final int defaultTitleTextSize = 32;
    public final int defaultMessageTextSize = 20;

    /**
     * statusCheckCount rises on every checkRetryLimit call, including calls made after failed
     * requests; statusFailureCount counts only failed status requests.
     */
    public int statusCheckCount;
    public int statusFailureCount;

    /**
     * Order being polled, plus the last stage and message read from a status broadcast.
     */
    public int orderId;
    public String orderStage;
    public String orderStatusMessage;

    /**
     * Failure code that updateMessage turns into the payment card error text; checkRetryLimit sets
     * it when polling runs out.
     */
    public final String cardErrorCode = "CODE_CARD";
    /**
     * Read by updateMessage: a non-empty failureCode is shown as the message unless it equals
     * cardErrorCode.
     */
    public String failureCode = null;
    public String failureReason = null;

    // Staged receivers
    public final BroadcastReceiver stagedReceiver = new BroadcastReceiver() {



        // Handles the first response to a staged order submission: records the order id and stage,
        // then starts the polling chain through checkRetryLimit.
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.log("mOrderProcessedStaged");
            readStatusExtras(intent);
            checkRetryLimit();
        }
    };

    /**
     * Ends processing when the staged submission itself fails. A missing or empty message is
     * replaced by a default text, and because it is stored as failureCode, updateMessage shows it.
     */
    public final BroadcastReceiver stagedFailedReceiver = new BroadcastReceiver() {



        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.log("mOrderProcessedStagedFailure");
            String message = intent.getStringExtra("message");
            String reason = intent.getStringExtra("reason");
            if (message == null
                || message.length() == 0) {
                message = "There was an error processing your order.";
            }
            failureCode = message;
            failureReason = reason;
            showFailure();
        }
    };

    /**
     * Handles each poll result. A success stage finishes with showSuccess; a failed stage shows
     * the server message as the failure text; any other stage, such as verified or
     * payment_split_1, shows the server message and schedules the next poll.
     */
    public final BroadcastReceiver statusCheckReceiver = new BroadcastReceiver() {



        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.log("mOrderStatusCheckSuccess");
            readStatusExtras(intent);

            // Compared case-insensitively with the names set in initStatusStrings.
            if (orderStage.equalsIgnoreCase(successStage)) {
                showSuccess();
            } else if (orderStage.equalsIgnoreCase(failedStage)) {
                failureCode = orderStatusMessage;
                failureReason = orderStage;
                showFailure();
            } else {
                messageText.setText(orderStatusMessage);
                checkRetryLimit();
            }
        }
    };

    /**
     * A failed poll request counts toward maxStatusFailures and still goes through
     * checkRetryLimit, so the third failure ends processing, while fewer failures lead to another
     * poll after the usual backoff.
     */
    public final BroadcastReceiver statusCheckFailedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.log("mOrderStatusCheckFailure");
            statusFailureCount += 1;
            checkRetryLimit();
        }
    };

    // Legacy receivers
    public final BroadcastReceiver processSuccessReceiver = new BroadcastReceiver() {

        // In legacy mode a success broadcast is final and shows the success state at once.
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.log("received callback from mProcessOrderSuccess in checkout");
            showSuccess();
        }
    };

    /**
     * Extras from the last legacy failure broadcast; showFailure reads errorMessage when it sets
     * the message text.
     */
    public String errorMessage = null;
    public String errorReason = null;
    public String orderStatus = null;

    /**
     * Legacy failure handling: only a status of error, compared case-insensitively, is final. Any
     * other status, or none, is treated as uncertain and is confirmed through a delayed user
     * refresh.
     */
    public final BroadcastReceiver processFailedReceiver = new BroadcastReceiver() {



        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.log("received callback from mProcessOrderFailed in process order");
            // Get extra data included in the Intent
            errorMessage = intent.getStringExtra("message");
            errorReason = intent.getStringExtra("reason");
            orderStatus = intent.getStringExtra("status");

            failureCode = errorMessage;
            failureReason = errorReason;

            if (orderStatus != null
                && orderStatus.equalsIgnoreCase("error")) {
                showFailure();
            } else {
                delayConfirmation();
                messageText.setText("Please Wait...we are confirming receipt of your order.");
            }
        }
    };

    /**
     * Waits five seconds on the main thread, then requests a fresh user with awaitingUserConfirm
     * set, so userUpdatedReceiver or userFailureReceiver decides the outcome from that response.
     */
    public final void delayConfirmation() {
        Handler handler = new Handler(Looper.getMainLooper());

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Set only when the request is sent, so user refreshes that arrive during the wait
                // are ignored.
                awaitingUserConfirm = true;
                ApiClient myApi = new ApiClient(null);
                myApi.getUser();
                progressIndicator.setVisibility(View.GONE);
            }
        }, 5000);
    }

    /**
     * Confirms a legacy order from a user refresh. Broadcasts are ignored in staged mode or when
     * this screen requested no refresh, and the flag is cleared first so only one response is
     * judged.
     */
    public final BroadcastReceiver userUpdatedReceiver = new BroadcastReceiver() {



        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.log("received callback from mUpdateUserSuccess in checkout");
            if (!useLegacyApi) {
                return;
            }
            if (!awaitingUserConfirm) {
                return;
            }
            awaitingUserConfirm = false;
            User user = AppSession.getInstance().getCurrentUser();
            if (user != null && user.last_order != null) {
                // previousOrderId is read in onCreate, before the order completes. A higher id on
                // the refreshed user means a new order was placed; an equal or lower id, or no
                // order data, counts as failure.
                if (user.last_order.orderid > previousOrderId) {
                    AppLog.log("succcess - previousOrderId=" + previousOrderId + " | last_order=" + user.last_order.orderid);
                    showSuccess();
                    return;
                } else {
                    AppLog.log("failure - previousOrderId=" + previousOrderId + " | last_order=" + user.last_order.orderid);
                }
            } else {
                AppLog.log("failure - previousOrderId=" + previousOrderId);
            }

            triggerLegacyFailure();
        }
    };

    /**
     * Treats a failed user refresh that this screen requested as a failed order.
     */
    public final BroadcastReceiver userFailureReceiver = new BroadcastReceiver() {



        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.log("received callback from mUpdateUserFailure in checkout");
            // As with the update above, only the refresh this screen asked for in legacy mode counts.
            if (!useLegacyApi || !awaitingUserConfirm) {
                return;
            }
            awaitingUserConfirm = false;
            showFailure();
        }
    };

    /**
     * Continues polling an order submitted earlier, passed in through the INPROGRESS extra; ids of
     * zero or below do nothing. The stage is set from verifiedStage, which is null unless
     * initStatusStrings has already run.
     */
    public final void resumeInProgressOrder(int orderId) {
        if (orderId > 0) {
            orderStage = verifiedStage;
            orderStatusMessage = "Please wait...";
            this.orderId = orderId;

            checkRetryLimit();
        }
    }

    /**
     * Every poll passes through here. The count is raised before the test, so the first call
     * yields count 1 and a two-second delay. The eleventh call, or any call after three failures,
     * ends with the card error failure instead of another poll.
     */
    public final void checkRetryLimit() {
        statusCheckCount += 1;

        if (statusCheckCount > maxStatusChecks
            || statusFailureCount >= maxStatusFailures) {
            failureCode = cardErrorCode;
            failureReason = "FAILURE";
            showFailure();
        } else {
            scheduleStatusCheck();
        }
    }

    /**
     * Posts one status request on the main looper after the backoff delay, converted to
     * milliseconds; the answer arrives as a processorderstatuscheck or
     * processorderstatuscheck_FAILED broadcast.
     */
    public final void scheduleStatusCheck() {
        final Handler handler = new Handler(Looper.getMainLooper());

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
               ApiClient myApi = new ApiClient(null);
               myApi.processOrderStatusCheck(orderId);
            }
        }, computeRetryDelay() * 1000);
    }

    /**
     * Returns backoffBase raised to the current check count, in seconds, capped at
     * maxBackoffSeconds: count 3 gives 8, and count 4 gives 16, which becomes 15.
     */
    public final int computeRetryDelay() {
        int delay = (int) (Math.ceil(Math.pow(backoffBase, statusCheckCount)));

        if (delay > maxBackoffSeconds) {
            delay = maxBackoffSeconds;
        }

        return delay;
    }

    /**
     * Sets the stage names and resets the check counter; only registerReceivers calls it, in
     * staged mode.
     */
    public final void initStatusStrings() {
        verifiedStage = "verified";
        singlePaymentStage = "payment_single";
        splitPaymentStageOne = "payment_split_1";
        splitPaymentStageTwo = "payment_split_2";
        refundingStage = "payment_refunding";
        finalizingStage = "finalizing";
        failedStage = "failed";
        successStage = "success";
        statusCheckCount = 0;
    }

    /**
     * A missing order id extra yields 0; missing stage or message extras yield null.
     */
    public final void readStatusExtras(Intent intent) {
        orderStage = intent.getStringExtra("order_status_stage");
        orderStatusMessage = intent.getStringExtra("order_status_message");
        orderId = intent.getIntExtra("order_status_orderid", 0);
    }

    /**
     * Back is ignored while the order is still processing; once an outcome is known it does the
     * same as the action button.
     */
    @Override
    public void onBackPressed() {
        if (orderPlaced || orderFailed) {
            exitOrderScreen();
        }
    }

    /**
     * On success, empties and saves the cart, clears keepCheckoutOpen and restarts at the home
     * screen with the task cleared. On failure, sets keepCheckoutOpen and returns to the previous
     * screen. With neither flag set it does nothing.
     */
    public final void exitOrderScreen() {
        if (orderPlaced) {
            Location2 location = AppSession.getInstance().getCurrentLocation();
            if (location != null && location.cart != null) {
                location.cart.clearCart();
                AppSession.getInstance().saveSession();
            }
            AppSession.getInstance().keepCheckoutOpen = false;

            Intent intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else if (orderFailed) {
            AppSession.getInstance().keepCheckoutOpen = true;
            super.onBackPressed();
        }
    }

    /**
     * Applies the title font only when ViewHelper reports a network connection.
     */
    public void applyTitleStyle() {
        if (!ViewHelper.isConnected(getApplicationContext())) {
            return;
        }

        ViewHelper.applyTitleFont(titleText, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.orderProcess);

        AppLog.setupWindow(this);
        ThemeUtils.applyThemeTo(findViewById(android.R.id.content));

        progressIndicator = findViewById(ResourceIds2.progressIndicator);
        progressIndicator.setIndicatorColor(ThemeUtils.getAccentColor());

        headerText = findViewById(ResourceIds2.headerText);
        pointsText = findViewById(ResourceIds2.pointsText);
        titleText = findViewById(ResourceIds2.titleText);
        messageText = findViewById(ResourceIds2.messageText);
        actionButton = findViewById(ResourceIds2.actionButton);
        statusIcon = findViewById(ResourceIds2.statusIcon);
        decoView = findViewById(ResourceIds2.decoView);

        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, defaultTitleTextSize);
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, defaultMessageTextSize);
        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);

        actionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Taps within one second of the last handled tap are dropped; a delayed runnable
                // posted on the button releases the lock.
                if (clickLocked) {
                    return;
                }
                clickLocked = true;

                exitOrderScreen();

                v.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        clickLocked = false;
                    }
                }, 1000);
            }
        });

        // Points, button and icon stay hidden until showSuccess or showFailure fades them in.
        pointsText.setVisibility(View.INVISIBLE);
        actionButton.setVisibility(View.INVISIBLE);
        statusIcon.setVisibility(View.GONE);
        titleText.setTextColor(ThemeUtils.getTextColor());

        headerText.setText("Please do not exit the app.");
        // Virtual-queue locations get reservation wording from the start.
        if (AppSession.getInstance().getCurrentLocation().isVirtualQueue()) {
            titleText.setText("Processing Reservation");
        } else {
            titleText.setText("Processing Order");
        }

        messageText.setText("Please Wait...");

        ThemeUtils.styleButton(actionButton);
        ThemeUtils.tintImage(statusIcon, ThemeUtils.getAccentColor());

        titleText.setTypeface(ThemeUtils.getTypeface());
        pointsText.setTextColor(ThemeUtils.getAccentColor());
        headerText.setTypeface(ThemeUtils.getTypeface());
        // Starts the ring animation at once so progress shows while the outcome is unknown.
        setupProgressRing();

        // Read before any refresh so it holds the user's last order before this one; it stays 0
        // with no signed-in user.
        previousOrderId = 0;

        if (AppSession.getInstance().getCurrentUser() != null) {
            previousOrderId = AppSession.getInstance().getCurrentUser().last_orderid;
        }

        // Must run before resumeInProgressOrder, because it fixes the mode, registers the
        // receivers and, in staged mode, fills the stage names that resume uses.
        checkLegacyFlag();

        // An absent or non-positive INPROGRESS extra leaves the screen waiting for a submission
        // broadcast; exceptions while reading extras are logged and ignored.
        try {
            if (getIntent() != null && getIntent().getExtras() != null) {
                resumeInProgressOrder(getIntent().getExtras().getInt("INPROGRESS", 0));
            }
        } catch (Exception e) {
            AppLog.log("crashed getting in-progress order id. " + e.getMessage());
        }

        applyTitleStyle();
    }

    /**
     * Legacy mode is turned on when either the app-wide flag or the current location's flag is
     * present.
     */
    public final void checkLegacyFlag() {
        Location2 currentLocation = AppSession.getInstance().getCurrentLocation();

        if (FeatureFlags.hasFeatureWithKey("FEA_PROCESSORDER_LEGACY_APICALL")
                || currentLocation.hasFeatureWithKey("FEA_LOC_PROCESSORDER_LEGACY_APICALL")) {
            useLegacyApi = true;
        }

        registerReceivers();
    }

    /**
     * Registers one set of order receivers chosen by mode, plus the two user refresh receivers in
     * both modes.
     */
    public final void registerReceivers() {
        if (useLegacyApi) {
            LocalBroadcastManager.getInstance(this).registerReceiver(processSuccessReceiver, new IntentFilter("processorder"));
            LocalBroadcastManager.getInstance(this).registerReceiver(processFailedReceiver, new IntentFilter("processorder_FAILED"));
        } else {
            LocalBroadcastManager.getInstance(this).registerReceiver(stagedReceiver, new IntentFilter("processorderstaged"));
            LocalBroadcastManager.getInstance(this).registerReceiver(stagedFailedReceiver, new IntentFilter("processorderstaged_FAILED"));
            LocalBroadcastManager.getInstance(this).registerReceiver(statusCheckReceiver, new IntentFilter("processorderstatuscheck"));
            LocalBroadcastManager.getInstance(this).registerReceiver(statusCheckFailedReceiver, new IntentFilter("processorderstatuscheck_FAILED"));
            initStatusStrings();
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(userUpdatedReceiver, new IntentFilter("notification_mediator_user_updated"));
        LocalBroadcastManager.getInstance(this).registerReceiver(userFailureReceiver, new IntentFilter("getuser_FAILED"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceivers();
    }

    /**
     * Mirrors registerReceivers and depends on useLegacyApi still holding the value it had at
     * registration.
     */
    public final void unregisterReceivers() {
        if (useLegacyApi) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(processSuccessReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(processFailedReceiver);
        } else {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(stagedReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(stagedFailedReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(statusCheckReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(statusCheckFailedReceiver);
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(userFailureReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(userUpdatedReceiver);
    }

    /**
     * Clears a non-empty cart once the order is placed, saves the session, and closes the
     * analytics span that onResume opens.
     */
    @Override
    public void onPause() {
        AppLog.log("Process Order Activity - On pause");
        pausedFlag = true;

        if (orderPlaced) {
            Location2 currentLocation = AppSession.getInstance().getCurrentLocation();

            if (currentLocation != null && currentLocation.cart != null && currentLocation.cart.items.size() > 0) {
                currentLocation.cart.clearCart();
                AppSession.getInstance().saveSession();
            }
        }

        super.onPause();
        Analytics.complete(AnalyticsEvent.ORDER_PROCESS);
    }

    @Override
    public void onResume() {
        super.onResume();

        AppLog.log("Process Order Activity - On resume");
        Analytics.start(AnalyticsEvent.ORDER_PROCESS);

        // In legacy mode, returning from the background re-checks the outcome through a user
        // refresh that the user receivers will accept.
        if (pausedFlag) {
            if (useLegacyApi){
                pausedFlag = false;
                awaitingUserConfirm = true;
                ApiClient myApi = new ApiClient(null);
                myApi.getUser();
            } else if (statusCheckCount >= maxStatusChecks
                       || statusFailureCount >= maxStatusFailures) {

               scheduleStatusCheck();
            }
        }
    }

    /**
     * No order state is written to the bundle, so flags and counters start over if the activity is
     * recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Switches to the failure state. Views are first made transparent so their fades start from
     * zero, and the ring is replaced by a full ring in the error colour. The spinner fades out
     * over 500 ms and is then removed from layout; the icon fades in over one second, then the
     * button fades in after a further 1.5 seconds.
     */
    public final void showFailure() {
        orderFailed = true;

        headerText.setAlpha(0f);
        pointsText.setAlpha(0f);
        actionButton.setAlpha(0f);
        statusIcon.setAlpha(0f);

        titleText.setText("ORDER FAILED");
        titleText.setTextColor(ThemeUtils.getErrorColor());

        progressIndicator.setIndicatorColor(ThemeUtils.getErrorColor());
        ThemeUtils.tintImage(statusIcon, ThemeUtils.getErrorColor());
        if (errorMessage != null
            && (!errorMessage.equalsIgnoreCase(""))) {
            messageText.setText(errorMessage);
        } else {
            messageText.setText("Sorry, there was an error\nprocessing your order.");
        }

        actionButton.setText("BACK TO CHECKOUT");
        ThemeUtils.tintButton(actionButton, ThemeUtils.getErrorColor());

        actionButton.setVisibility(View.VISIBLE);
        statusIcon.setVisibility(View.VISIBLE);
        // Runs after orderFailed is set, so it takes the failure branch and sets the message again
        // from failureCode.
        updateMessage();

        decoView.deleteAll();

        // Series looked up by the indices stored in setupProgressRing are given zero width and a
        // hidden colour if they are still present.
        SeriesItem spinner = decoView.getSeriesItem(progressTrackIndex);
        SeriesItem ring = decoView.getSeriesItem(progressRingIndex);

        if (spinner != null) {
            spinner.setLineWidth(0);
            spinner.setColor(ColorIds.hiddenSeries);
        }

        if (ring != null) {
            ring.setLineWidth(0);
            ring.setColor(ColorIds.hiddenSeries);
        }

        SeriesItem seriesItem = new SeriesItem.Builder(ThemeUtils.getErrorColor())
                .setRange(0, 100, 100)
                .setLineWidth(30)
                .setSpinDuration(1000)
                .setCapRounded(false)
                .setShowPointWhenEmpty(false)
                .build();

        decoView.addSeries(seriesItem);

        progressIndicator.animate()
                .alpha(0f)
                .setDuration(500)
                .setListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        progressIndicator.setVisibility(View.GONE);
                    }
                });

        statusIcon.setImageResource(DrawableIds.orderFailed);
        statusIcon.animate()
                .alpha(1f)
                .setDuration(1000)
                .setListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        actionButton.animate()
                                .alpha(1f)
                                .setDuration(1000)
                                .setStartDelay(1500)
                                .setListener(null);
                    }
                });

        // Compute a message to announce to users of assistive
        // technology to describe the Order Process screen.
        String order_process_complete_message = "";
        order_process_complete_message += "Done. ";

        order_process_complete_message += "There was an error processing your order. It has not been placed. ";

        order_process_complete_message += "This will take you back to the checkout screen. ";
        order_process_complete_message += "Please contact support if you require assistance placing your order.";

        // The button's accessibility text explains the failure and where the button leads.
        ViewHelper.setAccessibilityText(actionButton, order_process_complete_message);
    }

    /**
     * Switches to the success state: logs the ordered cart items, stops listening for user
     * refreshes, shows the order number and points from the user's last order, fades the views in,
     * fills the ring, then gives the location a new empty cart.
     */
    public final void showSuccess() {
        // Ring width in pixels, scaled by density as in setupProgressRing.
        float lineWidth = ringSize * AppLog.getDensity(this);

        applyBackgroundLayout();

        Analytics2.beginOrderTracking(this);

        // Must run before the cart is replaced near the end of this method, because it reads the
        // current cart items.
        for (int i = 0; i < AppSession.getInstance().getCurrentLocation().cart.items.size(); i++) {
            MenuItem2 item = AppSession.getInstance().getCurrentLocation().cart.items.get(i).menu_item;

            Analytics2.logOrderedItem("ordered_item", 0, item, this);

            // Options are walked but not logged.
            for (MenuItemOption option : item.options) {
                for (MenuOptionValue value : option.values) {
                }
            }
        }

        // Later user refreshes can no longer turn this success into a failure.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(userFailureReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(userUpdatedReceiver);

        // Set before updateMessage so that it takes the placed branch.
        orderPlaced = true;
        // Views not already fully opaque are reset to transparent so their fade-in starts from
        // zero.
        if (headerText.getAlpha() != 1.0f) {
            headerText.setAlpha(0f);
        }

        if (pointsText.getAlpha() != 1.0f) {
            pointsText.setAlpha(0f);
        }

        if (actionButton.getAlpha() != 1.0f) {
            actionButton.setAlpha(0f);
        }

        if (statusIcon.getAlpha() != 1.0f) {
            statusIcon.setAlpha(0f);
        }

        User user = AppSession.getInstance().getCurrentUser();

        if (user != null && user.last_order != null) {
            headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
            headerText.setText("#" + user.last_order.getOrderNumberString());

            ViewHelper.setAccessibilityText(headerText, "Your order number is " + user.last_order.getOrderNumberString());

            // Points shown are base plus bonus, so 10 and 5 give "You earned 15 Points"; a total
            // of zero or less leaves the text empty.
            int points = user.last_order.points_base + user.last_order.points_bonus;

            pointsText.setText(points > 0 ? "You earned " + points + " Points" : "");
        } else {
            headerText.setText("");
            pointsText.setText("");
        }


        headerText.setVisibility(View.VISIBLE);
        pointsText.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.VISIBLE);
        statusIcon.setVisibility(View.VISIBLE);

        // Points text may be hidden again after being made visible above, when points are
        // disabled.
        FeatureFlags.hideIfPointsDisabled(pointsText);
        titleText.setTextColor(ThemeUtils.getAccentColor());
        updateMessage();

        progressIndicator.animate()
                .alpha(0f)
                .setDuration(500)
                .setListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        progressIndicator.setVisibility(View.GONE);
                    }
                });

        headerText.animate()
                .alpha(1f)
                .setDuration(750)
                .setListener(null);

        pointsText.animate()
                .alpha(1f)
                .setDuration(750)
                .setListener(null);

        // The button starts fading in only after the icon has finished, and then waits another 750
        // ms.
        statusIcon.animate()
                .alpha(1f)
                .setDuration(750)
                .setListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        actionButton.animate()
                                .alpha(1f)
                                .setDuration(750)
                                .setStartDelay(750)
                                .setListener(null);
                    }
                });

        decoView.deleteAll();

        completionAnimation = new SeriesItem.Builder(ThemeUtils.getAccentColor())
                .setRange(0, 100, 100)
                .setLineWidth(lineWidth)
                .setSpinDuration(1000)
                .setCapRounded(false)
                .setShowPointWhenEmpty(false)
                .build();

        decoView.addSeries(completionAnimation);

        // Replaces the cart after item logging; exitOrderScreen and onPause later clear whatever
        // cart the location holds at that point.
        AppSession.getInstance().getCurrentLocation().cart = new Cart();

        // Compute a message to announce to users of assistive
        // technology to describe the Order Process screen.
        String order_process_complete_message = "";
        order_process_complete_message += "Done. ";

        order_process_complete_message += "Your order has been received. ";

        order_process_complete_message += "This will take you back to the Home screen.";

        ViewHelper.setAccessibilityText(actionButton, order_process_complete_message);
    }

    /**
     * Failure path for legacy user refreshes that show no newer order; it logs, then shows the
     * failure state.
     */
    public final void triggerLegacyFailure() {
        AppLog.log("order failed retry legacy");

        showFailure();
    }

    /**
     * Sets the title and message for the current outcome. In the placed state the first matching
     * rule wins: check-in text, then an empty message for locations that complete orders right
     * away, then the location's confirmation text, then default wording. In the failed state a
     * message is always produced. With neither flag set, nothing changes.
     */
    public final void updateMessage() {
        Location2 location = AppSession.getInstance().getCurrentLocation();
        String message = null;

        if (orderPlaced) {

            // Virtual-queue locations use reservation wording.
            if (location.isVirtualQueue()) {
                titleText.setText("RESERVATION CONFIRMED");
            } else {
                titleText.setText("ORDER RECEIVED");
            }

            //display different messages depending on location flags
            if (location.userCheckinRequiredBeforeProcessingOrder()) {
                message = Location2.getCheckInRequiredText(location);
            } else if (location.markOrdersCompleteRightAway()) {
                message = "";
            } else {
                if (location.checkout_confirmed_text != null && location.checkout_confirmed_text.length() > 0) {
                    message = location.checkout_confirmed_text;
                } else {
                    if (location.isVirtualQueue()) {
                        message = "Please arrive at your scheduled time.";
                    } else {
                        message = "You will be notified when\nyour order is ready!";
                    }
                }
            }
        } else if (orderFailed) {
            //display the order failure message.
            if (failureCode != null && failureCode.length() > 0) {
                // Compared case-insensitively; checkRetryLimit stores this code when polling runs
                // out.
                if (failureCode.equalsIgnoreCase(cardErrorCode)) {
                    message = "We couldn't process your transaction because of a payment card error.";
                } else {
                    message = failureCode;
                }
            } else {
                message = "We couldn't process your transaction. Please try again.\n\nIf the problem persists, contact support.";
            }
        }

        if (message != null) {
            messageText.setText(message);
        }
    }

    /**
     * Builds the processing ring: a full background series and an accent track that starts at 0.
     * The track animates to 50 over five seconds, then advanceProgressRing takes it to 100 over
     * ten seconds.
     */
    public final void setupProgressRing() {
        float density = AppLog.getDensity(this);
        float lineWidth = ringSize * density;

        decoView.configureAngles(360, 270);

        SeriesItem seriesItem = new SeriesItem.Builder(Color.parseColor("#FFE2E2E2"))
                .setRange(0, 100, 100)
                .setLineWidth(lineWidth)
                .setSpinDuration(1000)
                .setCapRounded(false)
                .setShowPointWhenEmpty(false)
                .build();

        // Indices are kept so that showFailure can find these series later.
        progressRingIndex = decoView.addSeries(seriesItem);

        progressTrackAnimation = new SeriesItem.Builder(ThemeUtils.getAccentColor())
                .setRange(0, 100, 0)
                .setLineWidth(lineWidth)
                .setSpinDuration(1000)
                .setCapRounded(false)
                .setShowPointWhenEmpty(false)
                .build();

        progressTrackIndex = decoView.addSeries(progressTrackAnimation);

        decoView.addEvent(new DecoEvent.Builder(50)
                .setIndex(progressTrackIndex)
                .setDuration(5000)
                .setListener(new DecoEvent.ExecuteEventListener() {

                    @Override
                    public void onEventStart(DecoEvent decoEvent) {
                    }

                    @Override
                    public void onEventEnd(DecoEvent decoEvent) {
                        advanceProgressRing();
                    }
                })
                .build());
    }

    /**
     * Does nothing once the order has failed, so the track does not start advancing again after
     * the failure ring is shown.
     */
    public final void advanceProgressRing() {
        if (orderFailed) {
            return;
        }

        decoView.addEvent(new DecoEvent.Builder(100)
                .setIndex(progressTrackIndex)
                .setDuration(10000)
                .setListener(new DecoEvent.ExecuteEventListener() {

                    @Override
                    public void onEventStart(DecoEvent decoEvent) {
                    }

                    @Override
                    public void onEventEnd(DecoEvent decoEvent) {
                    }
                })
                .build());
    }

    /**
     * Any exception from finding or styling the layout is swallowed so showSuccess carries on.
     */
    private void applyBackgroundLayout() {
        try {
            RelativeLayout mainLayout = findViewById(ResourceIds2.mainLayout);
            AppLog.applyBackground(this, mainLayout);
        } catch (Exception e) {
        }
    }
}
