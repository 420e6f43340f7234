/*
 * Shows how the current cart's loyalty points are made up. loadPoints reads the cart held on the
 * session location, builds one labelled row per points component, and hands the non-total rows to
 * a PointsAdapter for the list view. It needs AppSession to hold both a location and a current
 * cart; without either, the list stays empty.
 */
package menu.quor.order.checkout.pointsbreakdown;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import garteto.AnimIds;
import garteto.AppLog;
import garteto.AppSession;
import garteto.Cart;
import garteto.LayoutIds;
import garteto.Location2;
import garteto.PointsAdapter;
import garteto.PointsItem;
import garteto.ResourceIds2;
import garteto.ThemeUtils;
import garteto.ViewHelper;

public class CheckoutPointsActivity extends AppCompatActivity {

//region Setup Vars
public ArrayList<PointsItem> visibleItems;
public ArrayList<PointsItem> pointsItems;

public ListView listView;
public PointsAdapter pointsAdapter;

public TextView titleView;


//endregion

private void loadPoints() {
    visibleItems = new ArrayList<>();
    pointsItems = new ArrayList<>();
    // If either is missing, the method returns with both lists empty, so the adapter still
    // receives a non-null list.
    if (AppSession.getInstance().getLocation() == null || AppSession.getInstance().getCurrentCart() == null) {
        return;
    }

    Location2 location = AppSession.getInstance().getLocation();
    AppSession.getInstance().getCurrentCart();
    // The rows are taken from the cart stored on the location object.
    Cart cart = location.cart;
    if (cart == null) {
        return;
    }

    // Some labels include rate values: a rate of 2 reads "Base Points (2 per $1.00)", and a promo
    // multiplier of 25 reads "Promo Multiplier +25%".
    pointsItems.add(new PointsItem("Base Points (" + cart.points_base_order_per_dollar + " per $1.00)", cart.points_base_order, false));
    pointsItems.add(new PointsItem(location.name + " Bonus", cart.points_bonus_location, false));
    pointsItems.add(new PointsItem("Tender Bonus", cart.points_bonus_tender, false));
    pointsItems.add(new PointsItem("Promo Multiplier +" + cart.multiplier_promo + "%", cart.points_multiplier_promo, false));

    pointsItems.add(new PointsItem("Promo Bonus", cart.points_bonus_promo, false));
    pointsItems.add(new PointsItem("Item Bonus", cart.points_bonus_items, false));
    pointsItems.add(new PointsItem("Modifier Bonus", cart.points_bonus_values, false));

    pointsItems.add(new PointsItem("Reorder Bonus", cart.points_bonus_reorder, false));
    pointsItems.add(new PointsItem("Consecutive Days Bonus", cart.points_bonus_consecutivedays, false));
    // This is the only row flagged as the total, and the filter below checks that flag.
    pointsItems.add(new PointsItem("Total Order Points", cart.points_total, true));

    for (int i = 0; i < pointsItems.size(); i++) {
        PointsItem item = pointsItems.get(i);
        // Of the ten rows built, the nine component rows pass this filter; the total row is not
        // included in the displayed list.
        if (!item.isTotal) {
            visibleItems.add(item);
        }
    }


}

public void applyTitleStyle() {
    // The title is marked as an accessibility heading only while TalkBack is on.
    if (!ViewHelper.isTalkBackOn(getApplicationContext())) {
        return;
    } else {

        ViewHelper.setAccessibilityHeading(titleView, this);

    }
}

@Override
public void onBackPressed() {
    super.onBackPressed();
    overridePendingTransition(AnimIds.back_enter, AnimIds.back_exit);
}

@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(LayoutIds.activity_checkout_points);
    AppLog.initScreen(this);

    final Toolbar toolbar = findViewById(ResourceIds2.toolbar);
    setSupportActionBar(toolbar);
    setTitle("");

    titleView = findViewById(ResourceIds2.title_bar_text);
    ThemeUtils.styleTitle(titleView);

    listView = findViewById(ResourceIds2.list_view);
    getLayoutInflater();

    titleView.setText("Points Breakdown".toUpperCase());

    //region get points breakdown of the current cart
    loadPoints();
    //endregion

    //region populate values in the listview
    pointsAdapter = new PointsAdapter(this, visibleItems);

    listView.setAdapter(pointsAdapter);
    //endregion


    applyTitleStyle();
    // The theme is applied to the whole content view tree after the list and title are set up.
    ThemeUtils.applyThemeToTree(findViewById(android.R.id.content));
}

@Override
public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

}
}
