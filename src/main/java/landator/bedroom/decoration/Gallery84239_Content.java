/*
 * Shows a swipeable gallery of bundled asset photos, listed in a string resource, with one
 * PhotoViewerFragment per page. From a context menu or options menu the user can toggle captions,
 * share the current photo, or set it as wallpaper. Setting a wallpaper runs
 * requestStoragePermission, then applyWallpaper (directly or from onRequestPermissionsResult),
 * then prepareImageUri and copyAssetToFile, which copy the asset to public storage before a set-as
 * chooser is launched. Caption visibility is shared with the fragments through PhotoPagerAdapter
 * and kept across recreation in the saved state bundle. The wallpaperPending flag connects
 * applyWallpaper to the WALLPAPER_CHANGED receiver.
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

public class Gallery84239_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Bundle key for captionsVisible. onSaveInstanceState writes it, and both onCreate and
     * onRestoreInstanceState read it back with a default of true.
     */
    private static final String CaptionState = "CaptionState";
    /**
     * Static, so every instance of this activity shares one helper; isParentReachable uses it.
     */
    private static AndromoActivity.ParentHelper parentHelper = new AndromoActivity.ParentHelper();
    int selectedIndex = -1;
    PhotoViewPager pager;
    PhotoPagerAdapter adapter;
    /**
     * When true, onCreate opens the pager at the page given by the "index_position" intent extra.
     */
    private boolean useIntentIndex = true;

    /**
     * Copies the photo asset at position into the public Pictures/"Bedroom Decoration" folder
     * under a new unique name. It then asks the media scanner to index it. It returns null when
     * the copy throws (a partly written file is deleted) or when the position has no photo path.
     */
    private Uri prepareImageUri(int position, boolean forWallpaper) {
        // Stays null unless a unique destination path is built below; the copy only runs when it
        // is set.
        File dest_file = null;
        String photo_source_file = getPhotoPath(position);
        if (photo_source_file != "") {
            Uri source = Uri.parse(photo_source_file);
            if (source != null) {
                String source_file_name = source.getLastPathSegment();
                String file_title = source_file_name;
                // Keeps the extension from the last dot, dot included: "room.png" gives ".png",
                // and a name with no dot gives ".jpg".
                String file_extension = source_file_name.contains(".") ? source_file_name.substring(source_file_name.lastIndexOf(".")) : ".jpg";

                // Wallpaper copies always use the title "wallpaper", so repeated saves become
                // wallpaper.png, wallpaper1.png and so on.
                if (forWallpaper) {
                    if (source_file_name != null && !"".equals(source_file_name)) {
                        file_title = "wallpaper";
                        file_extension = source_file_name.contains(".") ? source_file_name.substring(source_file_name.lastIndexOf(".")) : ".jpg";
                    } else {
                        file_title = "wallpaper";
                        file_extension = ".jpg";
                    }
                } else if (source_file_name == null || "".equals(source_file_name)) {
                    file_title = "image";
                    file_extension = ".jpg";
                }

                File dir;
                // From API 8 the public Pictures directory is used; older devices get the same
                // folder built by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= 8)
                    dir = new File(
                            Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_PICTURES), File.separator + "Bedroom Decoration");
                else
                    dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Bedroom Decoration");

                // mkdirs also creates missing parents. If the folder still cannot be made, the
                // FileOutputStream in copyAssetToFile throws, and the catch below returns null.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                String dst_directory = dir.getAbsolutePath();
                if (dst_directory != null)
                    dst_directory = uniqueFileUri(dst_directory, file_title, file_extension);
                Uri destination = null;
                if (dst_directory != null) {
                    destination = Uri.parse(dst_directory);
                    if (destination != null) {
                        dest_file = new File(destination.getPath());
                    }
                }

                if (dest_file != null) {
                    try {
                        // If openFd fails (for example, the asset is missing), nothing has been
                        // written yet, so the outer catch only clears destination.
                        AssetFileDescriptor src_fd = getResources().getAssets().openFd(photo_source_file);
                        try {
                            copyAssetToFile(src_fd, dest_file);
                            // The scan runs asynchronously. The MediaStore lookup in
                            // applyWallpaper may therefore not find the file yet, which is why it
                            // can insert a row itself.
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destination));
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Removes the partly written copy so no broken image stays in the
                            // Pictures folder to push later names up.
                            dest_file.delete();
                            destination = null;
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        destination = null;
                    }
                }
                return destination;
            }
        }
        return null;
    }

    private static String uniqueFileUri(String dirUri, String baseName, String extension) {
        String name = baseName + extension;
        int count = 0;
        File file = new File(dirUri, name);
        while (file.exists()) {
            name = baseName + (++count) + extension;
            file = new File(dirUri, name);
        }
        return "file://" + dirUri + File.separator + name;
    }

    private int permissionRequestCode;

    private void requestStoragePermission() {
        // Must match the literal 2 handled in onRequestPermissionsResult and used in the request
        // without rationale below.
        permissionRequestCode = 2;
        //first check if permission already granted
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The rationale dialog is shown only when the platform says an explanation is due. OK
            // asks for the permission; Cancel just closes the dialog.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        switch (i) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery84239_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                //dismiss
                            default:
                                break;
                        }
                    }
                };
                AlertDialog dialog = new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener)
                        .setNegativeButton(android.R.string.cancel, clickListener).create();
                dialog.show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            // Already granted: set the wallpaper at once. Otherwise applyWallpaper runs later from
            // onRequestPermissionsResult.
            applyWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Evaluated once when the activity instance is created. It hides the wallpaper menu entries
     * and gates applyWallpaper.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
    private boolean shareEnabled = true;

    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Set by applyWallpaper right before WallpaperManager.setStream and cleared by
     * WallpaperChangeReceiver, or on failure, so only changes started here produce the toast.
     */
    private boolean wallpaperPending = false;

    /**
     * Shows the success toast only for changes this activity started. wallpaperPending is set true
     * just before setStream and reset here, so wallpaper changes made elsewhere stay silent.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (!wallpaperPending)
                return;
            Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
            wallpaperPending = false;
        }
    }

    /**
     * The range check skips a position past the last page (onPageScrolled passes position + 1).
     * instantiateItem returns the adapter's fragment for that page and also refreshes its weak
     * reference in fragmentRefs.
     */
    private void updateFragment(final int position, boolean isVisible, boolean triggerAnimation) {
        if (position >= 0 && position < adapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) adapter.instantiateItem(pager, position);
            if (fragment != null) {
                fragment.setCaptionVisible(isVisible, triggerAnimation);
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int offsetPixels) {
        // While a swipe is in progress, the page being left and the page coming in both get the
        // current caption state without animation. For example, a swipe from page 3 updates pages
        // 3 and 4.
        updateFragment(position, captionsVisible, false);
        updateFragment(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        pager.currentView = null;
        updateFragment(position, captionsVisible, false);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isDetailActivity() {
        return true;
    }

    protected boolean isParentReachable() {
        return parentHelper.isReachable(this, "material");
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = true;
        // The wallpaper and share actions both act on the page showing when the menu item is
        // chosen.
        int currentPageIndex = pager.getCurrentItem();
        if (currentPageIndex == -1) {
            handled = super.onContextItemSelected(item);
        } else
            switch (item.getGroupId()) {
                default:
                    handled = super.onContextItemSelected(item);//we don't handle this, let Android handle it
                    break;
                case 1: //Set as Wallpaper
                    // Goes through the permission flow, which ends in applyWallpaper for the
                    // current page.
                    if (wallpaperEnabled)
                        requestStoragePermission();
                    break;
                case 2: //Captions
                    break;
                case 3: //Share
                    if (shareEnabled) {
                        Intent shareIntent = createShareIntent(currentPageIndex);
                        if (shareIntent != null)
                            startActivity(shareIntent);
                    }
                    break;
            }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery84239_activity_title);

        // A restored state takes priority. On a fresh start, captions are visible only if
        // captionsEnabled is true.
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean(CaptionState, true);
        } else {
            captionsVisible = captionsEnabled;
        }
        // getItem passes this cache to every new fragment, so it must be set before setAdapter
        // below.
        imageCache = BitmapCache.getInstance(this);

        IntentFilter filter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        // Stays registered for the whole activity lifetime and is removed in onDestroy.
        registerReceiver(this.wallpaperReceiver, filter);
        this.adapter = new PhotoPagerAdapter(getSupportFragmentManager());

        this.pager = findViewById(R.id.pager);
        // Converts 20dp to pixels for the gap between pages: at density 2.0 this gives 40px.
        this.pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0F, getResources().getDisplayMetrics()));
        this.pager.setAdapter(this.adapter);

        this.pager.setOnPageChangeListener(this);
        if (useIntentIndex) {
            int currentPageIndex = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                final String EXTRA_INDEX_POSITION = "index_position";
                // -1 means the extra is absent, in which case the pager stays on its first page.
                currentPageIndex = extras.getInt(EXTRA_INDEX_POSITION, -1);
            }
            if (currentPageIndex != -1) {
                this.pager.setCurrentItem(currentPageIndex, false);
            }
        }

        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdConfig.Placement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled)
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        if (shareEnabled)
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }

    BitmapCache imageCache;
    private boolean captionsEnabled = true;
    /**
     * Field initializers run in order, so this reads captionsEnabled (true) declared just above.
     * onCreate then assigns it again.
     */
    boolean captionsVisible = captionsEnabled;

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // Entries from the menu resource are removed when their feature flag is off.
            if (!captionsEnabled)
                menu.removeItem(R.id.captions);
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled) {
            // Share is added in code rather than from the menu resource, and is always shown as a
            // toolbar action with its icon.
            MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(this.wallpaperReceiver);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        switch (item.getItemId()) {
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
            case R.id.set_as_wallpaper:
                requestStoragePermission();
                break;
            case R.id.captions:
                // Flips the shared state. The current page animates the change; every other
                // fragment still held by a weak reference is switched without animation.
                captionsVisible = !captionsVisible;
                int currentItem = pager.getCurrentItem();
                updateFragment(currentItem, captionsVisible, true);
                for (int i = 0; i < adapter.getCount(); i++) {
                    // Gives null for pages whose fragment was destroyed (its reference is cleared
                    // in destroyItem) or already collected, and those pages are skipped. A page
                    // built later reads captionsVisible in getItem.
                    PhotoViewerFragment fragment = (PhotoViewerFragment) (adapter.fragmentRefs.get(i) != null ? adapter.fragmentRefs.get(i).get() : null);
                    if (i != currentItem && fragment != null) {
                        fragment.setCaptionVisible(captionsVisible, false);
                    }
                }
                break;
            case R.id.share:
                // Share from the options menu reaches here only when shareEnabled added the item.
                startActivity(createShareIntent(pager.getCurrentItem()));
                break;
        }
        return retVal;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyWallpaper(pager.getCurrentItem());
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Runs after onCreate, overwriting the value read there with the same bundle entry.
            captionsVisible = savedInstanceState.getBoolean(CaptionState, true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle saveInstanceState) {
        super.onSaveInstanceState(saveInstanceState);
        // Written after super, in the same bundle the platform passes back to onCreate and
        // onRestoreInstanceState.
        if (saveInstanceState != null)
            saveInstanceState.putBoolean(CaptionState, captionsVisible);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    protected void setContentView() {
        // The photo_main layout must contain R.id.pager and R.id.contentAdLayout, since onCreate
        // looks both up.
        setContentView(R.layout.photo_main);
    }

    /**
     * Uses one of two routes. Below API 9 without set-as support, it streams the asset straight
     * into WallpaperManager. Otherwise it copies the asset to public storage, finds or creates a
     * MediaStore row for the copy, and offers an ATTACH_DATA chooser. If no app handles that, it
     * opens the wallpaper picker, or else streams the asset directly.
     */
    private void applyWallpaper(int pageIndex) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < 9 && !WallpaperSupport.supportsSetAs()) {
                String currentImagePath = getPhotoPath(pageIndex);
                if (currentImagePath != "") {
                    try {
                        // Set before setStream so the WALLPAPER_CHANGED broadcast that follows
                        // shows the success toast. The catch resets it so a later outside change
                        // stays silent.
                        wallpaperPending = true;
                        try (InputStream in = getResources().getAssets().open(currentImagePath)) {
                            WallpaperManager.getInstance(Gallery84239_Content.this).setStream(in);
                        }
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(Gallery84239_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (wallpaperEnabled) {
                String currentImagePath = getPhotoPath(pageIndex);
                if (currentImagePath != "") {
                    // wallpaperEnabled is true on this branch, so the copy is always named
                    // "wallpaper".
                    Uri imageUri = prepareImageUri(pageIndex, wallpaperEnabled);
                    if (imageUri == null) {
                        Toast.makeText(Gallery84239_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                    //raw path
                    File photo = new File(imageUri.getPath());

                    String path = photo.getAbsolutePath();

                    ContentResolver cr = getContentResolver();
                    String[] projection = {MediaStore.Images.Media._ID};
                    // Matches the MediaStore row whose DATA column equals the copy's absolute
                    // path.
                    String selection = MediaStore.Images.Media.DATA + "=? ";
                    String[] selectionArgs = {path};

                    Cursor cursor = cr.query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                            selection, selectionArgs, null);
                    Uri uri = null;// unless we prepare it in the next step...

                    // An indexed copy is reused by its row id: id 42 gives
                    // EXTERNAL_CONTENT_URI/42. If the scan has not indexed the file yet, a row is
                    // inserted for it, as long as the file is on disk.
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (photo.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, path);
                        uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    // Closed here in both branches, once the id has been read.
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (uri != null) {
                        Intent attachIntent = new Intent("android.intent.action.ATTACH_DATA");

                        attachIntent.setDataAndType(uri, "image/*");
                        attachIntent.putExtra("mimeType", "image/*");

                        Intent chooser = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
                        // The chooser starts in a new task.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(chooser);
                        } catch (ActivityNotFoundException ex) {
                            // Reached only when no activity accepts the ATTACH_DATA chooser.
                            if (WallpaperSupport.canOpenWallpaperPicker())
                                WallpaperSupport.openWallpaperPicker(this);
                            else
                                try {
                                    if (currentImagePath != "") {
                                        try {
                                            // Same direct setStream route as the old-device branch
                                            // above, with the same pending-flag handling.
                                            wallpaperPending = true;
                                            try (InputStream in = getResources().getAssets().open(currentImagePath)) {
                                                WallpaperManager.getInstance(Gallery84239_Content.this).setStream(in);
                                            }
                                        } catch (IOException e) {
                                            wallpaperPending = false;
                                            Toast.makeText(Gallery84239_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException e) {
                                }
                        }
                    }
                }
            }
        }
    }

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps each page position to a weak reference to its newest fragment. The weak reference
         * lets fragments the pager drops be collected. Only the caption toggle in
         * onOptionsItemSelected reads it.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // Clears the reference after the fragment is removed, so the caption toggle no longer
            // reaches that fragment. The map entry itself stays.
            super.destroyItem(container, position, object);
            WeakReference<Fragment> reference = fragmentRefs.get(position);
            if (reference != null)
                reference.clear();
        }

        public final int getCount() {
            // Re-read from resources on every call. The titles and captions arrays must have at
            // least this many entries, because getItem indexes them in parallel.
            return getResources().getStringArray(R.array.Gallery84239_photo_files).length;
        }

        public final Fragment getItem(int position) {
            PhotoViewerFragment fragment = null;
            Resources resources = getResources();
            if (resources != null) {
                String[] files = resources.getStringArray(R.array.Gallery84239_photo_files);
                String[] titles = resources.getStringArray(R.array.Gallery84239_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery84239_photo_captions);
                // Files, titles and captions are indexed in parallel. The title and caption arrays
                // need at least as many entries as the file array, or position runs past their
                // end.
                if ((files != null) && (titles != null) && (captions != null))
                    fragment = PhotoViewerFragment.newInstance("Gallery84239/gallery_581459_182190_84239/" + files[position], titles[position], captions[position], captionsVisible, imageCache);
            }
            return fragment;

        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // super either returns the fragment already held for this position or builds one
            // through getItem. The old weak reference is cleared before the new one replaces it.
            Object item = super.instantiateItem(container, position);
            if (item != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) item;
                WeakReference<Fragment> reference = fragmentRefs.get(position);
                if (reference != null)
                    reference.clear();
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return item;
        }
    }

    /**
     * Returns null when shareEnabled is false or the page has no photo path. Callers must check
     * for null before starting the returned intent.
     */
    private Intent createShareIntent(int pageIndex) {
        Intent shareIntent = null;
        if (shareEnabled) {
            if (shareEnabled) {
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                String currentImagePath = getPhotoPath(pageIndex);
                if (currentImagePath != "") {
                    // The shared stream is a content URI with the asset path appended. Sharing
                    // therefore skips the storage copy and the permission flow that the wallpaper
                    // route needs.
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://landator.bedroom.decoration.provider.FileAssetProvider/" + currentImagePath));
                } else {
                    shareIntent = null;
                }
            }
            if (shareIntent != null) {
                // The chooser is only wrapped around a non-null intent, so a null result passes
                // through unchanged.
                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return shareIntent;
    }

    /**
     * Returns the asset path with the gallery folder prefix, or an empty string for an index out
     * of range or an empty entry. Index 0 with entry "a.jpg" gives the prefix plus "a.jpg"; index
     * -1 gives "".
     */
    private String getPhotoPath(int pageIndex) {
        String photoPath;
        final String[] photoAssets = getResources().getStringArray(R.array.Gallery84239_photo_files);
        if (pageIndex >= 0 && pageIndex < photoAssets.length && !"".equals(photoAssets[pageIndex])) {
            photoPath = "Gallery84239/gallery_581459_182190_84239/" + photoAssets[pageIndex];
        } else {
            photoPath = "";
        }
        return photoPath;
    }

    /**
     * Streams the asset into dest through 8KB buffers and rethrows any IOException to the caller.
     * Both streams are closed in finally.
     */
    private static void copyAssetToFile(AssetFileDescriptor src, File dest) throws IOException {
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;

        try {
            int len = -1;
            byte[] buf = new byte[8192];

            inputStream = new BufferedInputStream(src.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(dest));

            // read returns -1 at the end of the stream. Only len bytes are written because the
            // last read can be short: a 20000-byte asset is read as 8192, 8192 and 3616 bytes.
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
                // Closing the buffered output flushes its last partial buffer. Without the close,
                // the tail of the image would not reach the file.
                if (outputStream != null)
                    outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }
}
