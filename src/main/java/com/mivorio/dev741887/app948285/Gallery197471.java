/*
 * Shows a grid of bundled photo assets and lets the user open one, share it, or set it as
 * wallpaper from a long-press menu. PhotoAdapter fills square ThumbnailHolder cells from a
 * string-array resource and loads each bitmap through a shared cache. Taps go back to
 * onPhotoClick, which opens a detail screen. Context menu items carry the adapter position as
 * their item id and the action as their group id, and onContextItemSelected dispatches on those.
 * Wallpaper setting may first pass through a storage permission request, and the activity shares
 * the wallpaperPending flag with WallpaperReceiver so that a success toast appears only for
 * changes this screen started.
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
import android.provider.BaseColumns;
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

public class Gallery197471 extends MivorioActivity implements PhotoClickListener {

	// Whether the wallpaper and share actions are offered
	private static boolean wallpaperEnabled = !BuildFlags.isWallpaperDisabled();
	private static boolean shareEnabled = true;

	public static final int SOURCE_LAYOUT_DEFAULT = -1;

	/**
	 * Starts at the sentinel -1 and is replaced once in onCreate by DefaultLayoutResolver, so a
	 * value set before onCreate survives.
	 */
	int displayMode = SOURCE_LAYOUT_DEFAULT;

	private int pendingPosition = -1;
	/**
	 * Set just before this screen writes the wallpaper directly and cleared on failure;
	 * WallpaperReceiver reads and clears it, so other wallpaper changes give no toast.
	 */
	private boolean wallpaperPending = false;

	private static MivorioActivity.ActivityHelper parentHelper = new MivorioActivity.ActivityHelper();

	@Override
	protected boolean isParentReachable() {
		return parentHelper.isParentReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery197471_activity_title);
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
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	// Views bound for content
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	Gallery197471.PhotoAdapter adapter;

	private int columnWidth = 0;
	private int columnCount = 0;

	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	/**
	 * Fixed at 1, so onCreate always builds a GridLayoutManager; 0 or any other value would give a
	 * single-column list with no spacing decoration.
	 */
	private int layoutType = 1;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Register the broadcast receiver
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered for every instance and unregistered in onDestroy; the two calls must stay
		// paired or the receiver leaks or unregistering throws.
		registerReceiver(wallpaperReceiver, filter);

		if (displayMode == SOURCE_LAYOUT_DEFAULT) {
			displayMode = DefaultLayoutResolver.resolve(this);
		}
		setToolbarTitle(R.string.Gallery197471_activity_title);

		recyclerView = findViewById(R.id.recycler);
		if (recyclerView != null) {
			final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			final Display display = wm.getDefaultDisplay();
			// Cell size is a third of the shorter screen side; the column count is then rounded up
			// so cells fill the width, and the width is split evenly. For a 1000x1800 display:
			// min(333, 600) = 333, 1000 / 333 = 3, 3 < 3.003 so count becomes 4, and columnWidth =
			// 1000 / 4 = 250.
			columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			columnCount = display.getWidth() / columnWidth;
			if (columnCount < (double) display.getWidth() / columnWidth) {
				columnCount++;
			}
			columnWidth = display.getWidth() / columnCount;

			recyclerView.setHasFixedSize(true);

			switch (layoutType) {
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

			// The computed columnWidth becomes each thumbnail's width and height, and this
			// activity is passed as the click listener.
			adapter = new Gallery197471.PhotoAdapter(this, columnWidth, this);
			if (layoutType == 1) {
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
			}
			recyclerView.setAdapter(adapter);
		}
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public void onStart()
	{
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
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		LinearLayout layout = findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, layout);
	}

	int permissionRequestCode;

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		// The item id is the adapter position stored by ThumbnailHolder.onCreateContextMenu; -1 is
		// what getAdapterPosition returns when the holder has no position, so nothing is done for
		// it.
		int position = item.getItemId();
		// Bail out if there was no position passed to the menuitem.
		if (position == -1) {
			return super.onContextItemSelected(item);
		}

		switch (item.getGroupId()) {
			case 1:
				// Set as wallpaper
				if (wallpaperEnabled) {
					permissionRequestCode = 2;
					// Saved in a field because, when permission must be requested, the position is
					// needed again later in onRequestPermissionsResult.
					selectedPosition = position;
					if (ContextCompat.checkSelfPermission
							(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
						setWallpaper(selectedPosition);
					} else {
						// When the platform says an explanation is due, the request is only made
						// after the user presses OK in this dialog; Cancel does nothing, so no
						// wallpaper is set.
						if (ActivityCompat.shouldShowRequestPermissionRationale
								(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							final String message = getString(R.string.file_save_permission_request);
							final DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
								@Override
								public final void onClick(final DialogInterface dialog, final int which) {
									if (which == DialogInterface.BUTTON_POSITIVE) {
										// Make the actual request
										ActivityCompat.requestPermissions
											(Gallery197471.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
																										permissionRequestCode);
									}
								}
							};
							new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, dialogListener).setNegativeButton(android.R.string.cancel, dialogListener).create().show();
						} else {
							// Request code 2 must match the case in onRequestPermissionsResult
							// that resumes the wallpaper action.
							ActivityCompat.requestPermissions
									(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
																										2);
						}
					}
				}
				break;

			case 2:
				break;

			case 3:
				// Share
				if (shareEnabled) {

					Intent intent = null;
					if (shareEnabled) {
						intent = new Intent(android.content.Intent.ACTION_SEND);
						intent.setType("image/jpeg");
						String photoUrl = getPhotoPath(position);
						// An empty path means the photo-files array has no entry for this
						// position, and the share is dropped.
						if (photoUrl != "")
						{
							// The asset path is appended to a content URI for the app's
							// FileAssetProvider, so the receiving app reads the JPEG through that
							// provider rather than from a file.
							intent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev741887.app948285.provider.FileAssetProvider/" + photoUrl));
							intent = Intent.createChooser(intent, getString(R.string.share_using));
						}
						else intent = null;
					}

					if (intent != null)
						startActivity(intent);
				}
				break;

			default:
				return super.onContextItemSelected(item);
		}

		return true;
	}

	private int selectedPosition;

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		switch (requestCode) {
			case 2:
				// Only a first result of GRANTED continues; a denial or an empty result array,
				// which the platform can return when a request is interrupted, ends the action
				// silently.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setWallpaper(selectedPosition);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	private String getPhotoPath(final int position) {
		Resources res = getResources();
		// This reads a different array from the one the adapter shows, yet it is indexed by the
		// adapter's position, so both arrays must list the photos in the same order.
		String[] photoPathFiles = res.getStringArray(R.array.Gallery197471_photo_files);
		if (!"".equals(photoPathFiles[position]))
		{
			// Builds the asset-relative path under the gallery's asset folder, for example
			// "sunset.jpg" becomes "Gallery197471/gallery_6/sunset.jpg".
			return "Gallery197471/gallery_6/" + photoPathFiles[position];
		}
		else {
			return "";
		}
	}

	/**
	 * Sets the photo at the given position as wallpaper, directly on old
	 * platforms and through a chooser otherwise.
	 */
	private void setWallpaper(final int position) {
		if (wallpaperEnabled) {
			// The asset stream is written straight to WallpaperManager only below Gingerbread and
			// only when WallpaperHelper does not prefer a chooser; every other case goes through
			// setAsWallpaper and an external "set as" activity.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
					&& !WallpaperHelper.prefersChooser()) {
				String path = getPhotoPath(position);
				if (path != "") {
					try {
						// Raised before the write so the ACTION_WALLPAPER_CHANGED broadcast that
						// follows finds it set and shows the success toast.
						wallpaperPending = true;
						InputStream source = getResources().getAssets().open(path);
						try {
							WallpaperManager.getInstance(this).setStream(source);
						} finally {
							source.close();
						}
						getActivityTitleForAnalytics();
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
								.show();
					}
				}
			} else {
			setAsWallpaper(position);
			}
		}
	}

	private void setAsWallpaper(final int position) {
		if (wallpaperEnabled) {
			String path = getPhotoPath(position);
			if (path != "") {
					// Get the URI to be exported
					Uri uri = copyPhotoToStorage(position, wallpaperEnabled);
					// Convert to a media URI.
					Uri mediaUri =
						getMediaUri(this, new File(uri.getPath()));
					// Bail out if we didn't get a media Uri back
					// which suggests there was an error with the
					// storage copy op.
					if (mediaUri == null) {
						return;
					}
					// ACTION_ATTACH_DATA with an image type opens the system "set as" handlers;
					// the read and write grant flags let the chosen app open the media URI.
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(mediaUri, "image/*");
					intent.putExtra("mimeType", "image/*");
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
							| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					Intent chooser =
							Intent.createChooser(intent,
									getString
											(R.string.set_as_chooser_title));
					chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivityTitleForAnalytics();
					try {
						startActivity(chooser);
					} catch (ActivityNotFoundException e) {
						// If we get and exception and can use the fallback
						// then apply the fallback.
						if (WallpaperHelper.hasFallbackPicker()) {
							WallpaperHelper.openFallbackPicker(this);
							return;
						}

						try {
							if (path != "") {
								try {
									wallpaperPending = true;
									InputStream source = getResources().getAssets().open(path);
									try {
										WallpaperManager.getInstance(this).setStream(source);
									} finally {
										source.close();
									}
									getActivityTitleForAnalytics();
								} catch (IOException e2) {
									wallpaperPending = false;
									Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
											.show();
								}
							}
						} catch (NullPointerException exc) {
							// Do nothing
						}
					}	// End catch
			}
		}
	}	// End method

	/**
	 * Looks the file up in the external images table by its absolute path and returns a content
	 * URI ending in its row id. If no row matches but the file exists, a new row holding just the
	 * path is inserted and its URI returned. The result is null when the file is missing, or when
	 * the query found no row and the insert returned null.
	 */
	private static Uri getMediaUri(Context context, File imageFile) {
		Uri uri = null;
		String filePath = imageFile.getAbsolutePath();
		Cursor cursor =
				context.getContentResolver().query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[]{BaseColumns._ID},
						MediaStore.Images.Media.DATA + "=? ",
						new String[]{filePath}, null);

		if (cursor != null && cursor.moveToFirst()) {
			int id =
					cursor.getInt(cursor.
							getColumnIndex(MediaStore.MediaColumns._ID));
			uri = Uri.withAppendedPath
					(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							String.valueOf(id));
		} else {
			if (imageFile.exists()) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, filePath);
				uri =
						context.getContentResolver().insert
								(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			}
		}
		// The cursor is closed on both branches, after its id has been read.
		if (cursor != null) {
			cursor.close();
		}
		return uri;
	}

	private Uri copyPhotoToStorage(final int selectedPhotoIndex, boolean forWallpaper) {
		Uri uri = null;
		File destFile = null;
		// Get the asset path of the photo
		String photoPath = getPhotoPath(selectedPhotoIndex);
		if (photoPath != "") {
			if ((uri = Uri.parse(photoPath)) != null) {
				String fileName = uri.getLastPathSegment();
				// The extension includes the dot, for example ".jpg"; a name without a dot has none.
				String fileExt = fileName.lastIndexOf(".") < 0 ? "" : fileName.substring(fileName.lastIndexOf("."));

				// For wallpaper the base name is replaced while the extension is kept, so
				// "sunset.jpg" is saved as "wallpaper.jpg", or as "wallpaper1.jpg" if that name is
				// taken.
				if (forWallpaper)
				{
					if (fileName != null && !"".equals(fileName)) {
						fileExt =
								fileName.lastIndexOf(".") < 0 ? "" : fileName.substring(fileName.lastIndexOf("."));
						fileName = "wallpaper";
					} else {
						fileName = "wallpaper";
						fileExt = ".jpg";
					}
				}
				else
				{
					if (fileName == null || "".equals(fileName)) {
						fileName = "image";
						fileExt = ".jpg";
					}
				}

				File destPath;
				// Get the destination path
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
					destPath = new File(Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
							File.separator + "Black Wallpapers HD");
				else
					destPath = new File(Environment.getExternalStorageDirectory()
							+ File.separator +
							"Pictures" + File.separator +
							"Black Wallpapers HD");
				// mkdirs creates any missing parent folders; its result is not checked, so a
				// failure only shows up when the copy fails to open the output file.
				if (!destPath.exists()) {
					destPath.mkdirs();
				}

				String path;

				path = destPath.getAbsolutePath();

				String destName = null;
				// Get a unique file name for the copied image
				if (path != null) {
					destName = uniqueFileUri(path, fileName, fileExt);
				}
				// Parse the destination path
				if (destName != null) {
					uri = Uri.parse(destName);
					if (uri != null) {
						destFile = new File(uri.getPath());
					}
				} else {
					uri = null;
				}

				// Copy the photo to the new location
				if (destFile != null) {
					try {
						// AssetManager.openFd only works for assets stored uncompressed in the
						// APK; for a compressed asset it throws an IOException, which is handled
						// by the catch below.
						copyStream(getResources().getAssets().openFd(photoPath), destFile);
						// Ask the media scanner to index the new file
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
					} catch (IOException e) {
						e.printStackTrace();
						destFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		return uri;
	}

	/**
	 * Tries the plain name first and then appends 1, 2, and so on before the extension until no
	 * file has that name. For example, if "wallpaper.jpg" and "wallpaper1.jpg" exist, the result
	 * ends in "wallpaper2.jpg". The existence check and the later create are separate steps, so
	 * the name is free only at the moment of the check.
	 */
	private static String uniqueFileUri(String destPath, String file,
	                                    String ext) {
		String filename = file + ext;
		File dest = new File(destPath, filename);

		// The destination file must not already exist
		int i = 0;
		while (dest.exists()) {
			filename = file + ++i + ext;
			dest = new File(destPath, filename);
		}

		return "file://" + destPath + File.separator + filename;
	}

	private static void copyStream(AssetFileDescriptor src, File dest)
			throws IOException {
		InputStream istream = null;
		OutputStream ostream = null;
		try {
			// The asset is copied in 8 KB chunks, and only the bytes each read returns are
			// written, so a short final chunk is written correctly.
			byte[] buf = new byte[8192];
			istream = new BufferedInputStream(src.createInputStream());
			ostream = new BufferedOutputStream(new FileOutputStream(dest));
			int nRead = 0;
			while ((nRead = istream.read(buf)) != -1) {
				ostream.write(buf, 0, nRead);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Both streams are closed even after a copy error; closing the buffered output stream
			// also flushes its last bytes to the file. A close failure is rethrown, and if the
			// input close throws, the output stream is left open.
			try {
				if (istream != null) {
					istream.close();
				}
				if (ostream != null) {
					ostream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Non-static so it can read and clear the activity's wallpaperPending flag; a system wallpaper
	 * change started elsewhere leaves the flag false and shows nothing.
	 */
	final class WallpaperReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {

				Toast.makeText(context,
						R.string.wallpaper_set_successfully,
						Toast.LENGTH_LONG)
						.show();
				wallpaperPending = false;
			}
		}
	}

	public static final class PhotoAdapter extends RecyclerView.Adapter {
		String[] photoFiles;
		Resources resources;
		/**
		 * Thumbnails come from this index-files array, which must be in the same order as the
		 * photo-files array that getPhotoPath reads.
		 */
		int photoFilesArrayRes = R.array.Gallery197471_photo_index_files;
		private BitmapCache imageCache = null;
		private final LayoutInflater inflater;
		private int columnWidth;

		private PhotoClickListener listener;

		public PhotoAdapter(Context context, int columnWidth, PhotoClickListener listener) {
			this.inflater = LayoutInflater.from(context);
			imageCache = BitmapCache.getInstance
					(context);
			resources = context.getResources();
			photoFiles = resources.getStringArray(photoFilesArrayRes);
			this.columnWidth = columnWidth;
			this.listener = listener;
		}

		@Override
		public final int getItemCount() {
			return photoFiles.length;
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
			final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
			return new ThumbnailHolder(view, columnWidth,listener);
		}

		@Override
		public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
			ThumbnailHolder holder = (ThumbnailHolder) viewHolder;
			if (holder != null && holder.thumbnail != null) {
				// Look up the thumbnail in the cache
				String path = "Gallery197471/gallery_6/" + photoFiles[position];
				ImageLoadCallback cb = new ImageLoadCallback(holder.thumbnail, path);
				holder.thumbnail.setTag(path);
				BitmapDrawable bmp = imageCache.loadBitmap(path, cb);
				if (bmp != null) {
					holder.thumbnail.setImageDrawable(bmp);
					holder.thumbnail.setTag(null);
				}
			}
		}

		public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			private PhotoClickListener listener;
			ImageView thumbnail = null;

			public ThumbnailHolder(View itemView, int width, PhotoClickListener clickListener) {
				super(itemView);
				listener = clickListener;
				itemView.setOnClickListener(this);

				// The long-press menu is attached only when at least one of its two actions is
				// enabled, so with both disabled no menu can open.
				if (wallpaperEnabled || shareEnabled) {
					itemView.setOnCreateContextMenuListener(this);
				}
				thumbnail = itemView.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					// Forces each thumbnail to a square of the column width computed in onCreate,
					// so every row of the grid has the same height.
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(width, width));
				}
			}

			@Override
			public final void onClick(View view) {
				if (listener != null) {
					int position = getAdapterPosition();
					listener.onPhotoClick(position);
				}
			}

			@Override
			public final void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
				int position = getAdapterPosition();
				contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
				if (wallpaperEnabled) {
					// Group 1 is wallpaper and group 3 is share; these must match the cases in
					// onContextItemSelected. The position is the item id, and its order within the
					// group is left unspecified.
					contextMenu
							.add(1, position, Menu.NONE,
									R.string.photo_context_menu_wallpaper);
				}
				if (shareEnabled) {
					contextMenu
							.add(3, position, Menu.NONE,
									R.string.photo_context_menu_share);
				}
			}

		}
	}

	@Override
	public final void onPhotoClick(final int position) {
		// The detail activity is resolved by name at run time and receives the tapped position as
		// "index_position". CLEAR_TOP reuses an instance already in the task. If the class cannot
		// be loaded, the tap does nothing.
		String className =
				"com.mivorio.dev741887.app948285.Gallery197471_Content";
		try {
			Class c = Class.forName(className);
			Intent intent = new Intent(this, c);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("index_position", position);
			ActivityLauncher.launch(this, intent);
		} catch (ClassNotFoundException e) {
			// Do nothing
		}
	}
}
