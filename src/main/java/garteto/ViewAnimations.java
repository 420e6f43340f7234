package garteto;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.wang.avi.AVLoadingIndicatorView;

// Colours of input fields and icons.
public class ViewAnimations {

    public static void styleInput(EditText input) {
        input.setHintTextColor(ThemeUtils.inactiveColor());
    }

    // The field's underline and selection in the given colour.
    public static void tintInput(EditText input, int color) {
        ViewCompat.setBackgroundTintList(input, ColorStateList.valueOf(color));
        input.setHighlightColor(color);
    }

    public static void tint(Button button, int color) {
        ViewCompat.setBackgroundTintList(button, ColorStateList.valueOf(color));
    }

    // The selected one of a pager's dots.
    public static void highlight(ImageView dot) {
        dot.setColorFilter(ThemeUtils.accentColor());
    }

    // A short grow-and-back pulse.
    public static void animatePulse(View view) {
        view.animate().scaleX(1.3f).scaleY(1.3f).setDuration(150)
                .withEndAction(() -> view.animate().scaleX(1f).scaleY(1f).setDuration(150));
    }

    public static void setBackgroundColor(View view, int color) {
        view.setBackgroundColor(color);
    }

    public static void styleIndicator(AVLoadingIndicatorView indicator) {
        indicator.setIndicatorColor(ThemeUtils.accentColor());
    }

    public static void styleIcon(ImageView icon) {
        icon.setColorFilter(ThemeUtils.accentColor());
    }

    // A highlighted area: its texts in the accent colour.
    public static void applyTo(ViewGroup area) {
        for (int i = 0; i < area.getChildCount(); i++) {
            if (area.getChildAt(i) instanceof TextView) {
                ((TextView) area.getChildAt(i)).setTextColor(ThemeUtils.accentColor());
            }
        }
    }

    // ---- under the names the checkout screen uses ----

    // An icon in the accent colour.
    public static void applyRipple(ImageView icon) {
        styleIcon(icon);
    }

    // A row shows the touch feedback when tapped.
    public static void enableRipple(View row) {
        android.util.TypedValue value = new android.util.TypedValue();
        row.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
        row.setForeground(androidx.core.content.ContextCompat.getDrawable(row.getContext(), value.resourceId));
    }

    public static void enableFocusHighlight(EditText input) {
        styleInput(input);
    }

    public static void setCursorColor(EditText input, int color) {
        tintInput(input, color);
    }

    // A home tab's icon grows a little while selected and goes back when deselected.
    public static void animateSelected(View view) {
        view.animate().scaleX(1.15f).scaleY(1.15f).setDuration(150);
    }

    public static void animateDeselected(View view) {
        view.animate().scaleX(1f).scaleY(1f).setDuration(150);
    }
}
