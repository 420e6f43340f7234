/*
 * Builds the detail panel for one menu item: a cover image, the description, a stock line, a row
 * of dietary icons and a nutrition table. The host activity supplies the item through
 * MenuItemProvider. The fragment captures that provider in onAttach and clears it in onDetach, so
 * onCreateView must run while the fragment is attached. onCreateView also reads the current
 * location from AppSession, whose feature keys decide whether and how stock is shown. If either
 * the item or the location is null, the inflated layout is returned unbound. hasNutritionInfo
 * decides whether every nutrition row is shown or only those with positive values.
 */
package menu.quor.order.details;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import garteto.ApiConfig;
import garteto.DietaryRestriction;
import garteto.DimenIds;
import garteto.DrawableIds;
import com.squareup.picasso.Picasso;
import garteto.AppLog;
import garteto.LayoutIds;
import garteto.Location2;
import garteto.MenuItem2;
import garteto.ResourceIds2;
import garteto.AppSession;
import garteto.ThemeUtils;
import garteto.ViewHelper;

public class MenuItemDetailFragment extends Fragment {

    //Item
    public ImageView coverImage;
    /**
     * View references are public and are assigned only inside onCreateView, and only when both
     * item and location are non-null; otherwise they stay null.
     */
    public TextView descriptionText;
    public TextView stockStatusText;
    public LinearLayout stockStatusContainer;
    public RelativeLayout dietaryContainer;
    /**
     * Holds the icon views added to the dietary row; the list is reused across onCreateView calls
     * and cleared before each rebuild rather than replaced.
     */
    public ArrayList<ImageView> dietaryIconViews;
    public LinearLayout dietaryRestrictionsLayout;

    //Nutrition
    public LinearLayout nutritionLayout;
    /**
     * Each nutrient has a row that is made visible and a text view that takes its value; rows are
     * only ever switched to visible here, never hidden.
     */
    public RelativeLayout caloriesRow,fatRow, cholesterolRow,sodiumRow, carbohydratesRow, fiberRow, sugarRow, proteinRow;
    public TextView caloriesText,fatText, cholesterolText,sodiumText, carbohydratesText, fiberText, sugarText, proteinText;

    /**
     * The host activity must implement this, since onAttach throws otherwise; onCreateView calls
     * it twice, once for the main bind and once for the nutrition table.
     */
    public interface MenuItemProvider { MenuItem2 getMenuItem(); }
    public MenuItemProvider listener;

    /**
     * Attaches an empty argument bundle; the fragment reads no arguments and gets its item from
     * the provider instead.
     */
    public static MenuItemDetailFragment newInstance() {

        MenuItemDetailFragment fragment = new MenuItemDetailFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // onCreateView relies on this being set again by the next onAttach before it runs.
        listener = null;
    }

