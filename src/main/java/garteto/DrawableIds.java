package garteto;

import menu.quor.R;

// Resource ids by the names the code reads them under (aapt's R for menu.quor).
public final class DrawableIds {
    public static int dot_selected = R.drawable.dot_selected;
    public static int dot_unselected = R.drawable.dot_unselected;
    public static int ic_default = R.drawable.ic_default;
    public static int ic_order = R.drawable.ic_order;
    public static int ic_reorder = R.drawable.ic_reorder;
    public static int ic_rate_order = R.drawable.ic_rate_order;
    public static int ic_messages = R.drawable.ic_messages;
    public static int ic_consecutive_days = R.drawable.ic_consecutive_days;
    public static int ic_referrals = R.drawable.ic_referrals;
    public static int ic_contest_entries = R.drawable.ic_contest_entries;
    public static int ic_facility_entries = R.drawable.ic_facility_entries;
    public static int img_how_order_earn = R.drawable.img_how_order_earn;
    public static int img_how_contests = R.drawable.img_how_contests;
    public static int img_how_level_up = R.drawable.img_how_level_up;
    public static int activeDot = R.drawable.activeDot;
    public static int inactiveDot = R.drawable.inactiveDot;
    public static int dotActive = R.drawable.dotActive;
    public static int dotInactive = R.drawable.dotInactive;
    public static int starEmpty = R.drawable.starEmpty;
    public static int starLow = R.drawable.starLow;
    public static int starMedium = R.drawable.starMedium;
    public static int starHigh = R.drawable.starHigh;
    public static int row_background = R.drawable.row_background;
    public static int canadaButtonBackground = R.drawable.canadaButtonBackground;
    public static int usButtonBackground = R.drawable.usButtonBackground;
    public static int blackboardButtonBackground = R.drawable.blackboardButtonBackground;
    public static int logoPlaceholder = R.drawable.logoPlaceholder;
    public static int logo_placeholder = R.drawable.logo_placeholder;
    public static int badge_background = R.drawable.badge_background;
    public static int profile_placeholder = R.drawable.profile_placeholder;
    public static int tab_home = R.drawable.tab_home;
    public static int tab_home_selected = R.drawable.tab_home_selected;
    public static int tab_reorder = R.drawable.tab_reorder;
    public static int tab_reorder_selected = R.drawable.tab_reorder_selected;
    public static int tab_rewards = R.drawable.tab_rewards;
    public static int tab_rewards_selected = R.drawable.tab_rewards_selected;
    public static int tab_inbox = R.drawable.tab_inbox;
    public static int tab_inbox_selected = R.drawable.tab_inbox_selected;
    public static int ic_pickup = R.drawable.ic_pickup;
    public static int ic_delivery = R.drawable.ic_delivery;
    public static int ic_search_on = R.drawable.ic_search_on;
    public static int ic_search_off = R.drawable.ic_search_off;
    public static int tab_indicator_background = R.drawable.tab_indicator_background;
    public static int placeholder = R.drawable.placeholder;
    public static int dietary_icon_placeholder = R.drawable.dietary_icon_placeholder;
    public static int orderFailed = R.drawable.orderFailed;
}
