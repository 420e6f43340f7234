/*
 * Wraps a Dialog: show builds and displays it in one call, and the caller keeps the returned HUD
 * to check isShowing and to dismiss it when the call ends.
 */
package menu.quor.kprogresshud_temp;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import garteto.ColorIds;
import garteto.LayoutIds;
import garteto.ResourceIds2;

// The progress HUD shown while a call the user waits for runs: a label on a rounded, translucent
// BackgroundLayout over the screen.
public class KProgressHUD {

    public static final float CORNER_RADIUS_DP = 10;

    private final Dialog dialog;

    /**
     * Private, so a HUD is only made by show and is shown as soon as it exists.
     */
    private KProgressHUD(Activity activity, String label) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutIds.kprogresshud_hud);
        // Without this the dialog's own frame would show around the rounded background.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The back button and taps outside leave it open: only dismiss closes it.
        dialog.setCancelable(false);
        BackgroundLayout background = dialog.findViewById(ResourceIds2.hud_background);
        background.setBaseColor(ContextCompat.getColor(activity, ColorIds.defaultBackground));
        background.setCornerRadius(CORNER_RADIUS_DP);
        ((TextView) dialog.findViewById(ResourceIds2.hud_label)).setText(label);
    }

    public static KProgressHUD show(Activity activity, String label) {
        KProgressHUD hud = new KProgressHUD(activity, label);
        hud.dialog.show();
        return hud;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
