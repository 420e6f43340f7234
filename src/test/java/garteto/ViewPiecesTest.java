/*
 * Robolectric tests for three Android helpers: an executor bound to a Handler, a layout that fits
 * its SurfaceView to a ratio, and a touch listener that passes touches outside the content to a
 * dialog. Each test drives the real looper or view machinery under the test runner. It then checks
 * which thread ran the task, where the surface was placed, or which events the dialog received.
 */
package garteto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewPiecesTest {
    /**
     * The application context from Robolectric, used to build every view and dialog below.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void executorRunsTaskOnHandlersLooper() {
        HandlerThread thread = new HandlerThread("worker");
        thread.start();
        AtomicReference<Looper> ranOn = new AtomicReference<>();
        HandlerExecutor.create(new Handler(thread.getLooper())).execute(() -> ranOn.set(Looper.myLooper()));
        // Robolectric's loopers stay paused, so the posted task runs only when the worker's looper
        // is idled here; without this call ranOn stays null.
        shadowOf(thread.getLooper()).idle();
        assertSame(thread.getLooper(), ranOn.get());
        // Quits the worker thread so it does not outlive the test.
        thread.quit();
    }

    @Test
    public void layoutPlacesSurfaceToRatio() {
        AspectRatioSurfaceLayout layout = new AspectRatioSurfaceLayout(context, null, 4, 3);
        layout.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 1000, 600);
        SurfaceView surface = layout.getSurfaceView();
        // 1000x600 gets a surface that uses the full height at width to height 3:4: 600 tall gives
        // 450 wide, centred at (1000 - 450) / 2 = 275.
        assertEquals(new Rect(275, 0, 725, 600), new Rect(surface.getLeft(), surface.getTop(), surface.getRight(), surface.getBottom()));

        // The layout is redone without a new measure; at 300 wide the surface is 400 tall and is
        // centred at (1000 - 400) / 2 = 300.
        layout.layout(0, 0, 300, 1000);
        assertEquals(new Rect(0, 300, 300, 700), new Rect(surface.getLeft(), surface.getTop(), surface.getRight(), surface.getBottom()));
    }

    @Test
    public void touchOutsideContentGoesToDialog() {
        List<Integer> received = new ArrayList<>();
        // The dialog records the action of each event that reaches its onTouchEvent.
        Dialog dialog = new Dialog(context) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                received.add(event.getAction());
                return true;
            }
        };
        FrameLayout window = new FrameLayout(context);
        View content = new View(context);
        content.setId(android.R.id.content);
        window.addView(content);
        // The content covers 100 to 300 on both axes inside the window.
        content.layout(100, 100, 300, 300);
        OutsideTouchListener listener = new OutsideTouchListener(dialog, new Rect(0, 0, 400, 400));

        // The point (150, 150) lies inside the content, so the listener returns false and forwards
        // nothing.
        assertFalse(listener.onTouch(window, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 150, 150, 0)));
        assertEquals(List.of(), received);
        // The point (50, 350) is outside the content; it is sent as ACTION_UP, but the dialog
        // receives ACTION_OUTSIDE.
        listener.onTouch(window, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 350, 0));
        assertEquals(List.of(MotionEvent.ACTION_OUTSIDE), received);
    }
}
