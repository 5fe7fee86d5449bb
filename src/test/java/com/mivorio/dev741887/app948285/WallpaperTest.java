/*
 * Checks the set-as-wallpaper flow of every gallery's grid and pager. It covers the storage
 * permission request under code 2 and the copy of the chosen asset into Pictures/Black Wallpapers
 * HD, registered through MediaStore, followed by an ATTACH_DATA chooser. It also covers setting
 * the wallpaper directly when nothing handles that chooser, and the rationale dialog's buttons. A
 * provider registered under MediaStore's authority records inserted file paths, and a
 * WallpaperManager shadow keeps the bytes it receives. Both hold static state, so setUp empties
 * the insert list and the direct-set test clears the bytes before each screen.
 */
package com.mivorio.dev741887.app948285;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperTest.WallpaperServiceStandIn.class)
public class WallpaperTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private final Application app = RuntimeEnvironment.getApplication();

    /** Stands in for the host's MediaStore: it holds no rows and numbers the ones inserted. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Static, so the test and the provider instance share it; each entry is the DATA path of
         * one insert, in order.
         */
        static final List<String> inserted = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // An empty cursor with the requested columns, so any lookup for an existing image
            // finds none.
            return new MatrixCursor(projection);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values.getAsString(MediaStore.Images.Media.DATA));
            // The row id is the running count: the first insert returns uri/1, the third uri/3,
            // which assertSetAsOffered relies on.
            return Uri.withAppendedPath(uri, String.valueOf(inserted.size()));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Stands in for the host's wallpaper service: Robolectric's own shadow needs classes that
     * SDK 35's android-all lacks. It keeps the bytes it is handed.
     */
    @Implements(WallpaperManager.class)
    public static class WallpaperServiceStandIn {
        /**
         * Null means setStream has not been called since it was last cleared.
         */
        static byte[] wallpaper;

        @Implementation
        protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) throws IOException {
            // Reads the whole stream through ShareTest.bytes, which also closes it.
            wallpaper = ShareTest.bytes(data);
            return 1;
        }
    }

    @Before
    public void setUp() {
        // Static state survives between tests, so it is emptied before each one; the insert-count
        // arithmetic in assertSetAsOffered depends on starting from zero.
        MediaStoreStandIn.inserted.clear();
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    @Test
    public void fromTheGridTheGrantedPhotoIsCopiedAndOfferedToSetAs() throws Exception {
        for (String gallery : PagerTest.GALLERIES) {
            Activity grid = Robolectric.buildActivity(PagerTest.gridClass(gallery)).setup().get();
            PagerTest.chooseFromThumbnailMenu(grid, 0);
            assertSetAsOffered(grid, gallery, 1);
        }
    }

    @Test
    public void fromThePagerTheGrantedPhotoIsCopiedAndOfferedToSetAs() throws Exception {
        for (String gallery : PagerTest.GALLERIES) {
            Intent open = new Intent().putExtra("index_position", 1);
            Activity pager = Robolectric.buildActivity(PagerTest.contentClass(gallery), open).setup().get();
            assertTrue(shadowOf(pager).clickMenuItem(R.id.set_as_wallpaper));
            assertSetAsOffered(pager, gallery, 1);
        }
    }

    @Test
    public void withNoSetAsAppThePhotoIsSetDirectlyAndToastedOnce() throws Exception {
        // With both permissions granted no request is made, and checkActivities makes starting an
        // intent that nothing resolves fail, as it would on a device, so the screen has to set the
        // wallpaper itself.
        shadowOf(app).grantPermissions(STORAGE, Manifest.permission.SET_WALLPAPER);
        shadowOf(app).checkActivities(true);
        for (String gallery : PagerTest.GALLERIES) {
            for (Class<? extends Activity> screen : new Class[] {PagerTest.gridClass(gallery), PagerTest.contentClass(gallery)}) {
                ShadowToast.reset();
                WallpaperServiceStandIn.wallpaper = null;
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
                Activity activity = controller.get();
                askForWallpaper(activity);
                // A grid acts on position 1, while a pager built without index_position acts on
                // position 0.
                assertArrayEquals(screen.getName(), ShareTest.bytes(activity.getAssets().open(ShareTest.assetPath(activity, gallery, activity instanceof PhotoClickListener ? 1 : 0))),
                        WallpaperServiceStandIn.wallpaper);

                // Two change broadcasts must still produce exactly one toast; idling the main
                // looper delivers them before the count is checked.
                activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
                activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(screen.getName(), 1, ShadowToast.shownToastCount());
                assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
                controller.destroy();
            }
        }
    }

    @Test
    public void theRationaleAsksForThePermissionOnlyFromItsPositiveButton() {
        // With the rationale flag set and storage not granted, asking first shows the explanation
        // dialog instead of requesting.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        for (String gallery : PagerTest.GALLERIES) {
            for (Class<? extends Activity> screen : new Class[] {PagerTest.gridClass(gallery), PagerTest.contentClass(gallery)}) {
                Activity activity = Robolectric.buildActivity(screen).setup().get();
                askForWallpaper(activity);
                AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                assertEquals(app.getString(R.string.file_save_permission_request),
                        ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                // A null last request proves the negative button requested nothing, not merely
                // something different.
                assertNull(screen.getName(), shadowOf(activity).getLastRequestedPermission());

                askForWallpaper(activity);
                dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                // Only the positive button leads to the request, made with code 2.
                assertEquals(screen.getName(), 2, shadowOf(activity).getLastRequestedPermission().requestCode);
            }
        }
    }

    /**
     * Grid screens offer the action through the thumbnail menu's first entry, while pagers offer
     * it as a menu item.
     */
    private static void askForWallpaper(Activity activity) {
        if (activity instanceof PhotoClickListener) {
            PagerTest.chooseFromThumbnailMenu(activity, 0);
        } else {
            assertTrue(shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper));
        }
    }


    private void assertSetAsOffered(Activity activity, String gallery, int position) throws Exception {
        // Robolectric records the request and also starts a REQUEST_PERMISSIONS activity, which
        // must be the only one started before the grant.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("only the request before the grant", "android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(app).grantPermissions(STORAGE);
        // The result is delivered by hand. Storage is denied again right after, so the next
        // gallery in the loop starts ungranted and must request once more.
        activity.onRequestPermissionsResult(2, new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(app).denyPermissions(STORAGE);

        // The count covers every insert in this test so far, across galleries and screens.
        int copies = MediaStoreStandIn.inserted.size();
        File copy = new File(MediaStoreStandIn.inserted.get(copies - 1));
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Black Wallpapers HD");
        // The expected name follows that count: the first copy is wallpaper.png, the second
        // wallpaper1.png and the third wallpaper2.png.
        assertEquals(new File(folder, "wallpaper" + (copies == 1 ? "" : copies - 1) + ".png"), copy);
        assertArrayEquals(ShareTest.bytes(activity.getAssets().open(ShareTest.assetPath(activity, gallery, position))),
                ShareTest.bytes(new FileInputStream(copy)));

        // The permission activity was already consumed above, so the next one started is the
        // chooser.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.set_as_chooser_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(copies)), setAs.getData());
    }
}
