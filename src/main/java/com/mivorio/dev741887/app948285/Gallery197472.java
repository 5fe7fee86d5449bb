/*
 * Shows a grid of bundled photos whose asset names come from string-array resources, and lets the
 * user open, share or set one as wallpaper. Tapping a thumbnail starts a detail activity with its
 * position. Long-pressing builds a context menu whose item id is the position and whose group
 * picks the action. Setting a wallpaper may first wait for the storage permission, then copies the
 * asset to public Pictures storage, finds its media-store URI and offers it to other apps, falling
 * back to the wallpaper manager. A pending flag is shared with a receiver, registered in onCreate
 * and unregistered in onDestroy, that confirms wallpaper changes.
 */
package com.mivorio.dev741887.app948285;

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

/**
 * Acts as its own photo click listener for the adapter, so thumbnail taps come back to
 * onPhotoClick.
 */
public class Gallery197472 extends MivorioActivity implements PhotoClickListener {

    ThumbnailAdapter adapter;
    /**
     * Set to 2 before a permission request so the rationale dialog's listener asks with the same
     * code that onRequestPermissionsResult handles.
     */
    int permissionRequestCode;
    /**
     * -1 means not resolved yet; onCreate fills it in once.
     */
    int defaultLayoutType = -1;
    /**
     * Static so the adapter's static nested holder can read it when deciding which menu entries to
     * add.
     */
    private static boolean wallpaperEnabled = !BuildFlags.isWallpaperDisabled();
    /**
     * Static for the same reason; when both flags are false the holder attaches no context menu at
     * all.
     */
    private static boolean shareEnabled = true;
    /**
     * Position of the photo awaiting wallpaper, kept across the asynchronous permission request so
     * onRequestPermissionsResult can resume with it.
     */
    private int selectedItemId;
    private int lastPosition = -1;
    /**
     * Raised just before a direct WallpaperManager call and lowered on failure or by the receiver,
     * so the success toast shows only while such a call is outstanding.
     */
    private boolean wallpaperPending = false;
    /**
     * Shared by all instances and used only to answer isParentReachable.
     */
    private static MivorioActivity.ActivityHelper parentChecker = new MivorioActivity.ActivityHelper();
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    
    protected RecyclerView recyclerView;
    
    protected RecyclerView.LayoutManager layoutManager;
    
