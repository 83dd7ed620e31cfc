/*
 * Robolectric tests of the settings screen and app dialogs. Picking a language from the
 * MaterialDialog single-choice list stores the choice and restarts Home, and the test rebuilds
 * Home from that intent to check its locale. rate opens the rating dialog and submits a star
 * count: five stars lead to a market URI and one star to a separate dialog. Last, the share-app
 * dialog's positive button starts a chooser around an ACTION_SEND intent.
 */
package com.landerel.storymaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.list.DialogSingleChoiceExtKt;
import com.landerel.storymaker.dialogs.AppDialogs;
import com.landerel.storymaker.util.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;
import me.zhanghai.android.materialratingbar.MaterialRatingBar;

/** A language change restarts Home in that locale; rate stars route to store or feedback; share-app sends. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Opens the rating dialog, sets the stars, requires the submit button to be enabled, then
     * clicks it. The dialog is returned so the caller can tell it apart from any dialog that opens
     * next.
     */
    private static Dialog rate(PreferenceFragmentCompat prefs, float stars) {
        prefs.findPreference("rate").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((MaterialRatingBar) dialog.findViewById(R.id.rate)).setRating(stars);
        assertTrue(dialog.findViewById(R.id.ratenow).isEnabled());
        dialog.findViewById(R.id.ratenow).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void languageAndRate() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat prefs = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(R.id.settings_fragment);
        // "System default" is the summary before any language has been chosen.
        assertEquals("System default", prefs.findPreference("language").getSummary());

        prefs.findPreference("language").performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Choice index 6 is the one the following assertions expect to store "fr".
        DialogSingleChoiceExtKt.checkItem(dialog, 6);
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("fr", AppPrefs.getLanguageSelect());
        // The restart is recorded on the application, not on the settings activity.
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, restart).setup().get();
        // Home is built from the restart intent, so this checks the locale its resources actually
        // use.
        assertEquals("fr", home.getResources().getConfiguration().getLocales().get(0).getLanguage());

        rate(prefs, 5);
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=" + settings.getPackageName(), store.getDataString());
        // With one star, the latest dialog must be a new one holding t9, not the rating dialog
        // returned by rate.
        Dialog rateDialog = rate(prefs, 1);
        assertTrue(ShadowDialog.getLatestDialog() != rateDialog);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.t9));

        AppDialogs.showShareAppDialog(settings);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }
}
