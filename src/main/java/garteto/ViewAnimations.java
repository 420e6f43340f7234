package garteto;

import android.content.res.ColorStateList;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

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

    public static void styleIcon(ImageView icon) {
        icon.setColorFilter(ThemeUtils.accentColor());
    }
}
