/*
 * Shows the photos listed in a string-array resource as a scrollable grid of square thumbnails
 * loaded from assets, with a long-press menu to set a photo as wallpaper or share it. Tapping a
 * thumbnail opens a detail activity with the tapped index. The wallpaper action first checks
 * storage permission; the chosen position is held in selectedPosition until the permission result
 * arrives. applyWallpaper then either streams the asset straight into WallpaperManager, or copies
 * it to the public pictures folder, registers it in the MediaStore and opens a "set as" chooser.
 * When a wallpaper is set directly, the wallpaperInProgress flag tells the broadcast receiver
 * registered in onCreate to show a success toast on the next wallpaper change.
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
 * Acts as its own PhotoClickListener, so thumbnail taps from the adapter come back to
 * onPhotoClick.
 */
public class Gallery197358 extends MivorioActivity implements PhotoClickListener {
  /**
   * Wallpaper actions exist only when BuildFlags.isWallpaperDisabled() is false. The holders read
   * this static flag when building their menu, so it must not change while the list is shown.
   */
  private static boolean wallpaperEnabled  = !BuildFlags.isWallpaperDisabled();
  /**
   * Nothing in this class assigns it after declaration, so the share menu item and the share
   * methods stay enabled; like wallpaperEnabled, the holders read it when building menus.
   */
  private static boolean shareEnabled = true;
  /**
   * Shared by all instances and used only by isParentReachable, which passes it this activity and
   * the key "material".
   */
  private static MivorioActivity.ActivityHelper navigationChecker = new MivorioActivity.ActivityHelper();

  @Override
  protected boolean isParentReachable() {
    return navigationChecker.isParentReachable(this, "material");
  }

  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Gallery197358_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo Index";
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
  protected void setContentView() {
    setContentView(R.layout.photo_index_main);
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  /**
   * Set to true just before a direct WallpaperManager.setStream call and reset on failure, so
   * WallpaperSetReceiver shows its success toast only after a wallpaper change this activity
   * started.
   */
  private boolean wallpaperInProgress = false;
  /**
   * Held in a final field so the very instance registered in onCreate is the one unregistered in
   * onDestroy.
   */
  private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

  /**
   * -1 means the layout config has not yet been resolved; onCreate resolves it once through
   * DefaultLayoutResolver.
   */
  int configId = -1;

  private int pendingIndex = -1;

  /**
   * Thumbnail edge in pixels, computed in onCreate from the display size and passed to the
   * adapter.
   */
  private int thumbnailSize = 0;

  private int columnCount = 0;

  /**
   * 1 selects a grid with spacing decoration; 0 and any other value give a single-column linear
   * list.
   */
  private int layoutMode = 1;

  protected RecyclerView recyclerView;

  ThumbnailAdapter adapter;

  protected RecyclerView.LayoutManager layoutManager;



  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // register for wallpaper changed events
    IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    // Registered for every wallpaper change, not only ones made here; the receiver filters them
    // with wallpaperInProgress.
    this.registerReceiver(wallpaperReceiver, filter);

    if (configId == -1) {
      configId = DefaultLayoutResolver.resolve(this);
    }
    
    setToolbarTitle(R.string.Gallery197358_activity_title);

      recyclerView = findViewById(R.id.recycler);

      if (recyclerView != null) {

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = wm.getDefaultDisplay();
        // Starts from a third of the shorter display side. For a 1080x1920 display: min(360, 640)
        // = 360, columns 1080/360 = 3, and the size stays 1080/3 = 360.
        this.thumbnailSize = Math.min(defaultDisplay.getWidth() / 3, defaultDisplay.getHeight() / 3);
        this.columnCount = defaultDisplay.getWidth() / this.thumbnailSize;
        // Rounds the column count up when the width is not an exact multiple. For 1920x1080: size
        // 360, 1920/360 = 5 but 5 < 5.33, so 6 columns, and the size becomes 1920/6 = 320.
        if (this.columnCount < (double) defaultDisplay.getWidth() / this.thumbnailSize) {
          this.columnCount++;
        }

        // actual size may be slightly larger due to rounding during division by integer.
        this.thumbnailSize = defaultDisplay.getWidth() / this.columnCount;

          recyclerView.setHasFixedSize(true);
          switch (layoutMode) {
            case 0:
              layoutManager = new LinearLayoutManager(this);
              break;
            case 1:
              // Uses the column count computed above, so the cells fill the display width exactly.
              layoutManager = new GridLayoutManager(this, columnCount);
              break;
            default:
              layoutManager = new LinearLayoutManager(this);
              break;
          }

          recyclerView.setLayoutManager(layoutManager);

        // Passes this activity as the click listener, so holder taps reach onPhotoClick.
        adapter = new ThumbnailAdapter(this, this.thumbnailSize, this);

          if( layoutMode == 1 ){
            // Spacing is added only in grid mode.
            recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
          }

        recyclerView.setAdapter(adapter);
      }

    // The ad is loaded once here and again in onDelayedAdLoad.
    LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
    AdLoader.loadAd(this, contentAdLayout);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Pairs with the registration in onCreate.
    this.unregisterReceiver(wallpaperReceiver);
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

    LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
    AdLoader.loadAd(this, contentAdLayout);
  }

