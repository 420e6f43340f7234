/*
 * Drives the checkout screen. It shows the current location's cart items above a scrolling footer
 * of totals, tenders, rewards, promo, select boxes and comments, and lets the user change those
 * choices. Before handing the order to the processing screen it runs a chain of checks and a
 * confirmation dialog. The activity's fields mostly cache the AppSession singleton's user, campus,
 * location and that location's cart, so writes to cart fields land in the session's cart. onCreate
 * binds views and inflates the footer; onResume registers local broadcast receivers, copies the
 * cart items, draws the screen and asks ApiClient to calculate the cart; onPause unregisters the
 * same receivers. Choices that change the price start a new calculation, and the "calculatecart"
 * broadcast makes updateCheckoutViews redraw everything.
 */
package menu.quor.order.checkout;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import menu.quor.home.HomeActivity;
import menu.quor.more.paymentmethods.PaymentMethodsActivity;
import menu.quor.order.checkout.pointsbreakdown.CheckoutPointsActivity;
import menu.quor.order.details.OrderDetailsActivity;
import menu.quor.order.process.OrderProcessActivity;
import menu.quor.rewards.RewardsPunchCardDetailsActivity;

import garteto.Analytics;
import garteto.Analytics2;
import garteto.AnalyticsEvent;
import garteto.AnimIds;
import garteto.ApiClient;
import garteto.ApiConfig;
import garteto.AppLog;
import garteto.AppSession;
import garteto.Cafeteria;
import garteto.Campus;
import garteto.Cart;
import garteto.CartAdapter;
import garteto.CartItem;
import garteto.CheckoutSelectBox;
import garteto.CheckoutSelectChoice;
import jp.wasabeef.picasso.transformations.GrayscaleTransformation;
import garteto.ColorIds;
import garteto.IconTransformation;
import garteto.DataStore;
import garteto.DrawableIds;
import androidx.core.content.ContextCompat;
import garteto.FeatureFlags;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import garteto.LayoutIds;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import garteto.Location2;
import garteto.MenuDateSlot;
import garteto.MenuItem2;
import garteto.Order;
import garteto.OrderItem;
import garteto.OrderTimeDialog;
import garteto.PickupSpot;
import garteto.PunchCard;
import androidx.core.app.NotificationManagerCompat;
import garteto.ResourceIds2;
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;
import garteto.SelectBoxDialog;
import garteto.Tender;
import garteto.ThemeUtils;
import garteto.User;
import garteto.ViewAnimations;
import garteto.ViewHelper;

/**
 * Also serves as the list's item-click listener, so a tap on a cart row reopens that item for
 * editing. The footer is added as a non-selectable view, so its rows never reach onItemClick and
 * instead use their own click listeners.
 */
