package garteto;

// The signed-in user, as the server sends it (Gson, field name = JSON key).
public class User {
    public String login_token;
    public String referral_code;
    public int number_of_referrals;
    public int number_of_referrals_converted;

    public String getLoginToken() {
        return login_token;
    }
}
