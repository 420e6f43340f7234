package menu.quor.home.viewpagerhelp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import java.lang.reflect.Field;

import garteto.AppLog;
import garteto.DurationScroller;
import androidx.viewpager.widget.ViewPager;

/**
 * Page swipes can be switched off through gesturesEnabled. Scroll duration can be scaled through a
 * DurationScroller that replaces the scroller held by the parent's field "mScroller".
 */
public class ViewPagerCustomDuration extends ViewPager {
    public boolean gesturesEnabled = true;
    public DurationScroller scroller = null;

    // swaps the pager's private scroller for one with an adjustable duration
    public final void initScroller() {
        try {
            // Fields are looked up by their declared names, so renaming either field in
            // ViewPager makes this fail at runtime.
            Field scrollerField = ViewPager.class
                    .getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            Field interpolatorField = ViewPager.class
                    .getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);

            // get(null) reads a static field, so "sInterpolator" must be static on ViewPager.
            scroller = new DurationScroller(getContext(),
                    (Interpolator) interpolatorField.get(null));

            scrollerField.set(this, scroller);
        } catch (Exception e) {
           AppLog.logException(e);
        }
    }
    public ViewPagerCustomDuration(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While disabled, touches are neither intercepted nor consumed, so the pager never starts
        // a drag.
        if (this.gesturesEnabled) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (this.gesturesEnabled) {
            return super.onTouchEvent(ev);
        } else {
            return false;
        }
    }

    public void setGesturesEnabled(boolean enabled) {
        this.gesturesEnabled = enabled;
    }

    /**
     * Requires initScroller to have succeeded, since scroller is otherwise null.
     */
    public void setScrollDurationFactor(double scrollFactor) {
        scroller.setScrollDurationFactor(scrollFactor);
    }
}
