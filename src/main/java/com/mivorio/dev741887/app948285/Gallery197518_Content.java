/*
 * Shows a swipeable pager of bundled asset photos, one PhotoViewerFragment per entry of three
 * parallel string arrays holding file names, titles and captions. A caption-visibility flag lives
 * in the activity, survives recreation through the saved state, and is pushed into live fragments
 * on paging and on the captions toggle, using the adapter's weak-reference map. The options and
 * context menus offer sharing, which copies the current asset into private storage and sends it
 * through a FileProvider URI. They also offer setting the wallpaper, which first checks the
 * storage-write permission. The asset is then copied to public Pictures, registered with
 * MediaStore and offered to an ACTION_ATTACH_DATA chooser, or written straight to
 * WallpaperManager, and a wallpaper-changed receiver reports success.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mivorio.dev741887.app948285.ads.AdConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery197518_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * Gates the share menu entries and both share builders; it starts true and nothing in this
     * class reassigns it.
     */
    private boolean shareEnabled = true;
    /**
     * Request code handed to the rationale dialog's permission request; setAsWallpaper sets it to
     * 2, the only code onRequestPermissionsResult handles itself.
     */
    private int permissionRequestCode;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only hears wallpaper changes
     * while the activity exists.
     */
    private final BroadcastReceiver wallpaperReceiver = new Gallery197518_Content.WallpaperChangeReceiver();
    /**
     * Set true just before a direct WallpaperManager write and cleared on IOException or after the
     * receiver's success toast, so the toast follows a write started here rather than any
     * wallpaper change.
     */
    private boolean wallpaperPending = false;
    private BitmapCache bitmapCache = null;
    PhotoViewPager pager;
    PhotoPagerAdapter adapter;
    int sourceId = -1;
    private boolean useIntentIndex = true;
    /**
     * Enables the captions menu item and seeds captionsVisible; nothing in this class reassigns
     * it.
     */
    private boolean captionsPreference = true;
    private static MivorioActivity.ActivityHelper activityHelper = new MivorioActivity.ActivityHelper();
    /**
     * Computed once at construction; when false the wallpaper menu items are left out and every
     * wallpaper method returns without acting.
     */
    private boolean wallpaperEnabled = !BuildFlags.isWallpaperDisabled();
    /**
     * Field initialisers run in textual order, so captionsPreference already holds true when this
     * copy is taken.
     */
    private boolean captionsVisible = captionsPreference;

    @Override
    protected boolean isParentReachable() {
        return activityHelper.isParentReachable(this, "material");
    }

    @Override
    protected int getDetailOverridesResId() {
        int resId;
        // Maps each unpinned detail style to its pinned counterpart, keeping the with-image or
        // no-image choice; any other style id from the superclass passes through unchanged.
        if((resId = super.getDetailOverridesResId()) == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if(resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }

        return resId;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery197518_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.photo_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setToolbarTitle(R.string.Gallery197518_activity_title);
        if(savedInstanceState != null) {
            // A saved bundle wins over the preference, and a bundle without the "CaptionState" key
            // defaults to visible.
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            this.captionsVisible = this.captionsPreference;
        }

        // The cache is fetched before the adapter exists because getItem hands it to every new
        // fragment.
        this.bitmapCache = BitmapCache.getInstance(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // This must stay paired with the unregister in onDestroy; unregistering a receiver that
        // was never registered throws IllegalArgumentException.
        this.registerReceiver(this.wallpaperReceiver, filter);
        this.adapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
        this.pager = this.findViewById(R.id.pager);
        // The page margin is 16dp: 32px at density 2.0.
        this.pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, this.getResources().getDisplayMetrics()));
        this.pager.setAdapter(this.adapter);
        // Page events drive the caption syncing in onPageScrolled and onPageSelected.
        this.pager.setOnPageChangeListener(this);
        // useIntentIndex is initialised true and is not reassigned in this class. An
        // "index_position" of -1 or a missing extra leaves the pager on its first page.
        if(this.useIntentIndex) {
            int position = -1;
            Bundle extras;
            if((extras = this.getIntent().getExtras()) != null) {
                position = extras.getInt("index_position", -1);
            }

            if(position != -1) {
                this.pager.setCurrentItem(position, false);
            }
        }

        // onDelayedAdLoad repeats this same call into the same layout.
        AdLoader.loadAd(this, this.findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration from onCreate.
        this.unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, this.findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    // Copies the photo asset into the app's files dir and builds a share intent for it.
    private Intent createShareIntent(int page) {
        if(this.shareEnabled) {
            Intent intent;
            (intent = new Intent(Intent.ACTION_SEND)).setType("image/*");
            String path = this.resolvePhotoPath(page);
            // resolvePhotoPath gives "" for an out-of-range page or an empty file entry, and the
            // method then falls through to return null.
            if(path != "") {
                String extension = path.lastIndexOf(".") < 0 ? "" : path.substring(path.lastIndexOf("."));
                // The copy is named by the current time in milliseconds plus the asset's
                // extension, so a path ending a.jpg copied at 123456 ms becomes 123456.jpg and
                // repeated shares do not overwrite each other.
                String fileName = System.currentTimeMillis() + extension;
                File file = new File(this.getFilesDir(), fileName);
                InputStream in = null;
                FileOutputStream out = null;
                try {
                    in = this.getAssets().open(path);
                    byte[] buffer = new byte[1024];
                    out = new FileOutputStream(file);

                    while(true) {
                        // Reads up to 1024 bytes at a time; the loop ends at the first read of
                        // zero or fewer bytes, and end of stream returns -1.
                        int read = in.read(buffer, 0, 1024);
                        if(read <= 0) {
                            break;
                        }

                        out.write(buffer, 0, read);
                    }

                    // The streams are closed before the file is handed out; the finally block
                    // closes them again, which has no effect on a closed stream.
                    out.close();
                    in.close();
                    // The authority is the package name plus ".provider"; getUriForFile throws if
                    // the file lies outside the provider's configured paths, and the catch below
                    // turns that into null.
                    Uri uri = android.support.v4.content.FileProvider.getUriForFile(this.getApplicationContext(), this.getPackageName() + ".provider", file);
                    // The read grant lets the receiving app read the provider URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    return intent;
                } catch (Exception e) {
                    // Any failure while opening, copying or building the URI yields null, and
                    // callers then start no activity.
                    return null;
                } finally {
                    try {
                        if (in != null) {
                            in.close();
                        }
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException ignored) {
                    }
                }
            }
        }

        return null;
    }

    /**
     * Wraps the share intent in a system chooser titled with share_using; it is null whenever
     * createShareIntent gives null.
     */
    private Intent createShareChooser(int page) {
        if(this.shareEnabled) {
            Intent intent;
            if((intent = this.createShareIntent(page)) != null) {
                return Intent.createChooser(intent, this.getString(R.string.share_using));
            }
        }

        return null;
    }

    private String resolvePhotoPath(int page) {
        String[] files = this.getResources().getStringArray(R.array.Gallery197518_photo_files);
        // Maps a page to its asset path: page 2 with entry "c.jpg" gives
        // "Gallery197518/gallery_5/c.jpg", while a negative or too-large page or an empty entry
        // gives "".
        return page >= 0 && page < files.length && !"".equals(files[page])?"Gallery197518/gallery_5/" + files[page]:"";
    }

    private void setCaptionsForPage(int page, boolean visible, boolean animate) {
        // The bounds check makes the position + 1 call from onPageScrolled a no-op on the last
        // page.
        if(page >= 0 && page < this.adapter.getCount()) {
            // The adapter's instantiateItem override returns the page's fragment and records it in
            // fragmentRefs.
            PhotoViewerFragment fragment = (PhotoViewerFragment)this.adapter.instantiateItem(this.pager, page);
            if(fragment != null) {
                fragment.setCaptionVisible(visible, animate);
            }
        }

    }

    @Override
    public final void onPageScrolled(int position, float offset, int positionOffsetPixels) {
        // Both the page being left and the one coming in get the current caption state without
        // animation, so a swipe never shows a neighbour with stale captions.
        this.setCaptionsForPage(position, this.captionsVisible, false);
        this.setCaptionsForPage(position + 1, this.captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // Resets the pager's currentTarget once a page settles, then syncs that page's captions.
        this.pager.currentTarget = null;
        this.setCaptionsForPage(position, this.captionsVisible, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        // Items for features that are switched off are removed from the inflated menu.
        if(menu != null) {
            if(!this.captionsPreference) {
                menu.removeItem(R.id.captions);
            }

            if(!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        // Share is added in code after inflation, and only while sharing is enabled.
        if(this.shareEnabled) {
            MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if(item != null) {
                // Share is kept in the toolbar rather than the overflow.
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if(item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.captions:
                // The current page animates its caption change. Other live pages are reached
                // through the adapter's weak references and switch instantly. Pages without a live
                // fragment pick up captionsVisible in getItem when they are recreated.
                this.captionsVisible = !this.captionsVisible;
                int currentItem;
                this.setCaptionsForPage(currentItem = this.pager.getCurrentItem(), this.captionsVisible, true);

                for(int page = 0; page < this.adapter.getCount(); ++page) {
                    Fragment fragment = null;
                    WeakReference<Fragment> reference;
                    // A missing entry, or a reference cleared by destroyItem or by garbage
                    // collection, yields null, and that page is skipped.
                    if((reference = this.adapter.fragmentRefs.get(page)) != null) {
                        fragment = reference.get();
                    }

                    PhotoViewerFragment photoFragment = (PhotoViewerFragment)fragment;
                    if(page != currentItem && photoFragment != null) {
                        photoFragment.setCaptionVisible(this.captionsVisible, false);
                    }
                }

                return true;
            // Permission handling happens inside setAsWallpaper before any file is written.
            case R.id.set_as_wallpaper:
                this.setAsWallpaper();
                return true;
            case R.id.share:
                // A null chooser, from a failed copy or an unresolvable page, is silently skipped.
                Intent chooser = this.createShareChooser(this.pager.getCurrentItem());
                if(chooser != null) {
                    this.startActivity(chooser);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void setAsWallpaper() {
        // Code 2 is the value onRequestPermissionsResult checks, so the rationale path and the
        // direct request below both land in the same handler.
        this.permissionRequestCode = 2;
        // Without the permission it must be requested first. The rationale dialog is shown only
        // when the platform says one is due.
        if(android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                this.showPermissionDialog(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Any button other than the positive one leaves the permission
                        // unrequested.
                        if(which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery197518_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery197518_Content.this.permissionRequestCode);
                        }
                    }
                });
                return;
            }

            // With no rationale due, the request goes out at once with the same code 2.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            return;
        }

        // With the permission already granted, the wallpaper is set for the page shown now.
        this.setWallpaperForItem(this.pager.getCurrentItem());
    }

    /**
     * One listener serves both buttons and tells them apart by its which argument.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener listener) {
        (new android.support.v7.app.AlertDialog.Builder(this)).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 2 is handled here: a grant sets the wallpaper for whatever page is current
        // when the result arrives. A denial or an empty result, as with a cancelled request, does
        // nothing.
        if(requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            this.setWallpaperForItem(this.pager.getCurrentItem());
        }

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if(this.wallpaperEnabled) {
            // Items are told apart by group id: 1 for wallpaper and 3 for share, while every item
            // id is 0.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if(this.shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int currentItem;
        if((currentItem = this.pager.getCurrentItem()) != -1) {
            // Group 1 has no return and falls through into the group 2 case, so it also returns
            // true; any other group goes to the superclass.
            switch(item.getGroupId()) {
                case 1:
                    if(this.wallpaperEnabled) {
                        this.setAsWallpaper();
                    }
                case 2:
                    return true;
                case 3:
                    if(this.shareEnabled) {
                        Intent intent;
                        if((intent = this.createShareChooser(currentItem)) != null) {
                            this.startActivity(intent);
                        }
                    }

                    return true;
            }
        }

        return super.onContextItemSelected(item);
    }

    private void setWallpaperForItem(int page) {
        if(this.wallpaperEnabled) {
            // From API level 9 on, or when WallpaperHelper prefers a chooser, the chooser route is
            // taken, so the direct stream write below runs only on older versions without that
            // preference.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.prefersChooser()) {
                this.launchSetAsChooser(page);
                return;
            }

            String path = this.resolvePhotoPath(page);
            if(path != "") {
                try {
                    // Set before the write so the wallpaper-changed broadcast that follows shows
                    // the success toast.
                    this.wallpaperPending = true;
                    InputStream stream = this.getResources().getAssets().open(path);
                    try {
                        WallpaperManager.getInstance(this).setStream(stream);
                    } finally {
                        // The stream is closed even when setStream throws, and the IOException
                        // still reaches the catch below.
                        stream.close();
                    }
                    this.getActivityTitleForAnalytics();
                } catch (IOException e) {
                    this.wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private void launchSetAsChooser(int page) {
        if(this.wallpaperEnabled) {
            String path;
            if((path = this.resolvePhotoPath(page)) != "") {
                Uri fileUri = this.copyAssetToPictures(page, this.wallpaperEnabled);
                Uri mediaUri = getOrInsertMediaUri(this, new File(fileUri.getPath()));
                // Without a MediaStore URI no chooser is shown.
                if(mediaUri != null) {
                    Intent intent;
                    (intent = new Intent(Intent.ACTION_ATTACH_DATA)).setDataAndType(mediaUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // The chosen app gets read and write access, and the chooser starts in a new
                    // task.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser;
                    (chooser = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.getActivityTitleForAnalytics();

                    try {
                        this.startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        // A fallback picker from WallpaperHelper takes priority over the direct
                        // write.
                        if(WallpaperHelper.hasFallbackPicker()) {
                            WallpaperHelper.openFallbackPicker(this);
                            return;
                        }

                        // No app handles "set as": set the wallpaper directly.
                        try {
                            // Same direct write as setWallpaperForItem, with the pending flag
                            // driving the receiver's toast.
                            if(path != "") {
                                try {
                                    this.wallpaperPending = true;
                                    InputStream stream = this.getResources().getAssets().open(path);
                                    try {
                                        WallpaperManager.getInstance(this).setStream(stream);
                                    } finally {
                                        stream.close();
                                    }
                                    this.getActivityTitleForAnalytics();
                                } catch (IOException ioException) {
                                    this.wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (NullPointerException ignored) {
                        }
                    }
                }
            }
        }

    }

    /**
     * Looks up the image's MediaStore row by absolute path in the _data column and builds a
     * content URI from its _id. If no row matches and the file exists, it inserts a row holding
     * just that path. It returns null when no row matches and the file is absent.
     */
    private static Uri getOrInsertMediaUri(Context context, File imageFile) {
        Uri uri = null;
        String path = imageFile.getAbsolutePath();
        Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{path}, null);
        if(c != null && c.moveToFirst()) {
            int id = c.getInt(c.getColumnIndex("_id"));
            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else if(imageFile.exists()) {
            ContentValues values = new ContentValues();
            values.put("_data", path);
            uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }

        // The cursor is closed before returning on every path.
        if (c != null) {
            c.close();
        }
        return uri;
    }

    private Uri copyAssetToPictures(int page, boolean asWallpaper) {
        String path = this.resolvePhotoPath(page);
        File targetFile = null;
        if(path != "") {
            Uri sourceUri = Uri.parse(path);
            if(sourceUri != null) {
                // The last segment of the asset path, for example "c.jpg".
                String fileName = sourceUri.getLastPathSegment();
                String extension = fileName.lastIndexOf(".") < 0 ? "" : fileName.substring(fileName.lastIndexOf("."));
                // For wallpapers the base name becomes "wallpaper" but keeps the asset's
                // extension, so c.jpg is saved as wallpaper.jpg, or as wallpaper.jpg when the name
                // is empty. Other copies keep their own name unless it is empty, in which case
                // they become image.jpg.
                if(asWallpaper) {
                    if(fileName != null && !"".equals(fileName)) {
                        extension = fileName.lastIndexOf(".") < 0 ? "" : fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    } else {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    }
                } else if(fileName == null || "".equals(fileName)) {
                    fileName = "image";
                    extension = ".jpg";
                }

                File directory;
                // API level 8 and above use the platform's public Pictures directory; older
                // versions build the same path from the storage root by hand.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Black Wallpapers HD");
                } else {
                    directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Black Wallpapers HD");
                }

                // Creates the folder and any missing parents on first use.
                if(!directory.exists()) {
                    directory.mkdirs();
                }

                String targetPath = directory.getAbsolutePath();
                if(targetPath != null) {
                    targetPath = uniqueFileUri(targetPath, fileName, extension);
                }

                Uri targetUri;
                if(targetPath != null) {
                    targetUri = Uri.parse(targetPath);
                    if(targetUri != null) {
                        targetFile = new File(targetUri.getPath());
                    }
                } else {
                    targetUri = null;
                }

                if(targetFile != null) {
                    try {
                        copyAssetToFile(this.getResources().getAssets().openFd(path), targetFile);
                        // The media scanner broadcast lets galleries and MediaStore pick up the
                        // new file.
                        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed copy deletes the partial file and shows a toast, but targetUri
                        // is still returned.
                        targetFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

                return targetUri;
            }
        }

        return null;
    }

    // Appends a counter to the name until no file with that name exists in the directory.
    private static String uniqueFileUri(String directory, String baseName, String extension) {
        String fileName = baseName + extension;
        int counter = 0;

        for(File file = new File(directory, fileName); file.exists(); file = new File(directory, fileName)) {
            ++counter;
            fileName = baseName + counter + extension;
        }

        return "file://" + directory + File.separator + fileName;
    }

    /**
     * Streams the asset into dest through an 8 KB buffer. Errors while copying or closing are
     * printed and rethrown, so callers see the IOException and can delete the partial file.
     */
    private static void copyAssetToFile(AssetFileDescriptor source, File dest) throws IOException {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;

        try {
            byte[] buf = new byte[8192];
            in = new BufferedInputStream(source.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dest));

            int c;
            while((c = in.read(buf)) != -1) {
                out.write(buf, 0, c);
            }
        } catch (IOException copyException) {
            copyException.printStackTrace();
            throw copyException;
        } finally {
            try {
                if(in != null) {
                    in.close();
                }

                if(out != null) {
                    out.close();
                }

            } catch (IOException closeException) {
                closeException.printStackTrace();
                throw closeException;
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(outState != null) {
            // Stored under "CaptionState", the key read back in onCreate and
            // onRestoreInstanceState.
            outState.putBoolean("CaptionState", this.captionsVisible);
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            // Uses the same key and the same default of true as onCreate.
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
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

    /**
     * Supplies one PhotoViewerFragment per entry of the photo file array and tracks live fragments
     * by position in fragmentRefs, so the activity can reach them when the captions toggle.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Weak references do not keep destroyed fragments alive; entries are cleared rather than
         * removed, so a key can map to an empty reference.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public final int getCount() {
            // The count is the length of the photo file array, read from resources on each call.
            return Gallery197518_Content.this.getResources().getStringArray(R.array.Gallery197518_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            Resources resources;
            if((resources = Gallery197518_Content.this.getResources()) != null) {
                String[] files = resources.getStringArray(R.array.Gallery197518_photo_files);
                String[] titles = resources.getStringArray(R.array.Gallery197518_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery197518_photo_captions);
                if(files != null && titles != null && captions != null) {
                    // All three arrays are indexed by the same position, so titles and captions
                    // must be at least as long as files. Each new fragment starts from the current
                    // captionsVisible and shares the activity's bitmap cache.
                    return PhotoViewerFragment.newInstance("Gallery197518/gallery_5/" + files[position], titles[position], captions[position], captionsVisible, bitmapCache);
                }
            }

            return null;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> reference;
            if((reference = this.fragmentRefs.get(position)) != null) {
                // Clearing the reference makes the captions loop skip this page until it is
                // instantiated again.
                reference.clear();
            }

        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            Object item;
            if((item = super.instantiateItem(container, position)) != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment)item;
                WeakReference<Fragment> reference;
                if((reference = this.fragmentRefs.get(position)) != null) {
                    // Any older reference for this position is cleared before the new fragment
                    // replaces it.
                    reference.clear();
                }

                this.fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }

            return item;
        }
    }

    /**
     * Shows the success toast only while a direct write from this screen is pending, then clears
     * the flag so later changes stay silent.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        private WallpaperChangeReceiver() {
        }

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            if(Gallery197518_Content.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery197518_Content.this.wallpaperPending = false;
            }

        }
    }
}
