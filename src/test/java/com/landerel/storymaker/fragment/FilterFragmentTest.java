/*
 * Builds the editor over a solid PHOTO-coloured image, opens the filter panel through onEditAction
 * and picks filters by unique name. It then samples pixel (10, 10) of the image view's bitmap to
 * see what each filter did. The content server started for the class serves the downloadable
 * filter. Here settle runs a fixed number of rounds without a condition, so the tests rely on work
 * finishing in that time or loop over settle themselves.
 */
package com.landerel.storymaker.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.landerel.storymaker.activity.TemplateEditActivity;
import com.landerel.storymaker.activity.VipBillingActivity;
import com.landerel.storymaker.background.BackgroundTypes;
import com.landerel.storymaker.resource.ResFilterManager;
import com.landerel.storymaker.util.ParseUtils;
import com.landerel.storymaker.view.FreeStyleImageView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import server.ContentServer;

/** From the editor: a bundled filter changes the photo, the slider scales it, cancel restores it; a filter downloads; premium stays locked. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class FilterFragmentTest {
    /**
     * Every channel sits away from 0 and 255, so a channel shift in either direction shows up at
     * any sampled pixel.
     */
    private static final int PHOTO = Color.rgb(200, 120, 60);

    /**
     * A fixed 30 rounds of a 30 ms sleep plus 50 ms of main-looper time, 0.9 s of sleep and 1.5 s
     * of looper time in all, with no condition and no assertion.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Depth-first search returning the first FreeStyleImageView found, or null. On a view that is
     * not a group, the loop condition stops at once.
     */
    private static FreeStyleImageView image(View view) {
        if (view instanceof FreeStyleImageView) {
            return (FreeStyleImageView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            FreeStyleImageView found = image(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start(new File("stubs/server/content"));
    }

    @AfterClass
    public static void stopServer() {
        ContentServer.stop();
    }

    private TemplateEditActivity editor;
    private FilterFragment panel;

    /**
     * Must run before choose, which reads the panel field set here. findFragmentByTag gives null
     * if the action opened no fragment with that tag.
     */
    private void openFilterPanel() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PHOTO);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Uri.fromFile(file));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemplateEditActivity.class);
        intent.putParcelableArrayListExtra("image_uris", uris);
        editor = Robolectric.buildActivity(TemplateEditActivity.class, intent).setup().get();
        settle();
        // The edit action is invoked directly with the item for type 104 instead of through a
        // click on the strip.
        editor.onEditAction(BackgroundTypes.getItem(104));
        settle();
        panel = (FilterFragment) editor.getSupportFragmentManager().findFragmentByTag(FilterFragment.TAG);
    }

    /**
     * Walks filterInfos from 0 until the unique name matches, which gives the adapter position. A
     * name that is not in the list runs the index past the end, and get throws.
     */
    private void choose(String name) throws Exception {
        int index = 0;
        while (!name.equals(panel.filterInfos.get(index).getUniqueName())) {
            index++;
        }
        RecyclerView list = panel.getView().findViewById(R.id.il);
        // Scrolling and settling first makes sure a holder exists at that position before the
        // click.
        list.scrollToPosition(index);
        settle();
        list.findViewHolderForAdapterPosition(index).itemView.performClick();
        settle();
    }

    @Test
    public void sepiaChangesThePhotoTheSliderScalesItCancelRestoresIt() throws Exception {
        openFilterPanel();
        choose("sepia");
        FreeStyleImageView image = image(editor.getWindow().getDecorView());
        // Sepia must move red from 200 to about 165 and green from 120 to about 137, each within
        // 2.
        assertEquals(165, Color.red(image.getBitmap2().getPixel(10, 10)), 2);
        assertEquals(137, Color.green(image.getBitmap2().getPixel(10, 10)), 2);
        assertEquals(View.VISIBLE, panel.getView().findViewById(R.id.ik).getVisibility());

        SeekBar slider = panel.getView().findViewById(R.id.ij);
        slider.setProgress(50);
        // setProgress alone does not finish a drag, so onStopTrackingTouch is called on the
        // registered listener to let the panel apply the new strength.
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        settle();
        // At progress 50, red reads about 182 instead of 165, so the slider really changed the
        // result.
        assertEquals(182, Color.red(image.getBitmap2().getPixel(10, 10)), 2);

        panel.getView().findViewById(R.id.in).performClick();
        settle();
        // After the click on in, the pixel must equal PHOTO exactly, not approximately.
        assertEquals(PHOTO, image.getBitmap2().getPixel(10, 10));
    }

    @Test
    public void aFilterDownloadsFromTheContentServerAndApplies() throws Exception {
        openFilterPanel();
        choose("film");
        // Up to 20 settles, about 18 s of sleep, until the entry reports downloaded.
        for (int i = 0; i < 20 && !ResFilterManager.getInstance().getEntry("film").isDownloaded(); i++) {
            settle();
        }
        settle();
        assertTrue(new File(ResFilterManager.getFilterPath("film"), "lut.png").isFile());
        // The film table lifts the blacks and dims the blue: 0.15 + 0.6 * blue.
        int pixel = image(editor.getWindow().getDecorView()).getBitmap2().getPixel(10, 10);
        // Blue 60 is about 0.235 of 255. Then 0.15 + 0.6 × 0.235 ≈ 0.291, and 0.291 × 255 ≈ 74,
        // with 3 allowed either way.
        assertEquals(74, Color.blue(pixel), 3);
        // Reloading the filter config keeps the downloaded filter's command, so it still applies.
        ResFilterManager.getInstance().updateLocalPacks();
        assertFalse(ParseUtils.isBlank(ResFilterManager.getInstance().getEntry("film").getFilterCommand()));

        // A premium filter asks for the purchase (the billing stand-in answers unpaid) and stays locked.
        choose("dream");
        // Choosing the premium filter starts VipBillingActivity, and the filter must stay
        // undownloaded afterwards.
        assertEquals(VipBillingActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertFalse(ResFilterManager.getInstance().getEntry("dream").isDownloaded());
    }
}
