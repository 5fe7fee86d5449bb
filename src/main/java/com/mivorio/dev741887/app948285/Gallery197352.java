/*
 * Shows a grid of photo thumbnails whose file names come from a string array resource and whose
 * images are read from the app's assets through a shared bitmap cache. Tapping a thumbnail opens a
 * content activity at that position, and a long press offers set-as-wallpaper and share actions.
 * Setting a wallpaper first checks the external storage permission, keeping the chosen position in
 * pendingItemId across the request. It then either streams the asset straight to WallpaperManager
 * or exports it to public storage and offers a "Set as" chooser. A receiver registered in onCreate
 * and unregistered in onDestroy shows a success toast when a wallpaper change arrives while
 * wallpaperPending is true.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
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

public class Gallery197352 extends MivorioActivity implements PhotoClickListener {
	/**
	 * These are static because the static ThumbnailHolder reads them when it builds context menus;
	 * wallpaperEnabled is fixed once, when the class loads.
	 */
	private static boolean wallpaperEnabled = !BuildFlags.isWallpaperDisabled();
	private static boolean shareEnabled = true;
	
	PhotoAdapter adapter;
	/**
	 * The value -1 means "not yet resolved"; onCreate replaces only that value.
	 */
	int configId = -1;

	private int selectedIndex = -1;
	// Request code used when asking for the storage permission
	int permissionRequestCode;
	// Pending wallpaper position if we're waiting on the permission flow
	private int pendingItemId;
	// True if a wallpaper has been set, but the response has not been received
	private boolean wallpaperPending = false;
	// Broadcast receiver which is used to monitor wallpaper set events
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	/**
	 * A single helper shared by all instances, used only by isParentReachable.
	 */
	private static MivorioActivity.ActivityHelper parentChecker = new MivorioActivity.ActivityHelper();
	
	// LISTS
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	
	// CONFIGURATION-DEPENDENT VALUES
	private int columnWidth = 0;
	private int spanCount = 0;
	/**
	 * 0 gives a vertical list, 1 a grid with spacing decoration, and any other value falls back to
	 * a list.
	 */
	private int layoutType = 1;

	@Override
	protected boolean isParentReachable() {
		// The check is handed to the shared helper with this activity and the fixed key
		// "material".
		return parentChecker.isParentReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery197352_activity_title);
	}
	
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}	
		
	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
					
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered before any wallpaper action can run, so the change broadcast caused by this
		// screen is seen; onDestroy must unregister it.
		registerReceiver(wallpaperReceiver, filter);
		
		// A configId already set is kept; only the -1 default is resolved.
		if (configId == -1) {
			configId = DefaultLayoutResolver.resolve(this);
		}
		
		// Set activity title
		setToolbarTitle(R.string.Gallery197352_activity_title);		

		// Load the recycler view and adapter
		recyclerView = findViewById(R.id.recycler);

		if (recyclerView != null) {
			WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			// The column width starts at a third of the shorter side. In a 1920x1080 landscape
			// display, min(640, 360) = 360, 1920 / 360 = 5, and 5 < 5.33 adds a sixth column, so
			// the width becomes 1920 / 6 = 320. In a 1080x1920 portrait display, 360 divides 1080
			// exactly, so there are 3 columns of 360.
			columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			// Determine the number of columns to show in a grid
			spanCount = display.getWidth() / columnWidth;
			// If there's leftover space, add another column			
			if (spanCount < (double) display.getWidth() / columnWidth) {
				spanCount++;
			}
			// Re-fit the screen to the number of columns
			columnWidth = display.getWidth() / spanCount;
			
			// Every cell has the same fixed square size, so item changes never resize the
			// RecyclerView itself.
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
			}
			
			recyclerView.setLayoutManager(layoutManager);
			// The fitted column width becomes the square thumbnail size, and this activity
			// receives the taps through onPhotoClick.
			adapter = new PhotoAdapter(this, columnWidth, this);
			
			if (layoutType == 1) {
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
			}
						
			recyclerView.setAdapter(adapter);
		}

		// An ad is requested at creation and again through onDelayedAdLoad, into the same
		// container.
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
					
		// This pairs with the registration in onCreate; a second unregister, or one without a
		// prior register, would throw.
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

		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
	}
			
	/**
	 * Supplies one square thumbnail per entry of the index file array. Each cell's image comes
	 * from the asset path Gallery197352/gallery_1/<entry>, requested from BitmapCache.
	 */
	public static final class PhotoAdapter extends RecyclerView.Adapter {
		private final LayoutInflater inflater;
		private int thumbnailSize;
		private PhotoClickListener listener;
		private BitmapCache bitmapCache = null;

		int filesArrayId = R.array.Gallery197352_photo_index_files;
		Resources resources;
		String[] filePaths;

		public PhotoAdapter(Context context, int thumbSize, PhotoClickListener listener) {
			this.inflater = LayoutInflater.from(context);
			this.bitmapCache = BitmapCache.getInstance(context);
			this.resources = context.getResources();
			this.filePaths = resources.getStringArray(filesArrayId);
			this.thumbnailSize = thumbSize;
			this.listener = listener;
		}

		@Override
		public final int getItemCount() {
			return filePaths.length;
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
			return new ThumbnailHolder(view, thumbnailSize, listener);
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			// Load image thumbnail
            final ThumbnailHolder tvh = (ThumbnailHolder) viewHolder;
            if (tvh != null) {
				if (tvh.thumbnail != null) {
					// For entry "a.jpg" the asset path is "Gallery197352/gallery_1/a.jpg".
					String path = "Gallery197352" + "/" + "gallery_1" + "/" + filePaths[position];

					ImageLoadCallback callback = new ImageLoadCallback(tvh.thumbnail, path);
					// The tag marks this view as waiting for this path, and the callback is given
					// both the view and the path.
					tvh.thumbnail.setTag(path);

					// A non-null drawable is available at once, so it is shown and the waiting tag
					// is cleared. On null, the view keeps its tag and the callback created above
					// takes over.
					BitmapDrawable bmp = bitmapCache.loadBitmap(path, callback);
					if (bmp != null) {
						tvh.thumbnail.setImageDrawable(bmp);
						tvh.thumbnail.setTag(null);
					}
				}
			}
		}

		/**
		 * Holds one grid cell. It sizes the thumbnail to a square and passes taps and long presses
		 * on with the holder's current adapter position.
		 */
		public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			private PhotoClickListener listener;
			ImageView thumbnail = null;

			public ThumbnailHolder(View view, int thumbnailSize, PhotoClickListener listener) {
				super(view);
				this.listener = listener;
				view.setOnClickListener(this);
				// A context menu is attached only when at least one of the two actions can be
				// offered.
				if (wallpaperEnabled || shareEnabled) {
					view.setOnCreateContextMenuListener(this);
				}
				thumbnail = view.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					// The params type must match the thumbnail's parent in index_grid_entry, which
					// must therefore be a LinearLayout.
					LinearLayout.LayoutParams thumbParams = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
					thumbnail.setLayoutParams(thumbParams);
				}
			}

			@Override
			public final void onClick(View view) {
				if (listener != null) {
					// The position can be RecyclerView.NO_POSITION (-1) if the holder is no longer
					// bound, and it is passed on unchanged.
					int position = getAdapterPosition();
					listener.onPhotoClick(position);
				}
			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
				// The adapter position becomes the menu item id. Group 1 means wallpaper and group
				// 3 means share, and onContextItemSelected decodes both. A -1 position yields id
				// -1, which is handed to the base class.
				int position = getAdapterPosition();

				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (wallpaperEnabled) {
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				}
				if (shareEnabled) {
					menu.add(3, position, 0, R.string.photo_context_menu_share);
				}
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// An id of -1 comes from a holder without a position, so there is no photo to act on.
		if (itemId == -1)
			return super.onContextItemSelected(item);

		switch (item.getGroupId()) {
			case 1:
				if (wallpaperEnabled) {
					// Set wallpaper
					permissionRequestCode = 2;
					pendingItemId = itemId;


					// Without the grant, the wallpaper step is skipped here. It runs later from
					// onRequestPermissionsResult, directly or after the rationale dialog's OK, and
					// it never runs if the user cancels or denies.
					if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						// See whether we should show the explanation
						if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							String message = getString(R.string.file_save_permission_request);
							PermissionDialogListener listener = new PermissionDialogListener(this);
							new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
							return true;
						} else {
							// Explicitly request permission
							ActivityCompat.requestPermissions(Gallery197352.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
							return true;
						}
					}

					// This is reached only when the permission is already granted.
					setWallpaperDirect(pendingItemId);
				}
				return true;
			case 2:
				// Group 2 is consumed with no action.
				return true;
			case 3:
				if (shareEnabled) {
					Intent intent = null;
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("image/jpeg");
					String filePath = getPhotoPath(itemId);
					if (filePath != "") {
						// The stream URI appends the asset-relative path to the app's file
						// provider authority, so the receiving app reads the photo through that
						// provider.
						shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev741887.app948285.provider.FileAssetProvider/" + filePath));
						intent = Intent.createChooser(shareIntent, getString(R.string.share_using));
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				return true;
			default:
				return super.onContextItemSelected(item);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 2: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// This uses the position saved in onContextItemSelected before the request
					// started.
					setWallpaperDirect(pendingItemId);
				}
				return;
			}
			default:
				// Let the base class handle all other requests.
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				return;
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
		
	private String getPhotoPath(int position) {
		// The index is an adapter position from the thumbnail array, so this array must list the
		// same photos in the same order and have at least as many entries.
		String[] filePaths = getResources().getStringArray(R.array.Gallery197352_photo_files);
		
		// An empty entry yields "", and callers then skip the photo.
		if (!"".equals(filePaths[position])) {
			String path = "Gallery197352" + "/" + "gallery_1" + "/" + filePaths[position];
			return path;
		} else {
			return "";
		}
	}
	
	private void setWallpaperDirect(int itemId) {
		if (!wallpaperEnabled) {
			return;
		}

		boolean isGingerbreadPlus = true;
		
		// GINGERBREAD is API 9, so on API 9 and above this flag stays true and the chooser route
		// in setAsWallpaper is always used.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			isGingerbreadPlus = false;
		}
		
		if ((!isGingerbreadPlus) && (!WallpaperHelper.prefersChooser())) {			
			String filePath = getPhotoPath(itemId);
			if (filePath != "") {
				try {
					// The flag is raised before setStream so that the wallpaper-changed broadcast
					// it triggers shows the success toast. It is lowered on failure so that a
					// later unrelated change shows nothing.
					wallpaperPending = true;
					InputStream stream = getResources().getAssets().open(filePath);
					WallpaperManager manager = WallpaperManager.getInstance(this);
					try {
						manager.setStream(stream);
					} finally {
						// Closing in finally releases the asset stream even when setStream throws;
						// that IOException still reaches the catch below.
						stream.close();
					}
					getActivityTitleForAnalytics();
					return;
				} catch (IOException e) {
					wallpaperPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					return;
				}
			} else {
				return;
			}
		} else {
			setAsWallpaper(itemId);
		}
	}
	
	/**
	 * Copies the asset into public storage and finds or creates its MediaStore entry. It then
	 * offers an ACTION_ATTACH_DATA chooser so another app can set the image. With no app to handle
	 * that, it falls back to a picker or to streaming the asset directly.
	 */
	private void setAsWallpaper(int itemId) {
		if (!wallpaperEnabled) {
			return;
		}

		String filePath = getPhotoPath(itemId);

		if (filePath != "") {
			// A real file is exported because MediaStore rows point at file paths, not at assets
			// inside the APK.
			Uri uri = exportPhotoFile(itemId, wallpaperEnabled);

			File path = new File(uri.getPath());
			Uri mediaUri = findOrInsertMediaUri(this, path);

			if (mediaUri != null) {
				Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
				intent.setDataAndType(mediaUri, "image/*");
				intent.putExtra("mimeType", "image/*");
				
				// Grant access to the app picked in the "Set as" chooser
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));

				// NEW_TASK lets the chooser start in its own task.
				chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getActivityTitleForAnalytics();

				try {
					startActivity(chooser);					
				} catch (ActivityNotFoundException ex) {					
					// This is reached only when no activity can handle the chooser; the direct
					// stream below mirrors setWallpaperDirect.
					if (WallpaperHelper.hasFallbackPicker()) {						
						WallpaperHelper.openFallbackPicker(this);
						
					} else {	
						try {			
							if (filePath != "") {
								try {
									wallpaperPending = true;
									InputStream stream = getResources().getAssets().open(filePath);
									WallpaperManager manager = WallpaperManager.getInstance(this);
									try {
										manager.setStream(stream);
									} finally {
										stream.close();
									}
									getActivityTitleForAnalytics();
									return;

								} catch (IOException e) {
									wallpaperPending = false;
									Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();												
								}
							}		
						} catch (NullPointerException e) { }
					}
				}
			}
		}
	}
	
		
	/**
	 * Looks up an image row whose DATA column equals the absolute path. If one exists, its _ID is
	 * appended to the external images URI, so id 42 gives .../images/media/42. Otherwise a new row
	 * is inserted if the file exists, or null is returned if it does not. The cursor is closed in
	 * finally on every return path.
	 */
	private static Uri findOrInsertMediaUri(Context context, File file) {
		String path = file.getAbsolutePath();
		ContentResolver resolver = context.getContentResolver();
		Uri uri = Media.EXTERNAL_CONTENT_URI;
		String where = MediaStore.Images.Media.DATA + "=? ";
		Cursor cursor = resolver.query(uri, new String[] {BaseColumns._ID}, where, new String[]{path}, null);

		try {
			if ((cursor != null) && cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndex(BaseColumns._ID);
				int id = cursor.getInt(columnIndex);
				return Uri.withAppendedPath(uri, String.valueOf(id));
				
			} else {
				if (file.exists()) {
					ContentValues values = new ContentValues();
					values.put(Media.DATA, path);
					return resolver.insert(uri, values);				
				} else {
					return null;
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
		
	// Export a file in the asset directory to external storage as a normal media file
	private Uri exportPhotoFile(int itemId, boolean isWallpaper) {
		String filePath = getPhotoPath(itemId);

		if (filePath != "") {
			Uri uri = Uri.parse(filePath);

			if (uri != null) {
				String uriPath = uri.getLastPathSegment();
				// The extension keeps its dot: the last segment "sunset.jpg" gives ".jpg", and a
				// name without a dot gives "".
				String fileName = uriPath.lastIndexOf(".") < 0 ? "" : uriPath.substring(uriPath.lastIndexOf("."));

				String baseFileName = uriPath;

				if (isWallpaper) {
					// Wallpaper exports share the base name "wallpaper", so repeated exports
					// become wallpaper.jpg, wallpaper1.jpg and so on.
					baseFileName = "wallpaper";

					if (uriPath != null && !"".equals(uriPath)) {
						fileName = uriPath.lastIndexOf(".") < 0 ? "" : uriPath.substring(uriPath.lastIndexOf("."));
					} else {
						fileName = ".jpg";
					}
				} else if (uriPath == null || "".equals(uriPath)) {
					baseFileName = "image";
					fileName = ".jpg";
				}
				File targetDir;
				
				// On FROYO and later, the public Pictures directory comes from Environment;
				// earlier versions build the same layout under the storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					targetDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Black Wallpapers HD");					 
				} else {
					targetDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Black Wallpapers HD");
				}
				
				// Attempt to generate the target directory if it doesn't exist
				if (!targetDir.exists()) {
					// A failed mkdirs is not checked here; the copy below then throws IOException
					// and is handled there.
					targetDir.mkdirs();
				}
				
				String targetDirPath = targetDir.getAbsolutePath();
				Uri targetUri = null;
				File path = null;
				
				if (targetDirPath != null) {
					targetDirPath = uniqueFileName(targetDirPath, baseFileName, fileName);
				}
				
				if (targetDirPath != null) {
					targetUri = Uri.parse(targetDirPath);
					if (targetUri != null) {
						path = new File(targetUri.getPath());
					}
				}
				
				if (path != null) {
					try {				
						// openFd works only on assets stored uncompressed; for others it throws,
						// which lands in the catch below.
						AssetFileDescriptor fileDescriptor = getResources().getAssets().openFd(filePath);						
						copyAssetToFile(fileDescriptor, path);
						
						// The scan broadcast asks the media scanner to index the new file, so
						// gallery apps can list it.
						Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri);
						sendBroadcast(mediaScanIntent);
						
					} catch (IOException e) {
						e.printStackTrace();
						// Deleting removes any partial copy left by the failed write.
						path.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
				// The target URI is returned even when the copy threw; the failure is logged and
				// shown, and any partial copy is removed.
				return targetUri;
			}
		}
		return null;
	}
	
	private static String uniqueFileName(String directory, String baseName, String extension) {		
		String fileName = baseName + extension;
		File file = new File(directory, fileName);
		int i = 0;
		
		while (file.exists()) {
			i++;
			fileName = baseName + i + extension;
			file = new File(directory, fileName);
		}
		
		return "file://" + directory + File.separator + fileName;		
	}
	
	// Copies an asset to the given file
	private static void copyAssetToFile(AssetFileDescriptor file, File destination) throws IOException {
		// Streams the asset through an 8 KB buffer into the destination file. Errors are printed
		// and rethrown, so the caller sees them.
		InputStream input = null;
		OutputStream output = null;
		
		try {
			byte[] bytesIn = new byte[8192];
			// The descriptor's input stream reads just the asset's own byte range within the APK.
			input = new BufferedInputStream(file.createInputStream());
			output = new BufferedOutputStream(new FileOutputStream(destination));
			
			int read = 0;
			while ((read = input.read(bytesIn)) != -1) {
				output.write(bytesIn, 0, read);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
			
		} finally {
			try {
				if (input != null){
					input.close();
				}
				if (output != null) {
					// Closing the buffered output flushes the last buffered bytes, and a failure
					// there is rethrown to the caller.
					output.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}
		
	@Override
	public final void onPhotoClick(int position) {
		try {
			// Detect which component to call
			final Class<?> clazz = Class.forName("com.mivorio.dev741887.app948285.Gallery197352_Content");
			Intent intent = new Intent(this, clazz);			
			// CLEAR_TOP reuses an existing instance of the target activity in the stack instead of
			// stacking another.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("index_position", position);
			ActivityLauncher.launch(this, intent);		
		} catch (ClassNotFoundException ex) {}
	}

/**
 * An inner class, so it reads and clears the activity's wallpaperPending. Only the first change
 * after a set shows the toast, and other wallpaper changes are ignored.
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

	/**
	 * Handles the rationale dialog. OK asks for the permission with the activity's request code,
	 * which was set to 2 before the dialog was shown. Cancel does nothing, so the pending
	 * wallpaper is never set.
	 */
	static final class PermissionDialogListener implements DialogInterface.OnClickListener {

		/**
		 * The activity that shows the permission dialog
		 */
		final Gallery197352 activity;

		/**
		 * Creates an instance of PermissionDialogListener.
		 *
		 * @param activity the parent instance
		 */
		PermissionDialogListener(Gallery197352 activity) {
			this.activity = activity;
		}

		@Override
		public final void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				// Explicitly request permission
				ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, activity.permissionRequestCode);
			}
		}
	}
	
/**
 * Fixed flags for the base activity: no custom window color, not a detail screen, toolbar shown.
 */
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
}
