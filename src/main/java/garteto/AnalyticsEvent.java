package garteto;

// The screens and actions that Analytics times.
public enum AnalyticsEvent {
    inviteFriend,
    SUPPORT,
    ADD_MEALPLAN,
    CUSTOM_WEBVIEW,
    INBOX_MESSAGE,
    PENDING_ORDERS,
    CHALLENGES,
    CONTESTS,
    HOW_IT_WORKS,
    LEVEL_STATUS,
    POINTS_HISTORY,
    PUNCH_CARD_DETAILS,
    CHECKOUT_SCREEN,
    CHECKOUT_CLICKED,
    CHECKOUT_CONFIRMED,
    CHECKOUT_CANCELLED,
    HOME,
    DRAWER,
    REORDER,
    REWARDS,
    INBOX,
    PROFILE_PHOTO,
    ITEM_ADDED,
    ITEM_UPDATED,
    ITEM_REMOVED,
    ITEM_VIEWED,
    MENU_VIEW,
    ORDER_PROCESS;

    // What an event's details are about.
    public enum Attribute {
        tr_location
    }
}
