package garteto;

import java.util.ArrayList;
import java.util.List;

// A location's menu for the cart's date, time and fulfilment type, and the tenders it takes
// (Gson, field name = JSON key).
public class Menu2 {
    public List<MenuSection> sections_1 = new ArrayList<>();
    public List<Tender> tenders = new ArrayList<>();

    // The item is in a section that is shown and available now.
    public boolean isItemAvailableInAnySection(long itemid) {
        for (MenuSection section : sections_1) {
            if (section.is_hidden == 0 && section.is_deleted == 0 && section.currently_available == 1) {
                for (MenuItem2 item : section.items) {
                    if (item.itemid == itemid) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public MenuSection getSectionFromID(int sectionid) {
        for (MenuSection section : sections_1) {
            if (section.sectionid == sectionid) {
                return section;
            }
        }
        return null;
    }

    public MenuItem2 getItemFromID(long itemid) {
        for (MenuSection section : sections_1) {
            for (MenuItem2 item : section.items) {
                if (item.itemid == itemid) {
                    return item;
                }
            }
        }
        return null;
    }
}
