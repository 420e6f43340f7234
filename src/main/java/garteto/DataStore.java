/*
 * Finds FAQs, sections, locations and cafeterias by id with linear scans over the lists AppSession
 * holds. Each returns the first match, or null when nothing matches. Also counts the unread inbox
 * messages.
 */
package garteto;

// Look-ups by id in what the server sent, as the session holds it.
public class DataStore {

    public static Faq getFaq(long faqid) {
        // The first FAQ with the id wins, and any later duplicate is never reached.
        for (Faq faq : AppSession.getInstance().getFaqs()) {
            if (faq.faqid == faqid) {
                return faq;
            }
        }
        return null;
    }

    public static Section findSection(int sectionid) {
        // Of these lookups, only the sections list is null-checked; with no sections the result is
        // null.
        if (AppSession.getInstance().getSections() != null) {
            for (Section section : AppSession.getInstance().getSections()) {
                if (section.sectionid == sectionid) {
                    return section;
                }
            }
        }
        return null;
    }

    public static Location2 getLocation(int locationid) {
        for (Cafeteria cafeteria : AppSession.getInstance().getCafeterias()) {
            if (cafeteria.locations != null) {
                // Locations are searched cafeteria by cafeteria, skipping those with no location
                // list, so the first match in cafeteria order is returned.
                for (Location2 location : cafeteria.locations) {
                    if (location.locationid == locationid) {
                        return location;
                    }
                }
            }
        }
        return null;
    }

    public static Cafeteria getCafeteria(int cafeteriaid) {
        for (Cafeteria cafeteria : AppSession.getInstance().getCafeterias()) {
            if (cafeteria.cafeteriaid == cafeteriaid) {
                return cafeteria;
            }
        }
        return null;
    }

    // The user's unread inbox messages.
    public static int getInboxCount() {
        int unread = 0;
        for (InboxMessage message : AppSession.getInstance().getInboxMessages()) {
            // Only is_opened 0 counts as unread; any other value counts as opened.
            if (message.is_opened == 0) {
                unread++;
            }
        }
        return unread;
    }
}
