/*
 * Shows a grid of photo thumbnails read from the app's assets, opens a detail screen when one is
 * tapped, and offers a long-press menu to set a photo as wallpaper or share it. onCreate sizes the
 * grid columns from the display and installs a PhotoAdapter. Its ThumbnailHolders report taps back
 * through onPhotoClick and build context menus whose group id picks the action and whose item id
 * carries the adapter position, both read by onContextItemSelected. The wallpaper action may first
 * ask for storage write permission, keeping the position in pendingItemPosition until
 * onRequestPermissionsResult. It then either sends a copied file to an "attach data" chooser or
 * streams the asset straight into WallpaperManager. The wallpaperPending flag marks a direct set
 * started here, and the receiver registered in onCreate clears it and shows a confirmation toast
 * when the system reports a wallpaper change.
 */
package com.mivorio.dev741887.app948285;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery197518 extends MivorioActivity implements PhotoClickListener {

    /**
     * Computed once when the class loads. When false, no wallpaper menu item is added, and
     * applyWallpaper and setAsWallpaperWithChooser return at once.
     */
    private static final boolean wallpaperEnabled = !BuildFlags.isWallpaperDisabled();
    private static final boolean shareEnabled = true;
    /**
     * -1 means not resolved yet; onCreate replaces it with the DefaultLayoutResolver result.
     */
    int configId = -1;
    /**
     * The rationale dialog's OK button passes this as the request code. It is set to 2 before the
     * dialog is shown so the result lands in case 2 of onRequestPermissionsResult.
     */
    int permissionRequestCode;
    private int lastSelected = -1;
    /**
     * Adapter position chosen from the context menu, held while a permission request is in flight
     * so that the grant callback applies the same photo.
     */
    private int pendingItemPosition;
    /**
     * True only between starting a direct WallpaperManager set and the next wallpaper-changed
     * broadcast, so the receiver confirms only changes made from this screen.
     */
    private boolean wallpaperPending = false;

    private static ActivityHelper parentHelper = new ActivityHelper();

    @Override
    protected boolean isParentReachable() {
        return parentHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery197518_activity_title);
    }

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired, or
     * unregistering throws or the receiver leaks.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter adapter;

    /**
     * columnWidth and spanCount are derived in onCreate from the display size. layoutType 1
     * selects a grid; 0 or any other value gives a single-column list.
     */
    private int columnWidth = 0;
    private int spanCount = 0;
    private int layoutType = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered in onCreate rather than onStart, so the confirmation toast can also fire
        // while the screen is stopped.
        registerReceiver(wallpaperReceiver, filter);

        if (configId == -1) {
            configId = DefaultLayoutResolver.resolve(this);
        }

        setToolbarTitle(R.string.Gallery197518_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
            //noinspection deprecation
            Display display = manager.getDefaultDisplay();
            // Starts from a third of the shorter display side. For a 1080x1920 display this gives
            // min(360, 640) = 360, then 1080 / 360 = 3 spans, and 3 is not less than 3.0, so the
            // width stays 360.
            columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = display.getWidth() / columnWidth;
            // Integer division drops any remainder, and the floating-point comparison detects it
            // so the span count is rounded up. For a 1000 px width and 333 px column, 3 < 3.003,
            // so the span count becomes 4.
            if (spanCount < (double) display.getWidth() / columnWidth) {
                spanCount++;
            }
            // Shrinks the columns so that spanCount of them fill the width; in the 1000 px example
            // each becomes 1000 / 4 = 250.
            columnWidth = display.getWidth() / spanCount;

            recyclerView.setHasFixedSize(true);
            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);
            // The adapter receives the final column width as its square thumbnail size, and this
            // activity as the tap listener.
            adapter = new PhotoAdapter(this, columnWidth, this);
            if (layoutType == 1) {
                // The spacing decoration is added only for the grid layout.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }

        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        // The ad is loaded into the same container that onDelayedAdLoad fills again later.
        AdLoader.loadAd(this, adLayout);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must match the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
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

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        // Reloads the ad into the same container used in onCreate.
        AdLoader.loadAd(this, adLayout);
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // The item id holds the adapter position set in ThumbnailHolder.onCreateContextMenu. -1
        // equals RecyclerView.NO_POSITION, which means the holder had no bound position, so the
        // item goes to the superclass.
        int selected = menuItem.getItemId();
        if (selected == -1) {
            return super.onContextItemSelected(menuItem);
        }

        boolean handledAction = false;
        // Group 1 means wallpaper and group 3 means share; group 2 is consumed without any action.
        switch (menuItem.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    permissionRequestCode = 2;
                    pendingItemPosition = selected;
                    // Without the permission, the wallpaper is not applied here. Either the
                    // rationale dialog requests it on OK, or it is requested directly. Both paths
                    // end in onRequestPermissionsResult, which applies pendingItemPosition if the
                    // permission is granted.
                    if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String message = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // OK and Cancel share this listener; only OK requests the
                                    // permission, and Cancel leaves the stored position unused.
                                    boolean isPositive = which == DialogInterface.BUTTON_POSITIVE;
                                    if (isPositive) {
                                        ActivityCompat.requestPermissions(Gallery197518.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                permissionRequestCode);
                                    }
                                }
                            };
                            new android.support.v7.app.AlertDialog.Builder(this)
                                    .setMessage(message)
                                    .setPositiveButton(android.R.string.ok, listener)
                                    .setNegativeButton(android.R.string.cancel, listener)
                                    .create()
                                    .show();
                        } else {
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        }
                        handledAction = true;
                        // Leaves the switch before applyWallpaper, so nothing is applied until the
                        // permission result arrives.
                        break;
                    }
                    // Reached only when the permission is already granted.
                    applyWallpaper(pendingItemPosition);
                }
                handledAction = true;
                break;
            case 2:
                handledAction = true;
                break;
            case 3:
                if (shareEnabled) {
                    Intent shareIntent = null;
                    if (shareEnabled) {
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");
                        // An empty path means the list entry has no file, so shareIntent ends up
                        // null and nothing is started.
                        String imagePath = getPhotoAssetPath(selected);
                        if (imagePath != "") {
                            shareIntent.putExtra(Intent.EXTRA_STREAM,
                                    Uri.parse("content://com.mivorio.dev741887.app948285.provider.FileAssetProvider/" + imagePath));
                            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        } else {
                            shareIntent = null;
                        }
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                handledAction = true;
                break;
        }

        if (handledAction) {
            return true;
        }

        return super.onContextItemSelected(menuItem);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 2:
                // An empty grantResults array means the request was cancelled; it is treated the
                // same as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyWallpaper(pendingItemPosition);
                }
                // Returns so that request code 2 never reaches the superclass.
                return;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPhotoClick(int position) {
        try {
            // The detail activity is looked up by name; a missing class is ignored.
            Class contentClass = Class.forName("com.mivorio.dev741887.app948285.Gallery197518_Content");
            Intent detailIntent = new Intent(Gallery197518.this, contentClass);
            // CLEAR_TOP makes an instance of the detail activity already in the task come to the
            // front, with the activities above it removed, instead of stacking a new one. The
            // position may be -1 if the holder was unbound.
            detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            detailIntent.putExtra("index_position", position);
            ActivityLauncher.launch(this, detailIntent);

        } catch (ClassNotFoundException ignored) {
        }
    }

    private String getPhotoAssetPath(int position) {
        // Reads the full file array on every call. The position comes from the adapter, which
        // counts the index-files array, so the two arrays must have the same order and length. A
        // position outside this array throws ArrayIndexOutOfBoundsException.
        String[] photoFiles = getResources().getStringArray(R.array.Gallery197518_photo_files);
        if (!"".equals(photoFiles[position])) {
            // For entry a.jpg this returns Gallery197518/gallery_5/a.jpg; an empty entry returns
            // "", which callers check before acting.
            return "Gallery197518" +  "/" + "gallery_5" +  "/" + photoFiles[position];
        } else {
            return "";
        }
    }

    // Confirms a wallpaper change that was started from this screen.
    private final class WallpaperReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Changes made elsewhere reach here with the flag false and produce no toast. Clearing
            // the flag stops later changes from showing the toast again.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    private void applyWallpaper(int listItemPosition) {
        if (!wallpaperEnabled) return;
        // On GINGERBREAD or later, or when WallpaperHelper prefers it, the chooser route is taken.
        // The direct stream below is used only on older builds that do not prefer the chooser.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.prefersChooser()) {
            setAsWallpaperWithChooser(listItemPosition);
        } else {
            String assetPath = getPhotoAssetPath(listItemPosition);
            if (assetPath != "") {
                try {
                    // Set before setStream so that the change broadcast finds the flag already
                    // true; the catch resets it when the set fails.
                    wallpaperPending = true;
                    InputStream inputStream = getResources().getAssets().open(assetPath);
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                    try {
                        wallpaperManager.setStream(inputStream);
                    } finally {
                        // Closing in finally releases the asset stream even when setStream throws.
                        inputStream.close();
                    }
                    getActivityTitleForAnalytics();

                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @SuppressWarnings("NestedTryStatement")
    private void setAsWallpaperWithChooser(int listItemPosition) {
        if (!wallpaperEnabled) return;
        String assetPath = getPhotoAssetPath(listItemPosition);
        if (assetPath != "") {
            // Passing true names the copy "wallpaper" plus the asset's extension, with a number
            // added if that name is already taken.
            Uri wallpaperUri = copyAssetToPictures(listItemPosition, wallpaperEnabled);
            File wallpaperFile = new File(wallpaperUri.getPath());
            Uri mediaStoreUri = getOrInsertMediaUri(this, wallpaperFile);
            if (mediaStoreUri != null) {
                Intent chooserIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                chooserIntent.setDataAndType(mediaStoreUri, "image/*");
                chooserIntent.putExtra("mimeType", "image/*");
                chooserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                chooserIntent = Intent.createChooser(chooserIntent, getString(R.string.set_as_chooser_title));
                // NEW_TASK starts the chooser and the chosen app in their own task.
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivityTitleForAnalytics();
                try {
                    startActivity(chooserIntent);
                    // Returns on success, so the direct stream below runs only when no activity
                    // handled the chooser and no fallback picker exists.
                    return;
                } catch (ActivityNotFoundException e) {
                    if (WallpaperHelper.hasFallbackPicker()) {
                        WallpaperHelper.openFallbackPicker(this);
                        return;
                    }
                }
                // Same direct WallpaperManager path as in applyWallpaper, with the same pending
                // flag handling and failure toast.
                try {
                    if (assetPath != "") {
                        try {
                            wallpaperPending = true;
                            InputStream inputStream = getResources().getAssets().open(assetPath);
                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                            try {
                                wallpaperManager.setStream(inputStream);
                            } finally {
                                inputStream.close();
                            }
                            getActivityTitleForAnalytics();

                        } catch (IOException e) {
                            wallpaperPending = false;
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (NullPointerException ignored) {

                }
            }
        }
    }

    /**
     * Looks for a MediaStore image row whose DATA column equals the file's absolute path. The
     * first match is returned as EXTERNAL_CONTENT_URI plus its id, so id 42 gives
     * .../images/media/42. Otherwise a row holding only DATA is inserted if the file exists, and
     * null is returned if it does not.
     */
    private static Uri getOrInsertMediaUri(Context context, File wallpaperFile) {
        String pathToFile = wallpaperFile.getAbsolutePath();

        // Try to locate the an existing entry and return its ID.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.ImageColumns.DATA + "=? ",
                new String[]{pathToFile},
                null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            }

            // If there isn't an existing entry, create a new one
            if (wallpaperFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.ImageColumns.DATA, pathToFile);
                // Returns the new row's URI from the content resolver, which the caller checks for
                // null.
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }

            return null;
        } finally {
            // The finally block closes the cursor on every return path, including both early
            // returns above.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static final String FILE_METHOD_URI_PREFIX = "file://";
    private static final String FILE_EXTENSION_BOUNDARY = ".";
    private static final String DEFAULT_IMAGE_BASENAME = "image";
    private static final String DEFAULT_IMAGE_FILE_EXTENSION = ".jpg";
    private static final String DEFAULT_WALLPAPER_BASENAME = "wallpaper";
    /**
     * Name of the folder under the pictures directory where copies are written.
     */
    private static final String TARGET_APPLICATION_SUBFOLDER = "Black Wallpapers HD";
    private static final String WALLPAPER_SAVE_SUBFOLDER = "Pictures";

    private Uri copyAssetToPictures(int listItemPosition, boolean saveAsWallpaper) {
        Uri destinationImageUri = null;
        String assetPath = getPhotoAssetPath(listItemPosition);
        if (assetPath == "") return destinationImageUri;
        Uri sourceImageUri = Uri.parse(assetPath);
        if (sourceImageUri != null) {
            // The last segment of Gallery197518/gallery_5/a.jpg is a.jpg, which yields the
            // extension .jpg.
            String originalImageName = sourceImageUri.getLastPathSegment();
            // An asset name without a dot gives no extension.
            String originalImageExtension = originalImageName.lastIndexOf(FILE_EXTENSION_BOUNDARY) < 0 ? "" : originalImageName.substring(originalImageName.lastIndexOf(FILE_EXTENSION_BOUNDARY));
            String imageBaseFileName = originalImageName;
            String imageExtension = originalImageExtension;
            // In wallpaper mode only the extension is kept, so a.jpg gives the base wallpaper and
            // extension .jpg. An empty name gives wallpaper.jpg. Outside wallpaper mode an empty
            // name becomes image.jpg.
            if (saveAsWallpaper) {
                if (imageBaseFileName != null && !"".equals(imageBaseFileName)) {
                    imageExtension = imageBaseFileName.lastIndexOf(FILE_EXTENSION_BOUNDARY) < 0 ? "" : imageBaseFileName.substring(imageBaseFileName.lastIndexOf(FILE_EXTENSION_BOUNDARY));
                    imageBaseFileName = DEFAULT_WALLPAPER_BASENAME;
                } else {
                    imageBaseFileName = DEFAULT_WALLPAPER_BASENAME;
                    imageExtension = DEFAULT_IMAGE_FILE_EXTENSION;
                }
            } else {
                if (imageBaseFileName == null || "".equals(imageBaseFileName)) {
                    imageBaseFileName = DEFAULT_IMAGE_BASENAME;
                    imageExtension = DEFAULT_IMAGE_FILE_EXTENSION;
                }
            }
            File destinationFolder = null;
            // FROYO and later use the public Pictures directory; older builds use a Pictures path
            // under the external storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                destinationFolder = new File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        File.separator + TARGET_APPLICATION_SUBFOLDER);
            } else {
                destinationFolder = new File(Environment.getExternalStorageDirectory() + File.separator +
                        WALLPAPER_SAVE_SUBFOLDER + File.separator +
                        TARGET_APPLICATION_SUBFOLDER);
            }

            if (!destinationFolder.exists()) {
                // mkdirs also creates any missing parent folders.
                destinationFolder.mkdirs();
            }
            String absolutePath = destinationFolder.getAbsolutePath();
            String absoluteFilePath = null;
            if (absolutePath != null) {
                absoluteFilePath = uniqueFileUri(absolutePath, imageBaseFileName, imageExtension);
            }
            File destinationImage = null;
            if (absoluteFilePath != null) {
                destinationImageUri = Uri.parse(absoluteFilePath);
                if (destinationImageUri != null) {
                    destinationImage = new File(destinationImageUri.getPath());
                }
            }

            // Copy file to the Black Wallpapers HD folder on SD card
            try {
                if (destinationImage != null) {
                    // openFd throws an IOException for assets stored compressed; like a failed
                    // copy, that goes to the catch below.
                    AssetFileDescriptor inFd = getResources().getAssets().openFd(assetPath);
                    copyAssetToFile(inFd, destinationImage);

                    // Asks the media scanner to index the new file, so gallery apps can list it.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destinationImageUri);
                    sendBroadcast(intent);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Deletes the partly written copy before telling the user the wallpaper failed;
                // the URI is still returned.
                destinationImage.delete();
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }

        }
        return destinationImageUri;
    }

    private static String uniqueFileUri(String folderName, String baseName, String extension) {
        // Counter appended to the base name until the name is free
        int imageFileVersion = 0;

        String updatedImageName = baseName + extension;

        // Create a new file using the default name
        File newFile = new File(folderName, updatedImageName);
        while (newFile.exists()) {
            // Name exists -- need to create a new unique name
            imageFileVersion++;
            updatedImageName = baseName + imageFileVersion + extension;

            // Setup the new file to continue while loop
            newFile = new File(folderName, updatedImageName);
        }

        return FILE_METHOD_URI_PREFIX + folderName + File.separator + updatedImageName;
    }

    /**
     * Each read moves up to 8192 bytes from the asset into the output file.
     */
    private static int MAX_INPUT_BUFFER_SIZE = 8192;

    /**
     * Copies in chunks until read returns -1. IOExceptions are printed and rethrown so the caller
     * can delete the file. Closing the buffered output flushes its last bytes, so a write error
     * can also surface from close.
     */
    private static void copyAssetToFile(AssetFileDescriptor asset, File destination) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            byte[] readData = new byte[MAX_INPUT_BUFFER_SIZE];
            is = new BufferedInputStream(asset.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(destination));
            int bufferedSize;
            while ((bufferedSize = is.read(readData)) != -1) {
                os.write(readData, 0, bufferedSize);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (is != null) is.close();
                if (os != null) os.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Backed by the photo index-files array, one ThumbnailHolder per entry, with thumbnails
     * fetched through BitmapCache. Adapter positions double as indexes into the activity's photo
     * file array.
     */
    public final static class PhotoAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private BitmapCache thumbnailLoader = null;
        Resources resources;
        int photoArrayRes = R.array.Gallery197518_photo_index_files;
        String[] photoFiles;
        private int thumbnailSize;
        private PhotoClickListener clickListener;

        public PhotoAdapter(Context context, int thumbnailSize, PhotoClickListener clickListener) {
            this.inflater = LayoutInflater.from(context);
            thumbnailLoader = BitmapCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoArrayRes);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            // The item count is the length of the index array; getPhotoAssetPath relies on the
            // full file array being at least this long.
            return photoFiles.length;
        }

        /**
         * Forwards taps to the listener and builds the wallpaper and share menu. The context menu
         * listener is attached only when at least one of those actions is enabled.
         */
        public final static class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener clickListener;

            public ThumbnailHolder(View view, int thumbnailSize, PhotoClickListener clickListener) {
                super(view);
                this.clickListener = clickListener;
                view.setOnClickListener(this);
                if (wallpaperEnabled || shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }
                thumbnail = view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces a square thumbnail with thumbnailSize as both width and height.
                    // LinearLayout.LayoutParams fits the entry layout's parent.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View view) {
                if (clickListener != null) {
                    // getAdapterPosition can be NO_POSITION (-1) while the list is updating; the
                    // value is passed on unchanged.
                    int position = getAdapterPosition();
                    clickListener.onPhotoClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, android.view.ContextMenu.ContextMenuInfo menuInfo) {
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    // The group id (1 or 3) picks the action in onContextItemSelected, and the
                    // item id carries this holder's position.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailHolder vh = (ThumbnailHolder) holder;
            if (vh != null && vh.thumbnail != null) {
                // Uses the same path scheme as getPhotoAssetPath, but takes the file name from the
                // index array.
                String imageFilePath = "Gallery197518" + "/" + "gallery_5" +  "/" + photoFiles[position];
                ImageLoadCallback loadCallback = new ImageLoadCallback(vh.thumbnail, imageFilePath);
                // The tag records which path this view is waiting for; it is cleared when the
                // cache returns the bitmap at once.
                vh.thumbnail.setTag(imageFilePath);
                // A non-null drawable is shown immediately. On null, the image is left to
                // loadCallback.
                BitmapDrawable bd = thumbnailLoader.loadBitmap(imageFilePath, loadCallback);
                if (bd != null) {
                    vh.thumbnail.setImageDrawable(bd);
                    vh.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            final LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            // attachToRoot is false because RecyclerView adds the item view itself; the parent is
            // passed only to resolve layout params.
            final View view = inflater.inflate(R.layout.index_grid_entry, viewGroup, false);
            return new ThumbnailHolder(view, thumbnailSize, clickListener);
        }
    }}
