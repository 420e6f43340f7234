/*
 * Shows the signed-in user's referral code along with reward wording built from the campus
 * settings, and lets the user share an invite through the system share chooser. onCreate reads the
 * User and Campus from AppSession, chooses a title and description by reward kind (credit before
 * points) and by order count, adds a summary of past referrals, and wires the invite button to
 * shareReferral. shareReferral builds its own friend-facing text from the referral_* fields and
 * appends a store or app URL. The back animation depends on an intent extra, and an analytics
 * timing for the invite screen starts in onResume and completes in onPause.
 */
package menu.quor.more;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.text.DecimalFormat;

import garteto.Analytics;
import garteto.Analytics2;
import garteto.AnalyticsEvent;
import garteto.AnimIds;
import garteto.AppLog;
import garteto.AppSession;
import garteto.AppSettings;
import garteto.Campus;
import garteto.Challenge;
import garteto.LayoutIds;
import garteto.ResourceIds2;
import garteto.ThemeUtils;
import garteto.User;
import garteto.ViewAnimations;
import garteto.ViewHelper;

public class ReferralActivity extends AppCompatActivity {
    /**
     * Intent extra key that selects the slide-back or close animation in onBackPressed.
     */
    private final static String SHOULD_SLIDE_BACK = "shouldSlideBack";
    /**
     * Set by an invite tap and cleared after 1000 ms, so repeated taps in that window start no
     * second share.
     */
    public boolean clickLocked = false;
    public Campus rewardConfig;
    public User referralData;
    public TextView rewardTitle;
    public TextView rewardDescription;
    public TextView codeCaption;
    public TextView  promoCodeView;
    public TextView summaryView;
    public Button inviteButton;
    public TextView titleView;
    /**
     * Stays true unless the launching intent carries extras; see onCreate's last step.
     */
    public boolean slideBack = true;

    public void applyTitleStyle() {
        if (!ViewHelper.useAlternateLayout(getApplicationContext())){
            return;
        }
        ViewHelper.adjustTitle(titleView, this);
    }

