package garteto;

import menu.quor.R;

// Resource ids by the names the code reads them under (aapt's R for menu.quor).
public final class LayoutIds {
    public static int activity_support_home = R.layout.activity_support_home;
    public static int activity_support_faq = R.layout.activity_support_faq;
    public static int fragment_faq = R.layout.fragment_faq;
}
