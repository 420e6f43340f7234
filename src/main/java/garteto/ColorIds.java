/*
 * Holds the app's colour resource ids in static fields that copy R.color's values once, when the
 * class is first loaded, so the code reads colours through these fields instead of through R.
 */
package garteto;

import menu.quor.R;

// Resource ids by the names the code reads them under (aapt's R for menu.quor).
public final class ColorIds {
    /**
     * The fields are not final, so any code may reassign one, and every later reader then gets the
     * new id.
     */
    public static int legend = R.color.legend;
    public static int defaultBackground = R.color.defaultBackground;
    public static int accent = R.color.accent;
    public static int inactive = R.color.inactive;
    public static int title_text = R.color.title_text;
    public static int content_background = R.color.content_background;
    public static int toolbarBackground = R.color.toolbarBackground;
    public static int toolbarText = R.color.toolbarText;
    public static int windowBackground = R.color.windowBackground;
    public static int textColor = R.color.textColor;
    public static int option_header_text = R.color.option_header_text;
    public static int hiddenSeries = R.color.hiddenSeries;
    public static int o = R.color.o;
    public static int h = R.color.h;
    public static int error = R.color.error;
}
