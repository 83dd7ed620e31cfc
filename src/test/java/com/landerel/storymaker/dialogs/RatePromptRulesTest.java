package com.landerel.storymaker.dialogs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import androidx.appcompat.app.AppCompatActivity;

import com.landerel.storymaker.util.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

/** Rules under the rate and share-app prompts: at most one prompt a day, first rate, then share, then second rate. */
@RunWith(RobolectricTestRunner.class)
public class RatePromptRulesTest {
    private static final long DAY = 86400000L;
    private static final long MINUTE = 60000L;

    /** Runs the prompt with the given use and the last prompt that long ago; returns the dialog it showed, or null. */
    private static Dialog prompt(AppCompatActivity activity, long created, long usedFor, long lastPromptAgo) {
        long now = System.currentTimeMillis();
        AppPrefs.setStickerCreateCount(created);
        AppPrefs.setFirstOpenTime(now - usedFor);
        AppPrefs.setDialogTime(now - lastPromptAgo);
        Dialog before = ShadowDialog.getLatestDialog();
        AppDialogs.showRatePrompt(activity);
        Dialog after = ShadowDialog.getLatestDialog();
        return after == before ? null : after;
    }

    private static boolean isRate(Dialog dialog) {
        return dialog != null && dialog.findViewById(R.id.rate) != null;
    }

    @Test
    public void oneRateOrSharePromptADayAsUseGrows() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        assertNull(prompt(activity, 0, 10 * DAY, 2 * DAY));
        assertNull(prompt(activity, 1, 10 * DAY, DAY - MINUTE));

        long before = System.currentTimeMillis();
        assertTrue(isRate(prompt(activity, 1, 0, DAY + MINUTE)) && AppPrefs.isRateFirst());
        assertTrue(AppPrefs.getDialogTime() >= before);

        // Share needs 3 creations over 2 days; the second rate needs 5 over 4 days and goes first.
        assertNull(prompt(activity, 2, 10 * DAY, DAY + MINUTE));
        assertNull(prompt(activity, 5, 2 * DAY - MINUTE, DAY + MINUTE));
        Dialog share = prompt(activity, 4, 10 * DAY, DAY + MINUTE);
        assertTrue(share != null && !isRate(share) && AppPrefs.isShareApp());
        AppPrefs.setShareApp(false);
        share = prompt(activity, 5, 4 * DAY - MINUTE, DAY + MINUTE);
        assertTrue(share != null && !isRate(share) && !AppPrefs.isRateSecond());
        AppPrefs.setShareApp(false);
        assertTrue(isRate(prompt(activity, 5, 4 * DAY, DAY + MINUTE)) && AppPrefs.isRateSecond());
        assertFalse(AppPrefs.isShareApp());

        AppPrefs.setShareApp(true);
        assertNull(prompt(activity, 9, 10 * DAY, 10 * DAY));
    }
}
