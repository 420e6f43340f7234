package garteto;

import java.util.ArrayList;
import java.util.List;

// A section of a location's menu with its items (Gson, field name = JSON key).
public class MenuSection {
    public int sectionid;
    public String name = "";
    public int is_hidden;
    public int is_deleted;
    public int currently_available = 1;
    public List<MenuItem2> items = new ArrayList<>();

    public boolean doesSectionContainVisibleItems() {
        for (MenuItem2 item : items) {
            if (!item.getIsHidden() && item.is_deleted == 0) {
                return true;
            }
        }
        return false;
    }

    // The name as a tab shows it: at most 20 characters.
    public String getSectionNameTruncated() {
        return name.length() <= 20 ? name : name.substring(0, 19).trim() + "…";
    }
}
