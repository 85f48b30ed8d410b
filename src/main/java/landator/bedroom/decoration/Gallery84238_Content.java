/*
 * Shows a swipeable pager of photos bundled as app assets and listed in a string-array resource,
 * with optional captions, sharing and set-as-wallpaper actions. The inner adapter builds one
 * viewer fragment per array entry and keeps weak references keyed by position, so caption
 * visibility can be pushed into live pages when the user toggles it or scrolls. Setting a
 * wallpaper first checks the external-storage write permission, then copies the asset into the
 * public Pictures folder, registers it in the media store and offers an attach-data chooser,
 * falling back to the wallpaper picker or a direct stream write. A flag set before direct writes
 * lets a wallpaper-changed receiver, registered in onCreate and unregistered in onDestroy, show a
 * success toast. Caption visibility survives recreation through the saved-state bundle.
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

public class Gallery84238_Content
extends AndromoActivity
implements ViewPager.OnPageChangeListener {
    /**
     * Feature switch for captions; when false the captions menu item is removed and a freshly
     * created activity starts with captions hidden.
     */
    private boolean captionsEnabled = true;
    /**
     * Current caption visibility, overwritten in onCreate and onRestoreInstanceState from the
     * "CaptionState" key (default true) and passed to every fragment the adapter creates.
     */
    private boolean captionsShown = this.captionsEnabled;
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    int selectedIndex = -1;
    /**
     * When true, onCreate jumps straight to the page given by the "index_position" intent extra.
     */
    private boolean restorePositionEnabled = true;
    /**
     * False on devices where wallpaper changes are restricted; the wallpaper menu entries are then
     * never offered and setAsWallpaper does nothing.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
    private boolean shareEnabled = true;
    /**
     * Shared bitmap cache obtained in onCreate and handed to each viewer fragment.
     */
    private BitmapCache imageCache = null;
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangedReceiver();
    /**
     * Static, so every instance of this activity shares one helper for the parent-reachability
     * check.
     */
    private static AndromoActivity.ParentHelper parentHelper = new AndromoActivity.ParentHelper();
    private ViewHelper pendingHelper = null;
    /**
     * Set to 2 before any request; onRequestPermissionsResult only acts on code 2.
     */
    private int storagePermissionRequestCode;
    /**
     * True only from a direct WallpaperManager write until that write fails or the next
     * wallpaper-changed broadcast arrives.
     */
    private boolean wallpaperPending = false;

    private Uri exportWallpaperFile(int position, boolean asWallpaper) {
        File file = null;
        String photoPath = this.getPhotoPath(position);
        if (photoPath != "") {
            Uri photoUri = Uri.parse(photoPath);
            if (photoUri != null) {
                String fileName = photoUri.getLastPathSegment();
                // The extension keeps its leading dot; a name with no dot, such as "photo", gets
                // ".jpg".
                String extension = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : ".jpg";
                if (asWallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        extension = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : ".jpg";
                        fileName = "wallpaper";
                    } else {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    }
                } else if (fileName == null || "".equals(fileName)) {
                    fileName = "image";
                    extension = ".jpg";
                }
                File directory;
                // getExternalStoragePublicDirectory needs API 8, so older builds assemble the same
                // Pictures path by hand.
                if (Build.VERSION.SDK_INT >= 8) {
                    directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Bedroom Decoration");
                } else {
                    directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Bedroom Decoration");
                }
                // If the folder still cannot be created, opening the output file below throws
                // IOException and the method returns null.
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                String path = directory.getAbsolutePath();
                if (path != null) {
                    path = Gallery84238_Content.uniqueFileUrl(path, fileName, extension);
                }
                Uri fileUri;
                if (path != null) {
                    fileUri = Uri.parse(path);
                    if (fileUri != null) {
                        file = new File(fileUri.getPath());
                    }
                } else {
                    fileUri = null;
                }
                if (file != null) {
                    try {
                        // openFd gives a descriptor over the packaged asset; the copy must finish
                        // before the scan broadcast so the media scanner indexes a complete file.
                        Gallery84238_Content.copyAssetToFile(this.getResources().getAssets().openFd(photoPath), file);
                        this.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", fileUri));
                        return fileUri;
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                        // Removes a partly written copy so a failed export leaves no broken image
                        // in the gallery folder.
                        file.delete();
                        return null;
                    }
                }
                return fileUri;
            }
        }
        return null;
    }

    // Appends a counter to the file name until no file with that name exists in the directory.
    private static String uniqueFileUrl(String directory, String baseName, String extension) {
        // Numbering starts at 1 and is appended with no separator: with image.jpg and image1.jpg
        // present, the result ends in image2.jpg.
        String fileName = baseName + extension;
        File file = new File(directory, fileName);
        int counter = 0;
        while (file.exists()) {
            counter++;
            fileName = baseName + counter + extension;
            file = new File(directory, fileName);
        }
        return "file://" + directory + File.separator + fileName;
    }

    /**
     * Sets the wallpaper at once when write permission is already held; otherwise requests it
     * under code 2, and onRequestPermissionsResult resumes with the page that is current when the
     * answer arrives. When the system says a rationale should be shown, a dialog explains why
     * first and only its OK button triggers the request.
     */
    private void ensureStoragePermissionThenSet() {
        this.storagePermissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                String message = this.getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener(){

                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        switch (which) {
                            // The negative button shares this listener and just dismisses without
                            // requesting.
                            case DialogInterface.BUTTON_POSITIVE:
                                // Uses the field, which was set to 2 just above, so both request
                                // paths use the same code.
                                ActivityCompat.requestPermissions(Gallery84238_Content.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Gallery84238_Content.this.storagePermissionRequestCode);
                                break;
                            default:
                                break;
                        }
                    }
                };
                new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
            }
        } else {
            this.setAsWallpaper(this.pager.getCurrentItem());
        }
    }

    /**
     * instantiateItem returns the adapter's existing fragment for the position or creates one, so
     * this reaches the live page; positions outside the adapter, such as position + 1 on the last
     * page, are ignored.
     */
    private void refreshFragmentCaptions(int position, boolean shown, boolean animate) {
        if (position >= 0 && position < this.pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment)this.pagerAdapter.instantiateItem(this.pager, position);
            if (fragment != null) {
                fragment.setCaptionVisible(shown, animate);
            }
        }
    }

    /**
     * Streams the asset into the file in 8 KB chunks. Errors are logged and rethrown so
     * exportWallpaperFile can delete the partial file; closing the output stream flushes its
     * buffered remainder, so a failure there also propagates.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File file) throws IOException {
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        try {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) break;
                outputStream.write(buffer, 0, read);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Returns a chooser wrapping an ACTION_SEND image/jpeg intent whose stream is a content Uri
     * served by the app's FileAssetProvider, or null when sharing is off or the page has no photo.
     */
    private Intent createShareIntent(int position) {
        Intent intent = null;
        if (this.shareEnabled) {
            Intent sendIntent;
            if (this.shareEnabled) {
                sendIntent = new Intent("android.intent.action.SEND");
                sendIntent.setType("image/jpeg");
                String photoPath = this.getPhotoPath(position);
                if (photoPath != "") {
                    // The asset-relative path is appended after the provider authority, so the
                    // provider receives the same path getPhotoPath built.
                    sendIntent.putExtra("android.intent.extra.STREAM", Uri.parse("content://landator.bedroom.decoration.provider.FileAssetProvider/" + photoPath));
                } else {
                    sendIntent = null;
                }
            } else {
                sendIntent = null;
            }
            if (sendIntent != null) {
                intent = Intent.createChooser(sendIntent, this.getString(R.string.share_using));
            }
        }
        return intent;
    }

    /**
     * Re-reads the file-name array on each call and prefixes the gallery's asset folder; an index
     * out of range or a blank entry yields "", which every caller treats as no photo.
     */
    private String getPhotoPath(int position) {
        String[] photoFiles = this.getResources().getStringArray(R.array.Gallery84238_photo_files);
        if (position >= 0 && position < photoFiles.length && !"".equals(photoFiles[position])) {
            return "Gallery84238/gallery_581459_182190_84238/" + photoFiles[position];
        }
        return "";
    }

    /**
     * Takes one of two routes. Before API 9, when WallpaperSupport cannot hand off to another app,
     * the asset is streamed straight into WallpaperManager. Otherwise the asset is exported to a
     * file, resolved to a media-store Uri and offered to other apps through an ATTACH_DATA
     * chooser.
     */
    private void setAsWallpaper(int position) {
        Uri uri = null;
        if (this.wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < 9 && !WallpaperSupport.supportsSetAs()) {
                String photoPath = this.getPhotoPath(position);
                if (photoPath != "") {
                    try {
                        // Set before the write so the wallpaper-changed receiver shows a success
                        // toast for this change; cleared on IOException so no toast follows a
                        // failure.
                        this.wallpaperPending = true;
                        try (InputStream inputStream = this.getResources().getAssets().open(photoPath)) {
                            WallpaperManager.getInstance(this).setStream(inputStream);
                        }
                    }
                    catch (IOException e) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (this.wallpaperEnabled) {
                String photoPath = this.getPhotoPath(position);
                if (photoPath != "") {
                    Uri fileUri = this.exportWallpaperFile(position, this.wallpaperEnabled);
                    if (fileUri == null) {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                    File file = new File(fileUri.getPath());
                    String absolutePath = file.getAbsolutePath();
                    // Looks for an existing media-store row whose _data column equals the exported
                    // path; a match gives a content Uri built from its _id.
                    Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{absolutePath}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex("_id"));
                        uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (file.exists()) {
                        ContentValues values = new ContentValues();
                        values.put("_data", absolutePath);
                        uri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (uri != null) {
                        Intent intent = new Intent("android.intent.action.ATTACH_DATA");
                        intent.setDataAndType(uri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        Intent chooser = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
                        // NEW_TASK lets the chosen app's screen run in its own task.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            this.startActivity(chooser);
                        }
                        catch (ActivityNotFoundException activityNotFoundException) {
                            // Reached when no app handles the chooser: the system wallpaper picker
                            // is opened if available, otherwise the asset is written directly as
                            // on older devices.
                            if (WallpaperSupport.canOpenWallpaperPicker()) {
                                WallpaperSupport.openWallpaperPicker(this);
                            } else {
                                try {
                                    if (photoPath != "") {
                                        try {
                                            this.wallpaperPending = true;
                                            try (InputStream inputStream = this.getResources().getAssets().open(photoPath)) {
                                                WallpaperManager.getInstance(this).setStream(inputStream);
                                            }
                                        }
                                        catch (IOException e) {
                                            this.wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                                catch (NullPointerException e) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
        // During a drag the page at position and the one entering from the right are both visible,
        // so both get the current caption state without animation.
        this.refreshFragmentCaptions(position, this.captionsShown, false);
        this.refreshFragmentCaptions(position + 1, this.captionsShown, false);
    }

    @Override
    public final void onPageSelected(int position) {
        this.pager.currentView = null;
        // The newly selected page is synced in case it was created before the last caption toggle.
        this.refreshFragmentCaptions(position, this.captionsShown, false);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The possible parent activities come from the activity_000_classes array resource.
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return parentHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches on the group ids added in onCreateContextMenu: group 1 sets the wallpaper through
     * the permission check, group 3 starts the share chooser when one can be built, group 2 is
     * consumed with no action, and any other group goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        boolean handled = true;
        int currentItem = this.pager.getCurrentItem();
        if (currentItem != -1) {
            switch (menuItem.getGroupId()) {
                default: {
                    handled = super.onContextItemSelected(menuItem);
                    break;
                }
                case 2: {
                    break;
                }
                case 1: {
                    if (!this.wallpaperEnabled) break;
                    this.ensureStoragePermissionThenSet();
                    break;
                }
                case 3: {
                    if (!this.shareEnabled) break;
                    Intent intent = this.createShareIntent(currentItem);
                    if (intent == null) break;
                    this.startActivity(intent);
                }
            }
        } else {
            handled = super.onContextItemSelected(menuItem);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle bundle) {
        // captionsShown must be restored before the adapter is created, because getItem reads it
        // when building each fragment.
        super.onCreate(bundle);
        this.setToolbarTitle(R.string.Gallery84238_activity_title);
        if (bundle != null) {
            this.captionsShown = bundle.getBoolean("CaptionState", true);
        } else {
            this.captionsShown = this.captionsEnabled;
        }
        this.imageCache = BitmapCache.getInstance(this);
        IntentFilter intentFilter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        this.registerReceiver(this.wallpaperChangedReceiver, intentFilter);
        this.pagerAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
        this.pager = this.findViewById(R.id.pager);
        // The 20 dp page gap is converted to pixels for this screen; at a density of 2.0 it
        // becomes 40 px.
        this.pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0f, this.getResources().getDisplayMetrics()));
        this.pager.setAdapter(this.pagerAdapter);
        // The activity listens to its own pager so scroll and selection callbacks can keep caption
        // visibility in sync.
        this.pager.setOnPageChangeListener(this);
        if (this.restorePositionEnabled) {
            Bundle extras = this.getIntent().getExtras();
            int position;
            if (extras != null) {
                position = extras.getInt("index_position", -1);
            } else {
                position = -1;
            }
            // -1 means no "index_position" extra; otherwise the pager jumps to that page without
            // animation.
            if (position != -1) {
                this.pager.setCurrentItem(position, false);
            }
        }
        AdLoader.loadAd(this, this.findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        // The group id carries the meaning of each entry (1 for wallpaper, 3 for share) and is
        // what onContextItemSelected switches on; item ids are all 0.
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            contextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            contextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // Entries for disabled features are removed from the inflated menu, so they can never
            // reach onOptionsItemSelected.
            if (!this.captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (this.shareEnabled) {
            // The share item is added in code rather than inflated, set to show as an action and
            // given the share icon.
            MenuItem menuItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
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
    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(this.wallpaperChangedReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = true;
        switch (menuItem.getItemId()) {
            default: {
                handled = super.onOptionsItemSelected(menuItem);
                break;
            }
            case R.id.share: {
                this.startActivity(this.createShareIntent(this.pager.getCurrentItem()));
                break;
            }
            case R.id.captions: {
                // Only the visible page animates; other live pages tracked in fragmentRefs switch
                // instantly, and pages not yet created pick up the new state from getItem.
                this.captionsShown = !this.captionsShown;
                int currentItem = this.pager.getCurrentItem();
                this.refreshFragmentCaptions(currentItem, this.captionsShown, true);
                for (int i = 0; i < this.pagerAdapter.getCount(); ++i) {
                    WeakReference<Fragment> reference = this.pagerAdapter.fragmentRefs.get(i);
                    // A cleared or never-set reference yields null, and such pages are skipped.
                    PhotoViewerFragment fragment = (PhotoViewerFragment)(reference != null ? reference.get() : null);
                    if (i == currentItem || fragment == null) continue;
                    fragment.setCaptionVisible(this.captionsShown, false);
                }
                break;
            }
            case R.id.set_as_wallpaper: {
                // Goes through the same permission check as the context-menu entry.
                this.ensureStoragePermissionThenSet();
            }
        }
        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
            }
            // Code 2 falls through to the grant check; a denial leaves everything unchanged.
            case 2: 
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            this.setAsWallpaper(this.pager.getCurrentItem());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        if (bundle != null) {
            // Uses the same key and default as onCreate, keeping the two restore paths consistent.
            this.captionsShown = bundle.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(bundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (bundle != null) {
            // Saves caption visibility under "CaptionState", the key read back in onCreate and
            // onRestoreInstanceState.
            bundle.putBoolean("CaptionState", this.captionsShown);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.photo_main);
    }

    /**
     * FragmentStatePagerAdapter saves the state of off-screen fragments and destroys them;
     * fragmentRefs, keyed by position, lets the activity reach live fragments without keeping
     * destroyed ones in memory.
     */
    public final class PhotoPagerAdapter
    extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentRefs;

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            this.fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
        }

        @Override
        public final void destroyItem(ViewGroup viewGroup, int position, Object object) {
            super.destroyItem(viewGroup, position, object);
            // The map entry stays but its reference is cleared, so lookups for a destroyed page
            // return a reference whose get() is null.
            WeakReference<Fragment> reference = this.fragmentRefs.get(position);
            if (reference != null) {
                reference.clear();
            }
        }

        @Override
        public final int getCount() {
            // The page count is the length of the file-name array; the title and caption arrays
            // must be at least as long, since getItem indexes all three with the same position.
            return Gallery84238_Content.this.getResources().getStringArray(R.array.Gallery84238_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            PhotoViewerFragment fragment = null;
            Resources resources = Gallery84238_Content.this.getResources();
            if (resources != null) {
                String[] photoFiles = resources.getStringArray(R.array.Gallery84238_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Gallery84238_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Gallery84238_photo_captions);
                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    // The fragment is created with the current caption state and the shared bitmap
                    // cache, so it opens matching the other pages.
                    fragment = PhotoViewerFragment.newInstance("Gallery84238/gallery_581459_182190_84238/" + photoFiles[position], photoTitles[position], photoCaptions[position], Gallery84238_Content.this.captionsShown, Gallery84238_Content.this.imageCache);
                }
            }
            return fragment;
        }

        @Override
        public final Object instantiateItem(ViewGroup viewGroup, int position) {
            // The superclass returns the existing fragment for this position or builds one through
            // getItem; every item is cast to PhotoViewerFragment.
            Object item = super.instantiateItem(viewGroup, position);
            if (item != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment)item;
                WeakReference<Fragment> weakReference = this.fragmentRefs.get(position);
                if (weakReference != null) {
                    weakReference.clear();
                }
                // The old reference is cleared and replaced, so the map holds the most recent
                // fragment for each position.
                this.fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return item;
        }

    }

    /**
     * Shows a success toast only when this activity started a direct WallpaperManager write; the
     * chooser route never sets wallpaperPending, so changes made through other apps stay silent.
     */
    private final class WallpaperChangedReceiver
    extends BroadcastReceiver {
        private WallpaperChangedReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (Gallery84238_Content.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                // Reset so each direct write produces at most one toast.
                Gallery84238_Content.this.wallpaperPending = false;
            }
        }
    }

}
