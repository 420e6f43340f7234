/*
 * Touch listener that lets a dialog react to touches landing outside its content view. The
 * constructor captures the visible window's top-left offset and the platform's scaled window touch
 * slop. On each touch, the content bounds are rebuilt in the same coordinates, touches inside them
 * are ignored, and the dialog gets a copy of the event changed to look like an outside touch.
 */
package garteto;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/** Forwards touches outside the dialog content to the dialog. */
public class OutsideTouchListener implements View.OnTouchListener {
    /** Dialog that receives the touches outside its content. */
    public final Dialog dialog;
    /** Window left. */
    public final int left;
    /** Window top. */
    public final int top;
    /** Scaled window touch slop. */
    public final int touchSlop;

    public OutsideTouchListener(final Dialog dialog, final Rect visibleWindowBounds) {
        this.dialog = dialog;

        this.left = visibleWindowBounds.left;
        this.top = visibleWindowBounds.top;
        this.touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // The content rectangle is recomputed on every touch, so layout changes made after
        // construction are picked up.
        View contentView = v.findViewById(android.R.id.content);
        int localLeft = left + contentView.getLeft();
        int localRight = localLeft + contentView.getWidth();
        int localTop = top + contentView.getTop();
        int localBottom = localTop + contentView.getHeight();

        RectF contentViewRect = new RectF(localLeft, localTop, localRight, localBottom);
        if(contentViewRect.contains(event.getX(), event.getY())) {
            return false;
        }

        // Works on a copy so the event passed to this listener is left unchanged. Below API P, the
        // action set below overwrites the ACTION_OUTSIDE choice.
        MotionEvent forwardedEvent = MotionEvent.obtain(event);
        if(event.getAction() == MotionEvent.ACTION_UP) {
            forwardedEvent.setAction(MotionEvent.ACTION_OUTSIDE);
        }

        // Older platforms need a down event placed outside the window.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            forwardedEvent.setAction(MotionEvent.ACTION_DOWN);
            // Placing the down event at -(slop + 1) on both axes puts it just past the slop
            // margin; for example, a slop of 16 gives (-17, -17).
            forwardedEvent.setLocation(-touchSlop - 1, -touchSlop - 1);
        }

        v.performClick();
        return dialog.onTouchEvent(forwardedEvent);
    }
}
