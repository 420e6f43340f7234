// Stand-in for com.hookedonplay.decoviewlib.events.DecoEvent (the DecoView library; no registry serves it): moves one series of a DecoView to a position over a duration, telling a listener when it starts and ends.
package com.hookedonplay.decoviewlib.events;

public class DecoEvent {

    public interface ExecuteEventListener {
        void onEventStart(DecoEvent event);

        void onEventEnd(DecoEvent event);
    }

    private final float endPosition;
    private final int index;
    private final long duration;
    private final ExecuteEventListener listener;

    DecoEvent(Builder builder) {
        endPosition = builder.endPosition;
        index = builder.index;
        duration = builder.duration;
        listener = builder.listener;
    }

    public float getEndPosition() {
        return endPosition;
    }

    public int getIndex() {
        return index;
    }

    // -1 when the series' spin duration applies.
    public long getEffectDuration() {
        return duration;
    }

    public ExecuteEventListener getListener() {
        return listener;
    }

    public static class Builder {
        private final float endPosition;
        private int index;
        private long duration = -1;
        private ExecuteEventListener listener;

        public Builder(float endPosition) {
            this.endPosition = endPosition;
        }

        public Builder setIndex(int index) {
            this.index = index;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setListener(ExecuteEventListener listener) {
            this.listener = listener;
            return this;
        }

        public DecoEvent build() {
            return new DecoEvent(this);
        }
    }
}
