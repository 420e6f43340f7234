package garteto;

import menu.quor.R;

// Resource ids by the names the code reads them under (aapt's R for menu.quor).
public final class DrawableIds {
    public static int dot_selected = R.drawable.dot_selected;
    public static int dot_unselected = R.drawable.dot_unselected;
}
