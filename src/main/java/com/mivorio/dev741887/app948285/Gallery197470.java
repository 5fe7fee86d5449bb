/*
 * Shows a set of bundled asset images as a grid or list of thumbnails; a tap opens a detail
 * screen, and a long-press offers set-as-wallpaper and share. onCreate sizes square thumbnails
 * from the display and wires PhotoAdapter, whose holders report taps back through
 * PhotoClickListener and put the adapter position into each context menu item's id.
 * onContextItemSelected decodes that id and checks storage permission before wallpaper work, and
 * onRequestPermissionsResult resumes it with the saved pendingPosition. The wallpaper route either
 * copies the asset to the public Pictures area and offers it to other apps through an attach-data
 * chooser, or streams the asset straight into WallpaperManager. The wallpaperSetPending flag is
 * shared with WallpaperReceiver so a success toast appears when the system reports the change.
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
import android.support.v4.content.ContextCompat;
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
 * An activity displaying a list of photos.
 */
public class Gallery197470 extends MivorioActivity implements PhotoClickListener {

    /**
     * Read once when the class loads; it decides whether holders register a context menu, whether
     * the wallpaper entry is added, and whether either wallpaper method does anything.
     */
    private static boolean wallpaperEnabled = !BuildFlags.isWallpaperDisabled();

    /**
     * Whether to show share option in context menu. 
     */
    private static boolean shareEnabled = true;
    
