package menu.quor.order.scanqrcode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import garteto.ApiClient;
import garteto.AppLog;
import garteto.AppSession;
import garteto.LayoutIds;
import garteto.Order;
import garteto.ResourceIds2;

/**
 * Checks in the order in AppSession.scanOrder at a location that asks for a scan of its code. The
 * camera is a plain stand-in: the preview area shows where it would be, and the code it would read
 * is entered below it. The scanned code goes to the server with the check-in; on success the
 * screen thanks the user and closes, on failure the server's message shows and it stays to scan
 * again.
 */
public class ScannedBarcodeActivity extends AppCompatActivity {

    public EditText codeInput;
    public Button scanButton;

    public final BroadcastReceiver checkinReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.showMessage("Thanks for checking in. Your order will be ready shortly.");
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_scanned_barcode);
        AppLog.initActivity(this);
        codeInput = findViewById(ResourceIds2.barcode_code);
        scanButton = findViewById(ResourceIds2.barcode_scan);
        scanButton.setOnClickListener(v -> onCodeScanned(codeInput.getText().toString().trim()));
        LocalBroadcastManager.getInstance(this).registerReceiver(checkinReceiver, new IntentFilter("checkinorder"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(checkinReceiver);
        super.onDestroy();
    }

    // What the camera read.
    public void onCodeScanned(String code) {
        Order order = AppSession.getInstance().scanOrder;
        if (order == null || code.isEmpty()) {
            return;
        }
        new ApiClient(this).checkInOrder(order.orderid, code);
    }
}