  /**
   * Keeps the tapped position across the asynchronous permission request so
   * onRequestPermissionsResult can still act on it.
   */
  private int selectedPosition;
  /**
   * Holds the request code that the rationale dialog's listener later passes to
   * requestPermissions.
   */
  int permissionRequestCode;

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    
    // The item id is the adapter position that onCreateContextMenu passed to menu.add. -1 is
    // RecyclerView's no-position value, so such items go to the default handling.
    int position = item.getItemId();

    if (position == -1) {
      return super.onContextItemSelected(item);
    }
    
    // The group ids match those used in onCreateContextMenu: 1 for wallpaper, 3 for share.
    switch (item.getGroupId()) {
      case 1:
        if (wallpaperEnabled) {
          permissionRequestCode = 2;
          selectedPosition = position;
          // Without write permission a rationale dialog or a direct permission request runs first,
          // and the wallpaper is applied later from onRequestPermissionsResult.
          if (ContextCompat.checkSelfPermission(this,
              Manifest.permission.WRITE_EXTERNAL_STORAGE)
              != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
              // Show an explanation to the user *asynchronously* -- don't block
              // this thread waiting for the user's response! After the user
              // sees the explanation, try again to request the permission.
              String dialogMessage = getString(R.string.file_save_permission_request);
              android.content.DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  // Only the OK button requests the permission; Cancel dismisses the dialog and
                  // the wallpaper is not set.
                  if (which == DialogInterface.BUTTON_POSITIVE) {
                    // Request the permission
                    ActivityCompat.requestPermissions(Gallery197358.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode);
                  }
                }
              };
              new android.support.v7.app.AlertDialog.Builder(this).setMessage(dialogMessage).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
            } else {

              // No explanation needed, we can request the permission.

              ActivityCompat.requestPermissions(this,
                  new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                  2);
            }
          } else {

            // Permission is already held, so the wallpaper is applied at once.
            applyWallpaper(selectedPosition);
          }
        }
        // The item counts as handled even when wallpaper is disabled.
        return true;
      case 2:
        return true;
      case 3:
        if (shareEnabled) {
          shareImage(position);
        }
        return true;
      default:
        return super.onContextItemSelected(item);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         String permissions[], int[] grantResults) {
    switch (requestCode) {
      // Request code 2 is the one used by both permission-request paths in onContextItemSelected.
      case 2: {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

          // Uses the position saved before the request; if the user denies, nothing happens.
          applyWallpaper(selectedPosition);
        }
        break;
      }
      default: {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }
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

  /**
   * Binds one square thumbnail per entry of the photo_index_files array; each asset path is that
   * entry under the gallery_2 asset folder.
   */
  public static final class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailHolder> {
    private final LayoutInflater inflater;

    /**
     * Process-wide cache from BitmapCache.getInstance, shared by all adapter instances.
     */
    private BitmapCache imageLoader = null;

    int
        photoFilesRes = R.array.Gallery197358_photo_index_files;
    String[] photoFiles;
    Resources resources;

    private int thumbSize;

    private PhotoClickListener listener;

    public ThumbnailAdapter(Context context, int thumbSize, PhotoClickListener clickListener) {
      this.inflater = LayoutInflater.from(context);
      this.imageLoader = BitmapCache.getInstance(context);
      this.resources = context.getResources();
      // The file list is read once here; getItemCount and onBindViewHolder both index into it.
      this.photoFiles = resources.getStringArray(photoFilesRes);

      this.thumbSize = thumbSize;
      this.listener = clickListener;
    }

    /**
     * Turns taps into onPhotoClick calls and long-presses into the wallpaper/share context menu.
     */
    public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
      ImageView thumbnail = null;
      private PhotoClickListener listener;

      public ThumbnailHolder(View itemView, int thumbSize, PhotoClickListener clickListener) {
        super(itemView);
        this.listener = clickListener;
        
        itemView.setOnClickListener(this);
        // The context-menu listener is attached only if at least one menu action exists, so
        // long-press shows no empty menu.
        if (wallpaperEnabled || shareEnabled) {
          itemView.setOnCreateContextMenuListener(this);
        }



          thumbnail = itemView.findViewById(R.id.thumbnail);
          // Forces each thumbnail to a thumbSize x thumbSize square so grid cells stay uniform.
          if (thumbnail != null)
            thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));

      }

      @Override
      public void onClick(View v) {
        if (listener != null) {
          int position = getAdapterPosition();
          listener.onPhotoClick(position);
        }
      }

      @Override
      public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The position goes into each item's id, which onContextItemSelected reads to find the
        // photo.
        int position = getAdapterPosition();
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
          // Group 1 is the wallpaper action in onContextItemSelected.
          menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
          // Group 3 is the share action in onContextItemSelected.
          menu.add(3, position, 0, R.string.photo_context_menu_share);
        }
      }


    }

    @Override
    public ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
      return new ThumbnailHolder(inflatedView, thumbSize, listener);
    }

    @Override
    public void onBindViewHolder(ThumbnailHolder holder, int position) {
      if(holder != null && holder.thumbnail != null){

        String photoFile = photoFiles[position];
        String fileName = "Gallery197358/gallery_2/" + photoFile;

        // The tag records the file this view is waiting for. When loadBitmap returns a drawable at
        // once, the image is set directly and the tag is cleared.
        ImageLoadCallback callback = new ImageLoadCallback(holder.thumbnail, fileName);
        holder.thumbnail.setTag(fileName);
        BitmapDrawable loadedImage = imageLoader.loadBitmap(fileName, callback);
        if (loadedImage != null) {
          holder.thumbnail.setImageDrawable(loadedImage);
          holder.thumbnail.setTag(null);
        }
      }

    }

    @Override
    public int getItemCount() {
      // Follows the index array read in the constructor.
      return this.photoFiles.length;
    }

  }

  @Override
  public final void onPhotoClick(int index) {
        try {
          // The detail activity is looked up by name at run time; if the class is missing, the
          // exception is caught and the tap does nothing.
          Class<?> clazz = Class.forName("com.mivorio.dev741887.app948285.Gallery197358_Content");
          Intent intent = new Intent(this, clazz);
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          // The detail screen receives the tapped index under the key "index_position"; CLEAR_TOP
          // reuses an existing instance from the back stack.
          intent.putExtra("index_position", index);
          ActivityLauncher.launch(this, intent);

        } catch (ClassNotFoundException e) {
        }
  }

  /**
   * Maps a position to an asset path using the photo_files array, which is a separate resource
   * from the photo_index_files array the adapter shows. An empty entry yields "", and callers skip
   * their work on that result. The position must be within that array's bounds.
   */
  private String getPhotoPath(int position) {
    String result = "";
    String[] photoFiles = getResources().getStringArray(R.array.Gallery197358_photo_files);
    String currentFile = photoFiles[position];
    if (!"".equals(currentFile))
      result = "Gallery197358/gallery_2/" + currentFile;
    return result;
  }

  private void applyWallpaper(int position) {
    if (!wallpaperEnabled) {
      return;
    }

    // The image is streamed directly into WallpaperManager only below Gingerbread when
    // WallpaperHelper does not prefer a chooser; every other case goes through openSetAsChooser.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.prefersChooser()) {

      String photoPath = getPhotoPath(position);
      if (photoPath != "") {
        try {
          // Setting the flag before setStream lets the receiver show the success toast when the
          // change broadcast arrives; the stream is closed in finally even if setStream throws.
          wallpaperInProgress = true;
          InputStream wallpaper = getResources().getAssets().open(photoPath);
          try {
            WallpaperManager.getInstance(this).setStream(wallpaper);
          } finally {
            wallpaper.close();
          }

          getActivityTitleForAnalytics();
        } catch(IOException e) {
          // Clearing the flag on failure keeps a later, unrelated wallpaper change from showing
          // the success toast.
          wallpaperInProgress = false;
          Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          return;
        }
      }

    } else {
      openSetAsChooser(position);
    }
  }

  private void openSetAsChooser (int position) {
    if (!wallpaperEnabled) {
      return;
    }
    
    String photoPath = getPhotoPath(position);
    if (photoPath != "") {

      Uri uri = getWallpaperUri(position, wallpaperEnabled);

      // look up or register the copied file in the media store
      File file = new File(uri.getPath());
      // The chooser needs a content URI from the MediaStore; if none can be found or created,
      // nothing is launched.
      Uri mediaUri = findOrInsertMediaUri(this, file);

      if (mediaUri != null) {
        Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
        setAsIntent.setDataAndType(mediaUri, "image/*");
        setAsIntent.putExtra("mimeType", "image/*");
        // Lets the chosen app read and write the MediaStore entry.
        setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);


        Intent chooserIntent = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));

        // NEW_TASK makes the chooser start in its own task.
        chooserIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK);

        getActivityTitleForAnalytics();

        try {
          startActivity(chooserIntent);
        } catch (ActivityNotFoundException e) {
          // When no app handles the chooser, WallpaperHelper's fallback picker is tried first;
          // only without one is the asset streamed into WallpaperManager, the same way as in
          // applyWallpaper.
          if (WallpaperHelper.hasFallbackPicker()) {
            WallpaperHelper.openFallbackPicker(this);
            return;
          } else {
            // try setting wallpaper directly
            try {
              if (photoPath != "") {
                try {
                  wallpaperInProgress = true;
                  InputStream wallpaper = getResources().getAssets().open(photoPath);
                  try {
                    WallpaperManager.getInstance(this).setStream(wallpaper);
                  } finally {
                    wallpaper.close();
                  }

                  getActivityTitleForAnalytics();
                } catch(IOException e1) {
                  wallpaperInProgress = false;
                  Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                  return;
                }
              }

            } catch (NullPointerException nullPointerException) {
            }
          }

        }
      }

    }
  }

  /**
   * Looks up the image row whose DATA column equals the file's absolute path. If a row exists, its
   * id is appended to the external images URI; otherwise an existing file is inserted with only
   * DATA set. If the file does not exist, the result is null. The cursor is closed in finally on
   * every return path.
   */
  private static Uri findOrInsertMediaUri(Context context, File file) {
      String filePath = file.getAbsolutePath();
      Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
          new String[]{MediaStore.Images.Media._ID},
          MediaStore.Images.Media.DATA + "=? ",
          new String[] {filePath}, null);
      try {
          if (cursor != null && cursor.moveToFirst()) {
              int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
              return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
          } else if(file.exists()){
              //if not in Media Store, insert file
              ContentValues values = new ContentValues();
              values.put(MediaStore.Images.Media.DATA, filePath);

              return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
          }

          return null;
      } finally {
          if (cursor != null) {
              cursor.close();
          }
      }
  }

  private Uri getWallpaperUri(int position, boolean copyIfNecessary) {
    String photoPath = getPhotoPath(position);
    if (photoPath != "") {
      Uri photoUri = Uri.parse(photoPath);
      if (photoUri != null) {
        String fileName = photoUri.getLastPathSegment();
        String extension = fileName.lastIndexOf(".") < 0 ? "" : fileName.substring(fileName.lastIndexOf("."));

        if (copyIfNecessary) {
          if (fileName == null || "".equals(fileName)) {
            fileName = "wallpaper";
            extension = ".jpg";
          } else {
            // When copying, only the original extension is kept; the base name is always
            // "wallpaper".
            extension = fileName.lastIndexOf(".") < 0 ? "" : fileName.substring(fileName.lastIndexOf("."));
            fileName = "wallpaper";
          }

        } else if (fileName == null || "".equals(fileName)) {
          // Without copying, an asset with no file name falls back to image.jpg.
          fileName = "image";
          extension = ".jpg";
        }

        String outputFileName = null;
        File outputFile = null;
        Uri outputUri = null;

        File directory_pictures = null;

        // Froyo and later use the public Pictures directory API; older versions build the same
        // folder under the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {



            directory_pictures =
                new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), File.separator + "Black Wallpapers HD");
        } else {
          directory_pictures = new File(Environment.getExternalStorageDirectory() +
              File.separator +
              "Pictures" +
              File.separator +
              "Black Wallpapers HD");
        }

        File directory = null;
        if (directory_pictures.exists()) {
          directory = directory_pictures;
        }else
        {
          // The folder is created when missing before a file name is chosen inside it.
          directory_pictures.mkdirs();
          directory = directory_pictures;
        }

        outputFileName = directory.getAbsolutePath();
        if (outputFileName != null) {
          outputFileName = buildUniquePath(outputFileName, fileName, extension);
        }
        if (outputFileName != null) {
          outputUri = Uri.parse(outputFileName);
          if (outputUri != null) {
            outputFile = new File(outputUri.getPath());
          }
        }

        // A failed copy is logged and shown, and any partial file removed. The URI is still
        // returned, but the scan broadcast is sent only after a completed copy.
        if (outputFile != null) {

          try {
            // openFd gives a descriptor over the asset's byte range, and copyAssetToFile streams
            // exactly that range into the target file.
            AssetFileDescriptor fd = getResources().getAssets().openFd(photoPath);
            copyAssetToFile(fd, outputFile);

            // announce the media scanner about the new file
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri);
            sendBroadcast(mediaScanIntent);
          } catch (IOException e) {
            e.printStackTrace();
            outputFile.delete();
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }

        }
        return outputUri;
      }
    }
    return null;
  }

  private static String buildUniquePath(String directory, String fileName, String extension) {
    String candidate = fileName + extension;
    File photoFile = new File(directory, candidate);

    int index = 0;
    while (photoFile.exists()) {
      ++index;

      candidate = fileName + index + extension;
      photoFile = new File(directory, candidate);
    }

    return "file://" + directory + File.separator + candidate;
  }

  /**
   * Streams the asset into the target through buffered streams with an 8 KB buffer. An IOException
   * is printed and rethrown so the caller can delete the partial file, and both streams are closed
   * in finally.
   */
  private static void copyAssetToFile(AssetFileDescriptor source, File target) throws IOException {
    InputStream is = null;
    OutputStream out = null;
    try {
      byte[] buf = new byte[8192];
      is = new BufferedInputStream(source.createInputStream());
      out = new BufferedOutputStream(new FileOutputStream(target));

      int len;
      // read returns -1 at end of stream; each pass writes only the len bytes actually read.
      while ((len = is.read(buf)) != -1) {
        out.write(buf, 0, len);
      }
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    } finally {
      try {
        if (is != null) is.close();
        if (out != null) out.close();
      } catch (IOException e) {
        e.printStackTrace();
        throw e;
      }
    }
  }

  /**
   * Starts the chooser built by shareInternal; a null result, from an empty photo path, launches
   * nothing.
   */
  private void shareImage(int position) {
    if (!shareEnabled) {
      return;
    }

    Intent chooserIntent = null;
    if (shareEnabled) {
      chooserIntent = shareInternal(position);
    }

    if (chooserIntent != null) {
      startActivity(chooserIntent);
    }
  }

  private Intent shareInternal(int position) {
    Intent intent = null;
    if (shareEnabled) {
      intent = new Intent(android.content.Intent.ACTION_SEND);
      intent.setType("image/jpeg");

      String photoPath = getPhotoPath(position);
      if (photoPath != "") {


          // The asset path is appended to a content URI under the app's FileAssetProvider
          // authority, so the receiving app reads the image through that URI instead of a file
          // path.
          Uri contentUri = Uri.parse("content://com.mivorio.dev741887.app948285.provider.FileAssetProvider/" + photoPath);
          intent.putExtra(Intent.EXTRA_STREAM, contentUri);

        // The send intent is wrapped in a chooser with the share_using title; an empty path makes
        // the method return null instead.
        intent = Intent.createChooser(intent, getString(R.string.share_using));
      } else {
        intent = null;
      }
    }
    return intent;
  }

  /**
   * Runs for every wallpaper change, but shows the success toast only while wallpaperInProgress is
   * set, then clears it so a single change produces a single toast.
   */
  final class WallpaperSetReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (wallpaperInProgress) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        wallpaperInProgress = false;
      }
    }
  }

}
