package garteto;

// The screens and actions that Analytics times.
public enum AnalyticsEvent {
    inviteFriend
}
