/*
 * Shows a swipeable gallery of photos bundled as assets, with titles and captions taken from
 * parallel string arrays, and lets the user share a photo or set it as wallpaper. A
 * FragmentStatePagerAdapter builds one viewer fragment per page, and all of them share one bitmap
 * cache; the adapter keeps weak references to live fragments so that a caption toggle can reach
 * every page on screen, while page-change callbacks reapply the shared caption flag as pages
 * scroll in. Sharing copies the asset into private storage and hands it out through a FileProvider
 * URI. Wallpaper first needs storage write permission, then either saves a copy to the public
 * Pictures folder and offers an attach-data chooser, or streams the asset straight to
 * WallpaperManager. A receiver registered in onCreate and removed in onDestroy confirms a direct
 * wallpaper set.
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
import android.support.v4.content.ContextCompat;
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

public class Gallery197352_Content extends MivorioActivity implements ViewPager.OnPageChangeListener  {

	// Static to persist across device orientation changes etc...
	private static ActivityHelper activityHelper = new ActivityHelper();

	@Override
	protected boolean isParentReachable() {
		// Parent reachability is delegated to the shared static helper with a fixed key.
		return activityHelper.isParentReachable(this, "material");
	}

	@Override
	protected int getDetailOverridesResId() {
		// The base class's two unpinned detail styles are swapped for their pinned counterparts,
		// keeping the with-image or no-image choice; any other style passes through unchanged.
		int overridesRes = super.getDetailOverridesResId();
		if (overridesRes == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			overridesRes = R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		else if (overridesRes == R.style.DetailOverrides_UnpinnedNoImage) {
			overridesRes = R.style.DetailOverrides_PinnedNoImage;
		}
		return overridesRes;
	}

	// Returns the class names of the parent activity hierarchy.
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery197352_activity_title);
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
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
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	int pendingIndex = -1;

	/**
	 * When true, onCreate opens the pager at the page given by the "index_position" intent extra.
	 */
	private boolean useIntentPosition = true;
	/**
	 * Gates the options menu item, the context menu entry and both wallpaper paths.
	 */
	private boolean wallpaperEnabled = !BuildFlags.isWallpaperDisabled();
	private boolean shareEnabled = true;
	private boolean captionsEnabled = true;
	/**
	 * Set to 2 before each permission request; onRequestPermissionsResult compares against the
	 * literal 2, so the two values must stay equal.
	 */
	private int storageRequestCode;

	@Override
	public void onCreate(Bundle savedInstanceState)    {

		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery197352_activity_title);

		// A rotation or process restart restores the caption flag, which defaults to shown; a
		// fresh launch starts from captionsEnabled.
		if (savedInstanceState != null) {
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		else {
			captionsVisible = captionsEnabled;
		}

		// The cache has to exist before the adapter is built, because getItem passes it to every
		// fragment it creates.
		bitmapCache = BitmapCache.getInstance(this);

		// The receiver is unregistered in onDestroy; the pair must stay balanced, because
		// unregistering a receiver that was never registered throws IllegalArgumentException.
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = findViewById(R.id.pager);
		// Converts 16dp to pixels for the current screen density, e.g. 32px at density 2.0.
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		pager.setAdapter(pagerAdapter);
		// Page callbacks reapply caption state, so the listener must be in place before the user
		// can swipe.
		pager.setOnPageChangeListener(this);

		if (useIntentPosition) {
			Bundle bundle = getIntent().getExtras();
			int index = -1;
			if (bundle != null ) {
				index = bundle.getInt("index_position", -1);
			}
			// A missing extra leaves index at -1 and the pager on page 0; passing false jumps
			// without a scroll animation.
			if (index != -1) {
				// Scroll immediately
				pager.setCurrentItem(index, false);
			}
		}

		
		// Ad Code
		LinearLayout adLayout = findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, adLayout, AdConfig.CONTENT);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public void onDelayedAdLoad() {
		// Ad Code
		super.onDelayedAdLoad();
		LinearLayout adLayout = findViewById(R.id.contentAdLayout);
		// Loads the ad into the same container as onCreate when the base class asks for a delayed
		// load.
		AdLoader.loadAd(this, adLayout, AdConfig.CONTENT);
	}

	/**
	 * Copies the page's asset into the app's private files directory, wraps it in a FileProvider
	 * content URI with a read grant, and returns an ACTION_SEND intent. It returns null when
	 * sharing is off, the position has no asset, or any step throws.
	 */
	private Intent createShareIntent(int currentItem) {

		// If not configured to share return null;
		if (!shareEnabled) {
			return null;
		}

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("image/*");

		String assetPath = getPhotoAssetPath(currentItem);
		if (assetPath!="") {

			// The extension keeps the dot, e.g. "a.png" gives ".png"; a name without a dot has
			// none.
			String ext = assetPath.lastIndexOf(".") < 0 ? "" : assetPath.substring(assetPath.lastIndexOf("."));
			// The name is the current time in milliseconds plus the asset's extension, e.g.
			// "<millis>.jpg", so repeated shares get separate files; nothing here deletes them
			// afterwards.
			String filename = System.currentTimeMillis() + ext;

			File file = new File(getFilesDir(), filename);

			InputStream is = null;
			FileOutputStream fos = null;
			try {

				is = getAssets().open(assetPath);

				byte[] buffer = new byte[1024];
				fos = new FileOutputStream(file);
				int length = 0;
				// The loop ends when read returns 0 or -1.
				while((length = is.read(buffer, 0, buffer.length)) > 0) {
					fos.write(buffer, 0, length);
				}
				// The streams are also closed in finally; closing an already closed stream again
				// has no effect.
				fos.close();
				is.close();

				// The authority is the package name plus ".provider". getUriForFile throws if no
				// matching provider covers this file, and the catch turns that into a null result.
				Uri uri = android.support.v4.content.FileProvider.getUriForFile(getApplicationContext(), getPackageName()+".provider", file);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.putExtra(Intent.EXTRA_STREAM, uri);
				return intent;
			}
			catch (Exception e) {
				return null;
			} finally {
				try {
					if (is != null) {
						is.close();
					}
					if (fos != null) {
						fos.close();
					}
				} catch (IOException ignored) {
				}
			}
		}

	    return null;
	}

	/**
	 * Wraps the share intent in a titled chooser; a null share intent passes through as null.
	 */
	private Intent createShareChooser(int currentItem) {

		// If not configured to share return null;
		if (!shareEnabled) {
			return null;
		}

		// Create share intent
        Intent shareIntent = createShareIntent(currentItem);
        if (shareIntent != null) {
			// create chooser dialog using share intent
			shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
        }
		return shareIntent;
	}

	/**
	 * Returns "" when the position is out of range or its array entry is blank, e.g. position 0
	 * with entry "a.jpg" gives "Gallery197352/gallery_1/a.jpg". Callers treat "" as having no
	 * photo.
	 */
	private String getPhotoAssetPath(int position) {
		String fileName = "";
		String[] photoFiles = getResources().getStringArray(R.array.Gallery197352_photo_files);
		if (position>=0 && position<photoFiles.length && !"".equals(photoFiles[position]) ) {
			fileName = "Gallery197352/gallery_1/"+photoFiles[position];
		}
		return fileName;
	}

	/**
	 * Runs on every wallpaper change, whatever its source, but only toasts while a direct set from
	 * this activity is pending. Clearing the flag limits it to one toast per set.
	 */
	final class WallpaperSetReceiver extends android.content.BroadcastReceiver {
	    @Override
	    public final void onReceive(android.content.Context context, android.content.Intent intent) {
	    	if (wallpaperPending) { 
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
	    	}
	    }
	}

	/**
	 * A single instance, so the object passed to unregisterReceiver is the one that was
	 * registered.
	 */
	private final android.content.BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager pager;

	/**
	 * Builds pages from the three parallel resource arrays; the page count comes from the file
	 * array alone.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Maps each position to the last fragment instantiated there. The references are weak so
		 * destroyed fragments can be collected; destroyItem clears the reference but keeps the
		 * key.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final int getCount() {
			// NOTE: Assumes there is always a caption, title and file
			return getResources().getStringArray(R.array.Gallery197352_photo_files).length;
		}

		@Override
		public final Fragment getItem(int position) {

			Resources res = getResources();
			if (res != null) {
				// Titles and captions are indexed by the same position as files, so both arrays
				// need at least as many entries as the file array or the indexing throws.
				String[] photoFiles = res.getStringArray(R.array.Gallery197352_photo_files);
				String[] photoTitles = res.getStringArray(R.array.Gallery197352_photo_titles);
				String[] photoCaptions = res.getStringArray(R.array.Gallery197352_photo_captions);
				if (photoFiles != null && photoTitles != null && photoCaptions != null) {

					// Each new fragment starts with the current caption flag, so pages created
					// after a toggle already match it.
					return PhotoViewerFragment.newInstance(
							"Gallery197352/gallery_1/" + photoFiles[position],
						photoTitles[position],
							photoCaptions[position],
						captionsVisible,
						bitmapCache);

				}
			}

			// Null is returned only when resources or one of the arrays are unavailable.
			return null;
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			// Clearing the weak reference after the base class removes the fragment makes the
			// caption toggle loop skip this position.
			super.destroyItem(container, position, object);
			WeakReference<Fragment> fragmentReference = fragmentCache.get(position);
			if (fragmentReference != null) {
				fragmentReference.clear();
			}
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			// FragmentStatePagerAdapter returns the fragment already held for this position, or
			// creates one through getItem; either way the cache entry is replaced with a fresh
			// weak reference.
			Object object = super.instantiateItem(container, position);
			if (object != null) {
				PhotoViewerFragment fragment = (PhotoViewerFragment) object;
				WeakReference<Fragment> fragmentReference = fragmentCache.get(position);
				if (fragmentReference != null) {
					fragmentReference.clear();
				}
				fragmentCache.put(position, new WeakReference<Fragment>(fragment));
			}
			return object;
		}

	}

	/**
	 * Looks up, or creates, the fragment at the position through the adapter and sets its caption
	 * visibility. The bounds check makes a call with a position past the last page do nothing.
	 */
	private void applyCaptionState(int viewPosition, boolean captionsVisible, boolean fadeIfChanged) {
		if (viewPosition >= 0 && viewPosition < pagerAdapter.getCount()) {
			PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, viewPosition);
			if (fragment != null) {
				fragment.setCaptionVisible(captionsVisible, fadeIfChanged);
			}
		}
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// During a drag, position is the left page and position+1 is the page coming in. Dragging
		// from page 3 toward 4 updates both, without fading.
		applyCaptionState(position, captionsVisible, false);
		applyCaptionState(position+1, captionsVisible, false);

	}
	@Override
	public final void onPageScrollStateChanged(int state) {
	}


	@Override
	public final void onPageSelected(int position) {
		// Each newly selected page clears the pager's currentTarget before its caption state is
		// reapplied.
		pager.currentTarget = null;
		applyCaptionState(position, captionsVisible, false);
	}

	// Holds the state between pages
	private boolean captionsVisible = captionsEnabled;
	// For efficiency every fragment is using the same bitmap cache created here
	private BitmapCache bitmapCache = null;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuItem menuItem;

		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

		// The captions and wallpaper items come from the inflated menu and are removed when those
		// features are off.
		if (menu!=null) {
			if (!captionsEnabled) {
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		// If configured to share add a share menu item..
		if (shareEnabled) {
			
			// Create menu item to show in action bar
			menuItem = menu.add(
					Menu.NONE,
					R.id.share,
					Menu.NONE,
					R.string.options_menu_share);
			
			if (menuItem != null) {
				
				menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				
				if (menuItem != null) {

					menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					menuItem.setIcon(R.drawable.ic_share_black_24dp);

                }
			}
		    
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle normal options menu selections
		switch (item.getItemId()) {
			case R.id.share:
				// Shares the page now on screen; a null chooser does nothing, but the selection
				// still counts as handled.
				Intent shareChooser = createShareChooser(pager.getCurrentItem());
				if (shareChooser != null) {
					startActivity(shareChooser);
				}
				return true;
			case R.id.set_as_wallpaper:
				setWallpaperWithPermission();
				return true;

			case R.id.captions:

				// Toggle captionsVisible state
				captionsVisible = !captionsVisible;
			
				// Fade the captions on the current viewer
				int currentItem = pager.getCurrentItem();
				// Only the visible page fades; the loop below switches the other live pages
				// instantly.
				applyCaptionState(currentItem, captionsVisible, true);
				
			   	// Walks every position, but only those with a live, uncleared weak reference are
			   	// updated.
			   	for (int i=0; i<pagerAdapter.getCount(); i++) {

					WeakReference<Fragment> fragmentReference = pagerAdapter.fragmentCache.get(i);
					Fragment fragment = null;
					if (fragmentReference != null) {
						fragment = fragmentReference.get();
					}
					if (i != currentItem) {
						if (fragment != null) {
							((PhotoViewerFragment) fragment).setCaptionVisible(captionsVisible, false);
						}
					}
			   	}

				return true;

		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Follows one of three paths: with permission granted it sets the wallpaper now; after an
	 * earlier denial it shows a rationale dialog whose OK button requests the permission;
	 * otherwise it requests the permission directly. The outcome of a request arrives in
	 * onRequestPermissionsResult.
	 */
	private void setWallpaperWithPermission() {
		final DialogInterface.OnClickListener permissionGrantedListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The same listener serves both dialog buttons, and only the positive one issues
				// the request, so Cancel just closes the dialog.
				if (which == DialogInterface.BUTTON_POSITIVE) {
					ActivityCompat.requestPermissions(Gallery197352_Content.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, storageRequestCode);
				}
			}
		};

		// Must be set before either request call below.
		storageRequestCode = 2;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {

			// Provide an additional rationale to the user. This would happen if the user denied the
			// request previously, but didn't check the "Don't ask again" checkbox.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

				String rationaleString = getString(R.string.file_save_permission_request);
				showPermissionRationale(rationaleString, permissionGrantedListener);
			}
			else {

				ActivityCompat.requestPermissions(
						this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						storageRequestCode);
			}
		}
		else {
			// Permission is already available, set the wallpaper.
			setWallpaperFromAssets(pager.getCurrentItem());
		}

	}

	/**
	 * Both buttons share the given listener, which tells them apart by the which argument.
	 */
	private void showPermissionRationale(String rationaleString, DialogInterface.OnClickListener permissionGrantedListener) {
		// Display a dialog with rationale.
		android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(this);

		alert.setMessage(rationaleString)
				.setPositiveButton(android.R.string.ok, permissionGrantedListener)
				.setNegativeButton(android.R.string.cancel, permissionGrantedListener)
				.create()
				.show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)  {
		// A denial or an empty result (a cancelled request) ends silently; results for other codes
		// go to the base class.
		if ( requestCode == 2) {
			// The received result for the storage permission request.
			// Check if the only required permission has been granted
			if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				setWallpaperFromAssets(pager.getCurrentItem());
			}
		}
		else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Actions are told apart by group id (1 for wallpaper, 3 for share); every item id is 0,
		// so onContextItemSelected switches on the group.
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled) {
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Get the currently select item to perform the action on
		int i = pager.getCurrentItem();

		// With no current page, the base class handles the item.
		if (i == -1) {
			return super.onContextItemSelected(item);
		}

		switch (item.getGroupId()) {
		case 3: // Share
				if (shareEnabled) {
					Intent shareChooser = createShareChooser(i);
					if (shareChooser != null) {
						startActivity(shareChooser);
					}
				}
				break;
		// Group 2 is consumed with no action.
		case 2:
			break;
			
		case 1: // Set as wallpaper
			if (wallpaperEnabled) {
				setWallpaperWithPermission();
			}
			break;
		default:
			// Unknown groups go to the base class.
			return super.onContextItemSelected(item);
		} 

		return true;
	}

	// Set while a wallpaper change is pending so the receiver can confirm it.
	private boolean wallpaperPending = false;

	/**
	 * On GINGERBREAD or later, or when WallpaperHelper prefers a chooser, the intent path is used;
	 * otherwise the asset is streamed straight to WallpaperManager.
	 */
	private void setWallpaperFromAssets(int position) {

		if (!wallpaperEnabled) {
			return;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.prefersChooser()) {
			setWallpaperViaIntent(position);
			return;
		}

		String fileName = getPhotoAssetPath(position);
        if (fileName!="") {
	        try {

	        	// Set before setStream, so the broadcast the change triggers finds it true.
	        	wallpaperPending = true;
	        	InputStream stream = getResources().getAssets().open(fileName);
                try {
                    WallpaperManager.getInstance(this).setStream(stream);
                } finally {
                    // The asset stream is closed even when setStream throws.
                    stream.close();
                }

				getActivityTitleForAnalytics();
	        } 
	        catch (IOException e) {
				// Clearing the flag on failure stops a later unrelated wallpaper change from
				// showing the success toast.
				wallpaperPending = false;
			    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
	        }
        }
	}

	/**
	 * Saves a copy to public Pictures, finds or inserts its MediaStore row, and launches an
	 * ACTION_ATTACH_DATA chooser with read and write grants on that content URI. If no activity
	 * can handle it, the helper's fallback picker is tried, then a direct set like
	 * setWallpaperFromAssets.
	 */
	private void setWallpaperViaIntent(int position) {

		if (!wallpaperEnabled) {
			return;
		}

		// Get the assets filename path
		String fileName = getPhotoAssetPath(position);
		if (fileName!="") {

			// Get the MediaStore Uri
			Uri uri = savePhotoToPictures(position, wallpaperEnabled);
			Uri mediaStore = findMediaStoreUri(this, new File(uri.getPath()));

			if (mediaStore != null) {
	
				Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
				intent.setDataAndType(mediaStore, "image/*");
				// The "mimeType" extra repeats the type for receivers that read it from extras
				// instead of the intent type.
				intent.putExtra("mimeType", "image/*");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				Intent wallpaperIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));

				// NEW_TASK lets the chooser's target start in its own task.
				wallpaperIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				getActivityTitleForAnalytics();

				try {
					startActivity(wallpaperIntent);
					return;
				}
				catch (ActivityNotFoundException e) {
					if (WallpaperHelper.hasFallbackPicker()) {
						WallpaperHelper.openFallbackPicker(this);
						return;
					}

					// No chooser available, set the wallpaper directly
					try {
						if (fileName != "") {
							try {

								// As in the direct path, pending is set before setStream so the
								// receiver can confirm it.
								wallpaperPending = true;
								InputStream stream = getResources().getAssets().open(fileName);
								try {
									WallpaperManager.getInstance(this).setStream(stream);
								} finally {
									stream.close();
								}

								getActivityTitleForAnalytics();

							} catch (IOException ioException) {
								wallpaperPending = false;
								Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
							}
						}
					}
					catch (NullPointerException nullPointerException) {
						// Ignored
					}
				}
			}
		}
		
	}


	/**
	 * Queries the external image table for the row whose DATA column equals the file's absolute
	 * path; a match with id 42 gives EXTERNAL_CONTENT_URI + "/42". With no row but an existing
	 * file, it inserts a row with that path and returns the inserted URI; otherwise it returns
	 * null. The cursor is closed in finally on every return path.
	 */
	private static Uri findMediaStoreUri(Context context, File imageFile) {

		String filePath = imageFile.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(
			MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
			new String[] { MediaStore.Images.Media._ID },
			MediaStore.Images.Media.DATA + "=? ",
			new String[] { filePath }, null);         

		try {
			if (cursor != null && cursor.moveToFirst()) {         
				int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));         
				return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
			}
			else if (imageFile.exists()) {         
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, filePath);
				return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);     
			}         
			else {         
				return null;      
			}         
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}      


	private Uri savePhotoToPictures(int position, boolean isSetWallpaper) {

		// Get the asset source image details
		String filePath = getPhotoAssetPath(position);
		if (filePath != "") {
			
			Uri assetUri = Uri.parse(filePath);
			if (assetUri != null) {

				// Generate destination filename from the asset name
				String filename = assetUri.getLastPathSegment();
				String filenameExt = filename.lastIndexOf(".") < 0 ? "" : filename.substring(filename.lastIndexOf("."));

				// The wallpaper copy is renamed to "wallpaper" but keeps the asset's extension,
				// e.g. "wallpaper.png"; with no name at all it becomes "wallpaper.jpg".
				if (isSetWallpaper) {
					// Wallpaper image
					if (filename!=null && !"".equals(filename)) {
						filenameExt = filename.lastIndexOf(".") < 0 ? "" : filename.substring(filename.lastIndexOf("."));
						filename = "wallpaper";
					}
					else {
						filename = "wallpaper";
						filenameExt = ".jpg";
					}
				}
				else {
					// Photo image
					if (filename==null || "".equals(filename)) {
						filename = "image";
						filenameExt = ".jpg";
					}
				}

				File filePicturesFolder;
				// FROYO and later use the public Pictures directory; older releases build the same
				// path by hand from the external storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					filePicturesFolder = new File(android.os.Environment.getExternalStoragePublicDirectory(
							android.os.Environment.DIRECTORY_PICTURES), 
							File.separator + "Black Wallpapers HD");
				}
				else {
					filePicturesFolder = new File(
							Environment.getExternalStorageDirectory()+
									File.separator + "Pictures" + 
									File.separator + "Black Wallpapers HD");
				}
				// Get a destination Uri and if success save the image
				if(!filePicturesFolder.exists()) {
					// The mkdirs result is not checked; a folder that cannot be created shows up
					// as an IOException during the copy.
					filePicturesFolder.mkdirs();
				}

				String filePicturesUri = filePicturesFolder.getAbsolutePath();
				if (filePicturesUri != null) {
					filePicturesUri = uniqueFileUri(filePicturesUri, filename, filenameExt);
				}

				// Convert to a File
				Uri photoUri = null;
				File photoFile = null;
				if (filePicturesUri != null) {
					photoUri = Uri.parse(filePicturesUri);
					if (photoUri != null) {
						photoFile = new File(photoUri.getPath());
					}
				}
				if (photoFile != null) {
					
					// Copy the asset into the file
					try {

						AssetFileDescriptor fileDescriptor = getResources().getAssets().openFd(filePath);

						copyAssetToFile(fileDescriptor, photoFile);

						// Ensure MediaStore sees changes
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri));

					} catch (IOException e) {
						e.printStackTrace();
						// Removes the partly written file so a broken copy does not stay in
						// Pictures.
						photoFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
				return photoUri;
			}
		}
		return null;
	}
	
	private static String uniqueFileUri(String filePicturesFolder, String filename, String filenameExt) {

		String newFilename = filename+filenameExt;
		int fixUpCount = 0;
		File newFile = new File(filePicturesFolder, newFilename);
		while (newFile.exists()) {
			++fixUpCount;
			newFilename = filename+fixUpCount+filenameExt;
			newFile = new File(filePicturesFolder, newFilename);
		}
		// Convert to a filename Uri
		return "file://" + filePicturesFolder + File.separator + newFilename;
		
	}

	/**
	 * Copies in 8 KB chunks through buffered streams, logs and rethrows IO errors, and closes both
	 * streams in finally. Closing the output flushes its last buffered bytes, so the file is
	 * complete only after the finally block has run.
	 */
	private static void copyAssetToFile(AssetFileDescriptor fileDescriptor, File dstFile) throws IOException {
	    InputStream in = null;
	    OutputStream out = null;
	    
	    try {
	      
	      byte[] buffer = new byte[8192];
	      
	      in = new BufferedInputStream(fileDescriptor.createInputStream());
	      out = new BufferedOutputStream(new FileOutputStream(dstFile));
	      
	      int noOfBytes = 0;
	      
	      // write the output file
	      while ((noOfBytes = in.read(buffer)) != -1)  {
	        out.write(buffer, 0, noOfBytes);
	      }
	      
	    }
	    catch (IOException e) {
	      e.printStackTrace();
	      throw e;
	    }
	    finally { // Close file IO 
	      try {
	        if (in != null) in.close();
	        if (out != null) out.close();
	      }
	      catch (IOException e) {
	        e.printStackTrace();
	        throw e;
	      }
	    }
	    
	  }
	

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
	    // Save UI state changes to the savedInstanceState.
	    // This bundle will be passed to onCreate if the process is
	    // killed and restarted.		
		if (savedInstanceState != null) {
			// Saved under "CaptionState", the key read back in onCreate and
			// onRestoreInstanceState.
			savedInstanceState.putBoolean("CaptionState", captionsVisible);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		if (savedInstanceState != null) {
			// Runs after onStart and sets the same value onCreate already read from this bundle.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		
		// Always call the superclass so it can restore the view hierarchy
		super.onRestoreInstanceState(savedInstanceState);
	}

    /**
     * These lifecycle overrides and onBackPressed only delegate to the base class.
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
    
}
