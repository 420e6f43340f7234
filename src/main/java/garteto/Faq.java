package garteto;

import java.util.List;

// One frequently asked question, as the server sends it inside its Section (Gson, field name =
// JSON key).
public class Faq {
    public long faqid;
    public int sectionid;
    public String question;
    public String answer;
    // Set by the support list on the last FAQ of each section: its row draws no divider below.
    public transient boolean isLastInArrayList;

    // The FAQ's index in AppSession.getFaqs() (the FAQ screen's pages), or -1.
    public static int getFAQPositionInArray(long faqid) {
        List<Faq> faqs = AppSession.getInstance().getFaqs();
        for (int i = 0; i < faqs.size(); i++) {
            if (faqs.get(i).faqid == faqid) {
                return i;
            }
        }
        return -1;
    }
}
