/*
 * A single test walks Home through its drawer, its buttons and its back presses, reading the
 * started activities from the shadow application. Two helpers support it. settle lets animations
 * finish before visibility and drawer checks. next runs pending main-looper work and takes the
 * next started intent, so each click is checked against one intent, in order.
 */
package com.landerel.storymaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.landerel.storymaker.fragment.ShareChoiceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

/** Home's drawer items and buttons fire their intents; back closes popup, chooser, drawer, then exits. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeDrawerTest {

    /** Lets the drawer and fragment animations run: they advance on each drawn frame. */
    static void settle(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // One bitmap the size of the decor view is reused for all frames, and 20 steps of 50 ms
        // advance the clock by one second.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            root.draw(new Canvas(bitmap));
        }
    }

    private static Intent next() {
        // A click may post its start to the main looper, so the looper is idled before the intent
        // is read.
        ShadowLooper.idleMainLooper();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void drawerAndButtons() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The package manager's launch intent is passed in, so Home receives the same intent it
        // gets on a normal start.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, launch).setup();
        HomeActivity home = controller.get();
        DrawerLayout drawer = home.findViewById(R.id.k7);
        NavigationView nav = home.findViewById(R.id.k9);
        // First day: the "Fresh" category pops up once over Home; back closes it.
        assertTrue(home.isFragmentAddedByTag(TemplateDetailFragment.TAG));
        home.onBackPressed();
        settle(home);
        assertFalse(home.isFragmentAddedByTag(TemplateDetailFragment.TAG));

        home.findViewById(R.id.to).performClick();
        settle(home);
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        nav.getMenu().performIdentifierAction(R.id.l7, 0);
        assertEquals(VipBillingActivity.class.getName(), next().getComponent().getClassName());
        nav.getMenu().performIdentifierAction(R.id.r0, 0);
        assertEquals(SettingsActivity.class.getName(), next().getComponent().getClassName());
        // Home goes through stop and restart before the rest of the menu is checked, and the
        // remaining items must still work afterwards.
        controller.pause().stop().restart().start().resume();
        nav.getMenu().performIdentifierAction(R.id.r3, 0);
        // Link items are checked by the intent's data string rather than by a component.
        assertEquals("https://developer.example/privacy/", next().getDataString());
        nav.getMenu().performIdentifierAction(R.id.ks, 0);
        assertEquals("market://details?id=" + home.getPackageName(), next().getDataString());
        nav.getMenu().performIdentifierAction(R.id.i9, 0);
        assertTrue(next().getDataString().startsWith("market://search?q=pub:"));
        home.findViewById(R.id.tr).performClick();
        assertEquals(VipBillingActivity.class.getName(), next().getComponent().getClassName());
        home.findViewById(R.id.k2).performClick();
        assertEquals(MineActivity.class.getName(), next().getComponent().getClassName());

        // Back: the size chooser first, then the drawer, then the app (the ad stand-in has no ad).
        home.findViewById(R.id.k1).performClick();
        settle(home);
        assertTrue(home.isFragmentAddedByTag(ShareChoiceFragment.TAG));
        // Opened without animation, so the drawer is open at once, beneath the chooser.
        drawer.openDrawer(Gravity.START, false);
        home.onBackPressed();
        settle(home);
        assertFalse(home.isFragmentAddedByTag(ShareChoiceFragment.TAG));
        assertEquals(View.GONE, home.findViewById(R.id.k_).getVisibility());
        // One back press closes only the topmost layer: the drawer is still open after the chooser
        // is gone.
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        home.onBackPressed();
        settle(home);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        // Two more presses are needed to leave: the first only closes the drawer, and the second
        // finishes Home.
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
