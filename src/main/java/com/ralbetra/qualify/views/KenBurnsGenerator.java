package com.ralbetra.qualify.views;

import android.graphics.RectF;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.Random;

/**
 * This effect generator will randomly pan around the provided cropping Rect.
 * It will chose a random starting point on the cropping aspect, then pan to
 * a new random point. The randomness is seeded with the current time.
 */
public class KenBurnsGenerator implements EffectGenerator {
    /**
     * Seeded with the time, so each instance gives a different sequence.
     */
    private final Random random = new Random(System.currentTimeMillis());

    private KenBurnsFrame lastEffect;
    private RectF lastRect;
    private long durationMillis;
    private Interpolator interpolator;

    public KenBurnsGenerator() {
        // Defaults: 10 s per frame, easing in and out.
        this(10000L, new AccelerateDecelerateInterpolator());
    }

    public KenBurnsGenerator(long durationMillis, Interpolator interpolator) {
        setDurationMillis(durationMillis);
        setInterpolator(interpolator);
    }

    private RectF randomCrop(final RectF cropArea, final RectF viewport) {
        final RectF maxCrop;

        // If the viewport has different aspect that the cropping area, then
        // we extend the cropping area such that its fits the aspect. This makes
        // sure that all positions are viable.
        if (RectUtils.getAspectRatio(cropArea) > RectUtils.getAspectRatio(viewport)) {
            // Example: cropArea 1000x500 (aspect 2), viewport 300x300 (aspect 1). Width = 500 /
            // 300 * 300 = 500, giving a 500x500 crop. The crop always has the viewport's aspect.
            final float width = (cropArea.height() / viewport.height()) * viewport.width();
            maxCrop = new RectF(0.0f, 0.0f, width, cropArea.height());
        } else {
            final float height = (cropArea.width() / viewport.width()) * viewport.height();
            maxCrop = new RectF(0.0f, 0.0f, cropArea.width(), height);
        }

        // Choose a random scale between 75% and 100%.
        final float scaleFactor = RectUtils.roundTo(random.nextFloat(), 2) * 0.25f + 0.75f;
        final float scaledCropWidth = maxCrop.width() * scaleFactor;
        final float scaledCropHeight = maxCrop.height() * scaleFactor;

        // Take scale factor into account and ensure the rects will always fit within the cropping area.
        int maxTop = (int) (cropArea.height() - scaledCropHeight);
        int maxLeft = (int) (cropArea.width() - scaledCropWidth);

        // Choose random locations (left, top) for the cropping rectangle.
        int randomLeft = maxLeft > 0 ? random.nextInt(maxLeft) : 0;
        int randomTop = maxTop > 0 ? random.nextInt(maxTop) : 0;

        return new RectF(randomLeft, randomTop, randomLeft + scaledCropWidth, randomTop + scaledCropHeight);
    }

    @Override
    public KenBurnsFrame generate(final RectF cropArea, final RectF viewport) {
        // The first call has no previous frame to continue from.
        boolean shouldResetStart = lastEffect == null;

        RectF start = null, end;

        // If there was a last effect, for example when the image was changed we don't
        // want to have animated start. In fact it should be where the last ended.
        if (!shouldResetStart) {
            start = lastEffect.getEndRect();
        }

        if (start != null) {
            // Should initialize new start if the subject has been swapped or the aspect ratio
            // of the animations have different aspects.
            shouldResetStart |= !cropArea.equals(lastRect);
            // The previous end is reused only for the same cropArea and an aspect that still
            // matches the viewport.
            shouldResetStart |= !RectUtils.hasSimilarAspect(start, viewport);
        }

        if (shouldResetStart) {
            start = randomCrop(cropArea, viewport);
        }

        // End should always me randomly generated.
        end = randomCrop(cropArea, viewport);

        // Create the new Ken Burns effect.
        lastEffect = new KenBurnsFrame(start, end, durationMillis, interpolator);
        // Compared with equals next time, so only the coordinates matter.
        lastRect = cropArea;
        return lastEffect;
    }

    public void setDurationMillis(long millis) {
        this.durationMillis = millis;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }
}
