package garteto;

// A rewards challenge, as the server sends it (Gson, field name = JSON key), with the user's
// progress (number_of_occurrences of target_occurrences) and its completion.
public class Challenge implements Cloneable {
    // menu.quor.rewards.ChallengeAdapter.ChallengeType.c_numberOfReferrals
    private static final int TYPE_REFERRALS = 6;

    public int type;
    public int points;
    public int is_completed;
    public int is_disabled;
    public String label;
    public String description;
    public String completed_datetime;
    public int number_of_occurrences;
    public int target_occurrences;
    // Where a one-off task (type c_none) is done: "payment_methods", else the profile.
    public String action;

    @Override
    public Challenge clone() {
        try {
            return (Challenge) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    // Extra points of the session's pending invite-a-friend challenge, 0 without one.
    public static int getInviteFriendChallengePoints() {
        for (Challenge challenge : AppSession.getInstance().getChallengeList()) {
            if (challenge.type == TYPE_REFERRALS && challenge.is_completed == 0) {
                return challenge.points;
            }
        }
        return 0;
    }
}
