/*
 * Shows the signed-in user's payment methods from the session as a list with the default one
 * marked, and lets a tap make a method the default. loadMethods rebuilds the two parallel lists,
 * methods and labels, from the session user and campus, and shows or hides the buttons. It runs on
 * every resume and on each notification_mediator_user_updated broadcast. That receiver is
 * registered only between onResume and onPause. goBackReceiver stays registered from onCreate to
 * onDestroy, so a notification_go_back_twice broadcast closes this screen even while another
 * screen is on top.
 */
package menu.quor.more.paymentmethods;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import garteto.AnimIds;
import garteto.ApiClient;
import garteto.AppLog;
import garteto.AppSession;
import garteto.Campus;
import garteto.LayoutIds;
import garteto.ResourceIds2;
import garteto.ThemeUtils;
import garteto.User;
import menu.quor.more.paymentmethodsadd.AddCreditCardWebActivity;
import menu.quor.more.paymentmethodsadd.AddMealplanDirectAuthActivity;
import menu.quor.order.checkout.CheckoutTenderActivity;

// The signed-in user's payment methods from the session: the meal plan card and the saved cards,
// the default one marked. Opened from Home's drawer, from Checkout and from the challenges
// ("fromCheckout"). A tap on a method makes it the default; the buttons add a card, link the
// meal plan, or list the tender types the meal plan card pays with.
public class PaymentMethodsActivity extends AppCompatActivity {
    public TextView titleView;
    public ListView listView;
    public TextView emptyText;
    public Button tenderTypesButton;
    public Button addMealplanButton;
    public Button addCardButton;
    /**
     * Only picks the closing animation in onBackPressed.
     */
    public boolean fromCheckout = false;
    // The methods shown, as payment_method_default numbers: 0 meal plan card, 1 and 2 saved cards.
    public final List<Integer> methods = new ArrayList<>();
    /**
     * Row text for the same index in methods; the adapter draws from labels, while getView and the
     * click handler read methods at that position, so both lists must be cleared and filled
     * together.
     */
    public final List<String> labels = new ArrayList<>();
    public ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_payment_methods);
        AppLog.initActivity(this);

        Toolbar toolbar = findViewById(ResourceIds2.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        titleView = findViewById(ResourceIds2.toolbar_title);
        ThemeUtils.styleTitle(titleView);
        titleView.setText("PAYMENT METHODS");

        fromCheckout = getIntent().getBooleanExtra("fromCheckout", false);

        listView = findViewById(ResourceIds2.list_view);
        emptyText = findViewById(ResourceIds2.empty_text);
        tenderTypesButton = findViewById(ResourceIds2.tender_types_button);
        addMealplanButton = findViewById(ResourceIds2.add_mealplan_button);
        addCardButton = findViewById(ResourceIds2.add_card_button);

        adapter = new ArrayAdapter<String>(this, LayoutIds.row_payment_method, ResourceIds2.title, labels) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                User user = AppSession.getInstance().getUser();
                // Marks the row whose method number equals the user's payment_method_default; with
                // methods [0, 2] and a default of 2, only the second row reads "Default".
                boolean isDefault = user != null && user.payment_method_default == methods.get(position);
                ((TextView) row.findViewById(ResourceIds2.description)).setText(isDefault ? "Default" : "");
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only sends the request; the Default mark is redrawn when loadMethods runs again,
                // on resume or on a user-updated broadcast.
                new ApiClient(PaymentMethodsActivity.this).changeDefaultPaymentMethod(methods.get(position));
            }
        });

        tenderTypesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PaymentMethodsActivity.this, CheckoutTenderActivity.class);
                // The extra needs an ArrayList, so the campus's tender types are copied into one.
                intent.putStringArrayListExtra("tenderTypes", new ArrayList<>(AppSession.getInstance().getCampus().mealplan_tender_types));
                open(intent);
            }
        });
        addMealplanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(new Intent(PaymentMethodsActivity.this, AddMealplanDirectAuthActivity.class));
            }
        });
        addCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(new Intent(PaymentMethodsActivity.this, AddCreditCardWebActivity.class));
            }
        });

        // Adding the first card closes this screen too: registered while the card screen is on top.
        LocalBroadcastManager.getInstance(this).registerReceiver(goBackReceiver, new IntentFilter("notification_go_back_twice"));
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.initActivity(this);
        // Registered on each resume and removed on each pause, so updates that arrive while
        // another screen covers this one are not received; the loadMethods call below catches them
        // up on return.
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter("notification_mediator_user_updated"));
        loadMethods();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
    }

    @Override
    public void onDestroy() {
        // Unregistered only here, matching the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(goBackReceiver);
        super.onDestroy();
    }

    /**
     * Expects both a user and a campus in the session, since it reads their fields without null
     * checks. Rows always come in the order meal plan (0), card 1, card 2. For example,
     * has_mealplancard 1, has_creditcard_1 0 and has_creditcard_2 1 give methods [0, 2]. That user
     * sees the add-card button, because slot 1 is free, and no add-meal-plan button.
     */
    public void loadMethods() {
        User user = AppSession.getInstance().getUser();
        Campus campus = AppSession.getInstance().getCampus();
        methods.clear();
        labels.clear();
        if (user.has_mealplancard == 1) {
            methods.add(0);
            labels.add(campus.mealplan_name);
        }
        if (user.has_creditcard_1 == 1) {
            methods.add(1);
            labels.add(AppLog.getCardBrand(user.creditcard_1_type) + " ****" + user.creditcard_1_last4);
        }
        if (user.has_creditcard_2 == 1) {
            methods.add(2);
            labels.add(AppLog.getCardBrand(user.creditcard_2_type) + " ****" + user.creditcard_2_last4);
        }
        adapter.notifyDataSetChanged();
        // The empty text shows only when none of the three flags is 1.
        emptyText.setVisibility(methods.isEmpty() ? View.VISIBLE : View.GONE);

        boolean hasMealplan = campus.mealplan_name != null && campus.mealplan_name.length() > 0;
        // With no meal plan name the text is just "ADD ", but the next line then hides the button.
        addMealplanButton.setText("ADD " + (hasMealplan ? campus.mealplan_name.toUpperCase() : ""));
        addMealplanButton.setVisibility(hasMealplan && user.has_mealplancard == 0 ? View.VISIBLE : View.GONE);
        tenderTypesButton.setVisibility(user.has_mealplancard == 1 && campus.mealplan_tender_types != null
                && !campus.mealplan_tender_types.isEmpty() ? View.VISIBLE : View.GONE);
        // Hidden only when both card slots are filled.
        addCardButton.setVisibility(user.has_creditcard_1 == 0 || user.has_creditcard_2 == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Every forward navigation from this screen uses the same open animation.
     */
    private void open(Intent intent) {
        startActivity(intent);
        overridePendingTransition(AnimIds.open_enter, AnimIds.open_exit);
    }

    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadMethods();
        }
    };

    private final BroadcastReceiver goBackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Goes through onBackPressed rather than finish so the closing animation matches how
            // the screen was opened.
            onBackPressed();
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Opened from checkout it closes with the back animation, otherwise with the close
        // animation.
        if (fromCheckout) {
            overridePendingTransition(AnimIds.back_enter, AnimIds.back_exit);
        } else {
            overridePendingTransition(AnimIds.close_enter, AnimIds.close_exit);
        }
    }
}
