/*
 * Builds and runs a rating screen for the order returned by AppSession.getOrderToRate(). The
 * screen has two five-star rows, one for service or experience and one for food or satisfaction. A
 * rating of 3 or less opens a feedback dialog whose chosen category is kept as an index into one
 * of two option lists. onCreateView must run before any star click or dialog, because those paths
 * use the views, buttons and option lists it sets up. A submit button fades in only once both
 * ratings exist, and a tap sends both ratings and comments through ApiClient.rateOrder after
 * logging an analytics event for each rating. The host activity must implement RatingListener,
 * which receives each new rating.
 */
package menu.quor.more.rateorder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import garteto.Cafeteria;
import garteto.IconTransformation;
import garteto.DrawableIds;
import com.squareup.picasso.Picasso;
import garteto.ResourceIds2;
import garteto.Campus;
import garteto.AppLog;
import garteto.Order;
import garteto.ApiClient;
import garteto.LayoutIds;
import garteto.Location2;
import garteto.ThemeUtils;
import garteto.AppSession;
import garteto.ViewAnimations;
import garteto.DataStore;
import garteto.ViewHelper;
import garteto.Analytics2;

public class RateOrderFragment extends Fragment {
    public ImageView foodStar1;
    public ImageView foodStar2;
    public ImageView foodStar3;
    public ImageView foodStar4;
    public ImageView foodStar5;
    public TextView experienceLabel;
    public TextView satisfactionLabel;
    public TextView pointsTitleText;
    public RelativeLayout pointsLayout;
    public RatingListener listener;
    public View rootView;
    public Button serviceFeedbackButton;
    public Button foodFeedbackButton;
    public Button submitButton;
    /**
     * Both lists are filled in onCreateView, and the two feedback indexes point into them, so the
     * order of entries decides which text an index stands for at submit time.
     */
    public ArrayList<String> serviceOptions;
    public ArrayList<String> foodOptions;
    public TextView pointsText;
    public ImageView locationIcon;
    public TextView locationName;
    public TextView cafeteriaName;
    public TextView itemsText;
    public ImageView serviceStar1;
    public ImageView serviceStar2;
    public ImageView serviceStar3;
    public ImageView serviceStar4;
    public ImageView serviceStar5;
    public boolean submitting = false;
    /**
     * Stays "" unless a category index is above -1 when submit is tapped; it is then overwritten
     * with that option's text and sent as the service comment.
     */
    public String serviceComment = "";
    public String foodComment = "";
    /**
     * A value of 0 means not rated yet; both ratings must be non-zero before the submit handler
     * will do anything.
     */
    public int serviceRating = 0;
    public int foodRating = 0;
    /**
     * A value of -1 means no category has been picked. A dialog click sets it, and a rating above
     * 3 resets it to -1.
     */
    public int foodFeedbackIndex = -1;
    public int serviceFeedbackIndex = -1;

