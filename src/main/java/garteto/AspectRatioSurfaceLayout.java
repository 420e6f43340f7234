/*
 * Lays out one SurfaceView, made in the constructor, centred in this group at the stored
 * width-to-height ratio, with any leftover space split between two opposite sides; its own size
 * comes only from the parent's measure specs.
 */
package garteto;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

public class AspectRatioSurfaceLayout extends ViewGroup {

    // members
    public SurfaceView surfaceView;
    public int ratioHeight;
    public int ratioWidth;

    // methods
    public AspectRatioSurfaceLayout(Context context, AttributeSet set, int ratioHeight, int ratioWidth) {
        super(context, set);
        this.ratioHeight = ratioHeight;
        this.ratioWidth = ratioWidth;
        this.surfaceView = new SurfaceView(context);
        // Adding the surface here gives onLayout a child to place; without it the child-count
        // check skips layout.
        addView(this.surfaceView);
    }

    public SurfaceHolder getHolder() {
        return getSurfaceView().getHolder();
    }

    public SurfaceView getSurfaceView() {
        return this.surfaceView;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawARGB(255, 255, 0, 0);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Placement runs only when the bounds changed, so a relayout at the same size keeps the
        // earlier placement.
        if (changed && getChildCount() > 0) {
            int width = right - left;
            int height = bottom - top;
            // centre the surface, scaled to the stored ratio along the constrained axis
            if (this.ratioHeight * width > this.ratioWidth * height) {
                // For example, with ratio 3:4 (ratioWidth 3, ratioHeight 4) and a 1000x600 area,
                // 4000 > 1800, so scaledWidth = 3*600/4 = 450. The surface then spans x from 275
                // to 725.
                int scaledWidth = (this.ratioWidth * height) / this.ratioHeight;
                this.surfaceView.layout((width - scaledWidth) / 2, 0, (scaledWidth + width) / 2, height);
            } else {
                // Reached when the area is relatively taller or matches the ratio exactly: ratio
                // 3:4 in a 600x1000 area gives 2400 <= 3000, scaledHeight 4*600/3 = 800, spanning
                // y from 100 to 900.
                int scaledHeight = (this.ratioHeight * width) / this.ratioWidth;
                this.surfaceView.layout(0, (height - scaledHeight) / 2, width, (scaledHeight + height) / 2);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize gives the spec size when exact, the suggested minimum capped by the spec
        // size when at-most, and the minimum alone when unspecified.
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }
}
