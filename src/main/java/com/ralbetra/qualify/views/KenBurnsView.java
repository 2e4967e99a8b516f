package com.ralbetra.qualify.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that pans and zooms its picture without end: each frame from the generator moves
 * the visible part of the picture from one crop to the next, and the next frame starts where it
 * ended. The pan decides what is shown, so only the matrix scale type applies.
 */
public class KenBurnsView extends AppCompatImageView {

    private final EffectGenerator generator = new KenBurnsGenerator();
    private final Matrix matrix = new Matrix();
    private final RectF drawableRect = new RectF();
    private final RectF viewportRect = new RectF();

    private KenBurnsFrame frame;
    private long frameStart;

    public KenBurnsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Goes to the superclass because this class's own setScaleType ignores every call.
        super.setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Ignored: the matrix set while drawing places the picture.
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // With no picture of known size, or a view not yet laid out, there is nothing to pan. The
        // picture is drawn as it is and no further frame is requested.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && getWidth() > 0 && getHeight() > 0) {
            long now = SystemClock.uptimeMillis();
            drawableRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            viewportRect.set(0, 0, getWidth(), getHeight());
            // A new frame comes on the first draw and whenever the current one has run its full
            // duration.
            if (frame == null || now - frameStart >= frame.getDurationMillis()) {
                frame = generator.generate(drawableRect, viewportRect);
                frameStart = now;
            }
            RectF visible = frame.rectAt(now - frameStart);
            // The larger ratio makes the crop fill the view on both axes: a 1000×500 view over a
            // 400×100 crop gives max(2.5, 5) = 5.
            float scale = Math.max(viewportRect.width() / visible.width(),
                    viewportRect.height() / visible.height());
            // Translating before scaling puts the crop's top-left corner at the view's origin.
            matrix.setTranslate(-visible.left, -visible.top);
            matrix.postScale(scale, scale);
            setImageMatrix(matrix);
            // Asks for the next draw, so the pan keeps moving for as long as the view draws.
            postInvalidateOnAnimation();
        }
        super.onDraw(canvas);
    }
}
