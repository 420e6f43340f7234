package garteto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import com.squareup.picasso.Picasso;

import jp.wasabeef.picasso.transformations.GrayscaleTransformation;

/**
 * Mixes Location2 rows (view type 0) with other rows (type 1), which are bound as Cafeteria.
 */
public class LocationListAdapter extends BaseAdapter {
    /** All items that should be in the list. */
    public ArrayList<Object> items;
    /** Inflates layouts. */
    public final LayoutInflater inflater;
    /** The app context. */
    public final Context context;

    public LocationListAdapter(final Context context, final ArrayList<Object> items) {
        this.items = items;
        this.inflater = (LayoutInflater)context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    /**
     * Only swaps the reference and does not notify the list of the change.
     */
    public void setItems(final ArrayList<Object> items) {
        this.items = items;
    }

    @Override public int getCount() {
        return items.size();
    }

    @Override public Object getItem(final int position) {
        return items.get(position);
    }

    /**
     * Ids are positions, so they are not stable when the list changes.
     */
    @Override public long getItemId(final int position) {
        return position;
    }

    @Override public int getViewTypeCount() {
        // Must match the number of distinct values from getItemViewType (0 and 1) so the list
        // recycles views only within a type.
        return 2;
    }

    @Override public int getItemViewType(final int position) {
        Object item = getItem(position);

        if(item instanceof Location2) {
            return 0;
        }

        // Every item that is not a Location2 is type 1 and is later cast to Cafeteria, so any
        // other non-null type throws ClassCastException.
        return 1;
    }

    @Override public boolean isEnabled(final int position) {
        // Only location rows are clickable; cafeteria rows are disabled.
        return (getItemViewType(position) == 0);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        String waitTimeDescription;
        String aria_description;
        String bonus_description;
        int itemType;
        View view;
        TextView titleTextView;

        itemType = getItemViewType(position);

        // Set the layout parameters for each view in the list.
        if (convertView == null) {
            // A recycled convertView already has the layout for this type, because views are
            // recycled per type.
            switch (itemType) {
                case 0: // Setup the row for a location list item.
                    view = inflater.inflate(
                        LayoutIds.locationItemLayout,
                        parent,
                        false);
                    break;
                case 1: // Setup the row for a cafeteria list item.
                    view = inflater.inflate(
                        LayoutIds.cafeteriaItemLayout,
                        parent,
                        false);
                    break;
                // Not reached while getItemViewType returns only 0 or 1; it would leave the view
                // null.
                default: // Unknown type: keep the given view.
                    view = convertView;
                    break;
            }
        } else {
            view = convertView;
        }

        // Applied on every bind because recycled rows keep their previous appearance.
        ThemeUtils.applyTheme(view);
        // An empty aria_description at the end means no content description is set.
        waitTimeDescription = "";
        aria_description = "";
        bonus_description = "";

        switch (itemType) {
            case 0: // Gather the list item and displays the formatted location data.
                Location2 location;
                RelativeLayout pointBonusLayout;
                TextView pointBonusText;
                ImageView pointBonusIcon;

                location = (Location2)getItem(position);

                // Setup location name.
                titleTextView = view.findViewById(ResourceIds2.nameTextId);
                titleTextView.setText(location.name);

                // Set the text for display below the location name based on its current operating status.
                TextView detailTextView = view.findViewById(ResourceIds2.addressTextId);
                detailTextView.setText(location.getLocationStatusToDisplay());

                // Gather the location icon.
                ImageView iconImageView = view.findViewById(ResourceIds2.iconId);

                // Gather the point bonus container.
                pointBonusLayout = view.findViewById(ResourceIds2.bonusLayoutId);
                // Gather point bonus's text.
                pointBonusText = view.findViewById(ResourceIds2.bonusTextId);
                // Gather point bonus icon.
                pointBonusIcon = view.findViewById(ResourceIds2.bonusIconId);

                // Setup textview for estimate wait time.
                TextView estimatedWaitTimeTextView = view.findViewById(ResourceIds2.waitTimeTextId);
                ViewHelper.resetText(pointBonusText);

                // Setup point bonus text and set content description if point bonus is enabled.
                if(location.point_bonus > 0 && Campus.isPointsEnabled()) {
                    pointBonusLayout.setVisibility(View.VISIBLE);
                    pointBonusText.setVisibility(View.VISIBLE);
                    pointBonusIcon.setVisibility(View.VISIBLE);

                    // For example, a point_bonus of 5 shows "+5".
                    pointBonusText.setText("+" + location.point_bonus);
                    bonus_description = "You will receive a bonus " +
                        location.point_bonus +
                        " points when ordering at " +
                        location.name;
                } else {
                    // Hide point bonus icon, text box and icon container.
                    // Reset point bonus text to remove text leftover text between scrolling views.
                    pointBonusLayout.setVisibility(View.GONE);
                    pointBonusText.setVisibility(View.GONE);
                    pointBonusText.setText("");
                    pointBonusIcon.setVisibility(View.GONE);
                }

                // Use a smaller title size for long names.
                if(location.name.length() <= 20) {
                    titleTextView.setTextSize(20);
                } else {
                    // A name of 21 characters or more gets the smaller size.
                    titleTextView.setTextSize(17);
                }

                // Setup the estimated wait time and its content description.
                if(location.virtualqueue == 0 && location.estimated_wait_time > 0) {
                    // For example, a 12-minute wait shows "12 min".
                    estimatedWaitTimeTextView.setText(location.estimated_wait_time + " min");
                    estimatedWaitTimeTextView.setTextColor(ThemeUtils.getTextColor());
                    estimatedWaitTimeTextView.setVisibility(View.VISIBLE);

                    waitTimeDescription = "Estimated wait time is " +
                        location.estimated_wait_time +
                        " minutes";
                } else {
                    if(location.virtualqueue == 1 && location.virtualqueue_max_capacity > 0) {
                        // For example, 8 queued orders with capacity 20 shows "8 / 20" above
                        // "capacity".
                        estimatedWaitTimeTextView.setText(location.order_queue_count +
                            " / " +
                            location.virtualqueue_max_capacity +
                            "\n" +
                            "capacity");
                        estimatedWaitTimeTextView.setVisibility(View.VISIBLE);

                        waitTimeDescription = "Current queue capacity is " +
                            location.order_queue_count +
                            " of " +
                            location.virtualqueue_max_capacity;
                    } else {
                        // Hide the wait time.
                        estimatedWaitTimeTextView.setVisibility(View.GONE);
                    }
                }

                // Apply the wait estimate again, hiding it when a feature flag asks for that.
                boolean waitEstimateHidden = FeatureFlags.hasFeatureWithKey("FEA_HOME_HIDEWAITESTIMATE") ||
                    location.hasFeatureWithKey("FEA_LOC_HIDE_WAIT_ESTIMATE");

                // This second pass runs after the one above and uses isVirtualQueue() instead of
                // the raw field, so its visibility and text are what the row ends with. The
                // description built above is kept even when the text is hidden.
                if(location.isVirtualQueue() == false && location.estimated_wait_time > 0) {
                    estimatedWaitTimeTextView.setVisibility(View.VISIBLE);
                    estimatedWaitTimeTextView.setText(location.estimated_wait_time + " min");

                    // Either the global flag or the per-location flag hides the text. The text is
                    // still set, so it is current if the row is later shown.
                    if(waitEstimateHidden == true) {
                        estimatedWaitTimeTextView.setVisibility(View.GONE);
                    }
                } else {
                    if(location.isVirtualQueue() && location.virtualqueue_max_capacity > 0) {
                        estimatedWaitTimeTextView.setVisibility(View.VISIBLE);
                        estimatedWaitTimeTextView.setText(location.order_queue_count +
                            " / " +
                            location.virtualqueue_max_capacity +
                            "\n" +
                            "capacity");

                        if(waitEstimateHidden == true) {
                            estimatedWaitTimeTextView.setVisibility(View.GONE);
                        }
                    } else {
                        // Hide the estimated wait time.
                        estimatedWaitTimeTextView.setVisibility(View.GONE);
                    }
                }

                // Load the location icon, or the placeholder when there is no icon URL. Locations
                // that cannot take orders for the current user get an extra transformation.
                if(location.test_mode == 1 && AppSession.getInstance().getUser() != null &&
                    AppSession.getInstance().getUser().isUserAdmin() == false) {
                    // getIconImageUrl must not return null here. An empty URL loads the
                    // placeholder resource instead. Test-mode locations seen by a non-admin user
                    // get the grayscale transform.
                    if(location.getIconImageUrl().equalsIgnoreCase("") == false) {
                        Picasso.get()
                            .load(location.getIconImageUrl())
                            .fit().centerCrop()
                            .placeholder(DrawableIds.placeholder)
                            .transform(new GrayscaleTransformation())
                            .transform(new IconTransformation(1, true))
                            .into(iconImageView);
                    } else {
                        Picasso.get()
                            .load(DrawableIds.placeholder)
                            .fit().centerCrop()
                            .transform(new GrayscaleTransformation())
                            .transform(new IconTransformation(1, true))
                            .into(iconImageView);
                    }
                } else if(location.is_currently_takeout_open == 1||
                    location.is_currently_delivery_open == 1 ||
                    location.scheduling_orders_days_ahead > 0 ||
                    location.isTestingWithFreeOrders() &&
                        AppSession.getInstance().getUser() != null && AppSession
                            .getInstance()
                            .getUser()
                            .isUserAdmin()) {
                    // && binds tighter than ||, so the admin check applies only to
                    // isTestingWithFreeOrders. Rows that are open or schedule ahead load without
                    // the grayscale transform.
                    if(location.getIconImageUrl().equalsIgnoreCase("") == false) {
                        Picasso.get()
                            .load(location.getIconImageUrl())
                            .placeholder(DrawableIds.placeholder)
                            .fit().centerCrop()
                            .transform(new IconTransformation(1, true))
                            .into(iconImageView);
                    } else {
                        Picasso.get()
                            .load(DrawableIds.placeholder)
                            .fit().centerCrop()
                            .transform(new IconTransformation(1, true))
                            .into(iconImageView);
                    }
                } else {
                    // Remaining locations get the same transforms as the test-mode branch.
                    if(location.getIconImageUrl().equalsIgnoreCase("") == false) {
                        Picasso.get()
                            .load(location.getIconImageUrl())
                            .fit().centerCrop()
                            .placeholder(DrawableIds.placeholder)
                            .transform(new GrayscaleTransformation())
                            .transform(new IconTransformation(1, true))
                            .into(iconImageView);
                    } else {
                        Picasso.get()
                            .load(DrawableIds.placeholder)
                            .fit().centerCrop()
                            .transform(new GrayscaleTransformation())
                            .transform(new IconTransformation(1, true))
                            .into(iconImageView);
                    }
                }

                // Describe the location name, its status, and its position in the list if the
                // location's cafeteria is in DataStore.
                if(DataStore.getCafeteria(location.cafeteriaid) != null) {
                    // The row is made visible and described only when its cafeteria is found.
                    // Otherwise visibility is left as the recycled view had it, and no description
                    // is set.
                    view.setVisibility(View.VISIBLE);
                    // Count includes cafeteria rows. For example, the first of five items reads
                    // "position 1 of 5".
                    aria_description = AppLog.textOf(titleTextView) +
                        "; " +
                        AppLog.textOf(detailTextView) +
                        "; " +
                        "position " +
                        (position + 1) +
                        " of " +
                        getCount();
                }

                // Show the alternate layout for the last item in the list.
                LinearLayout notLastInQueueMenu = view.findViewById(
                    ResourceIds2.notLastItemLayoutId);
                LinearLayout lastInQueueMenu = view.findViewById(ResourceIds2.lastItemLayoutId);

                // The layout may lack both containers, in which case neither is toggled.
                if(notLastInQueueMenu != null && lastInQueueMenu != null && location
                    .isLastInArrayList) {
                    lastInQueueMenu.setVisibility(View.VISIBLE);
                    notLastInQueueMenu.setVisibility(View.GONE);
                } else if(notLastInQueueMenu != null && lastInQueueMenu != null) {
                    notLastInQueueMenu.setVisibility(View.VISIBLE);
                    lastInQueueMenu.setVisibility(View.GONE);
                }

                // Colors are applied last, after the wait-time color set above.
                titleTextView.setTextColor(ThemeUtils.getTextColor());
                detailTextView.setTextColor(ThemeUtils.getTextColor());
                pointBonusText.setTextColor(ThemeUtils.getTextColor());
                ThemeUtils.tint(pointBonusIcon, ThemeUtils.getTextColor());

                break;
            case 1: // Gather the list item and displays the formatted cafeteria data.
                Cafeteria cafeteria;
                TextView cafeteriaAddress;

                cafeteria = (Cafeteria)getItem(position);

                // A null item has type 1, since null is not a Location2, and binding is skipped.
                if(cafeteria != null) {
                    // Setup the cafeteria name and description, and set the location's visibility.
                    titleTextView = view.findViewById(ResourceIds2.nameTextId);
                    titleTextView.setText(cafeteria.getName());
                    cafeteriaAddress = view.findViewById(ResourceIds2.addressTextId);
                    cafeteriaAddress.setText(cafeteria.getHomeScreenAddress());
                    view.setVisibility(View.VISIBLE);

                    titleTextView.setTextColor(AppLog.getColor(ColorIds.textColor));
                    cafeteriaAddress.setTextColor(AppLog.getColor(ColorIds.textColor));
                    titleTextView.setTypeface(ThemeUtils.getTypeface());

                    // Setup the view's content with the cafeteria's location and address.
                    aria_description = "Location: " +
                        AppLog.textOf(titleTextView);

                    // The address is added only when the displayed address text is non-empty.
                    if(cafeteriaAddress.getText() == null ||
                        AppLog.textOf(cafeteriaAddress).length() <= 0) {
                        // Do nothing.
                    } else {
                        aria_description = (
                            aria_description +
                                ". " +
                                "Address: " +
                                AppLog.textOf(cafeteriaAddress)
                        );
                    }

                    // Hides the cafeteria's address in the content if it's empty.
                    if(cafeteria.address1.length() == 0) {
                        // Visibility follows address1, not the home-screen address text set above.
                        cafeteriaAddress.setVisibility(View.GONE);
                    } else {
                        cafeteriaAddress.setVisibility(View.VISIBLE);
                    }
                }

                break;
            default: // Do nothing.
                break;
        }

        // Update the item's accessibility information if it isn't empty.
        if(aria_description.length() > 0) {
            // Append the wait time description if there is one.
            if(waitTimeDescription != null && waitTimeDescription.length() > 0) {
                // A full result reads "Name; status; position 1 of 5; Estimated wait time is 12
                // minutes; You will receive a bonus 5 points when ordering at Name; header". Every
                // described row gets "header" appended.
                aria_description = aria_description + "; " + waitTimeDescription;
            }

            // Append the bonus description if there is one and set the item's accessibility information.
            ViewHelper.setContentDescription(view, (bonus_description.length() > 0
                ? aria_description + "; " + bonus_description
                : aria_description) + "; " + "header");
        }

        // Returns this location list's updated view.
        return view;
    }
}
