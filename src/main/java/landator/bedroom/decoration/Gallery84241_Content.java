/*
 * Shows a swipeable pager of photos whose file names, titles and captions come from string-array
 * resources, with one fragment per page built by the inner adapter. Menu and context-menu actions
 * toggle captions on the live pages, share the current photo through a content URI, or set it as
 * wallpaper. Setting a wallpaper first checks the storage-write permission; once it is granted,
 * the asset is copied into a public Pictures subfolder, registered with the Media Store and handed
 * to a chooser, with WallpaperManager.setStream as a fallback. The wallpaperPending flag, set
 * before setStream, lets the registered receiver show a success toast only for wallpaper changes
 * this activity started. Caption visibility survives recreation through the "CaptionState" bundle
 * key.
 */
package landator.bedroom.decoration;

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

public class Gallery84241_Content extends AndromoActivity implements ViewPager.OnPageChangeListener
{
    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;
    int currentIndex = -1;
    /**
     * When true, onCreate moves the pager to the page given by the "index_position" intent extra.
     */
    private boolean useIntentIndex = true;
    /**
     * Fixed when the activity is constructed; it gates the wallpaper menu item, the wallpaper
     * context item and all of setAsWallpaper.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only receives broadcasts while
     * the activity exists.
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangedReceiver();
    /**
     * Set to 2 each time requestStoragePermission runs, which matches the case 2 handled in
     * onRequestPermissionsResult.
     */
    private int storagePermissionRequestCode;
    /**
     * Static, so every instance of this activity shares one helper for isParentReachable.
     */
    private static AndromoActivity.ParentHelper parentHelper = new AndromoActivity.ParentHelper();
    private ViewHelper loader = null;
    /**
     * True only between the start of a setStream call and either the wallpaper-changed broadcast
     * or a failed stream open.
     */
    private boolean wallpaperPending = false;
    /**
     * This starting value is replaced in onCreate by the saved state or by captionsEnabled.
     */
    private boolean captionsVisible = this.captionsEnabled;
    /**
     * Set in onCreate before any page is built and passed to every fragment that getItem creates.
     */
    private BitmapCache imageCache = null;

