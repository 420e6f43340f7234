package garteto;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import singletons.MyApplication;

// The app's colours and type, applied to the screens' views.
public class ThemeUtils {

    private static int color(int id) {
        return ContextCompat.getColor(MyApplication.getAppContext(), id);
    }

    public static int accentColor() {
        return color(ColorIds.accent);
    }

    public static int inactiveColor() {
        return color(ColorIds.inactive);
    }

    public static Typeface titleTypeface() {
        return Typeface.DEFAULT_BOLD;
    }

    public static void styleTitle(TextView title) {
        title.setTextColor(color(ColorIds.title_text));
        title.setTypeface(titleTypeface());
    }

    public static void styleContent(ViewGroup content) {
        content.setBackgroundColor(color(ColorIds.content_background));
    }

    public static void styleButton(Button button) {
        ViewCompat.setBackgroundTintList(button, ColorStateList.valueOf(accentColor()));
        button.setTextColor(Color.WHITE);
    }
}
