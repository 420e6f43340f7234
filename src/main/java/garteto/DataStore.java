package garteto;

// Look-ups by id in what the server sent, as the session holds it.
public class DataStore {

    public static Faq getFaq(long faqid) {
        for (Faq faq : AppSession.getInstance().getFaqs()) {
            if (faq.faqid == faqid) {
                return faq;
            }
        }
        return null;
    }

    public static Section findSection(int sectionid) {
        if (AppSession.getInstance().getSections() != null) {
            for (Section section : AppSession.getInstance().getSections()) {
                if (section.sectionid == sectionid) {
                    return section;
                }
            }
        }
        return null;
    }
}
