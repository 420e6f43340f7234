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
}
