package garteto;

import java.util.ArrayList;
import java.util.List;

// The user's campus and its settings, as the server sends it (Gson, field name = JSON key).
// Amounts are in cents.
public class Campus {
    public int campusid;
    public String support_email;
    public List<String> features;
    public int points_enabled;
    public int referral_credit;
    public int referral_number_of_orders;
    public int referral_points;
    public int referrer_credit;
    public int referrer_number_of_orders;
    public int referrer_points;
    public int points_rateorder_bonus;
    // The user's rewards level, the points each action earns at it, and what each earns more per level.
    public int challenges_level;
    public int points_base_per_order;
    public int points_reorder_bonus;
    public int points_consecutivedays_bonus;
    public int points_open_message;
    public int level_increase_points_base_per_order;
    public int level_increase_points_reorder_bonus;
    public int level_increase_points_consecutivedays_bonus;
    public int level_increase_points_rateorder_bonus;
    public int level_increase_points_open_message;
    public String name;
    public String mealplan_name;
    public String mealplan_ldap_placeholder;
    public String creditcard_processor = "";
    // The tender types the meal plan card pays with.
    public List<String> mealplan_tender_types;
    // Sign-in: the welcome screen's colour, logo and button titles, the campus ID sign-in
    // (mealplan_sso_type 0: the campus web page, 1: the campus directory with its account types
    // "A||B"), and the campus's privacy and terms pages.
    public String brand_hexcolor_welcome_background;
    public String logo_image_url;
    public String login_sso_btn_title;
    public String login_email_btn_title;
    public String login_returning_btn_title;
    public int mealplan_sso_type;
    public String mealplan_ldap_dropdown_names;
    public String mealplan_signup_url;
    public String mealplan_success_url;
    public String mealplan_provider;
    public String privacy_url;
    public String terms_url;
    // Ordering: the smallest subtotal taken (cents, 0 none) and the kinds of payment taken.
    public int minimum_order_amount;
    public int mealplan_payments_allowed = 1;
    public int creditcard_payments_allowed = 1;

    // Rewards: the version of the campus's loyalty programme (0: none, 1 or 2), and its parts the
    // campus runs (0 or 1).
    public int loyalty_version;
    public int challenges_enabled;
    public int punchcards_enabled;
    public int contests_enabled;
    public int direct_rewards_enabled;
    // The tenders the campus takes, its links in the drawer and in the inbox, and the message Home
    // shows above the locations.
    public List<Tender> tenders = new ArrayList<>();
    public List<CustomLink> more_custom_links = new ArrayList<>();
    public List<CustomLink> inbox_custom_links = new ArrayList<>();
    public String home_banner_text;

    public List<CustomLink> getMoreCustomLinks() {
        return more_custom_links == null ? new ArrayList<>() : more_custom_links;
    }

    public List<CustomLink> getInboxCustomLinks() {
        return inbox_custom_links == null ? new ArrayList<>() : inbox_custom_links;
    }

    // Loyalty settings of the session's campus.
    public static boolean hasLoyaltyV1orV2() {
        Campus campus = AppSession.getInstance().getCampus();
        return campus != null && (campus.loyalty_version == 1 || campus.loyalty_version == 2);
    }

    public static boolean isChallengesEnabled() {
        Campus campus = AppSession.getInstance().getCampus();
        return campus != null && campus.challenges_enabled == 1;
    }

    public static boolean isPunchCardsEnabled() {
        Campus campus = AppSession.getInstance().getCampus();
        return campus != null && campus.punchcards_enabled == 1;
    }

    public static boolean isContestsEnabled() {
        Campus campus = AppSession.getInstance().getCampus();
        return campus != null && campus.contests_enabled == 1;
    }

    public static boolean isDirectRewardsEnabled() {
        Campus campus = AppSession.getInstance().getCampus();
        return campus != null && campus.direct_rewards_enabled == 1;
    }

    public String getLogoImageUrl() {
        return logo_image_url == null || logo_image_url.isEmpty() || logo_image_url.startsWith("http") ? logo_image_url
                : ApiConfig.getImageBaseUrl() + logo_image_url;
    }

    // Points settings of the session's campus.
    public static boolean isPointsEnabled() {
        Campus campus = AppSession.getInstance().getCampus();
        return campus != null && campus.points_enabled == 1;
    }

    public static boolean isPointsDisabled() {
        return !isPointsEnabled();
    }
}