    /**
     * One helper shared by every instance of this activity; it answers isParentReachable.
     */
    private static MivorioActivity.ActivityHelper parentChecker = new MivorioActivity.ActivityHelper();
    
    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared helper with this activity and the key "material".
        return parentChecker.isParentReachable(this, "material");
    }
    
    @Override
    public String[] getParentClassNamesArray() {
        // Parent class names come from a string array resource, not from code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery197470_activity_title);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }
    
    /**
     * A subclass of activity should return true if it is a detail activity.
     */
    @Override
    protected boolean isDetailActivity() {
        return false;
    }    

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
    
    /**
     * Adapter with one item per entry of the photo index array, binding each square thumbnail
     * through the shared BitmapCache.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.ThumbnailHolder> {

        /**
         * A holder class containing the views of a grid item.
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            /**
             * Stays null when the inflated layout has no R.id.thumbnail view, so binding checks it
             * before use.
             */
            ImageView thumbnail = null;
            private PhotoClickListener clickListener;
            
            public ThumbnailHolder(View view, int size, PhotoClickListener listener) {
                super(view);
                this.clickListener = listener;
                view.setOnClickListener(this);
                // The listener is registered only when at least one entry would be added, so a
                // long-press never opens a menu holding just a header.
                if (wallpaperEnabled || shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }
                this.thumbnail = view.findViewById(R.id.thumbnail);                
                if (this.thumbnail != null) {
                    // Forces a square of size by size pixels, the size the activity computed from
                    // the screen width.
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                }
            }

            @Override
            public void onClick(View v) {
                if (this.clickListener != null) {
                    // The position is forwarded unchanged, including RecyclerView.NO_POSITION (-1)
                    // when the holder is no longer bound.
                    int position = this.getAdapterPosition();
                    this.clickListener.onPhotoClick(position);
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The adapter position becomes the menu item id and the group id names the action
                // (1 wallpaper, 3 share); onContextItemSelected reads both back, and hands an id
                // of -1 to the superclass.
                int pos = this.getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, pos, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, pos, 0, R.string.photo_context_menu_share);
                }
            }
        }
        
        /**
         * Obtained from BitmapCache.getInstance, so every adapter built with a context from the
         * same app uses the same cache object.
         */
        private BitmapCache thumbnailLoader = null;

        private final LayoutInflater inflater;
        /**
         * Names used for thumbnails; the wallpaper and share code look up the same position in
         * R.array.Gallery197470_photo_files instead, so both arrays are read by one index.
         */
        int filesArrayId = R.array.Gallery197470_photo_index_files;
        String[] fileNames;
        Resources resources;
        private int thumbnailSize;
        private PhotoClickListener clickListener;

        public PhotoAdapter(Context context, int thumbSizePx, PhotoClickListener listener) {
            this.inflater = LayoutInflater.from(context);
            this.thumbnailLoader = BitmapCache.getInstance(context);
            resources = context.getResources();
            this.fileNames = resources.getStringArray(filesArrayId);
            this.thumbnailSize = thumbSizePx;
            this.clickListener = listener;
        }
        
        @Override
        public ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {     
            // attachToRoot is false because RecyclerView adds the item view to the parent itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(view, thumbnailSize, this.clickListener);
        }
        
        @Override
        public void onBindViewHolder(ThumbnailHolder holder, final int position) {
            if (holder != null && holder.thumbnail != null) {

                // For example an array entry "a.jpg" gives the asset path
                // "Gallery197470/gallery_3/a.jpg".
                final String filePath = "Gallery197470/gallery_3/" + this.fileNames[position];

                final ImageLoadCallback callback = new ImageLoadCallback(holder.thumbnail, filePath);
                // The tag records which path this recycled view currently asks for; it is cleared
                // below when a drawable is applied at once.
                holder.thumbnail.setTag(filePath);

                // A non-null result is set right away; on null nothing is set here, and the view
                // keeps its tag and its previous image.
                BitmapDrawable result = thumbnailLoader.loadBitmap(filePath, callback);
                if (result != null) {         
                    holder.thumbnail.setImageDrawable(result);
                    holder.thumbnail.setTag(null);    
                }
            }
        }

        /**
         * Retrieve number of items in adapter
         */
        @Override
        public int getItemCount() {
            // Matches the length of the index array, so binding never reads past its end.
            return fileNames.length;
        }
    }
    
    PhotoAdapter adapter;

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    /**
     * Holds the layout configuration resolved once in onCreate; -1 means not yet resolved.
     */
    int configId = -1;
    
    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }
    private int selectedPosition = -1;

    /**
     * True from just before an asset is streamed into WallpaperManager until either the stream
     * fails or WallpaperReceiver shows its toast.
     */
    private boolean wallpaperSetPending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final IntentFilter filterWallpaper = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy, so each activity instance owns exactly
        // one registration.
        registerReceiver(wallpaperReceiver, filterWallpaper);
        
        // -1 marks the layout config as not yet resolved.
        if (configId == -1) {
            configId = DefaultLayoutResolver.resolve(this);
        }
        
        setToolbarTitle(R.string.Gallery197470_activity_title);
        
        // The grid is built only when the layout contains R.id.recycler; otherwise the screen
        // shows no thumbnails.
        recyclerView = findViewById(R.id.recycler); 
        
        if (recyclerView != null) {
            
            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
       
            // A thumbnail is a third of the shorter screen side, so portrait and landscape get the
            // same nominal size.
            int thumbnailWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);

            // Rounds the column count up: on 1080x1920, width 360 gives 3 columns; on 1920x1080,
            // width 360 gives 1920/360 = 5, below 5.33, so 6 columns.
            this.columnCount = display.getWidth() / thumbnailWidth;
            if (columnCount < (display.getWidth() / (double)thumbnailWidth)) {
                columnCount++;
            }
            // Spreads the width evenly over the columns, dropping the integer remainder; 1920/6
            // gives 320-pixel thumbnails.
            thumbSize = display.getWidth() / columnCount;
            
            recyclerView.setHasFixedSize(true);
            
            // layoutType starts as LAYOUT_GRID and no code shown here changes it; any unknown
            // value falls back to a vertical list.
            switch (layoutType) {
                case LAYOUT_LIST:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case LAYOUT_GRID:
                    layoutManager = new GridLayoutManager(this, this.columnCount);
                    break; 
                default: 
                    layoutManager = new LinearLayoutManager(this);
            }
            
            recyclerView.setLayoutManager(layoutManager);
            adapter = new PhotoAdapter(this, thumbSize, this);
            if (layoutType == LAYOUT_GRID) {
                // The spacing decoration is added only for the grid, since the list layout uses
                // one column.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }
            
        // Loads an ad into the content ad container once the views exist.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));

    }
    
    /**
     * Computed in onCreate and passed to the adapter, which gives every holder the same square
     * size.
     */
    private int thumbSize = 0;
    private int columnCount = 0;
    /**
     * Selects the layout manager in onCreate; the two values are the constants below.
     */
    private int layoutType = LAYOUT_GRID;

    private static final int LAYOUT_LIST = 0;
    private static final int LAYOUT_GRID = 1;
    
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate; skipping it would leak the receiver past the
        // activity.
        unregisterReceiver(this.wallpaperReceiver);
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
        // Retries the ad load when the base class signals a delayed load.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }
    
    /**
     * Keeps the long-pressed position while a permission dialog is open, so
     * onRequestPermissionsResult can finish the wallpaper request.
     */
    private int pendingPosition;

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Handle Context menu choices
        int position = item.getItemId();

        // An id of -1 comes from a holder with no adapter position, so the item is left to the
        // superclass.
        if (position == -1) {
            return super.onContextItemSelected(item);
        }

        // Group ids match those added in ThumbnailHolder.onCreateContextMenu.
        switch (item.getGroupId()) {
            case 1: // Set as wallpaper
                if (wallpaperEnabled) {
                    pendingPosition = position;
                    // The dialog path passes this field as the request code and the direct path
                    // passes the literal 2; both equal the case handled in
                    // onRequestPermissionsResult.
                    permissionRequestCode = 2;
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                        // True when the user declined before, so an explanation dialog is shown
                        // before asking again.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                               final String alertMessage = getString(R.string.file_save_permission_request);

                               //show dialog describing usage of file system, requesting permissions if OK
                               final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                   // Only the positive button requests the permission; cancel just
                                   // dismisses, leaving pendingPosition unused.
                                   public void onClick(DialogInterface dialog, int button) {
                                       switch (button) {
                                           case DialogInterface.BUTTON_POSITIVE:
                                               //request file system access
                                               ActivityCompat.requestPermissions(Gallery197470.this,
                                                       new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                               break;
                                        }
                                   }
                               };

                            final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                               builder.setMessage(alertMessage).setPositiveButton(android.R.string.ok, dialogClickListener).setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();

                       } else {
                           // Handle requesting wallpaper permission
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                       }
                    } else {
                        // With the permission already granted, the wallpaper is set without a
                        // round trip.
                        setAsWallpaper(this.pendingPosition);
                    }
                
                }
                return true;
            // Consumes the item with no action; no menu entry in group 2 is added by the code
            // here.
            case 2:
                return true;
            case 3: // Share
                if (shareEnabled) {
                    // Share the photo with other apps
                    Intent shareIntent = null;
                    if (shareEnabled) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/jpeg");
                        // An empty path, from an empty array entry, means no share intent is built
                        // and nothing starts.
                        String path = getPhotoAssetPath(position);
                        if (path != "") {
                            // The asset path is appended to a content URI of the app's file asset
                            // provider, and a chooser lets the user pick the receiving app.
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev741887.app948285.provider.FileAssetProvider/" + path));    
                            shareIntent = Intent.createChooser(intent, getString(R.string.share_using));
                        }
                    }
                    
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }
    
    private int permissionRequestCode;

    /** Handle permission requests */
    @Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // An empty results array, as when the request is cancelled, is treated like a
                // denial and nothing is set.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    setAsWallpaper(this.pendingPosition);
                }

                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }    

    /** Handle menu creation */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
    
    private String getPhotoAssetPath(int position) {
        // Reads the export array, not the thumbnail index array, at the same position.
        String[] fileNames = getResources().getStringArray(R.array.Gallery197470_photo_files);
        String filePath = "";
        // An empty entry yields "" so callers skip the photo.
        if (!"".equals(fileNames[position]))
            filePath = "Gallery197470/gallery_3/" + fileNames[position];
        return filePath;
    }
    
    private void setAsWallpaper(final int position) {
        
        if (wallpaperEnabled) {

            // Set the position as the current wallpaper
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || WallpaperHelper.prefersChooser()) {
                attachToWallpaperChooser(position);
            } else {
                // Set the photo as wallpaper
                String filePath = getPhotoAssetPath(position);
                if (filePath != "") {
                    try {
                        // Set before streaming so the receiver can tell this change came from this
                        // screen and show its toast.
                        this.wallpaperSetPending = true;
                        InputStream setStream = getResources().getAssets().open(filePath); 
                        try {
                            WallpaperManager.getInstance(this).setStream(setStream);
                        } finally {
                            // Closing in finally releases the asset stream whether or not
                            // setStream throws.
                            setStream.close();
                        }
                        this.getActivityTitleForAnalytics();
    
                        return;
                    } catch (IOException e) {
                        this.wallpaperSetPending = false;
                        // On failure the flag is cleared so a later unrelated wallpaper change
                        // shows no success toast.
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Copies the asset into public storage, finds or creates its MediaStore row, and offers that
     * content URI to apps that accept attached images, falling back to a helper picker or to
     * streaming directly.
     */
    private void attachToWallpaperChooser(final int position) {
        if (wallpaperEnabled) {
            // Set the photo as wallpaper
            String filePath = getPhotoAssetPath(position);
            if (filePath != "") {
                // Save the image as a file in the SD card to allow attaching through wallpaper chooser
                Uri uri = exportPhoto(position, wallpaperEnabled);
                File file = new File(uri.getPath());
                // A MediaStore content URI is used because other apps get read and write access
                // through the grant flags below.
                Uri attachUri = findMediaStoreUri(this, file);
                if (attachUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(attachUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    
                    Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK lets the chosen app run in its own task.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    
                    this.getActivityTitleForAnalytics();

                    try {
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException e) {
                        
                        // Reached only when no app handles the attach intent.
                        if (WallpaperHelper.hasFallbackPicker()) {
                            WallpaperHelper.openFallbackPicker(this);
                        } else {  
                            try {
                                if (filePath != "") {
                                    try {
                                        this.wallpaperSetPending = true;
                                        // Same direct WallpaperManager route as in setAsWallpaper,
                                        // with the same pending-flag handling.
                                        InputStream setStream = getResources().getAssets().open(filePath);   
                                        try {
                                            WallpaperManager.getInstance(this).setStream(setStream);
                                        } finally {
                                            setStream.close();
                                        }
                                        this.getActivityTitleForAnalytics();
                    
                                        return;
                                    } catch (IOException e2) {
                                        this.wallpaperSetPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }            
                            } catch (NullPointerException e3) {}
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Looks for an existing MediaStore image row whose DATA column equals the file's absolute
     * path; if none and the file exists it inserts a row, otherwise returns null.
     */
    private static Uri findMediaStoreUri(Context context, File file) {
        String path = file.getAbsolutePath();
        String[] columns = new String[] { MediaStore.Images.ImageColumns._ID };
        String selection = MediaStore.Images.ImageColumns.DATA + "=? ";
        String[] selectionArgs = new String[] { path };
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                selection, selectionArgs, null);
        try {
            // Only the first matching row is used if the path appears more than once.
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                // For example a row id 42 gives the external images URI with "/42" appended.
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
            } else if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.ImageColumns.DATA, path);
                // Returns the new row's URI as given by ContentResolver.insert.
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        } finally {
            // The cursor is closed in finally, so every return above releases it.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    private Uri exportPhoto(int position, boolean isWallpaper) {
        
        String assetPath = getPhotoAssetPath(position);
        Uri fileUri = null;
        File file = null;
        if (assetPath != "") {
        
            Uri photoUri = Uri.parse(assetPath);
            if (photoUri != null) {
                // Derive a default file name for export
                String fileName = photoUri.getLastPathSegment();
                
                // File extension including the "."
                String fileExt = fileName.lastIndexOf(".") < 0 ? "" : fileName.substring(fileName.lastIndexOf("."));
                // For wallpapers the base name becomes "wallpaper" while the extension is kept, so
                // "sunset.png" is written as "wallpaper.png", or "wallpaper1.png" if that exists.
                if (isWallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        fileExt = fileName.lastIndexOf(".") < 0 ? "" : fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    } else {
                        fileName = "wallpaper";
                        fileExt = ".jpg";
                    }
                } else if (fileName == null || "".equals(fileName)) {
                    fileName = "image";
                    fileExt = ".jpg";
                }
                
                // Export the selected photo to SD card
                File photosDirectory;
                // Froyo and later use the public Pictures directory; older builds build the same
                // path by hand under external storage.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {

                    photosDirectory = 
                            new File (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), 
                                    File.separator + "Black Wallpapers HD");
                } else {
                    photosDirectory = 
                            new File (Environment.getExternalStorageDirectory()
                                    + File.separator + "Pictures"
                                    + File.separator + "Black Wallpapers HD");
                }
                
                if (!photosDirectory.exists()) {
                    // Creates the folder along with any missing parent folders.
                    photosDirectory.mkdirs();
                }
                
                String photoFilePath = null;
                if (photosDirectory != null) {
                    String exportPath = photosDirectory.getAbsolutePath();
                    // Picks a name that does not collide with a file already in the folder.
                    photoFilePath = uniqueFileUri(exportPath, fileName, fileExt);
                }
                if (photoFilePath != null) {
                    fileUri = Uri.parse(photoFilePath);
                    if (fileUri != null) {
                        file = new File(fileUri.getPath());
                    }
                }
                if (file != null) {
                    try {
                        // openFd requires the asset to be stored uncompressed in the package;
                        // otherwise it throws, which lands in the catch below.
                        AssetFileDescriptor fd = getResources().getAssets().openFd(assetPath);
                        
                        // Copy asset bytes to file
                        copyAssetToFile(fd, file);
                        
                        // Send a broadcast indicating a new photo was added
                        Intent photoScannedIntent =
                                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                        fileUri);
                        
                        // The scan runs asynchronously, so findMediaStoreUri may still miss the
                        // row and then inserts one itself.
                        sendBroadcast(photoScannedIntent);
                    } catch(IOException e) {
                        e.printStackTrace();
                        // Removes a partly written file so a broken copy is not left in the
                        // gallery.
                        file.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return fileUri;
    }
    

    /**
     * Construct a unique file name generated from specified path. In the event
     * of duplicate names a counter is appended to the file name.
     */
    private static String uniqueFileUri(String photosDirString, String fileName, String fileExt) {

        // Tries the plain name first and then appends 1, 2 and so on: with "wallpaper.jpg" and
        // "wallpaper1.jpg" present, "wallpaper2.jpg" is chosen.
        String filename = fileName + fileExt;
        File file = new File(photosDirString, filename);

        int i = 0;
        while (file.exists()) {
            i++;
            filename = fileName + i + fileExt;
            file = new File(photosDirString, filename);
        }
        return "file://" + photosDirString + File.separator + filename;
    }
    
    /**
     * Writes data from an asset file descriptor to a File.
     */
    private static void copyAssetToFile(AssetFileDescriptor source, File destination) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            // Copies in 8 KB chunks through buffered streams.
            byte[] buffer = new byte[8192];
            is = new BufferedInputStream(source.createInputStream());
            // Create an output stream using the passed-in file as a destination.
            os = new BufferedOutputStream(new FileOutputStream(destination));
            // Transfer bytes from the input file to the output file.
            for (int length = is.read(buffer); length != -1; length = is.read(buffer)) {
                // Writes only the bytes actually read, since the last read is usually shorter than
                // the buffer.
                os.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown after logging so exportPhoto's catch deletes the file and shows the failure
            // toast.
            throw e;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    // Closing the output flushes its buffer to the file; an error here is rethrown
                    // too.
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }
    
    /**
     * Shows a success toast only while a direct wallpaper set from this activity is pending;
     * changes made through the chooser route leave the flag false and show none.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Gallery197470.this.wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery197470.this.wallpaperSetPending = false;
            }
        }
    }

    /**
     * Created with the activity object, so it exists before onCreate registers it.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    /**
     * Implementation of the PhotoClickListener used to handle clicks on entries in the photo grid.
     */
    @Override
    public final void onPhotoClick(int position) {

        Class<?> detailClass;
        try {
            // The detail activity is looked up by name at runtime; if that class is absent the tap
            // is ignored.
            detailClass = Class.forName("com.mivorio.dev741887.app948285.Gallery197470_Content");
        } catch (ClassNotFoundException e) {
            return;
        }
        Intent fullImageIntent = new Intent(this, detailClass);
        // CLEAR_TOP reuses an existing detail screen in the back stack instead of stacking
        // another.
        fullImageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The detail screen reads the tapped position from the "index_position" extra.
        fullImageIntent.putExtra("index_position", position);
        ActivityLauncher.launch(this, fullImageIntent);
    }    
}