    /**
     * An inner class, not static, because it reads and clears the activity's pending flag; it
     * toasts once per direct wallpaper call that raised the flag.
     */
    final class WallpaperReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery197472_activity_title);
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Names of parent activities, read fresh from resources on each call.
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy; the two calls must stay paired, since
        // unregistering a receiver that was never registered throws.
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, screenFilter);

        if (defaultLayoutType == -1) {
            defaultLayoutType = DefaultLayoutResolver.resolve(this);
        }

        setToolbarTitle(R.string.Gallery197472_activity_title);

        recyclerView = findViewById(R.id.recycler);

        // Without the recycler view the grid setup is skipped but the ad still loads.
        if (recyclerView != null) {
            // Setup index_grid layout, set the size of each item to no bigger than 33%
            // of the space.

            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // The tile edge starts as a third of the shorter side. On a 1000x1800 display min(333,
            // 600) is 333, so columnCount is 1000 / 333 = 3.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;

            // If the column count is less than the display width / tile size,
            // we need to increment the column count for proper scaling.
            //
            if (columnCount < (double) display.getWidth() / thumbnailSize) {
                // Continuing the example, 3 < 1000 / 333.0 = 3.003, so columns become 4, and the
                // size below becomes 1000 / 4 = 250, filling the width exactly. On a 1080-wide
                // display 1080 / 360 is exactly 3 and nothing changes.
                columnCount = columnCount + 1;
            }

            // Calculate the thumbnail size we actually need to use once we have
            // assigned the column count.
            
            thumbnailSize = display.getWidth() / columnCount;

            // The list's own size never depends on its contents, so adapter changes need not
            // re-measure it.
            recyclerView.setHasFixedSize(true);
            
            // layoutMode is 1 from its initializer, so a grid with the computed column count is
            // used; 0 or any other value gives a single-column list.
            switch (layoutMode) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            // The activity is passed as the click listener, so holder taps reach onPhotoClick, and
            // the adapter gets the final tile size.
            adapter = new ThumbnailAdapter(this, thumbnailSize, this);

            // Spacing is added only for the grid, matching the layout manager chosen above.
            if (layoutMode == 1) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
            }

            recyclerView.setAdapter(adapter);
        }

        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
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
    public void onDestroy() {
        super.onDestroy();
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
            // Repeats the ad load from onCreate into the same container.
            AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id holds the adapter position stored by onCreateContextMenu; -1 is what a
        // holder reports once no longer bound, so such items go to the superclass.
        int position = item.getItemId();
        if (position != -1) {
            // Group ids come from the menu built in ThumbnailHolder: 1 is wallpaper and 3 is
            // share, while 2 is consumed with no action.
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        // Both values are stored before any request so the later permission
                        // result, or the dialog's listener, can pick them up.
                        permissionRequestCode = 2;
                        selectedItemId = position;
                        // With the permission already granted the wallpaper is set at once;
                        // otherwise the work resumes in onRequestPermissionsResult.
                        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                            // Should we show an explanation?
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // Show an explanation to the user *asynchronously* -- don't block
                                // this thread waiting for the user's response! After the user
                                // sees the explanation, try again to request the permission.
                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        // Cancel just dismisses the dialog, leaving the wallpaper
                                        // unset.
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            ActivityCompat.requestPermissions(Gallery197472.this,
                                                    new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                        }
                                    }
                                };

                                new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                            } else {
                                // No explanation needed, we can request the permission.
                                ActivityCompat.requestPermissions(this,
                                        new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            }
                        } else {
                            setAsWallpaper(selectedItemId);
                        }
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (shareEnabled) {
                        Intent shareIntent = null;

                        if (shareEnabled) {
                            Intent i = new Intent(android.content.Intent.ACTION_SEND);
                            i.setType("image/jpeg");

                            // An empty array entry gives an empty path, and then no chooser is
                            // started.
                            String path = getPhotoAssetPath(position);

                            if (path != "") {
                                i.putExtra(
                                    Intent.EXTRA_STREAM,
                                    Uri.parse("content://com.mivorio.dev741887.app948285.provider.FileAssetProvider/" + path));
                                // The stream URI carries the asset's relative path under a content
                                // authority, so the receiving app reads the image through the
                                // content provider registered for it.
                                shareIntent = Intent.createChooser(i, getString(R.string.share_using));
                            }
                        }

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }

            // Every handled group, the no-op one included, reports the item as consumed.
            return true;
        }

        return super.onContextItemSelected(item);
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Code 2 is the only request this screen makes; a grant resumes with the position
            // saved when the menu item was picked, and a denial does nothing further.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                
                    setAsWallpaper(selectedItemId);
                }
                return;
            }

            // Other requests...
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
    
    private String getPhotoAssetPath(int position) {
        // The array is read on every call; the position must be in range or the lookup throws, and
        // it must line up with the thumbnail array the adapter reads, since positions come from
        // the adapter.
        String[] filePaths = getResources().getStringArray(R.array.Gallery197472_photo_files);

        if (!"".equals(filePaths[position])) {
            // For an entry x.jpg this gives Gallery197472/gallery_4/x.jpg, a path inside the app's
            // assets.
            return "Gallery197472/gallery_4/" + filePaths[position];
        }

        // Callers treat the empty string as no photo and skip their action.
        return "";
    }

    private void setAsWallpaper(int position) {
        if (wallpaperEnabled) {
            // This branch exports a file and hands it to another app; the else branch writes the
            // asset straight to the wallpaper manager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.prefersChooser()) {
                String path = getPhotoAssetPath(position);

                if (path != "") {
                    // The export returns a file URI for the chosen name even when the copy failed,
                    // so the media lookup below decides whether to go on.
                    Uri exportedUri = exportPhotoToGallery(position, wallpaperEnabled);

                    File file = new File(exportedUri.getPath());
                    // Finds or registers the copy in the media store so other apps get a content
                    // URI; null ends the attempt with no message.
                    Uri imageContentUri = getMediaUriForFile(this, file);

                    if (imageContentUri != null) {
                        final String defaultMimeType = "image/*";

                        // ATTACH_DATA lets the user pick any app that can take an image; the
                        // mimeType extra repeats the type for receivers that read it from extras.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(imageContentUri, defaultMimeType);
                        intent.putExtra("mimeType", defaultMimeType);
                        // The grant flags give the chosen app access to this URI.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        String title = getString(R.string.set_as_chooser_title);
                        Intent chooser = Intent.createChooser(intent, title);
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        
                        getActivityTitleForAnalytics();

                        try {
                            startActivity(chooser);
                        } catch (ActivityNotFoundException ex) {
                            // No activity can handle the chooser.
                            if (WallpaperHelper.hasFallbackPicker()) {
                                WallpaperHelper.openFallbackPicker(this);
                                return;
                            } else {
                                try {
                                    if (path != "") {
                                        try {
                                            // Raised before setStream so the change broadcast that
                                            // follows finds the flag and shows the success toast.
                                            wallpaperPending = true;
                                            InputStream is = getResources().getAssets().open(path);
                                            WallpaperManager wpm = WallpaperManager.getInstance(this);
                                            try {
                                                wpm.setStream(is);
                                            } finally {
                                                // Closed in finally so the asset stream is released
                                                // even when setStream throws.
                                                is.close();
                                            }
                                            
                                            getActivityTitleForAnalytics();
                                        } catch (IOException ioException) {
                                            // Lowered so a later unrelated wallpaper change
                                            // doesn't show the success toast.
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException e) {
                                    // Ignored.
                                }
                            }
                        }
                    }
                }
            } else {
                // Same direct route as the fallback above: the flag is raised before setStream and
                // lowered on an IOException.
                String path = getPhotoAssetPath(position);

                if (path != "") {
                    try {
                        wallpaperPending = true;
                        InputStream is = getResources().getAssets().open(path);
                        WallpaperManager wpm = WallpaperManager.getInstance(this);
                        try {
                            wpm.setStream(is);
                        } finally {
                            is.close();
                        }
                        
                        getActivityTitleForAnalytics();
                    } catch (IOException ex) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    private static Uri getMediaUriForFile(Context context, File file) {
        // Media rows are matched on their stored file path, so the absolute path is used.
        String filePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            new String[] { MediaStore.Images.Media._ID },
            MediaStore.Images.Media.DATA + "=? ",
            new String[] { filePath },
            null);

        try {
            if (cursor != null && cursor.moveToFirst()) {
                // The first matching row's id is appended to the images collection URI to address
                // that image.
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            } else if (file.exists()) {
                // No row yet but the file exists: a row holding only its path is inserted and the
                // insert's URI returned.
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                // No row and no file gives null.
                return null;
            }
        } finally {
            // Runs on all three returns, so the cursor is closed however the lookup ends.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private Uri exportPhotoToGallery(int position, boolean wallpaper) {
        File path = null;
        Uri contentUri = null;
        // Relative asset path, or empty for an empty array entry, in which case nothing is written
        // and null is returned.
        String sourcePath = getPhotoAssetPath(position);

        if (sourcePath != "") {
            Uri sourceUri = Uri.parse(sourcePath);

            if (sourceUri != null) {
                // If we're setting the image as a wallpaper, then give the file a more
                // appropriate name.

                String fileName = sourceUri.getLastPathSegment();
                // An asset name without a dot gives no extension.
                String fileExtension = fileName.lastIndexOf(".") < 0 ? "" : fileName.substring(fileName.lastIndexOf("."));

                // For Gallery197472/gallery_4/x.jpg the name is x.jpg with extension .jpg; a
                // wallpaper export keeps .jpg but renames the base to wallpaper, so repeated
                // exports give wallpaper.jpg, wallpaper1.jpg and so on.
                if (wallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        fileExtension = fileName.lastIndexOf(".") < 0 ? "" : fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    } else {
                        // With no usable name a wallpaper export falls back to wallpaper.jpg.
                        fileName = "wallpaper";
                        fileExtension = ".jpg";
                    }
                } else {
                    if (fileName != null && !"".equals(fileName)) {
                        // Keep the original name.
                    } else {
                        // With no usable name a plain export is called image.jpg.
                        fileName = "image";
                        fileExtension = ".jpg";
                    }
                }

                File folder = null;

                // Froyo and later use the platform's public Pictures directory; older versions
                // build the same Pictures path by hand under external storage, with the same
                // subfolder.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
                    folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Black Wallpapers HD");
                } else {
                    folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Black Wallpapers HD");
                }

                if (!folder.exists()) {
                    // Created on first use, along with any missing parents.
                    folder.mkdirs();
                }

                String filePath = folder.getAbsolutePath();

                // Pick a file name that doesn't exist yet.
                if (filePath != null) {
                    filePath = uniqueFilePath(filePath, fileName, fileExtension);
                }

                if (filePath != null) {
                    contentUri = Uri.parse(filePath);

                    if (contentUri != null) {
                        path = new File(contentUri.getPath());
                    }
                }

                if (path != null) {
                    try {
                        // openFd works only for assets stored uncompressed and otherwise throws a
                        // FileNotFoundException, which the IOException handler below catches.
                        copyStream(getResources().getAssets().openFd(sourcePath), path);

                        // Asks the media scanner to index the new file so gallery apps and the
                        // media-store lookup can see it.
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
                        sendBroadcast(scanIntent);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        // A partial or empty copy is removed before the failure toast.
                        path.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        return contentUri;
    }

    private static String uniqueFilePath(String folder, String fileName, String extension) {
        // Tries name plus extension first, then name1, name2 and so on: with wallpaper.jpg and
        // wallpaper1.jpg taken it returns the path for wallpaper2.jpg. Only existence is checked,
        // so the number grows until a free name turns up.
        int num = 0;
        String candidate = fileName + extension;
        File file = new File(folder, candidate);

        while (file.exists()) {
            candidate = fileName + (++num) + extension;
            file = new File(folder, candidate);
        }

        // Adds the file scheme so callers can parse the result as a URI.
        return "file://" + folder + File.separator + candidate;
    }
    
    private static void copyStream(AssetFileDescriptor source, File outputFile) throws IOException {
    
        InputStream in = null;
        OutputStream out = null;
    
        try {
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(source.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outputFile));
    
            int read;
    
            // Copies in 8 KB chunks, writing only the bytes each read returned, until read signals
            // the end with -1.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
    
            in.close();
            in = null;
    
            // Streams are closed and nulled on success so the finally block doesn't close them
            // twice; after an exception it closes whichever is still open.
            out.close();
            out = null;
        } catch (IOException e) {
            e.printStackTrace();
            // Logged and rethrown so the caller can delete the partial file and report the
            // failure.
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
    
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private int thumbnailSize = 0;
    private int columnCount = 0;
    private int layoutMode = 1;

    @Override
    public final void onPhotoClick(int position) {
        // Open the photo at this position.
        try {
            // The detail activity is looked up by name at run time; if it can't be found the tap
            // does nothing.
            Intent i = new Intent(this, Class.forName("com.mivorio.dev741887.app948285.Gallery197472_Content"));
            // CLEAR_TOP reuses an instance of the detail screen already in the task, closing the
            // activities above it.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The detail screen reads the tapped position from this extra.
            i.putExtra("index_position", position);
            ActivityLauncher.launch(this, i);
        } catch (ClassNotFoundException ex) {
            // Ignored.
        }
    }
    
    /**
     * Static, so it holds no implicit activity reference; it gets its context, tile size and
     * listener through the constructor.
     */
    public static final class ThumbnailAdapter extends RecyclerView.Adapter {

        private final LayoutInflater inflater;
        private PhotoClickListener listener;
        private int thumbnailSize;
        private BitmapCache bitmapCache = null;
        /**
         * Thumbnail names come from this array, not the one getPhotoAssetPath reads, though both
         * resolve under the same asset folder.
         */
        int filesArrayId = R.array.Gallery197472_photo_index_files;
        String[] filePaths;
        Resources resources;

        public ThumbnailAdapter(Context ctx, int size, PhotoClickListener listener) {
            inflater = LayoutInflater.from(ctx);
            bitmapCache = BitmapCache.getInstance(ctx);
            resources = ctx.getResources();
            // Read once here, so the item count stays fixed for the adapter's life.
            filePaths = resources.getStringArray(filesArrayId);
            thumbnailSize = size;
            this.listener = listener;
        }

        @Override
        public final int getItemCount() {
            return filePaths.length;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each entry is inflated and then sized by the holder to the square tile the activity
            // computed.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(v, thumbnailSize, this.listener);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;

            // A null holder or a layout without the thumbnail view leaves the item blank.
            if (thumbnailHolder == null) {
                return;
            } else if (thumbnailHolder.thumbnail == null) {
                return;
            }

            String path = "Gallery197472/gallery_4/" + filePaths[position];
            ImageLoadCallback callback = new ImageLoadCallback(thumbnailHolder.thumbnail, path);
            // The path is tagged on the view before the cache lookup; a cached drawable is shown
            // at once and the tag cleared, while a null result leaves the tag and the callback
            // built with the same view and path.
            thumbnailHolder.thumbnail.setTag(path);
            BitmapDrawable drawable = bitmapCache.loadBitmap(path, callback);
            
            if (drawable != null) {
                thumbnailHolder.thumbnail.setImageDrawable(drawable);
                thumbnailHolder.thumbnail.setTag(null);
            }
        }

        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener clickListener;

            public ThumbnailHolder(View v, int dimensionThumbnail, PhotoClickListener listener) {
                super(v);
                this.clickListener = listener;

                v.setOnClickListener(this);

                // Long-press menus are attached only when at least one action is enabled.
                if (wallpaperEnabled || shareEnabled) {
                    v.setOnCreateContextMenuListener(this);
                }

                thumbnail = v.findViewById(R.id.thumbnail);

                if (thumbnail != null) {
                    // Square tiles of the computed size, e.g. 250 by 250 with four columns on a
                    // 1000-pixel width.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(dimensionThumbnail, dimensionThumbnail));
                }
            }

            @Override
            public final void onClick(View v) {
                if (this.clickListener != null) {
                    // Can be -1 if the holder is no longer bound; it is passed on as is.
                    int pos = getAdapterPosition();
                    this.clickListener.onPhotoClick(pos);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // Stored as each item's id so onContextItemSelected knows which photo was pressed.
                int pos = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (wallpaperEnabled) {
                    // Group 1 is read back as the wallpaper action.
                    menu.add(1, pos, 0, R.string.photo_context_menu_wallpaper);
                }

                if (shareEnabled) {
                    // Group 3 is read back as the share action.
                    menu.add(3, pos, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }
}