    public final void shareReferral() {
        DecimalFormat df = new DecimalFormat();
        df.setMinimumFractionDigits(0);
        String storeUrl = "";

        // Fallback link to this package's store listing.
        storeUrl = "http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();

        AppSettings appSettings = AppSession.getInstance().getAppSettings();
        String url = appSettings.app_url;
        // A null or empty app_url falls back to the store URL; any other value is used as given.
        if (url == null || url.length() == 0) {
            url = storeUrl;
        } else {
            url = appSettings.app_url;
        }
        // The leading space keeps the link apart from the sentence it is appended to.
        url = " " + url;


        String inviteMessage = "";
        String app_name = AppLog.getAppName(getApplicationContext());
        // Credit is checked before points, so when both are positive the credit wording wins.
        // Credit is divided by 100.0 and printed with two decimals, so 250 becomes $2.50. An order
        // count of 1 gives "when you place your first order", 0 gives "off your first order", and
        // more than 1 names the count.
        if (rewardConfig.referral_credit > 0 && rewardConfig.referral_number_of_orders == 1) {
            inviteMessage = "Download " + app_name + " and use promo " + referralData.referral_code + " to earn $" + String.format("%.2f", rewardConfig.referral_credit / 100.0) + " when you place your first order!";
        } else if (rewardConfig.referral_credit > 0 && rewardConfig.referral_number_of_orders == 0) {
            inviteMessage = "Download " + app_name + " and use promo " + referralData.referral_code + " to earn $" + String.format("%.2f", rewardConfig.referral_credit / 100.0) + " off your first order!";
        } else if (rewardConfig.referral_credit > 0 && rewardConfig.referral_number_of_orders > 1) {
            inviteMessage = "Download " + app_name + " and use promo " + referralData.referral_code + "  to earn $" + String.format("%.2f", rewardConfig.referral_credit / 100.0) + " off your first " + rewardConfig.referral_number_of_orders + " orders!";
        } else if (rewardConfig.referral_points > 0 && rewardConfig.referral_number_of_orders == 1) {
            inviteMessage = "Download " + app_name + " and use promo " + referralData.referral_code + " to earn " + rewardConfig.referral_points + " Points when you place your first order!";
        } else if (rewardConfig.referral_points > 0 && rewardConfig.referral_number_of_orders == 0) {
            inviteMessage = "Download " + app_name + " and use promo " + referralData.referral_code + " to earn " + rewardConfig.referral_points + " Bonus Points off your first order!";
        } else if (rewardConfig.referral_points > 0 && rewardConfig.referral_number_of_orders > 1) {
            inviteMessage = "Download " + app_name + " and use promo " + referralData.referral_code + "  to earn " + rewardConfig.referral_points + " Points off your first " + rewardConfig.referral_number_of_orders + " orders!";
        } else {
            inviteMessage = "Download " + app_name + " and use promo " + referralData.referral_code + " for a special bonus!";
        }
        inviteMessage = inviteMessage + url;
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, inviteMessage);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, app_name);
        shareIntent.setType("text/plain");
        // createChooser shows the app picker with this title each time, not a remembered default
        // app.
        startActivity(Intent.createChooser(shareIntent, "Invite a Friend"));
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // slideBack picks the slide-back animation pair; otherwise the close pair, the same one
        // PromoActivity uses.
        int inAnim, outAnim;
        if(slideBack){
            inAnim = AnimIds.slideBackEnter;
            outAnim = AnimIds.slideBackExit;
        }
        else{
            inAnim = AnimIds.closeEnter;
            outAnim = AnimIds.closeExit;
        }
        overridePendingTransition(inAnim, outAnim);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activityReferral);

        AppLog.initActivity(this);

        Toolbar toolbar = findViewById(ResourceIds2.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");

        // Both session objects are dereferenced below without checks, so the session must hold a
        // user and a campus before this screen opens.
        referralData = AppSession.getInstance().getUser();
        rewardConfig = AppSession.getInstance().getCampus();

        titleView = findViewById(ResourceIds2.toolbarTitle);
        ThemeUtils.styleTitle(titleView);
        titleView.setText("Invite a Friend".toUpperCase());

        ViewGroup viewContainer = findViewById(android.R.id.content);
        ThemeUtils.styleContent(viewContainer);

        rewardTitle = findViewById(ResourceIds2.rewardTitle);
        rewardDescription = findViewById(ResourceIds2.rewardDescription);
        codeCaption = findViewById(ResourceIds2.codeCaption);
        promoCodeView = findViewById(ResourceIds2.promoCode);
        summaryView = findViewById(ResourceIds2.referralSummary);

        String title = "";
        String description = "";

        DecimalFormat df = new DecimalFormat();
        df.setMinimumFractionDigits(0);

        // extra points from a pending invite-a-friend challenge
        long challengePoints = Challenge.getInviteFriendChallengePoints();
        // Adds any pending challenge points to the referrer points, for example 100 + 50 = 150.
        long totalPoints = rewardConfig.referrer_points + challengePoints;

        // Credit takes precedence: the points branch is considered only when referrer_credit is
        // not positive.
        if (rewardConfig.referrer_credit > 0) {
            if (rewardConfig.referrer_number_of_orders == 0) {
                description = "Invite a friend & you'll get a credit of $" + String.format("%.2f", rewardConfig.referrer_credit / 100.0) + " when they register with your code.";
                title = "EARN $" + String.format("%.2f", rewardConfig.referrer_credit / 100.0);
            } else if (rewardConfig.referrer_number_of_orders == 1) {
                description = "Invite a friend & you'll get a kickback of $" + String.format("%.2f", rewardConfig.referrer_credit / 100.0) + " when they place their first order.";
                // Only reached when the order count is 1, so the product equals the single credit.
                title = "EARN $" + String.format("%.2f", rewardConfig.referrer_number_of_orders * rewardConfig.referrer_credit / 100.0);
            } else {
                description = "Invite a friend & you'll get a kickback of $" + String.format("%.2f", rewardConfig.referrer_credit / 100.0) + " every time they order. Max " + rewardConfig.referrer_number_of_orders + " orders.";
                // The cap is orders times credit, for example 3 × 200 / 100.0 gives "EARN UP TO
                // $6.00".
                title = "EARN UP TO $" + String.format("%.2f", rewardConfig.referrer_number_of_orders * rewardConfig.referrer_credit / 100.0);
            }
        } else if (totalPoints > 0 && Campus.isPointsEnabled()) {
            if (rewardConfig.referrer_number_of_orders == 0) {
                // Splits the points into base and challenge only when both are positive; otherwise
                // it states the total.
                if (challengePoints > 0 && rewardConfig.referrer_points > 0) { // Give different messages for customers with pending challenge
                    description = "Invite a friend. You'll earn " + rewardConfig.referrer_points + " Points plus an extra " + challengePoints + " for completing a challenge.";
                } else {
                    description = "Invite a friend & you'll earn " + totalPoints + " Points!";
                }
                title = "EARN " + totalPoints;
            } else if (rewardConfig.referrer_number_of_orders == 1) {
                description = "Invite a friend & you'll get a kickback of " + totalPoints + " Points when they place their first order.";
                title = "EARN " + totalPoints;
            } else {
                // Unlike the other points branches, the multi-order case leaves out challenge
                // points; 3 orders × 100 gives "EARN UP TO 300".
                description = "Invite a friend & you'll get a kickback of " + rewardConfig.referrer_points + " Points every time they order. Max " + rewardConfig.referrer_number_of_orders + " orders.";
                title = "EARN UP TO " + rewardConfig.referrer_number_of_orders * rewardConfig.referrer_points;
            }
            // Appended after each of the three points cases, giving for example "EARN 150 POINTS".
            title += " POINTS";
        } else {
            title = "";
            description = "";
        }


        String summary = "";

        // With no referrals the summary stays empty, so only positive counts produce text.
        if (referralData.number_of_referrals == 0) {
            summary = "";
        } else {
            summary = "You've referred " + referralData.number_of_referrals + " friends.\n" + referralData.number_of_referrals_converted + " have placed an order.";
        }

        ImageView shareIcon = findViewById(ResourceIds2.shareIcon);

        // Runs after the branch choice and replaces its result, so disabled points turn even a
        // credit reward into the plain "INVITE A FRIEND" title with no description.
        if ((rewardConfig.referrer_credit == 0 && totalPoints == 0) || Campus.isPointsDisabled()) {
            title = "INVITE A FRIEND";
            description = "";

        }

        ViewAnimations.styleIcon(shareIcon);

        rewardTitle.setText(title);
        rewardTitle.setTypeface(ThemeUtils.titleTypeface());

        rewardDescription.setText(description);
        summaryView.setText(summary);


        codeCaption.setText("Share Your Promo Code");
        promoCodeView.setText(referralData.referral_code);
        // The code is sized in sp at 36, so it scales with the user's font size setting.
        promoCodeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
        promoCodeView.setTextColor(ThemeUtils.accentColor());


        inviteButton = findViewById(ResourceIds2.inviteButton);
        inviteButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickLocked) {
                    return;
                }
                clickLocked = true;
                shareReferral();
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clickLocked = false;
                    }
                }, 1000L);
            }
        });
        inviteButton.setText("INVITE");

        // Logged once per onCreate, including each time the activity is recreated.
        Analytics2.logEvent("viewed_inviteafriend", this);

        ThemeUtils.styleButton(inviteButton);

        // The title is styled for the alternate layout only after its text and base style are set.
        applyTitleStyle();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getBoolean returns false for a missing key, so extras without this key switch
            // to the close animation; only a missing extras bundle keeps the default of true.
            slideBack = extras.getBoolean(SHOULD_SLIDE_BACK);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with complete in onPause, so each visible period is timed once.
        Analytics.start(AnalyticsEvent.inviteFriend);
    }
    @Override
    public void onPause(){
        super.onPause();
        Analytics.complete(AnalyticsEvent.inviteFriend);
    }
}
