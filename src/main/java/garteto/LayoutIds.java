package garteto;

import menu.quor.R;

// Resource ids by the names the code reads them under (aapt's R for menu.quor).
public final class LayoutIds {
    public static int activity_support_home = R.layout.activity_support_home;
    public static int activity_support_faq = R.layout.activity_support_faq;
    public static int fragment_faq = R.layout.fragment_faq;
    public static int rewardsChallenges = R.layout.rewardsChallenges;
    public static int contestsStore = R.layout.contestsStore;
    public static int rewardsHow = R.layout.rewardsHow;
    public static int fragment_rewards_how = R.layout.fragment_rewards_how;
    public static int challenge_row = R.layout.challenge_row;
    public static int activity_rewards_points_history = R.layout.activity_rewards_points_history;
    public static int activity_rewards_punch_card_details = R.layout.activity_rewards_punch_card_details;
    public static int activity_rewards_level_status = R.layout.activity_rewards_level_status;
    public static int level_status_row = R.layout.level_status_row;
    public static int activity_receipts_all = R.layout.activity_receipts_all;
    public static int fragment_rateorder = R.layout.fragment_rateorder;
    public static int activity_pending_order = R.layout.activity_pending_order;
    public static int activity_add_mealplan_direct_auth = R.layout.activity_add_mealplan_direct_auth;
    public static int activity_add_credit_card_web = R.layout.activity_add_credit_card_web;
    public static int customWebview = R.layout.customWebview;
    public static int customWebviewFragment = R.layout.customWebviewFragment;
    public static int inboxMessageActivity = R.layout.inboxMessageActivity;
    public static int inboxMessageFragment = R.layout.inboxMessageFragment;
    public static int activity_campus_map = R.layout.activity_campus_map;
    public static int dialog_cafeteria_locations = R.layout.dialog_cafeteria_locations;
    public static int row_cafeteria_location = R.layout.row_cafeteria_location;
    public static int activityPromo = R.layout.activityPromo;
    public static int activityReferral = R.layout.activityReferral;
    public static int activityStartSelectCampus = R.layout.activityStartSelectCampus;
    public static int welcome = R.layout.welcome;
    public static int deepLink = R.layout.deepLink;
    public static int activityRegisterDetails = R.layout.activityRegisterDetails;
    public static int activity_view_campus_card = R.layout.activity_view_campus_card;
    public static int activity_register_home = R.layout.activity_register_home;
    public static int activity_ldap = R.layout.activity_ldap;
    public static int simple_spinner_dropdown_item_center = R.layout.simple_spinner_dropdown_item_center;
    public static int simple_spinner_item_left = R.layout.simple_spinner_item_left;
    public static int activity_registerlogin = R.layout.activity_registerlogin;
    public static int activity_home = R.layout.activity_home;
    public static int home_tab = R.layout.home_tab;
    public static int dialog_title = R.layout.dialog_title;
    public static int activity_order_menu = R.layout.activity_order_menu;
    public static int section_tab_item = R.layout.section_tab_item;
    public static int activity_order_details = R.layout.activity_order_details;
    public static int fragment_menu_item_detail = R.layout.fragment_menu_item_detail;
    public static int fragment_menu_item_option = R.layout.fragment_menu_item_option;
    public static int orderProcess = R.layout.orderProcess;
    public static int locationItemLayout = R.layout.locationItemLayout;
    public static int cafeteriaItemLayout = R.layout.cafeteriaItemLayout;
    public static int dialog_order_time = R.layout.dialog_order_time;
    public static int time_picker_tab = R.layout.time_picker_tab;
    public static int spinner_item = R.layout.spinner_item;
    public static int spinner_dropdown_item = R.layout.spinner_dropdown_item;
}