public class CheckoutActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    public ImageView rewardCheckIcon;
    public TextView tenderLocationText;
    public TextView promoText;
    public TextView pickupSpotText;
    public Cafeteria cafeteria;
    public ImageView mealPlanIcon;
    /**
     * Holds the same object as location.cart, not a copy, so assignments such as cart.promo_code,
     * cart.ct_id2 or cart.cash_eq_swipes change the session's cart directly. It is reassigned in
     * onResume and updateCheckoutViews so it keeps following whatever location the session
     * currently holds.
     */
    public Cart cart;
    public TextView campaignTitleText;
    public TextView confirmTitleText;
    public TextView campaignDescText;
    public LinearLayout headerLayout;
    public ImageView paymentIcon;
    public RelativeLayout orderTypeLayout;
    public TextView upsellMessageText;
    public TextView orderTypeText;
    public TextView upsellItemText;
    public ImageView orderTypeIcon;
    public ImageView upsellImage;
    public Button upsellButton;
    public TextView readyTimeValue;
    public TextView specialCommentText;
    public ImageView scheduleIcon;
    public ImageView specialCommentIcon;
    public TextView readyLabel;
    public LinearLayout punchCardEarnLayout;
    public TextView locationNameText;
    public TextView punchCard1EarnText;
    public TextView cafeteriaNameText;
    public TextView punchCard2EarnText;
    public ImageView locationImage;
    public TextView punchCard3EarnText;
    public TextView punchCard4EarnText;
    public RelativeLayout checkinLayout;
    public ImageView punchCard1Image;
    public ImageView checkinIcon;
    public ImageView punchCard2Image;
    public TextView checkinText;
    public ImageView punchCard3Image;
    public Button confirmButton;
    public ImageView punchCard4Image;
    public LinearLayout footerLayout;
    public TextView pointsEarnText;
    public TextView footerFirstText;
    public ImageView pointsIcon;
    public TextView subtotalValue;
    public RelativeLayout serviceFeeRow;
    public TextView serviceFeeValue;
    public RelativeLayout serviceFeeTaxRow;
    public TextView serviceFeeTaxValue;
    public RelativeLayout paymentMethodRow;
    public TextView serviceFeeLabel;
    public RelativeLayout mealPlanRow;
    public TextView serviceFeeTaxLabel;
    public RelativeLayout cashEqRow;
    public TextView taxLabel;
    public RelativeLayout secondaryCashRow;
    public TextView taxValue;
    public RelativeLayout punchCardRewardRow;
    public TextView totalValue;
    public RelativeLayout promoRow;
    public RelativeLayout mealplanDiscountRow;
    public RelativeLayout campaignRow;
    public TextView mealplanDiscountValue;
    public RelativeLayout upsellRow;
    public TextView mealplanDiscountLabel;
    public RelativeLayout punchCard1Row;
    public TextView creditValue;
    public RelativeLayout punchCard2Row;
    public TextView creditLabel;
    public RelativeLayout punchCard3Row;
    public RelativeLayout creditRow;
    public RelativeLayout punchCard4Row;
    public TextView paymentMethodText;
    public RelativeLayout pointsRow;
    public ImageView paymentMethodIcon;
    public RelativeLayout pickupTimeRow;
    public TextView tenderNameText;
    public RelativeLayout specialCommentRow;
    public TextView cashEqValueText;
    public LinearLayout selectBoxesContainer;
    public ImageView tenderIcon1;
    public TextView secondaryTenderText;
    public RelativeLayout primaryTenderRow;
    public TextView tender2AmountText;
    public RelativeLayout mealPlanSecondaryRow;
    public ImageView tenderIcon2;
    public RelativeLayout cashEqSecondaryRow;
    public TextView tenderCountLabel;
    public RelativeLayout dateRow;
    public CartAdapter cartAdapter;
    public TextView tenderCountValue;
    public TextView dateText;
    /**
     * Snapshot of the cart's items handed to CartAdapter. loadCartItems replaces it with a new
     * list on every call, so the adapter has to be given the new list (setItems or a new adapter)
     * after each reload or it keeps showing the old one.
     */
    public List<CartItem> cartItems;
    public ImageView tenderIcon3;
    public ListView itemListView;
    public TextView punchCardRewardText;
    public User currentUser;
    public ImageView punchCardRewardIcon;
    public Campus currentCampus;
    public ImageView punchCardRedeemIcon;
    public RelativeLayout pickupSpotRow;
    public Location2 location;
    public ImageView punchCardEarnIcon;
    public ImageView checkoutIcon;

    /**
     * Placed on the confirm button after a failed cart calculation. onBackPressed compares the
     * button text with this exact value to decide whether to fetch the menu again, so both places
     * must keep using this one constant.
     */
    public final String retryLabel = "TRY AGAIN";

    // Guards against double taps; released one second after a click.
    public boolean itemClickLocked = false;
    public int retryCount = 0;

    /**
     * One inflated row per checkout select box, in the location's box order. Each row's tag holds
     * the box id boxed as a Long, which the row's click listener and refreshSelectBoxLabels both
     * cast back to find the box, so the tag type must stay Long.
     */
    public List<View> selectBoxViews = new ArrayList<>();
    /**
     * Index into the location's menu_date_slots for the chosen date. onDateSelected sets it from
     * the date dialog and updateDateSection resets it to 0. getDateDisplayForLocal also moves it,
     * as a side effect, to any slot that matches the date it is asked about.
     */
    public int selectedDateIndex = 0;
    /**
     * Lets cartUpdatedReceiver open the tender selection dialog on its own at most once per
     * onCreate, even though a cart result arrives after every recalculation.
     */
    public boolean campusTenderShown = false;
    /**
     * Promo text sent for validation and waiting for the answer. promoSuccessReceiver copies it in
     * upper case into the cart, and promoFailedReceiver clears it. It must therefore be set when
     * the request goes out.
     */
    public String pendingPromoCode = "";
    /**
     * True when the launching intent carried from_reorder. In that case, leaving the screen with
     * back clears the cart.
     */
    public boolean fromReorder = false;
    /**
     * Passed to each new CartAdapter; onResume resets it to false before the adapter is built.
     */
    public boolean adapterLocked = false;
    /**
     * Stops showPendingOrderDialog from opening a second dialog while user updates keep arriving.
     * openOrderProcess resets it so that a later pending order can be offered again.
     */
    public boolean pendingOrderShown = false;

    /**
     * Campus tenders usable at this location, filled by loadTenders. The tender dialog lists them
     * in this order, and updateTenderSection falls back to the first entry when the session has no
     * tender id stored.
     */
    public List<Tender> tenders = new ArrayList<>();
    /**
     * Tenders that can pay the remainder after swipes. It holds every entry of tenders that is
     * neither cash-equivalent nor meal exchange, plus pseudo tenders with ct_id -1 and -2 built
     * from the user's two saved cards.
     */
    public List<Tender> secondaryTenders = new ArrayList<>();

    /**
     * loadTenders keeps a tender only when its qp_tender_type equals one of these two fields
     * exactly, with case taken into account.
     */
    public String campusTenderType = "Campus";
    public String alternateTenderType = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.e);

        AppLog.configureWindow(this);

        Toolbar myToolbar = findViewById(ResourceIds2.l9);
        setSupportActionBar(myToolbar);
        setTitle("");
        // Cache the session's user, campus, location and cafeteria; many methods below read these
        // fields rather than asking the session again.
        currentUser = AppSession.getInstance().getCurrentUser();
        currentCampus = AppSession.getInstance().getCurrentCampus();
        location = AppSession.getInstance().getCurrentLocation();
        cafeteria = AppSession.getInstance().getCurrentCafeteria();

        // Without a location, a cafeteria or a user the method stops here, before any view is
        // looked up, so every view field stays null in that case.
        if (location == null || cafeteria == null || currentUser == null)
            return;

        cart = location.cart;

        AppLog.logInfo("Checkout Screen: " + location.name);

        /*----------MATERIAL-------------*/
        pickupTimeRow = findViewById(ResourceIds2.K5);
        // Gives the pickup time row a ripple on touch; its click listener is attached further down
        // with the other scheduling code.
        ViewAnimations.enableRipple(pickupTimeRow);

        confirmTitleText = findViewById(ResourceIds2.n9);
        ThemeUtils.applyTextStyle(confirmTitleText);

        // The title has three cases. An admin at a location testing with free orders sees the test
        // label. A virtual-queue location shows CONFIRM. Every other location shows CONFIRM ORDER.
        if (currentUser.isUserAdmin() && location.isTestingWithFreeOrders())
            confirmTitleText.setText("Test Order (Beta User)".toUpperCase());
        else if (location.isVirtualQueue())
            confirmTitleText.setText("CONFIRM");
        else
            confirmTitleText.setText("Confirm Order".toUpperCase());

        headerLayout = findViewById(ResourceIds2.l1);

        orderTypeLayout = findViewById(ResourceIds2.H5);
        orderTypeText = findViewById(ResourceIds2.I5);
        orderTypeIcon = findViewById(ResourceIds2.G5);

        itemListView = findViewById(ResourceIds2.Q3);
        // Doubling the platform's scroll friction makes a fling of the item list slow down and
        // stop sooner.
        itemListView.setFriction(ViewConfiguration.getScrollFriction() * 2);
        /*----------CHECKIN-----------*/
        checkinLayout = findViewById(ResourceIds2.Y1);
        // The check-in notice text comes from the location. The row shows only when the location
        // needs the user to check in before the order is processed, and updateCheckoutViews
        // repeats this test on each redraw.
        checkinText = findViewById(ResourceIds2.Z1);
        checkinIcon = findViewById(ResourceIds2.X1);
        checkinText.setText(Location2.getCheckInRequiredText(location));

        if (location.userCheckinRequiredBeforeProcessingOrder())
            checkinLayout.setVisibility(View.VISIBLE);
        else
            checkinLayout.setVisibility(View.GONE);

        /*----------------------------*/

        LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // Inflate your custom layout
        footerLayout = (LinearLayout) inflater.inflate(LayoutIds.T, null, false);
        // The footer is inflated without a parent and later attached with addFooterView, so the
        // totals and option rows scroll together with the item list. Every footer view must be
        // found on footerLayout; the activity's own findViewById does not search it before it is
        // attached.
        footerFirstText = footerLayout.findViewById(ResourceIds2.D8);
        subtotalValue = footerLayout.findViewById(ResourceIds2.C8);

        serviceFeeValue = footerLayout.findViewById(ResourceIds2.P7);
        serviceFeeLabel = footerLayout.findViewById(ResourceIds2.H7);
        serviceFeeRow = footerLayout.findViewById(ResourceIds2.E7);

        serviceFeeTaxRow = footerLayout.findViewById(ResourceIds2.F7);
        serviceFeeTaxLabel = footerLayout.findViewById(ResourceIds2.G7);
        serviceFeeTaxValue = footerLayout.findViewById(ResourceIds2.O7);

        taxLabel = footerLayout.findViewById(ResourceIds2.O8);
        taxValue = footerLayout.findViewById(ResourceIds2.N8);
        totalValue = footerLayout.findViewById(ResourceIds2.v9);
        mealplanDiscountValue = footerLayout.findViewById(ResourceIds2.x4);
        mealplanDiscountLabel = footerLayout.findViewById(ResourceIds2.y4);
        mealplanDiscountRow = footerLayout.findViewById(ResourceIds2.w4);
        creditValue = footerLayout.findViewById(ResourceIds2.o1);
        creditLabel = footerLayout.findViewById(ResourceIds2.p1);
        creditRow = footerLayout.findViewById(ResourceIds2.n1);
        paymentMethodText = footerLayout.findViewById(ResourceIds2.z5);
        tenderNameText = footerLayout.findViewById(ResourceIds2.S8);

        cashEqValueText = footerLayout.findViewById(ResourceIds2.P8);

        punchCardRewardText = footerLayout.findViewById(ResourceIds2.C);
        punchCardRewardIcon = footerLayout.findViewById(ResourceIds2.y);
        punchCardRedeemIcon = footerLayout.findViewById(ResourceIds2.z);
        punchCardEarnIcon = footerLayout.findViewById(ResourceIds2.x);
        rewardCheckIcon = footerLayout.findViewById(ResourceIds2.B);
        promoText = footerLayout.findViewById(ResourceIds2.w);
        mealPlanIcon = footerLayout.findViewById(ResourceIds2.u);
        campaignTitleText = footerLayout.findViewById(ResourceIds2.t);
        campaignDescText = footerLayout.findViewById(ResourceIds2.q);

        paymentIcon = footerLayout.findViewById(ResourceIds2.r);

        upsellMessageText = footerLayout.findViewById(ResourceIds2.E9);
        upsellItemText = footerLayout.findViewById(ResourceIds2.G9);
        upsellImage = footerLayout.findViewById(ResourceIds2.F9);
        upsellButton = footerLayout.findViewById(ResourceIds2.D9);
        punchCardEarnLayout = footerLayout.findViewById(ResourceIds2.U5);

        punchCard1EarnText = footerLayout.findViewById(ResourceIds2.n2);
        punchCard2EarnText = footerLayout.findViewById(ResourceIds2.o2);
        punchCard3EarnText = footerLayout.findViewById(ResourceIds2.p2);
        punchCard4EarnText = footerLayout.findViewById(ResourceIds2.q2);

        punchCard1Image = footerLayout.findViewById(ResourceIds2.f2);
        punchCard2Image = footerLayout.findViewById(ResourceIds2.g2);
        punchCard3Image = footerLayout.findViewById(ResourceIds2.h2);
        punchCard4Image = footerLayout.findViewById(ResourceIds2.i2);

        pointsEarnText = footerLayout.findViewById(ResourceIds2.W5);
        pointsIcon = footerLayout.findViewById(ResourceIds2.S5);

        paymentMethodIcon = footerLayout.findViewById(ResourceIds2.x5);
        tenderIcon1 = footerLayout.findViewById(ResourceIds2.Q8);
        secondaryTenderText = footerLayout.findViewById(ResourceIds2.C7);
        tender2AmountText = footerLayout.findViewById(ResourceIds2.z7);
        tenderIcon2 = footerLayout.findViewById(ResourceIds2.A7);
        tenderCountLabel = footerLayout.findViewById(ResourceIds2.M0);
        tenderCountValue = footerLayout.findViewById(ResourceIds2.J0);
        tenderIcon3 = footerLayout.findViewById(ResourceIds2.K0);

        specialCommentText = footerLayout.findViewById(ResourceIds2.i);
        specialCommentIcon = footerLayout.findViewById(ResourceIds2.g);
        selectBoxesContainer = footerLayout.findViewById(ResourceIds2.Z0);

        // Builds one tappable row per checkout select box inside the footer container. When the
        // location has no boxes, the container keeps whatever visibility its layout gives it.
        if (selectBoxesContainer != null && location != null)
        {
            if (location.checkout_select_boxes != null && location.checkout_select_boxes.size() > 0) {
                selectBoxesContainer.setVisibility(View.VISIBLE);
                LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                for (int i = 0; i < location.checkout_select_boxes.size(); i++) {
                    CheckoutSelectBox box = location.checkout_select_boxes.get(i);
                    View view = li.inflate(LayoutIds.Q, null);

                    if (view != null) {
                        TextView titleText = view.findViewById(ResourceIds2.W0);

                        // The row title summarises the cart's current choices for this box. With
                        // no choices list on the cart, the title keeps its layout text until
                        // refreshSelectBoxLabels runs.
                        if (titleText != null && cart != null && cart.checkout_select_choices != null) {
                            titleText.setText(box.getCheckoutDisplayStringBasedOnSelections(cart.checkout_select_choices));
                        }

                        String url = box.getIconImageUrl();
                        ImageView imageView = view.findViewById(ResourceIds2.X0);
                        // A box with an icon URL loads it through Picasso, scaled to fill and
                        // cropped to the view. Without a URL a bundled drawable is shown instead.
                        if (url.length() > 0 && imageView != null) {
                            Picasso.get()
                                    .load(url)
                                    .fit().centerCrop()
                                    .into(imageView);
                        } else {
                            if (imageView != null)
                                imageView.setImageResource(DrawableIds.B);
                        }

                        ViewAnimations.applyRipple(imageView);

                        // The box id goes into the tag so one kind of listener can find its box
                        // later. The click listener below reads the tag to open the right dialog
                        // through showSelectBoxDialog.
                        view.setTag(Long.valueOf(box.boxid));
                        view.setOnClickListener(new View.OnClickListener() {
                             public void onClick(View v) {
                                 long boxid = (Long) v.getTag();
                                 showSelectBoxDialog(boxid);
                             }
                         }
                        );

                        // Kept in selectBoxViews as well as in the container, so
                        // refreshSelectBoxLabels can walk the rows without searching the view
                        // tree.
                        this.selectBoxViews.add(view);

                        selectBoxesContainer.addView(view);
                    }
                }
            }
        }

        paymentMethodRow = footerLayout.findViewById(ResourceIds2.y5);
        mealPlanRow = footerLayout.findViewById(ResourceIds2.R8);
        secondaryCashRow = footerLayout.findViewById(ResourceIds2.B7);
        cashEqRow = footerLayout.findViewById(ResourceIds2.L0);
        punchCardRewardRow = footerLayout.findViewById(ResourceIds2.A);
        promoRow = footerLayout.findViewById(ResourceIds2.v);
        campaignRow = footerLayout.findViewById(ResourceIds2.s);
        upsellRow = footerLayout.findViewById(ResourceIds2.H9);
        punchCard1Row = footerLayout.findViewById(ResourceIds2.j2);
        punchCard2Row = footerLayout.findViewById(ResourceIds2.k2);
        punchCard3Row = footerLayout.findViewById(ResourceIds2.l2);
        punchCard4Row = footerLayout.findViewById(ResourceIds2.m2);

        pointsRow = footerLayout.findViewById(ResourceIds2.T5);
        specialCommentRow = footerLayout.findViewById(ResourceIds2.h);
        primaryTenderRow = footerLayout.findViewById(ResourceIds2.B8);
        mealPlanSecondaryRow = footerLayout.findViewById(ResourceIds2.M8);
        cashEqSecondaryRow = footerLayout.findViewById(ResourceIds2.u9);

        // FeatureFlags may hide the points row when points are off. updateCheckoutViews sets its
        // visibility again on every redraw from the cart's points total.
        FeatureFlags.hideIfPointsDisabled(pointsRow);

        // Passing false as the last argument makes the footer non-selectable. Taps on totals and
        // option rows therefore go to their own listeners and not to onItemClick.
        itemListView.addFooterView(footerLayout, null, false);
        itemListView.setOnItemClickListener(this);

        readyTimeValue = findViewById(ResourceIds2.N5);
        readyLabel = findViewById(ResourceIds2.L5);
        scheduleIcon = findViewById(ResourceIds2.J5);
        locationNameText = findViewById(ResourceIds2.X3);
        cafeteriaNameText = findViewById(ResourceIds2.Z);
        locationImage = findViewById(ResourceIds2.U3);

        dateRow = findViewById(ResourceIds2.F1);
        dateRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDatePicker();
            }
        });
        dateText = findViewById(ResourceIds2.G1);
        ThemeUtils.applyHeaderStyle(dateRow);

        pickupSpotRow = findViewById(ResourceIds2.N1);
        pickupSpotRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showPickupSpotPicker();
            }
        });
        tenderLocationText = findViewById(ResourceIds2.P1);
        pickupSpotText = findViewById(ResourceIds2.O1);
        checkoutIcon = findViewById(ResourceIds2.M1);
        ThemeUtils.applyHeaderStyle(pickupSpotRow);

        ThemeUtils.applyRootStyle(findViewById(android.R.id.content));

        ThemeUtils.applyHeaderStyle(checkinLayout);
        ThemeUtils.applyHeaderStyle(mealplanDiscountRow);
        ThemeUtils.applyHeaderStyle(creditRow);
        ThemeUtils.applyHeaderStyle(orderTypeLayout);
        ThemeUtils.applyHeaderStyle(serviceFeeRow);
        ThemeUtils.applyHeaderStyle(serviceFeeTaxRow);
        ThemeUtils.applyHeaderStyle(paymentMethodRow);
        ThemeUtils.applyHeaderStyle(mealPlanRow);
        ThemeUtils.applyHeaderStyle(secondaryCashRow);
        ThemeUtils.applyHeaderStyle(cashEqRow);
        ThemeUtils.applyHeaderStyle(punchCardRewardRow);
        ThemeUtils.applyHeaderStyle(promoRow);
        ThemeUtils.applyHeaderStyle(campaignRow);
        ThemeUtils.applyHeaderStyle(punchCard1Row);
        ThemeUtils.applyHeaderStyle(punchCard2Row);
        ThemeUtils.applyHeaderStyle(punchCard3Row);
        ThemeUtils.applyHeaderStyle(punchCard4Row);
        ThemeUtils.applyHeaderStyle(pointsRow);
        ThemeUtils.applyHeaderStyle(pickupTimeRow);
        ThemeUtils.applyHeaderStyle(footerLayout);

        // The confirm button and most option rows share the single itemClickLocked flag. A tap on
        // any guarded row therefore also blocks the others until the one-second release runs.
        confirmButton = findViewById(ResourceIds2.w5);
        ThemeUtils.applyButtonStyle(confirmButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (itemClickLocked)
                    return;
                itemClickLocked = true;

                attemptCheckout();
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        itemClickLocked = false;
                    }
                }, 1000);
            }
        });
        paymentMethodRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (itemClickLocked)
                    return;
                itemClickLocked = true;

                openPaymentMethods();
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        itemClickLocked = false;
                    }
                }, 1000);
            }
        });
        mealPlanRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (itemClickLocked)
                    return;
                itemClickLocked = true;
                showTenderSelectionDialog();
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        itemClickLocked = false;
                    }
                }, 1000);
            }
        });
        secondaryCashRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (itemClickLocked)
                    return;
                itemClickLocked = true;
                showSecondaryTenderDialog();
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        itemClickLocked = false;
                    }
                }, 1000);

            }
        });
        cashEqRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (itemClickLocked)
                    return;
                itemClickLocked = true;
                showCashEqDialog();
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        itemClickLocked = false;
                    }
                }, 1000);
            }
        });
        punchCardRewardRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (itemClickLocked)
                    return;
                itemClickLocked = true;
                showPunchCardRewardDialog();
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        itemClickLocked = false;
                    }
                }, 1000);
            }
        });
        promoRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (itemClickLocked)
                    return;
                itemClickLocked = true;
                showPromoCodeDialog();
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        itemClickLocked = false;
                    }
                }, 1000);
            }
        });
        pointsRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (itemClickLocked)
                    return;
                itemClickLocked = true;
                openCheckoutPoints();
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        itemClickLocked = false;
                    }
                }, 1000);
            }
        });

        // Tints the upsell button's background and text with the theme accent color.
        upsellButton.getBackground().setColorFilter(ThemeUtils.getAccentColor(), PorterDuff.Mode.SRC_ATOP);
        upsellButton.setTextColor(ThemeUtils.getAccentColor());
        upsellButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openUpsellItem();

            }
        });

        // Each punch card row passes a 1-based number. openPunchCardDetails maps it to the
        // matching entry of cart.punch_cards_earning.
        punchCard1Row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPunchCardDetails(1);
            }
        });
        punchCard2Row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPunchCardDetails(2);
            }
        });
        punchCard3Row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPunchCardDetails(3);
            }
        });
        punchCard4Row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPunchCardDetails(4);
            }
        });

        // The order type row can be tapped only when the location offers both takeout (takeout ==
        // 1) and delivery (delivery > 0). With a single option there is nothing to switch to, so
        // the row is made non-clickable.
        if (location.takeout == 1 && location.delivery > 0)
        {
            orderTypeLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (itemClickLocked)
                        return;
                    itemClickLocked = true;
                    showOrderTypePicker();
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            itemClickLocked = false;
                        }
                    }, 1000);
                }
            });
        }
        else
        {
            orderTypeLayout.setClickable(false);
        }

        orderTypeText.setTextColor(ThemeUtils.getIconColor());
        ThemeUtils.applyIconStyle(orderTypeIcon, ThemeUtils.getIconColor());

        // Visibility traces as follows. Takeout 1 with delivery 0 is first shown here and then
        // hidden by the next check. Takeout 0 with delivery 2 stays visible but cannot be tapped.
        // Takeout 0 with delivery 0 is hidden.
        if (location.takeout == 1 || location.delivery > 0)
        {
            orderTypeLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            orderTypeLayout.setVisibility(View.GONE);
        }

        if (location.takeout == 1 && location.delivery == 0)
        {
            orderTypeLayout.setVisibility(View.GONE);
        }

        // Opens the special comment dialog, guarded by the shared one-second tap lock like the
        // other footer rows.
        specialCommentRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (itemClickLocked)
                    return;
                itemClickLocked = true;
                showSpecialCommentDialog();
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        itemClickLocked = false;
                    }
                }, 1000);
            }
        });

        /*-------------SCHEDULING----------------*/
        pickupTimeRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (itemClickLocked)
                    return;
                itemClickLocked = true;
                showPickupTimeDialog();
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        itemClickLocked = false;
                    }
                }, 1000);
            }
        });

        // The location is read again from the session here. The schedule icon appears when the
        // location allows scheduled orders.
        Location2 currentLocation = AppSession.getInstance().getCurrentLocation();
        if (currentLocation != null && currentLocation.allow_scheduling_orders != 0)
            scheduleIcon.setVisibility(View.VISIBLE);
        else
            scheduleIcon.setVisibility(View.GONE);

        /*---------------------------------------*/

        loadLocationImage();

        requestNotificationPermission();

        // The payment method row is hidden for locations whose free items need no payment details.
        // Otherwise the global hide flag hides it only for a user with a meal plan card whose
        // default payment is 0 (the campus card). In every other case the row is shown.
        if (!currentLocation.hasFeatureWithKey("FEA_LOC_CHECKOUT_FREE_ITEMS_NOPAYMENTDETAILS"))
        {
            if (FeatureFlags.hasFeatureWithKey("FEA_CHECKOUT_HIDEPAYMENTMETHOD"))
            {
                if (currentUser != null && currentUser.has_mealplancard == 1 && currentUser.payment_method_default == 0)
                    paymentMethodRow.setVisibility(View.GONE);
                else
                    paymentMethodRow.setVisibility(View.VISIBLE);
            }
            else
                paymentMethodRow.setVisibility(View.VISIBLE);
        }
        else
        {
            paymentMethodRow.setVisibility(View.GONE);
        }

        updatePickupTimeVisibility();

        // The promo row is hidden when either the global flag or the location's flag asks for it.
        // updateCheckoutViews makes the same decision again once a cart has been calculated.
        if (FeatureFlags.hasFeatureWithKey("FEA_CHECKOUT_HIDEAPPLYPROMO") || currentLocation.hasFeatureWithKey("FEA_LOC_CHECKOUT_HIDEAPPLYPROMO")) {
            promoRow.setVisibility(View.GONE);
        }
        else
        {
            promoRow.setVisibility(View.VISIBLE);
        }

        // Campaign, reward and punch card rows start hidden. updateCheckoutViews shows them once a
        // calculated cart carries the matching data.
        campaignRow.setVisibility(View.GONE);
        punchCardRewardRow.setVisibility(View.GONE);
        punchCard1Row.setVisibility(View.GONE);
        punchCard2Row.setVisibility(View.GONE);
        punchCard3Row.setVisibility(View.GONE);
        punchCard4Row.setVisibility(View.GONE);
        // Order matters here. The date section may write the cart's target date. loadTenders fills
        // tenders and stores a default tender. updateTenderRowVisibility then reads that stored
        // selection and the tender count.
        updateDateSection();
        loadTenders();
        updateTenderRowVisibility();
        applyIconTints();
        updateSpecialCommentSection();

        setupAccessibility();

        // The reorder flag decides later whether back should clear the cart.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            fromReorder = extras.getBoolean("from_reorder");
        }
        // Reset so that the first cart result after this onCreate may open the tender dialog
        // automatically.
        campusTenderShown = false;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    private void applyLayoutInsets() {
        try {
            AppLog.applyLayoutInsets(this, (RelativeLayout) findViewById(ResourceIds2.m4));
        } catch (Exception e) {
        }
    }

    /**
     * A disabled account gets a message instead of the payment methods screen. Otherwise the
     * screen opens with fromCheckout set.
     */
    private void openPaymentMethods() {
        if (AppSession.getInstance().getCurrentUser().is_disabled == 1) {
            showAccountDisabledDialog();
        } else {
            Intent intent = new Intent(this, PaymentMethodsActivity.class);
            intent.putExtra("fromCheckout", true);
            startActivity(intent);
            overridePendingTransition(AnimIds.e, AnimIds.f);
        }
    }

    private void showPromoCodeDialog() {
        View dialogView = LayoutInflater.from(this).inflate(LayoutIds.V, null);

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setView(dialogView);

        TextView titleText = dialogView.findViewById(ResourceIds2.k9);
        final EditText promoEdit = dialogView.findViewById(ResourceIds2.w2);

        titleText.setTypeface(ThemeUtils.getPrimaryFont());
        titleText.setTextColor(ThemeUtils.getPrimaryTextColor());
        titleText.setText("PROMO");

        promoEdit.setTypeface(ThemeUtils.getPrimaryFont());
        promoEdit.setTextColor(ThemeUtils.getPrimaryTextColor());
        // The filters turn input into upper case and cap it at 15 characters. applyPromoCode
        // therefore receives at most 15 upper-case characters from this dialog.
        promoEdit.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(15)});

        ViewAnimations.enableFocusHighlight(promoEdit);
        ViewAnimations.setCursorColor(promoEdit, ThemeUtils.getAccentColor());

        // Tapping Apply and the keyboard's Done or Send action both pass the text to
        // applyPromoCode and close the dialog.
        alert.setPositiveButton("Apply",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        applyPromoCode(promoEdit.getText().toString());
                        dialog.dismiss();
                    }
                }).setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });

        final AlertDialog alertDialog = alert.create();
        // AlertDialog.getButton returns the buttons only once the dialog has been shown, so their
        // colors are set in the show listener.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ThemeUtils.getAccentColor());
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ThemeUtils.getDisabledColor());
            }
        });

        promoEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions return false, so the platform's default handling for them
                // still runs.
                if (actionId != EditorInfo.IME_ACTION_DONE && actionId != EditorInfo.IME_ACTION_SEND)
                    return false;

                AppLog.logDebug("done promoEditText clicked");
                applyPromoCode(promoEdit.getText().toString());
                alertDialog.dismiss();
                return true;
            }
        });

        // Focus and a visible soft keyboard let the user type at once without tapping the field.
        promoEdit.setFocusable(true);
        promoEdit.requestFocus();
        ViewHelper.showKeyboard(promoEdit, this);
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alertDialog.show();
    }

    /**
     * Rebuilds cartItems as a copy of the session cart's item list. A missing location, cart or
     * item list, or an empty list, leaves the screen through onBackPressed, with cartItems left as
     * an empty list.
     */
    private void loadCartItems() {
        cartItems = new ArrayList<>();

        boolean canLoadItems = true;
        if ((AppSession.getInstance().getCurrentLocation() == null)
                || (AppSession.getInstance().getCurrentLocation().cart == null)
                || (AppSession.getInstance().getCurrentLocation().cart.items == null))
            canLoadItems = false;

        // The cart's meal exchange flag is set from its items before they are copied.
        if (canLoadItems)
            AppSession.getInstance().getCurrentLocation().cart
                    .setMealExchangeAppliedFlagFromItems();

        // Both cases, nothing loadable and an empty cart, leave the screen; only a cart with at
        // least one item is copied.
        if ((canLoadItems && AppSession.getInstance().getCurrentLocation().cart.items
                .size() == 0) || (!canLoadItems)) {
            onBackPressed();
        } else {
            List<CartItem> oldItems = AppSession.getInstance().getCurrentLocation().cart.items;
            for (int i = 0; i < oldItems.size(); i++) {
                cartItems.add(oldItems.get(i));
            }
        }

    }

    /**
     * Picks the tenders usable here and then redraws the tender rows. It returns early without
     * changing anything when the location or its menu is missing.
     */
    private void loadTenders() {

        Location2 currentLocation = AppSession.getInstance().getCurrentLocation();

        if (currentLocation == null)
            return;

        garteto.Menu2 menu = currentLocation.menu;
        if (menu == null)
            return;

        List<Tender> allTenders = menu.tenders;

        List<Tender> filteredTenders = new ArrayList<Tender>();

        int i;
        for (i = 0; i < allTenders.size(); i++) {
            Tender tender = allTenders.get(i);

            // A tender qualifies when it belongs to this location or to every location (locationid
            // 0), is not hidden and is currently available. For example, at location 7, tenders
            // tagged 7, 0 and 9 keep the first two if they pass the other tests.
            if ((tender.locationid == location.locationid || tender.locationid == 0)
                    && tender.is_hidden == 0
                    && tender.currently_available == 1) {

                boolean canAddTender = false;

                if (tender.qp_tender_type.equals(campusTenderType))
                    canAddTender = true;
                else if (tender.qp_tender_type.equals(alternateTenderType))
                    canAddTender = true;

                if (canAddTender)
                {
                    filteredTenders.add(tender);
                    // The accepted tender is stored as the session selection only while the
                    // session holds id 0 for this location. An existing choice is left untouched.
                    if (AppSession.getInstance().getSelectedTenderId(AppSession.getInstance().getCurrentLocation().locationid) == 0)
                    {
                        AppSession.getInstance().setSelectedTender(tender.ct_id, AppSession.getInstance().getCurrentLocation().locationid);
                    }
                }

            }
        }

        // The field gets a fresh list, so any list held elsewhere from an earlier call is not
        // changed.
        tenders = new ArrayList<>();
        for (i = 0; i < filteredTenders.size(); i++) {
            tenders.add(filteredTenders.get(i));
        }

        // buildTenderList derives secondaryTenders from the new list, and updateTenderSection
        // redraws the rows. Both must run after the copy.
        buildTenderList();

        tenderIcon1.setImageResource(DrawableIds.D);
        tenderIcon2.setImageResource(DrawableIds.D);
        tenderIcon3.setImageResource(DrawableIds.D);

        updateTenderSection();
        applyIconTints();
    }

    private void showAccountDisabledDialog() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                CheckoutActivity.this);
        alertDialogBuilder.setTitle("ACCOUNT DISABLED");
        alertDialogBuilder.setMessage("Please contact support.");
        alertDialogBuilder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        // Not cancelable: the message closes only through its Ok button.
        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.show();

    }

    /**
     * Asks ApiClient to recalculate the cart of the cached location, passing this activity. The
     * screen is redrawn when a "calculatecart" broadcast arrives, or set to retry on
     * "calculatecart_FAILED".
     */
    public final void refreshCart()
    {
        ApiClient api = new ApiClient(CheckoutActivity.this);
        api.calculateCart(location);
    }

    /**
     * When the refreshed user's last order has an id above 0, is not complete and has no
     * completion time, the pending order dialog is offered. pendingOrderShown keeps it from
     * opening twice.
     */
    public void handleUserUpdated()
    {
        User currentUser = AppSession.getInstance().getCurrentUser();
        Location2 currentLocation = AppSession.getInstance().getCurrentLocation();

        if (currentLocation != null && currentUser != null)
        {
            Order lastOrder = currentUser.last_order;
            if (lastOrder != null && lastOrder.iscomplete == 0 && lastOrder.orderid > 0 && (lastOrder.complete_datetime == null || lastOrder.complete_datetime.length() == 0))
                showPendingOrderDialog(lastOrder);
        }
    }

    /**
     * Only an INPROGRESS reason (any case) with numeric additional_details leads anywhere. Reason
     * "inprogress" with details "4521" opens the previous order dialog for 4521. Details "abc"
     * fail to parse, leave id at 0 and return.
     */
    public final void handleCartFailedIntent(Intent intent)
    {
        String reason = intent.getStringExtra("reason");
        String additional_details = intent.getStringExtra("additional_details");

        if (additional_details != null && additional_details.length() > 0 && reason != null)
        {
            if (reason.equalsIgnoreCase("INPROGRESS"))
            {
                int id = 0;
                try
                {
                    id = Integer.parseInt(additional_details);
                }
                catch (Exception e)
                {
                }

                if (id == 0)
                    return;

                showPreviousOrderDialog(id);
            }
        }
    }

    /**
     * Makes the upsell item the session's selected menu item and opens the item details screen
     * with isUpsellItem set. It returns quietly if the cart has no upsell id, the menu is missing
     * or the id is not in the menu.
     */
    public void openUpsellItem()
    {
        if (cart.upsell_itemid == 0)
            return;
        if (location.menu == null)
            return;
        MenuItem2 item = location.menu.getItemFromID(cart.upsell_itemid);
        if (item == null)
            return;

        AppSession.getInstance().setSelectedMenuItem(item);
        AppLog.logDebug("goto order options in activity ");

        Intent i = new Intent(this, OrderDetailsActivity.class);
        i.putExtra("isUpsellItem", true);
        startActivity(i);
        overridePendingTransition(AnimIds.e, AnimIds.f);
    }

    public void updatePickupTimeVisibility()
    {
        if (location != null && location.menu_time_slots != null && pickupTimeRow != null)
        {
            // The row hides when the location hides the estimate, or when it hides a single slot
            // and there is at most one slot. With three slots and only the single-slot flag, it
            // stays visible. With no time slot list the row is left as it was.
            if ((location.hasFeatureWithKey("FEA_LOC_HIDE_TIME_IF_ONE_SLOT") && location.menu_time_slots.size() <= 1) || location.hasFeatureWithKey("FEA_LOC_HIDE_PICKUP_TIME_ESTIMATE"))
                pickupTimeRow.setVisibility(View.GONE);
            else
                pickupTimeRow.setVisibility(View.VISIBLE);
        }
    }

    public final void applyPromoCode(String promo) {
        // Length decides the outcome. Four or more characters are sent for one-time validation
        // against the cart subtotal. An empty string clears an applied promo and recalculates, or
        // does nothing if no promo is applied. One to three characters show an error, so "AB" is
        // rejected while "SAVE10" is sent.
        if (promo.length() > 3) {
            ApiClient api = new ApiClient(CheckoutActivity.this);
            api.validatePromoCodeOneTime(promo, location,
                    cart.subtotal);
            // Kept until a promo broadcast arrives, which either copies it into the cart or clears
            // it.
            pendingPromoCode = promo;
        } else if (promo.length() == 0) {
            // if we had promo code, remove it. else, ignore (do nothing)
            if (cart.promo_code.length() > 0) {
                pendingPromoCode = "";
                cart.promo_code = "";
                cart.code_description = "";
                AppLog.showMessage("Promo Code Cleared");
                refreshCart();
            }
        } else
            AppLog.showError("Promo must be at least 4 characters");
    }

    /**
     * Keeps the stored fulfillment type possible at this location. With pickup stored and takeout
     * == 1 nothing changes. With takeout 0 and delivery 1 the type switches to delivery, the menu
     * is fetched again and the user is told. Delivery mirrors this with the two settings swapped.
     * A takeout value other than 0 or 1, or both options off, only shows an error.
     */
    public void switchOrderTypeIfNeeded() {
        int fulfillmentType = AppSession.getInstance().getFulfillmentType();
        Location2 currentLocation = AppSession.getInstance().getCurrentLocation();
        boolean performUpdate = false;

        if (fulfillmentType == ApiConfig.FulfillmentType.pi_pickup.ordinal()) {
            if (currentLocation.takeout == 1)
                performUpdate = false;
            else if (currentLocation.takeout != 0) {
                performUpdate = false;
                AppLog.showError("An error occurred configuring takeout.");
            } else if (currentLocation.delivery == 0) {
                performUpdate = false;
                AppLog.showError("Pickup and Delivery are disabled.");
            } else if (currentLocation.delivery > 0) {
                // The switch is saved in the session before the menu request, so later reads of
                // the fulfillment type already see delivery.
                performUpdate = true;
                fulfillmentType = ApiConfig.FulfillmentType.pi_delivery.ordinal();
                AppSession.getInstance().setFulfillmentType(fulfillmentType);
                AppLog.showMessage("Switched to Delivery.");
            }
        } else if (fulfillmentType == ApiConfig.FulfillmentType.pi_delivery.ordinal()) {
            if (currentLocation.delivery > 0)
                performUpdate = false;
            else if (currentLocation.delivery != 0) {
                performUpdate = false;
                AppLog.showError("An error occurred configuring delivery.");
            } else if (currentLocation.takeout == 0) {
                performUpdate = false;
                AppLog.showError("Pickup and Delivery are disabled.");
            } else if (currentLocation.takeout == 1) {
                performUpdate = true;
                fulfillmentType = ApiConfig.FulfillmentType.pi_pickup.ordinal();
                AppSession.getInstance().setFulfillmentType(fulfillmentType);
                AppLog.showMessage("Switched to Pickup.");
            }
        }

        if (performUpdate) {
            ApiClient api = new ApiClient(CheckoutActivity.this);
            api.getMenuWithDefaultPayment(currentLocation);
        }
        // The label is refreshed in every case, with performUpdate false, so no cart calculation
        // starts from this call.
        updateOrderTypeDisplay(fulfillmentType, false);
    }

    /**
     * Applied after a cart result or a server date change. When the stored date matches a slot,
     * the cart takes that date and the row shows its display text. Otherwise the slot at
     * selectedDateIndex is applied.
     */
    public void updateTargetDateFromSlot()
    {
        if (isSchedulingEnabled())
        {
            String date = "";
            Location2 currentLocation = AppSession.getInstance().getCurrentLocation();
            if (currentLocation != null) {
                if (currentLocation.menu_date_slots != null && currentLocation.menu_date_slots.size() > 0) {
                    date = getTargetDateLocal();
                    if (date != null && date.length() > 0) {
                        String dateDisplay = getDateDisplayForLocal(date);
                        currentLocation.cart.setTargetDate(date);
                        dateText.setText(dateDisplay);
                        updateDateAccessibility();
                    } else {
                        MenuDateSlot slot = currentLocation.menu_date_slots.get(selectedDateIndex);
                        date = slot.date_display;
                        currentLocation.cart.setTargetDate(slot.date_local);
                        dateText.setText(date);
                        updateDateAccessibility();
                    }
                }
            }
        }
    }

    /**
     * Runs on every onCreate. When notifications are off, a dialog offers the app's system
     * settings page, opened with FLAG_ACTIVITY_NEW_TASK, or lets the user ignore it.
     */
    public final void requestNotificationPermission() {
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            new AlertDialog.Builder(this)
                    .setTitle("NOTIFICATIONS DISABLED")
                    .setMessage("Please enable push notifications in Settings, so that we can notify you when your order is ready.")
                    .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", getPackageName(), null));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("Ignore", new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface d, int w) { d.dismiss(); }
                    })
                    .show();
        }
    }

    /**
     * Opens SelectBoxDialog for the box with the given id when that box has choices; otherwise it
     * shows an error naming the box. An id not found among the location's boxes does nothing.
     */
    public final void showSelectBoxDialog(final long checkoutSelectBoxID)
    {
        if (location.checkout_select_boxes != null)
        {
            CheckoutSelectBox box = CheckoutSelectBox.getBoxFromID(checkoutSelectBoxID, location.checkout_select_boxes);

            if (box != null)
            {
                List<CheckoutSelectChoice> choices = box.checkout_select_choices;

                if (choices != null && choices.size() > 0)
                {
                    final Dialog dialog = new SelectBoxDialog(box, this);

                    // On dismiss every select box row rewrites its label from the cart's choices,
                    // so edits made in the dialog show on the screen.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            refreshSelectBoxLabels(checkoutSelectBoxID);
                        }
                    });

                    dialog.show();

                    // The size is applied after show(). A display 1000 pixels wide and 2000 tall
                    // gives a window of 950 by 1800, that is 95% of the width and 90% of the
                    // height.
                    int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.9);
                    int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);

                    dialog.getWindow().setLayout(width, height);
                }
                else
                    AppLog.showError("No choices to select for " + box.getTitleForCheckoutScreen());
            }
        }
    }

    /**
     * The index comes from showPickupSpotPicker, which sorts pickup_spots before listing them, so
     * it refers to the same sorted list read here. The spot id is stored in the cart, then the
     * screen is redrawn and the cart recalculated.
     */
    public void selectPickupSpot(int pickupSpotIndex) {
        if (location == null)
            return;
        List<PickupSpot> spots = location.pickup_spots;
        if (spots == null || location.cart == null)
            return;
        // An index past the end of the list is ignored.
        if (pickupSpotIndex >= spots.size())
            return;

        PickupSpot spot = location.pickup_spots.get(pickupSpotIndex);
        location.cart.pickupspotid = spot.pickupspotid;

        updateCheckoutViews();
        refreshCart();

    }

    // Open Punch Card details
    public void openPunchCardDetails(int cardNumber)
    {
        List<PunchCard> cards = cart.punch_cards_earning;
        if (cards == null)
            return;

        // cardNumber is 1-based: card 3 needs at least three earning cards and reads index 2.
        if (cards.size() < cardNumber)
            return;

        PunchCard card = cards.get(cardNumber - 1);
        if (card == null)
            return;

        // The details screen gets the card through this session field, not through the intent.
        AppSession.getInstance().selectedPunchCard = card;

        Intent intent = new Intent(CheckoutActivity.this, RewardsPunchCardDetailsActivity.class);
        startActivity(intent);
        overridePendingTransition(AnimIds.e, AnimIds.f);
    }

    /**
     * Returns the display text of the first slot whose date_local equals dateLocal, ignoring case,
     * and stores that slot's index in selectedDateIndex. With no match or no slots it returns an
     * empty string and leaves the index unchanged.
     */
    public String getDateDisplayForLocal(String dateLocal) {
        String ret = "";

        Location2 currentLocation = AppSession.getInstance().getCurrentLocation();
        if (currentLocation != null) {
            if (currentLocation.menu_date_slots != null && currentLocation.menu_date_slots.size() != 0) {
                boolean foundDate = false;
                for (int i = 0; i < currentLocation.menu_date_slots.size(); i++) {
                    // Once a match is found, the remaining slots are skipped, so the first match
                    // wins.
                    if (foundDate)
                        continue;

                    MenuDateSlot slot = currentLocation.menu_date_slots.get(i);
                    if (slot.date_local.equalsIgnoreCase(dateLocal)) {
                        foundDate = true;
                        ret = slot.date_display;
                        selectedDateIndex = i;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Returns the description of the spot whose id matches the cart's pickupspotid, or null when
     * no spot matches.
     */
    public String getSelectedPickupSpotDescription() {
        int index = getSelectedPickupSpotIndex();

        if (index >= 0) {
            PickupSpot spot = location.pickup_spots.get(index);
            return spot.description;
        }

        return null;
    }

    /**
     * Returns the chosen spot's name, or a prompt using the delivery name override when one is set
     * ("Select Location for Delivery" otherwise). As a side effect it colors tenderLocationText:
     * the primary text color for a chosen spot and the alternate color for the prompt.
     */
    public String getPickupLocationLabel() {
        String val;

        if (location.delivery_descriptive_name_override != null && location.delivery_descriptive_name_override.length() > 0)
            val = "Select Location for " + location.delivery_descriptive_name_override;
        else
            val = "Select Location for Delivery";

        int index = getSelectedPickupSpotIndex();

        if (index >= 0) {
            PickupSpot spot = location.pickup_spots.get(index);
            val = spot.name;

            if (tenderLocationText == null)
                return val;

            tenderLocationText.setTextColor(ThemeUtils.getPrimaryTextColor());
        } else {
            if (tenderLocationText == null)
                return val;

            tenderLocationText.setTextColor(ThemeUtils.getAltTextColor());
        }

        return val;
    }

    /**
     * Returns the index of the first pickup spot whose id equals the cart's pickupspotid, or -1
     * when there are no spots or none matches.
     */
    public int getSelectedPickupSpotIndex() {
        int index = -1;
        boolean found = false;
        if (location == null || location.pickup_spots == null)
            return -1;

        for (int i = 0; i < location.pickup_spots.size(); i++) {
            if (found)
                continue;
            if (location.pickup_spots.get(i).pickupspotid == location.cart.pickupspotid) {
                found = true;
                index = i;
            }
        }

        return index;
    }

    /**
     * Returns the session's target date when one of the slots knows it. Otherwise the slot at
     * selectedDateIndex is written into the cart, and the value the session holds after that call
     * is returned.
     */
    public String getTargetDateLocal() {
        String local = AppSession.getInstance().targetDate;
        // This lookup also moves selectedDateIndex to the matching slot when there is one.
        String displayName = getDateDisplayForLocal(local);
        if (displayName.isEmpty())
        {
            Location2 currentLocation = AppSession.getInstance().getCurrentLocation();
            MenuDateSlot slot = currentLocation.menu_date_slots.get(selectedDateIndex);
            currentLocation.cart.setTargetDate(slot.date_local);
            return AppSession.getInstance().targetDate;
        }
        return local;
    }

    /**
     * Offers swipe counts from 1 up to the number needed to cover the total. For example,
     * grand_total 1250 with cash_eq_value 500 gives ceil(2.5) = 3, so the choices are 1, 2 and 3;
     * with cash_eq_max_swipes 2 the list stops at 2. A max of 0 means no cap.
     */
    public final void showCashEqDialog() {

        int selectedTenderId = AppSession.getInstance().getSelectedTenderId(AppSession.getInstance().getCurrentLocation().locationid);
        Tender selectedTender = AppSession.getInstance().getTenderForLocation(AppSession.getInstance().getCurrentLocation(), selectedTenderId);

        if (selectedTender == null)
            return;

        if (!selectedTender.isCashEQ())
            return;

        // Non-taxable tenders are sized against the subtotal, taxable ones against the grand
        // total.
        int totalToUse = cart.grand_total;
        if (selectedTender.istaxable == 0)
            totalToUse = cart.subtotal;

        int count = (int) Math.ceil((double) totalToUse / selectedTender.cash_eq_value);
        int maxCount = selectedTender.cash_eq_max_swipes;
        if (maxCount > 0 && count > maxCount)
            count = maxCount;

        // A total of 0 gives a count of 0 and therefore an empty list of choices.
        final String[] items = new String[count];

        for (int i = 1; i <= count; i++)
        {
            items[i - 1] = "" + i;
        }

        View title = LayoutInflater.from(this).inflate(LayoutIds.a0, null);
        TextView titleText = title.findViewById(ResourceIds2.k9);

        titleText.setTypeface(ThemeUtils.getPrimaryFont());
        titleText.setTextColor(ThemeUtils.getPrimaryTextColor());
        titleText.setText("NUMBER OF " + selectedTender.name.toUpperCase());

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setCustomTitle(title).setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Convert the string back to an integer
                String selectedString = items[item];

                int countSelected = 1;
                try
                {
                    countSelected = Integer.parseInt(selectedString);
                }
                catch (Exception e)
                {
                }

                // Choosing a swipe count also sets the first secondary tender as the payer of any
                // remainder when none is chosen yet.
                if (secondaryTenders.size() > 0)
                {
                    if (cart.ct_id2 == 0)
                        cart.ct_id2 = secondaryTenders.get(0).ct_id;
                }

                // The count goes onto the session cart, then the tender rows are redrawn and the
                // cart is recalculated with the new count.
                AppSession.getInstance().getCurrentLocation().cart.cash_eq_swipes = countSelected;

                updateTenderSection();
                recalculateCartFromSession();
            }
        });

        builder.create();
        builder.show();

    }

    public final void openCheckoutPoints() {
        Intent i = new Intent(CheckoutActivity.this, CheckoutPointsActivity.class);
        startActivity(i);
        overridePendingTransition(AnimIds.e, AnimIds.f);

    }

    /**
     * Clears pendingOrderShown, opens the processing screen and then asks ApiClient to process the
     * cached location's order. The confirmation dialog's Pay button is the only caller in this
     * file.
     */
    public final void openOrderProcess() {
        applyLayoutInsets();
        pendingOrderShown = false;

        Intent i = new Intent(CheckoutActivity.this, OrderProcessActivity.class);
        startActivity(i);
        overridePendingTransition(AnimIds.a, AnimIds.b);

        ApiClient api = new ApiClient(null);
        api.processOrder(location);
    }

    /**
     * Lists secondaryTenders with their bonus points; a tender named Flex with point_bonus 5 reads
     * "Flex (+5 pts)". The chosen tender's ct_id, which is -1 or -2 for a saved card, becomes
     * cart.ct_id2 before a redraw and a recalculation.
     */
    public final void showSecondaryTenderDialog()
    {
        if (secondaryTenders.size() == 0)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        int i = 0;
        String[] tenderNames = new String[secondaryTenders.size()];

        for (i = 0; i < secondaryTenders.size(); i++)
        {
            tenderNames[i] = secondaryTenders.get(i).name;

            int points = secondaryTenders.get(i).point_bonus;
            if (points > 0)
            {
                tenderNames[i] = secondaryTenders.get(i).name + " (+" + points + " pts)";
            }
        }

        View title = LayoutInflater.from(this).inflate(LayoutIds.a0, null);
        TextView titleText = title.findViewById(ResourceIds2.k9);

        titleText.setTypeface(ThemeUtils.getPrimaryFont());
        titleText.setTextColor(ThemeUtils.getPrimaryTextColor());
        titleText.setText("SELECT SECONDARY TENDER");

        builder.setCustomTitle(title).setItems(tenderNames,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (secondaryTenders.size() == 0)
                            return;

                        int selectedposition = which;
                        // An index past the end of the list falls back to the first tender.
                        if (which >= secondaryTenders.size())
                            selectedposition = 0;

                        Tender selectedTender = secondaryTenders.get(selectedposition);

                        if (selectedTender == null)
                            return;

                        AppSession.getInstance().getCurrentLocation().cart.ct_id2 = selectedTender.ct_id;

                        updateTenderSection();
                        recalculateCartFromSession();
                    }
                });

        builder.create();
        builder.show();
    }

    public final void showTenderSelectionDialog()
    {
        // With this flag the tender list is rebuilt from the location's menu before the dialog is
        // built.
        if (FeatureFlags.hasFeatureWithKey("FEA_CBORD_FILTERTENDERS_BYPLAN"))
            loadTenders();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        int i = 0;
        String[] tenderNames = new String[tenders.size()];

        for (i = 0; i < tenders.size(); i++)
        {
            tenderNames[i] = tenders.get(i).name;

            int points = tenders.get(i).point_bonus;
            if (points > 0)
            {
                tenderNames[i] = tenders.get(i).name + " (+" + points + " pts)";
            }
        }

        View title = LayoutInflater.from(this).inflate(LayoutIds.a0, null);
        TextView titleText = title.findViewById(ResourceIds2.k9);

        titleText.setTypeface(ThemeUtils.getPrimaryFont());
        titleText.setTextColor(ThemeUtils.getPrimaryTextColor());
        titleText.setText("SELECT TENDER");

        builder.setCustomTitle(title).setItems(tenderNames,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        int selectedposition = which;
                        if (which >= tenders.size())
                            selectedposition = 0;

                        Tender selectedTender = tenders.get(selectedposition);

                        if (selectedTender == null)
                            return;

                        // Hidden or unavailable tenders are ignored and nothing changes.
                        if (selectedTender.is_hidden == 1 || selectedTender.currently_available == 0)
                            return;

                        // The choice is stored per location in the session, then the swipe counts
                        // on the cart are reset to suit the tender type.
                        AppSession.getInstance().setSelectedTender(selectedTender.ct_id, AppSession.getInstance().getCurrentLocation().locationid);

                        // A cash-equivalent tender starts at 1 swipe with meal exchange swipes at
                        // 0, and the first secondary tender is picked when none is set. Meal
                        // exchange mirrors this. Any other tender drops the secondary tender and
                        // the cash swipes.
                        if (selectedTender.isCashEQ())
                        {
                            cart.cash_eq_swipes = 1;
                            cart.meal_ex_swipes = 0;

                            if (secondaryTenders.size() > 0)
                                if (cart.ct_id2 == 0)
                                    cart.ct_id2 = secondaryTenders.get(0).ct_id;
                        }
                        else if (selectedTender.isMealExchange())
                        {
                            cart.meal_ex_swipes = 1;
                            cart.cash_eq_swipes = 0;

                            if (secondaryTenders.size() > 0)
                                if (cart.ct_id2 == 0)
                                    cart.ct_id2 = secondaryTenders.get(0).ct_id;
                        }
                        else
                        {
                            cart.ct_id2 = 0;
                            cart.cash_eq_swipes = 0;
                        }

                        updateTenderSection();
                        recalculateCartFromSession();
                    }
                });

        builder.create();
        builder.show();
    }

    /**
     * Without scheduling the date counts as valid. With scheduling it is invalid when
     * selectedDateIndex is past the end of the slot list, or when AppLog.isDateValid rejects that
     * slot's date_utc.
     */
    public boolean isTargetDateValid() {

        boolean ret = true;
        if (isSchedulingEnabled()) {
            Location2 currentLocation = AppSession.getInstance().getCurrentLocation();

            if (selectedDateIndex >= currentLocation.menu_date_slots.size()) {
                ret = false;
            } else {
                MenuDateSlot slot = currentLocation.menu_date_slots.get(selectedDateIndex);

                if (!AppLog.isDateValid(slot.date_utc))
                    ret = false;
            }
        }

        return ret;

    }

    public boolean isDeliveryFulfillment() {
        int fulfillmentType = AppSession.getInstance().getFulfillmentType();
        // Fulfillment types are stored as FulfillmentType ordinals, so the comparison is against
        // the ordinal of pi_delivery.
        return (fulfillmentType == ApiConfig.FulfillmentType.pi_delivery.ordinal());
    }

    public boolean isSchedulingEnabled() {
        Location2 currentLocation = AppSession.getInstance().getCurrentLocation();
        // Scheduling counts as on when the location allows ordering at least one day ahead.
        return currentLocation != null && currentLocation.scheduling_orders_days_ahead > 0;
    }

    public boolean isPickupFulfillment() {
        int fulfillmentType = AppSession.getInstance().getFulfillmentType();
        return (fulfillmentType == ApiConfig.FulfillmentType.pi_pickup.ordinal());
    }

    /**
     * Runs, in order, every check that must pass before an order is sent. Each failure shows a
     * message, or opens the screen or dialog that can fix it, and returns. Only when all checks
     * pass is the confirmation dialog built.
     */
    public final void attemptCheckout()
    {
        Location2 currentLocation = AppSession.getInstance().getCurrentLocation();
        if (currentLocation == null || currentLocation.cart == null)
            return;

        // The click is logged before any check, so analytics also counts attempts that fail later.
        Analytics.add(AnalyticsEvent.CHECKOUT_CLICKED,
                AnalyticsEvent.Attribute.tr_location.ordinal(),
                currentLocation.locationid, "", (int) currentLocation.cart.reorderid,
                currentLocation.cart.grand_total, currentLocation.cart.pickup_time_max, 0);

        // Both pickup times at 0 mean the cart has not been calculated yet. A calculation is
        // started and the user has to tap again once it arrives.
        if (cart == null || (cart.pickup_time_min == 0 && cart.pickup_time_max == 0)) {
            ApiClient api = new ApiClient(null);
            api.calculateCart(currentLocation);
            return;
        }

        currentUser = AppSession.getInstance().getCurrentUser();
        currentCampus = AppSession.getInstance().getCurrentCampus();

        // With no network the tap returns without a message.
        if (!ApiClient.isNetworkAvailable())
            return;

        // Phone verification is checked before email, so a user missing both sees only the phone
        // message.
        if (currentUser == null) {
            return;
        }
        else if (!currentUser.isPhoneVerified()) {
            AppLog.showMessage("Please verify your phone number before ordering.");
            return;
        } else if (!currentUser.isEmailVerified()) {
            AppLog.showMessage("Please verify your email address before ordering.");
            return;
        }

        Location2 location = AppSession.getInstance().getCurrentLocation();

        if (location == null) {
            AppLog.showError("Not currently accepting mobile orders.");
            ApiClient api = new ApiClient(null);
            api.getCampusLocations();
            return;
        }

        // Delivery orders need a pickup spot first. When the location's delivery setting is at
        // least the pi_delivery ordinal and delivery is the chosen type, a pickupspotid of 0 opens
        // the spot picker.
        if (location.delivery >= ApiConfig.FulfillmentType.pi_delivery.ordinal() && AppSession.getInstance().getFulfillmentType() == ApiConfig.FulfillmentType.pi_delivery.ordinal()) {
            if (location.cart.pickupspotid == 0)
            {
                showPickupSpotPicker();
                return;
            }
        }

        Cafeteria cafeteria = DataStore.getCafeteria(location.cafeteriaid);

        int fulfillment = AppSession.getInstance().getFulfillmentType();

        // Ordering must be enabled on both the location and its cafeteria from DataStore. A
        // cafeteria that cannot be found counts as disabled.
        if (location.is_ordering_disabled == 1 || cafeteria == null
                || cafeteria.is_ordering_disabled == 1) {
            AppLog.showError("Mobile ordering is not allowed at this location.");
            return;
        }

        // The opening-hours checks below are skipped only for an admin at a location testing with
        // free orders.
        if (!location.isTestingWithFreeOrders() || !currentUser.isUserAdmin()) {
            // A location in test mode is closed to everyone but admins; the campus locations are
            // fetched again after the message.
            if (location.test_mode == 1 && !currentUser.isUserAdmin()) {
                AppLog.showError(location.name + " is closed for training.");
                ApiClient api = new ApiClient(null);
                api.getCampusLocations();
                return;
            }

            // The hour checks apply to orders for now. They are skipped when the cart has a target
            // date and the location allows scheduling ahead.
            if (cart == null || AppLog.isEmpty(cart.getTargetDate()) || this.location.scheduling_orders_days_ahead <= 0) {
                if (fulfillment == ApiConfig.FulfillmentType.pi_pickup.ordinal()) {
                    // Open and close times both "00:00:00" mean closed all day. The message
                    // mentions pickup only when the location also delivers (delivery == 1).
                    if (location.takeout_open_time.equalsIgnoreCase("00:00:00")
                            && location.takeout_close_time.equalsIgnoreCase("00:00:00")) {
                        String closedMessage = "";
                        if (location.delivery == 1)
                            closedMessage = "Pickup is Closed Today.";
                        else
                            closedMessage = "Closed Today.";
                        AppLog.showError(closedMessage);

                        ApiClient api = new ApiClient(null);
                        api.getCampusLocations();
                        return;
                    } else if (location.takeout_status_hours == -1) {
                        // A takeout_status_hours of -1 means the location has closed for now; the
                        // same delivery-aware wording is used.
                        String closedMessage = "";
                        if (location.delivery == 1)
                            closedMessage = "Pickup is Now Closed.";
                        else
                            closedMessage = "Now Closed.";
                        AppLog.showError(closedMessage);

                        ApiClient api = new ApiClient(null);
                        api.getCampusLocations();
                        return;
                    } else if (location.takeout_status_checkin == 1 && location.allow_scheduling_orders == 1
                            && (location.takeout_status_hours == 0 || location.takeout_status_hours == 1)) {
                        // pass it through.
                    } else if (location.is_currently_takeout_open == 0 && location.isTestingWithLivePayments()
                            && currentUser.isUserAdmin()) {
                        AppLog.showError("Not currently accepting beta orders.");
                        ApiClient api = new ApiClient(null);
                        api.getCampusLocations();
                        return;
                    } else if (location.is_currently_takeout_open == 0) {
                        AppLog.showError("Not currently accepting mobile orders.");
                        ApiClient api = new ApiClient(null);
                        api.getCampusLocations();
                        return;
                    }
                } else if (fulfillment == ApiConfig.FulfillmentType.pi_delivery.ordinal()) {
                    // Delivery repeats the pickup checks with the delivery fields: closed all day,
                    // closed now, check-in with scheduling passing through, then the admin beta
                    // case and the plain closed case.
                    if (location.delivery_open_time.equalsIgnoreCase("00:00:00")
                            && location.delivery_close_time.equalsIgnoreCase("00:00:00")) {
                        AppLog.showError("Closed today.");
                        ApiClient api = new ApiClient(null);
                        api.getCampusLocations();
                        return;
                    } else if (location.delivery_status_hours == -1) {
                        AppLog.showError("Now closed.");
                        ApiClient api = new ApiClient(null);
                        api.getCampusLocations();
                        return;
                    } else if (location.delivery_status_checkin == 1 && location.allow_scheduling_orders == 1
                            && (location.delivery_status_hours == 0 || location.delivery_status_hours == 1)) {
                        // pass it through.
                    } else if (location.is_currently_delivery_open == 0 && location.isTestingWithLivePayments()
                            && currentUser.isUserAdmin()) {
                        AppLog.showError("Not currently accepting beta orders.");
                        ApiClient api = new ApiClient(null);
                        api.getCampusLocations();
                        return;
                    } else if (location.is_currently_delivery_open == 0) {
                        AppLog.showError("Not currently accepting delivery orders.");
                        ApiClient api = new ApiClient(null);
                        api.getCampusLocations();
                        return;
                    }
                }
            }
        }

        // The minimum applies outside test mode. Amounts are in cents, as the divisions by 100.0
        // in updateCheckoutViews show, so a minimum of 500 with a subtotal of 450 stops the order.
        if (location.test_mode == 0 && currentCampus.minimum_order_amount > 0
                && cart.subtotal < currentCampus.minimum_order_amount) {
            AppLog.showError("Sorry, the minimum subtotal amount is "
                    + AppLog.formatMoney(currentCampus.minimum_order_amount)
                    + ".  Please add another item to your cart.");
            return;
        }

        // if we have a FREE ORDER, dont require payment options
        if (currentUser.has_mealplancard != 0
                || currentUser.has_creditcard_1 != 0
                || currentUser.has_creditcard_2 != 0 || currentLocation.hasFeatureWithKey("FEA_LOC_CHECKOUT_FREE_ITEMS_NOPAYMENTDETAILS")) {
        } else {
            AppLog.showMessage("Please add a payment method before making a purchase.");
            openPaymentMethods();
            return;
        }

        // Each required box is validated against the cart's choices. The first error is shown and
        // that box's dialog opened. When the cart has no choices list the boxes are not checked.
        List<CheckoutSelectBox> boxes = currentLocation.checkout_select_boxes;

        if (boxes != null && boxes.size() > 0) {
            if (currentLocation.cart.checkout_select_choices != null)
                for (CheckoutSelectBox box : currentLocation.checkout_select_boxes) {
                    if (box.is_required == 1) {
                        String error = box.validateBoxRules(currentLocation.cart.checkout_select_choices, true);
                        if (error.length() > 0) {
                            AppLog.showError(error);
                            showSelectBoxDialog(box.boxid);
                            return;
                        }
                    }
                }
        }

        // An empty comment on a location that requires one opens the comment dialog. A null
        // comment passes this test.
        if (currentLocation.special_comment_required == 1) {
            if (currentLocation.cart.special_comment != null
                    && currentLocation.cart.special_comment.length() == 0) {
                showSpecialCommentDialog();
                return;

            }
        }

        Analytics2.logEvent("clicked_checkout", AppSession.getInstance().getCurrentLocation().cart.grand_total, null, this);

        // Default payment 0 (the campus card) is refused when the cafeteria, the location or the
        // campus turns meal plan payments off. Defaults 1 and 2 (the saved cards) are checked the
        // same way against card payments.
        if (currentUser.payment_method_default == 0 && (AppSession.getInstance().getCurrentCafeteria().mealplan_payments_allowed == 0
                || this.location.mealplan_payments_allowed == 0 || currentCampus.mealplan_payments_allowed == 0)) {
            AppLog.showError("This location does not allow campus card payments.");
            return;
        }
        if (currentUser.payment_method_default == 1
                || currentUser.payment_method_default == 2)
            if (AppSession.getInstance().getCurrentCafeteria().creditcard_payments_allowed == 0
                    || this.location.creditcard_payments_allowed == 0
                    || currentCampus.creditcard_payments_allowed == 0) {
                AppLog.showError("This location does not allow credit card payments.");
                return;
            }

        // The pickup and delivery requirements are checked separately, because each fulfillment
        // type has its own required flag.
        if (isPickupFulfillment() && currentLocation.special_comment_required == 1) {
            if (currentLocation.cart.special_comment != null
                    && currentLocation.cart.special_comment.length() == 0) {
                showSpecialCommentDialog();
                return;
            }
        }

        if (isDeliveryFulfillment()
                && currentLocation.special_comment_required_delivery == 1) {
            if (currentLocation.cart.special_comment != null
                    && currentLocation.cart.special_comment.length() == 0) {
                showSpecialCommentDialog();
                return;
            }
        }

        // The message verb is "Ready" for the replace-pickup feature, for virtual queues and for
        // delivery, and "Pick up" otherwise.
        String actionText = "Pick up";

        if (currentLocation.hasFeatureWithKey("FEA_LOC_CHECKOUT_REPLACE_PICKUP_WITH_READY") || currentLocation.isVirtualQueue())
            actionText = "Ready";
        else if (AppSession.getInstance().getFulfillmentType() == ApiConfig.FulfillmentType.pi_delivery.ordinal())
            actionText = "Ready";

        String dayText = "";

        // A scheduled date adds a day fragment. A slot display of TODAY gives "Today", and any
        // other non-empty display gives " on " followed by that text. Each fragment ends with a
        // line break.
        if (isSchedulingEnabled() && !AppLog.isEmpty(cart.getTargetDate())) {
            String dateStr = MenuDateSlot.getDateSlotDisplayFromDateString(currentLocation, cart.getTargetDate());

            if (dateStr.equalsIgnoreCase("TODAY"))
                dayText = "Today  \n";
            else if (dateStr.length() != 0)
                dayText = " on " + dateStr + " \n";
        }

        String locName = cafeteria.getName();

        // For delivery with a chosen spot, the spot label replaces the cafeteria name, unless the
        // label comes back empty.
        if (currentLocation.delivery >= ApiConfig.FulfillmentType.pi_delivery.ordinal() && AppSession.getInstance().getFulfillmentType() == ApiConfig.FulfillmentType.pi_delivery.ordinal())
        {
            if (currentLocation.cart.pickupspotid > 0)
            {
                locName = getPickupLocationLabel();
                if (locName.length() == 0)
                    locName = cafeteria.getName();
            }
        }

        // Default message: pickup_time_max 15 at a cafeteria named North Hall reads "Pick up in 15
        // minutes at North Hall.". It is replaced below when times are hidden, when everything is
        // premade, or when the cart has a target time.
        String message = actionText + " in " + currentLocation.cart.pickup_time_max + " minutes at " + locName + ".";

        if (!(currentLocation.hasFeatureWithKey("FEA_LOC_HIDE_PICKUP_TIME_ESTIMATE") || (currentLocation.hasFeatureWithKey("FEA_LOC_HIDE_TIME_IF_ONE_SLOT")
                && (currentLocation.menu_time_slots == null || currentLocation.menu_time_slots.size() <= 1)))) {
            // Premade items with both pickup times at 1 read "now". A target time gives the verb,
            // the day fragment and the formatted time, with " at " when there is no day fragment
            // and "at " after one.
            if (currentLocation.hasFeatureWithKey("FEA_LOC_ALL_PREMADE_NO_PREPTIME") && currentLocation.cart.pickup_time_max == 1 && currentLocation.cart.pickup_time_min == 1) {
                message = actionText + " now at " + locName + ".";
            }
            else if (currentLocation.cart != null && currentLocation.cart.getTargetTime() != null && currentLocation.cart.getTargetTime().length() > 0) {
                String timeStr = AppLog.formatTime(currentLocation.cart.getTargetTime());

                message = actionText + dayText;

                if (dayText.length() > 0)
                    message += "at ";
                else
                    message += " at ";

                message += timeStr + " at " + locName;
            }
        } else {
            // Hidden times drop the minutes and keep only the verb and the place.
            message = actionText + " at " + locName + ".";
        }

        // Unless the location hides it, the payment is appended after a blank line. A campus card
        // default shows the tender name; a card default shows the card brand, but only when the
        // grand total is above 0.
        if (!currentLocation.hasFeatureWithKey("FEA_LOC_HIDE_TENDER_NAME_IN_PAYMENT_CONFIRM")) {
            int selectedTenderId = AppSession.getInstance().getSelectedTenderId(AppSession.getInstance().getCurrentLocation().locationid);
            Tender selectedTender = AppSession.getInstance().getTenderForLocation(AppSession.getInstance().getCurrentLocation(), selectedTenderId);

            String paymentStr = "";

            if (currentUser.payment_method_default == 0 && selectedTender != null)
                paymentStr = selectedTender.name;
            else if (currentUser.payment_method_default == 1
                    || currentUser.payment_method_default == 2) {
                if (currentLocation.cart.grand_total > 0) {
                    String brand = currentUser.creditcard_1_type;
                    if (currentUser.payment_method_default == 2)
                        brand = currentUser.creditcard_2_type;

                    paymentStr = AppLog.getCardBrand(brand);
                }
            }

            if (paymentStr != null && paymentStr.length() > 0)
                message += "\n\nPaying with " + paymentStr + ".";
        }

        // Button text starts as "Pay", becomes "Confirm" for a zero total, and is replaced by the
        // location's own title when one is set. A location confirm text replaces the whole
        // message.
        String buttonYes = "Pay";
        if (currentLocation.cart != null && currentLocation.cart.grand_total == 0)
            buttonYes = "Confirm";
        if (currentLocation.checkout_pay_button_title != null && currentLocation.checkout_pay_button_title.length() > 0)
            buttonYes = currentLocation.checkout_pay_button_title;
        if (currentLocation.checkout_pay_confirm_text != null && currentLocation.checkout_pay_confirm_text.length() > 0)
            message = currentLocation.checkout_pay_confirm_text;

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle("CONFIRM").setMessage(message)
                .setPositiveButton(buttonYes, new DialogInterface.OnClickListener() {
                    // Pay logs the confirmation with the session location's cart and starts
                    // processing. Cancel only logs the cancellation and closes.
                    public void onClick(DialogInterface dialog, int id) {
                        Location2 currentLocation = AppSession.getInstance().getCurrentLocation();
                        Analytics.add(AnalyticsEvent.CHECKOUT_CONFIRMED,
                                AnalyticsEvent.Attribute.tr_location.ordinal(),
                                currentLocation.locationid, "", (int) currentLocation.cart.reorderid,
                                currentLocation.cart.grand_total, currentLocation.cart.pickup_time_max, 0);
                        openOrderProcess();
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        Location2 currentLocation = AppSession.getInstance().getCurrentLocation();
                        Analytics.add(AnalyticsEvent.CHECKOUT_CANCELLED,
                                AnalyticsEvent.Attribute.tr_location.ordinal(),
                                currentLocation.locationid, "", (int) currentLocation.cart.reorderid,
                                currentLocation.cart.grand_total, currentLocation.cart.pickup_time_max, 0);

                        dialog.dismiss();
                    }
                });

        final AlertDialog dialog = alertDialogBuilder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ThemeUtils.getAccentColor());
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ThemeUtils.getDisabledColor());
            }
        });

        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    /**
     * Not cancelable, so the user has to tap OK, which opens the processing screen for the given
     * status id.
     */
    public final void showPreviousOrderDialog(final int statusId)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle("Processing Previous Order");
        alertDialogBuilder.setMessage("We have not finished processing the payment for your previous order.\n\nTap OK to view the status.");

        alertDialogBuilder.setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                        openProcessingStatus(statusId);
                    }
                });

        alertDialogBuilder.show();
    }

    public final void recalculateCartFromSession()
    {
        // Unlike refreshCart, this passes no activity to ApiClient and reads the location from the
        // session instead of the cached field.
        ApiClient api = new ApiClient(null);
        api.calculateCart(AppSession.getInstance().getCurrentLocation());
    }

    /**
     * Rewrites the label of every select box row from the cart's current choices. Each box is
     * found through the Long id in its row's tag.
     */
    public final void refreshSelectBoxLabels(long checkoutSelectBoxId)
    {
        if (this.selectBoxViews == null)
            return;

        for (int i = 0; i < this.selectBoxViews.size(); i++)
        {
            View selectBoxView = selectBoxViews.get(i);

            CheckoutSelectBox box = CheckoutSelectBox.getBoxFromID((Long) selectBoxView.getTag(), this.location.checkout_select_boxes);
            if (box != null)
            {
                TextView titleText = selectBoxView.findViewById(ResourceIds2.W0);
                if (titleText != null)
                    titleText.setText(box.getCheckoutDisplayStringBasedOnSelections(cart.checkout_select_choices));

            }
        }
    }

    /**
     * Redraws the screen from the session: header, totals, tender and payment rows, rewards,
     * upsell, pickup time and delivery spot. A cart with both pickup times at 0 has not been
     * calculated, so a local estimate is shown; otherwise the server-calculated cart fields are
     * displayed.
     */
    public final void updateCheckoutViews() {
        location = AppSession.getInstance().getCurrentLocation();
        cafeteria = AppSession.getInstance().getCurrentCafeteria();
        cart = location.cart;
        currentUser = AppSession.getInstance().getCurrentUser();
        currentCampus = AppSession.getInstance().getCurrentCampus();

        // A missing cart or item list sends the user home. An empty item list leaves through back
        // instead.
        if (cart == null || cart.items == null) {
            openOrderScreenFallback();
            return;
        }

        if (cart.items.size() == 0) {
            onBackPressed();
            return;
        }

        locationNameText.setText(location.name);
        cafeteriaNameText.setText(AppSession.getInstance().getCurrentCafeteria().getName());

        // Name length picks the text size: 16 or fewer characters get 18sp, 17 to 22 get 16sp, and
        // longer names 14sp. A 20-character name therefore shows at 16sp.
        if (location.name.length() <= 16)
            locationNameText.setTextSize(18);
        else if (location.name.length() <= 22)
            locationNameText.setTextSize(16);
        else
            locationNameText.setTextSize(14);

        // Uncalculated cart: the confirm button reads "Calculating...", the ready labels are
        // cleared and a subtotal is computed locally from the items.
        if (cart.pickup_time_max == 0 && cart.pickup_time_min == 0) {

            confirmButton.setText("Calculating...");
            AppLog.getButtonText(confirmButton).equals(retryLabel);
            readyLabel.setText("");
            readyTimeValue.setText("");

            cart.calculateSubtotalManually();

            double subtotal;
            double balance;
            // The account balance (in cents) is applied against the subtotal. Balance 300 with
            // subtotal 1250 gives 12.50 and 3.00, for a total of 9.50. A balance of 2000 covers it
            // all: balance becomes 12.50 and subtotal 0, so the subtotal shows "-" and the total
            // of -12.50 leaves the total blank.
            if (AppSession.getInstance().getCurrentUser().balance > 0) {
                if (AppSession.getInstance().getCurrentUser().balance < cart.subtotal) {
                    subtotal = AppLog.roundToCents(cart.subtotal / 100.0);
                    balance = AppLog.roundToCents(AppSession.getInstance()
                            .getCurrentUser().balance / 100.0);
                } else {
                    balance = cart.subtotal / 100.0;
                    subtotal = 0.0;
                }
            } else {
                subtotal = AppLog.roundToCents(cart.subtotal / 100.0);
                balance = 0.0;
            }

            // Tax, discount, upsell and fee stay at 0 until the server calculates them, so the
            // estimate is simply subtotal minus balance.
            double tax = 0;
            double mealPlanDiscount = 0;
            double upsellTotal = 0;
            double serviceFee = 0;

            double total = AppLog.roundToCents(subtotal - balance - mealPlanDiscount + tax + upsellTotal + serviceFee);

            if (subtotal == 0)
                subtotalValue.setText("-");
            else
                subtotalValue.setText(AppLog.formatDollars(subtotal));

            // SERVICE FEE
            serviceFeeRow.setVisibility(View.GONE);
            serviceFeeTaxRow.setVisibility(View.GONE);
            serviceFeeLabel.setVisibility(View.GONE);
            serviceFeeValue.setVisibility(View.GONE);
            serviceFeeTaxLabel.setVisibility(View.GONE);
            serviceFeeTaxValue.setVisibility(View.GONE);

            taxValue.setText("-");

            if (total <= 0)
                totalValue.setText("");
            else
                totalValue.setText("Total " + AppLog.formatDollars(total));

            mealplanDiscountLabel.setText("");
            mealplanDiscountValue.setText("");
            mealplanDiscountRow.setVisibility(View.GONE);

            mealplanDiscountValue.setTextColor(ThemeUtils.getPrimaryTextColor());
            mealplanDiscountLabel.setTextColor(ThemeUtils.getPrimaryTextColor());

            if (balance > 0) {
                creditLabel.setText("Account Credit Applied");
                creditValue.setText("(" + AppLog.formatDollars(balance) + ")");
                creditRow.setVisibility(View.VISIBLE);
            } else {
                creditLabel.setText("");
                creditValue.setText("");
                creditRow.setVisibility(View.GONE);
            }

            creditValue.setTextColor(ThemeUtils.getPrimaryTextColor());
            creditLabel.setTextColor(ThemeUtils.getPrimaryTextColor());

            pointsEarnText.setText("Calculating Points...");
        } else {
            // Calculated cart: the selected tender and the promo setting are read for the
            // session's location.
            Location2 location = AppSession.getInstance().getCurrentLocation();
            int selectedTenderId = AppSession.getInstance().getSelectedTenderId(location.locationid);
            Tender selectedTender = AppSession.getInstance().getTenderForLocation(location, selectedTenderId);

            boolean hideApplyPromo = (FeatureFlags.hasFeatureWithKey("FEA_CHECKOUT_HIDEAPPLYPROMO") || location.hasFeatureWithKey("FEA_LOC_CHECKOUT_HIDEAPPLYPROMO"));

            // Every credit kind is summed for the credit row; credit 200 plus promo 300 gives 500.
            int totalCredit = cart.credit_total + cart.promo_credit_total + cart.campaign_credit_total + cart.punchcard_credit_total;

            // A promo credit shows the promo row. Otherwise a campaign credit shows the campaign
            // row. Otherwise only the promo row appears, unless a flag hides it.
            if (cart.promo_credit_total > 0 && promoRow != null)
            {
                promoRow.setVisibility(View.VISIBLE);
                campaignRow.setVisibility(View.GONE);
            }
            else if (cart.campaign_credit_total > 0 && campaignRow != null)
            {
                promoRow.setVisibility(View.GONE);
                campaignRow.setVisibility(View.VISIBLE);
            }
            else
            {
                campaignRow.setVisibility(View.GONE);
                promoRow.setVisibility(hideApplyPromo ? View.GONE : View.VISIBLE);
            }

            // A redeemed punch card reward takes over the reward row with the card's image and a
            // check mark, and hides promo and campaign. Rewards that are available but not yet
            // redeemed show an invitation instead.
            if (cart.redeem_punchid > 0 && cart.redeem_punch_card != null)
            {
                punchCardRedeemIcon.setVisibility(View.VISIBLE);
                punchCardRewardIcon.setVisibility(View.GONE);

                cart.redeem_punch_card.setEarningPunchImageView(punchCardRedeemIcon);

                punchCardRewardText.setText(cart.redeem_punch_card.name + " Reward");

                punchCardEarnIcon.setVisibility(View.GONE);
                rewardCheckIcon.setVisibility(View.VISIBLE);
                punchCardRewardRow.setVisibility(View.VISIBLE);
                promoRow.setVisibility(View.GONE);
                campaignRow.setVisibility(View.GONE);
            }
            else if (cart.punch_cards_redeemable != null && cart.punch_cards_redeemable.size() > 0)
            {
                punchCardRedeemIcon.setVisibility(View.GONE);
                punchCardRewardIcon.setVisibility(View.VISIBLE);
                punchCardRewardText.setText("You have an available reward...");
                punchCardEarnIcon.setVisibility(View.VISIBLE);
                rewardCheckIcon.setVisibility(View.GONE);
                punchCardRewardRow.setVisibility(View.VISIBLE);
            }
            else
            {
                punchCardEarnIcon.setVisibility(View.GONE);
                rewardCheckIcon.setVisibility(View.GONE);
                punchCardRewardRow.setVisibility(View.GONE);
            }

            // The earning rows are reset first, then one row is shown for each earning card, up to
            // four.
            punchCardEarnLayout.setVisibility(View.GONE);
            punchCard1Row.setVisibility(View.GONE);
            punchCard2Row.setVisibility(View.GONE);
            punchCard3Row.setVisibility(View.GONE);
            punchCard4Row.setVisibility(View.GONE);

            if (cart.punch_cards_earning != null && cart.punch_cards_earning.size() > 0) {
                punchCardEarnLayout.setVisibility(View.VISIBLE);

                PunchCard card = cart.punch_cards_earning.get(0);
                card.setEarningPunchImageView(punchCard1Image);
                punchCard1EarnText.setText("Earn " + card.cart_number_of_punches_earned + " " + card.getTheNoun());

                punchCard1Row.setVisibility(View.VISIBLE);

            }

            if (cart.punch_cards_earning != null && cart.punch_cards_earning.size() > 1)
            {
                PunchCard card = cart.punch_cards_earning.get(1);
                card.setEarningPunchImageView(punchCard2Image);
                punchCard2EarnText.setText("Earn " + card.cart_number_of_punches_earned + " " + card.getTheNoun());

                punchCard2Row.setVisibility(View.VISIBLE);
            }

            if (cart.punch_cards_earning != null && cart.punch_cards_earning.size() > 2)
            {
                PunchCard card = cart.punch_cards_earning.get(2);
                card.setEarningPunchImageView(punchCard3Image);
                punchCard3EarnText.setText("Earn " + card.cart_number_of_punches_earned + " " + card.getTheNoun());

                punchCard3Row.setVisibility(View.VISIBLE);
            }

            if (cart.punch_cards_earning != null && cart.punch_cards_earning.size() > 3)
            {
                PunchCard card = cart.punch_cards_earning.get(3);
                card.setEarningPunchImageView(punchCard4Image);
                punchCard4EarnText.setText("Earn " + card.cart_number_of_punches_earned + " " + card.getTheNoun());

                punchCard4Row.setVisibility(View.VISIBLE);
            }

            // Confirm text: admins testing free orders see SUBMIT TEST, campus card users paying
            // by swipes see the swipe count and tender name, and everyone else sees Pay with the
            // amount, or Confirm for 0.
            if (location.test_mode == 1 && currentUser.isUserAdmin()
                    && location.isTestingWithFreeOrders())
            {
                confirmButton.setText("SUBMIT TEST");
            } else {
                if (currentUser.payment_method_default == 0 && currentUser.has_mealplancard == 1 && selectedTender != null && selectedTender.isCashEQ())
                {
                    String payText = "Pay " + cart.cash_eq_swipes + " " + selectedTender.name;

                    if (cart.tender2_subtotal > 0)
                    {
                        AppSession.getInstance().getTenderForLocation(AppSession.getInstance().getCurrentLocation(), cart.ct_id2);
                        // grand_total 1500 and cash_eq_total 1000 give a remainder of 500, so two
                        // swipes read "Pay 2" plus the tender name, then " + " and the formatted
                        // 500.
                        int remainder = cart.grand_total - cart.cash_eq_total;

                        if (remainder > 0)
                            payText = payText + " + " + AppLog.formatMoney(remainder);
                    }

                    confirmButton.setText(payText);
                }
                else if (currentUser.payment_method_default == 0 && currentUser.has_mealplancard == 1 && selectedTender != null && selectedTender.isMealExchange())
                {
                    String payText = "Pay " + cart.meal_ex_swipes + " " + selectedTender.name;

                    if (cart.tender2_subtotal > 0)
                    {
                        AppSession.getInstance().getTenderForLocation(AppSession.getInstance().getCurrentLocation(), cart.ct_id2);

                        // Meal exchange adds the second tender's subtotal directly instead of a
                        // remainder.
                        payText = payText + " + " + AppLog.formatMoney(cart.tender2_subtotal);
                    }

                    confirmButton.setText(payText);
                }
                else
                {
                    int grandTotal = cart.grand_total;

                    // A negative grand total is shown as 0, which selects the Confirm text.
                    if (grandTotal < 0)
                        grandTotal = 0;

                    if (grandTotal == 0)
                        confirmButton.setText("Confirm");
                    else
                        confirmButton.setText("Pay " + AppLog.formatMoney(grandTotal));
                }
            }

            // Two overrides follow in order: a zero grand total forces Confirm, then a location
            // title replaces any text, in upper case.
            if (cart.grand_total == 0)
                confirmButton.setText("Confirm");

            if (location.checkout_pay_button_title != null && location.checkout_pay_button_title.length() > 0)
                confirmButton.setText(location.checkout_pay_button_title.toUpperCase());

            // The ready verb is Arrive for a virtual queue, and Ready for the replace-pickup
            // feature or delivery, which wins over Arrive. Otherwise it is Pick up.
            String title = "Pick up";

            if (location.isVirtualQueue())
                title = "Arrive";

            if (location.hasFeatureWithKey("FEA_LOC_CHECKOUT_REPLACE_PICKUP_WITH_READY") || AppSession.getInstance().getFulfillmentType() == ApiConfig.FulfillmentType.pi_delivery.ordinal())
                title = "Ready";

            // When everything is premade and both pickup times are 1, the value reads "Now"
            // instead of a number of minutes.
            if (location.hasFeatureWithKey("FEA_LOC_ALL_PREMADE_NO_PREPTIME") && cart.pickup_time_max == 1 && cart.pickup_time_min == 1)
            {
                readyLabel.setTextSize(12);
                readyLabel.setText(title);
                readyTimeValue.setTextSize(18);
                readyTimeValue.setText("Now");
            }
            else
            {
                readyLabel.setTextSize(12);
                readyLabel.setText(title + " in");
                readyTimeValue.setTextSize(18);
                readyTimeValue.setText(cart.pickup_time_max + " min");
            }

            if (cart.subtotal > 0)
                subtotalValue.setText(AppLog.formatMoney(cart.subtotal));
            else
                subtotalValue.setText("-");

            // A zero tax shows "-" rather than a zero amount.
            if (cart.subtotal_tax == 0)
                taxValue.setText("-");
            else
                taxValue.setText(AppLog.formatMoney(cart.subtotal_tax));

            // A positive total is shown. A zero total on a non-empty subtotal shows "Total $0.00".
            // Anything else leaves the total blank.
            if (cart.grand_total > 0)
                totalValue.setText("Total " + AppLog.formatMoney(cart.grand_total));
            else if (cart.grand_total == 0 && cart.subtotal > 0)
                totalValue.setText("Total $0.00");
            else
                totalValue.setText("");

            // The discount label reads "Discount Applied" instead of "Mealplan Discount" when the
            // global flag is set.
            if (cart.mealplan_discount > 0)
            {
                String discountStr = "Mealplan Discount";
                if (FeatureFlags.hasFeatureWithKey("FEA_MPDISCOUNT_TXT_TO_DISCAPPLIED"))
                    discountStr = "Discount Applied";

                mealplanDiscountLabel.setText(discountStr);
                mealplanDiscountValue.setText("(" + AppLog.formatMoney(cart.mealplan_discount) + ")");
                mealplanDiscountRow.setVisibility(View.VISIBLE);
            }
            else
            {
                mealplanDiscountLabel.setText("");
                mealplanDiscountValue.setText("");
                mealplanDiscountRow.setVisibility(View.GONE);
            }

            mealplanDiscountValue.setTextColor(ThemeUtils.getPrimaryTextColor());
            mealplanDiscountLabel.setTextColor(ThemeUtils.getPrimaryTextColor());

            String promoTitle = "Promo";

            // "Reward" replaces "Promo" in the label whenever a punch card credit is present.
            if (cart.punchcard_credit_total > 0)
                promoTitle = "Reward";

            int promoCreditTotal = cart.promo_credit_total + cart.campaign_credit_total + cart.punchcard_credit_total;

            // Credit 200 with promo 300 reads "Credit & Promo Applied (…)" with 500 formatted.
            // Promo alone reads "Promo Applied". Credit alone reads "Account Credit Applied". The
            // amount is always the combined total.
            if (promoCreditTotal > 0 && cart.credit_total > 0) {
                creditLabel.setText("Credit & " + promoTitle + " Applied");
                creditValue.setText("(" + AppLog.formatMoney(totalCredit) + ")");
                creditRow.setVisibility(View.VISIBLE);
            } else if (promoCreditTotal > 0) {
                creditLabel.setText(promoTitle + " Applied");
                creditValue.setText("(" + AppLog.formatMoney(totalCredit) + ")");
                creditRow.setVisibility(View.VISIBLE);
            } else if (cart.credit_total > 0) {
                creditLabel.setText("Account Credit Applied");
                creditValue.setText("(" + AppLog.formatMoney(totalCredit) + ")");
                creditRow.setVisibility(View.VISIBLE);
            } else {
                creditLabel.setText("");
                creditValue.setText("");
                creditRow.setVisibility(View.GONE);
            }

            creditLabel.setTextColor(ThemeUtils.getPrimaryTextColor());
            creditValue.setTextColor(ThemeUtils.getPrimaryTextColor());

            // A fee of 0 hides both fee rows and clears their texts. A positive fee shows both
            // rows, with the fee tax shown as "-" when it is 0. A negative fee matches neither
            // branch and leaves the rows as they were.
            if (cart.servicefee == 0)
            {
                serviceFeeRow.setVisibility(View.GONE);
                serviceFeeTaxRow.setVisibility(View.GONE);

                serviceFeeLabel.setText("");
                serviceFeeValue.setText("");
                serviceFeeLabel.setVisibility(View.GONE);
                serviceFeeValue.setVisibility(View.GONE);

                serviceFeeTaxLabel.setText("");
                serviceFeeTaxValue.setText("");
                serviceFeeTaxLabel.setVisibility(View.GONE);
                serviceFeeTaxValue.setVisibility(View.GONE);
            }
            else if (cart.servicefee > 0)
            {
                serviceFeeRow.setVisibility(View.VISIBLE);
                serviceFeeTaxRow.setVisibility(View.VISIBLE);

                serviceFeeLabel.setText("Service Fee");
                serviceFeeValue.setText(AppLog.formatMoney(cart.servicefee));
                serviceFeeLabel.setVisibility(View.VISIBLE);
                serviceFeeValue.setVisibility(View.VISIBLE);

                serviceFeeTaxLabel.setText("Service Fee Tax");

                if (cart.servicefee_tax > 0)
                    serviceFeeTaxValue.setText(AppLog.formatMoney(cart.servicefee_tax));
                else
                    serviceFeeTaxValue.setText("-");

                serviceFeeTaxLabel.setVisibility(View.VISIBLE);
                serviceFeeTaxValue.setVisibility(View.VISIBLE);
            }

        }

        // Locations without ASAP orders need a set time, so when the cart has none,
        // OrderTimeDialog is asked for the first available pickup time.
        if (location.allow_asap_orders == 0)
        {
            OrderTimeDialog timeDialog = new OrderTimeDialog(CheckoutActivity.this,
                    location, false);

            if (AppLog.formatTime(location.cart.getTargetTime()).length() == 0)
                timeDialog.getFirstPickupTimeAvailable();
        }

        // A cart target time, or scheduling being on, switches the labels to an "at" form showing
        // the formatted target time.
        if (location.cart.getTargetTime() != null
                && location.cart.getTargetTime().length() > 0
                || isSchedulingEnabled()) {
            String title = "Pick up at";

            if (location != null && location.isVirtualQueue())
                title = "Arrive at";
            else if ((location != null && location.hasFeatureWithKey("FEA_LOC_CHECKOUT_REPLACE_PICKUP_WITH_READY")) || AppSession.getInstance().getFulfillmentType() == ApiConfig.FulfillmentType.pi_delivery.ordinal())
                title = "Ready at";

            readyLabel.setText(title);
            readyTimeValue.setText(AppLog.formatTime(location.cart
                    .getTargetTime()));
        }

        // When no earlier pickup time exists and the date is valid (or scheduling is off), the
        // labels go back to the "in N min" form. This runs after the "at" block and therefore
        // overrides it.
        boolean timeOK = !(isSchedulingEnabled()) || (isTargetDateValid());

        OrderTimeDialog timeDialog = new OrderTimeDialog(CheckoutActivity.this, location, true);

        if (!(timeDialog.doesPreviousPickupTimeExist(location)) && timeOK)
        {
            String title = "Pick up in";

            if (location != null && location.isVirtualQueue())
                title = "Arrive in";
            else if ((location != null && location.hasFeatureWithKey("FEA_LOC_CHECKOUT_REPLACE_PICKUP_WITH_READY")) || AppSession.getInstance().getFulfillmentType() == ApiConfig.FulfillmentType.pi_delivery.ordinal())
                title = "Ready in";

            String rightLabel = "";

            if (cart.pickup_time_max > 0)
                rightLabel = cart.pickup_time_max + " min";

            readyLabel.setText(title);
            readyTimeValue.setText(rightLabel);
        }

        updatePickupTimeVisibility();

        // The points row shows only with points enabled and a positive points total. Admins
        // testing free orders see that no points are earned.
        if (Campus.isPointsEnabled() && location.cart.points_total > 0)
        {
            pointsRow.setVisibility(View.VISIBLE);
            if (location.test_mode == 1 && currentUser.isUserAdmin()
                    && location.isTestingWithFreeOrders()) {
                pointsEarnText.setText("No Points Earned");
            }
            else
            {
                pointsEarnText.setText("Earn " + cart.points_total + " Points");
                punchCardEarnLayout.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            pointsRow.setVisibility(View.GONE);
        }

        applyIconTints();

        // The color is reset on each redraw because the missing-method branch below recolors it.
        paymentMethodText.setTextColor(AppLog.getColorRes(ColorIds.o));

        // The method shown follows the user's default: 0 with a meal plan card shows the campus
        // meal plan name, 1 or 2 with the matching card shows its brand and last four digits.
        // Anything else invites the user to add one.
        if (currentUser.payment_method_default == 0
                && currentUser.has_mealplancard == 1)
        {
            paymentMethodIcon.setImageResource(DrawableIds.r);
            paymentMethodText.setText("" + currentCampus.mealplan_name);
        }
        else if (currentUser.payment_method_default == 1
                && currentUser.has_creditcard_1 == 1) {
            paymentMethodIcon.setImageResource(AppLog.getCardBrandIcon(currentUser.creditcard_1_type));
            paymentMethodText.setText(AppLog.getCardBrand(currentUser.creditcard_1_type) + " ****" + currentUser.creditcard_1_last4);
        } else if (currentUser.payment_method_default == 2
                && currentUser.has_creditcard_2 == 1) {
            paymentMethodIcon.setImageResource(AppLog.getCardBrandIcon(currentUser.creditcard_2_type));
            paymentMethodText.setText(AppLog.getCardBrand(currentUser.creditcard_2_type) + " ****" + currentUser.creditcard_2_last4);
        } else {
            paymentMethodText.setText("Add Payment Method");
            paymentMethodText.setTextColor(AppLog.getColorRes(ColorIds.h));
            paymentMethodIcon.setImageResource(DrawableIds.s);
            paymentMethodIcon.setColorFilter(AppLog.getColorRes(ColorIds.h),
                    android.graphics.PorterDuff.Mode.SRC_ATOP);
        }

        // An applied promo shows its code and description; otherwise the row invites the user to
        // apply one.
        if (!cart.promo_code.equalsIgnoreCase(""))
            promoText.setText(cart.promo_code + " - " + cart.code_description
            );
        else
            promoText.setText("Apply Promo");

        // Campaign row visibility is decided again here from the campaign title and description,
        // after the credit-based choice made above.
        if (!cart.campaign_title.equalsIgnoreCase("")
                && !cart.campaign_description.equalsIgnoreCase("")) {
            campaignRow.setVisibility(View.VISIBLE);

            campaignTitleText.setText(cart.campaign_title);
            campaignDescText.setText(cart.campaign_description);
        } else {
            campaignRow.setVisibility(View.GONE);

            campaignTitleText.setText("");
            campaignDescText.setText("");

        }

        upsellRow.setVisibility(View.GONE);
        if (cart.upsell_itemid > 0 && location.menu != null) {
            MenuItem2 item = location.menu.getItemFromID(cart.upsell_itemid);
            if (item != null) {
                upsellMessageText.setText(cart.upsell_message);
                upsellItemText.setText(item.name);

                ViewHelper.setDescription(upsellMessageText, "Upsell Message: " + AppLog.getTextValue(upsellMessageText));

                ViewHelper.setDescription(upsellItemText, "Upsell Item: " + AppLog.getTextValue(upsellItemText));

                String icon = item.getIconImageUrl();
                String cover = item.getCoverImageUrl();

                // Icon images get 20-pixel rounded corners and cover images 25. With neither, a
                // bundled drawable is shown.
                if (icon.length() > 0)
                {
                    Picasso.get()
                            .load(icon)
                            .noFade()
                            .fit().centerCrop()
                            .transform(new RoundedCornersTransformation(20, 0, RoundedCornersTransformation.CornerType.ALL))
                            .into(upsellImage);
                }
                else if (cover.length() > 0)
                {
                    Picasso.get()
                            .load(cover)
                            .noFade()
                            .fit().centerCrop()
                            .transform(new RoundedCornersTransformation(25, 0, RoundedCornersTransformation.CornerType.ALL))
                            .into(upsellImage);
                }
                else {
                    Drawable drawable = ContextCompat.getDrawable(this, DrawableIds.l);
                    upsellImage.setImageDrawable(drawable);
                }
                upsellRow.setVisibility(View.VISIBLE);
            }
        }

        // Check-in visibility is recomputed on each redraw, with the same test as in onCreate.
        if (location.userCheckinRequiredBeforeProcessingOrder()) // returns true when check enabled
            checkinLayout.setVisibility(View.VISIBLE);
        else
            checkinLayout.setVisibility(View.GONE);

        // Locations whose free items need no payment details hide every tender and payment row.
        if (location.hasFeatureWithKey("FEA_LOC_CHECKOUT_FREE_ITEMS_NOPAYMENTDETAILS")) {
            primaryTenderRow.setVisibility(View.GONE);
            mealPlanSecondaryRow.setVisibility(View.GONE);
            cashEqSecondaryRow.setVisibility(View.GONE);
            paymentMethodRow.setVisibility(View.GONE);
            mealPlanRow.setVisibility(View.GONE);
            secondaryCashRow.setVisibility(View.GONE);
            cashEqRow.setVisibility(View.GONE);
        }

        // The payment row is forced visible when card payments are off at any level and the user
        // has no meal plan card, or when the default is a card. Either way the user can still
        // reach the payment screen to change it.
        Cafeteria cafeteria = DataStore.getCafeteria(location.cafeteriaid);

        if (cafeteria != null && currentUser != null) {
            if (currentUser.has_mealplancard == 0
                    && (cafeteria.creditcard_payments_allowed == 0
                    || location.creditcard_payments_allowed == 0 || currentCampus.creditcard_payments_allowed == 0)) {
                paymentMethodRow.setVisibility(View.VISIBLE);
            } else if (currentUser.payment_method_default > 0) {
                if (cafeteria.creditcard_payments_allowed == 0
                        || location.creditcard_payments_allowed == 0 || currentCampus.creditcard_payments_allowed == 0) {
                    paymentMethodRow.setVisibility(View.VISIBLE);
                }
            }
        }

        // For delivery the spot list is sorted, and the chosen spot's label and description are
        // shown; the description line hides when it is empty.
        if (location.delivery >= ApiConfig.FulfillmentType.pi_delivery.ordinal() && AppSession.getInstance().getFulfillmentType() == ApiConfig.FulfillmentType.pi_delivery.ordinal())
        {
            location.sortPickupSpotList();
            pickupSpotRow.setVisibility(View.VISIBLE);

            String label = this.getPickupLocationLabel();
            tenderLocationText.setText(label);

            String description = this.getSelectedPickupSpotDescription();
            if (description != null && description.length() > 0)
            {
                pickupSpotText.setVisibility(View.VISIBLE);
                pickupSpotText.setText(description);
            }
            else
                pickupSpotText.setVisibility(View.GONE);
        }
        else
            pickupSpotRow.setVisibility(View.GONE);

        updateSpecialCommentSection();
        updateAccessibilityLabels();
    }

    public void onRewardRemoved()
    {
        // Clears the redeemed punch card from the cart and recalculates.
        AppLog.showError("Reward Removed");
        cart.redeem_punchid = 0;
        refreshCart();
    }

    public final void openProcessingStatus(int statusId)
    {
        Intent i = new Intent(CheckoutActivity.this, OrderProcessActivity.class);
        // The status id travels to the processing screen as the INPROGRESS extra.
        i.putExtra("INPROGRESS", statusId);
        startActivity(i);
        overridePendingTransition(AnimIds.a, AnimIds.b);
    }

    public void openOrderScreenFallback() {
        // Sets the session's returningHome flag, then opens HomeActivity with
        // FLAG_ACTIVITY_CLEAR_TOP.
        AppSession.getInstance().returningHome = true;
        Intent myIntent = new Intent(getApplicationContext(), HomeActivity.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(myIntent);

        overridePendingTransition(AnimIds.a, AnimIds.b);
    }

    public final void updateSpecialCommentSection() {

        Location2 currentLocation = AppSession.getInstance().getCurrentLocation();

        // Does nothing unless every input is non-null, including both instruction strings and the
        // cart's comment.
        if (currentLocation != null && currentLocation.special_comment_instructions != null && currentLocation.special_comment_instructions_delivery != null && currentLocation.cart != null && currentLocation.cart.special_comment != null && specialCommentText != null && specialCommentRow != null) {

            boolean commentRequired = currentLocation.special_comment_required == 1;
            String text = currentLocation.special_comment_instructions;

            // Delivery uses the delivery instructions and the delivery required flag.
            if (isDeliveryFulfillment()) {
                text = location.special_comment_instructions_delivery;
                commentRequired = location.special_comment_required_delivery == 1;
            }

            // The row shows when there are instructions or a comment is required. An empty
            // instruction becomes "Add Comment", and a comment the user has already typed replaces
            // the instructions.
            if (text != null
                    && (text.length() > 0 || commentRequired)) {
                if (text.length() <= 0)
                    text = "Add Comment";

                if (currentLocation.cart.special_comment != null && currentLocation.cart.special_comment.length() > 0)
                    text = currentLocation.cart.special_comment;

                specialCommentText.setText(text);

                // Texts longer than 50 characters drop from 16sp to 14sp.
                if (text.length() > 50)
                    specialCommentText.setTextSize(14);
                else
                    specialCommentText.setTextSize(16);

                specialCommentRow.setVisibility(View.VISIBLE);

            } else {
                specialCommentText.setText("");
                specialCommentRow.setVisibility(View.GONE);
            }
        }
    }

    public final void applyIconTints() {

        ViewAnimations.applyRipple(checkinIcon);
        ViewAnimations.applyRipple(punchCardRewardIcon);
        rewardCheckIcon.setColorFilter(ThemeUtils.getAltTextColor(), PorterDuff.Mode.SRC_ATOP);
        ViewAnimations.applyRipple(mealPlanIcon);
        ViewAnimations.applyRipple(paymentIcon);
        ViewAnimations.applyRipple(pointsIcon);
        ViewAnimations.applyRipple(paymentMethodIcon);
        ViewAnimations.applyRipple(tenderIcon1);
        ViewAnimations.applyRipple(tenderIcon2);
        ViewAnimations.applyRipple(tenderIcon3);
        ViewAnimations.applyRipple(specialCommentIcon);
        ViewAnimations.applyRipple(checkoutIcon);
    }

    /**
     * A delivery order is labelled with the location's delivery name override, or Delivery without
     * one. An unknown type leaves the label empty.
     */
    public void updateOrderTypeDisplay(int type, boolean performUpdate)
    {
        String fulfillmentText = "";
        Location2 location = AppSession.getInstance().getCurrentLocation();

        // Pickup shows the pickup icon and label; any type other than pickup or delivery leaves
        // the icon as it was.
        if (type == ApiConfig.FulfillmentType.pi_pickup.ordinal())
        {
            Drawable pickUpDrawable = ContextCompat.getDrawable(this, DrawableIds.R);

            fulfillmentText = "Pick up";
            orderTypeIcon.setImageDrawable(pickUpDrawable);
        }
        else if (type == ApiConfig.FulfillmentType.pi_delivery.ordinal())
        {
            fulfillmentText = location.getDeliveryName();
            Drawable drawable = ContextCompat.getDrawable(this, DrawableIds.Q);
            orderTypeIcon.setImageDrawable(drawable);
        }

        orderTypeText.setText(fulfillmentText.toUpperCase());
        // The spoken description repeats the label just set.
        ViewHelper.setDescription(orderTypeText, "Order type: " + AppLog.getTextValue(orderTypeText));

        // performUpdate true recalculates the cart for the new type.
        if (performUpdate)
            refreshCart();
    }

    /**
     * Redraws the campus tender rows and keeps the cart's swipe counts and secondary tender
     * consistent with the selected tender.
     */
    public final void updateTenderSection()
    {
        int selectedTenderId = 0;
        Tender selectedTender = null;

        // A card default hides every tender row and zeroes the remainder and cash swipes. A campus
        // default without a meal plan card only hides the rows.
        if (AppSession.getInstance().getCurrentUser().payment_method_default > 0)
        {
            mealPlanRow.setVisibility(View.GONE);
            cashEqRow.setVisibility(View.GONE);
            secondaryCashRow.setVisibility(View.GONE);

            cart.tender2_subtotal = 0;
            cart.cash_eq_swipes = 0;
            return;
        }
        else if (AppSession.getInstance().getCurrentUser().payment_method_default == 0 && AppSession.getInstance().getCurrentUser().has_mealplancard == 0)
        {
            mealPlanRow.setVisibility(View.GONE);
            cashEqRow.setVisibility(View.GONE);
            secondaryCashRow.setVisibility(View.GONE);
            return;
        }

        selectedTenderId = AppSession.getInstance().getSelectedTenderId(AppSession.getInstance().getCurrentLocation().locationid);

        // With no stored tender id, the first entry of tenders is used; an empty list leaves no
        // tender.
        if (selectedTenderId == 0)
        {
            if (tenders.size() > 0)
                selectedTender = tenders.get(0);
        }
        else
            selectedTender = AppSession.getInstance().getTenderForLocation(AppSession.getInstance().getCurrentLocation(), selectedTenderId);

        if (selectedTender != null)
        {
            tenderNameText.setText(selectedTender.name);

            // Swipe counts are normalised: a cash-equivalent tender at 0 swipes gets 1, meal
            // exchange at 0 gets 1, and any other tender clears swipes and the secondary tender.
            if (selectedTender.isCashEQ() && cart.cash_eq_swipes == 0)
            {
                cart.cash_eq_swipes = 1;
                cart.meal_ex_swipes = 0;
            }
            else if (selectedTender.isMealExchange() && cart.meal_ex_swipes == 0)
            {
                cart.cash_eq_swipes = 0;
                cart.meal_ex_swipes = 1;
            }
            else if (!selectedTender.isCashEqOrMealEx())
            {
                cart.cash_eq_swipes = 0;
                cart.meal_ex_swipes = 0;
                cart.ct_id2 = 0;
                cart.tender2_subtotal = 0;
            }

            int grandTotal = cart.grand_total;

            if (selectedTender.isCashEQ() && cart.cash_eq_swipes > 0)
            {
                tenderCountLabel.setText("Number of " + selectedTender.name);
                tenderCountValue.setText("" + cart.cash_eq_swipes);

                // The amount is capped at the grand total: cash_eq_total 1000 with grand_total 800
                // shows 800.
                int amount = cart.cash_eq_total;
                if (amount > cart.grand_total)
                    amount = cart.grand_total;

                String meAmount = "";
                if (amount > 0)
                    meAmount = AppLog.formatMoney(amount);

                cashEqValueText.setText(meAmount);
                cashEqValueText.setVisibility(View.VISIBLE);
                cashEqValueText.setTextColor(ThemeUtils.getPrimaryTextColor());

                // The swipe count and remainder rows appear only when one swipe's value is below
                // the grand total. A value of 800 with a total of 1250 shows them; a value of 1500
                // hides them.
                cashEqRow.setVisibility((selectedTender.cash_eq_value >= cart.grand_total ? View.GONE : View.VISIBLE));
                secondaryCashRow.setVisibility((selectedTender.cash_eq_value >= cart.grand_total ? View.GONE : View.VISIBLE));
            }
            else if (selectedTender.isMealExchange())
            {
                tenderCountLabel.setText("Number of " + selectedTender.name);
                tenderCountValue.setText("" + cart.meal_ex_swipes);

                int amount = cart.meal_ex_total;
                String meAmount = "";
                if (amount > 0)
                    meAmount = AppLog.formatMoney(amount);

                cashEqValueText.setText(meAmount);
                cashEqValueText.setVisibility(View.VISIBLE);
                cashEqValueText.setTextColor(ThemeUtils.getMealExchangeColor());

                cashEqRow.setVisibility(View.GONE);
                secondaryCashRow.setVisibility(View.GONE);
            }
            else
            {
                cashEqRow.setVisibility(View.GONE);
                secondaryCashRow.setVisibility(View.GONE);
                tenderCountLabel.setText("");
                tenderCountValue.setText("");
                cashEqValueText.setText("");
                cashEqValueText.setTextColor(ThemeUtils.getPrimaryTextColor());
                cashEqValueText.setVisibility(View.GONE);
            }

            // Swipe tenders pick the first secondary tender as the remainder payer when none is
            // set.
            if (selectedTender.isCashEqOrMealEx() && cart.ct_id2 == 0)
                if (secondaryTenders.size() > 0)
                    cart.ct_id2 = secondaryTenders.get(0).ct_id;

            if (selectedTender.isCashEqOrMealEx() && cart.ct_id2 != 0)
            {
                secondaryCashRow.setVisibility(View.VISIBLE);

                Tender secondaryTender = null;

                // Positive ids are real tenders. Negative ids are the saved-card pseudo tenders,
                // rebuilt here with their card names.
                if (cart.ct_id2 > 0)
                    secondaryTender = AppSession.getInstance().getTenderForLocation(AppSession.getInstance().getCurrentLocation(), cart.ct_id2);

                /*------------ NON TRADITIONAL TENDERS ------------*/
                else if (cart.ct_id2 < 0)
                {
                    // Credit Card (swipe)
                    secondaryTender = new Tender();
                    secondaryTender.ct_id = cart.ct_id2;
                    secondaryTender.locationid = AppSession.getInstance().getCurrentLocation().locationid;
                    secondaryTender.campusid = currentUser.campusid;

                    // -1 stands for the first saved card and -2 for the second, matching
                    // buildTenderList.
                    if (cart.ct_id2 == -1)
                        secondaryTender.name = AppLog.getCardBrand(currentUser.creditcard_1_type) + " ****" + currentUser.creditcard_1_last4;
                    else if (cart.ct_id2 == -2)
                        secondaryTender.name = AppLog.getCardBrand(currentUser.creditcard_2_type) + " ****" + currentUser.creditcard_2_last4;
                }
                /*-------------------------------------------------*/

                if (secondaryTender != null)
                    secondaryTenderText.setText(secondaryTender.name);
                else
                    secondaryTenderText.setText("");
            }

            // Row visibility is settled by tender2_subtotal: with no remainder the row is hidden,
            // overriding the earlier calls.
            if (selectedTender.isCashEqOrMealEx() && cart.tender2_subtotal > 0)
            {
                tender2AmountText.setText(AppLog.formatMoney(cart.tender2_subtotal));
                tender2AmountText.setVisibility(View.VISIBLE);
                secondaryCashRow.setVisibility(View.VISIBLE);
            }
            else
            {
                tender2AmountText.setText("");
                tender2AmountText.setVisibility(View.GONE);
                secondaryCashRow.setVisibility(View.GONE);
            }

            applyIconTints();
        }
        else
            tenderNameText.setText("Tender Type");

    }

    /**
     * With scheduling, the date row shows the stored date's display text, or falls back to the
     * first slot and writes it into the cart. With no slots it shows AppLog's today label.
     * selectedDateIndex is reset to 0 first, and the lookup moves it to a matching slot.
     */
    public void updateDateSection()
    {
        Location2 currentLocation = AppSession.getInstance().getCurrentLocation();

        if (isSchedulingEnabled())
        {
            dateRow.setVisibility(View.VISIBLE);

            selectedDateIndex = 0;
            String date = AppLog.getTodayLabel();

            if (currentLocation.menu_date_slots.size() > 0)
            {
                date = getTargetDateLocal();

                if (date == null || date.length() == 0)
                {
                    MenuDateSlot slot = currentLocation.menu_date_slots.get(selectedDateIndex);
                    date = slot.date_display;
                    currentLocation.cart.setTargetDate(slot.date_local);
                }
                else
                    date = getDateDisplayForLocal(date);
            }

            dateText.setText(date);
            updateDateAccessibility();
        }
        else
            dateRow.setVisibility(View.GONE);
    }

    public final void showBannerMessage() {
        // Shows the cart's banner message when it is not empty.
        if (AppSession.getInstance().getCurrentLocation() != null && AppSession.getInstance().getCurrentLocation().cart != null && !AppSession.getInstance().getCurrentLocation().cart.banner_message.equalsIgnoreCase(""))
            AppLog.showBanner(AppSession.getInstance().getCurrentLocation().cart.banner_message);
    }

    public void showDatePicker() {
        Location2 currentLocation = AppSession.getInstance().getCurrentLocation();
        if (currentLocation != null) {
            if (currentLocation.menu_date_slots != null && currentLocation.menu_date_slots.size() > 0) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                List<MenuDateSlot> list = currentLocation.menu_date_slots;

                // Row i of the dialog is slot i, so onDateSelected can index menu_date_slots
                // directly.
                String[] dateLabels = new String[list.size()];

                for (int i = 0; i < list.size(); i++) {
                    MenuDateSlot slot = list.get(i);

                    dateLabels[i] = slot.date_display;
                }

                View title = LayoutInflater.from(this).inflate(LayoutIds.a0, null);
                TextView titleText = title.findViewById(ResourceIds2.k9);

                titleText.setTypeface(ThemeUtils.getPrimaryFont());
                titleText.setTextColor(ThemeUtils.getPrimaryTextColor());
                titleText.setText("SELECT DATE");

                builder.setCustomTitle(title).setItems(dateLabels, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        onDateSelected(which);
                    }
                });

                builder.create();
                builder.show();
            }
        }
    }

    public void showPickupSpotPicker() {
        Location2 currentLocation = AppSession.getInstance().getCurrentLocation();
        if (currentLocation == null || currentLocation.pickup_spots == null || currentLocation.pickup_spots.size() <= 0) {
            AppLog.showError("No pickup spots configured");

        } else {
            // The list is sorted before the names are built, so a row index matches the sorted
            // list that selectPickupSpot reads.
            currentLocation.sortPickupSpotList();

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            List<PickupSpot> list = currentLocation.pickup_spots;

            String[] spotNames = new String[list.size()];

            for (int i = 0; i < list.size(); i++) {
                PickupSpot spot = list.get(i);

                spotNames[i] = spot.name;
            }

            View title = LayoutInflater.from(this).inflate(LayoutIds.a0, null);
            TextView titleText = title.findViewById(ResourceIds2.k9);

            titleText.setTypeface(ThemeUtils.getPrimaryFont());
            titleText.setTextColor(ThemeUtils.getPrimaryTextColor());
            titleText.setText(location.getDeliveryName().toUpperCase());

            builder.setCustomTitle(title).setItems(spotNames, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    selectPickupSpot(which);
                }
            });

            builder.create();
            builder.show();
        }
    }

    public void showPendingOrderDialog(Order order)
    {
        // Returns at once while a pending order dialog is already marked as shown.
        if (pendingOrderShown)
            return;

        pendingOrderShown = true;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(LayoutIds.N, null);
        dialogBuilder.setView(dialogView);

        TextView orderNumber = dialogView.findViewById(ResourceIds2.O9);
        orderNumber.setText("PENDING ORDER #" + order.getOrderNumberString());
        orderNumber.setTypeface(ThemeUtils.getPrimaryFont());

        String pickupTimeDisplay = String.format("Pickup: %s at %s", AppLog.formatDate(order.preferred_datetime), AppLog.formatTimeShort(order.preferred_datetime));
        TextView pickupTime = dialogView.findViewById(ResourceIds2.u3);
        pickupTime.setText(pickupTimeDisplay);
        pickupTime.setTypeface(ThemeUtils.getPrimaryFont());

        String itemString = "";

        // At most the first five item names are joined with bullets; an order with seven items
        // lists five.
        for (int i = 0; i < order.items.size() && i < 5; i++) {
            OrderItem item = order.items.get(i);
            if (i > 0)
                itemString += " \u2022 ";
            itemString = itemString + item.name;
        }

        TextView items = dialogView.findViewById(ResourceIds2.H3);
        items.setText(itemString);
        items.setTypeface(ThemeUtils.getPrimaryFont());

        TextView message = dialogView.findViewById(ResourceIds2.h1);
        message.setText("You currently have a pending order.\nWould you like to place an additional order?");
        message.setTypeface(ThemeUtils.getSecondaryFont());

        // CONTINUE keeps the cart and stays. BACK clears the cart and returns home.
        dialogBuilder.setPositiveButton("CONTINUE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setNegativeButton("BACK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                AppSession.getInstance().getCurrentLocation().cart
                        .clearCart();
                openOrderScreenFallback();
            }
        });

        final AlertDialog dialog = dialogBuilder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ThemeUtils.getAltTextColor());
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ThemeUtils.getPrimaryTextColor());
            }
        });

        dialog.show();
    }

    public void showOrderTypePicker()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // The row index is passed straight through as the fulfillment type, so the rows must stay
        // in the order of the FulfillmentType ordinals compared elsewhere.
        String[] typeNames = new String[2];
        typeNames[0] = "PICKUP";
        typeNames[1] = "DELIVERY";

        Location2 currentLocation = AppSession.getInstance().getCurrentLocation();

        if (currentLocation != null)
        {
            if (currentLocation.delivery_descriptive_name_override != null && currentLocation.delivery_descriptive_name_override.length() > 0)
                typeNames[1] = currentLocation.delivery_descriptive_name_override.toUpperCase();
        }

        View title = LayoutInflater.from(this).inflate(LayoutIds.a0, null);
        TextView titleText = title.findViewById(ResourceIds2.k9);
        titleText.setTypeface(ThemeUtils.getPrimaryFont());
        titleText.setTextColor(ThemeUtils.getPrimaryTextColor());
        titleText.setText("SELECT A TYPE");

        builder.setCustomTitle(title).setItems(typeNames,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        selectOrderType(which, true);
                    }
                });

        builder.create();
        builder.show();
    }

    public final void showPickupTimeDialog()
    {
        // can't schedule, even for ASAP
        final Location2 location = AppSession.getInstance().getCurrentLocation();
        if (location == null || location.allow_scheduling_orders == 0)
            return;
        // With no time slots the user gets an error instead of the time dialog.
        if (location.menu_time_slots == null || location.menu_time_slots.size() == 0)
        {
            AppLog.showError("Setting your pick up time is currently unavailable");
            return;
        }

        // The dialog receives whether the chosen date is still valid.
        boolean timeOK = isTargetDateValid();
        Dialog timeDialog = new OrderTimeDialog(this, location, true, timeOK);
        timeDialog.show();

        // After the time dialog closes, the whole screen is redrawn from the session.
        timeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                reloadLocation(location);
            }
        });

    }

    public final void reloadLocation(Location2 location)
    {
        // Redraws from the session; the passed location is not read here.
        updateCheckoutViews();
    }

    public void showSpecialCommentDialog() {

        final Location2 currentLocation = AppSession.getInstance().getCurrentLocation();
        if (currentLocation == null)
            return;

        boolean commentRequired = currentLocation.special_comment_required == 1;
        String text = currentLocation.special_comment_instructions;

        // Delivery uses the delivery instructions and the delivery required flag.
        if (isDeliveryFulfillment()) {
            text = location.special_comment_instructions_delivery;
            commentRequired = location.special_comment_required_delivery == 1;
        }

        String placeholder = "Enter Text (Optional)";

        if (text != null && (text.length() > 0 || commentRequired))
        {
            if (text.length() <= 0)
                text = "";

            // The placeholder says Required only when the location's general required flag is set.
            if (currentLocation.special_comment_required == 1)
                placeholder = "Enter Text (Required)";
        }
        else
            text = "";

        // A null cart comment becomes empty so the edit field can be filled from it.
        if (currentLocation.cart.special_comment == null)
            currentLocation.cart.special_comment = "";

        LayoutInflater factory = LayoutInflater.from(this);
        final View dialogView = factory.inflate(LayoutIds.U, null);

        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setView(dialogView);

        TextView textView = dialogView.findViewById(ResourceIds2.X8);
        textView.setText(text);
        textView.setTypeface(ThemeUtils.getPrimaryFont());
        textView.setTextColor(ThemeUtils.getPrimaryTextColor());

        final EditText commentEdit = dialogView.findViewById(ResourceIds2.w2);
        commentEdit.setHint(placeholder);
        commentEdit.setText(currentLocation.cart.special_comment);
        commentEdit.setTypeface(ThemeUtils.getPrimaryFont());
        commentEdit.setTextColor(ThemeUtils.getPrimaryTextColor());

        ViewAnimations.enableFocusHighlight(commentEdit);
        ViewAnimations.setCursorColor(commentEdit, ThemeUtils.getAccentColor());

        // Done always saves the typed text, even empty, and refreshes the row.
        alert.setPositiveButton("Done",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        currentLocation.cart.special_comment = commentEdit.getText().toString();
                        updateSpecialCommentSection();
                        dialog.dismiss();
                    }
                }).setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });

        final AlertDialog alertDialog = alert.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ThemeUtils.getAccentColor());
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ThemeUtils.getDisabledColor());
            }
        });

        commentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int keyCode,
                                          KeyEvent event) {
                boolean handled = false;
                if (keyCode == EditorInfo.IME_ACTION_DONE || keyCode == EditorInfo.IME_ACTION_SEND) {
                    AppLog.logDebug("done addCommentEditText clicked");

                    // The keyboard action saves only non-empty text, then closes the dialog either
                    // way.
                    if (commentEdit.getText().toString().length() > 0)
                    {
                        currentLocation.cart.special_comment = commentEdit.getText().toString();
                        updateSpecialCommentSection();
                    }
                    alertDialog.dismiss();
                    handled = true;
                }
                return handled;
            }
        });

        commentEdit.setFocusable(true);
        commentEdit.requestFocus();
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alertDialog.show();
    }

    /**
     * Decides which tender rows show at all, before updateTenderSection fills them in.
     */
    public final void updateTenderRowVisibility() {

        if (AppSession.getInstance().getCurrentLocation().hasFeatureWithKey("FEA_LOC_CHECKOUT_FREE_ITEMS_NOPAYMENTDETAILS"))
        {
            mealPlanRow.setVisibility(View.GONE);
            secondaryCashRow.setVisibility(View.GONE);
            cashEqRow.setVisibility(View.GONE);
            return;
        }

        if (AppSession.getInstance().getCurrentUser().payment_method_default == 0 && AppSession.getInstance().getCurrentUser().has_mealplancard == 1)
        {
            int selectedTenderId = AppSession
                    .getInstance()
                    .getSelectedTenderId(
                            AppSession.getInstance().getCurrentLocation().locationid);

            Tender selectedTender = AppSession.getInstance().getTenderForLocation(
                    AppSession.getInstance().getCurrentLocation(), selectedTenderId);

            // Swipe and remainder rows show only for a cash-equivalent or meal exchange tender.
            if (selectedTender != null && selectedTender.isCashEqOrMealEx())
            {
                secondaryCashRow.setVisibility(View.VISIBLE);
                cashEqRow.setVisibility(View.VISIBLE);
            }
            else
            {
                cashEqRow.setVisibility(View.GONE);
                secondaryCashRow.setVisibility(View.GONE);
            }

            mealPlanRow.setVisibility(View.VISIBLE);

            // With this flag and exactly one tender there is nothing to choose, so the tender rows
            // hide.
            if (FeatureFlags.hasFeatureWithKey("FEA_CHECKOUT_HIDETENDERSELECT_IFONLYONE")) {
                if (tenders != null && tenders.size() == 1) {
                    mealPlanRow.setVisibility(View.GONE);
                    cashEqRow.setVisibility(View.GONE);
                    secondaryCashRow.setVisibility(View.GONE);
                }
            }

        }
        else
        {
            mealPlanRow.setVisibility(View.GONE);
            secondaryCashRow.setVisibility(View.GONE);
            cashEqRow.setVisibility(View.GONE);
        }
    }

    public void setupAccessibility() {
        if (!ViewHelper.isAccessibilityEnabled(getApplicationContext()))
            return;

        // Only runs when accessibility is on; the title's description then states the number of
        // items in the cart.
        ViewHelper.showKeyboard(confirmTitleText, this);
        Location2 currentLocation = AppSession.getInstance().getCurrentLocation();
        if (currentLocation != null)
        {
            Cart locationCart = currentLocation.cart;
            if (locationCart != null)
            {
                List<CartItem> cartItems = locationCart.items;
                if (cartItems != null) {
                    int count = cartItems.size();

                    String label = "Confirm your order. You have " + count + " "
                            + (count == 1 ? "item" : "items") + " in your cart";
                    ViewHelper.setDescription(confirmTitleText, label);
                }
            }
        }

        // Values hidden from accessibility are read through their labels, which
        // updateAccessibilityLabels combines.
        ViewHelper.setHiddenFromAccessibility(readyLabel);
        ViewHelper.setHiddenFromAccessibility(footerLayout);

        ViewHelper.setDescription(upsellButton, "Add this item to your order");

        ViewHelper.setHiddenFromAccessibility(subtotalValue);
        ViewHelper.setHiddenFromAccessibility(mealplanDiscountValue);
        ViewHelper.setHiddenFromAccessibility(creditValue);
        ViewHelper.setHiddenFromAccessibility(taxValue);
        ViewHelper.setHiddenFromAccessibility(serviceFeeValue);
        ViewHelper.setHiddenFromAccessibility(serviceFeeTaxValue);
    }

    public final void retryCartLoad()
    {
        // The redraw sets the confirm button text, so the retry label is written afterwards to
        // keep it.
        updateCheckoutViews();
        confirmButton.setText(retryLabel);
    }

    public void updateAccessibilityLabels() {
        // Each label's description joins its own text with its value, so one announcement covers
        // both.
        ViewHelper.setDescription(readyTimeValue, "Your order will be ready for pickup in approximately  " + cart.pickup_time_max + " minutes.");
        ViewHelper.setDescription(footerFirstText, AppLog.getTextValue(footerFirstText) + " " + AppLog.getTextValue(subtotalValue));
        ViewHelper.setDescription(mealplanDiscountLabel, AppLog.getTextValue(mealplanDiscountLabel) + " " + AppLog.getTextValue(mealplanDiscountValue));
        ViewHelper.setDescription(creditLabel, AppLog.getTextValue(creditLabel) + " " + AppLog.getTextValue(creditValue));
        ViewHelper.setDescription(taxLabel, AppLog.getTextValue(taxLabel) + " " + AppLog.getTextValue(taxValue));
        ViewHelper.setDescription(serviceFeeLabel, AppLog.getTextValue(serviceFeeLabel) + " " + AppLog.getTextValue(serviceFeeValue));
        ViewHelper.setDescription(serviceFeeTaxLabel, AppLog.getTextValue(serviceFeeTaxLabel) + " " + AppLog.getTextValue(serviceFeeTaxValue));
        ViewHelper.setDescription(totalValue, AppLog.getTextValue(totalValue));

        // For a visible spot row the description names the chosen spot, or explains how to choose
        // one.
        if (pickupSpotRow.getVisibility() == View.VISIBLE) {
            String label = getPickupLocationLabel();
            String description = getSelectedPickupSpotDescription();

            String dropOffName;
            if (location.delivery_descriptive_name_override != null && location.delivery_descriptive_name_override.length() > 0)
                dropOffName = location.delivery_descriptive_name_override;
            else
                dropOffName = "drop off";

            String text = getSelectedPickupSpotIndex() >= 0
                    ? "Currently selected " + dropOffName + " is " + label + " ; " + description
                    : "You have not yet selected a " + dropOffName
                    + " location. Double tap to make a selection.";
            ViewHelper.setDescription(pickupSpotRow, text);
        }
    }

    public void onDateSelected(int index) {
        // A chosen date is written into the cart and a recalculation follows.
        this.selectedDateIndex = index;
        Location2 currentLocation = AppSession.getInstance().getCurrentLocation();
        if (currentLocation != null) {
            MenuDateSlot slot = currentLocation.menu_date_slots.get(this.selectedDateIndex);
            if (slot != null) {
                dateText.setText(slot.date_display);
                currentLocation.cart.setTargetDate(slot.date_local);
                refreshCart();
                updateDateAccessibility();
            }
        }
    }

    public void updateDateAccessibility() {

        String label = "Select date." + " Current selection is: " + AppLog.getTextValue(dateText);
        // When an order type label exists, it is worked into the spoken date prompt.
        if (orderTypeText != null && orderTypeText.getText() != null && AppLog.getTextValue(orderTypeText).length() > 0)
            label = "Select " + AppLog.getTextValue(orderTypeText) + " date." + " Current selection is: " + AppLog.getTextValue(dateText);

        ViewHelper.setDescription(dateText, label);
    }

    public final void loadLocationImage() {

        try {

            currentUser = AppSession.getInstance().getCurrentUser();
            location = AppSession.getInstance().getCurrentLocation();

            // Returns without loading when there is no user, no location or an empty icon URL.
            if (currentUser == null || location == null || location.getIconImageUrl().equalsIgnoreCase("")) {
                return;
            }

            RequestCreator request = null;

            // Open (or testable/scheduled) locations get the plain image; others are drawn greyed out.
            if ((location.is_currently_takeout_open == 1 && location.test_mode == 0) || location.isTestingWithFreeOrders() ||
                    (cart != null && !AppLog.isEmpty(cart.getTargetDate()) && location.scheduling_orders_days_ahead > 0) ||
                    (location.is_currently_takeout_open == 1 && location.isTestingWithLivePayments() && currentUser.isUserAdmin())) {

                request = Picasso.get()
                        .load(location.getIconImageUrl())
                        .transform(new IconTransformation(1, true));
            } else {
                if (location != null)
                    request = Picasso.get()
                            .load(location.getIconImageUrl())
                            .transform(new GrayscaleTransformation())
                            .transform(new IconTransformation(1, true));
                else
                    return;
            }

            // The greyscale or plain request is drawn into the header image; any failure is only
            // logged.
            request.into(locationImage);
        } catch (Exception e) {
            AppLog.logDebug(e.getMessage());
        }
    }

    public final void showPunchCardRewardDialog()
    {
        // A reward already being redeemed is removed first, which recalculates the cart. The list
        // of choices is then shown as usual.
        if (cart.redeem_punchid > 0)
        {
            onRewardRemoved();
        }

        if (cart.punch_cards_redeemable == null || cart.punch_cards_redeemable.size() == 0)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        String[] rewardNames = new String[cart.punch_cards_redeemable.size()];

        for (int i = 0; i < cart.punch_cards_redeemable.size(); i++)
            rewardNames[i] = cart.punch_cards_redeemable.get(i).name;

        View title = LayoutInflater.from(this).inflate(LayoutIds.a0, null);
        TextView titleText = title.findViewById(ResourceIds2.k9);

        titleText.setTypeface(ThemeUtils.getPrimaryFont());
        titleText.setTextColor(ThemeUtils.getPrimaryTextColor());
        titleText.setText("SELECT REWARD");

        builder.setCustomTitle(title).setItems(rewardNames,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        int selectedreward = which;

                        // An index past the end of the list falls back to the first reward.
                        if (which >= cart.punch_cards_redeemable.size())
                            selectedreward = 0;

                        PunchCard card = cart.punch_cards_redeemable.get(selectedreward);
                        // The chosen card's punchid goes onto the cart and a recalculation applies
                        // it.
                        cart.redeem_punchid = card.punchid;
                        refreshCart();
                        AppLog.showMessage("Applying " + card.name + " Reward");
                    }
                });

        builder.create();
        builder.show();
    }

    public void selectOrderType(int fulfillmentType, boolean performUpdate) {
        // Stores the type and always recalculates, whatever performUpdate says.
        AppSession.getInstance().setFulfillmentType(fulfillmentType);
        updateOrderTypeDisplay(fulfillmentType, true);
    }

    public final void buildTenderList() {
        if (tenders == null || location == null)
            return;

        secondaryTenders = new ArrayList<>();

        for (int i = 0; i < tenders.size(); i++) {
            Tender tender = tenders.get(i);

            if (tender == null)
                continue;

            if (tender.isCashEqOrMealEx())
                continue;

            secondaryTenders.add(tender);
        }

        // Either flag leaves out the saved-card pseudo tenders.
        if (FeatureFlags.hasFeatureWithKey("FEA_DISABLE_SECONDARY_TENDER_CREDITCARD") || location.hasFeatureWithKey("FEA_LOC_DISABLE_SECONDARY_TENDER_CREDITCARD"))
            return;
        User currentUser = AppSession.getInstance().getCurrentUser();

        // Each saved card becomes a pseudo tender with a negative ct_id: -1 for the first card and
        // -2 for the second.
        if (currentUser != null && currentUser.has_creditcard_1 == 1) {
            Tender cardTender = new Tender();
            cardTender.name = AppLog.getCardBrand(currentUser.creditcard_1_type) + " ****" + currentUser.creditcard_1_last4;
            cardTender.ct_id = -1;
            cardTender.locationid = AppSession.getInstance().getCurrentLocation().locationid;
            cardTender.campusid = currentUser.campusid;

            secondaryTenders.add(cardTender);
        }

        if (currentUser != null && currentUser.has_creditcard_2 == 1) {
            Tender cardTender = new Tender();
            cardTender.name = AppLog.getCardBrand(currentUser.creditcard_2_type) + " ****" + currentUser.creditcard_2_last4;
            cardTender.ct_id = -2;
            cardTender.locationid = AppSession.getInstance().getCurrentLocation().locationid;
            cardTender.campusid = currentUser.campusid;
            secondaryTenders.add(cardTender);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLog.logDebug("onpause checkout activity");

        // Unregisters all ten receivers registered in onResume, so no broadcast reaches the screen
        // while paused.
        LocalBroadcastManager
                .getInstance(CheckoutActivity.this)
                .unregisterReceiver(cartUpdatedReceiver);

        LocalBroadcastManager
                .getInstance(CheckoutActivity.this)
                .unregisterReceiver(cartFailedReceiver);

        LocalBroadcastManager
                .getInstance(CheckoutActivity.this)
                .unregisterReceiver(promoSuccessReceiver);

        LocalBroadcastManager
                .getInstance(CheckoutActivity.this)
                .unregisterReceiver(promoFailedReceiver);
        LocalBroadcastManager
                .getInstance(CheckoutActivity.this)
                .unregisterReceiver(cartCallReceiver);
        LocalBroadcastManager
                .getInstance(CheckoutActivity.this)
                .unregisterReceiver(locationsUpdatedReceiver);

        LocalBroadcastManager
                .getInstance(CheckoutActivity.this)
                .unregisterReceiver(checkoutUserReceiver);

        LocalBroadcastManager
                .getInstance(CheckoutActivity.this)
                .unregisterReceiver(targetTimeReceiver);

        LocalBroadcastManager
                .getInstance(CheckoutActivity.this)
                .unregisterReceiver(targetDateReceiver);

        LocalBroadcastManager
                .getInstance(CheckoutActivity.this)
                .unregisterReceiver(pickupTypeReceiver);

        Analytics.complete(AnalyticsEvent.CHECKOUT_SCREEN);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        Analytics.start(AnalyticsEvent.CHECKOUT_SCREEN);
        adapterLocked = false;

        currentUser = AppSession.getInstance().getCurrentUser();
        location = AppSession.getInstance().getCurrentLocation();
        cafeteria = AppSession.getInstance().getCurrentCafeteria();

        // With no user, onResume returns before any receiver is registered.
        if (currentUser == null)
        {
            return;
        }
        else if (cafeteria != null && location != null)
        {
            cart = location.cart;
        }

        // Seven receivers are removed first, so registering them below does not add them a second
        // time.
        try {
            LocalBroadcastManager
                    .getInstance(CheckoutActivity.this)
                    .unregisterReceiver(cartUpdatedReceiver);

            LocalBroadcastManager
                    .getInstance(CheckoutActivity.this)
                    .unregisterReceiver(cartFailedReceiver);

            LocalBroadcastManager
                    .getInstance(CheckoutActivity.this)
                    .unregisterReceiver(promoSuccessReceiver);

            LocalBroadcastManager
                    .getInstance(CheckoutActivity.this)
                    .unregisterReceiver(promoFailedReceiver);
            LocalBroadcastManager.getInstance(CheckoutActivity.this).unregisterReceiver(
                    cartCallReceiver);

            LocalBroadcastManager
                    .getInstance(CheckoutActivity.this)
                    .unregisterReceiver(targetTimeReceiver);

            LocalBroadcastManager
                    .getInstance(CheckoutActivity.this)
                    .unregisterReceiver(targetDateReceiver);
        } catch (Exception e) {
            AppLog.logException(e);
            AppLog.logDebug("exception unregistering in order menu activty");
        }

        // The ten registrations pair with the unregisters in onPause.
        LocalBroadcastManager.getInstance(CheckoutActivity.this).registerReceiver(cartUpdatedReceiver,
                new IntentFilter("calculatecart"));

        LocalBroadcastManager.getInstance(CheckoutActivity.this).registerReceiver(cartFailedReceiver,
                new IntentFilter("calculatecart_FAILED"));

        LocalBroadcastManager.getInstance(CheckoutActivity.this).registerReceiver(promoSuccessReceiver,
                new IntentFilter("validatepromocodeonetime"));

        LocalBroadcastManager.getInstance(CheckoutActivity.this).registerReceiver(promoFailedReceiver,
                new IntentFilter("validatepromocodeonetime_FAILED"));

        LocalBroadcastManager.getInstance(CheckoutActivity.this).registerReceiver(cartCallReceiver,
                new IntentFilter("notification_call_cart_api"));

        LocalBroadcastManager.getInstance(CheckoutActivity.this).registerReceiver(locationsUpdatedReceiver, new IntentFilter("notification_mediator_locationscafeteria_updated"));
        LocalBroadcastManager.getInstance(CheckoutActivity.this).registerReceiver(checkoutUserReceiver, new IntentFilter("notification_mediator_user_updated"));

        LocalBroadcastManager.getInstance(CheckoutActivity.this).registerReceiver(targetTimeReceiver, new IntentFilter("notification_server_updated_outdated_target_time"));
        LocalBroadcastManager.getInstance(CheckoutActivity.this).registerReceiver(targetDateReceiver, new IntentFilter("notification_server_updated_outdated_target_date"));

        LocalBroadcastManager.getInstance(CheckoutActivity.this).registerReceiver(pickupTypeReceiver, new IntentFilter("notification_list_selection_updated"));

        currentUser = AppSession.getInstance().getCurrentUser();
        currentCampus = AppSession.getInstance().getCurrentCampus();
        location = AppSession.getInstance().getCurrentLocation();
        cafeteria = AppSession.getInstance().getCurrentCafeteria();

        if (location == null || cafeteria == null || currentUser == null)
            return;

        if (location.cart == null || location.cart.items == null)
            return;

        cart = location.cart;

        if (cart.items.size() == 0) {
            onBackPressed();
            return;
        }

        // Items are copied before the adapter is built from them.
        loadCartItems();
        updateCheckoutViews();

        cartAdapter = new CartAdapter(this, cartItems, adapterLocked);
        itemListView.setAdapter(cartAdapter);
        cartAdapter.notifyDataSetChanged();

        try {
            Location2 currentLocation = AppSession.getInstance().getCurrentLocation();

            Cafeteria cafeteria = null;
            if (currentLocation != null)
                cafeteria = DataStore.getCafeteria(currentLocation.cafeteriaid);

            // The confirm button hides when ordering is off at the location or its cafeteria, or
            // when the cafeteria is missing.
            if (!(currentLocation.is_ordering_disabled == 1 || cafeteria == null || cafeteria.is_ordering_disabled == 1)) {
                confirmButton.setClickable(true);
                confirmButton.setVisibility(View.VISIBLE);
            } else {
                confirmButton.setClickable(false);
                confirmButton.setVisibility(View.GONE);
            }

        } catch (Exception e) {
        }

        // Order: row visibility, then the secondary list, then the tender section, then the
        // fulfillment check, and finally the cart calculation.
        updateTenderRowVisibility();
        buildTenderList();
        updateTenderSection();
        switchOrderTypeIfNeeded();

        ApiClient api;
        // ApiClient receives this activity only when the session asks for a home refresh, and the
        // flag is then cleared.
        if (!AppSession.getInstance().needsHomeRefresh)
            api = new ApiClient(null);
        else {
            api = new ApiClient(this);
            AppSession.getInstance().needsHomeRefresh = false;
        }

        api.calculateCart(AppSession.getInstance().getCurrentLocation());
    }

    @Override
    public void onBackPressed() {

        // Leaving a reorder clears its cart.
        if (fromReorder)
        {
            Location2 currentLocation = AppSession.getInstance().getCurrentLocation();
            if (currentLocation != null && currentLocation.cart != null) {
                currentLocation.cart.clearCart();
            }
        }

        // A failed calculation leaves the retry label, so going back fetches the menu again.
        if (AppLog.getButtonText(confirmButton).equals(retryLabel))
        {
            ApiClient api = new ApiClient(null);
            api.getMenuWithDefaultPayment(AppSession.getInstance().getCurrentLocation());
        }

        // finish follows so the screen closes with its own exit animation.
        super.onBackPressed();
        finish();
        overridePendingTransition(AnimIds.d, AnimIds.g);
    }

    public final BroadcastReceiver cartUpdatedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.logDebug("received callback from mCartUpdatedReceiver in checkout");
            // The redraw comes first, then items are reloaded and handed to the adapter, then the
            // banner, tender, date and image are refreshed.
            updateCheckoutViews();

            loadCartItems();

            cartAdapter.setItems(cartItems);
            cartAdapter.notifyDataSetChanged();

            showBannerMessage();
            updateTenderSection();
            updateTargetDateFromSlot();

            loadLocationImage();

            Location2 currentLocation = AppSession.getInstance().getCurrentLocation();

            // For campus card users at locations with this flag, the tender dialog opens once per
            // onCreate after a cart result.
            if (!campusTenderShown && currentUser != null && currentUser.has_mealplancard == 1 && currentUser.payment_method_default == 0 && currentLocation.hasFeatureWithKey("FEA_LOC_ALWAYS_SHOW_CAMPUS_TENDER_SELECT"))
            {

                campusTenderShown = true;
                showTenderSelectionDialog();
            }
        }
    };

    public final BroadcastReceiver cartFailedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.logDebug("received callback from mCartFailedReceiver in checkout");
            // The retry label is set, then an in-progress order may be offered.
            retryCartLoad();
            handleCartFailedIntent(intent);
        }
    };

    public final BroadcastReceiver cartCallReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.logDebug("received callback from mCartCallAPI in checkout");
            refreshCart();
        }
    };

    public final BroadcastReceiver pickupTypeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            AppSession.getInstance().getCurrentLocation();
            if (action.equals("notification_list_selection_updated")) {
                Bundle extras = intent.getExtras();
                String pickupTypeString = extras.getString("pickuptype");

                // The pickuptype extra arrives as text and is parsed into the fulfillment type.
                int pickupType = Integer.parseInt(pickupTypeString);

                AppSession.getInstance().setFulfillmentType(pickupType);

                updateOrderTypeDisplay(pickupType, false);
            }
        }
    };

    public final BroadcastReceiver locationsUpdatedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.logDebug("received callback from mLocationsUpdatedReceiver in checkout");
            loadLocationImage();
        }
    };

    public final BroadcastReceiver checkoutUserReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.logDebug("received callback from mCheckoutUserUpdatedReceiver in checkout");
            handleUserUpdated();
        }
    };

    public final BroadcastReceiver targetTimeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Location2 loc = AppSession.getInstance().getCurrentLocation();

            // The server corrected the target time: adopt its value and tell the user.
            if (intent.getAction().equals("notification_server_updated_outdated_target_time")
                    && loc != null && loc.cart != null) {
                // The server's time is stored on the cart, the screen is redrawn and the user is
                // told the new time.
                String serverTargetTime = intent.getExtras().getString("target_time_server");

                loc.cart.setTargetTime(serverTargetTime);
                reloadLocation(loc);

                AppLog.showError("Your pickup time was updated to " + AppLog.formatTime(serverTargetTime));
            }
        }

    };

    public final BroadcastReceiver targetDateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Location2 loc = AppSession.getInstance().getCurrentLocation();
            if (action
                    .equals("notification_server_updated_outdated_target_date")
                    && loc != null && loc.cart != null) {
                String serverTargetDate = intent.getExtras().getString("target_date_server");

                // The server's date is stored on the cart and the date row is refreshed.
                loc.cart.setTargetDate(serverTargetDate);
                updateTargetDateFromSlot();
            }
        }

    };

    public final BroadcastReceiver promoSuccessReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.logDebug("received callback from mPromoSuccessReceiver in checkout");
            AppLog.showMessage("Promo Applied");
            // The pending code is applied in upper case, then the cart is recalculated.
            cart.promo_code = pendingPromoCode.toUpperCase();
            refreshCart();
        }
    };

    public final BroadcastReceiver promoFailedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.logDebug("received callback from mPromoFailedReceiver in checkout");
            // A rejected code is forgotten so it is not applied later.
            pendingPromoCode = "";
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

        if (AppSession.getInstance().getCurrentLocation() == null)
            return;
        if (AppSession.getInstance().getCurrentLocation().cart == null)
            return;
        if (AppSession.getInstance().getCurrentLocation().cart.items == null)
            return;

        List<CartItem> items = AppSession.getInstance().getCurrentLocation().cart.items;

        if (items == null)
            return;

        // Positions past the items are ignored.
        if (pos >= items.size())
            return;

        // The same tap lock as the footer rows prevents a double open.
        if (itemClickLocked)
            return;

        itemClickLocked = true;

        AppSession.getInstance().setSelectedCartItem(items.get(pos));
        AppSession.getInstance().setSelectedMenuItem(AppSession.getInstance().getSelectedCartItem().menu_item);

        // A cart item without a menu item shows an error and releases the lock at once.
        if (AppSession.getInstance().getSelectedCartItem().menu_item == null) {
            AppLog.showError("Current cart item has no menu item object link");
            itemClickLocked = false;
            return;
        }

        AppSession.getInstance().getSelectedCartItem();
        Intent i = new Intent(CheckoutActivity.this, OrderDetailsActivity.class);

        i.putExtra("modifyingItem", true);

        startActivity(i);
        overridePendingTransition(AnimIds.e, AnimIds.f);

        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                itemClickLocked = false;
            }
        }, 1000);
    }
}
