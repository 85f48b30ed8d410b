/*
 * Shows a swipeable photo gallery whose images are bundled assets listed in a string-array
 * resource, with captions that can be toggled and options to share a photo or set it as wallpaper.
 * onCreate attaches a PhotoPagerAdapter that builds one viewer fragment per file entry and keeps
 * weak references to live fragments, so caption visibility can be pushed to them when the pager
 * scrolls or the captions item is toggled. Setting a wallpaper first passes through the
 * write-storage permission flow, then either streams the asset straight to WallpaperManager or
 * copies it into the public Pictures folder, registers it with the media store and offers an
 * attach-data chooser. A broadcast receiver registered in onCreate and unregistered in onDestroy
 * toasts success only while a direct wallpaper set is pending, and caption visibility survives
 * recreation through the saved-instance bundle.
 */
package landator.bedroom.decoration;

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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery84240_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Shared by every instance of this activity; isParentReachable asks it whether the parent
     * screen can be reached.
     */
    private static AndromoActivity.ParentHelper navigationHelper;
    int lastSelectedPosition;
    Gallery84240_Content.PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    /**
     * Decided once in the constructor from device capabilities; it gates the wallpaper menu
     * entries in both menus and the whole of setAsWallpaper.
     */
    private boolean canSetWallpaper;
    private boolean canShare;
    private boolean captionsAvailable;
    /**
     * Current caption state: getItem copies it into each newly built fragment, and it is saved and
     * restored under the "CaptionState" key.
     */
    private boolean captionsVisible;
    private final BroadcastReceiver wallpaperChangeReceiver;
    /**
     * Set just before a direct WallpaperManager call and cleared on failure or when the receiver
     * sees the change, so the success toast appears only for wallpapers set from here.
     */
    private boolean wallpaperSetPending;
    /**
     * When true, onCreate opens the pager at the "index_position" extra of the launching intent
     * instead of page 0.
     */
    private boolean useIntentIndex;
    private BitmapCache imageCache;
    /**
     * Set to 2 on each permission request and used by the rationale dialog;
     * onRequestPermissionsResult reacts only to code 2.
     */
    private int permissionRequestCode;

    static {
        Gallery84240_Content.navigationHelper = new AndromoActivity.ParentHelper();
    }

    public Gallery84240_Content() {
        super();
        this.lastSelectedPosition = -1;
        this.useIntentIndex = true;
        this.canSetWallpaper = !DeviceCapabilities.isWallpaperRestricted();
        this.canShare = true;
        this.captionsAvailable = true;
        this.wallpaperChangeReceiver = new Gallery84240_Content.WallpaperSetReceiver();
        this.wallpaperSetPending = false;
        // Must come after the captionsAvailable assignment because it copies that value; onCreate
        // later replaces it with any saved state.
        this.captionsVisible = this.captionsAvailable;
        this.imageCache = null;
    }

    /**
     * Copies the page's asset into the app's Pictures subfolder under a name that clashes with no
     * existing file, then asks the media scanner to index it, returning the file Uri, or null when
     * the position has no asset or the copy fails. With asWallpaper the base name becomes
     * "wallpaper" but the extension is kept, so beach.png is saved as wallpaper.png, or
     * wallpaper1.png if that already exists.
     */
    private Uri saveToPictures(final int position, final boolean asWallpaper) {
        File targetFile = null;
        String assetPath = this.getPhotoAssetPath(position);
        if(assetPath != "") {
            Uri assetUri = Uri.parse(assetPath);
            if(assetUri != null) {
                String baseName = assetUri.getLastPathSegment();
                // The extension runs from the last dot, so "a.b.png" gives ".png"; a name with no
                // dot falls back to ".jpg".
                String extension = baseName.contains(".") ? baseName.substring(baseName.lastIndexOf(".")) : ".jpg";
                if(asWallpaper) {
                    if(baseName == null || ("".equals(baseName))) {
                        baseName = "wallpaper";
                        extension = ".jpg";
                    }
                    else {
                        extension = baseName.contains(".") ? baseName.substring(baseName.lastIndexOf(".")) : ".jpg";
                        baseName = "wallpaper";
                    }
                }
                else if(baseName == null || ("".equals(baseName))) {
                    baseName = "image";
                    extension = ".jpg";
                }

                // Before API 8 getExternalStoragePublicDirectory is not available, so the Pictures
                // path is assembled by hand under the external storage root.
                File directory = Build.VERSION.SDK_INT >= 8 ? new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Bedroom Decoration") : new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Bedroom Decoration");
                if(!directory.exists()) {
                    // The mkdirs result is not checked; if the folder cannot be made, opening the
                    // output stream throws and the catch below returns null.
                    directory.mkdirs();
                }

                String path = directory.getAbsolutePath();
                if(path != null) {
                    path = Gallery84240_Content.buildUniqueFileUri(path, baseName, extension);
                }

                Uri fileUri;
                if(path != null) {
                    fileUri = Uri.parse(path);
                    if(fileUri != null) {
                        targetFile = new File(fileUri.getPath());
                    }
                }
                else {
                    fileUri = null;
                }

                if(targetFile != null) {
                    try {
                        Gallery84240_Content.copyAssetToFile(this.getResources().getAssets().openFd(assetPath), targetFile);
                        // Asks the media scanner to add the new file to the media store, where
                        // setAsWallpaper looks for it.
                        this.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", fileUri));
                    }
                    catch(IOException e) {
                        e.printStackTrace();
                        // A failed copy removes the partial file and yields a null Uri, which
                        // callers turn into a failure toast.
                        targetFile.delete();
                        fileUri = null;
                    }
                }

                return fileUri;
            }
        }

        return null;
    }

    private static String buildUniqueFileUri(final String directory, final String baseName, final String extension) {
        int counter = 0;
        String fileName = baseName + extension;
        File file;
        for(file = new File(directory, fileName); file.exists(); file = new File(directory, fileName)) {
            ++counter;
            fileName = baseName + counter + extension;
        }

        return "file://" + directory + File.separator + fileName;
    }

    /**
     * Entry point for both wallpaper menu entries: with permission already granted it goes
     * straight to setAsWallpaper for the current page; otherwise it requests the permission, first
     * showing a rationale dialog when the system asks for one, and the answer arrives in
     * onRequestPermissionsResult under code 2.
     */
    private void requestWriteStoragePermission() {
        this.permissionRequestCode = 2;
        if(ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                String message = this.getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    public final void onClick(final DialogInterface dialog, final int which) {
                        switch(which) {
                            // Only the positive button goes on to request the
                            // permission; any other choice just dismisses.
                            case DialogInterface.BUTTON_POSITIVE: {
                                ActivityCompat.requestPermissions(Gallery84240_Content.this, (new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}), Gallery84240_Content.this.permissionRequestCode);
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                    }
                };
                // Both buttons share the listener, so cancelling simply closes the dialog with the
                // permission still ungranted.
                new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
            }
            else {
                ActivityCompat.requestPermissions(this, (new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}), 2);
            }
        }
        else {
            this.setAsWallpaper(this.pager.getCurrentItem());
        }
    }

    /**
     * Positions outside the adapter range are ignored, which lets onPageScrolled pass position + 1
     * on the last page. instantiateItem hands back the fragment the adapter already holds for that
     * position, building one through getItem otherwise, and refreshes its weak reference.
     */
    private void refreshFragmentCaptions(final int position, final boolean visible, final boolean animate) {
        if(position < 0 || position >= this.pagerAdapter.getCount()) {
            return;
        }

        PhotoViewerFragment fragment = (PhotoViewerFragment)this.pagerAdapter.instantiateItem(this.pager, position);
        if(fragment != null) {
            fragment.setCaptionVisible(visible, animate);
        }
    }

    /**
     * Streams the asset in 8 KB chunks until read returns -1. Both streams are closed in finally
     * even when copying fails, and an IOException from copying or closing is printed and rethrown
     * to saveToPictures.
     */
    private static void copyAssetToFile(final AssetFileDescriptor descriptor, final File file) throws IOException {
        BufferedInputStream input = null;
        BufferedOutputStream output = null;
        try {
            byte[] buffer = new byte[8192];
            input = new BufferedInputStream(descriptor.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(file));
            int read;
            while(true) {
                read = input.read(buffer);
                if(read == -1) {
                    break;
                }

                output.write(buffer, 0, read);
            }
        }
        catch(IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            try {
                if(input != null) {
                    input.close();
                }

                if(output != null) {
                    output.close();
                }
            }
            catch(IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Returns null when sharing is disabled or the position has no asset; otherwise a chooser
     * wrapping an image/jpeg SEND intent whose stream is a content Uri formed by appending the
     * asset path to the app's provider authority, so the receiving app reads the image through
     * that provider rather than from a file.
     */
    private Intent createShareIntent(final int position) {
        Intent intent = null;
        if(!this.canShare) {
            return null;
        }

        if(this.canShare) {
            intent = new Intent("android.intent.action.SEND");
            intent.setType("image/jpeg");
            String assetPath = this.getPhotoAssetPath(position);
            if(assetPath != "") {
                intent.putExtra("android.intent.extra.STREAM", Uri.parse(("content://landator.bedroom.decoration.provider.FileAssetProvider/" + assetPath)));
            }
            else {
                intent = null;
            }
        }

        if(intent != null) {
            intent = Intent.createChooser(intent, this.getString(R.string.share_using));
        }

        return intent;
    }

    /**
     * Maps a page index to its asset path by prefixing the gallery folder to the resource entry;
     * positions out of range and empty entries yield "", which callers treat as no photo.
     */
    private String getPhotoAssetPath(final int position) {
        String[] files = this.getResources().getStringArray(R.array.Gallery84240_photo_files);
        return position >= 0 && position < files.length && !"".equals(files[position]) ? "Gallery84240/gallery_581459_182190_84240/" + files[position] : "";
    }

    /**
     * Does nothing unless canSetWallpaper. Below API 9 without "set as" support, the asset stream
     * goes straight to WallpaperManager. Otherwise the asset is saved to Pictures, its media-store
     * Uri is looked up by file path or inserted, and an ATTACH_DATA chooser lets another app apply
     * it; if no activity can start, it opens the wallpaper picker when available, else sets the
     * stream directly.
     */
    private void setAsWallpaper(final int position) {
        Uri mediaUri = null;
        if(this.canSetWallpaper) {
            if(Build.VERSION.SDK_INT < 9 && !WallpaperSupport.supportsSetAs()) {
                String assetPath = this.getPhotoAssetPath(position);
                if(assetPath != "") {
                    try {
                        // Raised before setStream so the WALLPAPER_CHANGED broadcast the call
                        // triggers finds it set and shows the success toast.
                        this.wallpaperSetPending = true;
                        try (InputStream stream = this.getResources().getAssets().open(assetPath)) {
                            WallpaperManager.getInstance(this).setStream(stream);
                        }
                    }
                    catch(IOException e) {
                        this.wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if(this.canSetWallpaper) {
                String assetPath = this.getPhotoAssetPath(position);
                if(assetPath != "") {
                    // The flag passed is canSetWallpaper, which is true on this path, so the copy
                    // is always named "wallpaper" plus the original extension.
                    Uri savedUri = this.saveToPictures(position, this.canSetWallpaper);
                    if(savedUri == null) {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                    File savedFile = new File(savedUri.getPath());
                    String absolutePath = savedFile.getAbsolutePath();
                    // Finds the saved file's row in the external images table by matching its
                    // absolute path in the _data column.
                    Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{absolutePath}, null);
                    if(cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex("_id"));
                        mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    }
                    else if(savedFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put("_data", absolutePath);
                        mediaUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if(cursor != null) {
                        cursor.close();
                    }

                    if(mediaUri != null) {
                        Intent attachIntent = new Intent("android.intent.action.ATTACH_DATA");
                        attachIntent.setDataAndType(mediaUri, "image/*");
                        attachIntent.putExtra("mimeType", "image/*");
                        Intent chooser = Intent.createChooser(attachIntent, this.getString(R.string.set_as_chooser_title));
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            this.startActivity(chooser);
                        }
                        catch(ActivityNotFoundException e) {
                            // No app handles "set as": fall back to setting the wallpaper directly
                            if(WallpaperSupport.canOpenWallpaperPicker()) {
                                WallpaperSupport.openWallpaperPicker(this);
                            }
                            else {
                                try {
                                    if(assetPath != "") {
                                        try {
                                            this.wallpaperSetPending = true;
                                            try (InputStream stream = this.getResources().getAssets().open(assetPath)) {
                                                WallpaperManager.getInstance(this).setStream(stream);
                                            }
                                        }
                                        catch(IOException ioException) {
                                            this.wallpaperSetPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                                catch(NullPointerException nullPointerException) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(final int state) {
    }

    @Override
    public final void onPageScrolled(final int position, final float offset, final int offsetPixels) {
        // While dragging, both the page being left and the next one are on screen, so both are
        // given the current caption state without animation.
        this.refreshFragmentCaptions(position, this.captionsVisible, false);
        this.refreshFragmentCaptions(position + 1, this.captionsVisible, false);
    }

    @Override
    public final void onPageSelected(final int position) {
        this.pager.currentView = null;
        // The newly selected page gets the current caption state without animation, in case it was
        // built before the last toggle.
        this.refreshFragmentCaptions(position, this.captionsVisible, false);
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Parent activity class names come from a string-array resource for the base activity's up
     * navigation.
     */
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isDetailActivity() {
        return true;
    }

    protected boolean isParentReachable() {
        return Gallery84240_Content.navigationHelper.isReachable(this, "material");
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches on the group ids set in onCreateContextMenu: group 1 starts the wallpaper
     * permission flow, group 3 shares the current page, group 2 is consumed with no action, and
     * any other group goes to the base activity.
     */
    public boolean onContextItemSelected(final MenuItem item) {
        boolean handled = true;
        int currentItem = this.pager.getCurrentItem();
        if(currentItem != -1) {
            switch(item.getGroupId()) {
                case 1: {
                    if(this.canSetWallpaper) {
                        this.requestWriteStoragePermission();
                    }

                    break;
                }
                case 2: {
                    break;
                }
                case 3: {
                    if(this.canShare) {
                        Intent shareIntent = this.createShareIntent(currentItem);
                        if(shareIntent != null) {
                            this.startActivity(shareIntent);
                        }
                    }

                    break;
                }
                default: {
                    handled = super.onContextItemSelected(item);
                    break;
                }
            }
        }
        else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Order matters here: caption state and imageCache are set before the adapter is attached
     * because fragments built by getItem read both, and the receiver registered here is released
     * in onDestroy.
     */
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setToolbarTitle(R.string.Gallery84240_activity_title);
        if(savedInstanceState != null) {
            // Saved state takes precedence; a bundle without the key falls back to captions shown.
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        else {
            this.captionsVisible = this.captionsAvailable;
        }

        // Must be assigned before the adapter is attached, because getItem passes imageCache to
        // every fragment it creates.
        this.imageCache = BitmapCache.getInstance(this);
        IntentFilter filter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        this.registerReceiver(this.wallpaperChangeReceiver, filter);
        this.pagerAdapter = new Gallery84240_Content.PhotoPagerAdapter(this.getSupportFragmentManager());
        this.pager = this.findViewById(R.id.pager);
        // A 20 dp gap between pages, converted to pixels for the current display, e.g. 60 px at a
        // density of 3.
        this.pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, this.getResources().getDisplayMetrics()));
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setOnPageChangeListener(this);
        if(this.useIntentIndex) {
            Bundle extras = this.getIntent().getExtras();
            // Without extras or without the "index_position" key the value is -1 and the pager
            // stays on its first page.
            int index = extras != null ? extras.getInt("index_position", -1) : -1;
            if(index != -1) {
                // false jumps to the page directly with no scroll animation.
                this.pager.setCurrentItem(index, false);
            }
        }

        AdLoader.loadAd(this, this.findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    /**
     * Group ids 1 and 3 are what onContextItemSelected switches on; each entry is added only when
     * its feature is enabled.
     */
    public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if(this.canSetWallpaper) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if(this.canShare) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * Removes inflated entries for disabled features, then adds the share entry in code, always
     * shown in the toolbar with the share icon.
     */
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        if(menu != null) {
            if(!this.captionsAvailable) {
                menu.removeItem(R.id.captions);
            }

            if(!this.canSetWallpaper) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if(this.canShare) {
            // The share item is added in code rather than from the menu resource.
            MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if(shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if(shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        this.unregisterReceiver(this.wallpaperChangeReceiver);
    }

    /**
     * The caption toggle animates on the current page and updates every other fragment still
     * reachable through the weak references without animation; positions whose fragment is gone
     * are skipped.
     */
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = true;
        int itemId = item.getItemId();
        switch(itemId) {
            case R.id.captions: {
                this.captionsVisible = !this.captionsVisible;
                int currentItem = this.pager.getCurrentItem();
                this.refreshFragmentCaptions(currentItem, this.captionsVisible, true);
                int index = 0;
                while(index < this.pagerAdapter.getCount()) {
                    // Entries may be missing or already cleared by destroyItem; both cases give a
                    // null fragment that the check below skips.
                    WeakReference<Fragment> reference = this.pagerAdapter.fragmentRefs.get(index);
                    PhotoViewerFragment fragment = (PhotoViewerFragment)(reference != null ? reference.get() : null);
                    if(index != currentItem && fragment != null) {
                        fragment.setCaptionVisible(this.captionsVisible, false);
                    }

                    ++index;
                }

                break;
            }
            case R.id.set_as_wallpaper: {
                // Same permission-first path as the context-menu wallpaper entry.
                this.requestWriteStoragePermission();
                break;
            }
            case R.id.share: {
                this.startActivity(this.createShareIntent(this.pager.getCurrentItem()));
                break;
            }
            default: {
                handled = super.onOptionsItemSelected(item);
                break;
            }
        }

        return handled;
    }

    protected void onPause() {
        super.onPause();
    }

    /**
     * Only code 2 is handled here: when the first result is a grant it sets the current page as
     * wallpaper; a denial or an empty result array, as on a cancelled request, does nothing.
     */
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch(requestCode) {
            case 2: {
                if(grantResults.length > 0) {
                    if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        this.setAsWallpaper(this.pager.getCurrentItem());
                    }
                }

                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
            }
        }
    }

    /**
     * Caption state is read from the bundle before the base class restores its own state.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * Stored under "CaptionState", which onCreate and onRestoreInstanceState read back.
     */
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if(outState != null) {
            outState.putBoolean("CaptionState", this.captionsVisible);
        }
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    protected void setContentView() {
        // The photo_main layout supplies the pager and contentAdLayout views that onCreate looks
        // up.
        this.setContentView(R.layout.photo_main);
    }

    /**
     * Receives every WALLPAPER_CHANGED broadcast while registered but toasts only while
     * wallpaperSetPending is true, then clears the flag so one direct set produces one toast.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        private WallpaperSetReceiver() {
            super();
        }

        public final void onReceive(final Context context, final Intent intent) {
            if(Gallery84240_Content.this.wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery84240_Content.this.wallpaperSetPending = false;
            }
        }
    }

    /**
     * Fragment-state pager whose page count is the length of the photo file array; fragmentRefs
     * maps each position to a weak reference to the fragment last instantiated there, letting the
     * activity reach live fragments without keeping them in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentRefs;

        public PhotoPagerAdapter(final FragmentManager manager) {
            super(manager);
            this.fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
        }

        /**
         * Clears the weak reference but keeps the map entry, so later lookups find a reference
         * whose get() returns null.
         */
        public final void destroyItem(final ViewGroup container, final int position, final Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> reference = this.fragmentRefs.get(position);
            if(reference != null) {
                reference.clear();
            }
        }

        public final int getCount() {
            return Gallery84240_Content.this.getResources().getStringArray(R.array.Gallery84240_photo_files).length;
        }

        /**
         * Reads the same index from the files, titles and captions arrays, so the latter two need
         * at least as many entries as files; the fragment receives the full asset path, the
         * current caption state and the shared image cache.
         */
        public final Fragment getItem(final int position) {
            PhotoViewerFragment fragment = null;
            Resources resources = Gallery84240_Content.this.getResources();
            if(resources != null) {
                String[] files = resources.getStringArray(R.array.Gallery84240_photo_files);
                String[] titles = resources.getStringArray(R.array.Gallery84240_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery84240_photo_captions);
                if(files != null && titles != null && captions != null) {
                    fragment = PhotoViewerFragment.newInstance(("Gallery84240/gallery_581459_182190_84240/" + files[position]), titles[position], captions[position], Gallery84240_Content.this.captionsVisible, Gallery84240_Content.this.imageCache);
                }
            }

            return fragment;
        }

        /**
         * Any previous reference for this position is cleared and replaced, so the map always
         * points at the most recently instantiated fragment.
         */
        public final Object instantiateItem(final ViewGroup container, final int position) {
            Object item = super.instantiateItem(container, position);
            if(item != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment)item;
                WeakReference<Fragment> reference = this.fragmentRefs.get(position);
                if(reference != null) {
                    reference.clear();
                }

                this.fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }

            return item;
        }
    }

}
