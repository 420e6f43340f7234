package garteto;

// A rewards challenge, as the server sends it (Gson, field name = JSON key).
public class Challenge {
    // menu.quor.rewards.ChallengeAdapter.ChallengeType.c_numberOfReferrals
    private static final int TYPE_REFERRALS = 6;

    public int type;
    public int points;
    public int is_completed;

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
