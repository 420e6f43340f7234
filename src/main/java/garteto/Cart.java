package garteto;

import java.util.ArrayList;
import java.util.List;

// A location's cart: the items the user adds, the date and time the order is for, the user's
// checkout choices, and the totals the server calculates (Gson, field name = JSON key). Money in
// cents; ct_id2 is the second tender (-1 and -2 are the user's saved cards).
public class Cart {
    public List<CartItem> items = new ArrayList<>();
    // "yyyy-MM-dd" and "HH:MM"; "" is today and as soon as possible.
    private String target_date = "";
    private String target_time = "";
    public int pickup_time_min;
    public int pickup_time_max;
    public int pickupspotid;
    public String special_comment = "";
    public String promo_code = "";
    public String code_description = "";
    public String campaign_title = "";
    public String campaign_description = "";
    public String banner_message = "";
    public List<CheckoutSelectChoice> checkout_select_choices = new ArrayList<>();
    public int ct_id2;
    public long reorderid;
    public int upsell_upsellid;
    public int upsell_variantid;
    public int upsell_itemid;
    public String upsell_message = "";
    public long redeem_punchid;
    public PunchCard redeem_punch_card;
    public List<PunchCard> punch_cards_earning = new ArrayList<>();
    public List<PunchCard> punch_cards_redeemable = new ArrayList<>();
    public boolean meal_exchange_applied;
    public int subtotal;
    public int subtotal_tax;
    public int servicefee;
    public int servicefee_tax;
    public int mealplan_discount;
    public int credit_total;
    public int promo_credit_total;
    public int campaign_credit_total;
    public int punchcard_credit_total;
    public int cash_eq_total;
    public int cash_eq_swipes;
    public int meal_ex_total;
    public int meal_ex_swipes;
    public int tender2_subtotal;
    public int grand_total;
    public int points_base_order_per_dollar;
    public int points_base_order;
    public int points_bonus_location;
    public int points_bonus_tender;
    public int multiplier_promo;
    public int points_multiplier_promo;
    public int points_bonus_promo;
    public int points_bonus_items;
    public int points_bonus_values;
    public int points_bonus_reorder;
    public int points_bonus_consecutivedays;
    public int points_total;

    public String getTargetDate() {
        return target_date == null ? "" : target_date;
    }

    // The date is also the session's, which the next location's cart starts with.
    public void setTargetDate(String targetDate) {
        target_date = targetDate == null ? "" : targetDate;
        AppSession.getInstance().targetDate = target_date;
    }

    public String getTargetTime() {
        return target_time == null ? "" : target_time;
    }

    public void setTargetTime(String targetTime) {
        target_time = targetTime == null ? "" : targetTime;
        AppSession.getInstance().targetTime = target_time;
    }

    // The default choice of each of the location's checkout select boxes the user has not answered.
    public void initializeDefaultCheckoutBoxChoices(Location2 location) {
        for (CheckoutSelectBox box : location.checkout_select_boxes) {
            boolean answered = false;
            for (CheckoutSelectChoice choice : checkout_select_choices) {
                answered |= choice.boxid == box.boxid;
            }
            for (CheckoutSelectChoice choice : box.checkout_select_choices) {
                if (!answered && choice.is_default == 1) {
                    checkout_select_choices.add(choice);
                }
            }
        }
    }

    // Whether an item of the cart is a meal exchange item.
    public void setMealExchangeAppliedFlagFromItems() {
        meal_exchange_applied = false;
        for (CartItem item : items) {
            meal_exchange_applied |= item.menu_item != null && item.menu_item.meal_exchange == 1;
        }
    }

    // The subtotal from the items and their options, before the server calculates the cart.
    public void calculateSubtotalManually() {
        subtotal = 0;
        for (CartItem item : items) {
            subtotal += item.getPrice();
        }
    }

    // Empties the cart once its order is placed; the date and time stay.
    public void clearCart() {
        items.clear();
        checkout_select_choices.clear();
        special_comment = "";
        promo_code = "";
        code_description = "";
        reorderid = 0;
        redeem_punchid = 0;
        redeem_punch_card = null;
        upsell_upsellid = 0;
        upsell_variantid = 0;
        upsell_itemid = 0;
        upsell_message = "";
        subtotal = 0;
        grand_total = 0;
    }
}
