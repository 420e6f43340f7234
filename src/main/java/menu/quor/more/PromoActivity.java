/*
 * A screen where the user types a promo code and submits it with the apply button or the
 * keyboard's Send action. submitPromo validates the text and hands it to ApiClient, whose result
 * is not returned but arrives later as a local broadcast with action "applypromoregistration".
 * promoReceiver is registered only between onResume and onPause; on a message it shows it, logs an
 * analytics event and closes the screen with the close animation. onCreate can prefill the code
 * from the "prefilled_promo" intent extra and sets up the focus, label and editor listeners before
 * the user can type.
 */
package menu.quor.more;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import garteto.ApiClient;
import garteto.Analytics2;
import garteto.AnimIds;
import garteto.AppLog;
import garteto.LayoutIds;
import garteto.ResourceIds2;
import garteto.ThemeUtils;
import garteto.ViewAnimations;
import garteto.ViewHelper;

public class PromoActivity extends AppCompatActivity {

    public TextView labelView;
    public EditText promoInput;
    public Button applyButton;
    public TextView titleView;
    public String prefilledPromo;
    /**
     * Set by the first tap on the apply button and cleared one second later, so taps in that
     * window are dropped; the keyboard Send path does not check it.
     */
    public boolean clickLocked = false;
    public final void onPromoApplied() {
        Analytics2.logEvent("added_promo", this);
    }
    /**
     * overridePendingTransition has to run right after finish for the close animation to replace
     * the default exit transition.
     */
    public final void finishFromCallback() {
        finish();
        overridePendingTransition(AnimIds.closeEnter, AnimIds.closeExit);
    }

    // text of the last submitted promo code
    public String appliedPromo = "";

    // finishes the activity once the promo registration callback arrives
    public final BroadcastReceiver promoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A broadcast without this extra is ignored, and the screen stays open.
            String message = intent.getStringExtra("promo_message");
            if (message == null) {
                return;
            }
            AppLog.showMessage(message);

            // The message is shown and the event logged before finish, while the activity is still
            // running.
            onPromoApplied();
            AppLog.debug("received callback from apply promo in promo fragment");

            finishFromCallback();
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(AnimIds.closeEnter, AnimIds.closeExit);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activityPromo);

        AppLog.initActivity(this);

        Toolbar toolbar = findViewById(ResourceIds2.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");

        titleView = findViewById(ResourceIds2.toolbarTitle);
        ThemeUtils.styleTitle(titleView);
        titleView.setText("Apply Promo".toUpperCase());

        // android.R.id.content is the root container of the activity's content views, so the
        // styling covers the whole screen body.
        ViewGroup viewContainer = findViewById(android.R.id.content);
        ThemeUtils.styleContent(viewContainer);

        promoInput = findViewById(ResourceIds2.promoInput);

        setupEditorAction();

        applyButton = findViewById(ResourceIds2.applyPromoButton);

        labelView = findViewById(ResourceIds2.promoLabel);
        AppLog.styleLabel(labelView);

        // Installs the focus listener before the focus request inside, so the label takes the
        // accent color as soon as the field gains focus.
        requestInputFocus();
        ViewAnimations.styleInput(promoInput);
        ViewAnimations.tintInput(promoInput, ThemeUtils.accentColor());

        ThemeUtils.styleButton(applyButton);

        // ignore repeated taps for one second
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickLocked) {
                    return;
                }
                clickLocked = true;
                submitPromo();
                // The unlock is posted on the button's own view and runs on the main thread after
                // 1000 ms.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clickLocked = false;
                    }
                }, 1000);
            }
        });

        // Reset to empty so that an intent without extras, or without the key, leaves no stale
        // value.
        prefilledPromo = "";
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String value = extras.getString("prefilled_promo");
            if (value != null) {
                prefilledPromo = value;
                promoInput.setText(value);
            }
        }

        // AllCaps uppercases typed letters and LengthFilter blocks input beyond 15 characters, so
        // typed codes never exceed 15.
        promoInput.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(15)});

        initInputState();

        ViewHelper.prepareWindow(this);
    }

    public void initInputState() {
        ViewHelper.bindLabel(labelView,promoInput);

        // The title is adjusted only when the alternate layout is in use; binding the label
        // happens either way.
        if (!ViewHelper.useAlternateLayout(getApplicationContext())){
            return;
        }
        ViewHelper.adjustTitle(titleView, this);
    }

    public final void submitPromo() {
        if (!validatePromoInput()) {
            return;
        }

        // Kept so the submitted code stays available after the request is sent.
        appliedPromo = promoInput.getText().toString();
        // A new client is made for each submission, and the outcome comes back through
        // promoReceiver rather than from this call.
        ApiClient apiClient = new ApiClient(this);
        apiClient.applyPromo(appliedPromo);
    }

    public final void requestInputFocus() {
        promoInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    labelView.setTextColor(ThemeUtils.accentColor());
                } else {
                    labelView.setTextColor(ThemeUtils.inactiveColor());
                }
            }
        });
        // Clearing and then requesting focus makes the field gain focus again, which fires the
        // listener above and colors the label.
        promoInput.clearFocus();
        promoInput.setFocusable(true);
        promoInput.requestFocus();
    }

    public final void setupEditorAction() {
        promoInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                // Only the Send action submits. Other actions return false and keep their default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    AppLog.debug("done promo clicked");
                    submitPromo();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The receiver exists only while the screen is in the foreground, so a callback sent while
        // paused is not delivered here.
        LocalBroadcastManager.getInstance(this).registerReceiver(promoReceiver, new IntentFilter("applypromoregistration"));
        InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard without forcing it, so the system may decline to
        // show it.
        keyboard.showSoftInput(promoInput, InputMethodManager.SHOW_IMPLICIT);
        // With the alternate layout the focus is left as is; otherwise the field is refocused as
        // in requestInputFocus.
        if(ViewHelper.useAlternateLayout(getApplicationContext())) {
        }
        else{
            promoInput.clearFocus();
            promoInput.setFocusable(true);
            promoInput.requestFocus();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(promoReceiver);
    }

    /**
     * Returns true only for a non-empty code of 4 to 15 characters; otherwise it shows one error
     * and returns false. For example, "AB1" has length 3 and gets the length message.
     */
    public final boolean validatePromoInput() {
        String error_message = "";
        if (promoInput.getText().toString().equalsIgnoreCase("")) {
            error_message = "Enter a promo code or referral code.";
        } else if (promoInput.length() < 4 | promoInput.length() > 15) {
            error_message = "Promo code must be at least 4 characters";
        } else {
            return true;
        }

        AppLog.showError(error_message);
        return false;
    }
}
