package garteto;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import singletons.MyApplication;

// Accessibility: whether a screen reader is on, and what it reads.
public class ViewHelper {

    // True while a screen reader (touch exploration) is on.
    public static boolean useAlternateLayout(Context context) {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }

    // The screen reader starts on the screen's title.
    public static void adjustTitle(View title, Activity activity) {
        title.setFocusable(true);
        title.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }

    // What the screen reader says for the view; nothing for a view not made yet (a dialog used
    // before it is shown).
    public static void setContentDescription(View view, String description) {
        if (view != null) {
            view.setContentDescription(description);
        }
    }

    // Clears what a recycled row's text view said.
    public static void resetText(TextView view) {
        view.setText("");
        view.setContentDescription(null);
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

    private static final ViewHelper instance = new ViewHelper();

    public static ViewHelper getInstance() {
        return instance;
    }

    // At launch: whether a screen reader is on, in the log.
    public void initialize() {
        AppLog.log("screen reader on: " + useAlternateLayout(MyApplication.getAppContext()));
    }

    // The campus's own colours: its welcome background, and the accent on it.
    public static class Branding {
        private final int backgroundColor;

        Branding(int backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        public int getPrimaryColor() {
            return ThemeUtils.accentColor();
        }

        public int getBackgroundColor() {
            return backgroundColor;
        }
    }

    // Where the session's campus has a welcome background colour.
    public static boolean isBrandingEnabled() {
        Campus campus = AppSession.getInstance().getCampus();
        return campus != null && AppLog.isValidHexColor(campus.brand_hexcolor_welcome_background);
    }

    public static Branding getBranding() {
        return new Branding(Color.parseColor(AppSession.getInstance().getCampus().brand_hexcolor_welcome_background));
    }

    // The screen reader stops on the label and reads it.
    public static void configureAccessibility(TextView label) {
        label.setFocusable(true);
        label.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    }

    // ---- under the names the checkout and order screens use ----

    public static boolean isAccessibilityEnabled(Context context) {
        return useAlternateLayout(context);
    }

    public static boolean isTalkBackOn(Context context) {
        return useAlternateLayout(context);
    }

    public static boolean isConnected(Context context) {
        return ApiClient.isNetworkAvailable();
    }

    public static void setDescription(View view, String description) {
        setContentDescription(view, description);
    }

    public static void setAccessibilityText(View view, String description) {
        setContentDescription(view, description);
    }

    public static void setAccessibilityHeading(TextView title, Activity activity) {
        ViewCompat.setAccessibilityHeading(title, true);
    }

    public static void setHiddenFromAccessibility(View view) {
        view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
    }

    public static void applyTitleFont(TextView title, Activity activity) {
        title.setTypeface(ThemeUtils.titleTypeface());
    }

    // The view takes the focus and the keyboard opens for it.
    public static void showKeyboard(View view, Activity activity) {
        view.requestFocus();
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    // ---- under the names Home uses ----

    // Home's pages, as Home registers them.
    private final List<Fragment> fragments = new ArrayList<>();

    // A screen reader is on: Home then draws in the high-contrast colour.
    public static boolean isEnabled() {
        return useAlternateLayout(MyApplication.getAppContext());
    }

    public int getColor() {
        return Color.BLACK;
    }

    // The screen reader reads each tab of the bar.
    public void setupTabs(TabLayout tabs) {
        tabs.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    }

    public void reset() {
        fragments.clear();
    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }

    // ---- under the names the order screens use ----

    // The screen reader goes from the first view to the second.
    public static void linkFocus(View first, View second) {
        if (second.getId() != View.NO_ID) {
            first.setAccessibilityTraversalBefore(second.getId());
        }
    }

    // What the screen reader adds after reading the view (its use), "" for nothing.
    public static void setAccessibilityHint(View view, String hint) {
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setHintText(hint);
            }
        });
    }
}
