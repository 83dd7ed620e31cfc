/*
 * Renders small bitmaps through FilterParser.applyFilter and checks the output pixels, so the
 * tests run filter command parsing and GPU rendering together under Robolectric native graphics.
 * One test builds a chain from a comma-separated command string through FilterInfo. The other
 * builds a lookup filter whose table is read from assets.
 */
package com.landerel.storymaker.gpuimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.landerel.storymaker.gpuimage.filter.FilterChain;
import com.landerel.storymaker.model.FilterInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A filter command renders through GPUImageRenderer and PixelBuffer into changed pixels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterParserTest {

    private static Bitmap photo() {
        // Odd width: the renderer pads the texture by a column, the result keeps the photo's size.
        Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // The single blue pixel sits away from (0,0), so the corner pixel asserted below comes
        // from plain red input.
        bitmap.setPixel(1, 1, Color.BLUE);
        return bitmap;
    }

    @Test
    public void twoCommandsChainInOrder() {
        // The comma splits the command into two filters, so getImageFilter yields a FilterChain
        // applied left to right: grayscale first, then gamma 2.
        FilterInfo info = new FilterInfo("chain", "grayscale,gamma 2");
        assertTrue(info.getImageFilter() instanceof FilterChain);
        Bitmap source = photo();
        Bitmap out = FilterParser.applyFilter(source, info.getImageFilter());
        assertEquals(3, out.getWidth());
        assertEquals(2, out.getHeight());
        // grey 54/255, then squared by the gamma: 11
        assertEquals(Color.rgb(11, 11, 11), out.getPixel(0, 0));
        // The source must still be red after filtering, so applyFilter must leave its input bitmap
        // untouched.
        assertEquals(Color.RED, source.getPixel(0, 0));
    }

    @Test
    public void lookupReadsTheBundledTable() {
        Bitmap grey = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.rgb(128, 128, 128));
        // The 2x2 input is one uniform colour, so pixel (0,0) stands for the whole output.
        int warm = FilterParser.applyFilter(grey, FilterParser.createFilter("lookup assets://filter/lut_warm.png 1")).getPixel(0, 0);
        // A delta of 2 per channel allows for rounding. Grey 128 going in and red near 147 and
        // blue near 96 coming out shows the table shifted the colour rather than leaving it grey.
        assertEquals(147, Color.red(warm), 2);
        assertEquals(96, Color.blue(warm), 2);
    }
}
