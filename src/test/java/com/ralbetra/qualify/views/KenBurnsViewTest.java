package com.ralbetra.qualify.views;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

import com.ralbetra.qualify.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class KenBurnsViewTest {

    @Test
    public void pansAndZoomsThePictureWhileItCoversTheView() {
        KenBurnsView view = new KenBurnsView(RuntimeEnvironment.getApplication(), null);
        view.setImageResource(R.mipmap.splash_background);
        // An exact 60×90 size, so the bounds checked below do not depend on the picture's own
        // size.
        view.measure(View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(90, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 60, 90);
        Canvas canvas = new Canvas(Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888));

        view.draw(canvas);
        // Copied, since getImageMatrix returns the view's own matrix, which the next draw changes.
        Matrix first = new Matrix(view.getImageMatrix());
        // The animation follows the system clock, so moving it 4 s changes the matrix without real
        // waiting.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
        view.draw(canvas);
        Matrix later = new Matrix(view.getImageMatrix());

        assertNotEquals(first, later);
        RectF shown = new RectF(0, 0, view.getDrawable().getIntrinsicWidth(), view.getDrawable().getIntrinsicHeight());
        later.mapRect(shown);
        // Half a pixel of slack for float rounding; the picture must still cover all of 0..60 ×
        // 0..90.
        assertTrue(shown.left <= 0.5f && shown.top <= 0.5f && shown.right >= 59.5f && shown.bottom >= 89.5f);
    }
}
