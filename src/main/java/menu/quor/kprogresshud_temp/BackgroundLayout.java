/*
 * Gives a LinearLayout a solid rounded-rectangle background drawn as a GradientDrawable. The
 * constructor applies a default color from resources, and each setter stores its value and then
 * redraws with the stored color and radius.
 */
package menu.quor.kprogresshud_temp;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import garteto.ColorIds;
import garteto.DisplayUnits;

public class BackgroundLayout extends LinearLayout {
    public int baseColor;
    /**
     * Held in pixels, because setCornerRadius converts its dp argument first; it is 0 until then,
     * so the constructor's background has square corners.
     */
    public float cornerRadius;
    public BackgroundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyDefaultBackground();
    }

    /**
     * Does not write baseColor, which stays 0 until setBaseColor runs, so calling setCornerRadius
     * first redraws with color 0 and not the default color.
     */
    public final void applyDefaultBackground() {
        applyBackground(getContext().getResources().getColor(ColorIds.defaultBackground), cornerRadius);
    }

    public final void applyBackground(int color, float radius) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(color);
        gradientDrawable.setCornerRadius(radius);

        setBackground(gradientDrawable);

    }

    public void setBaseColor(int baseColor) {
        this.baseColor = baseColor;
        applyBackground(baseColor, cornerRadius);
    }
    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = DisplayUnits.dpToPx(cornerRadius, getContext());
        applyBackground(baseColor, this.cornerRadius);
    }
}
