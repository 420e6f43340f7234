package garteto;

// The signed-in user, as the server sends it (Gson, field name = JSON key).
public class User {
    public int userid;
    public String login_token;
    public String referral_code;
    public int number_of_referrals;
    public int number_of_referrals_converted;
    public int campusid;
    public int pending_orders_count;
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
    // Meal plan balance in cents; the page where the user adds a card (for TouchNet, its HTML).
    public int balance;
    public String add_card_url;
    public int points;
    public int is_disabled;
    // The user's latest order (its id also as last_orderid), null before the first.
    public Order last_order;
    public int last_orderid;

    // Campus staff: they may order at a location under test.
    public int is_admin;

    public boolean isUserAdmin() {
        return is_admin == 1;
    }

    // The address of the user's profile photo, "" until they upload one.
    public String picture_url = "";

    public String getProfileImageUrl() {
        if (picture_url == null || picture_url.isEmpty()) {
            return "";
        }
        return picture_url.startsWith("http") ? picture_url : ApiConfig.getImageBaseUrl() + picture_url;
    }

    // The latest order is still in the queue.
    public boolean hasCurrentOrder() {
        return last_order != null && last_order.iscomplete == 0;
    }

    public String getLoginToken() {
        return login_token;
    }

    // 1 once the user has entered the code the server sent to their phone / email.
    public int phone_verified;
    public int email_verified;

    public boolean isPhoneVerified() {
        return phone_verified == 1;
    }

    public boolean isEmailVerified() {
        return email_verified == 1;
    }
}
