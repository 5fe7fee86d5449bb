/*
 * Shows the photos bundled as app assets in a swipeable pager, listed by string-array resources,
 * and lets the user toggle captions, share the current photo or set it as wallpaper.
 * PhotoPagerAdapter builds one PhotoViewerFragment per file entry and keeps weak references to
 * live fragments, which the page listener and the caption toggle use to push the shared
 * captionState into pages. Sharing copies the asset into internal storage and sends it through a
 * FileProvider URI. Setting a wallpaper first passes a storage-permission check, then either
 * streams the asset into WallpaperManager or saves a copy under Pictures, registers it with
 * MediaStore and offers an attach-data chooser. A wallpaper-change receiver, registered in
 * onCreate and unregistered in onDestroy, shows a success toast only while wallpaperPending is
 * set.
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
import android.content.res.AssetManager;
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

public class Gallery197471_Content extends MivorioActivity implements ViewPager.OnPageChangeListener
{
	/**
	 * Created in onCreate; onOptionsItemSelected also reads its fragmentRefs map directly to reach
	 * live pages.
	 */
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager pager;
	int pendingIndex = -1;

	/**
	 * Set to 2 by ensureStoragePermission and used as the request code from the rationale dialog;
	 * onRequestPermissionsResult acts only on code 2.
	 */
	private int permissionRequestCode;

	// When true, the pager opens at the index passed in the intent extras.
	private boolean honorIntentIndex = true;

	/**
	 * On unless the build flag disables wallpapers; it gates the options item, the context-menu
	 * entry and both wallpaper paths.
	 */
	private boolean wallpaperEnabled = true && !BuildFlags.isWallpaperDisabled();
	/**
	 * Checked before building share intents and before adding share entries to either menu.
	 */
	private boolean shareEnabled = true;
	/**
	 * Seeds captionState on a fresh start, and when false the captions item is removed from the
	 * options menu.
	 */
	private boolean captionsEnabled = true;

	/**
	 * This flag is handed to every fragment, both when it is created and through setCaptionVisible.
	 * It is saved under "CaptionState".
	 */
	boolean captionState = captionsEnabled;

	/**
	 * Static, so one helper serves every instance of this activity.
	 */
	private static ActivityHelper activityHelper = new ActivityHelper();

	@Override
	protected boolean isParentReachable()
	{
		return activityHelper.isParentReachable(this, "material");
	}

	@Override
	protected int getDetailOverridesResId()
	{
		// Swaps the two unpinned detail styles for their pinned counterparts, e.g. UnpinnedNoImage
		// becomes PinnedNoImage; any other style id passes through unchanged.
		int returnedResId = super.getDetailOverridesResId();
		if (returnedResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			returnedResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		else if (returnedResId == R.style.DetailOverrides_UnpinnedNoImage) {
			returnedResId = R.style.DetailOverrides_PinnedNoImage;
		}
		return returnedResId;
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity()
	{
		return true;
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery197471_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo";
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.photo_main);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery197471_activity_title);

		if (savedInstanceState != null)
		{
			// A restored bundle wins over the default; if the key is missing, captions default to
			// shown.
			captionState = savedInstanceState.getBoolean("CaptionState", true);
		}
		else
		{
			captionState = captionsEnabled;
		}

		// Assigned before the adapter exists so fragments built by getItem receive this cache
		// rather than null.
		bitmapCache = BitmapCache.getInstance(this);

		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

		// load the photos to an horizontal pager 
		pager = findViewById(R.id.pager);
		
		// 16 dp converted to pixels for the screen density, e.g. 32 px at density 2.0.
		int marginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		pager.setPageMargin(marginPx);

		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);

		// Optionally start at an index sent by the intent.
		if (honorIntentIndex)
		{
			// Missing extras and a missing "index_position" both leave -1, so the pager stays on
			// page 0; a given index is jumped to without animation.
			Intent intent = getIntent();
			Bundle extras = intent.getExtras();
			int intentIndex = -1;
			if (extras != null) {
				intentIndex = extras.getInt("index_position", -1);
			}

			if (intentIndex != -1)
			{
				pager.setCurrentItem(intentIndex, false);
			}
		}

		LinearLayout adLayout = findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, adLayout, AdConfig.CONTENT);
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public void onDelayedAdLoad()
	{
		// The base class signals a delayed ad load, so the content ad is loaded again into the
		// same layout as in onCreate.
		super.onDelayedAdLoad();
		LinearLayout adLayout = findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, adLayout, AdConfig.CONTENT);
	}

	final class WallpaperChangedReceiver extends BroadcastReceiver 
	{
		@Override
		public final void onReceive(Context context, Intent intent) 
		{
			// The flag is cleared after the toast, so later wallpaper changes made elsewhere do
			// not show it again.
			if (wallpaperPending) 
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();

	/**
	 * Copies the asset at index into the app's files directory under a name made of the current
	 * milliseconds plus the asset's extension, then returns an ACTION_SEND intent that carries a
	 * FileProvider content URI with a read grant. Returns null when sharing is off, the index has
	 * no asset, or any exception occurs during the copy or the URI lookup.
	 */
	private Intent createShareIntent(int index)
	{
		if (shareEnabled)
		{
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/*");

			String photoAssetPath = getPhotoAssetPath(index);
			if (photoAssetPath != "") {
				// The extension, e.g. ".png", carries over to the shared copy; a name without a dot
				// has none.
				String extension =  photoAssetPath.lastIndexOf(".") < 0 ? "" : photoAssetPath.substring(photoAssetPath.lastIndexOf("."));
				String newFileName = System.currentTimeMillis() + extension;

				File dest = new File(getFilesDir(), newFileName);
				InputStream in = null;
				FileOutputStream fileOutputStream = null;
				try {
					in = getAssets().open(photoAssetPath);
					byte[] buffer = new byte[1024];
					fileOutputStream = new FileOutputStream(dest);
					while (true) {
						int read = in.read(buffer, 0, buffer.length);
						// A read of 0 or -1 ends the copy.
						if (read <= 0) {
							break;
						}
						fileOutputStream.write(buffer, 0, read);
					}
					fileOutputStream.close();
					in.close();

					// FileProvider resolves only authorities and paths declared for it; this one
					// is the package name plus ".provider", and the file sits under getFilesDir.
					Uri uri = android.support.v4.content.FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", dest);

					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

					shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
					return shareIntent;
				} catch (Exception e2) {
					return null;
				} finally {
					try {
						if (in != null) {
							in.close();
						}
						if (fileOutputStream != null) {
							fileOutputStream.close();
						}
					} catch (IOException ignored) {
					}
				}
			}
		}

		return null;
	}

	/**
	 * Wraps the share intent in a system chooser titled from share_using; a null share intent
	 * passes through as null.
	 */
	private Intent createShareChooser(int index)
	{
		if (shareEnabled)
		{
			Intent shareIntent = createShareIntent(index);
			if (shareIntent != null) {
				return Intent.createChooser(shareIntent, getString(R.string.share_using));
			}
		}
		
		return null;
		
	}

	// Returns the photo asset path from the specified index. Returns "" if not found.
	private String getPhotoAssetPath(int index)
	{
		Resources res = getResources();
		String [] files = res.getStringArray(R.array.Gallery197471_photo_files);
				
		if (index >= 0 && index < files.length)
		{
			String fileName = files[index];
			if (!"".equals(fileName))
			{
				return "Gallery197471" + "/" + "gallery_6" + "/" + fileName;
			}
		}
		
		return "";
	}

	/**
	 * Gets the fragment at fragmentIndex through the adapter's instantiateItem, which also
	 * refreshes that position in fragmentRefs. Indices outside 0..count-1 do nothing, so position
	 * + 1 on the last page is ignored.
	 */
	private void setFragmentCaptions(int fragmentIndex, boolean visible, boolean animate)
	{
		if (fragmentIndex >= 0 && fragmentIndex < pagerAdapter.getCount())
		{
			PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, fragmentIndex);
			if (fragment != null)
			{
				fragment.setCaptionVisible(visible, animate);
			}
		}		
	}

	/**
	 * Set just before WallpaperManager.setStream, cleared on IOException or when the receiver
	 * reports the change.
	 */
	private boolean wallpaperPending = false;

	@Override
	public final void onPageScrollStateChanged(int state) 
	{
		
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
	{
		// While dragging, the page at position and the one to its right can both be on screen, so
		// both get the current caption state without animation.
		setFragmentCaptions(position, captionState, false);
		setFragmentCaptions(position + 1, captionState, false);
	}

	@Override
	public final void onPageSelected(int position) 
	{
		pager.currentTarget = null;
		setFragmentCaptions(position, captionState, false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{		
		MenuInflater inflater = getMenuInflater();
		// Captions and wallpaper come from the XML menu and are removed when disabled; share is
		// added in code as an always-shown action with an icon.
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);

		if (menu != null)
		{
			if (captionsEnabled == false)
			{
				menu.removeItem(R.id.captions);
			}
	
			if (wallpaperEnabled == false)
			{
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		if (shareEnabled) 
		{
			MenuItem mi = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if (mi != null)
			{
				mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			
				if (mi != null)
				{
					mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					mi.setIcon(R.drawable.ic_share_black_24dp);
				}
			
			}
		}
		
		return super.onCreateOptionsMenu(menu);		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		final int itemId = item.getItemId();

		switch(itemId)
		{
			case R.id.captions:
				{
					// The visible page animates the change. The loop then updates the other pages
					// through fragmentRefs only, so it never creates fragments; pages built later
					// get the new value from getItem through captionState.
					captionState = !captionState;

					int currentPosition = pager.getCurrentItem();
					setFragmentCaptions(currentPosition, captionState, true);

					for (int i = 0; i < pagerAdapter.getCount(); i++)
					{
						// Only update fragments that are still alive; don't create new ones.
						Fragment cachedFragment = null;
						WeakReference<Fragment> weakRef = pagerAdapter.fragmentRefs.get(i);
						if (weakRef != null)
						{
							cachedFragment = weakRef.get();
						}
						PhotoViewerFragment fragment = (PhotoViewerFragment)cachedFragment;
						if (i != currentPosition && fragment != null)
						{
							fragment.setCaptionVisible(captionState, false);
						}
					}

					return true;
				}

			case R.id.set_as_wallpaper:
				{
					// Wallpaper always goes through the permission check, which applies the
					// current page once permission is held.
					ensureStoragePermission();
				}
				return true;

			case R.id.share:
				{
					// Shares the page currently shown; a null chooser (sharing off or copy failed)
					// starts nothing.
					int position = pager.getCurrentItem();
					Intent chooser = createShareChooser(position);
					if (chooser != null)
					{
						startActivity(chooser);
					}
				}
				return true;

			default:
				return super.onOptionsItemSelected(item); 
		}
	}

	private void ensureStoragePermission()
	{
		permissionRequestCode = 2;

		// Three outcomes: already granted applies the wallpaper now; if a rationale is due, a
		// dialog asks first and OK sends the request; otherwise the request goes out directly. In
		// the last two cases onRequestPermissionsResult applies the wallpaper later.
		if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(
					this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which)
					{
						if (which == DialogInterface.BUTTON_POSITIVE)
						{
							ActivityCompat.requestPermissions(Gallery197471_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
						}
					}
				});
				return;
			}

			ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
			return;
		}

		applyWallpaper(pager.getCurrentItem());
	}

	private void showConfirmDialog(String message, DialogInterface.OnClickListener listener)
	{
		// One listener serves both buttons; its caller tells them apart by the which argument.
		new android.support.v7.app.AlertDialog.Builder(this)
		.setMessage(message)
		.setPositiveButton(android.R.string.ok, listener)
		.setNegativeButton(android.R.string.cancel, listener)
		.create().show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode) {
			case 2: {
				// An empty grantResults array counts as not granted, and a denial does nothing
				// further.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					applyWallpaper(pager.getCurrentItem());
				}
			}
			break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		// Entries are told apart by group id, 1 for wallpaper and 3 for share, with every item id
		// 0; onContextItemSelected switches on the same group ids.
		menu.setHeaderTitle(R.string.photo_context_menu_title);

		if (wallpaperEnabled) {
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}

		if (shareEnabled)
		{
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// Acts on the page currently shown in the pager. Group 2 is consumed with no action, and
		// unknown groups go to the base class.
		int tappedIndex = pager.getCurrentItem();
		if (tappedIndex != -1)
		{
			switch (item.getGroupId())
			{
				case 1:
					{
						if (wallpaperEnabled) {
							ensureStoragePermission();
						}
						return true;
					}
				case 2:
					{
						return true;
					}
				case 3:
					{
						if (shareEnabled) {
							Intent intent = createShareChooser(tappedIndex);
							if (intent != null)
							{
								startActivity(intent);
							}
						}
						return true;
					}
				default:
					return super.onContextItemSelected(item);
			}
		}
		else
		{
			 return super.onContextItemSelected(item);
		}
	}

	/**
	 * Created in onCreate and passed to each fragment by getItem.
	 */
	private BitmapCache bitmapCache = null;

	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
		/**
		 * Keyed by page position and weak, so the map never keeps a destroyed fragment alive.
		 * destroyItem clears the reference but keeps the key, so a lookup can return a reference
		 * whose get() is null.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public final int getCount() 
		{
			// The file array alone sets the page count; getItem indexes the title and caption
			// arrays by the same position, so they need at least as many entries or it throws.
			return getResources().getStringArray(R.array.Gallery197471_photo_files).length;
		}

		// Returns the item to show in the pager
		@Override
		public final Fragment getItem(int position) 
		{
			Resources res = getResources();
			if (res != null)
			{
				String [] photoFiles = res.getStringArray(R.array.Gallery197471_photo_files);
				String [] photoTitles = res.getStringArray(R.array.Gallery197471_photo_titles);
				String [] photoCaptions = res.getStringArray(R.array.Gallery197471_photo_captions);

				if (photoFiles != null && photoTitles != null && photoCaptions != null)
				{
					// Built the same way as getPhotoAssetPath, but a blank file entry still yields
					// a path here.
					String imageAsset = "Gallery197471" + "/" + "gallery_6" + "/" + photoFiles[position];
					return PhotoViewerFragment.newInstance(imageAsset, photoTitles[position], photoCaptions[position], captionState, bitmapCache);
				}
			}

			return null;
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object)
		{
			super.destroyItem(container,  position,  object);

			WeakReference<Fragment> weakRef = fragmentRefs.get(position);
			if (weakRef != null)
			{
				weakRef.clear();
			}
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position)
		{
			// The old reference is cleared before being replaced, leaving one entry per position.
			Object objectReference = super.instantiateItem(container, position);
			if (objectReference != null)
			{
				PhotoViewerFragment fragmentReference = (PhotoViewerFragment)objectReference;
				
				WeakReference<Fragment> weakRef = fragmentRefs.get(position);
				if (weakRef != null)
				{
					weakRef.clear();
				}
				
				fragmentRefs.put(position, new WeakReference<Fragment>(fragmentReference));
			}

			return objectReference;
		}
	}


	/**
	 * The direct WallpaperManager path runs only below GINGERBREAD, and only when the helper does
	 * not prefer a chooser; every other case uses setWallpaperViaIntent. The
	 * getActivityTitleForAnalytics calls' results are discarded.
	 */
	private void applyWallpaper(int index)
	{
		if (wallpaperEnabled)
		{
			if ((android.os.Build.VERSION.SDK_INT) < android.os.Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.prefersChooser())
			{
				String photoAssetPath = getPhotoAssetPath(index);
				if (photoAssetPath != "") {
					try 
					{
						wallpaperPending = true;
	
						Resources res = getResources();
						AssetManager assetManager = res.getAssets();
						InputStream bitmapInputStream = assetManager.open(photoAssetPath);
	
						WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
						try {
							wallpaperManager.setStream(bitmapInputStream);
						} finally {
							bitmapInputStream.close();
						}

						getActivityTitleForAnalytics();
					} 
					catch (IOException e1) 
					{
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
			else
			{
				setWallpaperViaIntent(index);
			}
		}
	}

	/**
	 * Saves a copy under Pictures, looks up or creates its MediaStore row and offers an
	 * ACTION_ATTACH_DATA chooser in a new task. If no activity can take it, the helper's fallback
	 * picker opens if there is one; otherwise the asset is streamed into WallpaperManager as in
	 * applyWallpaper. A null MediaStore URI ends the method with nothing shown.
	 */
	private void setWallpaperViaIntent(int index)
	{
		if (wallpaperEnabled)
		{
			String photoAssetPath = getPhotoAssetPath(index);
			if (photoAssetPath != "")
			{
				Uri savedImageUri = savePhotoToPictures(index, wallpaperEnabled);
				File savedFile = new File(savedImageUri.getPath());
				Uri mediaStoreUri = getMediaStoreUri(this, savedFile);			
				if (mediaStoreUri != null)
				{
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(mediaStoreUri, "image/*");
					intent.putExtra("mimeType", "image/*");
					// The grants let the chosen app open the MediaStore URI.
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
					chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
					getActivityTitleForAnalytics();
					
					try {
						startActivity(chooser);
					} catch (ActivityNotFoundException e2) {
						if (WallpaperHelper.hasFallbackPicker())
						{
							WallpaperHelper.openFallbackPicker(this);
						}
						else
						{
							try 
							{
								if (photoAssetPath != "")
								{
									wallpaperPending = true;
				
									Resources res = getResources();
									AssetManager assetManager = res.getAssets();
									InputStream bitmapInputStream = assetManager.open(photoAssetPath);
				
									WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
									try {
										wallpaperManager.setStream(bitmapInputStream);
									} finally {
										bitmapInputStream.close();
									}
				
									getActivityTitleForAnalytics();	
								}
							}
							catch (IOException ex2) 
							{
								wallpaperPending = false;
								Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
							} catch (NullPointerException ex3) {

							}
						}
					}
				}
			}
		}
	}


    /**
     * Looks for a row whose DATA column equals the file's absolute path and returns the content
     * URI with its id appended, e.g. id 42 gives EXTERNAL_CONTENT_URI plus "/42". With no row and
     * an existing file it inserts a row holding only the path and returns the new URI; otherwise
     * it returns null. The cursor is closed on every path.
     */
    private static Uri getMediaStoreUri(Context context, File imageFile) 
    {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
        		MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);

        try {
            if (cursor != null && cursor.moveToFirst()) 
            {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
            } 
            else 
            {
                if (imageFile.exists()) 
                {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, filePath);

                    return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                } 
                else 
                {
                    return null;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

	// Saves one of the built-in photos to the public Pictures folder and returns its file URI.
	private Uri savePhotoToPictures(int index, boolean isWallpaper)
	{
		String photoAssetPath = getPhotoAssetPath(index);
		if (photoAssetPath != "")
		{
			Uri assetUri = Uri.parse(photoAssetPath);

			if (assetUri != null)
			{
				String filename = assetUri.getLastPathSegment();

				String extension = filename.lastIndexOf(".") < 0 ? "" : filename.substring(filename.lastIndexOf("."));
				String bareFileName = "image";

				// Wallpaper saves use the bare name "wallpaper" plus the asset's extension, e.g.
				// "x/y/sky.png" is saved first as "wallpaper.png", then "wallpaper1.png" and so
				// on.
				if (isWallpaper)
				{
					bareFileName = "wallpaper";
					if (filename != null && !"".equals(filename))
					{
						extension = filename.lastIndexOf(".") < 0 ? "" : filename.substring(filename.lastIndexOf("."));
					}
					else
					{
						extension = ".jpg";
					}
				}
				else
				{
					if (filename != null && !"".equals(filename))
					{
						bareFileName = filename;
					}
					else
					{
						extension = ".jpg";
					}
				}

				File externalDir;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				{
					externalDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Black Wallpapers HD");
				}
				else
				{
					externalDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Black Wallpapers HD");
				}

				// Created on demand so the first save on a device has a folder to write into.
				if (!externalDir.exists())
				{
					externalDir.mkdirs();
				}

				String savedImageFilename = externalDir.getAbsolutePath();
				if (savedImageFilename != null)
				{
					savedImageFilename = uniqueFileUri(savedImageFilename, bareFileName, extension);
				}
				Uri savedImageUri = null;
				File savedFile = null;
				if (savedImageFilename != null)
				{
					savedImageUri = Uri.parse(savedImageFilename);
					if(savedImageUri!=null)
					{
						savedFile = new File(savedImageUri.getPath());
					}
				}

				if (savedFile != null)
				{
					try
					{
						// openFd only works for assets stored uncompressed in the APK. Otherwise
						// it throws, and the IOException is logged and shown.
						copyAssetToFile(getResources().getAssets().openFd(photoAssetPath), savedFile);
						
						// Asks the media scanner to index the new file so MediaStore and gallery
						// apps can find it.
						Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, savedImageUri);
						sendBroadcast(mediaScannerIntent);
					}
					catch (IOException ex)
					{
						ex.printStackTrace();
						savedFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}

				return savedImageUri;
			}
		}

		return null;
	}

	// Returns a unique filename by appending a number to the filename if necessary.
	private static String uniqueFileUri(String directory, String filename, String extension)
	{
		String savedImageFilename = filename + extension;

		File savedFile = new File(directory, savedImageFilename);
		int suffix = 0;
		while(savedFile.exists())
		{
			suffix += 1;
			savedImageFilename = filename + suffix + extension;
			savedFile = new File(directory, savedImageFilename);
		}

		savedImageFilename = "file://" + directory + File.separator + savedImageFilename;
		return savedImageFilename;
	}

	/**
	 * Copies through an 8 KB buffer until read returns -1. The return inside the loop still runs
	 * the finally block, whose close of the buffered output stream flushes the last bytes.
	 * IOExceptions from copying or closing are printed and rethrown to the caller.
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetFD, File dst) throws IOException 
	{
		InputStream in = null;
		OutputStream out = null;
		try {
			byte[] buffer = new byte[8192];
			in = new BufferedInputStream(assetFD.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(dst));
			while (true) {
				int read = in.read(buffer);
				if (read != -1) {
					out.write(buffer, 0, read);
				} else {
					return;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e2) {
				e2.printStackTrace();
				throw e2;
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		// Always call the superclass so it can save the view hierarchy state
		super.onSaveInstanceState(outState);

		if (outState != null)
		{
			// Persists the caption toggle so it survives recreation such as rotation; onCreate and
			// onRestoreInstanceState read it back.
			outState.putBoolean("CaptionState", captionState);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		if (savedInstanceState != null)
		{
			// Reads the same key as onCreate with the same default of true, so both restore points
			// agree.
			captionState = savedInstanceState.getBoolean("CaptionState", true);
		}
		
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
}
