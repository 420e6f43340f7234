/*
 * Adds to ViewCallback one method taking a parent view, parent sizes and specs, padding, and an
 * out array.
 */
package garteto;

import android.view.View;

public interface ViewLayoutListener extends ViewCallback {

    void layoutChild(final View parent, final int parentWidth, final int parentWidthSpec,
                     final int parentHeight, final int parentHeightSpec, final int[] padding,
                     int[] out);
}
