package com.ralbetra.qualify.views;

import android.graphics.RectF;
import android.view.animation.Interpolator;

/**
 * Contains information to execute a specific Ken Burns panning effect. Basic
 * information is the start dimensions of the panning area and the end dimensions
 * of the panning area.
 */
public class KenBurnsFrame {
    private final RectF scratchRect = new RectF();

    private RectF startRect, endRect;

    private long durationMillis;
    private Interpolator interpolator;

    private float widthDelta, heightDelta, centerXDelta, centerYDelta;

    public KenBurnsFrame(RectF startRect, RectF endRect, long durationMillis, Interpolator interpolator) {
        // Start and end must have similar aspects, or interpolation would distort the image.
        if (!RectUtils.hasSimilarAspect(startRect, endRect)) {
            throw new AspectRatioException();
        }

        this.startRect = startRect;
        this.endRect = endRect;
        this.durationMillis = durationMillis;
        this.interpolator = interpolator;

        // Deltas are precomputed once, so rectAt only multiplies.
        this.widthDelta = endRect.width() - startRect.width();
        this.heightDelta = endRect.height() - startRect.height();

        this.centerXDelta = endRect.centerX() - startRect.centerX();
        this.centerYDelta = endRect.centerY() - startRect.centerY();
    }

    public RectF getEndRect() {
        return endRect;
    }

    public long getDurationMillis() {
        return durationMillis;
    }

    /**
     * Return the location of the panning area at the specified millisecond since When
     * the effect started.
     * @param time the number of milliseconds since the effect started.
     * @return a RectF that indicates the location of the panning area. This method always
     * return the same object.
     */
    public RectF rectAt(long time) {
        // Clamped at 1, so the rect stays at the end position after the duration.
        final float fraction = Math.min((float) time / durationMillis, 1.0f);
        final float ratio = interpolator.getInterpolation(fraction);

        float width = startRect.width() + (ratio * widthDelta);
        float height = startRect.height() + (ratio * heightDelta);

        // Centre and size are interpolated, not edges. Example: width 100 to 200 and centre 50 to
        // 150 at ratio 0.5 give width 150, centre 100, left 25.
        float centerX = startRect.centerX() + (ratio * centerXDelta);
        float centerY = startRect.centerY() + (ratio * centerYDelta);

        float left = centerX - (width / 2.0f);
        float top = centerY - (height / 2.0f);

        // The same scratch object is returned every call. Callers must copy it to keep a value.
        scratchRect.set(left, top, left + width, top + height);
        return scratchRect;
    }
}
