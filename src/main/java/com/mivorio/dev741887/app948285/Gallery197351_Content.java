/*
 * Shows a gallery of photos bundled as app assets in a swipeable pager, where each page is a
 * PhotoViewerFragment built from three parallel string-array resources (files, titles, captions).
 * The caption flag captionsShown is shared by the activity and every page: it is pushed to pages
 * during scrolling and on toggle, and it is saved in instance state under "CaptionState". Sharing
 * copies the current asset into the private files directory and hands it out through a
 * FileProvider content URI. Setting a wallpaper first checks the external-storage write
 * permission, then either writes the asset straight to WallpaperManager or copies it into the
 * public Pictures folder, registers it with MediaStore and offers an ACTION_ATTACH_DATA chooser. A
 * receiver registered in onCreate and unregistered in onDestroy watches for wallpaper changes and
 * shows a success toast only after a direct write has set wallpaperPending.
 */
package com.mivorio.dev741887.app948285;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivorio.dev741887.app948285.ads.AdConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery197351_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * One helper is held in a static field and shared by every instance of this activity; here it
     * is used only to answer isParentReachable.
     */
    private static MivorioActivity.ActivityHelper activityHelper = new MivorioActivity.ActivityHelper();

    /**
     * Registered in onCreate and unregistered in onDestroy; outside that window, wallpaper-change
     * broadcasts are not seen.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * The caption state applied to every page; it is restored from "CaptionState" when saved state
     * exists, otherwise it starts from captionsEnabled.
     */
    private boolean captionsShown = true;
    /**
     * Set to true just before a direct WallpaperManager write; it is cleared either by the
     * IOException handler or by WallpaperReceiver after it shows the success toast.
     */
    private boolean wallpaperPending = false;
    /**
     * When false, onCreateOptionsMenu removes the captions item and a fresh launch starts with
     * captions hidden.
     */
    private boolean captionsEnabled = true;
    private boolean canShare = true;
    /**
     * When true, onCreate opens the pager at the "index_position" intent extra, if one is present.
     */
    private boolean useIntentIndex = true;
    /**
     * Evaluated once per instance; it gates the wallpaper menu item, the context-menu entry and
     * both wallpaper paths.
     */
    private boolean canSetWallpaper = !BuildFlags.isWallpaperDisabled();
    int selectedIndex = -1;
    PhotoViewPager pager;
    PhotoPagerAdapter adapter;
    /**
     * Passed into each PhotoViewerFragment by PhotoPagerAdapter.getItem, so all pages share one
     * cache.
     */
    private BitmapCache bitmapCache = null;
    /**
     * Read by the rationale dialog's OK handler; setWallpaperWithPermission sets it to 2, which is
     * the only request code onRequestPermissionsResult handles itself.
     */
    private int permissionRequestCode;

    @Override
    protected boolean isParentReachable() {
        return activityHelper.isParentReachable(this, "material");
    }

    @Override
    protected int getDetailOverridesResId() {
        // Maps each unpinned detail style to its pinned counterpart and returns any other style
        // unchanged; for example, UnpinnedNoImage becomes PinnedNoImage.
        int resid = super.getDetailOverridesResId();

        if (resid == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resid = R.style.DetailOverrides_PinnedWithBackgroundImage;

        } else if (resid == R.style.DetailOverrides_UnpinnedNoImage ) {
            resid = R.style.DetailOverrides_PinnedNoImage;
        }

        return resid;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The class names come from a string-array resource, so the list of parent screens is
        // defined in resources.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery197351_activity_title);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery197351_activity_title);

        // Saved state takes priority, with a default of true if the key is absent; only a fresh
        // launch falls back to captionsEnabled.
        if (savedInstanceState != null) {
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsShown = captionsEnabled;
        }

        // Initialize the cache.
        bitmapCache = BitmapCache.getInstance(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Must be registered before any wallpaper write so that the ACTION_WALLPAPER_CHANGED
        // broadcast after a direct write reaches the receiver.
        registerReceiver(wallpaperReceiver, filter);

        // Enable paging by instantiating PagerAdapter and ViewPager.
        adapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);

        // Add a 16dp gap between photos
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        // The 16dp value is converted to pixels using the display density; for example, on a
        // density-3.0 screen the gap is 48 px.
        pager.setPageMargin(pageMargin);

        pager.setAdapter(adapter);
        // The activity itself receives scroll and selection callbacks, which keep caption
        // visibility in sync on pages that come into view.
        pager.setOnPageChangeListener(this);

        // A missing extras bundle or a missing key both give -1, and in that case the pager stays
        // on its default page.
        if (useIntentIndex) {
            Bundle extras = getIntent().getExtras();
            int position = -1;

            if (extras != null) {
                position = extras.getInt("index_position", -1);
            }

            if (position != -1) {
                // smoothScroll is false, so the requested photo is shown at once without an
                // animated scroll from page 0.
                pager.setCurrentItem(position, false);
            }
        }

        // Load ad
        LinearLayout layout = findViewById(R.id.contentAdLayout);
        // Loads the content ad into contentAdLayout; onDelayedAdLoad repeats the same call on the
        // same container.
        AdLoader.loadAd(this, layout, AdConfig.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onDelayedAdLoad() {
        // Issues the same ad request as onCreate, into the same layout.
        super.onDelayedAdLoad();

        // Load ad
        LinearLayout layout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, layout, AdConfig.CONTENT);
    }

    /**
     * FileProvider serves only real files, so the asset is first copied into the private files
     * directory under a timestamp name. Example: "x/beach.jpg" at 1700000000000 ms becomes
     * "1700000000000.jpg"; a path with no dot gives no extension. Any failure is swallowed and
     * null is returned.
     */
    private Intent createShareIntent(int position) {
        if (canShare) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");

            // getPhotoPath returns "" for a position outside the files array or for a blank entry,
            // and in that case no copy is attempted and null is returned.
            String path = getPhotoPath(position);
            if (path != "") {
                // Copy the photo to the app's files directory.
                String extension = path.lastIndexOf(".") < 0 ? "" : path.substring(path.lastIndexOf("."));
                String fileName = String.valueOf(System.currentTimeMillis()) + extension;
                File f = new File(this.getFilesDir(), fileName);

                InputStream assetIS = null;
                FileOutputStream assetOS = null;
                try {
                    // Create a stream where the asset will be read from disk.
                    assetIS = getAssets().open(path);
                    byte[] file_data = new byte[1024];

                    // Create a stream where the asset will be written to the files directory.
                    assetOS = new FileOutputStream(f);

                    // Read up to 1k at a time.
                    int read = file_data.length;

                    // Keep reading until end of file.
                    while ((read = assetIS.read(file_data, 0, file_data.length)) > 0) {
                        assetOS.write(file_data, 0, read);
                    }

                    // The streams are closed here so the copy is complete before the URI is handed
                    // out; the finally block covers the paths where an exception is thrown.
                    assetOS.close();
                    assetIS.close();

                    // Create a Uri to serve files from our app (with READ permission)
                    final Uri uri = android.support.v4.content.FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", f);
                    // The read grant lets the app chosen from the share sheet open the content URI
                    // without holding its own storage permission.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

                    return shareIntent;
                } catch (Exception e) {
                    // Ignore.
                } finally {
                    try {
                        if (assetIS != null) {
                            assetIS.close();
                        }
                        if (assetOS != null) {
                            assetOS.close();
                        }
                    } catch (IOException e) {
                        // Ignore.
                    }
                }
            }
        }

        return null;
    }

    /**
     * Wraps the share intent in a system chooser titled with share_using; it returns null when
     * sharing is off or the copy failed, and both callers then skip startActivity.
     */
    private Intent createShareChooser(int position) {
        if (canShare) {
            Intent shareIntent = createShareIntent(position);

            if (shareIntent != null) {
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }

        return null;
    }

    /**
     * Returns an asset path given a position in the gallery.
     * @param position The 0-based index for the photo.
     * @return The asset path string relative to assets directory.
     */
    private String getPhotoPath(int position) {

        String path = "";

        String[] files = getResources().getStringArray(R.array.Gallery197351_photo_files);

        // Rejects negative indexes, indexes past the end, and blank entries. For example, if
        // files[2] is "sunset.jpg", position 2 gives "Gallery197351/gallery_0/sunset.jpg", while
        // position 99 in a 10-entry array gives "".
        if (position >= 0 && position < files.length && !"".equals(files[position])) {
            path = "Gallery197351/gallery_0/" + files[position];
        }

        return path;
    }


    /**
     * Called from the UI to update a given fragment to show their captions
     * @param position Which fragment to update
     * @param captionsOn Set to true to turn captions on
     * @param animate Whether to animate caption
     */
    private void updateFragment(int position, boolean captionsOn, boolean animate) {
        // This guard matters because onPageScrolled also passes position + 1, which is past the
        // end while the last page is scrolled.
        if (position < 0 || position >= adapter.getCount()) {
            return;
        }

        // Through the adapter override this also records the fragment in the weak map, and the
        // base adapter reuses a fragment it already holds for the position instead of building a
        // new one.
        PhotoViewerFragment f = (PhotoViewerFragment) adapter.instantiateItem(pager,
                position);
        if (f != null) {
            f.setCaptionVisible(captionsOn, animate);
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        // Do nothing.
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Start updating whenever we are in between pages.
        updateFragment(position, captionsShown, false);
        updateFragment(position + 1, captionsShown, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // Clear the pager's reference for the previous page.
        pager.currentTarget = null;
        // Applied without animation, so a newly selected page matches the toggle even if it was
        // built before the last change.
        updateFragment(position, captionsShown, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        // Items are removed only after inflation, so the menu resource must declare both ids for
        // these removals to apply.
        if (menu != null) {
            // Remove the captions button when disabled.
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }

            // Remove set as wallpaper when it is not available.
            if (!canSetWallpaper) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (canShare) {
            // Create and populate share action
            MenuItem shareMenu = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareMenu != null) {
                shareMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (shareMenu != null) {
                    shareMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenu.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        // Returns the superclass result, which decides whether the menu is displayed.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int itemId = item.getItemId();

        switch (itemId) {
        // Wallpaper requests always pass through the permission check; they never call
        // applyWallpaper directly.
        case R.id.set_as_wallpaper:
            setWallpaperWithPermission();
            return true;
        case R.id.captions:
            // Toggle captions.
            captionsShown = !captionsShown;
            final int position = pager.getCurrentItem();
            // Update the currently active fragment with animation
            updateFragment(position, captionsShown, true);
            // Update the other loaded fragments without animation
            for (int i = 0; i < adapter.getCount(); i++) {
                // An entry can be missing, or its reference can have been cleared by destroyItem
                // or by garbage collection, so a null fragment is skipped.
                PhotoViewerFragment p = (PhotoViewerFragment) (adapter.fragments.get(i) != null ?
                        adapter.fragments.get(i).get() : null);
                if (i != position && p != null) {
                    p.setCaptionVisible(captionsShown, false);
                }
            }
            return true;
        case R.id.share:
            // Shares the page that is current when the item is tapped; a null chooser means
            // nothing is launched.
            Intent chooser = createShareChooser(pager.getCurrentItem());
            if (chooser != null) {
                startActivity(chooser);
            }
            return true;
        }

        // Ids not handled here, such as toolbar navigation, fall through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    private void setWallpaperWithPermission() {
        permissionRequestCode = 2;
        // Check permission
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery197351_Content.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    permissionRequestCode);
                        }
                    }
                };
                showDialog(getString(R.string.file_save_permission_request), onClickListener);

            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            // permission has been granted
            applyWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Both buttons share one listener, which tells them apart by the which argument; only the
     * positive button acts.
     */
    private void showDialog(String message, DialogInterface.OnClickListener onClickListener) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).
                setMessage(message).
                setPositiveButton(android.R.string.ok, onClickListener).
                setNegativeButton(android.R.string.cancel, onClickListener).create();
        // Show the alert.
        alertDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted
                    applyWallpaper(pager.getCurrentItem());
                }
                break;
            }

            default: {
                // Other request codes go to the superclass, which may have issued them.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Set the header title.
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        // The group id identifies the action here (1 for wallpaper, 3 for share) and every item id
        // is 0, so onContextItemSelected switches on getGroupId.
        if (canSetWallpaper) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (canShare) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = pager.getCurrentItem();

        // -1 is treated as "no current page", and such a selection is passed to the superclass
        // untouched.
        if (index == -1) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            case 1:
                if (canSetWallpaper) {
                    setWallpaperWithPermission();
                }
                break;

            // Group 2 is accepted as handled and returns true without taking any action.
            case 2:
                break;

            case 3:
                if (canShare) {
                    Intent intent = createShareChooser(index);

                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    /**
     * Applies a wallpaper given a position in the gallery.
     * @param position The 0-based index for the photo.
     */
    private void applyWallpaper(int position) {

        if (canSetWallpaper) {

            // Only older platforms set the wallpaper directly, unless the intent is required.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.prefersChooser()) {
                setWallpaperViaIntent(position);
            } else {
                String path = getPhotoPath(position);
                if (path != "") {
                    try {
                        // Wallpaper change notification toasts are enabled, pending receipt of notification...
                        wallpaperPending = true;
                        // Open an input stream to the input file in assets.
                        InputStream assetIS = getResources().getAssets().open(path);
                        WallpaperManager wm = WallpaperManager.getInstance(this);
                        // Apply the wallpaper to the device.
                        try {
                            // setStream reads the whole asset stream, and the finally block closes
                            // the stream whether or not the write throws.
                            wm.setStream(assetIS);
                        } finally {
                            assetIS.close();
                        }

                        // Fetch the title used for analytics.
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        // Wallpaper change notification toasts no longer required.
                        wallpaperPending = false;
                        // Alert the user that the operation failed.
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Copies the photo to shared storage, resolves a MediaStore content URI for the copy, and
     * offers a "set as" chooser. If no activity can take it, the method falls back to either a
     * direct write or WallpaperHelper's picker.
     */
    private void setWallpaperViaIntent(int position) {
        if (canSetWallpaper) {
            String path = getPhotoPath(position);

            if (path != "") {
                Uri imageUri = buildWallpaperUri(position, canSetWallpaper);
                Uri mediaStoreUri = getMediaStoreUri(this, new File(imageUri.getPath()));

                // The result is null when no MediaStore row matches and the copy does not exist,
                // and then nothing is launched.
                if (mediaStoreUri != null) {
                    final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(mediaStoreUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // The read and write grants let whichever app the user picks open the image
                    // through its content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK starts the chooser in its own task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // Fetch the title used for analytics.
                    getActivityTitleForAnalytics();

                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        // The "Set image as" intent could not be launched.
                        if (!WallpaperHelper.hasFallbackPicker()) {
                            try {
                                String fallbackPath = getPhotoPath(position);
                                if (fallbackPath != "") {
                                    try {
                                        // Wallpaper change notification toasts are enabled, pending receipt of notification...
                                        wallpaperPending = true;
                                        // Open an input stream to the input file in assets.
                                        final InputStream assetIS = getResources().getAssets().open(fallbackPath);
                                        final WallpaperManager wm = WallpaperManager.getInstance(this);
                                        // Apply the wallpaper to the device.
                                        try {
                                            wm.setStream(assetIS);
                                        } finally {
                                            assetIS.close();
                                        }

                                        // Fetch the title used for analytics.
                                        getActivityTitleForAnalytics();
                                    } catch (IOException ex) {
                                        // Wallpaper change notification toasts no longer required.
                                        wallpaperPending = false;
                                        // Alert the user that the operation failed.
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException npe) {
                                // Ignore.
                            }
                        } else {
                            // Present the user with alternative options.
                            WallpaperHelper.openFallbackPicker(this);
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks up the image row whose DATA column equals the file's absolute path. A match becomes a
     * content URI, so id 42 gives EXTERNAL_CONTENT_URI with "/42" appended; with no match, a new
     * row is inserted if the file exists; otherwise the method returns null.
     */
    private static Uri getMediaStoreUri(Context context, File file) {
        ContentResolver contentResolver = context.getContentResolver();

        String path = file.getAbsolutePath();
        // The path is bound through the "?" placeholder rather than concatenated into the
        // selection string.
        String where = MediaStore.Images.Media.DATA + "=? ";
        String[] whereParameters = new String[]{path};
        String[] projection = new String[]{MediaStore.Images.Media._ID};

        Cursor cur = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, where, whereParameters, null);

        // The finally block closes the cursor on every path, including both early returns.
        try {
            if (cur != null && cur.moveToFirst()) {
                int idIndex = cur.getColumnIndex(MediaStore.MediaColumns._ID);
                int id = cur.getInt(idIndex);

                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));

            } else if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, path);
                // insert returns the URI of the newly created row, which callers use exactly like
                // a looked-up one.
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return null;
    }

    /**
     * Builds the destination for a wallpaper copy in the public Pictures subfolder, copies the
     * asset there and asks the media scanner to index it. For example, asset ".../sunset.jpg" with
     * canWrite true becomes "wallpaper.jpg", or "wallpaper1.jpg" if that name is taken. The method
     * returns null when the position has no photo.
     */
    private Uri buildWallpaperUri(int index, boolean canWrite) {
        String path = getPhotoPath(index);
        Uri uri = null;
        File dstFile = null;

        if (path != "") {
            uri = Uri.parse(path);
            if (uri != null) {
                String title = uri.getLastPathSegment();
                // The extension keeps its leading dot, for example ".jpg", and is empty when the
                // last segment has no dot.
                String extension = title.lastIndexOf(".") < 0 ? "" : title.substring(title.lastIndexOf("."));

                // When canWrite is true, every copy is named "wallpaper" with the asset's
                // extension; only setWallpaperViaIntent calls this method, and it passes
                // canSetWallpaper after already checking that it is true.
                if (canWrite) {
                    if (title != null && !"".equals(title)) {
                        title = "wallpaper";
                        extension = extension.lastIndexOf(".") < 0 ? "" : extension.substring(extension.lastIndexOf("."));
                    } else {
                        title = "wallpaper";
                        extension = ".jpg";
                    }
                } else {
                    // When canWrite is false, the asset's own file name is kept, with "image.jpg"
                    // used only when the last segment is empty.
                    if (title == null || "".equals(title)) {
                        title = "image";
                        extension = ".jpg";
                    }
                }

                // Path to destination directory where the asset will be copied.
                String dir;
                File dirFile;

                // getExternalStoragePublicDirectory exists from API 8 (FROYO) onward; older builds
                // assemble the same Pictures path from the storage root by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    dirFile = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator +
                            "Black Wallpapers HD");
                } else {
                    // External storage top-level public Pictures directory.
                    dir = Environment.getExternalStorageDirectory() + File.separator
                            + "Pictures";
                    // Directory on external storage where the image will be copied.
                    dirFile = new File(dir, File.separator + "Black Wallpapers HD");
                }

                // mkdirs also creates any missing parent directories of the subfolder.
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }

                // Form the value for the _data field
                String dstPath = null;
                String absPath = dirFile.getAbsolutePath();
                if (absPath != null) {
                    dstPath = uniqueFileUrl(absPath, title, extension);
                }

                if (dstPath != null) {
                    uri = Uri.parse(dstPath);

                    if (uri != null) {
                        dstFile = new File(uri.getPath());
                    }
                } else {
                    uri = null;
                }

                if (dstFile != null) {
                    try {
                        // AssetManager.openFd needs the asset stored uncompressed in the APK;
                        // otherwise it throws, the error is printed and shown, no file is kept,
                        // and the URI is still returned.
                        copyAssetToFile(getResources().getAssets().openFd(path), dstFile);
                        // Provide feedback to media scanner service that we want to add a new file to the media store
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                        // The scan request asks MediaStore to index the new copy; getMediaStoreUri
                        // also inserts a row itself if the scan has not yet produced one.
                        this.sendBroadcast(intent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        dstFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return uri;
    }

    /**
     * Creates a unique file URL for an image in the given directory.
     * @param path The destination directory.
     * @param fileName The base file name.
     * @param extension The file extension, including the dot.
     * @return A file:// URL that does not point to an existing file.
     */
    private static String uniqueFileUrl(String path, String fileName, String extension) {
        // Probes names in order: first the bare name, then the name plus 1, 2, and so on. For
        // example, if wallpaper.jpg and wallpaper1.jpg exist, the result is wallpaper2.jpg. The
        // name is only checked for existence, not reserved.
        String candidate = fileName + extension;
        int candidateNumber = 0;

        File file = new File(path, candidate);
        while (file.exists()) {
            candidateNumber++;
            candidate = fileName + candidateNumber + extension;
            file = new File(path, candidate);
        }
        return ("file://" + path + File.separator + candidate);
    }

    /**
     * Streams the asset through buffered streams in 8 KB chunks. Any IOException is printed and
     * rethrown, so the caller can delete the partial file and report the failure.
     */
    private static void copyAssetToFile(final AssetFileDescriptor srcFd, File dstFile)
            throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(srcFd.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(dstFile));
            int length;
            // read returns -1 at end of stream; a short final chunk is written using its actual
            // length.
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    // Closing the buffered output stream flushes its last buffered bytes into
                    // dstFile, so the copy is complete only after this call.
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // This key is read back both in onCreate and in onRestoreInstanceState.
            savedInstanceState.putBoolean("CaptionState", captionsShown);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The flag is set before calling super, so it is already restored when the superclass
            // restores view and fragment state.
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Builds one PhotoViewerFragment per entry in the files array. The fragments map holds weak
     * references by position: instantiateItem fills it, destroyItem clears the references, and the
     * caption toggle reads it to reach the pages that are loaded.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public final int getCount() {
            // The resource array is read again on every call, so the page count always matches the
            // files array.
            return getResources().getStringArray(R.array.Gallery197351_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            Fragment fragment = null;
            Resources res = getResources();
            if (res != null) {
                String[] photoFiles = res.getStringArray(R.array.Gallery197351_photo_files);
                String[] photoTitles = res.getStringArray(R.array.Gallery197351_photo_titles);
                // The three arrays are indexed by the same position, so the titles and captions
                // arrays must each be at least as long as the files array, or this lookup throws.
                String[] photoCaptions = res.getStringArray(R.array.Gallery197351_photo_captions);

                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    // captionsShown is passed in when the fragment is built, so a page created
                    // after a toggle starts in the current state.
                    fragment = PhotoViewerFragment.newInstance("Gallery197351/gallery_0/" + photoFiles[position],
                            photoTitles[position], photoCaptions[position], captionsShown, bitmapCache);
                }
            }
            return fragment;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Only the reference is cleared; the key stays in the map, so later lookups get null
            // from get() rather than a missing entry.
            WeakReference weak = fragments.get(position);
            if (weak != null) { weak.clear(); }
        }

        @Override
        public final Object instantiateItem(final ViewGroup container, final int position) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) super.instantiateItem(container, position);
            if (fragment != null) {
                WeakReference weak = fragments.get(position);
                // Any older reference for the same position is cleared before the new fragment
                // replaces it in the map.
                if (weak != null) { weak.clear(); }
                fragments.put(position, new WeakReference(fragment));
            }
            return fragment;
        }
    }

    /**
     * Acts only when wallpaperPending is true, then resets it, so each successful direct write
     * shows one success toast and other wallpaper changes show nothing.
     */
    final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent congratsIntent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

}
