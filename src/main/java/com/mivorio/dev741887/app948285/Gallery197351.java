/*
 * Shows a scrolling grid (or list) of photo thumbnails bundled as app assets, opens a detail
 * screen when one is tapped, and offers set-as-wallpaper and share from a long-press context menu.
 * Each menu item carries the photo's adapter position as its item id and the action as its group
 * id (1 wallpaper, 3 share); onContextItemSelected dispatches on these. Wallpaper setting first
 * needs external-storage write permission: the request may go through a rationale dialog, and
 * onRequestPermissionsResult resumes with the position saved in selectedItemId. applyWallpaper
 * then either copies the asset to a public Pictures file and hands its MediaStore URI to a system
 * chooser, or streams the asset straight into WallpaperManager. In the streaming case
 * wallpaperPending stays set until the receiver registered in onCreate sees the wallpaper-changed
 * broadcast and shows a toast.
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

public class Gallery197351 extends MivorioActivity implements PhotoClickListener  {
	/**
	 * Starts at -1 as an "unresolved" sentinel; onCreate replaces it with the resolver's value
	 * only while it still holds -1.
	 */
	int configId = -1;
	private int lastIndex = -1;
	/**
	 * Static and read once from the build flags; it gates the context menu entry, the permission
	 * flow and both ways of setting the wallpaper.
	 */
	private static boolean canSetWallpaper = !BuildFlags.isWallpaperDisabled();
	/**
	 * Set just before the asset is streamed into WallpaperManager and cleared on failure or by the
	 * receiver, so the success toast appears only for wallpapers this activity set.
	 */
	private boolean wallpaperPending = false;
	private static boolean canShare = true;
	private static MivorioActivity.ActivityHelper activityHelper = new MivorioActivity.ActivityHelper();

	
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired or the
	 * receiver leaks or the unregister throws.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
	@Override
	protected String getActivityTypeForAnalytics() { return "Photo Index"; }
    @Override
	protected boolean isParentReachable()
	{
		// Delegates to the shared static helper, passing the fixed "material" key.
		return activityHelper.isParentReachable(this,"material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery197351_activity_title);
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
	protected boolean getHandleCustomWindowColor() { return false; }
	@Override
	protected void setContentView() { setContentView( R.layout.photo_index_main ); }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Listening for ACTION_WALLPAPER_CHANGED lets the receiver confirm a direct set that
		// finished asynchronously.
		IntentFilter receiverFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver,receiverFilter);
		if(configId == -1) {
			configId = DefaultLayoutResolver.resolve(this);
		}
		setToolbarTitle(R.string.Gallery197351_activity_title);

		this.recyclerView = this.findViewById(R.id.recycler);
		if (recyclerView != null) {
			WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			// Chooses a square thumbnail size so that at least three columns fit across the
			// shorter side. For a 1920x1080 landscape screen: min(640, 360) = 360, so 1920/360
			// gives 5 columns.
			this.columnWidth = Math.min(display.getWidth()/3, display.getHeight()/3);
			this.columnCount = display.getWidth() / this.columnWidth;
			if(this.columnCount < (double) display.getWidth()/this.columnWidth) {
				this.columnCount += 1;
			}
			this.columnWidth = display.getWidth()/this.columnCount;

			recyclerView.setHasFixedSize(true);

			// 0 = list, 1 = grid
			switch(this.layoutType) {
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
			// The adapter gets the computed column width as its thumbnail size and this activity
			// as the tap listener.
			adapter = new PhotoAdapter(this,columnWidth,this);
			if(this.layoutType == 1) {
				// Spacing is added only in grid mode; a list gets no decoration.
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
			}
			recyclerView.setAdapter(adapter);
		}

		LinearLayout adLayout = findViewById(R.id.contentAdLayout);
		// The same ad loading runs again in onDelayedAdLoad.
		AdLoader.loadAd(this, adLayout);
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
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
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		LinearLayout adLayout = findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, adLayout);
	}

    @Override
	public boolean onContextItemSelected(MenuItem item) {
    	int itemID  = item.getItemId();
    	// The item id is the adapter position stored by the view holder; -1 (no position) skips
    	// every action and falls through to the superclass.
    	if(itemID!=-1) {
            switch (item.getGroupId()) {
                case 1: //canSetWallpaper
                    if(canSetWallpaper)
                    {
                        // Stored in a field so the rationale dialog's button listener, which runs
                        // later, requests with the same code 2 that onRequestPermissionsResult
                        // handles.
                        permissionRequestCode = 2;
                        // The position is kept because the permission result arrives in a separate
                        // callback that has no menu item to read it from.
                        this.selectedItemId = itemID;
                        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            // Should we show an explanation?
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String askFileSavePermission = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        switch (id){
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery197351.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        permissionRequestCode);
                                                break;
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                break;
                                        }
                                    }
                                };
                                android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(Gallery197351.this);
                                alert.setMessage(askFileSavePermission).
                                       setPositiveButton(android.R.string.ok, listener)
                                       .setNegativeButton(android.R.string.cancel, listener)
                                       .create()
                                       .show();
                            } else {

                                // No explanation needed, we can request the permission.

                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        2);
                            }
                        } else {
                            // Permission already granted, so the wallpaper is applied at once
                            // without a request round trip.
                            applyWallpaper(this.selectedItemId);
                        }
                      }
                      return true;
                // Group 2 is consumed with no action; the view holder never adds items to this
                // group.
                case 2:
                    return true;
                case 3: //canShare
                    if(canShare) {
                        Intent intent = null;
                        if (canShare) {
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("image/jpeg");
                            String path = this.getPhotoPath(itemID);
                            // An empty path means the array entry for this position is blank, so
                            // no share intent is built or started.
                            if (path != "") {
                                intent.putExtra(Intent.EXTRA_STREAM,
                                        Uri.parse("content://com.mivorio.dev741887.app948285.provider.FileAssetProvider/" + path));
                                intent = Intent.createChooser(intent, getString(R.string.share_using));
                            } else
                                intent = null;
                        }
                        if (intent != null)
                            this.startActivity(intent);
                    }
                    return true;
            }
        }
        return super.onContextItemSelected(item);
	}

	int permissionRequestCode;
	private int selectedItemId;
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 2 is the wallpaper request; only a grant applies the saved position, and a
            // denial or a cancel (empty results) does nothing.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyWallpaper(this.selectedItemId);
                }
                return;
            }
        }
        // Requests with any other code go to the superclass.
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	final class WallpaperSetReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context,Intent intent)
		{
			// Broadcasts from wallpaper changes this activity did not start are ignored because
			// the flag is false.
			if(wallpaperPending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
	private String getPhotoPath(int itemID)
	{
		// The position indexes this full-image array directly, so it must line up entry by entry
		// with the thumbnail array the adapter lists; an index past its end throws
		// ArrayIndexOutOfBoundsException.
		String[] fullUrls = this.getResources().getStringArray(R.array.Gallery197351_photo_files);
		String result = "";
		if(!"".equals(fullUrls[itemID]))
		{
			// The result is relative to the assets root, for example "Gallery197351/gallery_0/"
			// plus the entry's file name.
			result = "Gallery197351/gallery_0/"+fullUrls[itemID];
		}
		return result;
	}
	private void applyWallpaper(int itemID)
	{
		if(canSetWallpaper) {
			// On Gingerbread and later, or when the helper asks for it, the system chooser is
			// used; only older platforms stream the asset directly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.prefersChooser()) {
				//offer system UI for setting wallpaper
				openWallpaperChooser(itemID);
			} else {
				String path = getPhotoPath(itemID);
				if (path != "") {
					try {
						wallpaperPending = true;
						InputStream ins = this.getResources().getAssets().open(path);
						try {
							WallpaperManager.getInstance(this).setStream(ins);
						} finally {
							// The stream is closed in finally so it is released even when
							// setStream throws.
							ins.close();
						}
						this.getActivityTitleForAnalytics();
					} catch (IOException ex) {
						wallpaperPending = false;
						// A failed open or set clears the pending flag so a later unrelated
						// wallpaper change shows no success toast.
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}
	/**
	 * The asset is copied to a public Pictures file, which is then resolved to a MediaStore
	 * content URI and offered to ACTION_ATTACH_DATA handlers. If no MediaStore URI results, the
	 * method does nothing more; a failed copy has already shown its message.
	 */
	private void openWallpaperChooser(int itemID)
	{
		if(canSetWallpaper)
		{
			String path = getPhotoPath(itemID);
			if(path != "")
			{
				Uri finalImageUri = buildWallpaperUri(itemID,canSetWallpaper);
				Uri mediaStoreUri = getMediaStoreUri(this,new File(finalImageUri.getPath()));
				if(mediaStoreUri != null)
				{
		
					Intent newIntent = new Intent(Intent.ACTION_ATTACH_DATA);
					newIntent.setDataAndType(mediaStoreUri, "image/*");
					newIntent.putExtra("mimeType", "image/*");
					// The grant flags let the receiving app read and write the MediaStore entry
					// through the URI.
					newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					Intent choose = Intent.createChooser(newIntent,getString(R.string.set_as_chooser_title));
					// NEW_TASK lets the chooser start as its own task.
					choose.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					this.getActivityTitleForAnalytics();
					try
					{
						this.startActivity(choose);
					}
					catch(ActivityNotFoundException anfex)
					{
						// Used only when no app handles ACTION_ATTACH_DATA: an external picker if
						// the helper reports one, otherwise the same direct stream into
						// WallpaperManager that applyWallpaper uses on older platforms.
						if(WallpaperHelper.hasFallbackPicker())
						{
							WallpaperHelper.openFallbackPicker(this);
						}
						else
						{
							try {
							   if (path != "") {
								   try {
									   wallpaperPending = true;
									   InputStream ins = this.getResources().getAssets().open(path);
									   try {
										   WallpaperManager.getInstance(this).setStream(ins);
									   } finally {
										   ins.close();
									   }
									   this.getActivityTitleForAnalytics();
								   } catch (IOException ex) {
									   wallpaperPending = false;
									   Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
								   }
							   }
						   }catch(NullPointerException npex) { }
						}
					}
					
				}			
 			}		
		}
	}
	/**
	 * Finds the MediaStore row whose DATA column equals the file's absolute path and returns its
	 * content URI built from _ID. If there is no row but the file exists, a new row with that path
	 * is inserted and the insert's URI is returned; if the file is missing the result is null. The
	 * cursor is closed in finally on every branch.
	 */
	private static Uri getMediaStoreUri(Context context, File imageFile) 
	{
	   String filePath = imageFile.getAbsolutePath();
	   Cursor cursor = context.getContentResolver().query(
			   MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID },
			   MediaStore.Images.Media.DATA + "=? ",
			   new String[] { filePath }, null);
	   try {
		   if (cursor != null && cursor.moveToFirst()) {
			   int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
			   return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Integer.toString(id));
		   } else if (imageFile.exists()) {
			   ContentValues values = new ContentValues();
			   values.put(MediaStore.Images.Media.DATA, filePath);
			   return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		   } else {
			   return null;
		   }
	   } finally {
		   if (cursor != null) {
			   cursor.close();
		   }
	   }
	}
	private Uri buildWallpaperUri(int itemID, boolean useWallpaperName)
	{
		Uri finalImageUri = null;
		File copyFile = null;
		String path = getPhotoPath(itemID);
		if(path != "")
		{
			Uri imageUri = Uri.parse(path);
			if(imageUri != null)
			{
				String lastPathSegment = imageUri.getLastPathSegment();
				// The extension keeps the dot: "sunset.jpg" gives ".jpg", and a name with no dot
				// gives "".
				String extension = lastPathSegment.lastIndexOf(".") < 0 ? "" : lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
				String fileNamePrefix = lastPathSegment;
				// With the wallpaper name, "sunset.jpg" is saved as "wallpaper.jpg"; a blank last
				// segment falls back to "wallpaper.jpg", and without the wallpaper name to
				// "image.jpg".
				if(useWallpaperName)
				{
				   if(lastPathSegment != null && !"".equals(lastPathSegment))
				   {
					   extension = lastPathSegment.lastIndexOf(".") < 0 ? "" : lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
					   fileNamePrefix = "wallpaper";
				   }else{
					   fileNamePrefix="wallpaper";
					   extension=".jpg";
				   }
				}
				else if(lastPathSegment == null || "".equals(lastPathSegment))
				{
					fileNamePrefix="image";
					extension=".jpg";
				}
				File directory;
				// Froyo added getExternalStoragePublicDirectory; older platforms build the same
				// Pictures path by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				{
					directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),File.separator+"Black Wallpapers HD");
				}
				else{
					directory = new File(Environment.getExternalStorageDirectory()+File.separator+"Pictures"+File.separator+"Black Wallpapers HD");
				}
				if(!directory.exists())
				{
					// Creates any missing parent folders before the copy target is chosen.
					directory.mkdirs();
				}
				String directoryString = directory.getAbsolutePath();
				String wallpaperCopyTarget = directoryString;
				if(directoryString != null)
				{
					// Picks a name that does not overwrite an earlier copy; see uniqueFileUrl.
					wallpaperCopyTarget = uniqueFileUrl(directoryString,fileNamePrefix, extension);
				}
				if(wallpaperCopyTarget != null)
				{
					finalImageUri = Uri.parse(wallpaperCopyTarget);
					if(finalImageUri != null)
					{
						copyFile = new File(finalImageUri.getPath());
					}
				}
				
		       if(copyFile != null) {
		          try {
		        	  // openFd reads the asset through a file descriptor, which works only for
		        	  // assets stored uncompressed; otherwise it throws an IOException handled
		        	  // below.
		        	  copyAssetToFile(this.getResources().getAssets().openFd(path), copyFile);
		        	  
					//Trigger the media scanner for file in order for the file to be found by the mediastore.
		        	  
					Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, finalImageUri);
				    // The scan makes the MediaStore index the new file so the getMediaStoreUri
				    // lookup can find it.
				    sendBroadcast(mediaScanIntent);
		          } catch (IOException e) {
		              e.printStackTrace();
		              // The partial copy is deleted and a toast shown, but the URI is still
		              // returned; the caller then finds no file, and getMediaStoreUri gives null.
		              copyFile.delete();
		              Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
		          }
		       }
			}
				        
		}
				
        return finalImageUri;
	}
	private static String uniqueFileUrl(String directory, String baseName,String extension)
	{
		String fileName = baseName+extension;
		File file = new File(directory,fileName);
		int i = 0;
		while(file.exists())
		{
			i++;
			fileName = baseName+i+extension;
			file = new File(directory,fileName);
		}
		return "file://"+directory+File.separator+fileName;
	}
	private static void copyAssetToFile(AssetFileDescriptor sourceFileDescriptor, java.io.File targetFile) throws IOException { 
		{ 
			InputStream inputStream = null; 
			OutputStream outputStream = null; 
			try 
			{ 
				// Copies in 8 KB chunks until read returns -1 at the end of the stream.
				byte[] buffer = new byte[8192];
				inputStream = new BufferedInputStream(sourceFileDescriptor.createInputStream());
				outputStream = new BufferedOutputStream(new FileOutputStream(targetFile)); 
				int bytesRead = 0; 
				while((bytesRead = inputStream.read(buffer)) != -1) 
					outputStream.write(buffer, 0, bytesRead); }
			catch(IOException e) 
			{ 
				e.printStackTrace();
				// The error is logged and rethrown so the caller can delete the partial file and
				// report the failure.
				throw e;}
			finally
			{ 
				// Both streams are closed here on success and on failure; closing the buffered
				// output stream also flushes its last chunk to the file.
				try{ 
					if(inputStream != null)
					{
						inputStream.close(); 
					}
					if(outputStream != null)
					{
						outputStream.close(); 
					}
					} catch(IOException e){ e.printStackTrace();
					throw e;}
				} 
			}   
		}
	@Override
	public final void onPhotoClick(int position)
	{
		Class<?> detailClass;
		try {
			// The detail activity is loaded by name; if the class cannot be found the tap is
			// silently ignored.
			detailClass = Class.forName("com.mivorio.dev741887.app948285.Gallery197351_Content");
			Intent detailIntent = new Intent(this, detailClass);
			// CLEAR_TOP brings an existing detail instance forward instead of stacking another,
			// and "index_position" tells it which photo to show.
			detailIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
			detailIntent.putExtra("index_position", position);
			ActivityLauncher.launch(this,detailIntent);
		} catch (ClassNotFoundException ex) {
		}
	}

	PhotoAdapter adapter;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;

	private int columnWidth = 0;
	private int columnCount = 0;
	/**
	 * Read once in onCreate to pick the layout manager; changing it later has no effect on a
	 * screen already built.
	 */
	private int layoutType = 1;

	public static final class PhotoAdapter extends RecyclerView.Adapter

	{
		/**
		 * Obtained through getInstance, so thumbnails are cached in one shared instance and not
		 * per adapter.
		 */
		private BitmapCache imageLoader = null;
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {
            private PhotoClickListener clickHandler;
			ImageView thumbnail = null;
			public PhotoViewHolder(View itemView, int thumbSize, PhotoClickListener clickHandler) {
				super(itemView);
				this.clickHandler = clickHandler;
                itemView.setOnClickListener(this);
                // With both actions disabled no context menu listener is attached, so a long press
                // shows no menu.
                if(canSetWallpaper || canShare) {
                    itemView.setOnCreateContextMenuListener(this);
                }
				thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Each thumbnail is a square whose side is the column width computed in
                    // onCreate.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
				}
			}
            @Override
            public final void onClick(View view) {
                if(clickHandler != null) {
                    // The position can be -1 while the item is being removed; it is forwarded
                    // unchanged.
                    int clickedItem = getAdapterPosition();
                    clickHandler.onPhotoClick(clickedItem);
                }
            }
            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes the menu item's id, which onContextItemSelected reads back
                // as the photo to act on.
                int menuItemID = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper) {
                    // Group ids 1 and 3 must match the cases in onContextItemSelected.
                    menu.add(1, menuItemID, 0, R.string.photo_context_menu_wallpaper);
                }
                if(canShare) {
                    menu.add(3, menuItemID, 0, R.string.photo_context_menu_share);
                }
            }
		}
		Resources resources;
		String[] fileNames;
		private int thumbSize;
		private PhotoClickListener clickListener;
		/**
		 * Thumbnails come from this index array, while full images come from the separate
		 * photo-files array in getPhotoPath; both are read by the same position.
		 */
		int fileArrayRes = R.array.Gallery197351_photo_index_files;

		private final LayoutInflater inflater;
		public PhotoAdapter(Context context, int thumbSize, PhotoClickListener clickHandler) {
			inflater = LayoutInflater.from(context);
			imageLoader = BitmapCache.getInstance(context);
			resources = context.getResources();
			fileNames = resources.getStringArray(fileArrayRes);
			this.thumbSize = thumbSize;
			clickListener = clickHandler;
		}
        @Override
        public final int getItemCount(){
            // One row for each entry of the thumbnail array, blank entries included.
            return fileNames.length;
        }
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
            View view = layoutInflater.inflate(R.layout.index_grid_entry, viewGroup, false);
            return new PhotoViewHolder(view,this.thumbSize,this.clickListener);
        }


        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHldr, int position) {
			PhotoViewHolder holder = (PhotoViewHolder)viewHldr;

			//The fileName should be reformatted for the asset location

			if (holder != null) {
				if (holder.thumbnail != null) {
					// The key is the asset path of the thumbnail and also its cache key.
					String key = "Gallery197351/gallery_0/" +fileNames[position];
					final ImageLoadCallback imageLoadCallback = new ImageLoadCallback(holder.thumbnail, key);
					// The tag records which key the view is waiting for while a load may be
					// pending; recycled views get a new tag on each bind.
					holder.thumbnail.setTag(key);
					BitmapDrawable loadedDrawable = imageLoader.loadBitmap(key, imageLoadCallback);
					if (loadedDrawable != null) {
						holder.thumbnail.setImageDrawable(loadedDrawable);
                        // When the cache returns a drawable right away, it is shown at once and
                        // the tag is cleared because no load is pending for this view.
                        holder.thumbnail.setTag(null);
					}
				}
			}
		}
	}

}
