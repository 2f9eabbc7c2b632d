/*
 * Drives the app from its launcher entry: the application class is MyApplication, the launcher
 * intent names MainActivity, and each options-menu item starts a screen that must come up and be
 * shown. The tips item's screen holds the tips text as its first content child.
 */
package com.pelmenex.ttcbustracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void launcherStartsMainActivityWhoseMenuOpensEachScreen() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof MyApplication);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        // Parallel arrays. The alerts and closures items both map to RSSReaderActivity, so only
        // the class name is checked for them here.
        int[] items = {R.id.favourites, R.id.alerts, R.id.closures, R.id.tips};
        Class<?>[] screens = {FavouritesActivity.class, RSSReaderActivity.class, RSSReaderActivity.class, TipsActivity.class};
        for (int i = 0; i < items.length; i++) {
            assertTrue(shadowOf(main).clickMenuItem(items[i]));
            // getNextStartedActivity returns and removes the intent the click started, so each
            // pass sees only its own intent.
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), opened).setup().get();
            assertTrue(screen.getWindow().getDecorView().isShown());
        }
    }

    @Test
    public void tipsMenuItemShowsTheTips() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.tips);
        Activity tips = Robolectric.buildActivity(TipsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ViewGroup content = tips.findViewById(android.R.id.content);
        // TipsActivity sets a bare TextView as its content, so that view is the content frame's
        // first child.
        assertEquals(tips.getString(R.string.tips_text), ((TextView) content.getChildAt(0)).getText().toString());
    }
}