    public final boolean hasNutritionInfo(MenuItem2 item) {

        // True only when calories are nonzero and at least one nutrient is positive. Example: cals
        // 250, protein 12 and every other nutrient 0 gives true, so onCreateView shows every row,
        // including fat as 0g; cals 0 gives false whatever the nutrients are.
        return item != null && item.cals_display != 0 &&
                ( item.nutrition_fat > 0  ||
                        item.nutrition_cholesterol > 0 ||
                        item.nutrition_sodium > 0 || item.nutrition_carbohydrates > 0 ||
                        item.nutrition_fiber > 0 || item.nutrition_sugar > 0 ||  item.nutrition_protein > 0);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any context that does not implement the provider is rejected at attach time, before any
        // view is created.
        if (context instanceof MenuItemProvider) {
            listener = (MenuItemProvider) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_menu_item_detail, container, false);
        ThemeUtils.applyTheme(view);

        // Both item and location are needed for everything below; the location supplies the
        // feature flags and the stock wording.
        MenuItem2 item = listener.getMenuItem();
        Location2 loc = AppSession.getInstance().getCurrentLocation();

        if(item!=null && loc!=null) {

            coverImage = view.findViewById(ResourceIds2.cover_image);
            descriptionText = view.findViewById(ResourceIds2.description_text);
            descriptionText.setText(item.description);

            stockStatusText = view.findViewById(ResourceIds2.stock_status_text);
            // The stock line and its container start hidden and are revealed only by the stock
            // branch below.
            stockStatusText.setVisibility(View.GONE);
            stockStatusText.setTextColor(ThemeUtils.getTextColor());

            stockStatusContainer = view.findViewById(ResourceIds2.stock_status_container);
            stockStatusContainer.setVisibility(View.GONE);

            // set stock

            if (    ( (item.mobile_stock_total > 0 && item.mobile_stock_current > 0) ||  // limited quantity
                    item.qty_per_timeslot > 0)                                                              // or has virtual queue
                    &&

                    loc.hasFeatureWithKey("FEA_LOC_MENU_ITEM_SHOW_STOCK_REMAINING")) // and enabled

            {
                // Default wording comes from the location; the branches below may overwrite it in
                // order, so the last matching one wins. Example: with SHOW_TOTAL on, current 3 and
                // total 20 give "3 of 20 remaining."
                String stockText = loc.getStockStatusText(item);

                if (loc.hasFeatureWithKey("FEA_LOC_MENU_STOCK_SHOW_TOTAL")) {
                    stockText = item.mobile_stock_current + " of " + item.mobile_stock_total + " remaining.";
                }


                // A virtual queue replaces any stock-count wording and uses the per-timeslot
                // counts instead.
                if (item.qty_per_timeslot > 0) {
                    stockText = loc.getStockStatusTextForVirtualQueue(item);

                    if (loc.hasFeatureWithKey("FEA_LOC_MENU_STOCK_SHOW_TOTAL")) {
                        stockText = item.qty_per_timeslot_available + " of " + item.qty_per_timeslot + " remaining.";
                    }
                }

                // This test reads the mobile stock counts even when the text came from the virtual
                // queue branch. Example: current 3 and total 20 give 17 sold, so the text becomes
                // "Only 3 of 20 remaining." in the warning colour; current 3 and total 8 give 5
                // sold, which is not more than 5, so no prefix is added.
                if (item.mobile_stock_current <= 5 && ((item.mobile_stock_total - item.mobile_stock_current) > 5)) { // if 5 or fewer remaining and more than 5 sold
                    stockText = "Only " + stockText;
                    stockStatusText.setTextColor(ThemeUtils.getWarningColor());
                }
                stockStatusText.setText(stockText);

                stockStatusText.setVisibility(View.VISIBLE);

                // The container is shown only when the description is non-empty by raw length, so
                // a description made only of spaces still reveals it.
                if( item.description.length() >0 ) {
                    stockStatusContainer.setVisibility(View.VISIBLE);
                }
            }


            // ex: no description
            if (
                    item.description.trim().equalsIgnoreCase("")&&
                            item.dietary_restrictions.size()==0&&
                            item.cals_display ==0&&
                            item.mobile_stock_total <=0) {

                // The placeholder is used only when there is nothing else to show: a blank
                // description, no dietary restrictions, zero calories and no stock total.
                descriptionText.setText("Description unavailable.");
                descriptionText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            }
            else if (item.description.trim().equalsIgnoreCase("")) { // hide blank desc. that has other stuff to show
                descriptionText.setVisibility(View.GONE);
            }
            else if( item.description.trim().length()<20) {
                // Descriptions under 20 characters after trimming are centred; longer ones keep
                // the layout's alignment.
                descriptionText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            }


            //hero
            int screenWidth = AppLog.getScreenWidth(getActivity());
            // Example: a 1080-pixel screen gives 1080/960*540 = 607.5, which is truncated to 607.
            int heroHeight = (int) (screenWidth/960.0f*540.0f); // keep 16:9 for hero image

            // A null or empty URL hides the image view; otherwise Picasso centre-crops the image
            // to the full screen width and the derived height.
            if ( item.cover_picture_url==null || item.cover_picture_url.equalsIgnoreCase("")) {
                coverImage.setVisibility(View.GONE);
            }
            else {
                Picasso.get().load(item.getCoverImageUrl()).centerCrop()
                        .resize(screenWidth, heroHeight).into(coverImage);

                ViewHelper.setContentDescription(coverImage, "Cover image for " + item.name);
            }

            /// dietary restrictions
            dietaryRestrictionsLayout = view.findViewById(ResourceIds2.dietary_restrictions_layout);
            dietaryContainer = view.findViewById(ResourceIds2.dietary_container);
            // Gathers at most the first seven restrictions that carry an icon URL; entries without
            // one are skipped, so a longer list can still yield fewer than seven icons.
            ArrayList<DietaryRestriction> linkedResListTemp = new ArrayList<>();

            for (int x =0; x < item.dietary_restrictions.size() && x < 7; x++) {
                DietaryRestriction res = item.dietary_restrictions.get(x);
                if(res.icon_url!=null && res.icon_url.length()>0) {
                    linkedResListTemp.add(res);
                }
            }

            int dietaryIconMarginLR = (int)getResources().getDimension(DimenIds.dietary_icon_margin);
            // Card width is the icon dimension in pixels plus 70, so each card is wider than its
            // icon; the small variant adds 50 instead.
            int dietaryIconCardWidth = (int)getResources().getDimension((DimenIds.dietary_icon_size)) + 70;
            float dietaryFontSize = 8f;

            // for more than 5 dr's, use smaller icons and text
            if (item.dietary_restrictions.size() > 5) {
                // The size switch counts every restriction, not only those with icons. Example:
                // six restrictions, two of them without icons, still give small icons and 7-point
                // text for the four that are shown.
                dietaryIconCardWidth = (int)getResources().getDimension((DimenIds.dietary_icon_size_small)) + 50;
                dietaryIconMarginLR = (int)getResources().getDimension((DimenIds.dietary_icon_margin_small));
                dietaryFontSize = 7f;

            }

            // One params object is shared by every card container created below, so all cards get
            // the same width and margins.
            LinearLayout.LayoutParams dietaryLayoutParams = new LinearLayout.LayoutParams(
                    dietaryIconCardWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            dietaryLayoutParams.setMargins(dietaryIconMarginLR,0,dietaryIconMarginLR,0);

            // clear existing layout
            if (dietaryIconViews == null) {
                dietaryIconViews = new ArrayList<>();
            } else {
                dietaryIconViews.clear();
            }
            // Clearing the tracked list keeps dietaryIconViews matching only the icons added in
            // this pass.
            dietaryRestrictionsLayout.removeAllViews();

            // create views dynamically and assign things
            for ( int x =0; x < linkedResListTemp.size() && x < 7; x++ ) {

                DietaryRestriction linkedRes = linkedResListTemp.get(x);
                // Icon paths are relative and are joined to the image base URL.
                String url = ApiConfig.getImageBaseUrl() + linkedRes.icon_url;

                //layout
                ImageView dietaryIcon = new ImageView(getActivity());
                dietaryIcon.setScaleType(ImageView.ScaleType.FIT_XY);

                int dietaryIconSize = (int)getResources().getDimension(DimenIds.dietary_icon_size);

                // Same rule as the card width: the full restriction count picks the small icon
                // size.
                if (item.dietary_restrictions.size() > 5) { // small icons
                    dietaryIconSize = (int)getResources().getDimension(DimenIds.dietary_icon_size_small);
                }

                LinearLayout.LayoutParams dParams = new LinearLayout.LayoutParams(dietaryIconSize,
                        dietaryIconSize);
                dParams.gravity = Gravity.CENTER_HORIZONTAL;
                dietaryIcon.setLayoutParams(dParams);

                // text label
                TextView dietaryText = new TextView(getActivity());
                dietaryText.setText(linkedRes.label);
                ThemeUtils.setTextColor(dietaryText, ThemeUtils.getTextColor());
                ThemeUtils.applyFont(dietaryText);
                dietaryText.setTextSize(dietaryFontSize);
                dietaryText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                dietaryText.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                //container (vertical)
                LinearLayout dContainer = new LinearLayout(getActivity());
                dContainer.setLayoutParams(dietaryLayoutParams);
                dContainer.setOrientation(LinearLayout.VERTICAL);
                dContainer.addView(dietaryIcon);
                dContainer.addView(dietaryText);

                // load image in
                Picasso.get().load(url).placeholder(DrawableIds.dietary_icon_placeholder).into(dietaryIcon);

                if(dietaryRestrictionsLayout!=null) {
                    dietaryRestrictionsLayout.addView(dContainer);

                    // An icon is tracked only when its card was actually added to the layout.
                    dietaryIconViews.add(dietaryIcon);
                }

                ViewHelper.setContentDescription(dietaryText,"Dietary restriction: "+linkedRes.label);
            }

            // The whole dietary section hides when no restriction had an icon, even if the item
            // has restrictions.
            if(linkedResListTemp.size()==0) {
                dietaryContainer.setVisibility(View.GONE);
            }
            else {
                dietaryContainer.setVisibility(View.VISIBLE);
            }


            // nutrition
            nutritionLayout = view.findViewById(ResourceIds2.nutrition_layout);
            caloriesRow = view.findViewById(ResourceIds2.calories_row);
            fatRow = view.findViewById(ResourceIds2.fat_row);
            cholesterolRow = view.findViewById(ResourceIds2.cholesterol_row);
            sodiumRow = view.findViewById(ResourceIds2.sodium_row);
            carbohydratesRow = view.findViewById(ResourceIds2.carbohydrates_row);
            fiberRow = view.findViewById(ResourceIds2.fiber_row);
            sugarRow = view.findViewById(ResourceIds2.sugar_row);
            proteinRow = view.findViewById(ResourceIds2.protein_row);
            caloriesText = view.findViewById(ResourceIds2.calories_text);
            fatText = view.findViewById(ResourceIds2.fat_text);
            cholesterolText = view.findViewById(ResourceIds2.cholesterol_text);
            sodiumText = view.findViewById(ResourceIds2.sodium_text);
            carbohydratesText = view.findViewById(ResourceIds2.carbohydrates_text);
            fiberText = view.findViewById(ResourceIds2.fiber_text);
            sugarText = view.findViewById(ResourceIds2.sugar_text);
            proteinText = view.findViewById(ResourceIds2.protein_text);

            // The item is fetched from the provider again rather than reusing the one read at the
            // start.
            MenuItem2 curr = listener.getMenuItem();
            if(curr !=null && curr.cals_display!=0) {
                // When showAll is true, every row is revealed regardless of its value, so zero
                // amounts show as 0g or 0mg.
                boolean showAll = hasNutritionInfo(curr);

                // A positive calorie count shows its row on its own; a negative one shows it only
                // when some other nutrient is positive.
                if(curr.cals_display>0 || showAll) {
                    // Each row is null-checked, so a layout that lacks a row simply skips that
                    // nutrient.
                    if(caloriesRow!=null) {
                        caloriesRow.setVisibility(View.VISIBLE);
                        caloriesText.setText(curr.cals_display + " Cals");

                        ViewHelper.setContentDescription(caloriesRow,"Calories: "+curr.cals_display);

                    }

                }

                if(curr.nutrition_fat>0 || showAll) {
                    if(fatRow!=null) {
                        fatRow.setVisibility(View.VISIBLE);
                        fatText.setText(curr.nutrition_fat+"g");
                        ViewHelper.setContentDescription(fatRow,"Fat: "+curr.nutrition_fat+" g");
                    }
                }

                if(curr.nutrition_cholesterol>0 || showAll) {
                    if(cholesterolRow!=null) {
                        cholesterolRow.setVisibility(View.VISIBLE);
                        cholesterolText.setText(curr.nutrition_cholesterol+"mg");
                        ViewHelper.setContentDescription(cholesterolRow,"Cholesterol: "+curr.nutrition_cholesterol+" mg");
                    }
                }

                if(curr.nutrition_sodium>0 || showAll) {
                    if(sodiumRow!=null) {
                        sodiumRow.setVisibility(View.VISIBLE);
                        sodiumText.setText(curr.nutrition_sodium+"mg");
                        ViewHelper.setContentDescription(sodiumRow,"Sodium: "+curr.nutrition_sodium+" mg");
                    }
                }

                if(curr.nutrition_carbohydrates>0 || showAll) {
                    if(carbohydratesRow!=null) {
                        carbohydratesRow.setVisibility(View.VISIBLE);
                        carbohydratesText.setText(curr.nutrition_carbohydrates+"g");
                        ViewHelper.setContentDescription(carbohydratesRow,"Carbohydrates: "+curr.nutrition_carbohydrates+" g");
                    }
                }

                if(curr.nutrition_fiber>0 || showAll) {
                    if(fiberRow!=null) {
                        fiberRow.setVisibility(View.VISIBLE);
                        fiberText.setText(curr.nutrition_fiber+"g");
                        ViewHelper.setContentDescription(fiberRow,"Fiber: "+curr.nutrition_fiber+" g");
                    }
                }

                if(curr.nutrition_sugar>0 || showAll) {
                    if(sugarRow!=null) {
                        sugarRow.setVisibility(View.VISIBLE);
                        sugarText.setText(curr.nutrition_sugar+"g");
                        ViewHelper.setContentDescription(sugarRow,"Sugar: "+curr.nutrition_sugar+" g");
                    }
                }

                if(curr.nutrition_protein>0 || showAll) {
                    if(proteinRow!=null) {
                        proteinRow.setVisibility(View.VISIBLE);
                        proteinText.setText(curr.nutrition_protein+"g");
                        ViewHelper.setContentDescription(proteinRow,"Protein: "+curr.nutrition_protein+" g");
                    }
                }



            }
            else {
                // Zero calories, or no item, hides the entire nutrition section even when
                // individual nutrients are positive.
                nutritionLayout.setVisibility(View.GONE);
            }
        }

        // Returned whether or not binding happened; with a null item or location, the layout shows
        // as inflated.
        return view;
    }


}
