/*
 * Copies each animation resource id from R.anim into a static int field of the same name when the
 * class is first loaded, so other code can read the ids through these fields.
 */
package garteto;

import menu.quor.R;

// Resource ids by the names the code reads them under (aapt's R for menu.quor).
public final class AnimIds {
    /**
     * None of these fields is final, so any code can reassign one; later reads then get the new
     * value, not R.anim's.
     */
    public static int open_enter = R.anim.open_enter;
    public static int open_exit = R.anim.open_exit;
    public static int back_enter = R.anim.back_enter;
    public static int back_exit = R.anim.back_exit;
    public static int close_enter = R.anim.close_enter;
    public static int close_exit = R.anim.close_exit;
    public static int a = R.anim.a;
    public static int activity_close = R.anim.activity_close;
    public static int activity_holder = R.anim.activity_holder;
    public static int activity_in = R.anim.activity_in;
    public static int activity_in_reverse = R.anim.activity_in_reverse;
    public static int activity_out = R.anim.activity_out;
    public static int allow_motion_out = R.anim.allow_motion_out;
    public static int b = R.anim.b;
    public static int d = R.anim.d;
    public static int e = R.anim.e;
    public static int enter = R.anim.enter;
    public static int enterAnim = R.anim.enterAnim;
    public static int enterBack = R.anim.enterBack;
    public static int enterForward = R.anim.enterForward;
    public static int exit = R.anim.exit;
    public static int exitAnim = R.anim.exitAnim;
    public static int exitBack = R.anim.exitBack;
    public static int exitForward = R.anim.exitForward;
    public static int f = R.anim.f;
    public static int g = R.anim.g;
    public static int home_enter = R.anim.home_enter;
    public static int home_exit = R.anim.home_exit;
    public static int closeEnter = R.anim.closeEnter;
    public static int closeExit = R.anim.closeExit;
    /**
     * Each field takes the R.anim entry with exactly its own name, so openEnter and open_enter are
     * two different resources with their own ids, not one resource under two names.
     */
    public static int openEnter = R.anim.openEnter;
    public static int openExit = R.anim.openExit;
    public static int present_enter = R.anim.present_enter;
    public static int present_exit = R.anim.present_exit;
    public static int slideBackEnter = R.anim.slideBackEnter;
    public static int slideBackExit = R.anim.slideBackExit;
    public static int slide_enter = R.anim.slide_enter;
    public static int slide_exit = R.anim.slide_exit;
}
