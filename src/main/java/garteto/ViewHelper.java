package garteto;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.EditText;
import android.widget.TextView;

import singletons.MyApplication;

// Accessibility: whether a screen reader is on, and what it reads.
public class ViewHelper {

    // True while a screen reader (touch exploration) is on.
    public static boolean useAlternateLayout(Context context) {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }

    // The screen reader starts on the screen's title.
    public static void adjustTitle(TextView title, Activity activity) {
        title.setFocusable(true);
        title.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }

    // What the screen reader says for the view.
    public static void setContentDescription(View view, String description) {
        view.setContentDescription(description);
    }

    public static void makeFocusable(View view) {
        view.setFocusable(true);
    }

    public static void bindLabel(TextView label, EditText field) {
        label.setLabelFor(field.getId());
    }

    // The window shrinks above the keyboard instead of being covered by it.
    public static void prepareWindow(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    // Said by the screen reader, when one is on.
    public static void announce(String text) {
        Context context = MyApplication.getAppContext();
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (manager == null || !manager.isEnabled()) {
            return;
        }
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
        event.getText().add(text);
        manager.sendAccessibilityEvent(event);
    }

    // The screen reader stops on the label and reads it.
    public static void configureAccessibility(TextView label) {
        label.setFocusable(true);
        label.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    }
}
