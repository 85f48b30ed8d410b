/*
 * Shows the photos bundled as app assets as a grid of thumbnails, and lets the user open a photo,
 * share it, or set it as wallpaper from a long-press menu. onCreate sizes the thumbnails from the
 * screen, builds the RecyclerView with PhotoAdapter, and registers a receiver for wallpaper-change
 * broadcasts that onDestroy unregisters. The context menu stores the adapter position in the menu
 * item id and the action in the group id, and onContextItemSelected reads both back. Setting a
 * wallpaper first needs storage write permission, so the position waits in pendingItemId until
 * onRequestPermissionsResult resumes with it. setAsWallpaper either streams the asset straight to
 * WallpaperManager, or copies it to the Pictures folder, finds or adds its MediaStore row and
 * offers the system "set as" chooser; wallpaperPending lets the receiver report success.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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

public class Gallery84242 extends AndromoActivity {
    /**
     * Shared by every instance of this screen; isParentReachable asks it whether the parent screen
     * can be reached.
     */
    private static AndromoActivity.ParentHelper helper = new AndromoActivity.ParentHelper();

    PhotoAdapter adapter;

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    /**
     * Set to 2 just before a permission request and matched against case 2 in
     * onRequestPermissionsResult; the rationale dialog's listener reads it later, so it must be
     * set before the dialog is shown.
     */
    int permissionRequestCode;
    /**
     * Adapter position of the photo that waits for the storage permission result before it is set
     * as wallpaper.
     */
    private int pendingItemId;

    /**
     * Filled from DisplaySettings in onCreate while it still holds the -1 sentinel.
     */
    int displayMode = -1;
    private int index = -1;

    /**
     * Computed once, when the activity object is built; it decides whether the wallpaper menu
     * entry appears and whether setAsWallpaper does anything.
     */
    private boolean wallpaperAllowed = !DeviceCapabilities.isWallpaperRestricted();
    private boolean shareAllowed = true;
    /**
     * True only between a direct WallpaperManager.setStream call and the following
     * wallpaper-change broadcast, or until that call fails.
     */
    private boolean wallpaperPending = false;

    /**
     * Kept in a field so that the same receiver instance registered in onCreate is the one
     * unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    /**
     * Both are set in onCreate before the adapter exists; ThumbnailHolder reads thumbnailSize for
     * its square layout params.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;

    // 0 = list, 1 = grid
    private int layoutStyle = 1;

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Delegates to the shared helper, passing the fixed key "material".
     */
    @Override
    protected boolean isParentReachable() {
        return helper.isReachable(this, "material");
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
     * The menu item id is the adapter position given in onCreateContextMenu, and the group id
     * picks the action: 1 is wallpaper, 3 is share, and 2 is accepted but does nothing. An id of
     * -1 (RecyclerView.NO_POSITION) and unknown groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean success = true;

        int id = item.getItemId();
        if (id != -1) {
            switch (item.getGroupId()) {
                case 1: {
                    // wallpaper
                    if (wallpaperAllowed) {
                        // Both fields are stored before any branch, because the permission
                        // callback and the dialog listener run later and read them from here.
                        permissionRequestCode = 2;
                        pendingItemId = id;

                        int permissionCheck = ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE);

                        // When permission is missing and the system says a rationale should be
                        // shown, a dialog explains first and only its OK button issues the
                        // request; Cancel closes it and the wallpaper is not set.
                        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String message = getString(R.string.file_save_permission_request);

                                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery84242.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        permissionRequestCode);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                };
                                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this)
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok, clickListener)
                                        .setNegativeButton(android.R.string.cancel, clickListener);
                                builder.create().show();
                            } else {
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                            }
                        } else {
                            // With permission already granted, the wallpaper is set at once.
                            setAsWallpaper(pendingItemId);
                        }
                    }
                    break;
                }
                case 2: {
                    break;
                }
                // Shares the full-size asset through a content URI made of the provider authority
                // and the asset path. When getAssetPath returns its empty result, the intent
                // becomes null and no activity starts.
                case 3: {
                    // share
                    if (shareAllowed) {
                        Intent intent = null;
                        if (shareAllowed) {
                            intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("image/jpeg");
                            String assetPath = getAssetPath(id);
                            if (assetPath != "") {
                                Uri uri = Uri.parse("content://landator.bedroom.decoration.provider.FileAssetProvider/" + assetPath);
                                intent.putExtra(Intent.EXTRA_STREAM, uri);
                                String chooserTitle = getString(R.string.share_using);
                                // Wrapping the intent in a chooser makes the user pick the
                                // receiving app each time.
                                intent = Intent.createChooser(intent, chooserTitle);
                            } else {
                                intent = null;
                            }
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                }
                default:
                    // Groups other than 1, 2 and 3 are left to the superclass, which decides the
                    // returned result.
                    success = super.onContextItemSelected(item);
                    break;
            }
        } else {
            success = super.onContextItemSelected(item);
        }

        return success;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with unregisterReceiver in onDestroy; the receiver reacts to every wallpaper
        // change while this activity exists, but only shows anything while wallpaperPending is
        // set.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        // -1 means no display mode has been chosen yet, so the default from DisplaySettings is used.
        if (displayMode == -1) {
            displayMode = DisplaySettings.getDisplayMode(this);
        }

        setToolbarTitle(R.string.Gallery84242_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            // The starting size is a third of the shorter screen side. Example: on a 2400x1080
            // screen the size is min(800, 360) = 360, and 2400 / 360 gives 6 with an exact value
            // of about 6.67, so the count is rounded up to 7.
            int size = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            thumbnailSize = size;

            int count = display.getWidth() / size;
            double exactCount = ((double) display.getWidth() / size);
            if (count < exactCount) {
                count++;
            }
            columnCount = count;
            // Shrinking the cell to width / count makes the columns fill the width exactly: 2400 /
            // 7 = 342 pixels per thumbnail in the example above. On a 1080x1920 screen the count
            // is 3 and the size stays 360.
            size = display.getWidth() / count;
            thumbnailSize = size;

            // Item sizes never change with content here, so RecyclerView can skip re-measuring
            // itself on adapter changes.
            recyclerView.setHasFixedSize(true);

            // layoutStyle 1 builds a grid with the computed column count; 0 and any other value
            // give a vertical list.
            switch (layoutStyle) {
                case 1: {
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                }
                case 0: {
                    layoutManager = new LinearLayoutManager(this);
                    break;
                }
                default: {
                    layoutManager = new LinearLayoutManager(this);
                    break;
                }
            }

            recyclerView.setLayoutManager(layoutManager);

            adapter = new PhotoAdapter(this);

            // Spacing between cells is added only for the grid layout.
            if (layoutStyle == 1) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this));
            }

            recyclerView.setAdapter(adapter);
        }

        // The ad is loaded whether or not the recycler view was found.
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Unregisters the receiver registered in onCreate; Android throws IllegalArgumentException
     * when a receiver that is not registered is unregistered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Code 2 is the storage request made for the wallpaper. It resumes only when the first result
     * is a grant; a denial or an empty result array (a cancelled request) leaves the wallpaper
     * unchanged. Other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // save wallpaper
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pendingItemId);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The inflated layout is expected to hold the recycler and contentAdLayout views that onCreate
     * looks up.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    private static String uniqueFileUri(final String basePath, String base, String extension) {

        String filename = base + extension;
        File file = new File(basePath, filename);

        // append a counter until the name is free
        int counter = 0;
        while (file.exists()) {
            counter++;
            filename = base + counter + extension;
            file = new File(basePath, filename);
        }

        return "file://" + basePath + File.separator + filename;

    }

    /**
     * Copies the asset into destination through an 8 KB buffer until read returns -1;
     * FileOutputStream creates or truncates the file. IO errors are printed and rethrown to the
     * caller, and the streams are closed in finally, input before output.
     */
    private static void copyStream(AssetFileDescriptor source, File destination) throws IOException {
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;

        try {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(source.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(destination));

            int bytesRead = 0;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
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
     * Copies the asset into the public Pictures folder under "Bedroom Decoration" and returns its
     * file URI. It returns null when the asset path is empty, or when the copy fails; a partly
     * written copy is then deleted.
     */
    private Uri exportPhoto(int position, boolean wallpaper) {
        Uri uri = null;
        String assetPath = getAssetPath(position);
        if (assetPath != "") {
            String filename = "";
            String extension = "";
            Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null) {
                // The extension keeps its dot and is taken from the last dot, so "rose.png" gives
                // ".png", and a name with no dot falls back to ".jpg".
                filename = assetUri.getLastPathSegment();
                int extIndex = filename.lastIndexOf(".");
                extension = extIndex < 0 ? ".jpg" : filename.substring(extIndex);
                // For a wallpaper only the extension is kept and the name becomes "wallpaper":
                // "rose.png" turns into "wallpaper.png", and uniqueFileUri may then give
                // "wallpaper1.png". Other exports keep the asset's own name, falling back to
                // "image.jpg" when it is empty.
                if (wallpaper) {
                    if (filename != null && !"".equals(filename)) {
                        extIndex = filename.lastIndexOf(".");
                        extension = extIndex < 0 ? ".jpg" : filename.substring(extIndex);
                        filename = "wallpaper";
                    } else {
                        filename = "wallpaper";
                        extension = ".jpg";
                    }
                } else {
                    if (filename == null || "".equals(filename)) {
                        filename = "image";
                        extension = ".jpg";
                    }
                }

                File rootDirectory = null;

                // From API level 8 the public Pictures directory comes from the platform; older
                // versions build the same path under external storage by hand.
                if (Build.VERSION.SDK_INT >= 8) {
                    rootDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Bedroom Decoration");
                } else {
                    rootDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Bedroom Decoration");
                }

                // The folder must exist before uniqueFileUri checks names and FileOutputStream
                // creates the file.
                if (!rootDirectory.exists()) {
                    rootDirectory.mkdirs();
                }

                String basePath = rootDirectory.getAbsolutePath();

                String uriString = null;
                if (basePath != null) {
                    uriString = uniqueFileUri(basePath, filename, extension);
                }

                uri = null;
                if (uriString != null) {
                    uri = Uri.parse(uriString);
                    if (uri != null) {
                        // The file URI's path equals basePath plus the chosen name, so this is the
                        // file uniqueFileUri found free.
                        File destFile = new File(uri.getPath());

                        if (destFile != null) {
                            try {
                                AssetFileDescriptor descriptor = getResources().getAssets().openFd(assetPath);
                                copyStream(descriptor, destFile);

                                // Asks the media scanner to index the new file, so that gallery
                                // apps and MediaStore can see it.
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                                sendBroadcast(intent);
                            } catch (IOException e) {
                                e.printStackTrace();
                                destFile.delete();
                                uri = null;
                            }
                        }
                    }
                }
            }
        }
        return uri;
    }

    /**
     * Maps an adapter position to the full-size asset path by looking it up in the photo_files
     * array under the fixed gallery folder; an empty entry gives "". The position must be a valid
     * index into that array, and the array must list photos in the same order as the thumbnail
     * array used by PhotoAdapter.
     */
    private String getAssetPath(int position) {
        Resources resources = getResources();
        String[] fileNames = resources.getStringArray(R.array.Gallery84242_photo_files);

        String file = "";
        if (!"".equals(fileNames[position])) {
            file = "Gallery84242/gallery_581459_182190_84242/" + fileNames[position];
        }

        return file;
    }

    /**
     * Does nothing when wallpapers are not allowed. Otherwise it picks the direct route or the
     * "set as" chooser route.
     */
    private void setAsWallpaper(int position) {
        if (wallpaperAllowed) {
            // The direct route runs only below API level 9 and only when WallpaperSupport reports
            // no "set as" support.
            if (Build.VERSION.SDK_INT < 9 && !WallpaperSupport.supportsSetAs()) {
                // directly
                String assetPath = getAssetPath(position);
                if (assetPath != "") {
                    try {
                        // The flag is raised before setStream, so that the wallpaper-change
                        // broadcast it causes shows the success toast; a failure lowers it and
                        // shows an error toast.
                        wallpaperPending = true;

                        // try-with-resources closes the asset stream whether or not setStream
                        // succeeds.
                        try (InputStream stream = getResources().getAssets().open(assetPath)) {
                            WallpaperManager.getInstance(this).setStream(stream);
                        }
                    } catch (IOException e) {
                        wallpaperPending = false;

                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // via the system's "set as" chooser
                if (wallpaperAllowed) {
                    String assetPath = getAssetPath(position);
                    if (assetPath != "") {
                        Uri uri = null;
                        // wallpaperAllowed is true at this point, so the copy is named after
                        // "wallpaper".
                        Uri destUri = exportPhoto(position, wallpaperAllowed);
                        if (destUri == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }

                        File photoFile = new File(destUri.getPath());
                        String photoPath = photoFile.getAbsolutePath();

                        String[] projection = {MediaStore.Images.Media._ID};

                        // Looks for an existing MediaStore row whose _data column equals the
                        // copied file's path. If one is found, its id builds a content URI such as
                        // the images base URI followed by "/42"; if none is found but the file
                        // exists, a new row holding that path is inserted.
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "_data=? ", new String[]{photoPath}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            uri = Uri.withAppendedPath(baseUri, "" + imageId);
                        } else if (photoFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, photoPath);
                            uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        // The cursor is closed on both the found and the not-found branch.
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (uri != null) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(uri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            String title = getString(R.string.set_as_chooser_title);
                            Intent chooser = Intent.createChooser(intent, title);
                            // Starts the chooser in a new task.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            try {
                                startActivity(chooser);
                            } catch (ActivityNotFoundException ignore) {
                                if (WallpaperSupport.canOpenWallpaperPicker()) {
                                    WallpaperSupport.openWallpaperPicker(this);
                                } else {
                                    // directly
                                    try {
                                        if (assetPath != "") {
                                            try {
                                                wallpaperPending = true;

                                                try (InputStream stream = getResources().getAssets().open(assetPath)) {
                                                    WallpaperManager.getInstance(this).setStream(stream);
                                                }
                                            } catch (IOException e) {
                                                wallpaperPending = false;

                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException ignore2) {
                                        // ignored
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Supplies one thumbnail per entry of the photo_index_files array, using the asset folder
     * shared with getAssetPath.
     */
    public final class PhotoAdapter extends RecyclerView.Adapter {
        private Context context;
        private final LayoutInflater inflater;
        private BitmapCache imageCache = null;

        String[] fileNames = null;

        int fileArrayId = R.array.Gallery84242_photo_index_files;
        Resources resources = getResources();

        public PhotoAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            imageCache = BitmapCache.getInstance(context);

            // The names are read once, here, so the item count stays fixed for the adapter's life.
            fileNames = resources.getStringArray(fileArrayId);
        }

        @Override
        public final int getItemCount() {
            return fileNames.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            // The holder is always a ThumbnailHolder, because onCreateViewHolder creates only that
            // type.
            ThumbnailHolder thumbHolder = (ThumbnailHolder) holder;

            if (thumbHolder != null && thumbHolder.thumbnail != null) {
                final String path = "Gallery84242/gallery_581459_182190_84242/" + fileNames[i];
                ImageLoadTask task = new ImageLoadTask(thumbHolder.thumbnail, path);

                // The view is tagged with the path before the cache lookup. When the cache returns
                // a drawable, it is shown at once and the tag is cleared; otherwise the tag stays
                // as the path, next to the ImageLoadTask given to the cache.
                thumbHolder.thumbnail.setTag(path);

                BitmapDrawable drawable = imageCache.getDrawable(path, task);
                if (drawable != null) {
                    thumbHolder.thumbnail.setImageDrawable(drawable);
                    thumbHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Every item uses the same grid entry layout and ignores the view type. The view is
            // inflated with its parent for layout params but not attached, as RecyclerView
            // requires.
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.index_grid_entry, viewGroup, false);
            return new ThumbnailHolder(v);
        }

        /**
         * Each holder opens the detail screen on click, and gets a long-press menu only when
         * wallpaper or sharing is allowed.
         */
        public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener, View.OnClickListener {
            ImageView thumbnail = null;

            public ThumbnailHolder(View v) {
                super(v);

                v.setOnClickListener(this);
                if (wallpaperAllowed || shareAllowed) {
                    v.setOnCreateContextMenuListener(this);
                }

                thumbnail = v.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Makes every thumbnail a square of the size computed in onCreate.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
                    thumbnail.setLayoutParams(params);
                }
            }

            /**
             * Opens the detail activity, found by class name, with this position as
             * "index_position" and CLEAR_TOP, so an existing instance of it on the back stack is
             * reused. If the class cannot be loaded, the click does nothing.
             */
            @Override
            public final void onClick(View v) {
                int position = getAdapterPosition();

                try {
                    Class<?> klass = Class.forName("landator.bedroom.decoration.Gallery84242_Content");
                    Intent intent = new Intent(Gallery84242.this, klass);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("index_position", position);

                    ActivityLauncher.launch(Gallery84242.this, intent);
                } catch (ClassNotFoundException e) {
                }
            }

            /**
             * Builds the long-press menu, storing the adapter position as each item's id: group 1
             * sets the wallpaper and group 3 shares, matching the cases in onContextItemSelected.
             */
            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                int position = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperAllowed) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareAllowed) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * Runs on every wallpaper-change broadcast, but shows the success toast only when a direct
     * setStream call raised wallpaperPending. Clearing the flag keeps the toast to one per
     * attempt, and changes made through the chooser never raise it.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        private WallpaperChangeReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

}
