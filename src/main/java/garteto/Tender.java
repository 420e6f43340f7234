package garteto;

// A way to pay the campus takes at a location (locationid 0: at every location), as the menu lists
// it (Gson, field name = JSON key). cash_eq_value is what one swipe is worth, in cents.
public class Tender {
    public int ct_id;
    public int locationid;
    public int campusid;
    public String name = "";
    public String qp_tender_type = "";
    public int is_hidden;
    public int currently_available = 1;
    public int point_bonus;
    public int istaxable;
    public int cash_eq_value;
    public int cash_eq_max_swipes;
    // 1: a swipe pays for one meal exchange item.
    public int meal_exchange;

    // A swipe is worth cash_eq_value cents toward the order.
    public boolean isCashEQ() {
        return cash_eq_value > 0;
    }

    public boolean isMealExchange() {
        return meal_exchange == 1;
    }

    public boolean isCashEqOrMealEx() {
        return isCashEQ() || isMealExchange();
    }
}
