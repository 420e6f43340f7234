package garteto;

import menu.quor.R;

// Resource ids by the names the code reads them under (aapt's R for menu.quor).
public final class ColorIds {
    public static int legend = R.color.legend;
}
