package garteto;

import menu.quor.R;

// Resource ids by the names the code reads them under (aapt's R for menu.quor).
public final class DimenIds {
    public static int dietary_icon_margin = R.dimen.dietary_icon_margin;
    public static int dietary_icon_margin_small = R.dimen.dietary_icon_margin_small;
    public static int dietary_icon_size = R.dimen.dietary_icon_size;
    public static int dietary_icon_size_small = R.dimen.dietary_icon_size_small;
}
