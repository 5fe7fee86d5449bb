/*
 * Robolectric tests of the photo pagers, run for all seven galleries. They open a pager from a
 * thumbnail tap and check each page's title, caption and photo. They toggle captions from the menu
 * and across recreation, inspect the photo's context menu and read the pager theme. The static
 * helpers turn a gallery id into its grid class, pager class and string arrays, and the grid and
 * navigation tests use them too.
 */
package com.mivorio.dev741887.app948285;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PagerTest {
    /**
     * Each id names a grid class Gallery<id> and a pager class Gallery<id>_Content.
     */
    static final String[] GALLERIES = {"197351", "197352", "197358", "197470", "197471", "197472", "197518"};
    /**
     * Paired with GALLERIES by index; the order is not numeric, so 197471 pairs with gallery_6 and
     * 197472 with gallery_4.
     */
    static final String[] FOLDERS = {"gallery_0", "gallery_1", "gallery_2", "gallery_3", "gallery_6", "gallery_4", "gallery_5"};

    @Test
    public void tappingAThumbnailOpensThatPhotoInThePagerWithItsTitleAndCaption() throws Exception {
        for (String gallery : GALLERIES) {
            Activity grid = Robolectric.buildActivity(gridClass(gallery)).setup().get();
            RecyclerView recycler = grid.findViewById(R.id.recycler);
            // Tapping position 1 makes the index extra differ from the pager's first page, so
            // finding page 1 current shows the extra was used.
            recycler.findViewHolderForAdapterPosition(1).itemView.performClick();
            Intent opened = shadowOf(grid).getNextStartedActivity();
            assertEquals(gallery, contentClass(gallery).getName(), opened.getComponent().getClassName());
            assertEquals(1, opened.getIntExtra("index_position", -1));
            // A second started intent would mean one tap launched the screen twice.
            assertNull("started once", shadowOf(grid).getNextStartedActivity());

            FragmentActivity pager = Robolectric.buildActivity(contentClass(gallery), opened).setup().get();
            assertPage(gallery, pager, 1);
            // Passing false switches pages without smooth scrolling, so the new page is current
            // before the check runs.
            pager.<PhotoViewPager>findViewById(R.id.pager).setCurrentItem(0, false);
            assertPage(gallery, pager, 0);
        }
    }

    @Test
    public void captionsToggleOnEveryLivePageAndSurviveRecreation() {
        for (String gallery : GALLERIES) {
            ActivityController<? extends FragmentActivity> controller =
                    Robolectric.buildActivity(contentClass(gallery)).setup();
            // The captions menu item must hide captions on every fragment the manager holds,
            // including pages kept off screen beside the current one.
            assertTrue(shadowOf(controller.get()).clickMenuItem(R.id.captions));
            for (Fragment page : controller.get().getSupportFragmentManager().getFragments()) {
                assertEquals(gallery, View.GONE, page.getView().findViewById(R.id.captions).getVisibility());
            }

            // After recreation the restored pages must still hide their captions.
            controller.recreate();
            assertEquals(gallery, View.GONE, captions(currentPage(controller.get())).getVisibility());
            // Page 1 can be created after the toggle and the recreation, and it still has to start
            // hidden.
            controller.get().<PhotoViewPager>findViewById(R.id.pager).setCurrentItem(1, false);
            assertEquals(gallery, View.GONE, captions(currentPage(controller.get())).getVisibility());

            assertTrue(shadowOf(controller.get()).clickMenuItem(R.id.captions));
            assertEquals(gallery, View.VISIBLE, captions(currentPage(controller.get())).getVisibility());
        }
    }

    @Test
    public void thePhotosContextMenuOffersWallpaperAndShare() {
        for (String gallery : GALLERIES) {
            FragmentActivity pager = Robolectric.buildActivity(contentClass(gallery)).setup().get();
            // An empty menu is built by hand and filled through the context-menu registration made
            // on the photo view.
            ContextMenu menu = new ContextMenuBuilder(pager);
            currentPage(pager).getView().findViewById(R.id.photo).createContextMenu(menu);
            assertEquals(gallery, 2, menu.size());
            assertEquals(pager.getString(R.string.photo_context_menu_wallpaper), menu.getItem(0).getTitle().toString());
            assertEquals(pager.getString(R.string.photo_context_menu_share), menu.getItem(1).getTitle().toString());
        }
    }

    @Test
    public void pagersPinTheActionBar() {
        for (String gallery : GALLERIES) {
            FragmentActivity pager = Robolectric.buildActivity(contentClass(gallery)).setup().get();
            TypedValue overlay = new TypedValue();
            pager.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.windowActionBarOverlay, overlay, true);
            // Data 0 means windowActionBarOverlay resolves to false, so the action bar sits above
            // the content rather than over it.
            assertEquals(gallery, 0, overlay.data);
        }
    }

    static Class<? extends FragmentActivity> gridClass(String gallery) {
        return named("Gallery" + gallery);
    }

    static Class<? extends FragmentActivity> contentClass(String gallery) {
        return named("Gallery" + gallery + "_Content");
    }

    /**
     * An unknown name fails the calling test with an AssertionError rather than a checked
     * exception.
     */
    private static Class<? extends FragmentActivity> named(String name) {
        try {
            return Class.forName("com.mivorio.dev741887.app948285." + name).asSubclass(FragmentActivity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static String[] array(Activity activity, String gallery, String name) {
        Resources res = activity.getResources();
        // Resource names follow Gallery<id>_<name>, e.g. Gallery197351_photo_titles. A missing
        // name gives identifier 0, and getStringArray then throws.
        return res.getStringArray(res.getIdentifier("Gallery" + gallery + "_" + name, "array", activity.getPackageName()));
    }

    /** Long presses the second thumbnail of a grid and chooses the menu's item at index. */
    static void chooseFromThumbnailMenu(Activity grid, int index) {
        RecyclerView recycler = grid.findViewById(R.id.recycler);
        ContextMenu menu = new ContextMenuBuilder(grid);
        recycler.findViewHolderForAdapterPosition(1).itemView.createContextMenu(menu);
        // The activity must report the chosen item as handled.
        assertTrue(grid.onContextItemSelected(menu.getItem(index)));
    }

    static Fragment currentPage(FragmentActivity pager) {
        for (Fragment page : pager.getSupportFragmentManager().getFragments()) {
            // Among the pages the manager holds, the one with the user-visible hint set counts as
            // current.
            if (page.getUserVisibleHint()) {
                return page;
            }
        }
        throw new AssertionError("no current page");
    }

    private static View captions(Fragment page) {
        return page.getView().findViewById(R.id.captions);
    }

    private static void assertPage(String gallery, FragmentActivity pager, int position) throws Exception {
        // Confirms the page index first, then matches the title and caption against the gallery's
        // arrays at that index.
        assertEquals(gallery, position, pager.<PhotoViewPager>findViewById(R.id.pager).getCurrentItem());
        View page = currentPage(pager).getView();
        assertEquals(array(pager, gallery, "photo_titles")[position], page.<TextView>findViewById(R.id.title).getText().toString());
        assertEquals(array(pager, gallery, "photo_captions")[position], page.<TextView>findViewById(R.id.caption).getText().toString());
        ImageView photo = page.findViewById(R.id.photo);
        // The photo may load asynchronously, so the check waits for a BitmapDrawable before going
        // on.
        Waiting.until(() -> photo.getDrawable() instanceof BitmapDrawable);
        assertFalse(gallery, photo.getDrawable() == null);
    }
}
