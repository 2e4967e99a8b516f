package com.ralbetra.qualify.views;

import android.graphics.RectF;

/**
 * Implementations may keep state between calls, as KenBurnsGenerator does to start each frame
 * where the last ended. Results therefore depend on call order.
 */
public interface EffectGenerator {
    /**
     * Generate a Ken Burns effect from the supplied subject and viewport. The method could
     * return an optimal solution based on a history of previous frames. Please be sure
     * to implement the provided subject and viewport such that viewport has the cropping
     * aspect of the subject.
     *
     * @param subject  a Rect that contains a super-set of the area that will be visible during
     *                 the effect.
     * @param viewport the area to be panned. It should have the same aspect ratio as the subject
     *                 Rect.
     * @return a viable KenBurnsFrame effect.
     * @see KenBurnsFrame
     */
    KenBurnsFrame generate(RectF subject, RectF viewport);
}
