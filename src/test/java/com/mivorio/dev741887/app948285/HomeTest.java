/*
 * Checks the launcher entry. It resolves the app's launch intent and requires its activity to be a
 * HomeActivity. It then checks the list rows against the gallery titles in order, and that tapping
 * a row starts the matching gallery screen.
 */
package com.mivorio.dev741887.app948285;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Test
    public void theLauncherListsTheGalleriesAndOpensTheChosenGrid() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        HomeActivity home = (HomeActivity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(HomeActivity.class), launch).setup().get();
        ListView list = home.findViewById(R.id.galleries);
        String[] titles = {"Midnight", "Shadows", "Obsidian", "Carbon", "Onyx", "Eclipse", "Ink"};
        assertEquals(titles.length, list.getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], list.getItemAtPosition(i));
        }

        // Row 2 maps to the third entry of HomeActivity.GALLERIES.
        list.performItemClick(null, 2, 2);
        assertEquals(Gallery197358.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
