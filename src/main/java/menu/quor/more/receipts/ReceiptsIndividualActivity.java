/*
 * Builds a plain-text receipt for the session's selected order and shows it with the location name
 * above it. The text runs from the order's date and number, through one line per item with its
 * options indented underneath, to subtotal, tax, total, tender and points. The theme is applied
 * after the text is set.
 */
package menu.quor.more.receipts;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import garteto.AnimIds;
import garteto.AppLog;
import garteto.AppSession;
import garteto.LayoutIds;
import garteto.Order;
import garteto.OrderItem;
import garteto.ResourceIds2;
import garteto.ThemeUtils;

/**
 * The receipt of the order stored with AppSession.setSelectedOrder: where and when it was placed,
 * its number, each item with its options and price, the totals, how it was paid and the points
 * it earned.
 */
public class ReceiptsIndividualActivity extends AppCompatActivity {

    public TextView titleView;
    public TextView locationView;
    public TextView receiptView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_receipts_individual);
        AppLog.initActivity(this);

        Toolbar toolbar = findViewById(ResourceIds2.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        titleView = findViewById(ResourceIds2.toolbar_title);
        ThemeUtils.styleTitle(titleView);
        titleView.setText("RECEIPT");
        locationView = findViewById(ResourceIds2.receipt_location);
        receiptView = findViewById(ResourceIds2.receipt_text);

        Order order = AppSession.getInstance().getSelectedOrder();
        // With no selected order the screen closes at once, and the return keeps the rest of
        // onCreate from reading a null order.
        if (order == null) {
            finish();
            return;
        }
        locationView.setText(order.location_name);
        StringBuilder receipt = new StringBuilder();
        receipt.append(order.created_datetime).append("\nOrder #").append(order.getOrderNumberString()).append("\n\n");
        // An order with no items still shows its date, number and totals.
        if (order.items != null) {
            for (OrderItem item : order.items) {
                // Each item is one line, for example "2 x Latte   " followed by formatMoney of the
                // item's price; its options follow on their own lines, indented by six spaces.
                receipt.append(item.quantity).append(" x ").append(item.name).append("   ").append(AppLog.formatMoney(item.price)).append("\n");
                if (item.options != null) {
                    for (String option : item.options) {
                        receipt.append("      ").append(option).append("\n");
                    }
                }
            }
        }
        receipt.append("\nSubtotal: ").append(AppLog.formatMoney(order.subtotal))
                .append("\nTax: ").append(AppLog.formatMoney(order.tax))
                .append("\nTotal: ").append(AppLog.formatMoney(order.total))
                .append("\n\nPaid with: ").append(order.tender_name)
                .append("\nPoints earned: ").append(order.points_base + order.points_bonus);
        receiptView.setText(receipt.toString());
        ThemeUtils.applyTheme(findViewById(android.R.id.content));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Closes with the back animation, not the close one.
        overridePendingTransition(AnimIds.back_enter, AnimIds.back_exit);
    }
}
