/*
 * Lists the tender types offered at checkout. onCreate reads a string list from the launching
 * intent, loadTenders wraps each string in a TenderItem, and the result is given to a
 * TenderAdapter on the list view. The intent extra must be read before loadTenders runs, because
 * loadTenders builds only from that field.
 */
package menu.quor.order.checkout;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import garteto.AnimIds;
import garteto.AppLog;
import garteto.LayoutIds;
import garteto.ResourceIds2;
import garteto.TenderAdapter;
import garteto.TenderItem;
import garteto.ThemeUtils;
import garteto.ViewHelper;

public class CheckoutTenderActivity extends AppCompatActivity {

//region Setup Vars
public ArrayList<TenderItem> visibleTenders;
public ArrayList<TenderItem> tenderItems;
public TenderAdapter tenderAdapter;
public ListView listView;

public TextView titleView;

public List<String> tenderTypes;

//endregion

private void loadTenders() {
    visibleTenders = new ArrayList<>();
    tenderItems = new ArrayList<>();

    // A missing extra leaves tenderTypes null, which gives an empty list; for ["Cash", "Card"],
    // two TenderItems are built in that order.
    if (tenderTypes != null) {
        for (int i = 0; i < tenderTypes.size(); i++) {
            String tenderType = tenderTypes.get(i);
            tenderItems.add(new TenderItem(tenderType));
        }
    }

    // After this line both fields refer to the same list, so the adapter shows every tender that
    // was built.
    visibleTenders = tenderItems;

}

public void applyTitleStyle() {
    // The title adjustments and its spoken description are applied only when the alternate layout
    // is in use.
    if (!ViewHelper.useAlternateLayout(getApplicationContext())) {
        return;
    } else {

        ViewHelper.adjustTitle(titleView, this);

        ViewHelper.setContentDescription(titleView, "Select Tender Type");

    }
}

@Override
public void onBackPressed() {
    super.onBackPressed();
    // Pairs back navigation with the reverse screen animation.
    overridePendingTransition(AnimIds.back_enter, AnimIds.back_exit);
}

@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);


    if (getIntent().getExtras() != null) {

        tenderTypes = getIntent().getStringArrayListExtra("tenderTypes");

    }


    setContentView(LayoutIds.activity_checkout_tender);
    AppLog.initActivity(this);

    final Toolbar toolbar = findViewById(ResourceIds2.toolbar);
    setSupportActionBar(toolbar);
    setTitle("");

    titleView = findViewById(ResourceIds2.title_bar_text);
    ThemeUtils.styleTitle(titleView);

    listView = findViewById(ResourceIds2.list_view);
    getLayoutInflater();

    titleView.setText("SELECT TENDER TYPE".toUpperCase());

    //region get list of tenders available to pay with
    loadTenders();
    //endregion

    //region populate values in the listview
    tenderAdapter = new TenderAdapter(this, visibleTenders);

    listView.setAdapter(tenderAdapter);
    //endregion

    ThemeUtils.applyTheme((ViewGroup) findViewById(android.R.id.content));

    // Runs after the theme pass over the content view, so the alternate-layout title changes are
    // applied last.
    applyTitleStyle();
}

@Override
public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

}
}