    private Uri exportToPictures(int idx, boolean asWallpaper)
    {
        String fileName;
        String assetPath = getPhotoAssetPath(idx);
        if (assetPath != "")
        {
            Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null)
            {
                fileName = assetUri.getLastPathSegment();
                // The extension keeps the dot and is taken from the last dot, so "bed.side.png"
                // gives ".png"; a name with no dot falls back to ".jpg".
                String ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : ".jpg";

                // Wallpaper exports always use the base name "wallpaper", so successive wallpaper
                // exports differ only by the number buildUniqueFileUri appends. Other exports keep
                // the asset's own file name.
                if (asWallpaper)
                {
                    if (fileName != null && !"".equals(fileName))
                    {
                        ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : ".jpg";
                        fileName = "wallpaper";
                    }
                    else
                    {
                        fileName = "wallpaper";
                        ext = ".jpg";
                    }
                }
                else
                {
                    if (fileName == null || "".equals(fileName))
                    {
                        fileName = "image";
                        ext = ".jpg";
                    }
                }

                File picturesFolder;

                // getExternalStoragePublicDirectory only exists from API level 8, so older devices
                // build the same Pictures path by hand.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
                {
                    // Android 2.1 compatibility.
                    picturesFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Bedroom Decoration");
                }
                else
                {
                    picturesFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Bedroom Decoration");
                }

                if (!picturesFolder.exists())
                {
                    // mkdirs also creates any missing parent folders; if the folder still cannot
                    // be made, opening the output file throws and the catch below returns null.
                    picturesFolder.mkdirs();
                }

                String filePath = picturesFolder.getAbsolutePath();
                if (filePath != null)
                {
                    filePath = buildUniqueFileUri(filePath, fileName, ext);
                }

                Uri fileUri = null;
                File exportFile = null;
                if (filePath != null)
                {
                    fileUri = Uri.parse(filePath);
                    if (fileUri != null)
                    {
                        exportFile = new File(fileUri.getPath());
                    }
                }

                if (exportFile != null)
                {
                    try
                    {
                        // Make a copy of the asset on the SD card.
                        AssetFileDescriptor afd = getResources().getAssets().openFd(assetPath);
                        copyAssetToFile(afd, exportFile);

                        // Make the new asset appear in the gallery immediately.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
                        this.sendBroadcast(mediaScanIntent);
                    }
                    catch (IOException e1)
                    {
                        e1.printStackTrace();
                        // Removes a partly written file so a failed copy leaves no broken image
                        // behind, and the null Uri tells the caller the export failed.
                        exportFile.delete();
                        fileUri = null;
                    }
                }
                return fileUri;
            }
        }
        return null;
    }

    private static String buildUniqueFileUri(String path, String baseFileName, String ext)
    {
        String fileName = baseFileName + ext;
        File file = new File(path, fileName);
        for (int i = 1; file.exists(); i++)
        {
            fileName = baseFileName + i + ext;
            file = new File(path, fileName);
        }
        return "file://" + path + File.separator + fileName;
    }

    /**
     * Streams the asset into the target file in 8 KB chunks and closes both streams in the finally
     * block. Read and write errors are printed and rethrown, so exportToPictures can delete the
     * file and report failure.
     */
    private static void copyAssetToFile(AssetFileDescriptor fileAsset, File file) throws IOException {
        InputStream inputStream = null;
        BufferedOutputStream outputStream = null;

        try {

            byte[] buffer = new byte[8 * 1024];
            inputStream = new BufferedInputStream(fileAsset.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            int len;

            // read returns -1 only at the end of the asset; each pass writes exactly the len bytes
            // just read.
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * When the write permission is already granted, the current page is set as wallpaper at once.
     * Otherwise a rationale dialog is shown when the platform asks for one, and OK there requests
     * the permission while Cancel does nothing. Without a rationale, the permission is requested
     * directly. In both cases the answer arrives in onRequestPermissionsResult with request code
     * 2.
     */
    private void requestStoragePermission() {
        this.storagePermissionRequestCode = 2;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dlg, int button) {
                        switch (button) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Uses the field that was set to 2 above, so the result is routed
                                // to the same case as the direct request.
                                ActivityCompat.requestPermissions(Gallery84241_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequestCode);
                                break;
                            default:
                        }
                    }
                };

                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                builder.setMessage(message)
                        .setPositiveButton(android.R.string.ok, dialogListener)
                        .setNegativeButton(android.R.string.cancel, dialogListener);

                builder.create().show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static helper with the "material" key.
        return parentHelper.isReachable(this, "material");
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
    public String[] getParentClassNamesArray() {
        // Reads the parent activity class names from a resource array.
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery84241_activity_title);

        // A missing key defaults to true; without saved state the flag starts from
        // captionsEnabled.
        if (savedInstanceState != null)
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        else
            captionsVisible = captionsEnabled;

        // Must run before the adapter is attached, because getItem passes imageCache to each
        // fragment it creates.
        this.imageCache = BitmapCache.getInstance(this);

        IntentFilter wIntentFilter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        // Listens for the platform wallpaper-changed broadcast so WallpaperChangedReceiver can
        // confirm a pending setStream.
        this.registerReceiver(wallpaperChangeReceiver, wIntentFilter);

        this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        this.pager = findViewById(R.id.pager);

        // Set the page margin.
        int pageMarginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMarginPx);

        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        if (this.useIntentIndex)
        {
            int position = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null)
            {
                // A missing extra yields -1, so the pager stays on its default first page.
                position = extras.getInt("index_position", -1);
            }
            if (position != -1)
            {
                // Passing false jumps straight to the page without a scroll animation.
                pager.setCurrentItem(position, false);
            }
        }
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Pairs with registerReceiver in onCreate; leaving it out would leak the receiver after
        // the activity is destroyed.
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The captions item flips the flag and applies it to the current page with forced set to
        // true, then to every other page that still has a live fragment. Pages whose weak
        // reference is cleared or missing are skipped; they get the flag when getItem builds them
        // again.
        switch (item.getItemId()) {
            case R.id.captions:
                captionsVisible = !captionsVisible;
                int currentPageIndex = this.pager.getCurrentItem();
                this.updateFragmentCaptions(currentPageIndex, captionsVisible, true);
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    WeakReference<Fragment> weakRef = pagerAdapter.fragmentRefs.get(i);
                    PhotoViewerFragment fragment = (PhotoViewerFragment) ((weakRef != null) ? weakRef.get() : null);
                    if (i != currentPageIndex && fragment != null) {
                        fragment.setCaptionVisible(captionsVisible, false);
                    }
                }
                return true;
            case R.id.set_as_wallpaper:
                // The wallpaper action always goes through the permission check, which calls
                // setAsWallpaper itself once access is granted.
                requestStoragePermission();
                return true;
            case R.id.share:
                Intent shareIntent = createShareIntent(this.pager.getCurrentItem());
                startActivity(shareIntent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode) {
            case 2:
                // Only one permission is requested, so only the first result is checked; a denial
                // or an empty result does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(this.pager.getCurrentItem());
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if (outState != null)
        {
            // Read back under the same key in onCreate and in onRestoreInstanceState.
            outState.putBoolean("CaptionState", this.captionsVisible);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // The flag is set before calling super so it is already in place while the base class
        // restores its state.
        if (savedInstanceState != null)
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        // Hide menu options based on global settings.
        if (menu != null) {
            if (!this.captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        // The share item is added in code rather than inflated, and it is always shown as a
        // toolbar action with a share icon.
        if (this.shareEnabled) {
            MenuItem shareAction = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (shareAction != null) {
                shareAction.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareAction != null) {
                    shareAction.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareAction.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        // Add context menu items based on global settings.
        if (this.wallpaperEnabled)
        {
            // Group ids mark the action: 1 is wallpaper and 3 is share, and onContextItemSelected
            // switches on these groups. Both items use item id 0.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled)
        {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        Intent shareIntent;
        boolean result = false;
        int index = this.pager.getCurrentItem();
        if (index != -1)
        {
            // Dispatch is on the group id, not the item id, because both context items share item
            // id 0.
            switch (item.getGroupId())
            {
                case 1:
                    if (this.wallpaperEnabled)
                    {
                        requestStoragePermission();
                    }
                    result = true;
                    break;
                // Group 2 has no item added in onCreateContextMenu; it is reported as handled and
                // does nothing.
                case 2:
                    result = true;
                    break;
                case 3:
                    if (this.shareEnabled)
                    {
                        shareIntent = createShareIntent(index);
                        if (shareIntent != null)
                        {
                            startActivity(shareIntent);
                        }
                    }
                    result = true;
                    break;
                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        }
        else
        {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    private Intent createShareIntent(int index)
    {
        Intent shareIntent = null;
        Intent intent = null;
        if (this.shareEnabled)
        {
            if (this.shareEnabled) {
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                String assetPath = getPhotoAssetPath(index);
                if (assetPath != "") {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://landator.bedroom.decoration" +
                            ".provider.FileAssetProvider" + "/" + assetPath));
                } else {
                    intent = null;
                }
            }

            if (intent != null) {
                shareIntent = Intent.createChooser(intent, getString(R.string.share_using));
            }
        }
        return shareIntent;
    }

    /**
     * Returns "" for an index outside the files array or for a blank entry; with five files, both
     * -1 and 5 give "". Callers treat "" as meaning there is no photo.
     */
    private String getPhotoAssetPath(int imageIndex)
    {
        String assetPath = "";
        String[] files = getResources().getStringArray(R.array.Gallery84241_photo_files);
        if (imageIndex >= 0 && imageIndex < files.length && !"".equals(files[imageIndex]))
        {
            assetPath = "Gallery84241/gallery_581459_182190_84241/" + files[imageIndex];
        }
        return assetPath;
    }

    /**
     * Takes one of two routes. Below API 9, when WallpaperSupport reports no set-as support, the
     * asset is streamed straight into WallpaperManager. Otherwise the photo is exported, looked up
     * in or inserted into the Media Store, and offered through an ACTION_ATTACH_DATA chooser. When
     * no activity can handle the chooser, the wallpaper picker is opened if possible, and
     * setStream is used if not.
     */
    @SuppressWarnings("deprecation")
    private void setAsWallpaper(int index)
    {
        if (this.wallpaperEnabled)
        {
            Uri contentUri = null;
            if (Build.VERSION.SDK_INT < 9 && !WallpaperSupport.supportsSetAs())
            {
                String assetPath = getPhotoAssetPath(index);
                if (assetPath != "")
                {
                    try
                    {
                        // Set this true before wallpaper manager set stream is called.
                        this.wallpaperPending = true;
                        // try-with-resources closes the asset stream whether setStream succeeds or
                        // throws.
                        try (InputStream wStream = getResources().getAssets().open(assetPath)) {
                            WallpaperManager wManager = WallpaperManager.getInstance(this);
                            wManager.setStream(wStream);
                        }
                    }
                    catch (IOException e)
                    {
                        // Clearing the flag on failure keeps a later, unrelated wallpaper change
                        // from showing the success toast.
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (this.wallpaperEnabled)
            {
                String assetPath = getPhotoAssetPath(index);
                if (assetPath != "")
                {
                    // wallpaperEnabled is true on this branch, so it is passed as asWallpaper. The export
                    // is then named "wallpaper" plus the asset's extension, with a number added
                    // when that name is taken: wallpaper.jpg, then wallpaper1.jpg, wallpaper2.jpg.
                    Uri exportUri = this.exportToPictures(index, this.wallpaperEnabled);
                    if (exportUri == null)
                    {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The absolute path must match the Media Store DATA column exactly for the
                    // query below to find the row.
                    File wallpaperFile = new File(exportUri.getPath());
                    String imagePath = wallpaperFile.getAbsolutePath();
                    // Returns Media Store records that have the same image
                    // file path in order to obtain one that can be used to
                    // create the intent.
                    Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID}, MediaStore.Images.ImageColumns.DATA + "=? ", new String[]{imagePath}, null);
                    // A Media Store row for this exact path gives the content id. With no row, one
                    // is inserted, but only if the exported file exists.
                    if (cursor != null && cursor.moveToFirst())
                    {
                        // The row's _ID is appended to the external images URI to form the content
                        // URI passed to the chooser.
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                        Uri baseContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        contentUri = Uri.withAppendedPath(baseContentUri, String.valueOf(id));
                    }
                    else
                    {
                        // A row is inserted only when the exported file is really on disk;
                        // otherwise contentUri stays null and no chooser is shown.
                        if (wallpaperFile.exists())
                        {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, imagePath);
                            contentUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                    }
                    // The cursor is closed on both branches, after its id has been read.
                    if (cursor != null)
                    {
                        cursor.close();
                    }

                    // When no content URI could be found or made, the method ends quietly with no
                    // toast.
                    if (contentUri != null)
                    {
                        Intent setIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        setIntent.setDataAndType(contentUri, "image/*");
                        setIntent.putExtra("mimeType", "image/*");
                        Intent chooserIntent = Intent.createChooser(setIntent, this.getString(R.string.set_as_chooser_title));
                        // NEW_TASK lets the chooser start as its own task.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try
                        {
                            // Launch over to platform-chooser dialog
                            startActivity(chooserIntent);
                        }
                        catch (ActivityNotFoundException ex)
                        {
                            // The picker route does not use setStream, so wallpaperPending stays
                            // false and no success toast follows.
                            if (WallpaperSupport.canOpenWallpaperPicker())
                            {
                                WallpaperSupport.openWallpaperPicker(this);
                            }
                            else
                            {
                                try
                                {
                                    if (assetPath != "")
                                    {
                                        try
                                        {
                                            // Set this true before wallpaper manager set stream is called.
                                            this.wallpaperPending = true;
                                            try (InputStream wStream = getResources().getAssets().open(assetPath)) {
                                                WallpaperManager wManager = WallpaperManager.getInstance(this);
                                                wManager.setStream(wStream);
                                            }
                                        }
                                        catch (IOException e)
                                        {
                                            this.wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                                catch (NullPointerException e)
                                {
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

    /**
     * While scrolling, both the page at position and the one after it can be visible, so both are
     * updated; on the last page position+1 is out of range and updateFragmentCaptions skips it.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Called while the pages scroll.
        this.updateFragmentCaptions(position, this.captionsVisible, false);
        this.updateFragmentCaptions(position + 1, this.captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int currentIndex) {
        // Called when a new page is selected.
        this.pager.currentView = null;
        // forced is false here, unlike the captions menu action, which passes true for the current
        // page.
        this.updateFragmentCaptions(currentIndex, this.captionsVisible, false);
    }

    /**
     * instantiateItem returns the page's existing fragment or builds one through getItem, and
     * either way records a fresh weak reference in fragmentRefs. The range check keeps callers
     * such as onPageScrolled from asking for a page past the end.
     */
    private void updateFragmentCaptions(int index, boolean captionsVisible, boolean forced)
    {
        if (index >= 0 && index < pagerAdapter.getCount())
        {
            PhotoViewerFragment fragment = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.pager, index);
            if (fragment != null)
            {
                fragment.setCaptionVisible(captionsVisible, forced);
            }
        }
    }

    private final class WallpaperChangedReceiver extends BroadcastReceiver
    {
        /**
         * Only a pending setStream triggers the toast, and the flag is reset so each request
         * produces at most one toast.
         */
        public final void onReceive(Context context, Intent intent)
        {
            if (Gallery84241_Content.this.wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery84241_Content.this.wallpaperPending = false;
            }
        }
    }

    /**
     * fragmentRefs maps page positions to weak references to their fragments so the captions
     * action can reach live pages. Entries are replaced in instantiateItem and cleared in
     * destroyItem but never removed, so a lookup can return a reference whose get() is null.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> weakRef = fragmentRefs.get(position);
            if (weakRef != null) {
                // Clearing the reference, rather than removing the entry, makes the captions loop
                // treat the destroyed page as absent.
                weakRef.clear();
            }
        }

        @Override
        public final int getCount()
        {
            // The page count always equals the number of entries in the files array and is re-read
            // from resources on each call.
            String[] files = getResources().getStringArray(R.array.Gallery84241_photo_files);
            return files.length;
        }

        @Override
        public final Fragment getItem(int position)
        {
            Fragment fragment = null;

            Resources res = getResources();
            if (res != null)
            {
                String[] files = res.getStringArray(R.array.Gallery84241_photo_files);
                String[] titles = res.getStringArray(R.array.Gallery84241_photo_titles);
                String[] captions = res.getStringArray(R.array.Gallery84241_photo_captions);
                // Titles and captions are indexed by the same position as files, so the three
                // arrays must line up entry by entry.
                if (files != null && titles != null && captions != null)
                {
                    String assetPath = "Gallery84241/gallery_581459_182190_84241/" + files[position];
                    // The fragment starts with the caption visibility in effect at the moment it
                    // is built.
                    fragment = PhotoViewerFragment.newInstance(assetPath, titles[position], captions[position],
                            captionsVisible, imageCache);
                }
            }
            return fragment;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // super returns the fragment already held for this position, or creates one through
            // getItem.
            Object object = super.instantiateItem(container, position);
            if (object != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) object;
                WeakReference<Fragment> weakRef = fragmentRefs.get(position);
                if (weakRef != null) {
                    // Any older reference for this position is cleared before the new one replaces
                    // it in the map.
                    weakRef.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return object;
        }
    }
}
