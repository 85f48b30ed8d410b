/*
 * Shows the photos bundled in the app's assets as swipeable pages, and lets the user toggle
 * captions, share the current photo, or set it as wallpaper. A string array resource gives the
 * file names, and parallel title and caption arrays feed each page fragment that the inner pager
 * adapter builds. The adapter keeps weak references to its live fragments so that a caption toggle
 * reaches every cached page. Setting a wallpaper first checks the write permission, then copies
 * the asset to a public Pictures folder, finds or adds its media store row and offers a chooser,
 * falling back to the wallpaper picker or a direct WallpaperManager stream. A wallpaper-changed
 * receiver shows a success toast only after a direct set has raised the pending flag, and caption
 * visibility survives recreation through the saved instance state.
 */
package landator.bedroom.decoration;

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
import android.support.v7.app.AlertDialog;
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
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Photo viewer for a gallery. Shows photos stored under the assets; the file names come from a
 * string array resource.
 */
public class Gallery84242_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

    /**
     * Static, so one helper serves every instance of this activity; here it is used only by
     * isParentReachable.
     */
    private static AndromoActivity.ParentHelper activityHelper = new AndromoActivity.ParentHelper();
    Gallery84242_Content.PhotoPagerAdapter adapter;
    PhotoViewPager pager;
    int currentPosition = -1;
    /**
     * When true, onCreate opens the pager at the page named by the "index_position" intent extra.
     */
    private boolean useIntentIndex = true;
    /**
     * Computed once when the activity is constructed; when false, the wallpaper menu entries are
     * left out and setAsWallpaper returns at once.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
    private boolean shareEnabled = true;
    private boolean captionsAvailable =true;
    /**
     * Final so that the same instance registered in onCreate is the one unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    private ViewHelper imageTask = null;
    /**
     * Set to 2 by ensureWritePermission; the rationale dialog passes this field, the direct
     * request passes the literal 2, and onRequestPermissionsResult handles case 2.
     */
    private int permissionRequestCode;
    /**
     * Raised just before a direct WallpaperManager set and lowered on failure or by
     * WallpaperReceiver, so the success toast follows only setWallpaper.
     */
    private boolean wallpaperPending = false;
    /**
     * Starts from captionsAvailable; onCreate and onRestoreInstanceState overwrite it from saved
     * state, defaulting to true when the key is missing.
     */
    private boolean captionsVisible = captionsAvailable;
    /**
     * Fetched in onCreate and handed to every page fragment through getItem.
     */
    private BitmapCache imageCache = null;

    /**
     * Exports the photo from assets to the external storage public Pictures directory. Format
     * the file name this way: [filename_base][counter][.ext] where [.ext] is the extension of the
     * file in the assets directory. The filename_base for wallpapers is "wallpaper". The filename
     * base for other images is the asset's file name, or "image" if it has none. To avoid name
     * collision, a counter is appended to the name. The counter value increments by 1 from 1 if
     * a file exists with the same name.
     * Examples: wallpaper.gif, image1.jpg, image2.jpg, wallpaper1.jpg etc.
     *
     * @param position        0-based index into the photo media
     * @param asWallpaperFile True if this is wallpaper
     * @return Uri to the file that has been saved if successful
     */
    private Uri exportPhotoToPictures(int position, boolean asWallpaperFile) {
        File destFile = null;
        Uri fileUri = null;
        // An empty path means the position is out of range or its file name entry is blank.
        String filePath = getPhotoAssetPath(position);
        if (filePath != "") {
            Uri uri = Uri.parse(filePath);
            if (uri == null ) {
                return null;
            }


            String fileName = uri.getLastPathSegment();
            // The extension keeps its dot and comes from the last dot: "room.png" gives ".png",
            // while a name without a dot gives ".jpg".
            String fileExt = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : ".jpg";

            // Wallpaper exports replace the base name with "wallpaper" and keep the asset's
            // extension, so ".../room.png" becomes wallpaper.png before the counter is applied.
            if (asWallpaperFile) {
                if (fileName != null && !"".equals(fileName)) {
                    fileExt = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : ".jpg";
                    fileName = "wallpaper";
                } else {
                    fileName = "wallpaper";
                    fileExt = ".jpg";
                }
            } else {
                // Only a null or empty segment falls back to "image" with ".jpg"; otherwise
                // fileName and fileExt are passed on unchanged.
                if (fileName == null || "".equals(fileName)) {
                    fileName = "image";
                    fileExt = ".jpg";
                }
            }

            // construct the file location of the wallpaper, start with external storage
            File externalPublicFile;
            // API 8 and above use the platform's public Pictures directory; older versions build
            // the same Pictures path from the external storage root.
            if (Build.VERSION.SDK_INT >= 8) {
                externalPublicFile = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    File.separator + "Bedroom Decoration"
                );
            } else {
                externalPublicFile = new File(
                        Environment.getExternalStorageDirectory() + File.separator +
                                "Pictures" + File.separator + "Bedroom Decoration"
                );
            }

            if (!externalPublicFile.exists()) {
                // mkdirs also creates any missing parent folders of the subfolder.
                externalPublicFile.mkdirs();
            }

            // find a file name that doesn't collide
            String availablePath = externalPublicFile.getAbsolutePath();
            if (availablePath != null) {
                availablePath = uniqueFilePath(availablePath, fileName, fileExt);
            }

            if (availablePath != null) {
                fileUri = Uri.parse(availablePath);
                if (fileUri != null) {
                    destFile = new File(fileUri.getPath());
                }
            }

            if (destFile != null) {
                try {
                    // openFd throws an IOException for an asset stored compressed in the package,
                    // which lands in the catch below like any copy failure.
                    AssetFileDescriptor afd = getResources().getAssets().openFd(filePath);
                    copyAssetToFile(afd, destFile);
                    // Asks the media scanner to index the new file, so that setAsWallpaper's media
                    // store query can later find it.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                } catch (IOException e) {
                    e.printStackTrace();
                    // Removes whatever part of the file was written before the failure.
                    destFile.delete();
                    fileUri = null;
                }
            }
            // No Uri is returned when the copy threw, and its partial file is deleted.
            return fileUri;
        } else {
            return null;
        }
    }

    /**
     * Returns a file path with the dir, file name and file extension.
     * It calculates the file counter so as to avoid file name collision.
     */
    private static String uniqueFilePath(String dir, String fileName, String fileType) {
        // Trace: if wallpaper.jpg exists, the loop tries wallpaper1.jpg, then wallpaper2.jpg, and
        // so on, and the first name with no file wins.
        int fileCounter = 0;
        String filename = fileName + fileType;
        File file = new File(dir, filename);
        while (file.exists()) {
            fileCounter++;
            filename = fileName + fileCounter + fileType;
            file = new File(dir, filename);
        }

        return "file://" + dir + File.separator + filename;
    }

    /**
     * Helper function to do all the file permission checks and requests. If the permission is
     * already granted, the current photo is set as wallpaper. See setAsWallpaper()
     */
    private void ensureWritePermission() {
        // The same code is matched in onRequestPermissionsResult to resume the wallpaper flow.
        permissionRequestCode = 2;

        // When the permission is already granted, the else branch goes straight to setAsWallpaper
        // and no dialog appears.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // should we explain why we need the permission?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // shouldShowRequestPermissionRationale is true after the user has denied the
                // permission without choosing not to be asked again, so this dialog explains the
                // request first.
                String msg = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button requests the permission; Cancel matches no
                        // case, so the wallpaper flow simply ends.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Callback method is onRequestPermissionsResult()
                                ActivityCompat.requestPermissions(Gallery84242_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;
                        }
                    }

                };

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(msg).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
            } else {
                // The result arrives asynchronously in onRequestPermissionsResult, which calls
                // setAsWallpaper once the permission is granted.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            // Uses the page that is current at the moment of the call.
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Sets the caption visibility of the fragment at the given index.
     */
    private void updateFragmentAt(int index, boolean visible, boolean animate) {
        // The bounds check lets onPageScrolled pass position + 1 on the last page without effect.
        if (index >= 0 && index < adapter.getCount()) {
            // Going through instantiateItem yields the adapter's fragment for this index and
            // refreshes its entry in fragmentRefs.
            PhotoViewerFragment fragment = (PhotoViewerFragment)
                adapter.instantiateItem(pager, index);
            if (fragment != null) {
                fragment.setCaptionVisible(visible, animate);
            }
        }
    }

    /**
     * Helper that copies the asset content to the destination file specified.
     * @param fd Source file descriptor
     * @param destFile Destination file
     * @throws IOException
     */
    private static void copyAssetToFile(AssetFileDescriptor fd, File destFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            // Copies in 8 KB chunks; read returns -1 at the end of the asset stream, which ends
            // the loop.
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(fd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destFile));

            int bytesRead = 0;
            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown so that exportPhotoToPictures deletes the partial file and returns null.
            throw e;
        } finally {
            // The input stream is closed first; closing the buffered output stream flushes its
            // remaining bytes to the file.
            try {
                if (in != null) {
                    in.close();
                }

                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Creates a chooser that lets the user select which app they want to share the photo to.
     *
     * @param position The 0-based index into the media array
     * @return An intent that launches the app chooser.
     */
    private Intent createShareIntent(int position) {
        Intent sendIntent = null;
        Intent appChooser = null;

        // The chooser stays null when sharing is disabled or the position has no asset path.
        if (shareEnabled) {
            sendIntent = new Intent(Intent.ACTION_SEND);
            // The MIME type is fixed to image/jpeg whatever the asset's extension is.
            sendIntent.setType("image/jpeg");
            String filePath = getPhotoAssetPath(position);
            if (filePath != "") {
                // The stream extra is a content URI under the app's provider authority, followed
                // by the asset path, so the receiving app reads the asset through that provider.
                sendIntent.putExtra(Intent.EXTRA_STREAM,
                        Uri.parse("content://landator.bedroom.decoration.provider.FileAssetProvider/" + filePath));
            } else {
                sendIntent = null;
            }
        }

        if (sendIntent != null) {
            appChooser = Intent.createChooser(sendIntent, getString(R.string.share_using));
        }
        return appChooser;
    }

    /**
     * Constructs the file path from a photo position
     * @param position The 0-based photo index; zero is the first photo
     * @return Asset path
     */
    private String getPhotoAssetPath(int position) {
        // The resource array is read again on each call, and its index matches pager positions.
        String[] filenames = getResources().getStringArray(R.array.Gallery84242_photo_files);

        // With three file names, positions 0 to 2 return the folder prefix plus the name, while -1
        // or 3 return "".
        if (position >= 0 && position < filenames.length) {
            String filenameBase = filenames[position];
            if (!"".equals(filenameBase)) {
                return "Gallery84242/gallery_581459_182190_84242/" + filenameBase;
            }
        }
        return "";
    }

    /**
     * Setup an intent that lets other apps set the photo as wallpaper
     *
     * @param position The 0-based photo index
     */
    private void setAsWallpaper(int position) {
        Uri contentUri = null;
        // Repeats the guard because menu and permission callbacks can reach this method directly.
        if (!wallpaperEnabled) {
            return;
        }

        // earlier APIs have no way of launching wallpaper picker
        if (Build.VERSION.SDK_INT >= 9 || WallpaperSupport.supportsSetAs()) {
            // export to external file directory if wallpaper is enabled
            if (wallpaperEnabled) {
                String filePath = getPhotoAssetPath(position);
                if (filePath != "") {
                    // wallpaperEnabled is true at this point, so the export is always named
                    // wallpaper plus counter and extension.
                    Uri fileUri = exportPhotoToPictures(position, wallpaperEnabled);
                    if (fileUri == null) {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }

                    File file = new File(fileUri.getPath());
                    String absolutePath = file.getAbsolutePath();
                    ContentResolver cr = getContentResolver();
                    // Looks up the media store row whose DATA column equals the exported file's
                    // absolute path; the scanner broadcast may not have run yet, so a row is
                    // inserted below when none is found.
                    Cursor cursor = cr.query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media._ID},
                            MediaStore.Images.Media.DATA + "=? ",
                            new String[]{absolutePath}, null);

                    if (cursor != null && cursor.moveToFirst()) {
                        // The row id is appended to the external images URI to form the content
                        // URI passed to the wallpaper apps.
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        contentUri = Uri.withAppendedPath(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));

                    } else if (file.exists()) {
                        // Inserts a row holding only the file path; a null result leaves
                        // contentUri null and nothing is launched.
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, absolutePath);
                        contentUri = getContentResolver().insert(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }

                    if (contentUri != null) {
                        // use intent to give the OS a choice which wallpaper app to be used
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(contentUri, "image/*");
                        // The same type is also supplied as a "mimeType" extra alongside the
                        // intent's type.
                        intent.putExtra("mimeType", "image/*");
                        Intent chooser = Intent.createChooser(intent,
                                getString(R.string.set_as_chooser_title));
                        // NEW_TASK starts the chooser in its own task.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        try {
                            startActivity(chooser);
                        } catch (ActivityNotFoundException e) {
                            // When no activity handles the chooser, the platform wallpaper picker
                            // is tried, and failing that the asset is streamed to
                            // WallpaperManager.
                            if (WallpaperSupport.canOpenWallpaperPicker()) {
                                WallpaperSupport.openWallpaperPicker(this);
                            } else {
                                // launching the chooser failed, set the wallpaper directly
                                try {
                                    // A NullPointerException from the direct set is swallowed so
                                    // this fallback cannot crash the activity.
                                    setWallpaper(position);
                                } catch (NullPointerException e1) {
                                    // no-op
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // older APIs: set the wallpaper directly
            setWallpaper(position);
        }
    }

    /**
     * Directly sets the wallpaper from asset
     *
     * @param position The 0-based photo index
     */
    private void setWallpaper(int position) {
        String filePath = getPhotoAssetPath(position);
        if (filePath != "") {
            try {
                // Raised before the stream is set so that WallpaperReceiver's broadcast finds it
                // true and shows the success toast.
                wallpaperPending = true;
                // try-with-resources closes the asset stream once setStream returns or throws.
                try (InputStream is = getResources().getAssets().open(filePath)) {
                    WallpaperManager wm = WallpaperManager.getInstance(this);
                    wm.setStream(is);
                }
            } catch (IOException e) {
                wallpaperPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }
    }

    // page scrolled: update the current and the next page
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While dragging, the current page and the one to its right are both on screen, so both
        // get the caption state without animation.
        final int COUNT = 2;
        for (int i = 0; i < COUNT; i++) {
            updateFragmentAt(position + i, captionsVisible, false);
        }
    }

    // page scroll state changed
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    // page selected
    @Override
    public void onPageSelected(int position) {
        // clear the pager's stored page change listener
        pager.currentView = null;
        // Applies the current caption state to the newly selected page without animation.
        updateFragmentAt(position, captionsVisible, false);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Returns the list of parent activity class names in an array.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // The "material" argument is passed as it stands to the shared helper's reachability
        // check.
        return activityHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = false;
        int position = pager.getCurrentItem();
        if (position != -1) {
            // Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share;
            // group 2 is consumed without any action.
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        ensureWritePermission();
                    }
                    handled = true;
                    break;
                case 2:
                    handled = true;
                    break;
                case 3:
                    if (shareEnabled) {
                        Intent intent = createShareIntent(position);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    handled = true;
                    break;
            }
        }
        // Any group not handled above falls through to the superclass.
        return handled ? handled : super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery84242_activity_title);
        if (savedInstanceState != null) {
            // A missing key defaults to visible captions.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsAvailable;
        }

        // shared bitmap cache instance
        imageCache = BitmapCache.getInstance(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy, matching the activity's lifetime.
        registerReceiver(wallpaperReceiver, filter);
        adapter = new Gallery84242_Content.PhotoPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);
        float pageMarginDip = 20;
        // 20 dp is converted to pixels for this display, for example 40 px at density 2.0.
        int pageMarginPixel = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, pageMarginDip, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMarginPixel);
        pager.setAdapter(adapter);
        // The activity itself is the single page change listener, for both scroll and selection
        // callbacks.
        pager.setOnPageChangeListener(this);
        if (useIntentIndex) {
            Bundle extras = getIntent().getExtras();
            int startPosition = -1;
            if (extras != null) {
                // -1 marks a missing extra; a valid index opens that page without the scroll
                // animation.
                startPosition = extras.getInt("index_position", -1);
            }
            if (startPosition != -1) {
                pager.setCurrentItem(startPosition, false);
            }
        }
        // Loads the content ad into the layout's contentAdLayout view.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            // The group id, not the item id, is what onContextItemSelected switches on.
            menu.add(1, 0, 0,
                    R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // Items for features switched off are removed from the inflated menu.
            if (!captionsAvailable) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            // Share is added at runtime under R.id.share and always shown as a toolbar action with
            // the share icon.
            MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (item != null ) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.share:
                // Shares the photo on the current page through the app chooser.
                startActivity(createShareIntent(pager.getCurrentItem()));
                break;
            case R.id.captions:
            {
                // The shared flag is also read by getItem, so pages created later match the
                // toggle.
                captionsVisible = !captionsVisible;

                int position = pager.getCurrentItem();
                // Only the current page animates its caption change.
                updateFragmentAt(position, captionsVisible, true);

                // update the other cached fragments without animation
                for (int i = 0; i < adapter.getCount(); i++) {
                    // Indexes without a live fragment give a null or cleared reference and are
                    // skipped; the current page was already handled above.
                    WeakReference<Fragment> ref = adapter.fragmentRefs.get(i);
                    PhotoViewerFragment fragment = (PhotoViewerFragment) (ref != null ? ref.get() : null);
                    if (i != position) {
                        if (fragment != null) {
                            fragment.setCaptionVisible(captionsVisible, false);
                        }
                    }
                }
                break;
            }
            case R.id.set_as_wallpaper:
                // The item is removed from the menu when wallpapers are disabled, and
                // setAsWallpaper checks the flag again.
                ensureWritePermission();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Resumes the flow started by ensureWritePermission, using the page that is
                    // current when the result arrives.
                    setAsWallpaper(pager.getCurrentItem());
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Read before calling super so the flag is set before restored fragments are shown.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Stored under the same key that onCreate and onRestoreInstanceState read.
            outState.putBoolean("CaptionState", captionsVisible);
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
        // onCreate looks up the pager and contentAdLayout views by id in this layout.
        setContentView(R.layout.photo_main);
    }

    // cached page adapter
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Maps page index to a weak reference, so entries do not keep fragments alive after the
         * pager drops them.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs =
                new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // After super removes the fragment, its reference is cleared so the caption loop skips
            // that index.
            super.destroyItem(container, position, object);
            // clear the references
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }
        }

        @Override
        public int getCount() {
            // the number of photos
            return getResources().getStringArray(R.array.Gallery84242_photo_files).length;
        }

        @Override
        public Fragment getItem(int position) {
            PhotoViewerFragment frag = null;
            Resources res = getResources();
            if (res != null) {
                String[] filePathList = res.getStringArray(R.array.Gallery84242_photo_files);
                String[] titleList = res.getStringArray(R.array.Gallery84242_photo_titles);
                String[] captionList = res.getStringArray(R.array.Gallery84242_photo_captions);
                if (filePathList != null &&
                    titleList != null &&
                    captionList != null) {
                    // The three arrays are parallel: position n uses the nth file name, title and
                    // caption.
                    String filePath = filePathList[position];
                    String title = titleList[position];
                    String caption = captionList[position];

                    String assetPath = "Gallery84242/gallery_581459_182190_84242/" + filePath;
                    // call into factory to get new instances
                    frag = PhotoViewerFragment.newInstance(assetPath, title, caption, captionsVisible, imageCache);
                }
            }
            return frag; // instantiates a new one
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // caching the reference, the fragment could exist in the fragment manager
            Object returned = super.instantiateItem(container, position);
            if (returned != null) {
                // clean up old reference
                PhotoViewerFragment frag = (PhotoViewerFragment) returned;
                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if (ref != null) {
                    ref.clear();
                }

                // cache a weak reference to the fragment
                fragmentRefs.put(position, new WeakReference<Fragment>(frag));
            }
            return returned;
        }
    }

    /**
     * As an inner class it reads and clears the activity's wallpaperPending flag.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast does not say which app changed the wallpaper, so only the pending flag
            // links it to setWallpaper; the flag is lowered after one toast.
            if (wallpaperPending) {
                Toast.makeText(
                        context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
