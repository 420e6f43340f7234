package garteto;

import menu.quor.R;

// Resource ids by the names the code reads them under (aapt's R for menu.quor).
public final class StringIds {
    public static int drawer_open = R.string.drawer_open;
    public static int drawer_close = R.string.drawer_close;
}
