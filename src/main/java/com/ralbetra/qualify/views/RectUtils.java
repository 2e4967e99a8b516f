package com.ralbetra.qualify.views;

import android.graphics.RectF;

/**
 * Helper class to do useful things with rects.
 */
public final class RectUtils {

    protected static float getAspectRatio(RectF r) {
        // A zero height gives Infinity, or NaN when the width is also zero.
        return r.width() / r.height();
    }

    protected static boolean hasSimilarAspect(RectF rectA, RectF rectB) {
        // We ignore differences below 0.01 in the aspect ratio. This is
        // so that some floating point rounding errors can be ignored.
        return Math.abs(
                roundTo(getAspectRatio(rectA), 2) - roundTo(getAspectRatio(rectB), 2)
        ) <= 0.01f;
    }

    protected static float roundTo(float s, int decimalPlaces) {
        float exp = (float) Math.pow(10, decimalPlaces);
        // Example: 1.777 to 2 places gives round(177.7) = 178, and 178 / 100 = 1.78.
        return Math.round(s * exp) / exp;
    }
}
