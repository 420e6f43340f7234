/*
 * Converts density-independent pixels to pixels with the context's display density; for example,
 * 8dp at density 2 gives 16px.
 */
package garteto;

import android.content.Context;
import android.util.TypedValue;

// Conversions between display units.
public class DisplayUnits {

    public static float dpToPx(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
