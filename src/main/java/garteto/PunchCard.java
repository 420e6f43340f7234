package garteto;

import android.widget.ImageView;

import java.util.List;

// A punch card, as the server sends it (Gson, field name = JSON key), with the user's progress:
// the punches earned toward the next reward and the rewards earned and not yet redeemed.
public class PunchCard {
    public long punchid;
    public String name;
    public String subtitle = "";
    public String earn_description = "";
    public String redeem_description = "";
    public String other_description = "";
    public String cover_image_url;
    public List<Integer> locationids;
    public int number_of_punches;
    public int number_of_punches_earned;
    public int number_of_rewards_available;
    // At checkout: the punches the cart earns on the card.
    public int cart_number_of_punches_earned;

    // Five punches to a row, fewer when the card has fewer.
    public int getDisplayPunchesPerRow() {
        return Math.max(1, Math.min(number_of_punches, 5));
    }

    public int getNumberOfEarnedPunches() {
        return number_of_punches_earned;
    }

    public int getNumberOfAvailableRewards() {
        return number_of_rewards_available;
    }

    // "punch" or "punches", for the punches the cart earns.
    public String getTheNoun() {
        return cart_number_of_punches_earned == 1 ? "punch" : "punches";
    }

    public String getCoverImageUrl() {
        return cover_image_url == null ? "" : cover_image_url;
    }

    public void setEarningPunchImageView(ImageView view) {
        view.setImageResource(DrawableIds.punch_earned);
    }

    public void setEmptyPunchImageView(ImageView view) {
        view.setImageResource(DrawableIds.punch_empty);
    }
}
