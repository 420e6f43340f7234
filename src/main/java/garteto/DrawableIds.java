package garteto;

// Resource ids by the names the code reads them under (aapt's R for menu.quor). The field R
// (CheckoutActivity's short name) hides the class R in this file: write menu.quor.R in full.
public final class DrawableIds {
    public static int dot_selected = menu.quor.R.drawable.dot_selected;
    public static int dot_unselected = menu.quor.R.drawable.dot_unselected;
    public static int ic_default = menu.quor.R.drawable.ic_default;
    public static int ic_order = menu.quor.R.drawable.ic_order;
    public static int ic_reorder = menu.quor.R.drawable.ic_reorder;
    public static int ic_rate_order = menu.quor.R.drawable.ic_rate_order;
    public static int ic_messages = menu.quor.R.drawable.ic_messages;
    public static int ic_consecutive_days = menu.quor.R.drawable.ic_consecutive_days;
    public static int ic_referrals = menu.quor.R.drawable.ic_referrals;
    public static int ic_contest_entries = menu.quor.R.drawable.ic_contest_entries;
    public static int ic_facility_entries = menu.quor.R.drawable.ic_facility_entries;
    public static int img_how_order_earn = menu.quor.R.drawable.img_how_order_earn;
    public static int img_how_contests = menu.quor.R.drawable.img_how_contests;
    public static int img_how_level_up = menu.quor.R.drawable.img_how_level_up;
    public static int activeDot = menu.quor.R.drawable.activeDot;
    public static int inactiveDot = menu.quor.R.drawable.inactiveDot;
    public static int dotActive = menu.quor.R.drawable.dotActive;
    public static int dotInactive = menu.quor.R.drawable.dotInactive;
    public static int starEmpty = menu.quor.R.drawable.starEmpty;
    public static int starLow = menu.quor.R.drawable.starLow;
    public static int starMedium = menu.quor.R.drawable.starMedium;
    public static int starHigh = menu.quor.R.drawable.starHigh;
    public static int row_background = menu.quor.R.drawable.row_background;
    public static int canadaButtonBackground = menu.quor.R.drawable.canadaButtonBackground;
    public static int usButtonBackground = menu.quor.R.drawable.usButtonBackground;
    public static int blackboardButtonBackground = menu.quor.R.drawable.blackboardButtonBackground;
    public static int logoPlaceholder = menu.quor.R.drawable.logoPlaceholder;
    public static int logo_placeholder = menu.quor.R.drawable.logo_placeholder;
    public static int badge_background = menu.quor.R.drawable.badge_background;
    public static int profile_placeholder = menu.quor.R.drawable.profile_placeholder;
    public static int tab_home = menu.quor.R.drawable.tab_home;
    public static int tab_home_selected = menu.quor.R.drawable.tab_home_selected;
    public static int tab_reorder = menu.quor.R.drawable.tab_reorder;
    public static int tab_reorder_selected = menu.quor.R.drawable.tab_reorder_selected;
    public static int tab_rewards = menu.quor.R.drawable.tab_rewards;
    public static int tab_rewards_selected = menu.quor.R.drawable.tab_rewards_selected;
    public static int tab_inbox = menu.quor.R.drawable.tab_inbox;
    public static int tab_inbox_selected = menu.quor.R.drawable.tab_inbox_selected;
    public static int ic_pickup = menu.quor.R.drawable.ic_pickup;
    public static int ic_delivery = menu.quor.R.drawable.ic_delivery;
    public static int ic_search_on = menu.quor.R.drawable.ic_search_on;
    public static int ic_search_off = menu.quor.R.drawable.ic_search_off;
    public static int tab_indicator_background = menu.quor.R.drawable.tab_indicator_background;
    public static int placeholder = menu.quor.R.drawable.placeholder;
    public static int dietary_icon_placeholder = menu.quor.R.drawable.dietary_icon_placeholder;
    public static int orderFailed = menu.quor.R.drawable.orderFailed;
    public static int B = menu.quor.R.drawable.B;
    public static int D = menu.quor.R.drawable.D;
    public static int Q = menu.quor.R.drawable.Q;
    public static int R = menu.quor.R.drawable.R;
    public static int l = menu.quor.R.drawable.l;
    public static int r = menu.quor.R.drawable.r;
    public static int s = menu.quor.R.drawable.s;
}
