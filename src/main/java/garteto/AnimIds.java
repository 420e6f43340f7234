package garteto;

import menu.quor.R;

// Resource ids by the names the code reads them under (aapt's R for menu.quor).
public final class AnimIds {
    public static int open_enter = R.anim.open_enter;
    public static int open_exit = R.anim.open_exit;
    public static int back_enter = R.anim.back_enter;
    public static int back_exit = R.anim.back_exit;
    public static int close_enter = R.anim.close_enter;
    public static int close_exit = R.anim.close_exit;
}
