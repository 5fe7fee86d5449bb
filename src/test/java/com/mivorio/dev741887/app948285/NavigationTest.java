/*
 * For each gallery, builds both its grid and its pager screen. It checks that the action bar shows
 * Up and that the title is the gallery's Gallery<id>_activity_title string. It then checks that
 * pressing Up starts HomeActivity and finishes the screen.
 */
package com.mivorio.dev741887.app948285;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    @Test
    public void upFromEveryGridAndPagerReturnsHome() {
        for (String gallery : PagerTest.GALLERIES) {
            for (Class<? extends Activity> screen : new Class[] {PagerTest.gridClass(gallery), PagerTest.contentClass(gallery)}) {
                AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(screen).setup().get();
                int shown = activity.getSupportActionBar().getDisplayOptions();
                // The flag is set only when isParentReachable returned true during the base
                // onCreate.
                assertTrue(screen.getName(), (shown & android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
                int title = activity.getResources().getIdentifier("Gallery" + gallery + "_activity_title", "string", activity.getPackageName());
                assertEquals(activity.getString(title), activity.getTitle().toString());

                assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
                assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
                // The base Up handler calls finish() right after startActivity, so both the
                // started intent and the finishing state are observable here.
                assertTrue(activity.isFinishing());
            }
        }
    }
}
