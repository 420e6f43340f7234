// Stand-in for com.hookedonplay.decoviewlib.charts.SeriesItem (the DecoView library; no registry serves it): one arc of the ring, its colour, width, range and current position.
package com.hookedonplay.decoviewlib.charts;

public class SeriesItem {

    public final float minValue;
    public final float maxValue;
    float position;
    int color;
    float lineWidth;
    long spinDuration;
    boolean capRounded = true;
    boolean showPointWhenEmpty = true;

    SeriesItem(Builder builder) {
        minValue = builder.min;
        maxValue = builder.max;
        position = builder.initial;
        color = builder.color;
        lineWidth = builder.lineWidth;
        spinDuration = builder.spinDuration;
        capRounded = builder.capRounded;
        showPointWhenEmpty = builder.showPointWhenEmpty;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public int getColor() {
        return color;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public boolean getRoundCap() {
        return capRounded;
    }

    public boolean showPointWhenEmpty() {
        return showPointWhenEmpty;
    }

    public long getSpinDuration() {
        return spinDuration;
    }

    // Where the arc ends now, between minValue and maxValue.
    public float getPosition() {
        return position;
    }

    public void setPosition(float position) {
        this.position = Math.max(minValue, Math.min(maxValue, position));
    }

    public static class Builder {
        private final int color;
        private float min = 0;
        private float max = 100;
        private float initial = 0;
        private float lineWidth = 30;
        private long spinDuration = 5000;
        private boolean capRounded = true;
        private boolean showPointWhenEmpty = true;

        public Builder(int color) {
            this.color = color;
        }

        public Builder setRange(float min, float max, float initial) {
            this.min = min;
            this.max = max;
            this.initial = initial;
            return this;
        }

        public Builder setLineWidth(float lineWidth) {
            this.lineWidth = lineWidth;
            return this;
        }

        // How long the arc takes to move across the whole range when an event moves it.
        public Builder setSpinDuration(long spinDuration) {
            this.spinDuration = spinDuration;
            return this;
        }

        public Builder setCapRounded(boolean capRounded) {
            this.capRounded = capRounded;
            return this;
        }

        // Whether an arc at its minimum still shows as a dot.
        public Builder setShowPointWhenEmpty(boolean showPointWhenEmpty) {
            this.showPointWhenEmpty = showPointWhenEmpty;
            return this;
        }

        public SeriesItem build() {
            return new SeriesItem(this);
        }
    }
}
