/*
 * Shows a swipeable pager of photos bundled as assets, with one page fragment per entry in a
 * string-array resource, plus a toolbar and a content ad. Caption visibility lives in the
 * activity: it is handed to each new page fragment, pushed to live fragments on scroll, page
 * selection and a menu toggle, and kept across recreation in the saved state bundle. Sharing
 * copies the current asset into the app's files directory and offers it through a FileProvider URI
 * in a chooser. Setting a wallpaper first checks the write-storage permission. It then either
 * streams the asset straight to WallpaperManager or exports it to the public pictures directory,
 * registers it with MediaStore and offers an attach-data chooser. A receiver shows a toast when a
 * pending direct set finishes.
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
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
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

public class Gallery197470_Content extends MivorioActivity
    implements ViewPager.OnPageChangeListener {

  /**
   * Static, so one helper is shared by every instance of this activity; here it only answers
   * whether the parent screen can be reached.
   */
  private static MivorioActivity.ActivityHelper activityHelper = new MivorioActivity.ActivityHelper();
  private boolean restoreIndex = true;
  /**
   * When false, the wallpaper options menu item and context item are hidden, and both wallpaper
   * paths do nothing.
   */
  private boolean wallpaperEnabled = !BuildFlags.isWallpaperDisabled();
  private boolean shareEnabled = true;
  private boolean captionsEnabled = true;
  /**
   * Only a starting value; onCreate overwrites it from the saved state or from captionsEnabled.
   */
  private boolean captionsVisible = captionsEnabled;
  /**
   * Set to 2 by setAsWallpaper and used by the rationale dialog's request, so the result reaches
   * the case 2 branch of onRequestPermissionsResult.
   */
  private int permissionRequestCode;
  /**
   * Set true only by the direct WallpaperManager path just before setStream, and cleared by the
   * receiver or on IOException. Wallpaper broadcasts that arrive while it is false show nothing.
   */
  private boolean wallpaperPending = false;

  /**
   * Filled in onCreate and handed to every page fragment that getItem creates, so all pages share
   * one cache.
   */
  private BitmapCache bitmapCache = null;

  @Override
  protected boolean isParentReachable() {
    return activityHelper.isParentReachable(this, "material");
  }

  @Override
  protected int getDetailOverridesResId() {
    // Swaps each unpinned detail style for its pinned counterpart and passes any other style
    // through unchanged. For example, UnpinnedNoImage becomes PinnedNoImage.
    int overridesResId = super.getDetailOverridesResId();
    if (overridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
      overridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
    }
    else if (overridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
      overridesResId = R.style.DetailOverrides_PinnedNoImage;
    }

    return overridesResId;
  }

  @Override
  protected boolean isDetailActivity() {
    return true;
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
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Gallery197470_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo";
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.photo_main);
  }

  /**
   * The pager's public currentTarget field is cleared on every page selection.
   */
  PhotoViewPager pager;
  PhotoPagerAdapter pagerAdapter;
  int currentPosition = -1;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setToolbarTitle(R.string.Gallery197470_activity_title);

    if (savedInstanceState != null) {
      // If the saved bundle has no caption key, captions default to visible.
      captionsVisible = savedInstanceState.getBoolean(STATE_CAPTIONS, true);
    }
    else {
      captionsVisible = captionsEnabled;
    }

    // Must be set before the adapter is attached, because getItem passes this cache to each
    // fragment.
    bitmapCache = BitmapCache.getInstance(this);

    final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    // Registered here and unregistered in onDestroy; these two calls must stay paired across the
    // lifecycle.
    registerReceiver(wallpaperReceiver, filter);

    pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
    pager = findViewById(R.id.pager);
    // Converts 16dp to pixels for the gap between pages; at a display density of 2.0 this gives 32
    // px.
    pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
    pager.setAdapter(pagerAdapter);
    // The adapter and listener are attached before the starting page is chosen below, so the jump
    // to that page has pages to show.
    pager.setOnPageChangeListener(this);

    if (restoreIndex) {
      Bundle extras = getIntent().getExtras();
      // The caller may pass a start page as the "index_position" extra; a missing extra or missing
      // bundle gives -1, and the pager then stays on page 0.
      final int position = (extras != null) ? extras.getInt("index_position",  -1) : -1;
      if (position != -1) {
        // Passing false jumps straight to the page without a scroll animation.
        pager.setCurrentItem(position, false);
      }
    }

    LinearLayout adLayout = findViewById(R.id.contentAdLayout);
    // Loads the content ad into its layout; onDelayedAdLoad loads it into the same layout again.
    AdLoader.loadAd(this, adLayout, AdConfig.CONTENT);
  }

  /*
   * BroadcastReceiver to catch wallpaper change events, and if they are caused by us then
   * show a toast saying that the wallpaper has been set.
   */
  final class WallpaperChangeReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
      // The receiver is an inner class, so it reads and clears the activity's own pending flag;
      // the flag is cleared after one toast, so each direct set shows at most one toast.
      if (wallpaperPending == true) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        wallpaperPending = false;
      }
    }
  };
  private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Balances the registerReceiver call in onCreate.
    unregisterReceiver(wallpaperReceiver);
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    LinearLayout layout = findViewById(R.id.contentAdLayout);
    AdLoader.loadAd(this, layout, AdConfig.CONTENT);
  }

  /*
   * Try and create a share intent for the image details for the given photo.
   */
  private Intent createShareIntent(final int position) {
    if (shareEnabled) {
      final Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType("image/*");
      // getPhotoPath returns an empty string when the position has no asset; in that case the
      // method falls through and returns null.
      String assetPath = getPhotoPath(position);
      if (assetPath != "") {
        String fileName;
        String imageExtension = assetPath.lastIndexOf(".") < 0 ? "" : assetPath.substring(assetPath.lastIndexOf("."));
        // The copy is named from the current time in milliseconds plus the asset's extension, so a
        // timestamp 12345 with asset "a.jpg" gives "12345.jpg". An asset with no dot gets no
        // extension.
        fileName = System.currentTimeMillis() + imageExtension;

        // Each share writes a new file into the app's private files directory.
        File file = new File(getFilesDir(), fileName);
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
          inputStream = getAssets().open(assetPath);
          byte[] buffer = new byte[1024];
          int length = 0;
          outputStream = new FileOutputStream(file);
          // Copies the asset in 1024-byte chunks until read reports no more data.
          while( (length = inputStream.read(buffer, 0, 1024)) >0){
            outputStream.write(buffer, 0, length);
          }
          // Both streams are closed before the URI is made, so the shared file is complete when
          // the receiving app opens it; the finally block closes them again.
          outputStream.close();
          inputStream.close();

          // FileProvider turns the private file into a content URI; the authority is the package
          // name plus ".provider" and must match a provider declared with that authority.
          Uri uri = android.support.v4.content.FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
          // Lets the app chosen by the user read the content URI without storage permission of its
          // own.
          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          intent.putExtra(Intent.EXTRA_STREAM, uri);
          return intent;

        } catch (Exception e) {
          // Any failure while copying or building the URI yields null, and the callers then start
          // nothing.
          return null;
        } finally {
          try {
            if (inputStream != null) {
              inputStream.close();
            }
            if (outputStream != null) {
              outputStream.close();
            }
          } catch (IOException ignored) {
          }
        }
      }
    }
    return null;
  }

  /*
   * Try and create a share intent and return it as a chooser intent
   */
  private Intent createChooserIntent(final int position) {
    if (shareEnabled) {
      Intent shareIntent = createShareIntent(position);
      if (shareIntent != null) {
        // Wraps the send intent so the user picks the target app each time, under the "share
        // using" title.
        return Intent.createChooser(shareIntent, getString(R.string.share_using));
      }
    }
    return null;
  }


  /*
   *  Get the asset path for the given position in the viewPager. Will return an empty string
   *  if an asset path does not exist for that position.
   */
  private String getPhotoPath(int position) {
    // The array is read again on every call; getCount and getItem read the same resource, so
    // positions line up across them.
    String[] filePaths = getResources().getStringArray(R.array.Gallery197470_photo_files);
    if ((position >= 0) && (position < filePaths.length)) {
      // An empty entry is treated like a position with no asset.
      if (!"".equals(filePaths[position])) {
        // For example, an entry "a.jpg" becomes "Gallery197470/gallery_3/a.jpg", a path relative
        // to the asset root.
        return "Gallery197470/gallery_3/" + filePaths[position];
      }
    }

    // Return an empty string if the index is outside of the range (or non existent)
    return "";
  }

  /*
   * Update the caption state of the fragment at the given position.
   */
  private void refreshFragment(int position, boolean visible, boolean animate) {
    // Guards against positions outside the adapter, such as position+1 on the last page while
    // scrolling.
    if ((position < 0) || (position >= pagerAdapter.getCount())) {
      return;
    }
    // instantiateItem returns the fragment already present for this position, or creates one
    // through getItem, and records it in fragmentRefs either way.
    final PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, position);
    if (fragment != null) {
      fragment.setCaptionVisible(visible, animate);
    }
  }

  @Override
  public final void onPageScrolled(final int position, final float positionOffset, int positionOffsetPixels) {
    // Refresh both the page we're scrolling away from and the one we're scrolling towards
    refreshFragment(position, captionsVisible, false);
    // On the last page position+1 equals the count, and refreshFragment ignores it.
    refreshFragment(position+1, captionsVisible, false);
  }

  @Override
  public final void onPageSelected(int position) {
    // Clears the pager's target before the newly selected page gets its caption state.
    pager.currentTarget = null;
    refreshFragment(position, captionsVisible, false);
  }

  @Override
  public final void onPageScrollStateChanged(final int state) { }

  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

    // The inflated menu holds the captions and wallpaper items; each is removed when its feature
    // is off.
    if (menu != null) {
      if (!captionsEnabled) {
        menu.removeItem(R.id.captions);
      }
      if (!wallpaperEnabled) {
        menu.removeItem(R.id.set_as_wallpaper);
      }
    }
    if (shareEnabled) {
      // The share item is added in code rather than inflated, with R.id.share so
      // onOptionsItemSelected can handle it.
      final MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
      if (shareItem != null) {
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        shareItem.setIcon(R.drawable.ic_share_black_24dp);
      }
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    switch (item.getItemId()) {
      case R.id.captions:
        // Toggle captions visibility for all fragments.
        captionsVisible = !captionsVisible;
        final int currentItem = pager.getCurrentItem();
        refreshFragment(currentItem, captionsVisible, true);
        // Only fragments still weakly held in fragmentRefs are updated here; pages created later
        // pick up the new value through getItem.
        for (int idx = 0; idx < pagerAdapter.getCount(); idx++) {
          Fragment cachedFragment = null;
          WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(idx);
          if (fragmentRef != null) {
            cachedFragment = fragmentRef.get();
          }
          PhotoViewerFragment fragment = (PhotoViewerFragment)cachedFragment;
          if ((idx != currentItem) && (fragment != null)) {
            fragment.setCaptionVisible(captionsVisible, false);
          }
        }
        return true;
      case R.id.set_as_wallpaper:
        setAsWallpaper();
        return true;
      case R.id.share:
        // Shares whatever page is current when the item is tapped; a null chooser (no asset or
        // failed copy) starts nothing.
        Intent chooserIntent = createChooserIntent(pager.getCurrentItem());
        if (chooserIntent != null) {
          startActivity(chooserIntent);
        }
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  private void setAsWallpaper() {
    permissionRequestCode = 2;
    // With the permission already granted, the current page is applied at once with no prompt.
    if (android.support.v4.content.ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      // When the system suggests a rationale, a dialog explains it first, and only its positive
      // button goes on to request the permission.
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        String allowReadingFiles = getString(R.string.file_save_permission_request);
        showPermissionRationale(allowReadingFiles, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
              ActivityCompat.requestPermissions(Gallery197470_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
            }
          }
        });
      } else {
        // Uses the same request code 2 that onRequestPermissionsResult handles.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
      }
    } else {
      applyWallpaper(pager.getCurrentItem());
    }
  }

  private void showPermissionRationale(String message, DialogInterface.OnClickListener action) {
    // Both buttons share one listener, which checks the button itself, so Cancel just closes the
    // dialog.
    new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, action).setNegativeButton(android.R.string.cancel, action).create().show();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
  {
    switch (requestCode)
    {
      case 2:
      {
        // An empty result array, as when the request is interrupted, is treated as a denial and
        // nothing is applied.
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
        {
          // Applies the page that is current when the result arrives, which may differ from the
          // page at request time.
          applyWallpaper(pager.getCurrentItem());
        }
        break;
      }
      default: {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
      }
    }
  }

  /**
   * Both context items use item id 0, so onContextItemSelected tells them apart by these group
   * ids.
   */
  private static final int WALLPAPER_CONTEXT_MENU_GROUP = 1;
  private static final int SHARE_CONTEXT_MENU_GROUP     = 3;

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    menu.setHeaderTitle(R.string.photo_context_menu_title);
    if (wallpaperEnabled) {
      // Each context item is added only when its feature is enabled.
      menu.add(WALLPAPER_CONTEXT_MENU_GROUP, 0, 0, R.string.photo_context_menu_wallpaper);
    }
    if (shareEnabled) {
      menu.add(SHARE_CONTEXT_MENU_GROUP, 0, 0, R.string.photo_context_menu_share);
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    final int currentItem = pager.getCurrentItem();
    // Items are handled only when the pager reports a current page; other cases go to the
    // superclass.
    if (currentItem != -1) {
      switch (item.getGroupId()) {
        case WALLPAPER_CONTEXT_MENU_GROUP:
          if (wallpaperEnabled) {
            // The feature flag is checked again here, because the item could come from a menu
            // built before the flag changed.
            setAsWallpaper();
          }
          return true;

        case 2:
          return true;

        case SHARE_CONTEXT_MENU_GROUP:
          if (shareEnabled) {
            final Intent intent = createChooserIntent(currentItem);
            if (intent != null) {
              startActivity(intent);
            }
          }
          return true;
      }
    }

    return super.onContextItemSelected(item);
  }

  private void applyWallpaper(final int position) {
    if (wallpaperEnabled) {
      // The direct WallpaperManager path is used only on devices older than Gingerbread when the
      // helper does not prefer a chooser; every other case goes through the chooser intent.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.prefersChooser()) {
        applyWallpaperLegacySetter(position);
      }
      else {
        setWallpaperViaIntent(position);
      }
    }
  }

  private void setWallpaperViaIntent(final int position) {
    if (wallpaperEnabled) {
      String assetPath = getPhotoPath(position);
      if (assetPath != "") {
        // Exporting with the wallpaper flag names the public copy "wallpaper" plus the asset's
        // extension.
        final Uri pictureUri = exportPhotoToPictures(position, wallpaperEnabled);

        Uri uri = getMediaStoreUri(this, new File(pictureUri.getPath()));
        if (uri != null) {
          // ATTACH_DATA lets the user pick an app, such as a wallpaper setter, that takes the
          // image.
          final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
          intent.setDataAndType(uri, "image/*");
          intent.putExtra("mimeType", "image/*");
          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

          final Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
          // The chooser is started in a new task.
          chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

          getActivityTitleForAnalytics();
          try {
            startActivity(chooser);
          }
          catch (ActivityNotFoundException anfe) {
            // If no app takes the image, a fallback picker is tried, and the direct setter is used
            // only when there is no such picker.
            if (WallpaperHelper.hasFallbackPicker()) {
              WallpaperHelper.openFallbackPicker(this);
            }
            else {
              // No activity can take the image, so set the wallpaper directly.
              try {
                applyWallpaperLegacySetter(position);
              }
              catch (NullPointerException ex) {
                // Give up silently.
              }
            }
          }
        }
      }
    }
  }


  /**
   * Convert Media URI from FILE URI
   */
  private static Uri getMediaStoreUri(Context context, File file){
    // Looks up an image row whose DATA column equals the file's absolute path.
    String where = MediaStore.Images.Media.DATA+"=? ";
    String path = file.getAbsolutePath();
    ContentResolver contentResolver = context.getContentResolver();
    String[] projection = new String[] {BaseColumns._ID };
    Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, where, new String[]{path}, null);
    try {
      if (cursor != null && cursor.moveToFirst())
      {
        // File already exists in the MediaStore, so just return its URI.
        int idIndex = cursor.getColumnIndex(BaseColumns._ID);
        int id = cursor.getInt(idIndex);
        // Builds the content URI from the row id; id 42 gives the external images URI with "/42"
        // appended.
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
      }
      else if (file.exists())
      {
        // File was just saved, so add it to the MediaStore so that we can then access it.
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Images.Media.DATA, path);
        // No row yet but the file is on disk, so a new row holding just the path is inserted;
        // insert returns that row's URI.
        return contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
      }
      // Null when the file is neither indexed nor present on disk.
      return null;
    } finally {
      if (cursor != null) {
        // The cursor is closed on every path, including the early returns above.
        cursor.close();
      }
    }
  }


  /*
   * Export an asset to the external picture directory, which makes it accessible to other apps.
   */
  private Uri exportPhotoToPictures(int position, boolean isWallpaper) {
    String assetPath = getPhotoPath(position);
    File pictureFile = null;
    String pictureFileExtension = null;
    if (assetPath != "") {
      // Parsing the relative asset path as a URI lets its last segment serve as the file name, for
      // example "a.jpg".
      Uri assetUri = Uri.parse(assetPath);
      if (assetUri != null) {
        String pictureFileName = assetUri.getLastPathSegment();
        // Keeps the extension with its dot, so "a.jpg" gives ".jpg"; a name with no dot gives an
        // empty extension.
        pictureFileExtension = pictureFileName.lastIndexOf(".") < 0 ? "" : pictureFileName.substring(pictureFileName.lastIndexOf("."));
        if (isWallpaper) {
          // Wallpapers are always named 'wallpaper', keeping the asset's extension if there is one.
          if ((pictureFileName != null) && !"".equals(pictureFileName)) {
            pictureFileExtension = pictureFileName.lastIndexOf(".") < 0 ? "" : pictureFileName.substring(pictureFileName.lastIndexOf("."));
            // For a wallpaper the base name is replaced, so "a.jpg" is exported as
            // "wallpaper.jpg".
            pictureFileName = "wallpaper";
          } else {
            pictureFileName = "wallpaper";
            pictureFileExtension = ".jpg";
          }
        } else if ((pictureFileName == null) || ("".equals(pictureFileName))) {
          // If we've got a file name then use it. Otherwise just make one up.
          pictureFileName = "image";
          pictureFileExtension = ".jpg";
        }

        //
        // Use the standard pictures directory from API level 8 on, or build the same path by hand
        // on older devices.
        //
        final File picturesDirectoryPath;

        // Before Froyo there is no public pictures directory call, so the same subfolder path is
        // built by hand under external storage.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
          picturesDirectoryPath = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Black Wallpapers HD");
        } else {
          picturesDirectoryPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Black Wallpapers HD");
        }

        if (!picturesDirectoryPath.exists()) {
          // Creates the subfolder and any missing parents on first export.
          picturesDirectoryPath.mkdirs();
        }
        String directoryPath = picturesDirectoryPath.getAbsolutePath();
        String pictureFilePath = null;
        if (directoryPath != null) {
          pictureFilePath = uniqueFileName(directoryPath, pictureFileName, pictureFileExtension);
        }

        // Try and copy the asset to the public pictures directory
        Uri pictureFileUri = null;
        if (pictureFilePath != null) {
          pictureFileUri = Uri.parse(pictureFilePath);
          if (pictureFileUri != null) {
            pictureFile = new File(pictureFileUri.getPath());
          }
        }
        // Copy the file to its new path/name.
        if (pictureFile != null) {
          try {
            // Copy the asset to a file and use that
            copyStream(getResources().getAssets().openFd(assetPath), pictureFile);

            // Ask the media scanner to pick up the new file so other apps can see it.
            final Intent scanFileIntent= new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, pictureFileUri);
            // Asks the media scanner to index the new file so gallery apps can see it.
            sendBroadcast(scanFileIntent);
          } catch (IOException ex) {
            ex.printStackTrace();
            // Removes the partly written file and tells the user the wallpaper could not be set.
            pictureFile.delete();
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }

        return pictureFileUri;
      }
    }
    return null;
  }

  @SuppressWarnings("deprecation")
  private void applyWallpaperLegacySetter(final int position) {
    String assetPath = getPhotoPath(position);
    if (assetPath != "") {
      try {
        // Set before setStream so the wallpaper-changed broadcast that the change triggers finds
        // the flag true and shows the success toast.
        wallpaperPending = true;
        InputStream inputStream = getResources().getAssets().open(assetPath);
        try {
          WallpaperManager.getInstance(this).setStream(inputStream);
        } finally {
          // The asset stream is closed whether or not setStream throws.
          inputStream.close();
        }
        getActivityTitleForAnalytics();
      }
      catch (IOException ex) {
        // Clearing the flag on failure keeps a later, unrelated wallpaper change from showing the
        // success toast.
        wallpaperPending = false;
        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
      }
    }
  }

  /**
   * Calculate a unique filename within the specified directory. If the requested filename already
   * exists then a number will be appended to it.
   *
   * @param directory The target directory, within which the file should be unique.
   * @param name      The base name of the new file.
   * @param extension The extension of the new file, including the leading '.' (dot)
   * @return The unique file path, including the file scheme (e.g. "file:///dir/Screenshot.jpg")
   */
  private static String uniqueFileName(String directory, String name, String extension) {
    // The first candidate has no number; for "wallpaper" and ".jpg" it tries wallpaper.jpg, then
    // wallpaper1.jpg, wallpaper2.jpg and so on until a name is free.
    String generatedFilename = name + extension;
    File file = new File(directory, generatedFilename);
    int counter = 0;
    while (file.exists()) {
      counter++;
      generatedFilename = name + counter + extension;
      file = new File(directory, generatedFilename);
    }
    // The scheme is prefixed here, so callers must parse the result as a URI to get the path back.
    return "file://" + directory + File.separator + generatedFilename;
  }

  /**
   * Copy the data of an asset to targetFile. Throws an IOException if reading, writing or
   * closing fails.
   */
  private static void copyStream(AssetFileDescriptor assetFileDescriptor, File targetFile)
          throws IOException {
    InputStream inputStream = null;
    OutputStream outputStream = null;
    try {
      // Copies in 8192-byte chunks through buffered streams on both sides.
      byte[] buffer = new byte[8192];
      inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
      outputStream = new BufferedOutputStream(new FileOutputStream(
              targetFile));

      while (true) {
        int byteCount = inputStream.read(buffer);
        // read returns -1 only at the end of the asset, which ends the loop.
        if (byteCount == -1) {
          break;
        }

        outputStream.write(buffer, 0, byteCount);
      }
    } catch (IOException e) {
      e.printStackTrace();
      // The error is logged and rethrown so the caller can delete the partial file and report it.
      throw e;
    } finally {
      try {
        if (inputStream != null)
          inputStream.close();

        // Closing the buffered output flushes its last bytes, so a failure here also means the
        // copy is incomplete and is rethrown.
        if (outputStream != null)
          outputStream.close();
      } catch (IOException e) {
        e.printStackTrace();
        throw e;
      }
    }
  }

  /**
   * Bundle key for the caption flag, written in onSaveInstanceState and read in onCreate and
   * onRestoreInstanceState.
   */
  private static final String STATE_CAPTIONS = "CaptionState";

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (outState != null) {
      // Saves the current toggle so a recreated activity shows captions the same way.
      outState.putBoolean(STATE_CAPTIONS, captionsVisible);
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      // Read before the superclass restores the views, with the same default of visible as
      // onCreate.
      captionsVisible = savedInstanceState.getBoolean(STATE_CAPTIONS, true);
    }
    super.onRestoreInstanceState(savedInstanceState);
  }

  /**
   * These lifecycle overrides only delegate to the superclass.
   */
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
   * FragmentStatePagerAdapter keeps only nearby pages alive and saves the state of pages it
   * removes; this subclass also tracks live fragments by position through weak references in
   * fragmentRefs.
   */
  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
    public PhotoPagerAdapter(FragmentManager fragmentManager) {
      super(fragmentManager);
    }

    @Override
    public final int getCount() {

      // One page per entry in the file array; an empty entry still counts as a page.
      return getResources().getStringArray(R.array.Gallery197470_photo_files).length;
    }

    @Override
    public final Fragment getItem(int position) {
      final Resources res = getResources();
      if (res != null) {
        final String[] filePaths = res.getStringArray(R.array.Gallery197470_photo_files);
        final String[] titles = res.getStringArray(R.array.Gallery197470_photo_titles);
        final String[] captions = res.getStringArray(R.array.Gallery197470_photo_captions);
        // The title and caption arrays must have at least as many entries as the file array, or
        // indexing by position throws.
        if ((filePaths != null) && (titles != null) && (captions != null)) {
          final String assetPathBase = "Gallery197470/gallery_3/";
          // The caption flag is read when the fragment is created, so pages built after a toggle
          // start in the new state.
          return PhotoViewerFragment.newInstance(assetPathBase + filePaths[position],
                                       titles[position],
                                       captions[position],
                                       captionsVisible,
                                       bitmapCache);
        }
      }

      return null;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
      super.destroyItem(container, position, object);
      // Only the reference is cleared; the map entry stays, and later reads of it get null.
      WeakReference <Fragment> frag = fragmentRefs.get(position);
      if (frag != null) {
        frag.clear();
      }
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
      // The superclass returns the fragment already present for this position or a new one from
      // getItem.
      Object obj = super.instantiateItem(container, position);
      if (obj != null) {
        PhotoViewerFragment frag = (PhotoViewerFragment)obj;
        WeakReference<Fragment> fref = fragmentRefs.get(position);
        if(fref != null) {
          fref.clear();
        }
        // Any older reference for the position is cleared and replaced, so the map holds at most
        // one live fragment for each position.
        fragmentRefs.put(position, new WeakReference<Fragment>(frag));
      }
      return obj;
    }

    // Map fragments with their position
    Map<Integer, WeakReference<Fragment> > fragmentRefs = new HashMap<Integer, WeakReference <Fragment> >();
  }
}
