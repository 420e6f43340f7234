package garteto;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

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

    public static int iconColor() {
        return accentColor();
    }

    public static int previousButtonColor() {
        return inactiveColor();
    }

    public static int nextButtonColor() {
        return accentColor();
    }

    // The theme's main colour (the toolbar's), and the one for secondary values.
    public static int primaryColor() {
        return color(ColorIds.toolbarBackground);
    }

    // A screen's background where the campus gives no colour.
    public static int getDefaultBackgroundColor() {
        return color(ColorIds.content_background);
    }

    public static int secondaryColor() {
        return inactiveColor();
    }

    // A dialog's confirming and cancelling buttons.
    public static int getPositiveColor() {
        return accentColor();
    }

    public static int getNegativeColor() {
        return inactiveColor();
    }

    public static void tint(ImageView image, int color) {
        image.setColorFilter(color);
    }

    // A text that stands out.
    public static void styleHighlight(TextView text) {
        text.setTypeface(titleTypeface());
    }

    // Tabs: the selected one's title and indicator in the accent colour.
    public static void styleTabLayout(TabLayout tabs) {
        tabs.setTabTextColors(inactiveColor(), accentColor());
        tabs.setSelectedTabIndicatorColor(accentColor());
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

    // A screen's or page's root view: the content background.
    public static void applyTheme(View view) {
        view.setBackgroundColor(color(ColorIds.content_background));
    }

    public static void styleButton(Button button) {
        ViewCompat.setBackgroundTintList(button, ColorStateList.valueOf(accentColor()));
        button.setTextColor(Color.WHITE);
    }

    // The type of the screens' body text.
    public static Typeface getTypeface() {
        return Typeface.DEFAULT;
    }

    // ---- under the names the checkout and order screens use ----

    public static int getAccentColor() {
        return accentColor();
    }

    public static int getIconColor() {
        return iconColor();
    }

    public static int getPrimaryTextColor() {
        return color(ColorIds.textColor);
    }

    public static int getTextColor() {
        return getPrimaryTextColor();
    }

    // Secondary texts, and a dialog's cancelling button.
    public static int getAltTextColor() {
        return inactiveColor();
    }

    public static int getDisabledColor() {
        return inactiveColor();
    }

    public static int getErrorColor() {
        return color(ColorIds.error);
    }

    // The amount paid with meal exchange swipes.
    public static int getMealExchangeColor() {
        return accentColor();
    }

    public static Typeface getPrimaryFont() {
        return getTypeface();
    }

    public static Typeface getSecondaryFont() {
        return getTypeface();
    }

    public static void applyTextStyle(TextView title) {
        styleTitle(title);
    }

    public static void applyButtonStyle(Button button) {
        styleButton(button);
    }

    public static void tintButton(Button button, int color) {
        ViewAnimations.tint(button, color);
    }

    public static void tintImage(ImageView image, int color) {
        tint(image, color);
    }

    public static void applyIconStyle(ImageView image, int color) {
        tint(image, color);
    }

    // A row or area of a screen, and a screen's content.
    public static void applyHeaderStyle(View view) {
        applyTheme(view);
    }

    public static void applyRootStyle(ViewGroup content) {
        styleContent(content);
    }

    public static void applyThemeTo(ViewGroup content) {
        styleContent(content);
    }

    public static void applyThemeToTree(ViewGroup content) {
        styleContent(content);
    }

    // ---- under the names Home uses ----

    // Texts and icons on the toolbar's colour.
    public static int getForegroundColor() {
        return color(ColorIds.toolbarText);
    }

    // A home tab's title, selected or not.
    public static int getSelectedTabTextColor() {
        return accentColor();
    }

    public static int getTabTextColor() {
        return inactiveColor();
    }

    public static int getBadgeColor() {
        return color(ColorIds.error);
    }

    public static int getTitleTextColor() {
        return color(ColorIds.title_text);
    }

    // A text on the drawer's header, which has the toolbar's colour.
    public static void applyHeaderTextStyle(TextView text) {
        text.setTextColor(getForegroundColor());
    }

    // The drawer's rows: their titles in the text colour, their icons in the accent colour.
    public static void applyNavigationTheme(NavigationView navigation) {
        navigation.setItemTextColor(ColorStateList.valueOf(getTextColor()));
        navigation.setItemIconTintList(ColorStateList.valueOf(accentColor()));
    }

    public static void applyToolbarTheme(Toolbar toolbar) {
        toolbar.setBackgroundColor(primaryColor());
        toolbar.setTitleTextColor(getForegroundColor());
    }

    public static void tintMenuItem(MenuItem item) {
        if (item.getIcon() != null) {
            item.getIcon().mutate().setTint(accentColor());
        }
    }

    // ---- under the names the order screens use ----

    public static void applyFont(TextView text) {
        text.setTypeface(getTypeface());
    }

    public static void setTextColor(TextView text, int color) {
        text.setTextColor(color);
    }

    // Something that asks for care, e.g. an item running out.
    public static int getWarningColor() {
        return color(ColorIds.h);
    }

    public static void styleTabIndicator(TabLayout tabs) {
        tabs.setSelectedTabIndicatorColor(accentColor());
    }

    // A button that goes back a step.
    public static void styleSecondaryButton(Button button) {
        ViewCompat.setBackgroundTintList(button, ColorStateList.valueOf(previousButtonColor()));
        button.setTextColor(Color.WHITE);
    }
}
