/*
 * One test drives the filter screen through clicks and compares, pixel by pixel, the bitmap shown
 * in the ImageView under R.id.ih with the screen's sourceBitmap.
 */
package com.landerel.storymaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

/** The filter test screen renders its asset image through the tone filter and the chosen glitch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterTestActivityTest {

    @Test
    public void appliesTheChosenChain() {
        FilterTestActivity screen = Robolectric.buildActivity(FilterTestActivity.class).setup().get();
        screen.findViewById(R.id.j9).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.j5).getVisibility());

        // Vignette, then mode 2 (red): the corner turns red, the middle keeps its posterized colour.
        screen.findViewById(R.id.j_).performClick();
        screen.findViewById(R.id.jb).performClick();
        Bitmap out = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.ih)).getDrawable()).getBitmap();
        Bitmap source = screen.sourceBitmap;
        // The widths are compared first so that the pixel positions in out and in source refer to
        // the same spot; the heights are not compared.
        assertEquals(source.getWidth(), out.getWidth());
        int corner = out.getPixel(0, out.getHeight() - 1);
        assertTrue(Color.red(corner) > Color.red(source.getPixel(0, source.getHeight() - 1)) + 40);
        int middle = out.getPixel(out.getWidth() / 2, out.getHeight() / 2);
        // Checks that the middle pixel's green channel lies within 1 of a multiple of 255/6, that
        // is, on one of seven levels. For example, green 128 gives round(3.01) = 3, and 3 × 42.5 =
        // 127.5, which is off by 0.5.
        assertEquals(0, Math.round(Color.green(middle) * 6 / 255f) * 255 / 6f - Color.green(middle), 1);
        // The middle pixel must also have changed, so a source pixel already on those levels
        // cannot pass unfiltered.
        assertTrue(middle != source.getPixel(source.getWidth() / 2, source.getHeight() / 2));
    }
}
