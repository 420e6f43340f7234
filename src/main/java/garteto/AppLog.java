package garteto;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.lang.ref.WeakReference;
import java.util.Locale;

import singletons.MyApplication;

// The app's log, and the messages shown to the user (a Toast on the current screen).
public class AppLog {

    private static final String TAG = "Quor";
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);

    // Remembers the screen the messages are shown on.
    public static void initActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void logError(String message) {
        Log.e(TAG, message);
    }

    public static void logException(Exception e) {
        Log.e(TAG, "exception", e);
    }

    public static void showMessage(String message) {
        Activity activity = currentActivity.get();
        Context context = activity != null ? activity : MyApplication.getAppContext();
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        log("message: " + message);
    }

    public static void showError(String message) {
        showMessage(message);
    }

    // A field's caption: bold, in the inactive colour until its field gets the focus.
    public static void styleLabel(TextView label) {
        label.setTypeface(Typeface.DEFAULT_BOLD);
        label.setTextColor(ThemeUtils.inactiveColor());
    }

    // "Mar 5, 2025" for "2025-03-05 14:05:00".
    public static String formatDate(String datetime) {
        Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(datetime, new ParsePosition(0));
        return new SimpleDateFormat("MMM d, yyyy", Locale.US).format(date);
    }

    // "2:05 PM" for "14:05:00", or for the time of "2025-03-05 14:05:00"; "" for no time.
    public static String formatTime(String time) {
        if (time == null || time.trim().length() == 0) {
            return "";
        }
        String[] parts = time.trim().split(" ");
        Date date = new SimpleDateFormat("HH:mm", Locale.US).parse(parts[parts.length - 1], new ParsePosition(0));
        return new SimpleDateFormat("h:mm a", Locale.US).format(date);
    }

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    // A dialog shown on the screen, in the log.
    public static void trackDialog(Activity activity, Dialog dialog) {
        log("dialog shown on " + activity.getLocalClassName());
    }

    // The brand's name for a card type ("visa" gives "Visa").
    public static String getCardBrand(String type) {
        if (type == null || type.length() == 0) {
            return "Card";
        }
        return type.substring(0, 1).toUpperCase(Locale.US) + type.substring(1);
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    // "$12.50" for 1250 cents.
    public static String formatMoney(int cents) {
        return String.format(Locale.US, "$%.2f", cents / 100.0);
    }

    public static String textOf(TextView view) {
        return view.getText().toString();
    }

    // A colour resource's value.
    public static int getColor(int colorRes) {
        return ContextCompat.getColor(MyApplication.getAppContext(), colorRes);
    }

    // "#RRGGBB" or "#AARRGGBB".
    public static boolean isValidHexColor(String hex) {
        return hex != null && hex.matches("#([0-9A-Fa-f]{6}|[0-9A-Fa-f]{8})");
    }

    public static long timestamp() {
        return System.currentTimeMillis();
    }

    // Analytics: the screen shown, in the log.
    public static void logScreen(Activity activity) {
        log("screen: " + activity.getClass().getSimpleName());
    }

    public static void setupAnalytics(Context context) {
        log("analytics: session of " + getAppName(context));
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // ---- under the names the checkout and order screens use ----

    public static void logDebug(String message) {
        debug(message);
    }

    public static void logInfo(String message) {
        log(message);
    }

    // A screen starting: the messages are shown on it.
    public static void configureWindow(Activity activity) {
        initActivity(activity);
    }

    public static void initScreen(Activity activity) {
        initActivity(activity);
    }

    public static void setupWindow(Activity activity) {
        initActivity(activity);
    }

    // A message across the screen, e.g. the cart's banner.
    public static void showBanner(String message) {
        showMessage(message);
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static String getTextValue(TextView view) {
        return textOf(view);
    }

    public static String getButtonText(Button button) {
        return button == null ? "" : textOf(button);
    }

    public static int getColorRes(int colorRes) {
        return getColor(colorRes);
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    // "$12.50" for 12.5 dollars.
    public static String formatDollars(double dollars) {
        return String.format(Locale.US, "$%.2f", dollars);
    }

    public static double roundToCents(double dollars) {
        return Math.round(dollars * 100) / 100.0;
    }

    // "2:05 PM" for "2025-03-05 14:05:00".
    public static String formatTimeShort(String datetime) {
        return formatTime(datetime);
    }

    public static String getTodayLabel() {
        return "TODAY";
    }

    // A date ("yyyy-MM-dd...", UTC) that is not in the past.
    public static boolean isDateValid(String utc) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        day.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return utc != null && utc.length() >= 10 && utc.substring(0, 10).compareTo(day.format(new Date())) >= 0;
    }

    // The icon of a saved card (one for every brand).
    public static int getCardBrandIcon(String type) {
        return DrawableIds.ic_credit_card;
    }

    // The screen's background, behind its content.
    public static void applyBackground(Activity activity, ViewGroup layout) {
        ThemeUtils.applyTheme(layout);
    }

    // The layout keeps clear of the status and navigation bars.
    public static void applyLayoutInsets(Activity activity, ViewGroup layout) {
        layout.setFitsSystemWindows(true);
        layout.requestApplyInsets();
    }

    // ---- under the names Home uses ----

    // The status bar in the toolbar's colour.
    public static void setupStatusBar(Activity activity) {
        activity.getWindow().setStatusBarColor(ThemeUtils.primaryColor());
    }

    // The picture scaled to the size, or null without one.
    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    // The device and app build, in the log.
    public static void refreshDeviceInfo(Context context) {
        log("device: " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + ", " + getAppName(context));
    }

    // ---- under the names the order screens use ----

    // The view fades in (to fully opaque) over the time; with toggleVisibility it is shown first,
    // else only its alpha changes.
    public static void fadeIn(View view, int durationMs, boolean toggleVisibility) {
        if (toggleVisibility) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
        }
        view.animate().alpha(1f).setDuration(durationMs).withEndAction(null);
    }

    // The view fades out; with toggleVisibility it is then gone.
    public static void fadeOut(View view, int durationMs, boolean toggleVisibility) {
        view.animate().alpha(0f).setDuration(durationMs)
                .withEndAction(toggleVisibility ? () -> view.setVisibility(View.GONE) : null);
    }

    public static void animateTextColor(TextView text, int durationMs, int from, int to) {
        ValueAnimator animator = ValueAnimator.ofArgb(from, to).setDuration(durationMs);
        animator.addUpdateListener(update -> text.setTextColor((int) update.getAnimatedValue()));
        animator.start();
    }

    public static float dpToPx(Context context, int dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    // "AM" or "PM" for an hour "HH" (0 to 23).
    public static String formatHour(String hour) {
        return Integer.parseInt(hour) < 12 ? "AM" : "PM";
    }

    // The hour "HH" (0 to 23) on a 12-hour clock.
    public static int toDisplayHour(String hour) {
        int h = Integer.parseInt(hour) % 12;
        return h == 0 ? 12 : h;
    }

    // What the screen reader says for the view; "" for none, or for a view not made yet.
    public static String getContentDescription(View view) {
        return view == null || view.getContentDescription() == null ? "" : view.getContentDescription().toString();
    }

    // The banner ad of a screen: no ad service is part of the app, so its place stays empty.
    public static void loadBanner(Activity activity, ViewGroup container) {
        container.setVisibility(View.GONE);
    }
}
