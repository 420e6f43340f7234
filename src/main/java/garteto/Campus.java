package garteto;

import java.util.List;

// The user's campus and its settings, as the server sends it (Gson, field name = JSON key).
// Amounts are in cents.
public class Campus {
    public List<String> features;
    public int points_enabled;
    public int referral_credit;
    public int referral_number_of_orders;
    public int referral_points;
    public int referrer_credit;
    public int referrer_number_of_orders;
    public int referrer_points;
    public String name;
    public String mealplan_name;
    public String mealplan_ldap_placeholder;
    public String creditcard_processor;

    // Points settings of the session's campus.
    public static boolean isPointsEnabled() {
        Campus campus = AppSession.getInstance().getCampus();
        return campus != null && campus.points_enabled == 1;
    }

    public static boolean isPointsDisabled() {
        return !isPointsEnabled();
    }
}
