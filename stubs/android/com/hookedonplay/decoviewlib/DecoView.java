// Stand-in for com.hookedonplay.decoviewlib.DecoView (the DecoView library; no registry serves it): a ring chart drawing each series as an arc, moved by events.
package com.hookedonplay.decoviewlib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import java.util.ArrayList;
import java.util.List;

public class DecoView extends View {

    private final List<SeriesItem> series = new ArrayList<>();
    private final List<ValueAnimator> running = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int totalAngle = 360;
    private int rotateAngle = 0;

    public DecoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    // totalAngle: the degrees of a full arc; rotateAngle: where arcs start, clockwise from 3 o'clock.
    public void configureAngles(int totalAngle, int rotateAngle) {
        this.totalAngle = totalAngle;
        this.rotateAngle = rotateAngle;
        invalidate();
    }

    // Returns the index events use to move the series.
    public int addSeries(SeriesItem item) {
        series.add(item);
        invalidate();
        return series.size() - 1;
    }

    // The series added under the index, or null when there is none (deleteAll removes them all).
    public SeriesItem getSeriesItem(int index) {
        return index >= 0 && index < series.size() ? series.get(index) : null;
    }

    // Removes every series and stops the events moving them.
    public void deleteAll() {
        for (ValueAnimator animator : new ArrayList<>(running)) {
            animator.cancel();
        }
        series.clear();
        invalidate();
    }

    // Moves the event's series from where it is to the event's position.
    public void addEvent(final DecoEvent event) {
        // Every event is played at once as a move of its series, whatever its delay or type,
        // unlike the DecoView library, which schedules events by their delay and also handles
        // show, hide and other effect types.
        final SeriesItem item = getSeriesItem(event.getIndex());
        if (item == null) {
            return;
        }
        long duration = event.getEffectDuration() >= 0 ? event.getEffectDuration()
                : (long) (item.getSpinDuration() * Math.abs(event.getEndPosition() - item.getPosition()) / (item.maxValue - item.minValue));
        final ValueAnimator animator = ValueAnimator.ofFloat(item.getPosition(), event.getEndPosition());
        animator.setDuration(duration);
        animator.addUpdateListener(a -> {
            item.setPosition((Float) a.getAnimatedValue());
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator a) {
                if (event.getListener() != null) {
                    event.getListener().onEventStart(event);
                }
            }

            @Override
            public void onAnimationCancel(Animator a) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator a) {
                running.remove(animator);
                if (!cancelled && event.getListener() != null) {
                    event.getListener().onEventEnd(event);
                }
            }
        });
        running.add(animator);
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float widest = 0;
        for (SeriesItem item : series) {
            widest = Math.max(widest, item.getLineWidth());
        }
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2 + widest / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2 + widest / 2;
        bounds.set(left, top, left + size - widest, top + size - widest);
        for (SeriesItem item : series) {
            float sweep = totalAngle * (item.getPosition() - item.minValue) / (item.maxValue - item.minValue);
            if (item.getLineWidth() <= 0 || (sweep <= 0 && !item.showPointWhenEmpty())) {
                continue;
            }
            paint.setColor(item.getColor());
            paint.setStrokeWidth(item.getLineWidth());
            paint.setStrokeCap(item.getRoundCap() ? Paint.Cap.ROUND : Paint.Cap.BUTT);
            canvas.drawArc(bounds, rotateAngle, Math.max(sweep, 0.1f), false, paint);
        }
    }
}
