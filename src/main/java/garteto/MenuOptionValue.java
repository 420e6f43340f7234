/*
 * A serializable value with public fields and plain defaults, plus two getters that pick between a
 * pickup field and a delivery field. Neither getter stores its answer: each reads the current
 * location and fulfillment type from the AppSession singleton on every call, so the result follows
 * session state. A flag counts as set only when it equals exactly 1; any other value reads as
 * unset.
 */
package garteto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import garteto.ApiConfig.FulfillmentType;

public class MenuOptionValue implements Serializable
{
    public long   valueid = 0L;
    public long   optionid = 0L;
    public int    position = 0;
    public String name = "";
    public int    manual_online = 0;
    public int    manual_online_delivery = 0;
    /**
     * The only int field that defaults to 1; every other int starts at 0.
     */
    public int    mobile_stock_available = 1;
    public int    mobile_stock_current = 0;
    public int    mobile_stock_total = 0;
    public int    is_hidden = 0;
    public int    is_hidden_delivery = 0;
    public int    is_deleted = 0;
    public int    qty_per_timeslot = 0;
    public int    qty_per_timeslot_available = 0;
    public int    unavailable_reason = 0;
    public int    price = 0;
    public int    is_default = 0;
    public int    max_quantity = 0;
    public int    point_bonus = 0;
    public long   combo_itemid = 0L;
    public int    combo_hide = 0;
    public int    nutrition_calories = 0;
    public int    nutrition_fat = 0;
    public int    nutrition_cholesterol = 0;
    public int    nutrition_sodium = 0;
    public int    nutrition_carbohydrates = 0;
    public int    nutrition_fiber = 0;
    public int    nutrition_sugar = 0;
    public int    nutrition_protein = 0;
    /**
     * Java serialization writes this list along with the object, so each element must itself be
     * serializable or writeObject throws NotSerializableException.
     */
    public List<DietaryRestriction> dietary_restrictions = new ArrayList<>();
    
    public boolean getIsHidden()
    {
        boolean hidden = false;
        
        // if not [FEA_LOC_DELIVERY_SEPARATE_AVAILABILITY_VISIBILITY] then always show "is_hidden" regardless of FT #
        Location2 location = AppSession.getInstance().getCurrentLocation();
        // A null location takes the same path as a location that has the feature, so the
        // per-fulfillment-type fields decide.
        if (location == null || location.hasFeatureWithKey("FEA_LOC_DELIVERY_SEPARATE_AVAILABILITY_VISIBILITY"))
        {
            // Compares the session's int fulfillment type with enum ordinals, so reordering
            // FulfillmentType's constants would change which branch matches.
            if (AppSession.getInstance().getFulfillmentType() == FulfillmentType.pi_pickup.ordinal())
            {
                if (is_hidden == 1)
                    hidden = true;
            }
            
            else
            if (AppSession.getInstance().getFulfillmentType() == FulfillmentType.pi_delivery.ordinal())
            {
                if (is_hidden_delivery == 1)
                    hidden = true;
            }
        }
        
        else
        {
            if (is_hidden == 1)
                hidden = true;
        }
        
        // In the feature branch, a fulfillment type that is neither pickup nor delivery leaves
        // hidden false whatever the flags hold.
        return hidden;
    }
    
    public boolean getManualOnline()
    {
        boolean online = false;
        
        // if not [FEA_LOC_DELIVERY_SEPARATE_AVAILABILITY_VISIBILITY] then always show "manual_online" regardless of FT #
        Location2 location = AppSession.getInstance().getCurrentLocation();
        if (location == null || location.hasFeatureWithKey("FEA_LOC_DELIVERY_SEPARATE_AVAILABILITY_VISIBILITY"))
        {
            if (AppSession.getInstance().getFulfillmentType() == FulfillmentType.pi_pickup.ordinal())
            {
                if (manual_online == 1)
                    online = true;
            }
            
            else
            if (AppSession.getInstance().getFulfillmentType() == FulfillmentType.pi_delivery.ordinal())
            {
                if (manual_online_delivery == 1)
                    online = true;
            }
            
            else
            {
                // Unlike getIsHidden, a fulfillment type that is neither pickup nor delivery
                // counts as online regardless of both flags.
                online = true;
            }

        }
        
        else
        {
            if (manual_online == 1)
                online = true;
        }
        
        return online;
    }
}
