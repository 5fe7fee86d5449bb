/*
 * Shows the photos stored as assets in a swipeable pager and lets the user share the current
 * photo, show or hide its caption, or set it as wallpaper. File names, titles and captions come
 * from parallel string-array resources, and the adapter turns each index into a
 * PhotoViewerFragment. The shared captionsVisible flag is pushed into those fragments on scroll,
 * on page selection and when the captions item is toggled. Sharing copies the asset into private
 * storage behind a FileProvider URI. Setting a wallpaper passes a storage-permission check, then
 * either writes the asset to WallpaperManager or exports it to public Pictures and offers an
 * attach-data chooser.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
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

public class Gallery197472_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
  /**
   * Static, so one helper is shared by every instance of this activity; isParentReachable
   * delegates to it.
   */
  private static MivorioActivity.ActivityHelper activityHelper = new MivorioActivity.ActivityHelper();

  int pendingIndex = -1;

  /**
   * When true, onCreate opens the pager at the "index_position" extra of the starting intent
   * instead of page 0.
   */
  private boolean useIntentIndex = true;
  /**
   * Read once per instance; when false the wallpaper menu entries are removed or not added, and
   * both wallpaper methods return at once.
   */
  private boolean wallpaperEnabled = !(BuildFlags.isWallpaperDisabled());
  private boolean shareEnabled = true;
  private boolean captionsEnabled = true;


  @Override
  protected boolean isParentReachable() {
    return activityHelper.isParentReachable( this, "material" ); 
  }


  @Override
  protected int getDetailOverridesResId() {
    // Swaps each of the two unpinned detail styles for its pinned counterpart; any other style id
    // from the base class passes through unchanged.
    int result = super.getDetailOverridesResId();
    
    if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
      result = R.style.DetailOverrides_PinnedWithBackgroundImage;
    else if (result == R.style.DetailOverrides_UnpinnedNoImage)
      result = R.style.DetailOverrides_PinnedNoImage;
    
    return result;
  }

  
  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray( R.array.activity_000_classes );
  }

  
  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo";
  }


  @Override
  protected String getActivityTitleForAnalytics() {
    return getString( R.string.Gallery197472_activity_title );
  }

  
  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  
  //<editor-fold desc="Photo specific code">

  @Override
  protected void setContentView() {
    setContentView(R.layout.photo_main);
  }


  @Override
  protected boolean isDetailActivity() {
    return true;
  }


  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }


  //<editor-fold desc="Create/Destroy">
  private boolean captionsVisible = captionsEnabled;
  /**
   * Shared bitmap cache fetched in onCreate and handed to every fragment the adapter creates.
   */
  private BitmapCache imageLoader = null;

  @Override
  public void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );

    setToolbarTitle( R.string.Gallery197472_activity_title );
    
    if (savedInstanceState != null) {
      // A saved state without the key defaults to visible captions.
      captionsVisible =  savedInstanceState.getBoolean( "CaptionState", true );
    } else {
      captionsVisible = captionsEnabled;
    }

    imageLoader = BitmapCache.getInstance( this );

    // Register wallpaper broadcast
    IntentFilter filter  = new IntentFilter();
    filter.addAction   ( Intent.ACTION_WALLPAPER_CHANGED );
    // Paired with the single unregisterReceiver in onDestroy; the receiver only reacts while
    // wallpaperPending is true.
    registerReceiver   ( wallpaperReceiver, filter );
    
    pagerAdapter = new PhotoPagerAdapter( getSupportFragmentManager() );

    pager = findViewById( R.id.pager );
    // Converts 16dp to pixels for the gap between pages, e.g. 32 px on a screen with density 2.0.
    pager.setPageMargin( (int)TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics() ) );
    pager.setAdapter( pagerAdapter );
    pager.setOnPageChangeListener( this );

    if (useIntentIndex) {
      int pos = -1;
      Bundle extras = getIntent().getExtras();

      if (extras != null) {
        // -1 stands for "no position given", so the pager stays on page 0; setCurrentItem with
        // false jumps without a scroll animation.
        pos = extras.getInt("index_position", -1);
      } else {
        pos = -1;
      }

      if (pos != -1) {
        pager.setCurrentItem( pos, false );
      }
    }

    LinearLayout adLayout = findViewById( R.id.contentAdLayout );
    // The ad is requested here and again from onDelayedAdLoad when the base class triggers a
    // delayed load.
    AdLoader.loadAd( this, adLayout, AdConfig.CONTENT );
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();

    LinearLayout adLayout = findViewById( R.id.contentAdLayout );
    AdLoader.loadAd( this, adLayout, AdConfig.CONTENT );
  }

  
  @Override
  public void onDestroy() {
    super.onDestroy();

    // Remove wallpaper broadcast receiver
    unregisterReceiver( wallpaperReceiver );
  }
  //</editor-fold>
  

  //<editor-fold desc="Share">
  private Intent createShareIntent( int position ) {
    // Returns null when sharing is off, when the position has no asset, or when any step of the
    // copy or the URI lookup throws.
    if (!shareEnabled)
      return null;
    
    Intent intent = new Intent( Intent.ACTION_SEND );
    intent.setType( "image/*" ); 
    
    String path = getPhotoAssetPath(position);

    if (path != "") {

      // Keeps the extension, dot included: "gallery_4/sea.jpg" gives ".jpg", and a path without a
      // dot gives "". The timestamp base name means each share writes a new file.
      String ext = path.lastIndexOf(".") < 0 ? "" : path.substring( path.lastIndexOf(".") );
      String filename = Long.toString( System.currentTimeMillis() ) + ext;
      
      File outFile = new File( getFilesDir(), filename );

      InputStream attachment = null;
      FileOutputStream fileStream = null;
      try {
        // Copy the asset to private storage so it can be shared through the file provider
        attachment = getAssets().open( path );
        byte[] buffer = new byte[1024];
        int readCount = 0;
        fileStream = new FileOutputStream( outFile );

        // Copies in 1 KB chunks until read reports no more bytes.
        while ((readCount = attachment.read( buffer, 0, 1024 )) > 0) {
          fileStream.write( buffer, 0, readCount );
        }

        fileStream.close();
        attachment.close();
        
        // The authority is the package name plus ".provider", so it must match the provider this
        // app declares. getUriForFile throws when the file lies outside that provider's paths, and
        // the catch below turns that into null.
        Uri attachmentUri = android.support.v4.content.FileProvider.getUriForFile( getApplicationContext(), getPackageName() + ".provider", outFile );
        
        // Lets the receiving app read the content URI without holding any storage permission
        // itself.
        intent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
        intent.putExtra( Intent.EXTRA_STREAM, attachmentUri );
        
        return intent;
        
      } catch (Exception e) {
        return null;
      } finally {
        // Closes whatever was opened when an exception cut the copy short; an IOException raised
        // while closing is ignored.
        try {
          if (attachment != null) {
            attachment.close();
          }
          if (fileStream != null) {
            fileStream.close();
          }
        } catch (IOException ignored) {
        }
      }
    }

    return null;
  }

  
  /**
   * Wraps the share intent in a chooser titled with share_using. It returns null when no share
   * intent could be built, so callers skip startActivity.
   */
  private Intent createShareChooser( int position ) {
    Intent result = null;
    if (shareEnabled) {
      Intent shareIntent = createShareIntent( position );
      if (shareIntent != null)
        result = Intent.createChooser( shareIntent, getString( R.string.share_using ) );
    }
    
    return result;
  }
  //</editor-fold>


  //<editor-fold desc="PhotoPager">
  private String getPhotoAssetPath(int photoIndex) {
    // An index outside the file array, or an empty entry, gives ""; otherwise the entry is
    // prefixed with the asset folder, e.g. "a.jpg" becomes "Gallery197472/gallery_4/a.jpg".
    String result = "";
    
    String[] photoFiles = getResources().getStringArray( R.array.Gallery197472_photo_files );
    if (photoIndex >= 0 && photoIndex < photoFiles.length) {    
      if (!"".equals(photoFiles[photoIndex]))
        result = "Gallery197472/gallery_4/" + photoFiles[photoIndex];
    }

    return result;
  }
  

  final public class PhotoPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Maps each page position to the fragment last instantiated for it. The references are weak so
     * this map does not keep destroyed fragments in memory; the captions toggle reads it to reach
     * live pages.
     */
    Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

    public PhotoPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    final public int getCount() {
      // The page count is the length of the file array alone; getItem indexes the title and
      // caption arrays with the same i, so they must be at least as long.
      return getResources().getStringArray( R.array.Gallery197472_photo_files ).length;
    }

    @Override
    final public Fragment getItem(int i) {
      // No bounds check on i; the pager only asks for positions below getCount.
      Fragment result = null;
      Resources r = getResources();
      
      if (r != null) {
        String[] fileNames = r.getStringArray( R.array.Gallery197472_photo_files );
        String[] fileTitles = r.getStringArray( R.array.Gallery197472_photo_titles );
        String[] fileCaptions = r.getStringArray( R.array.Gallery197472_photo_captions );
        
        if (fileNames != null && fileTitles != null && fileCaptions != null) {
          String file = "Gallery197472/gallery_4/" + fileNames[i] ;
          String title = fileTitles[i];
          String caption = fileCaptions[i];

          // Each new page starts in the current caption state, so pages created after a toggle
          // match the visible one.
          result = PhotoViewerFragment.newInstance(file, title, caption, captionsVisible, imageLoader);
        }
      }

      return result;
    }

    @Override
    final public void destroyItem(ViewGroup container, int position, Object object) {
      super.destroyItem(container, position, object);
      // Clearing the reference makes the map yield null for this position until the page is
      // instantiated again.
      WeakReference<Fragment> ref = fragmentRefs.get( position);
      if (ref != null)
        ref.clear();
    }

    @Override
    final public Object instantiateItem(ViewGroup container, int position) {
      // The base adapter returns the fragment already held for this position when there is one,
      // and otherwise builds one through getItem.
      Object result = super.instantiateItem( container, position );

      if (result != null) {
        // The cast relies on getItem producing only PhotoViewerFragment pages.
        PhotoViewerFragment fragment = (PhotoViewerFragment) result;
        WeakReference<Fragment> ref = fragmentRefs.get( position );
        if (ref != null)
          ref.clear();

        // Replaces any earlier reference for this position, so the map always points at the latest
        // fragment.
        fragmentRefs.put(position, new WeakReference<Fragment>( fragment ));
      }

      return result;
    }
  }
  PhotoPagerAdapter pagerAdapter;
  PhotoViewPager pager;
  //</editor-fold>


  //<editor-fold desc="PhotoViewerFragment">
  private void updateFragmentCaptions( int index, boolean visible, boolean animate ) {
    // Indices outside 0..count-1 are ignored. Looking the page up through instantiateItem also
    // refreshes its entry in fragmentRefs.
    if (index >= 0 && index < pagerAdapter.getCount()) {
      final PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem( pager, index );

      if (fragment != null) {
        fragment.setCaptionVisible( visible, animate );
      }
    }
  }

  @Override
  public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    // Updates the page being left and its right neighbour, e.g. a scroll between pages 3 and 4
    // touches both; on the last page position + 1 equals the count and is skipped.
    updateFragmentCaptions( position, captionsVisible, false );
    updateFragmentCaptions( position + 1, captionsVisible, false );
  }

  @Override
  public final void onPageScrollStateChanged(int state) {
  }

  @Override
  public final void onPageSelected(int pos) {
    // Clears the pager's currentTarget once a page settles, then syncs that page's caption without
    // animation.
    pager.currentTarget = null;
    updateFragmentCaptions( pos, captionsVisible, false );
  }
  //</editor-fold>

  
  //<editor-fold desc="Wallpaper">
  final class WallpaperSetReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive( Context context, Intent intent ) {
      // Only a wallpaper change this activity started by writing directly shows the toast;
      // broadcasts from other sources leave the flag false and are ignored.
      if (wallpaperPending) {
        Toast.makeText( context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG ).show();
        wallpaperPending = false;
      }
    }
  }

  private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
  //</editor-fold>

  
  //<editor-fold desc="Permissions">
  @Override
  public boolean onCreateOptionsMenu( Menu menu ) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate( R.menu.photo_viewer_options_menu, menu );

    if (menu != null) {
      // Entries for disabled features are removed from the inflated menu rather than hidden.
      if (!captionsEnabled)
        menu.removeItem( R.id.captions );
      
      if (!wallpaperEnabled)
        menu.removeItem( R.id.set_as_wallpaper );
    }

    if (shareEnabled) {
      // Share is added in code with SHOW_AS_ACTION_ALWAYS, so it appears as a toolbar icon instead
      // of in the overflow.
      MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
      if (item != null) {
        item.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );
        if (item != null) {
          item.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );
          item.setIcon( R.drawable.ic_share_black_24dp );
        }
      }
    }

    return super.onCreateOptionsMenu( menu );
  }


  @Override
  public boolean onOptionsItemSelected( MenuItem item ) {
    boolean result = false; // processed
    switch (item.getItemId()) {
      case R.id.share:
        // Shares whatever page is on screen; when no chooser could be built the tap is still
        // reported as handled.
        Intent shareChooser = createShareChooser( pager.getCurrentItem() );
        if (shareChooser != null) {
          startActivity( shareChooser );
        }
        result = true;
        break;

      case R.id.set_as_wallpaper:
        // Wallpaper always goes through the permission check, which sets the wallpaper at once if
        // the permission is already granted.
        ensureStoragePermission();
        result = true;
        break;

      case R.id.captions:
        // Only the visible page animates its caption change.
        captionsVisible = !captionsVisible;

        int current = pager.getCurrentItem();
        updateFragmentCaptions( current, captionsVisible, true );
        // Update only the fragments that are still alive without creating new ones
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
          Fragment cached = null;
          WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get( i );
          if (ref != null)
            cached = ref.get();
          PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
          if (i != current && fragment != null)
            fragment.setCaptionVisible( captionsVisible, false );
        }
        result = true;
        break;

      default:
        result = super.onOptionsItemSelected( item );
        break;
    }

    return result;
  }


  private int permissionRequestCode;
  private void ensureStoragePermission() {
    // Request code 2 is the value onRequestPermissionsResult matches; the rationale dialog passes
    // this field, and the direct request below passes the literal.
    permissionRequestCode = 2;
    boolean haveStoragePermission =  android.support.v4.content.ContextCompat.checkSelfPermission( this, Manifest.permission.WRITE_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED;
    
    if (!haveStoragePermission) {
      // True when the user has turned the request down before, in which case an explanation dialog
      // comes before asking again.
      boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale( this, Manifest.permission.WRITE_EXTERNAL_STORAGE );
      
      if (showRationale) {
        showPermissionRationale( 
          getString( R.string.file_save_permission_request ), 
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int which ) {
              // The same handler serves OK and Cancel, so only the positive button leads to a
              // permission request.
              if (which == DialogInterface.BUTTON_POSITIVE) {
                ActivityCompat.requestPermissions( Gallery197472_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode );
              }
            }
        });
      } else {
        ActivityCompat.requestPermissions( this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2 );
      }
    } else {
      applyWallpaperFromAssets( pager.getCurrentItem() );
    }    
  }


  /**
   * Builds a simple OK/Cancel dialog; the caller's handler receives which button was pressed.
   */
  private void showPermissionRationale( String rationale, DialogInterface.OnClickListener handler ) {
    android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(this );
    dialogBuilder
      .setMessage(rationale)
      .setPositiveButton(android.R.string.ok, handler)
      .setNegativeButton(android.R.string.cancel, handler);

    dialogBuilder.create()
                 .show();
  }
  

  @Override
  public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults ) {
    switch( requestCode ) {
      case 2:
        // An empty result array, which happens when the request is interrupted, or a denial leaves
        // the wallpaper unchanged.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          applyWallpaperFromAssets( pager.getCurrentItem() );
        }
        break;
      default:
        super.onRequestPermissionsResult( requestCode, permissions, grantResults );
        break;
    }    
  }  


  @Override
  public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo ) {
    super.onCreateContextMenu( menu, v, menuInfo );

    menu.setHeaderTitle( R.string.photo_context_menu_title );

    // Both context items use item id 0, so the group id (1 for wallpaper, 3 for share) is what
    // onContextItemSelected switches on.
    if (wallpaperEnabled)
      menu.add( 1, 0, 0, R.string.photo_context_menu_wallpaper );
    if (shareEnabled)
      menu.add(3, 0, 0, R.string.photo_context_menu_share );
  }

  @Override
  public boolean onContextItemSelected( MenuItem item ) {
    int position = pager.getCurrentItem();

    if (position != -1) {
      switch (item.getGroupId()) {
        case 1:
          if (wallpaperEnabled)
            ensureStoragePermission();
          return true;

        case 2:
          // Group 2 is consumed without any action.
          return true;

        case 3:
          if (shareEnabled) {
            Intent shareChooser = createShareChooser( position );
            if (shareChooser != null)
              startActivity( shareChooser );
          }
          return true;
      }
    }

    return super.onContextItemSelected( item );
  }


  /**
   * Set just before a direct WallpaperManager write so the receiver can tell this activity's
   * change apart; cleared when that write fails or when the broadcast is handled.
   */
  private boolean wallpaperPending = false;

  
  private void applyWallpaperFromAssets( int photoPosition ) {

    if (!wallpaperEnabled)
      return;

    // Very old platforms set the wallpaper directly from the asset
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.prefersChooser()) {
      String path = getPhotoAssetPath( photoPosition );
      if (path != "") {
        try {
          // Set before setStream so the change broadcast this write triggers already finds the
          // flag raised.
          wallpaperPending = true;
          InputStream in = getResources().getAssets().open( path );
          try {
            WallpaperManager.getInstance( this ).setStream( in );
          } finally {
            in.close();
          }
          getActivityTitleForAnalytics();
        } catch (IOException e) {
          wallpaperPending = false;
          Toast.makeText( this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG ).show();
        }
      }
      return;
    }

    setWallpaperViaChooser( photoPosition );
  }

  
  /**
   * Exports the photo to public Pictures, resolves a MediaStore content URI for the copy, and
   * offers it through an ACTION_ATTACH_DATA chooser, so the user's picker app applies the
   * wallpaper.
   */
  private void setWallpaperViaChooser( int photoPosition ) {
    if (!wallpaperEnabled)
      return;

    String path = getPhotoAssetPath( photoPosition );

    if (path != "") {
      Uri uri = exportPhotoToPictures(photoPosition, wallpaperEnabled);

      final Uri mediaUri = findOrInsertMediaUri( this, new File(uri.getPath()) );

      if (mediaUri != null) {
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setDataAndType( mediaUri, "image/*" );
        // Repeats the MIME type as a "mimeType" extra next to the intent type.
        intent.putExtra( "mimeType", "image/*" );
        intent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION );

        final Intent chooser = Intent.createChooser( intent, getString( R.string.set_as_chooser_title ) );
        // NEW_TASK is added so the chooser starts in a task of its own.
        chooser.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );

        getActivityTitleForAnalytics();

        try {
          startActivity( chooser );
        } catch (ActivityNotFoundException e) {
          // With no activity able to take the chooser, WallpaperHelper's fallback picker is opened
          // when it offers one; otherwise the asset is written directly to WallpaperManager.
          if (WallpaperHelper.hasFallbackPicker()) {
            WallpaperHelper.openFallbackPicker(this);
          } else {
            try {
              String photoFile = getPhotoAssetPath( photoPosition );

              if (photoFile != "") {
                wallpaperPending = true;
                InputStream in = this.getResources().getAssets().open( photoFile );
                try {
                  WallpaperManager.getInstance( this ).setStream( in );
                } finally {
                  in.close();
                }

                getActivityTitleForAnalytics();
              }

            } catch (IOException ee) {
              wallpaperPending = false;
              Toast.makeText(Gallery197472_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            } catch (NullPointerException ee) {
            }
          }
        }
      }
    }
  }


  /**
   * Looks up the MediaStore image row whose DATA column equals the file's absolute path and builds
   * its content URI from the _ID, e.g. id 57 becomes the images URI with "/57" appended. With no
   * row it inserts one, but only if the file exists, and returns null otherwise.
   */
  private static Uri findOrInsertMediaUri( Context context, File file ) {

    Uri result = null;
    int id = 0;
    String absoluteFilePath = file.getAbsolutePath();

    Cursor cursor = context.getContentResolver()
      .query(
          MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
          new String[]{MediaStore.MediaColumns._ID},
          MediaStore.MediaColumns.DATA + "=? ",
          new String[]{absoluteFilePath}, null);

    if (cursor != null && cursor.moveToFirst()) {
      int idIndex = cursor.getColumnIndex( MediaStore.MediaColumns._ID );
      id = cursor.getInt( idIndex );

      result = Uri.withAppendedPath( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf( id ) );

    } else {
      if (file.exists()) {
        ContentValues values = new ContentValues();
        values.put( MediaStore.MediaColumns.DATA, absoluteFilePath );

        result = context.getContentResolver().insert( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values );
      }
    }

    // The cursor is closed on both the found and the inserted branch.
    if (cursor != null) {
      cursor.close();
    }
    return result;
  }

  
  private Uri exportPhotoToPictures( int photoPosition, boolean forWallpaper ) {
    String path = getPhotoAssetPath( photoPosition );

    Uri result = null;
    File outFile = null;
    
    if (path != "") {
      Uri uri = Uri.parse( path );
      if (uri != null) {
        String photoName = uri.getLastPathSegment();
        String ext = photoName.lastIndexOf(".") < 0 ? "" : photoName.substring( photoName.lastIndexOf(".") );
        
        // For wallpaper the base name is replaced by "wallpaper" but the extension is kept, e.g.
        // "sea.png" becomes "wallpaper.png"; a missing name falls back to "wallpaper.jpg", or to
        // "image.jpg" when the copy is not for wallpaper.
        if (forWallpaper) {
          if (photoName == null || "".equals( photoName )) {
            photoName = "wallpaper";
            ext = ".jpg";
          } else {
            ext = photoName.lastIndexOf(".") < 0 ? "" : photoName.substring( photoName.lastIndexOf(".") );
            photoName = "wallpaper";
          }
        } else {
          if (photoName == null || "".equals( photoName )) {
            photoName = "image";
            ext = ".jpg";
          }
        }

        File location = null;
        // Froyo and later ask the platform for the public Pictures directory; older builds
        // assemble the same place from the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
          location = new File( Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES ), File.separator + "Black Wallpapers HD" );
        else
          location = new File( Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Black Wallpapers HD" );
        
        // Creates the whole folder chain on first export.
        if (!location.exists())
          location.mkdirs();
        
        String exportPath = location.getAbsolutePath();
        String dest = exportPath != null ? buildUniqueFilePath( exportPath, photoName, ext ) : null;

        if (dest != null) {
          result = Uri.parse( dest );
          if (result != null)
            outFile = new File( result.getPath() );
        }

        if (outFile != null) {
          try {
            // openFd only works for assets stored uncompressed in the package. A compressed asset
            // makes it throw, and the error is printed and shown here.
            copyDescriptorToFile( getResources().getAssets().openFd( path ), outFile );
            // The media scan broadcast gets the new file indexed, so findOrInsertMediaUri and
            // gallery apps can find it.
            Intent mediaScanIntent = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result );
            sendBroadcast( mediaScanIntent );
          } catch( IOException ex ) {
            ex.printStackTrace();
            // A failed copy removes the partial file before the failure toast.
            outFile.delete();
            Toast.makeText( this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG ).show();
          }
        }
      }
    }

    return result;
  }


  private static String buildUniqueFilePath( String destDirectory, String originalFilename, final String targetExt ) {
    String newFileName = originalFilename + targetExt;
    File tempFile = new File( destDirectory, newFileName );
    
    for (int i = 1; tempFile.exists(); i++) {
      newFileName = originalFilename + Integer.toString( i ) + targetExt;
      tempFile = new File( destDirectory, newFileName );
    }
    
    return "file://" + destDirectory + File.separator + newFileName;
  }
  

  /**
   * Copies the descriptor's stream into the file through buffered streams with an 8 KB buffer.
   * IOExceptions are printed and rethrown so the caller can delete the partial file.
   */
  private static void copyDescriptorToFile( AssetFileDescriptor sourceAssetDescriptor, File destFile ) throws IOException {
    InputStream in = null;
    OutputStream out = null;

    try {
      byte[] buffer = new byte[8192];
      in = new BufferedInputStream( sourceAssetDescriptor.createInputStream() );
      out = new BufferedOutputStream( new FileOutputStream( destFile ) );

      int bytesRead;
      while ((bytesRead = in.read( buffer )) != -1) {
        out.write( buffer, 0, bytesRead );
      }
    } catch (IOException ex) {
      ex.printStackTrace();
      throw ex;
    } finally {
      // Both streams are closed whether or not the copy succeeded; a failure while closing is also
      // printed and rethrown.
      try {
        if (in != null)
          in.close();
        if (out != null)
          out.close();
      } catch (IOException e) {
        e.printStackTrace();
        throw e;
      }
    }
  }
  //</editor-fold>
  //</editor-fold>

  
  //<editor-fold desc="Save/Restore State">
  @Override
  public void onSaveInstanceState( Bundle outState ) {
    super.onSaveInstanceState( outState );
    // Saved under "CaptionState", which onCreate and onRestoreInstanceState read back with true as
    // the default.
    if (outState != null)
      outState.putBoolean( "CaptionState", captionsVisible );
  }

  @Override
  protected void onRestoreInstanceState( Bundle savedInstanceState ) {
    // Sets the flag before the superclass restores its state.
    if (savedInstanceState != null)
      captionsVisible = savedInstanceState.getBoolean( "CaptionState", true );
    super.onRestoreInstanceState( savedInstanceState );
  }
  //</editor-fold> 

  
  //<editor-fold desc="Start/Stop/Pause/Resume">
  @Override
  public void onStart() {
    // These lifecycle overrides only forward to the superclass.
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
  //</editor-fold>
  //</editor-fold>
}
