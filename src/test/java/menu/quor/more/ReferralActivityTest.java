package menu.quor.more;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import garteto.ApiClient;
import garteto.AppSession;
import menu.quor.Backend;
import menu.quor.R;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ReferralActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * shouldSlideBack chooses the exit animation: false gives closeEnter and true gives
     * slideBackEnter, as the tests check.
     */
    private ReferralActivity open(boolean slideBack) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReferralActivity.class)
                .putExtra("shouldSlideBack", slideBack);
        return Robolectric.buildActivity(ReferralActivity.class, intent).setup().get();
    }

    @Test
    public void showsRewardCodeAndReferrals() throws Exception {
        String code = Backend.register("Ann", "ann@north.example.edu").referral_code;
        // Each friend registers and then applies the user's code while that friend's session is
        // active; settle lets each request finish before the next registration.
        for (String friend : new String[]{"ben", "cy"}) {
            Backend.register(friend, friend + "@north.example.edu");
            new ApiClient(null).applyPromo(code);
            Backend.settle();
        }
        // A bare order carrying only the friend's userid is enough for that friend to count as
        // having ordered.
        JsonObject order = new JsonObject();
        order.add("userid", server.find("users", "email", "ben@north.example.edu").get("userid"));
        server.list("orders").add(order);
        // Logs the user back in so the session belongs to the referrer again.
        new ApiClient(null).loginWithEmailAndPassword("ann@north.example.edu", "secret1");
        Backend.settle();
        AppSession.resetInstance(); // the app restarts: the session comes back from what it saved

        ReferralActivity activity = open(false);
        // The referrer's reward is $5.00, while the invite text below promises the friend $3.00.
        assertEquals("EARN $5.00", activity.rewardTitle.getText().toString());
        assertEquals("Invite a friend & you'll get a kickback of $5.00 when they place their first order.",
                activity.rewardDescription.getText().toString());
        assertEquals("ANN1001", activity.promoCodeView.getText().toString());
        assertEquals("You've referred 2 friends.\n1 have placed an order.", activity.summaryView.getText().toString());

        activity.onBackPressed();
        assertEquals(R.anim.closeEnter, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void invitesAFriend() throws Exception {
        Backend.register("Ann", "ann@north.example.edu");
        ReferralActivity activity = open(true);
        activity.inviteButton.performClick();

        // The button starts a chooser whose EXTRA_INTENT is the send intent holding the message
        // and subject.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Download Quor and use promo ANN1001 to earn $3.00 when you place your first order!"
                + " http://play.google.com/store/apps/details?id=menu.quor", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Quor", send.getStringExtra(Intent.EXTRA_SUBJECT));

        activity.onBackPressed();
        assertEquals(R.anim.slideBackEnter, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
    }
}