    @Override 
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RatingListener) {
            this.listener = (RatingListener) context;
            return;
        }
        throw new RuntimeException(context.toString() + " must implement RatingListener");
    }

    @Override 
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getArguments();
    }

    @Override 
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(LayoutIds.fragment_rateorder, container, false);
        ThemeUtils.applyTheme(this.rootView);
        this.pointsText = this.rootView.findViewById(ResourceIds2.ratePoints);
        this.locationIcon = this.rootView.findViewById(ResourceIds2.rateIcon);
        this.locationName = this.rootView.findViewById(ResourceIds2.rateLocationName);
        this.cafeteriaName = this.rootView.findViewById(ResourceIds2.rateCafeteriaName);
        this.itemsText = this.rootView.findViewById(ResourceIds2.orderItems);
        this.serviceStar1 = this.rootView.findViewById(ResourceIds2.serviceStar1);
        this.serviceStar2 = this.rootView.findViewById(ResourceIds2.serviceStar2);
        this.serviceStar3 = this.rootView.findViewById(ResourceIds2.serviceStar3);
        this.serviceStar4 = this.rootView.findViewById(ResourceIds2.serviceStar4);
        this.serviceStar5 = this.rootView.findViewById(ResourceIds2.serviceStar5);
        this.foodStar1 = this.rootView.findViewById(ResourceIds2.foodStar1);
        this.foodStar2 = this.rootView.findViewById(ResourceIds2.foodStar2);
        this.foodStar3 = this.rootView.findViewById(ResourceIds2.foodStar3);
        this.foodStar4 = this.rootView.findViewById(ResourceIds2.foodStar4);
        this.foodStar5 = this.rootView.findViewById(ResourceIds2.foodStar5);
        this.experienceLabel = this.rootView.findViewById(ResourceIds2.orderingExperienceText);
        this.satisfactionLabel = this.rootView.findViewById(ResourceIds2.mealSatisfactionText);
        this.pointsTitleText = this.rootView.findViewById(ResourceIds2.ratePointsText);
        this.pointsLayout = this.rootView.findViewById(ResourceIds2.pointsArea);
        ViewAnimations.applyTo(this.pointsLayout);
        // The order is read from the session singleton rather than from arguments; its flags
        // choose the labels, options and button text below.
        Order order = AppSession.getInstance().getOrderToRate();
        Location2 location = DataStore.getLocation(order.locationid);
        Cafeteria cafeteria = DataStore.getCafeteria(order.cafeteriaid);
        String experienceText = "Ordering Experience:";
        String satisfactionText = "Meal Satisfaction:";
        // Virtual-queue orders are reservations, so the labels switch wording; for example, "Meal
        // Satisfaction:" becomes "Satisfaction:".
        if (order.isVirtualQueue()) {
            experienceText = "Reservation Experience:";
            satisfactionText = "Satisfaction:";
        }
        this.experienceLabel.setText(experienceText);
        this.satisfactionLabel.setText(satisfactionText);
        // The icon is removed from layout when there is no location or its icon URL is empty;
        // otherwise Picasso loads it asynchronously with an IconTransformation.
        if (location == null || location.getIconImageUrl().equalsIgnoreCase("")) {
            this.locationIcon.setVisibility(View.GONE);
        } else {
            Picasso.get().load(location.getIconImageUrl()).transform(new IconTransformation(1, true)).into(this.locationIcon);
        }
        // Both names are set only when both lookups succeeded, so a missing location or cafeteria
        // leaves both text views as inflated.
        if (!(location == null || cafeteria == null)) {
            this.locationName.setText(location.name);
            this.cafeteriaName.setText(cafeteria.getName());
        }
        this.itemsText.setText(order.getItemsString());
        this.itemsText.setTypeface(ThemeUtils.getTypeface());
        Campus campus = AppSession.getInstance().getCampus();
        // A bonus of 50 shows "50 Points"; a missing campus or a bonus of 0 or less shows empty
        // text.
        if (campus == null || campus.points_rateorder_bonus <= 0) {
            this.pointsText.setText("");
        } else {
            this.pointsText.setText(campus.points_rateorder_bonus + " Points");
        }
        this.submitButton = this.rootView.findViewById(ResourceIds2.rateSubmitButton);
        this.submitButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0f);
        this.submitButton.setVisibility(View.VISIBLE);
        // The button is VISIBLE at alpha 0, so it keeps its space and can still receive taps. That
        // is why the click handler checks both ratings itself.
        this.submitButton.setAlpha(0.0f);
        this.submitButton.setText(order.isVirtualQueue() ? "RATE RESERVATION" : "RATE ORDER");
        ThemeUtils.styleButton(this.submitButton);
        this.submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Ignores taps until both rows are rated, and ignores repeat taps while a
                // submission is still marked in progress.
                if (RateOrderFragment.this.serviceRating == 0 || RateOrderFragment.this.foodRating == 0 || RateOrderFragment.this.submitting) {
                    return;
                }
                // Guards against double submission until the delayed reset below
                RateOrderFragment.this.submitting = true;
                // Turns each chosen category index into its option text, so the comment sent is
                // the visible wording, such as "Portion was too small".
                if (RateOrderFragment.this.serviceFeedbackIndex > -1) {
                    RateOrderFragment.this.serviceComment = RateOrderFragment.this.serviceOptions.get(RateOrderFragment.this.serviceFeedbackIndex);
                }
                if (RateOrderFragment.this.foodFeedbackIndex > -1) {
                    RateOrderFragment.this.foodComment = RateOrderFragment.this.foodOptions.get(RateOrderFragment.this.foodFeedbackIndex);
                }
                RateOrderFragment.this.submitRating();
                // Clears the flag 1000 ms after the tap, so a second submission is possible after
                // that delay.
                view.postDelayed(new Runnable() {

                    public void run() {
                        RateOrderFragment.this.submitting = false;
                    }
                }, 1000);
            }
        });
        this.serviceOptions = new ArrayList<>();
        this.foodOptions = new ArrayList<>();
        // Reservations get six service and four food options, while regular orders get five
        // service and seven food options. The stored indexes are only meaningful against whichever
        // set was built here.
        if (order.isVirtualQueue()) {
            this.serviceOptions.add("I had to wait when I arrived.");
            this.serviceOptions.add("Didn't receive notifications.");
            this.serviceOptions.add("Took too long to book reservation.");
            this.serviceOptions.add("I couldn't use my campus card.");
            this.serviceOptions.add("Reservation process was confusing.");
            this.serviceOptions.add("Other.");
            this.foodOptions.add("Quality was poor.");
            this.foodOptions.add("Limited options.");
            this.foodOptions.add("The atmosphere was unenjoyable.");
            this.foodOptions.add("Other.");
        } else {
            this.serviceOptions.add("Order wasn't ready on time");
            this.serviceOptions.add("Didn't receive notifications");
            this.serviceOptions.add("Took too long to order");
            this.serviceOptions.add("Couldn't use my meal plan");
            this.serviceOptions.add("Other");
            this.foodOptions.add("Meal wasn't hot");
            this.foodOptions.add("Meal wasn't cold");
            this.foodOptions.add("Ingredients weren't fresh");
            this.foodOptions.add("Didn't like the taste");
            this.foodOptions.add("It was missing ingredients");
            this.foodOptions.add("Portion was too small");
            this.foodOptions.add("Other");
        }
        this.serviceFeedbackButton = this.rootView.findViewById(ResourceIds2.serviceFeedbackButton);
        this.serviceFeedbackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                RateOrderFragment.this.showServiceFeedbackDialog();
            }
        });
        this.foodFeedbackButton = this.rootView.findViewById(ResourceIds2.foodFeedbackButton);
        this.foodFeedbackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                RateOrderFragment.this.showFoodFeedbackDialog();
            }
        });
        // INVISIBLE hides the buttons but keeps their space. They show only after a rating of 3 or
        // less.
        this.serviceFeedbackButton.setVisibility(View.INVISIBLE);
        this.foodFeedbackButton.setVisibility(View.INVISIBLE);
        // The feedback buttons start with no text and later show the chosen category, which the
        // dialogs write into them.
        this.serviceFeedbackButton.setText("");
        this.foodFeedbackButton.setText("");
        // Runs after submitButton is assigned, because the accessibility setup writes a
        // description onto that button.
        setContentDescriptions();
        // Hides the whole points area when points are disabled or the bonus is exactly 0. A null
        // campus alone leaves the area shown, with the empty text set above.
        if (Campus.isPointsDisabled() || (campus != null && campus.points_rateorder_bonus == 0)) {
            this.pointsLayout.setVisibility(View.GONE);
            this.pointsTitleText.setVisibility(View.GONE);
            this.pointsText.setVisibility(View.GONE);
        }
        return this.rootView;
    }

    @Override 
    public void onPause() {
        super.onPause();
    }

    @Override 
    public void onResume() {
        super.onResume();
    }

    @Override 
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override 
    public void onDetach() {
        super.onDetach();
        // Drops the host reference once detached; the star handlers call the listener without a
        // null check.
        this.listener = null;
    }

    /**
     * Callbacks the host implements. The fragment itself calls only onServiceRated and
     * onFoodRated, passing the new 1–5 rating.
     */
    public interface RatingListener {
        void foodStarClicked(View view);

        void onServiceRated(int rating);

        void onFoodRated(int rating);

        void serviceStarClicked(View view);
    }

    public void serviceStarClicked(View v) {
        // The rating comes from the tapped view's tag, so a star tagged "2" gives 2. A tag that is
        // not an integer throws NumberFormatException.
        this.serviceRating = Integer.parseInt(v.getTag().toString());
        updateStars(0, this.serviceRating);
        // The dialog opens automatically only for a low rating with no category yet. Re-rating 3
        // to 2 after a pick does not reopen it, but the visible button still can.
        if (this.serviceRating < 4 && this.serviceFeedbackIndex == -1) {
            showServiceFeedbackDialog();
        }
        // Ratings of 4 or 5 drop any chosen category and hide its button. A tap of 4 after a 2
        // with a category therefore leaves serviceFeedbackIndex at -1.
        if (this.serviceRating > 3) {
            this.serviceFeedbackIndex = -1;
            this.serviceFeedbackButton.setText("");
            this.serviceFeedbackButton.setVisibility(View.INVISIBLE);
        } else {
            this.serviceFeedbackButton.setVisibility(View.VISIBLE);
        }
        this.listener.onServiceRated(this.serviceRating);
        showSubmitButton();
        // Announces the choice for accessibility, combining the rating with the label text
        // returned by AppLog.textOf, so reservations hear their own label wording.
        ViewHelper.announce("You selected " + this.serviceRating + " stars for " + AppLog.textOf(this.experienceLabel));
    }

    public void foodStarClicked(View v) {
        // Mirrors serviceStarClicked for the food row: star group 1, foodFeedbackIndex,
        // foodFeedbackButton and onFoodRated.
        this.foodRating = Integer.parseInt(v.getTag().toString());
        updateStars(1, this.foodRating);
        if (this.foodRating < 4 && this.foodFeedbackIndex == -1) {
            showFoodFeedbackDialog();
        }
        if (this.foodRating > 3) {
            this.foodFeedbackIndex = -1;
            this.foodFeedbackButton.setText("");
            this.foodFeedbackButton.setVisibility(View.INVISIBLE);
        } else {
            this.foodFeedbackButton.setVisibility(View.VISIBLE);
        }
        this.listener.onFoodRated(this.foodRating);
        showSubmitButton();
        ViewHelper.announce("You selected " + this.foodRating + " stars for " + AppLog.textOf(this.satisfactionLabel));
    }

    public void showFoodFeedbackDialog() {
        // Converts the options to a CharSequence array because the AlertDialog.Builder list
        // methods take an array.
        CharSequence[] foodOptionsChar = this.foodOptions.toArray(new CharSequence[this.foodOptions.size()]);
        AlertDialog.Builder foodFeedbackBuilder = new AlertDialog.Builder(getActivity());
        // The title pluralises by rating: 1 gives "FEEDBACK (1 STAR)" and 3 gives "FEEDBACK (3
        // STARS)".
        foodFeedbackBuilder.setTitle("FEEDBACK (" + this.foodRating + (this.foodRating == 1 ? " STAR" : " STARS") + ")");
        // The dialog cannot be cancelled and has no buttons, so it closes only when an option is
        // picked below.
        foodFeedbackBuilder.setCancelable(false).setSingleChoiceItems(foodOptionsChar, this.foodFeedbackIndex, null);
        // A pick stores the index for submit time, shows the option text on the feedback button,
        // then dismisses the dialog.
        foodFeedbackBuilder.setItems(foodOptionsChar, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                RateOrderFragment.this.foodFeedbackIndex = i;
                String category = RateOrderFragment.this.foodOptions.get(i);
                RateOrderFragment.this.foodFeedbackButton.setText(category);
                dialogInterface.dismiss();
            }
        });
        foodFeedbackBuilder.create().show();
    }

    public void showServiceFeedbackDialog() {
        // Same flow as the food dialog, but it reads serviceOptions and serviceRating and writes
        // serviceFeedbackIndex and serviceFeedbackButton.
        CharSequence[] serviceOptionsChar = this.serviceOptions.toArray(new CharSequence[this.serviceOptions.size()]);
        AlertDialog.Builder serviceFeedbackBuilder = new AlertDialog.Builder(getActivity());
        serviceFeedbackBuilder.setTitle("FEEDBACK (" + this.serviceRating + (this.serviceRating == 1 ? " STAR" : " STARS") + ")");
        serviceFeedbackBuilder.setCancelable(false).setSingleChoiceItems(serviceOptionsChar, this.serviceFeedbackIndex, null);
        serviceFeedbackBuilder.setItems(serviceOptionsChar, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                RateOrderFragment.this.serviceFeedbackIndex = i;
                String category = RateOrderFragment.this.serviceOptions.get(i);
                RateOrderFragment.this.serviceFeedbackButton.setText(category);
                dialogInterface.dismiss();
            }
        });
        serviceFeedbackBuilder.create().show();
    }

    public final void showSubmitButton() {
        // Fades the button from alpha 0 to 1 over 500 ms only when both rows are rated. Calling it
        // again after that changes nothing visible.
        if (this.serviceRating > 0 && this.foodRating > 0) {
            this.submitButton.setVisibility(View.VISIBLE);
            this.submitButton.animate().alpha(1.0f).setDuration(500).setListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator topAnimator) {
                }
            });
        }
    }

    /**
     * Group 0 selects the service stars and any other value selects the food stars. The views are
     * looked up by the same ids the fields were filled from.
     */
    public final void updateStars(int group, int rating) {
        ImageView newFiveStar;
        ImageView newFourStar;
        ImageView newThreeStar;
        ImageView newTwoStar;
        ImageView newOneStar;
        if (group == 0) {
            newOneStar = this.rootView.findViewById(ResourceIds2.serviceStar1);
            newTwoStar = this.rootView.findViewById(ResourceIds2.serviceStar2);
            newThreeStar = this.rootView.findViewById(ResourceIds2.serviceStar3);
            newFourStar = this.rootView.findViewById(ResourceIds2.serviceStar4);
            newFiveStar = this.rootView.findViewById(ResourceIds2.serviceStar5);
        } else {
            newOneStar = this.rootView.findViewById(ResourceIds2.foodStar1);
            newTwoStar = this.rootView.findViewById(ResourceIds2.foodStar2);
            newThreeStar = this.rootView.findViewById(ResourceIds2.foodStar3);
            newFourStar = this.rootView.findViewById(ResourceIds2.foodStar4);
            newFiveStar = this.rootView.findViewById(ResourceIds2.foodStar5);
        }
        // Colour tiers by rating: 1–2 use starLow, 3–4 use starMedium and 5 uses starHigh on the
        // filled stars, with the rest starEmpty. For example, 3 fills the first three with
        // starMedium. A rating outside 0–5 leaves every image unchanged.
        if (rating == 0) {
            newOneStar.setImageResource(DrawableIds.starEmpty);
            newTwoStar.setImageResource(DrawableIds.starEmpty);
            newThreeStar.setImageResource(DrawableIds.starEmpty);
            newFourStar.setImageResource(DrawableIds.starEmpty);
            newFiveStar.setImageResource(DrawableIds.starEmpty);
        } else if (rating == 1) {
            newOneStar.setImageResource(DrawableIds.starLow);
            newTwoStar.setImageResource(DrawableIds.starEmpty);
            newThreeStar.setImageResource(DrawableIds.starEmpty);
            newFourStar.setImageResource(DrawableIds.starEmpty);
            newFiveStar.setImageResource(DrawableIds.starEmpty);
        } else if (rating == 2) {
            newOneStar.setImageResource(DrawableIds.starLow);
            newTwoStar.setImageResource(DrawableIds.starLow);
            newThreeStar.setImageResource(DrawableIds.starEmpty);
            newFourStar.setImageResource(DrawableIds.starEmpty);
            newFiveStar.setImageResource(DrawableIds.starEmpty);
        } else if (rating == 3) {
            newOneStar.setImageResource(DrawableIds.starMedium);
            newTwoStar.setImageResource(DrawableIds.starMedium);
            newThreeStar.setImageResource(DrawableIds.starMedium);
            newFourStar.setImageResource(DrawableIds.starEmpty);
            newFiveStar.setImageResource(DrawableIds.starEmpty);
        } else if (rating == 4) {
            newOneStar.setImageResource(DrawableIds.starMedium);
            newTwoStar.setImageResource(DrawableIds.starMedium);
            newThreeStar.setImageResource(DrawableIds.starMedium);
            newFourStar.setImageResource(DrawableIds.starMedium);
            newFiveStar.setImageResource(DrawableIds.starEmpty);
        } else if (rating == 5) {
            newOneStar.setImageResource(DrawableIds.starHigh);
            newTwoStar.setImageResource(DrawableIds.starHigh);
            newThreeStar.setImageResource(DrawableIds.starHigh);
            newFourStar.setImageResource(DrawableIds.starHigh);
            newFiveStar.setImageResource(DrawableIds.starHigh);
        }
    }

    public final void submitRating() {
        // Event names carry the rating, so a service rating of 4 logs "ratedorder_service_4".
        Analytics2.logEvent("ratedorder_service_" + this.serviceRating, 0, null, getActivity());
        Analytics2.logEvent("ratedorder_food_" + this.foodRating, 0, null, getActivity());
        Order order = AppSession.getInstance().getOrderToRate();
        // Sends the ratings only if the session still holds an order. The comments are "" unless a
        // category was chosen before the tap.
        if (order != null) {
            new ApiClient(getActivity()).rateOrder(order.orderid, this.serviceRating, this.foodRating, this.serviceComment, this.foodComment);
        }
    }

    public void setContentDescriptions() {
        // Sets star descriptions and label accessibility only when ViewHelper.useAlternateLayout
        // returns true for this context; otherwise the views keep what the layout gave them.
        if (ViewHelper.useAlternateLayout(getContext())) {
            ViewHelper.setContentDescription(this.serviceStar1, "Rate ordering experience 1 out of 5 stars");
            ViewHelper.setContentDescription(this.serviceStar2, "Rate ordering experience 2 out of 5 stars");
            ViewHelper.setContentDescription(this.serviceStar3, "Rate ordering experience 3 out of 5 stars");
            ViewHelper.setContentDescription(this.serviceStar4, "Rate ordering experience 4 out of 5 stars");
            ViewHelper.setContentDescription(this.serviceStar5, "Rate ordering experience 5 out of 5 stars");
            ViewHelper.setContentDescription(this.foodStar1, "Rate meal satisfaction 1 out of 5 stars");
            ViewHelper.setContentDescription(this.foodStar2, "Rate meal satisfaction 2 out of 5 stars");
            ViewHelper.setContentDescription(this.foodStar3, "Rate meal satisfaction 3 out of 5 stars");
            ViewHelper.setContentDescription(this.foodStar4, "Rate meal satisfaction 4 out of 5 stars");
            ViewHelper.setContentDescription(this.foodStar5, "Rate meal satisfaction 5 out of 5 stars");
            ViewHelper.configureAccessibility(this.experienceLabel);
            ViewHelper.configureAccessibility(this.satisfactionLabel);
            ViewHelper.configureAccessibility(this.pointsTitleText);
            ViewHelper.configureAccessibility(this.pointsText);
            ViewHelper.setContentDescription(this.submitButton, "Submit your rating");
        }
    }
}
