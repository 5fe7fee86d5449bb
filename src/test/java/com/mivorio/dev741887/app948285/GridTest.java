/*
 * Robolectric tests of the thumbnail grids. The first builds every gallery's grid and waits for
 * each thumbnail to load. It compares each thumbnail's pixel with the decoded asset, then rebinds
 * a cell to check the cache path. The second drives ImageLoadCallback by hand to check that only a
 * view still tagged with the callback's key receives the image.
 */
package com.mivorio.dev741887.app948285;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GridTest {
    @Test
    public void everyGalleryShowsItsPhotosAndThenServesThemFromTheCache() throws Exception {
        for (String gallery : PagerTest.GALLERIES) {
            Activity grid = Robolectric.buildActivity(PagerTest.gridClass(gallery)).setup().get();
            RecyclerView recycler = grid.findViewById(R.id.recycler);
            String[] files = PagerTest.array(grid, gallery, "photo_index_files");
            assertEquals(files.length, recycler.getAdapter().getItemCount());

            for (int i = 0; i < files.length; i++) {
                ImageView thumbnail = thumbnail(recycler, i);
                // Loads complete asynchronously, so each check waits until the view holds a
                // BitmapDrawable.
                Waiting.until(() -> thumbnail.getDrawable() instanceof BitmapDrawable);
                Bitmap shown = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
                assertEquals(Bitmap.Config.ARGB_8888, shown.getConfig());
                try (InputStream asset = grid.getAssets().open(ShareTest.assetPath(grid, gallery, i))) {
                    // The top-left pixel of the shown bitmap must equal that of the same asset
                    // decoded directly.
                    assertEquals(gallery, BitmapFactory.decodeStream(asset).getPixel(0, 0), shown.getPixel(0, 0));
                }
            }

            BitmapDrawable first = (BitmapDrawable) thumbnail(recycler, 0).getDrawable();
            // Rebinding position 0 after its load must reuse the cached drawable instance and
            // leave the tag cleared.
            recycler.getAdapter().bindViewHolder(recycler.findViewHolderForAdapterPosition(0), 0);
            assertSame(first, thumbnail(recycler, 0).getDrawable());
            assertNull(thumbnail(recycler, 0).getTag());
        }
    }

    @Test
    public void aLoadArrivingAfterTheViewMovedOnIsDropped() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        BitmapDrawable late = new BitmapDrawable(view.getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        ColorDrawable current = new ColorDrawable();
        view.setImageDrawable(current);
        // The view now waits for b.png, so a late a.png result must leave both the drawable and
        // the tag untouched.
        view.setTag("b.png");
        new ImageLoadCallback(view, "a.png").onImageLoaded(late);
        assertSame(current, view.getDrawable());
        assertEquals("b.png", view.getTag());

        // A callback whose key matches the tag applies the image and clears the tag, so a repeated
        // delivery would no longer match.
        new ImageLoadCallback(view, "b.png").onImageLoaded(late);
        assertSame(late, view.getDrawable());
        assertTrue(view.getTag() == null);
    }

    private static ImageView thumbnail(RecyclerView recycler, int position) {
        return recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnail);
    }
}
