package garteto;

import java.io.Serializable;

// A dietary mark of a menu item or option value (vegan, gluten free...), with its icon's path
// under ApiConfig.getImageBaseUrl() (Gson, field name = JSON key).
public class DietaryRestriction implements Serializable {
    public int restrictionid;
    public String label = "";
    public String icon_url = "";
}
