package garteto;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.EditText;
import android.widget.TextView;

// Accessibility: whether a screen reader is on, and what it reads.
public class ViewHelper {

    // True while a screen reader (touch exploration) is on.
    public static boolean useAlternateLayout(Context context) {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }

    // The screen reader starts on the screen's title.
    public static void adjustTitle(TextView title, Activity activity) {
        activity.setTitle(title.getText());
        title.setFocusable(true);
        title.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }

    public static void bindLabel(TextView label, EditText field) {
        label.setLabelFor(field.getId());
    }

    // The window shrinks above the keyboard instead of being covered by it.
    public static void prepareWindow(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
