/*
 * Shows the gallery's bundled asset photos one per page in a view pager, and lets the user set the
 * current photo as wallpaper, share it, or toggle captions on every page. The adapter builds each
 * page's fragment from three parallel string arrays and keeps weak references to them, so a
 * caption change can reach pages that already exist. A wallpaper request passes a
 * storage-permission check, then copies the asset into the public Pictures folder, registers it
 * with the media store and offers it to a set-as chooser, with a direct WallpaperManager write as
 * fallback. A receiver registered in onCreate and unregistered in onDestroy shows a success toast
 * only after a direct write set wallpaperPending.
 */
package landator.bedroom.decoration;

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
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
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

/**
 * Pages through the gallery's photos, stored as assets, and offers setting one as wallpaper,
 * sharing it, and toggling captions. It also listens to the pager through the three page-change
 * callbacks at the end.
 */
public class Gallery84243_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Created in onCreate; refreshFragment and the captions toggle read it, so they depend on
     * onCreate having run.
     */
    Gallery84243_Content.PhotoPagerAdapter pagerAdapter;
    int currentPosition = -1;
    /**
     * When true, onCreate opens the pager at the "index_position" intent extra instead of the
     * first page.
     */
    private boolean restoreScrollPosition = true;
    /**
     * Fixed when the activity is constructed; it controls the context-menu item, the options item
     * and both wallpaper routes in setAsWallpaper.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    PhotoViewPager pager;
    private final BroadcastReceiver wallpaperReceiver = new Gallery84243_Content.WallpaperSetReceiver();
    private ViewHelper helper = null;
    /**
     * Set just before a direct WallpaperManager write and reset on an IOException; the receiver
     * clears it after its toast, so wallpaper changes made elsewhere show nothing.
     */
    private boolean wallpaperPending = false;
    /**
     * Caption visibility shared by all pages; it starts from captionsEnabled, is restored from the
     * "CaptionState" key, and is flipped by the captions option.
     */
    private boolean captionState;
    /**
     * Stays null until onCreate fetches the shared instance; getItem passes it to every new
     * fragment.
     */
    private BitmapCache imageCache = null;
    /**
     * Set to 2 before each permission request, matching the only code onRequestPermissionsResult
     * handles.
     */
    private int storageRequestCode;
    /**
     * Static, so every instance shares it; only isParentReachable uses it.
     */
    private static ParentHelper sharedHelper = new ParentHelper();

    public Gallery84243_Content() {
        this.captionState = this.captionsEnabled;
        this.imageCache = null;
    }

    private Uri copyToPictures(int position, boolean isWallpaper) {
        Uri fullUri = null;
        File fullFile = null;
        String photoPath = this.getPhotoPath(position);
        if(photoPath != "") {
            fullUri = Uri.parse(photoPath);
            if(fullUri != null) {
                String filename = fullUri.getLastPathSegment();
                // Keeps the text from the last dot onward, so "bed.jpeg" gives ".jpeg"; a name
                // without a dot gets ".jpg".
                String ext = filename.contains(".") ? filename.substring(filename.lastIndexOf(".")) : ".jpg";
                String baseDir;
                if(isWallpaper) {
                    if(filename != null && !"".equals(filename)) {
                        ext = filename.contains(".") ? filename.substring(filename.lastIndexOf(".")) : ".jpg";
                        filename = "wallpaper";
                    } else {
                        filename = "wallpaper";
                        ext = ".jpg";
                    }
                } else if(filename == null || "".equals(filename)) {
                    filename = "image";
                    ext = ".jpg";
                }

                String fullPath;
                File directory;
                // Both branches point at the same folder; API 8 and later ask the system for the
                // public Pictures directory, older builds build the path from the external storage
                // root.
                if(Build.VERSION.SDK_INT >= 8) {
                    directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Bedroom Decoration");
                } else {
                    baseDir = Environment.getExternalStorageDirectory() + File.separator + "Pictures";
                    fullPath = File.separator + "Bedroom Decoration";
                    directory = new File(baseDir + fullPath);
                }

                if(!directory.exists()) {
                    directory.mkdirs();
                }

                baseDir = directory.getAbsolutePath();
                String fullPath1 = null;
                if(baseDir != null) {
                    fullPath1 = uniqueFileUri(baseDir, filename, ext);
                }

                if(fullPath1 != null) {
                    fullUri = Uri.parse(fullPath1);
                } else {
                    fullUri = null;
                }

                if(fullUri != null) {
                    fullFile = new File(fullUri.getPath());
                }

                // Any IOException while opening or copying the asset deletes the partial file and
                // makes the method return null.
                if(fullFile != null) {
                    try {
                        AssetFileDescriptor descriptor = this.getResources().getAssets().openFd(photoPath);
                        copyStream(descriptor, fullFile);
                        // Asks the media scanner to index the new file so gallery apps can see it.
                        Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", fullUri);
                        this.sendBroadcast(scanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        fullFile.delete();
                        fullUri = null;
                    }
                }
            }
        }

        return fullUri;
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    // Returns a file:// URI for a file name not yet taken in the directory, adding a counter when needed.
    private static String uniqueFileUri(String path, String name, String extension) {
        String filename = name + extension;
        File file = new File(path, filename);
        int count = 0;

        // For "wallpaper" and ".jpg" it tries wallpaper.jpg, then wallpaper1.jpg, wallpaper2.jpg,
        // and stops at the first name that does not exist.
        for(; file.exists(); file = new File(path, filename)) {
            ++count;
            filename = name + count + extension;
        }

        return "file://" + path + File.separator + filename;
    }

    /**
     * Copies every byte of the asset into out in 8 KB chunks, closes both streams in the finally
     * block, and rethrows any IOException so copyToPictures can remove the file.
     */
    private static void copyStream(AssetFileDescriptor descriptor, File out) throws IOException {
        byte[] buffer = new byte[8192];
        BufferedInputStream input = null;
        BufferedOutputStream output = null;

        try {
            input = new BufferedInputStream(descriptor.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(out));

            while(true) {
                int count = input.read(buffer);
                // read returns -1 only at end of stream; any other count, even a short one, is
                // written as is.
                if(count == -1) {
                    break;
                }

                output.write(buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if(input != null) {
                    input.close();
                }

                if(output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }

        }

    }

    /**
     * Sets the current page as wallpaper at once when write access to storage is held. Otherwise
     * it requests that permission, first showing a rationale dialog when the system says one is
     * due; a grant is finished in onRequestPermissionsResult.
     */
    private void checkStoragePermissionAndSet() {
        this.storageRequestCode = 2;
        if(android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                String message = this.getString(R.string.file_save_permission_request);
                android.content.DialogInterface.OnClickListener listener = new android.content.DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        switch(which) {
                            // Any other button just closes the dialog
                            // without a request.
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery84243_Content.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Gallery84243_Content.this.storageRequestCode);
                            default:
                            	break;
                        }
                        
                    }
                };
                android.support.v7.app.AlertDialog dialog = (new android.support.v7.app.AlertDialog.Builder(this)).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create();
                dialog.show();
            } else {
                // Uses the literal 2, the same value storageRequestCode holds, so both request
                // paths land in the same case.
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
            }
        } else {
            this.setAsWallpaper(this.pager.getCurrentItem());
        }

    }

    /**
     * A grant for request code 2 sets the page current when the answer arrives as wallpaper; an
     * empty grantResults array, as on a cancelled request, does nothing.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            case 2:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAsWallpaper(this.pager.getCurrentItem());
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * Applies a caption state to the page at position, ignoring positions outside the adapter's
     * range such as position + 1 on the last page. instantiateItem returns the fragment the
     * adapter already holds for that position or creates a new one.
     */
    private void refreshFragment(final int position, final boolean newCaptionState, final boolean allowAnimation) {
        if(position >= 0) {
            if(position < this.pagerAdapter.getCount()) {
                PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment)this.pagerAdapter.instantiateItem(this.pager, position);
                if(photoViewerFragment != null) {
                    photoViewerFragment.setCaptionVisible(newCaptionState, allowAnimation);
                }
            }
        }
    }

    /**
     * Returns a chooser around an ACTION_SEND intent whose stream is a content URI served by the
     * app's FileAssetProvider, or null when sharing is off or the position has no photo. For asset
     * "sofa.jpg" the URI ends in "/Gallery84243/gallery_581459_182190_84243/sofa.jpg"; the type is
     * always image/jpeg whatever the extension.
     */
    private Intent createShareIntent(int position) {
        Intent shareIntent = null;
        Intent chooser = null;
        if(this.shareEnabled) {
            if(!this.shareEnabled) {
                shareIntent = null;
            } else {
                shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("image/jpeg");
                String photoPath = this.getPhotoPath(position);
                if(photoPath != "") {
                    shareIntent.putExtra("android.intent.extra.STREAM", Uri.parse("content://landator.bedroom.decoration.provider.FileAssetProvider/" + photoPath));
                } else {
                    shareIntent = null;
                }
            }
        }

        if(shareIntent != null) {
            chooser = Intent.createChooser(shareIntent, this.getString(R.string.share_using));
        }

        return chooser;
    }

    /**
     * Maps a page position to its path inside the assets folder, or to "" when the position is out
     * of range or its array entry is empty.
     */
    private String getPhotoPath(int position) {
        String[] array = this.getResources().getStringArray(R.array.Gallery84243_photo_files);
        return position >= 0 && position < array.length && !"".equals(array[position]) ? "Gallery84243/gallery_581459_182190_84243/" + array[position] : "";
    }

	/**
	 * Takes one of two routes. Below API 9 without set-as support it writes the asset straight to
	 * WallpaperManager. Otherwise it copies the photo to Pictures, looks up or inserts its
	 * media-store row and offers that content URI through an ATTACH_DATA chooser; if nothing can
	 * handle it, it opens the wallpaper picker when one exists, else falls back to the direct
	 * write.
	 */
	private void setAsWallpaper(int position) {
        Uri mediaUri = null;
        if(this.wallpaperEnabled) {
            String photoPath;
            Uri fullUri;
            if(Build.VERSION.SDK_INT < 9 && !WallpaperSupport.supportsSetAs()) {
                photoPath = this.getPhotoPath(position);
                if(photoPath != "") {
                    try {
	                    // Raised before setStream so the WALLPAPER_CHANGED broadcast that follows
	                    // the write finds it set and shows the success toast.
	                    this.wallpaperPending = true;
	                    try (InputStream input = this.getResources().getAssets().open(photoPath)) {
	                        WallpaperManager manager = WallpaperManager.getInstance(this);
	                        manager.setStream(input);
	                    }
                    } catch (IOException e) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else if(this.wallpaperEnabled) {
                photoPath = this.getPhotoPath(position);
                if(photoPath != "") {
                    // wallpaperEnabled is true on this path, so the copy is named "wallpaper" plus
                    // extension.
                    fullUri = this.copyToPictures(position, this.wallpaperEnabled);
                    if(fullUri == null) {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                    File file = new File(fullUri.getPath());
                    String absolutePath = file.getAbsolutePath();
                    ContentResolver contentResolver = this.getContentResolver();
                    Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    String[] projections = new String[]{"_id"};
                    String where = "_data=? ";
                    String[] arguments = new String[]{absolutePath};
                    // Looks for an existing media-store row whose _data column equals the copied
                    // file's path, since the scan broadcast may already have indexed it.
                    Cursor cursor = contentResolver.query(uri, projections, where, arguments, null);
                    if(cursor != null && cursor.moveToFirst()) {
                        int imageId = cursor.getInt(cursor.getColumnIndex("_id"));
                        mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
                    } else if(file.exists()) {
                        ContentValues values = new ContentValues();
                        values.put("_data", absolutePath);
                        mediaUri = contentResolver.insert(uri, values);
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
                        } catch (ActivityNotFoundException e) {
                            // Reached when no activity can take the chooser; the wallpaper picker
                            // is tried before writing the wallpaper directly.
                            if(WallpaperSupport.canOpenWallpaperPicker()) {
                                WallpaperSupport.openWallpaperPicker(this);
                            } else {
                                try {
                                    if(photoPath != "") {
	                                    try {
		                                    this.wallpaperPending = true;
		                                    try (InputStream input = this.getResources().getAssets().open(photoPath)) {
		                                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
		                                        wallpaperManager.setStream(input);
		                                    }
	                                    } catch (IOException e1) {
	                                        this.wallpaperPending = false;
	                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
	                                    }
                                    }
                                } catch (NullPointerException e1) {
                                    ;
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * The photo_main layout has to contain the views onCreate looks up, R.id.pager and
     * R.id.contentAdLayout.
     */
    protected void setContentView() {
        this.setContentView(R.layout.photo_main);
    }

    /**
     * Reads caption state before the adapter exists, so the first fragments getItem builds already
     * match it; it then wires the pager to this activity as page-change listener and jumps to the
     * requested page.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setToolbarTitle(R.string.Gallery84243_activity_title);
        if(savedInstanceState != null) {
            this.captionState = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            this.captionState = this.captionsEnabled;
        }

        this.imageCache = BitmapCache.getInstance(this);
        IntentFilter filter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        // Paired with the unregisterReceiver call in onDestroy.
        this.registerReceiver(this.wallpaperReceiver, filter);
        this.pagerAdapter = new Gallery84243_Content.PhotoPagerAdapter(this.getSupportFragmentManager());
        this.pager = this.findViewById(R.id.pager);
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        // Converts 20 dp to pixels for the current screen, e.g. 40 px at a density of 2.0, as the
        // gap between pages.
        int pageMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0F, displayMetrics);
        this.pager.setPageMargin(pageMargin);
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setOnPageChangeListener(this);
        if(this.restoreScrollPosition) {
            Bundle args = this.getIntent().getExtras();
            int pos = -1;
            if(args != null) {
                pos = args.getInt("index_position", -1);
            }

            if(pos != -1) {
                // Jumps without animation; ViewPager clamps an index past either end to the
                // nearest page.
                this.pager.setCurrentItem(pos, false);
            }
        }

        AdLoader.loadAd(this, this.findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Wallpaper uses group 1 and share group 3, each with item id 0; onContextItemSelected tells
     * them apart only by group id.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if(this.wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if(this.shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }

    }

    /**
     * Dispatches on the item's group id: 1 goes through the permission check to set the wallpaper,
     * 3 starts the share chooser, 2 is consumed without action, and any other group goes to the
     * superclass.
     */
    public boolean onContextItemSelected(MenuItem item) {
        int position = this.pager.getCurrentItem();
        if(position != -1) {
            boolean handled;
            switch(item.getGroupId()) {
                case 1:
                    handled = true;
                    if(this.wallpaperEnabled) {
                        this.checkStoragePermissionAndSet();
                    }
                    break;
                case 2:
                    handled = true;
                    break;
                default:
                    handled = super.onContextItemSelected(item);
                    break;
                case 3:
                    handled = true;
                    if(this.shareEnabled) {
                        Intent shareIntent = this.createShareIntent(position);
                        if(shareIntent != null) {
                            this.startActivity(shareIntent);
                        }
                    }
                    break;
            }

            return handled;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    /**
     * Removes the captions and wallpaper items from the inflated menu when those features are off,
     * then adds the share item in code.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if(menu != null) {
            if(!this.captionsEnabled) {
                menu.removeItem(R.id.captions);
            }

            if(!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if(this.shareEnabled) {
            // The share action is added in code, not from the menu resource, so it can depend on
            // shareEnabled.
            MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if(shareItem != null) {
                // Keeps the share item in the toolbar instead of the overflow menu.
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if(shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The captions option flips the shared state, animates the change on the current page, and
     * applies it without animation to every other page still alive.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        boolean returnValue = false;
        switch(itemId) {
            case R.id.share:
                this.startActivity(this.createShareIntent(this.pager.getCurrentItem()));
                returnValue = true;
                break;
            case R.id.captions:
                this.captionState = !this.captionState;
                int currentItem = this.pager.getCurrentItem();
                this.refreshFragment(currentItem, this.captionState, true);

                // Positions that were never built or whose fragment has been collected give null
                // and are skipped.
                for(int i = 0; i < this.pagerAdapter.getCount(); ++i) {
                    WeakReference<Fragment> reference = this.pagerAdapter.fragments.get(i);
                    PhotoViewerFragment fragment = (PhotoViewerFragment)(reference != null?reference.get():null);
                    if(i != currentItem && fragment != null) {
                        fragment.setCaptionVisible(this.captionState, false);
                    }
                }

                returnValue = true;
                break;
            case R.id.set_as_wallpaper:
                this.checkStoragePermissionAndSet();
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }

    /**
     * Delegates to the static helper with the "material" argument.
     */
    protected boolean isParentReachable() {
        return sharedHelper.isReachable(this, "material");
    }

    protected boolean isDetailActivity() {
        return true;
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Parent activity class names come from a string-array resource.
     */
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    /**
     * Unregisters the receiver registered in onCreate.
     */
    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(this.wallpaperReceiver);
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    /**
     * Stores captionState under "CaptionState", which onCreate and onRestoreInstanceState read
     * back with true as default.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(outState != null) {
            outState.putBoolean("CaptionState", this.captionState);
        }

    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            // Read before the superclass call, so captionState is already current when the
            // superclass restore runs.
            this.captionState = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Supplies one PhotoViewerFragment per entry of the photo file array and records each created
     * page in fragments as a weak reference keyed by position, so the activity can reach live
     * pages without keeping them in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public final int getCount() {
            return Gallery84243_Content.this.getResources().getStringArray(R.array.Gallery84243_photo_files).length;
        }

        /**
         * The superclass returns the fragment it already holds for this position or a new one; any
         * older reference is cleared before the new one replaces it.
         */
        public final Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if(item != null) {
                PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment)item;
                WeakReference<Fragment> reference = this.fragments.get(position);
                if(reference != null) {
                    reference.clear();
                }

                this.fragments.put(position, new WeakReference<Fragment>(photoViewerFragment));
            }

            return item;
        }

        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The reference is cleared but its key stays in the map, so later lookups for this
            // position return a reference that yields null.
            WeakReference<Fragment> reference = this.fragments.get(position);
            if(reference != null) {
                reference.clear();
            }

        }

        /**
         * Builds the page from the file, title and caption arrays at the same index, so the title
         * and caption arrays must be at least as long as the file array that sets getCount. The
         * current captionState is passed in so a new page opens matching the others.
         */
        public final Fragment getItem(int position) {
            PhotoViewerFragment fragment = null;
            Resources res = Gallery84243_Content.this.getResources();
            if(res != null) {
                String[] fileLocations = res.getStringArray(R.array.Gallery84243_photo_files);
                String[] titles = res.getStringArray(R.array.Gallery84243_photo_titles);
                String[] captions = res.getStringArray(R.array.Gallery84243_photo_captions);
                if(fileLocations != null && titles != null && captions != null) {
                    String assetPath = "Gallery84243/gallery_581459_182190_84243/" + fileLocations[position];
                    fragment = PhotoViewerFragment.newInstance(assetPath, titles[position], captions[position], Gallery84243_Content.this.captionState, Gallery84243_Content.this.imageCache);
                }
            }

            return fragment;
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
        // During a swipe both the page leaving (position) and the page coming in (position + 1)
        // get the current caption state, so the incoming page already matches; refreshFragment
        // ignores position + 1 past the last page.
        this.refreshFragment(position, this.captionState, false);
        this.refreshFragment(position + 1, this.captionState, false);
    }

    @Override
    public final void onPageSelected(int position) {
        this.pager.currentView = null;
        // Resets the pager's currentView, then applies the caption state to the newly selected
        // page without animation.
        this.refreshFragment(position, this.captionState, false);
    }

    private final class WallpaperSetReceiver extends BroadcastReceiver {
        public final void onReceive(Context context, Intent intent) {
            // Ignores wallpaper changes this activity did not start with a direct write.
            if(Gallery84243_Content.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery84243_Content.this.wallpaperPending = false;
            }

        }
    }
}
