/*
 * Checks the share action of every gallery's grid and pager screen under Robolectric: each test
 * builds a screen, triggers share and inspects the activity the screen asked to start.
 * sharedStream unwraps that chooser down to the SEND intent's stream URI. assetPath rebuilds the
 * packaged asset expected at a position from PagerTest's gallery and folder tables. bytes drains a
 * stream, so the content served through the resolver can be compared byte for byte with the asset.
 * The last test swaps the files directory for a plain file so the pager's copy fails, then
 * restores it.
 */
package com.mivorio.dev741887.app948285;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    @Test
    public void sharingFromTheGridHandsOutTheAssetThroughFileAssetProvider() throws Exception {
        for (String gallery : PagerTest.GALLERIES) {
            Activity grid = Robolectric.buildActivity(PagerTest.gridClass(gallery)).setup().get();
            PagerTest.chooseFromThumbnailMenu(grid, 1);

            Uri stream = sharedStream(grid);
            String asset = assetPath(grid, gallery, 1);
            // The URI is the provider's authority followed directly by the asset path, so the grid
            // hands out the packaged asset itself rather than a copy.
            assertEquals(Uri.parse("content://com.mivorio.dev741887.app948285.provider.FileAssetProvider/" + asset), stream);
            assertEquals("image/png", grid.getContentResolver().getType(stream));
            assertArrayEquals(bytes(grid.getAssets().open(asset)), bytes(grid.getContentResolver().openInputStream(stream)));
        }
    }

    @Test
    public void sharingFromThePagerHandsOutACopyThroughFileProvider() throws Exception {
        for (String gallery : PagerTest.GALLERIES) {
            // The pager opens on position 1 through the index_position extra, which matches the
            // asset compared below.
            Intent open = new Intent().putExtra("index_position", 1);
            FragmentActivity pager = Robolectric.buildActivity(PagerTest.contentClass(gallery), open).setup().get();
            assertTrue(shadowOf(pager).clickMenuItem(R.id.share));

            Uri stream = sharedStream(pager);
            // Only the authority is pinned, and the copy's path is left open; the content check
            // below proves the copy holds position 1's bytes.
            assertEquals("com.mivorio.dev741887.app948285.provider", stream.getAuthority());
            assertArrayEquals(bytes(pager.getAssets().open(assetPath(pager, gallery, 1))),
                    bytes(pager.getContentResolver().openInputStream(stream)));
        }
    }

    @Test
    public void aFailedCopyInThePagerStartsNothingAndKeepsTheScreen() throws Exception {
        for (String gallery : PagerTest.GALLERIES) {
            FragmentActivity pager = Robolectric.buildActivity(PagerTest.contentClass(gallery)).setup().get();
            // A plain file where the files directory should be makes the copy fail.
            File files = pager.getFilesDir();
            for (File copy : files.listFiles()) {
                copy.delete();
            }
            // Deleting the directory succeeds only once it is empty, which is why the loop above
            // clears it first; a plain file then takes its place.
            assertTrue(files.delete() && files.createNewFile());
            try {
                assertTrue(shadowOf(pager).clickMenuItem(R.id.share));
                // A failed copy must start no chooser, and the gallery name labels the failure.
                assertNull(gallery, shadowOf(pager).getNextStartedActivity());
                assertFalse(pager.isFinishing());
            } finally {
                // This runs even when an assertion fails, so the next gallery and later tests get
                // a working files directory back; the placeholder file has to be deleted first.
                assertTrue(files.delete() && files.mkdir());
            }
        }
    }

    /**
     * Expects the next started activity to be a chooser titled share_using that wraps an
     * ACTION_SEND intent, and returns that intent's EXTRA_STREAM; if nothing was started, the
     * action check throws a NullPointerException.
     */
    private static Uri sharedStream(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.share_using), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    static String assetPath(Activity activity, String gallery, int position) {
        // The gallery's index in GALLERIES selects its folder, so a gallery missing from GALLERIES
        // gives index -1 and an ArrayIndexOutOfBoundsException.
        String folder = PagerTest.FOLDERS[java.util.Arrays.asList(PagerTest.GALLERIES).indexOf(gallery)];
        // For example, gallery g with folder f and photo_files[1] = p gives "Gallerygf/p" with
        // slashes: Gallery + g, then f, then p.
        return "Gallery" + gallery + "/" + folder + "/" + PagerTest.array(activity, gallery, "photo_files")[position];
    }

    static byte[] bytes(InputStream in) throws IOException {
        // try-with-resources closes the caller's stream even when a read throws.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // The loop copies 8192-byte chunks until read reports -1 at end of stream, writing
            // only the count actually read each time.
            for (int read; (read = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }
    }
}
