/*
 * Shows the photos bundled as assets in a swipeable pager, with captions on each page that can be
 * turned on and off, plus sharing and set-as-wallpaper actions from the options and context menus.
 * A FragmentStatePagerAdapter builds one viewer fragment per entry of the photo-files array and
 * keeps weak references to live fragments, so a caption toggle can reach pages beside the visible
 * one. Caption visibility is held in captionState, which survives recreation through the
 * saved-instance bundle and is pushed to fragments as pages scroll or are selected. Sharing copies
 * the asset into internal storage and sends a FileProvider URI. Setting a wallpaper either streams
 * the asset to WallpaperManager or copies it to public Pictures, registers it with MediaStore and
 * opens an ACTION_ATTACH_DATA chooser.
 */
package com.mivorio.dev741887.app948285;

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
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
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

/**
 * Registers itself as the pager's page-change listener in onCreate, so the three callbacks below
 * run for this activity's pager.
 */
public class Gallery197358_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    PhotoPagerAdapter adapter;
    PhotoViewPager pager;
    int configId = -1;
    /**
     * When true, onCreate jumps to the page given by the "index_position" intent extra.
     */
    private boolean restoreIndex = true;
    /**
     * Read once at construction; it gates the wallpaper menu item, the wallpaper context item and
     * both wallpaper code paths.
     */
    private boolean wallpaperEnabled = !BuildFlags.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired,
     * because unregistering a receiver that was never registered throws IllegalArgumentException.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Set to true just before a direct stream write to WallpaperManager, and cleared on
     * IOException or when the wallpaper-changed broadcast arrives, so the receiver shows its
     * success toast only while the flag is set.
     */
    private boolean wallpaperInProgress=false;
    /**
     * Caption visibility shared by every page; getItem hands it to each newly created fragment,
     * and the page callbacks reapply it.
     */
    private boolean captionState=true;
    private BitmapCache bitmapCache = null;
    /**
     * Always set to 2 before a request, and onRequestPermissionsResult matches the literal 2, so
     * both places must change together.
     */
    private int permissionRequestCode;
    /**
     * Static, so one helper is shared by all instances of this activity.
     */
    private static MivorioActivity.ActivityHelper activityHelper = new MivorioActivity.ActivityHelper();

    @Override
    protected boolean isParentReachable() {
        return activityHelper.isParentReachable(this, "material");
    }

    /**
     * Swaps the two unpinned detail styles from super for their pinned counterparts; for example
     * UnpinnedNoImage becomes PinnedNoImage, and any other style is returned unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int detailOverridesResId = super.getDetailOverridesResId();
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            detailOverridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            detailOverridesResId = R.style.DetailOverrides_PinnedNoImage;
        }
        return detailOverridesResId;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        // Parent class names come from a string-array resource rather than code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery197358_activity_title);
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
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    /**
     * captionState and bitmapCache are set before the adapter is created, because getItem passes
     * both to every fragment it builds; creating the adapter first could give early pages stale
     * values.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery197358_activity_title);
        if (savedInstanceState != null) {
            // A saved bundle takes priority over the captionsEnabled default; the "CaptionState"
            // key must match the one written in onSaveInstanceState.
            captionState = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionState = captionsEnabled;
        }

        bitmapCache = BitmapCache.getInstance(this);

        IntentFilter wallpaperChangedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperChangedFilter);

        adapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);
        // Converts 16 dp to pixels for the gap between pages; at a density of 2.0 this gives 32
        // px, and the cast truncates any fraction.
        pager.setPageMargin( (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics() ) );
        pager.setAdapter(adapter);

        // The listener is attached before the optional jump below, so moving to a different index
        // there also reaches onPageSelected.
        pager.setOnPageChangeListener(this);

        if (restoreIndex) {
            int pos = -1;
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // -1 marks a missing extra, and in that case the pager stays on its first page.
                pos = extras.getInt("index_position", -1);
            }
            if (pos != -1) {
                pager.setCurrentItem(pos, false);
            }
        }

        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        // Fills the same container that onDelayedAdLoad later reloads.
        AdLoader.loadAd(this, adLayout, AdConfig.CONTENT);
    }

    public void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Load ads into layout
        View adLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, (LinearLayout) adLayout, AdConfig.CONTENT);
    }

    /**
     * Copies the current asset into a new file in internal storage and wraps it in an ACTION_SEND
     * intent. It returns null when sharing is off, when the page has no path, or when any
     * exception occurs during the copy or URI lookup. Each call writes a new file, named from the
     * current millisecond clock plus the original extension; with a clock of 12345 and a source of
     * sunset.jpg, the file is 12345.jpg.
     */
    private Intent buildShareIntent(int position) {
        if (shareEnabled) {
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            String sourcePath = getPhotoPath(position);
            if (sourcePath != "") {
                // The extension keeps its leading dot; a path without a dot gives no extension.
                String extension = sourcePath.lastIndexOf(".") < 0 ? "" : sourcePath.substring(sourcePath.lastIndexOf("."));
                String destinationFile = System.currentTimeMillis() + extension;
                File file = new File(this.getFilesDir(), destinationFile);
                InputStream is = null;
                FileOutputStream os = null;
                try {
                    is = getAssets().open(sourcePath);
                    byte[] buffer = new byte[1024];
                    os = new FileOutputStream(file);
                    int bytesRead;
                    // The loop ends when read returns 0 or -1.
                    while ((bytesRead = is.read(buffer, 0, buffer.length)) > 0) {
                        os.write(buffer, 0, bytesRead);
                    }
                    os.close();
                    is.close();
                    // The authority is the package name plus ".provider" and has to match the
                    // FileProvider declared for the app, otherwise getUriForFile throws and the
                    // catch returns null.
                    Uri imgUri = android.support.v4.content.FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
                    // Lets the receiving app open the content URI without holding storage
                    // permission itself.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
                    return shareIntent;
                } catch (Exception ioe) {
                    return null;
                } finally {
                    // The streams were already closed on the success path; closing a closed stream
                    // again has no effect, so this mainly covers the failure paths.
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (os != null) {
                            os.close();
                        }
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return null;
    }

    /**
     * Wraps the send intent in a chooser titled from share_using; a null from buildShareIntent
     * passes through, and callers then start nothing.
     */
    private Intent createShareChooser(int position) {
        if (shareEnabled) {
            Intent shareIntent = buildShareIntent(position);
            if (shareIntent != null) {
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return null;
    }

    /**
     * Maps a page index to its asset path, or an empty string for an index out of range or a blank
     * array entry. For example, entry "a.jpg" becomes "Gallery197358/gallery_2/a.jpg"; getItem
     * builds the same prefix separately.
     */
    private String getPhotoPath(int position) {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery197358_photo_files);
        if (position < 0 || position >= photoFiles.length || "".equals(photoFiles[position])) {
            return "";
        }
        return "Gallery197358/gallery_2/" + photoFiles[position];
    }

    /**
     * a Helper method to set the caption state for a fragment
     *
     * @param position the page number of the fragment
     * @param state the caption state to set
     * @param animate whether to animate the caption state change
     */
    private void setFragmentCaptions(int position, boolean state, boolean animate) {
        // instantiateItem returns the fragment for that page, creating it when the adapter holds
        // none, and the override records it in the fragments map.
        if (position >= 0 && position < adapter.getCount()) {
            PhotoViewerFragment currentFragment = (PhotoViewerFragment) adapter.instantiateItem(pager,position);
            if (currentFragment != null) {
                currentFragment.setCaptionVisible(state, animate);
            }
        }
    }

    /**
     * Notify that the position is about to change.
     *
     * @param position              Position index of the first page currently being displayed.
     *                              Page position+1 will be visible if positionOffset is nonzero.
     * @param positionOffset        Value from [0, 1) indicating the offset from the page at position.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Updates both the page leaving and the page sliding in, without animation. At position 3
        // with an offset of 0.4, pages 3 and 4 are updated; on the last page, position+1 equals
        // the count and is rejected by the bounds check.
        setFragmentCaptions(position, captionState, false);
        setFragmentCaptions(position+1, captionState, false);
    }

    /**
     * Notify that the page in position is selected.
     *
     * @param position  The new selected position.
     */
    @Override
    public final void onPageSelected(int position)
    {
        pager.currentTarget = null;
        // The newly selected page gets the current caption state without animation.
        setFragmentCaptions(position, captionState, false);
    }

    /**
     * Called when the scroll state changes.
     *
     * @param state The new scroll state.
     */
    @Override
    public final void onPageScrollStateChanged(int state) {

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        // Disabled features are removed from the inflated menu rather than hidden.
        if (menu != null) {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled) {
            // The share item is added in code with order 0 and is always shown as an action, so it
            // only exists when sharing is enabled.
            MenuItem shareItem = menu.add(Menu.NONE, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.captions:
                // Toggle the fragment state, and that of all other pages
                captionState = !captionState;
                int currentPage=pager.getCurrentItem();
                setFragmentCaptions(currentPage, captionState, true);
                for (int i=0;i<adapter.getCount();i++) {
                    Fragment fragment = null;
                    // An entry may be absent, or cleared by destroyItem, in which case that page
                    // is skipped.
                    WeakReference<Fragment> reference = adapter.fragments.get(i);
                    if (reference != null) {
                        fragment = reference.get();
                    }
                    PhotoViewerFragment loopFragment = (PhotoViewerFragment) fragment;
                    if (i!=currentPage && loopFragment!=null) {
                        loopFragment.setCaptionVisible(captionState, false);
                    }
                }
                return true;
            case R.id.set_as_wallpaper:
                applyWallpaperWithPermission();
                return true;
            case R.id.share:
                // Sharing from the options menu always uses the page currently shown.
                Intent shareIntent = createShareChooser(pager.getCurrentItem());
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }



    /**
     * The chooser path writes the copy into public Pictures, so write-storage permission is needed
     * first. If it is already granted, the wallpaper is applied right away. Otherwise a rationale
     * dialog is shown or the request is made directly, and the result comes back through
     * onRequestPermissionsResult under code 2.
     */
    private void applyWallpaperWithPermission() {
        permissionRequestCode = 2;
        int checkPermission = android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (checkPermission != PackageManager.PERMISSION_GRANTED) {
            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (showRationale) {

                showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both dialog buttons share this listener, and only the positive button
                        // leads to the permission request.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery197358_Content.this, new String[]{
                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                            }, permissionRequestCode);
                        }
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, permissionRequestCode);
            }
        } else {
            // Permission is granted
            applyWallpaper(pager.getCurrentItem());
        }
    }
    /**
     * The negative button uses the same listener, which ignores it, so cancelling simply closes
     * the dialog.
     */
    private void showPermissionRationale(String message, DialogInterface.OnClickListener clickListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // Only the first result is checked, since exactly one permission is requested; a
                // denial does nothing.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    applyWallpaper(pager.getCurrentItem());
                }
                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            // Both context items use item id 0, so onContextItemSelected tells them apart by
            // group: 1 for wallpaper and 3 for share.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int position = pager.getCurrentItem();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        switch(item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    applyWallpaperWithPermission();
                }
                return true;
            // No item with group 2 is added here; the group is consumed without any action.
            case 2:
                return true;
            case 3:
                if (shareEnabled) {
                    Intent shareIntent = createShareChooser(position);
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Streams the asset straight to WallpaperManager only below GINGERBREAD and when
     * WallpaperHelper does not prefer a chooser; in every other case it goes through
     * openSetAsChooser.
     */
    private void applyWallpaper(int position) {
        if (wallpaperEnabled) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD &&
                    WallpaperHelper.prefersChooser() == false)
            {
                String sourcePath = getPhotoPath(position);
                if (sourcePath != "") {
                    InputStream inputstream;
                    try {
                        wallpaperInProgress=true;
                        AssetManager am = getResources().getAssets();
                        inputstream = am.open(sourcePath);
                        try {
                            // The stream is closed in the inner finally whether or not setStream
                            // succeeds; an IOException from either step shows the failure toast.
                            WallpaperManager.getInstance(this).setStream(inputstream);
                        } finally {
                            inputstream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperInProgress=false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                openSetAsChooser(position);
            }
        }

    }

    /**
     * Copies the asset to a public file, resolves that file to a MediaStore content URI, and
     * offers it through an ACTION_ATTACH_DATA chooser. If no MediaStore URI can be found or
     * inserted, nothing is launched. If no activity handles the chooser, it falls back to
     * WallpaperHelper's picker, or otherwise to a direct stream write.
     */
    private void openSetAsChooser(int position) {
        if (wallpaperEnabled) {
            String sourcePath = getPhotoPath(position);
            if (sourcePath != "") {
                Uri destinationUri = getWallpaperUri(position, wallpaperEnabled);
                Uri galleryUri = findOrInsertMediaUri(this, new File(destinationUri.getPath()));

                if (galleryUri != null) {
                    Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    wallpaperIntent.setDataAndType(galleryUri,"image/*");
                    wallpaperIntent.putExtra("mimeType", "image/*");
                    // Grants read and write access to the chosen app for the MediaStore URI.
                    wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooserIntent = Intent.createChooser(wallpaperIntent, this.getString(R.string.set_as_chooser_title));
                    // NEW_TASK lets the chooser start as its own task.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();
                    try {
                        this.startActivity(chooserIntent);
                    } catch (ActivityNotFoundException e) {
                        // Fallback order: the helper's picker if one exists, otherwise setting the
                        // stream directly as in applyWallpaper.
                        if (WallpaperHelper.hasFallbackPicker()) {
                            WallpaperHelper.openFallbackPicker(this);
                        } else {
                            try {
                                if (sourcePath != "") {
                                    try {
                                        wallpaperInProgress=true;
                                        AssetManager am = getResources().getAssets();
                                        InputStream inputstream = am.open(sourcePath);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(inputstream);
                                        } finally {
                                            inputstream.close();
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException ioe){
                                        wallpaperInProgress=false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();

                                    }
                                }
                            } catch (NullPointerException ex) {

                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks up a MediaStore image row whose DATA column equals the file's absolute path. On a hit
     * it returns the content URI with the row id appended (id 42 gives .../42). On a miss, if the
     * file exists, it inserts a row with just that path and returns the insert result. Otherwise
     * it returns null. The cursor is closed in finally on every path.
     */
    private static Uri findOrInsertMediaUri(Context context, File file) {
        String filePath = file.getAbsolutePath();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(Media.EXTERNAL_CONTENT_URI,
            new String[] { Media._ID }, Media.DATA + "=? ", new String[] {
                filePath }, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(Media._ID));
                return Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            } else if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(Media.DATA, filePath);
                return contentResolver.insert(Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private Uri getWallpaperUri(int position, boolean isWallpaper) {
        String sourcePath = getPhotoPath(position);
        Uri destinationUri = null;
        if (sourcePath != "") {
            Uri uri = Uri.parse(sourcePath);
            if (uri != null) {
                String lastPathSegment = uri.getLastPathSegment();
                String extension = lastPathSegment.lastIndexOf(".") < 0 ? "" : lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                String filename = "wallpaper";
                if (isWallpaper == false) {
                    if (lastPathSegment == null || "".equals(lastPathSegment)) {
                        filename = "image";
                        extension = ".jpg";
                    } else {
                        filename = lastPathSegment;
                    }
                } else {
                    if (lastPathSegment == null || "".equals(lastPathSegment)) {
                        filename = "wallpaper";
                        extension = ".jpg";
                    } else {
                        filename = "wallpaper";
                    }
                }
                File dir;
                // From FROYO on, the public Pictures directory comes from the platform API; older
                // builds assemble the same location by hand. Both end in the same app-named
                // subfolder.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
                    dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "Black Wallpapers HD");
                } else {
                    dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Black Wallpapers HD");
                }
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                String destinationPath = dir.getAbsolutePath();
                if (destinationPath != null) {
                    destinationPath = buildUniquePath(destinationPath, filename, extension);
                }
                if (destinationPath != null) {
                    destinationUri = Uri.parse(destinationPath);
                }
                File destinationFile = null;
                if (destinationUri != null) {
                    destinationFile = new File(destinationUri.getPath());
                }
                if (destinationFile != null) {
                    try {

                        AssetFileDescriptor sourceAfd = getResources().getAssets().openFd(sourcePath);
                        copyAssetToFile(sourceAfd, destinationFile);
                        // Tell the media scanner about the new file so that it is immediately available to the user.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destinationUri);
                        sendBroadcast(mediaScanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Removes any partial copy left by the failed transfer.
                        destinationFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return destinationUri;
    }

    private static String buildUniquePath(String destinationPath, String filename, String extension) {
        String uniqueFilename = filename + extension;
        File file = new File(destinationPath, uniqueFilename);
        int count = 0;
        while (file.exists()) {
            count++;
            uniqueFilename = filename + count + extension;
            file = new File(destinationPath, uniqueFilename);
        }
        return "file://" + destinationPath + File.separator +uniqueFilename;
    }

    /**
     * Copies the asset descriptor's bytes through buffered streams with an 8 KB buffer until read
     * returns -1. Exceptions are logged and rethrown to the caller. Closing the output stream in
     * finally flushes the buffer, so the file is complete only after this method returns.
     */
    private static void copyAssetToFile(AssetFileDescriptor sourceAfd, File destinationFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {

            in = new BufferedInputStream(sourceAfd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destinationFile));

            // Transfer bytes from in to out
            int byteRead;
            byte[] buf = new byte[8192];
            while ((byteRead = in.read(buf)) != -1) {
                out.write(buf, 0, byteRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw(e);
        } finally {
            try {
                if (in!=null) in.close();
                if (out!=null) out.close();
            } catch (IOException iox) {
                iox.printStackTrace();
                throw(iox);
            }
        }
    }
    /**
     * FragmentStatePagerAdapter drops fragments that are off screen and keeps their saved state.
     * The weak map lets the activity reach live fragments without keeping them in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Keyed by page position; a value is cleared when its page is destroyed or replaced.
         */
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            // Re-reads the resource array on each call, so the page count always equals the number
            // of photo-file entries.
            return getResources().getStringArray(R.array.Gallery197358_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            Resources res = getResources();
            if (res != null) {
                String[] photoFiles = res.getStringArray(R.array.Gallery197358_photo_files);
                String[] photoTitles = res.getStringArray(R.array.Gallery197358_photo_titles);
                String[] photoCaptions = res.getStringArray(R.array.Gallery197358_photo_captions);
                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    // The titles and captions arrays must be at least as long as the files array,
                    // or indexing throws. captionState is captured at the moment the fragment is
                    // created.
                    return PhotoViewerFragment.newInstance("Gallery197358/gallery_2/" + photoFiles[position], photoTitles[position], photoCaptions[position], captionState, bitmapCache);
                }
            }
            return null;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container,position,object);
            // The reference is cleared but left in the map; the caption toggle then finds null and
            // skips that page.
            WeakReference<Fragment> reference = fragments.get(position);
            if (reference!=null) reference.clear();
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            Object obj = super.instantiateItem(container,position);
            if (obj!=null) {
                PhotoViewerFragment frag = (PhotoViewerFragment) obj;
                WeakReference<Fragment> reference = fragments.get(position);
                // Any earlier reference for this position is cleared before being replaced by the
                // current fragment.
                if (reference!=null) reference.clear();
                fragments.put( position, new WeakReference<Fragment>( frag ) );
            }
            return obj;
        }

   }

    final class WallpaperChangeReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Any wallpaper change that arrives while the flag is set produces the success toast;
            // resetting the flag stops later outside changes from showing it.
            if (wallpaperInProgress==true) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperInProgress=false;
            }
        }

    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Written under the same key that onCreate and onRestoreInstanceState read.
            outState.putBoolean("CaptionState", captionState);
        }
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // captionState is assigned before super restores the view state, and it defaults to
            // visible when the key is missing.
            captionState = savedInstanceState.getBoolean("CaptionState", true);

        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();
    }

    public void onBackPressed() {
        super.onBackPressed();
    }
}
