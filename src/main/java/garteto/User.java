package garteto;

// The signed-in user, as the server sends it (Gson, field name = JSON key).
public class User {
    public String login_token;
    public String referral_code;
    public int number_of_referrals;
    public int number_of_referrals_converted;
    public String first_name;
    public String last_name;
    public String email;
    public String phone;
    // Payment methods: the meal plan card and two saved card slots; payment_method_default is
    // 0 for the meal plan card, 1 or 2 for a saved card.
    public int has_mealplancard;
    public int has_creditcard_1;
    public int has_creditcard_2;
    public String creditcard_1_type;
    public String creditcard_1_last4;
    public String creditcard_2_type;
    public String creditcard_2_last4;
    public int payment_method_default;

    public String getLoginToken() {
        return login_token;
    }
}
