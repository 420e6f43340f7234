package menu.quor.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import garteto.ApiClient;
import menu.quor.Backend;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PromoActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Backend.register("Ann", "ann@north.example.edu");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads one integer field of the registered user's record; the field must exist, as
     * JsonObject.get returns null for a missing key.
     */
    private int account(String key) {
        return server.find("users", "email", "ann@north.example.edu").get(key).getAsInt();
    }

    @Test
    public void appliesPrefilledCodeWithApply() throws Exception {
        // The prefilled_promo extra fills the input, so only Apply needs pressing.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PromoActivity.class)
                .putExtra("prefilled_promo", "WELCOME5");
        ActivityController<PromoActivity> controller = Robolectric.buildActivity(PromoActivity.class, intent).setup();
        controller.pause().resume(); // back on the screen: the answer is still handled once
        controller.get().applyButton.performClick();
        Backend.settle();

        assertEquals("$5.00 credit has been added to your account.", ShadowToast.getTextOfLatestToast());
        // One toast in total proves the pause and resume did not deliver the answer twice.
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(controller.get().isFinishing());
        // Credit is kept in cents: 500 is the $5.00 of the toast.
        assertEquals(500, account("credit"));
    }

    @Test
    public void appliesTypedCodeWithKeyboardSend() throws Exception {
        PromoActivity activity = Robolectric.buildActivity(PromoActivity.class).setup().get();
        // Typed in lowercase and sent with IME_ACTION_SEND rather than the button.
        activity.promoInput.setText("bonus100");
        activity.promoInput.onEditorAction(EditorInfo.IME_ACTION_SEND);
        Backend.settle();

        assertEquals("100 Points have been added to your account.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals(100, account("points"));
    }

    @Test
    public void emptyOrShortCodeIsNotSent() throws Exception {
        PromoActivity activity = Robolectric.buildActivity(PromoActivity.class).setup().get();
        activity.applyButton.performClick();
        Backend.settle();
        assertEquals("Enter a promo code or referral code.", ShadowToast.getTextOfLatestToast());

        activity.promoInput.setText("ABC");
        activity.promoInput.onEditorAction(EditorInfo.IME_ACTION_SEND);
        Backend.settle();
        assertEquals("Promo code must be at least 4 characters", ShadowToast.getTextOfLatestToast());
        // Both toasts are the screen's own checks; none came from the server, and the screen stays
        // open.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void refusedCodeShowsServerMessageAndStays() throws Exception {
        // Uses WELCOME5 once before the screen opens, so the second attempt below is a repeat.
        new ApiClient(null).applyPromo("WELCOME5");
        Backend.settle();
        PromoActivity activity = Robolectric.buildActivity(PromoActivity.class).setup().get();
        activity.promoInput.setText("NOSUCHCODE");
        activity.promoInput.onEditorAction(EditorInfo.IME_ACTION_SEND);
        Backend.settle();
        assertEquals("Invalid promo code.", ShadowToast.getTextOfLatestToast());

        activity.promoInput.setText("WELCOME5");
        activity.promoInput.onEditorAction(EditorInfo.IME_ACTION_SEND);
        Backend.settle();
        assertEquals("You have already used this code.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Only that first use credited the account; neither refused attempt changed it.
        assertEquals(500, account("credit"));
    }
}
