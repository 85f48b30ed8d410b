/*
 * Shows a grid of photo thumbnails bundled as app assets and lets the user open, share or set each
 * one as wallpaper. Thumbnails are sized in onCreate from the display and bound by the inner
 * adapter. A tap opens a detail activity with the position, and a long press builds a context menu
 * whose item id carries that same position. Setting a wallpaper first needs storage permission:
 * the position is kept in pendingPosition until the permission callback or the direct path calls
 * setWallpaper. setWallpaper either streams the asset into WallpaperManager or exports it to
 * public Pictures storage and offers a "Set as" chooser; a receiver registered in onCreate and
 * unregistered in onDestroy reports success only while wallpaperPending is set.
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
import java.io.OutputStream;

public class Gallery84241 extends AndromoActivity {

    /**
     * Stays -1 until onCreate resolves it from DisplaySettings; any other value set before
     * onCreate is kept.
     */
    int displayMode = -1;

    PhotoAdapter adapter;

    /**
     * Stays null when the layout has no view with id recycler; onCreate then skips all grid setup.
     */
    protected RecyclerView recyclerView;

    protected RecyclerView.LayoutManager layoutManager;

    /**
     * Set to 2 before a permission request so that the dialog listener passes the same code that
     * onRequestPermissionsResult handles.
     */
    int requestCode;

    /**
     * Adapter position of the photo chosen for wallpaper, kept across the asynchronous permission
     * request and read again in onRequestPermissionsResult.
     */
    private int pendingPosition;

    private int selectedIndex = -1;

    /**
     * Evaluated once when the activity is constructed; it gates the wallpaper menu entry, the
     * context-menu listener and every branch of setWallpaper.
     */
    private boolean allowWallpaper = !DeviceCapabilities.isWallpaperRestricted();

    private boolean allowShare = true;

    /**
     * True only between a wallpaper write started here and the next wallpaper-changed broadcast,
     * so changes made elsewhere produce no success toast.
     */
    private boolean wallpaperPending = false;

    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    /**
     * Static, so one helper is shared by all instances of this activity; isParentReachable queries
     * it.
     */
    private static AndromoActivity.ParentHelper helper = new AndromoActivity.ParentHelper();

    /* Bitmap sizing */
    private int thumbSize = 0;

    /**
     * Number of grid columns, computed in onCreate before the layout manager is built.
     */
    private int spanCount = 0;

    /**
     * 1 selects a grid with spacing decoration; 0 and any other value fall back to a vertical
     * list.
     */
    private int layoutType = 1;


    /**
     * Shows the success toast and clears the pending flag, so a single write triggers at most one
     * toast.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG)
                        .show();
                wallpaperPending = false;
            }
        }
    }


    private Uri exportImage(int position, boolean isWallpaper) {
        File exportFile = null;
        Uri uri = null;
        String assetPath = getAssetPath(position);
        if (assetPath != "") {
            Uri photoUri = Uri.parse(assetPath);
            if (photoUri != null) {
                String filename = photoUri.getLastPathSegment();
                // Extension keeps its leading dot; a segment without a dot falls back to ".jpg".
                String extension = filename.contains(".") ? filename.substring(filename.lastIndexOf(".")) : ".jpg";
                String name;
                // Wallpaper exports are always named "wallpaper" with the source extension, e.g.
                // "rose.png" becomes "wallpaper.png", or "wallpaper1.png" when that file already
                // exists.
                if (isWallpaper) {
                    if ((filename == null) || "".equals(filename)) {
                        name = "wallpaper";
                        extension = ".jpg";
                    } else {
                        int lastIndex = filename.lastIndexOf(".");
                        name = "wallpaper";
                        extension = lastIndex < 0 ? ".jpg" : filename.substring(lastIndex);
                    }
                } else {
                    if ((filename == null) || "".equals(filename)) {
                        name = "image";
                        extension = ".jpg";
                    } else {
                        name = filename;
                    }
                }
                File directory;
                // Ensure that the export directory exists.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    directory = new File(
                            Environment
                                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Bedroom Decoration");
                } else {
                    directory = new File(
                            Environment.getExternalStorageDirectory() + File.separator + "Pictures"
                                    + File.separator + "Bedroom Decoration");
                }
                // The folder is created on demand so that the FileOutputStream in copyAsset can
                // open inside it.
                if (!directory.exists()) {
                    directory.mkdirs();
                }

                String absolutePath = directory.getAbsolutePath();

                if (absolutePath != null) {
                    final String path = uniqueFilePath(absolutePath, name, extension);
                    if (absolutePath != null) {
                        uri = Uri.parse(path);
                        if (uri != null) {
                            exportFile = new File(uri.getPath());
                        }
                    }
                }

                if (exportFile != null) {
                    try {
                        // AssetManager.openFd only works on assets stored uncompressed; otherwise
                        // it throws IOException, which this catch handles like any other copy
                        // error.
                        copyAsset(getResources().getAssets().openFd(assetPath), exportFile);
                        // Inform the media scanner of the added file.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // The partial file is removed and null is returned, so callers treat the
                        // whole export as failed.
                        exportFile.delete();
                        uri = null;
                    }
                }
            }
        }
        return uri;
    }


    /**
     * Chooses between writing the asset straight into WallpaperManager, which is used only before
     * Gingerbread when set-as is unsupported, and exporting the file for a system "Set as"
     * chooser, with fallbacks when no activity handles the chooser.
     */
    private void setWallpaper(int position) {
        if (allowWallpaper) {
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
                    && !WallpaperSupport.supportsSetAs()) {
                String assetPath = getAssetPath(position);
                if (assetPath != "") {
                    try {
                        // The flag is raised before setStream so that the wallpaper-changed
                        // broadcast the write causes finds it set; an IOException lowers it again.
                        wallpaperPending = true;
                        try (InputStream in = getResources().getAssets().open(assetPath)) {
                            WallpaperManager.getInstance(this).setStream(in);
                        }
                    } catch (final IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                                .show();
                    }
                }
            } else {
                if (allowWallpaper) {
                    String assetPath = getAssetPath(position);
                    if (assetPath != "") {
                        // allowWallpaper is always true here, so the export always takes the
                        // "wallpaper" naming branch.
                        Uri uri = exportImage(position, allowWallpaper);
                        if (uri == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                                    .show();
                            return;
                        }
                        File exportFile = new File(uri.getPath());

                        String path = exportFile.getAbsolutePath();
                        Uri mediaUri = null;
                        // Looks for an existing MediaStore row whose DATA column equals the
                        // exported path, e.g. one already added by the media scanner.
                        Cursor cursor = getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{
                                    MediaStore.Images.ImageColumns._ID
                                }, MediaStore.Images.ImageColumns.DATA + "=? ",
                                new String[]{
                                    path
                                }, null);
                        if ((cursor != null) && cursor.moveToFirst()) {
                            int uriIndex = cursor
                                    .getColumnIndex(MediaStore.Images.ImageColumns._ID);
                            int id = cursor.getInt(uriIndex);
                            mediaUri = Uri.withAppendedPath(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    String.valueOf(id));
                        } else if (exportFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, path);
                            mediaUri = getContentResolver().insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        // The cursor is closed on every outcome of the lookup, including when it
                        // holds no rows.
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (mediaUri != null) {
                            // ACTION_ATTACH_DATA with an image type is the standard "Set as"
                            // request; the chooser lets the user pick the wallpaper or contact
                            // app.
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(mediaUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            intent = Intent.createChooser(intent,
                                    getString(R.string.set_as_chooser_title));
                            // NEW_TASK is added to the chooser intent so that the target app
                            // starts in its own task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                this.startActivity(intent);
                            } catch (final ActivityNotFoundException e) {
                                if (WallpaperSupport.canOpenWallpaperPicker()) {
                                    WallpaperSupport.openWallpaperPicker(this);
                                } else {
                                    try {
                                        if (assetPath != "") {
                                            try {
                                                wallpaperPending = true;
                                                try (InputStream in = getResources().getAssets().open(assetPath)) {
                                                    WallpaperManager.getInstance(this).setStream(in);
                                                }
                                            } catch (final IOException e1) {
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                                        Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException e1) {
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
     * Maps an adapter position to its full-size asset path from the photo_files array, returning
     * "" when that entry is empty; positions must line up with the photo_index_files array the
     * adapter uses for thumbnails.
     */
    private String getAssetPath(int position) {
        String path = "";
        Resources resources = getResources();
        String[] filenames = resources.getStringArray(R.array.Gallery84241_photo_files);
        if (!"".equals(filenames[position])) {
            // The folder prefix matches the one the adapter uses for thumbnails, so both arrays
            // hold names relative to the same asset folder.
            path = "Gallery84241/gallery_581459_182190_84241/" + filenames[position];
        }
        return path;
    }


    /**
     * Determines a valid file path that does not clash with any existing file at the given
     * directory.
     *
     * @param dir the directory of the new file
     * @param name the name of the file
     * @param extension the extension of the file
     * @return a path that does not clash with any existing file
     */
    private static String uniqueFilePath(String dir, String name, String extension) {
        // First tries name+extension, then appends 1, 2, … until no file exists, e.g. with
        // wallpaper.jpg and wallpaper1.jpg present it returns …/wallpaper2.jpg.
        String fullName = name + extension;
        File testFile = new File(dir, fullName);
        for (int i = 1; testFile.exists(); i++) {
            fullName = name + i + extension;
            testFile = new File(dir, fullName);
        }
        return "file://" + dir + File.separator + fullName;
    }


    /**
     * Copies the data from the asset to the given file.
     *
     * @param input the asset
     * @param output the target file
     * @throws IOException if reading, writing or closing fails
     */
    private static void copyAsset(AssetFileDescriptor input, File output) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            // Copies in 8 KB chunks, so memory use stays fixed whatever the asset size.
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(input.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(output));
            int read;
            // read returns -1 only at end of stream; each chunk writes just the bytes actually
            // read.
            while (-1 != (read = in.read(buffer))) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Closing the output stream flushes the last buffered bytes to the file; any close
            // error is rethrown so exportImage deletes the file.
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

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Menu items are built in onCreateContextMenu with the adapter position as item id and the
        // action as group id: 1 for wallpaper and 3 for share.
        boolean result = true;

        int index = item.getItemId();
        if (index != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (allowWallpaper) { // Set wallpaper.
                        requestCode = 2;
                        pendingPosition = index;
                        // WRITE_EXTERNAL_STORAGE is needed because the wallpaper path exports the
                        // image to public storage; without it the request result later drives
                        // setWallpaper.
                        if (ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                            // Should we show an explanation?
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                                // Show an explanation to the user; the permission is requested
                                // again once the user confirms the dialog.

                                String explanation = getString(R.string.file_save_permission_request);
                                final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            ActivityCompat.requestPermissions(Gallery84241.this,
                                                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    requestCode);
                                            break;

                                        default:
                                            break;
                                        }
                                    }
                                };

                                // Both buttons share one listener; only the positive button
                                // requests the permission, and cancel ends the flow without
                                // setting a wallpaper.
                                new android.support.v7.app.AlertDialog.Builder(this).setMessage(explanation)
                                        .setPositiveButton(android.R.string.ok, listener)
                                        .setNegativeButton(android.R.string.cancel, listener)
                                        .create().show();

                            } else {
                                // No explanation needed, we can request the permission.
                                ActivityCompat.requestPermissions(this,
                                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        2);
                            }
                        } else {
                            // Permission already granted, so the wallpaper is set at once with the
                            // position just stored.
                            setWallpaper(pendingPosition);
                        }
                    }
                    break;
    
                // Group 2 is never added by onCreateContextMenu, so it does nothing here.
                case 2:
    
                    break;
    
                case 3:
                    if (allowShare) { // Share image.
                        if (allowShare) {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("image/jpeg");
    
                            String assetPath = getAssetPath(index);
                            if (assetPath != "") {
                                // The stream URI places the asset path under the app's own
                                // provider authority, so the receiving app reads the image through
                                // that provider and nothing is written to storage.
                                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(
                                        "content://landator.bedroom.decoration.provider.FileAssetProvider/"
                                                + assetPath));
                                intent = Intent.createChooser(intent, getString(
                                        R.string.share_using));
                            } else {
                                // An empty asset path cancels the share instead of sending an
                                // intent without an image.
                                intent = null;
                            }
    
                            if (intent != null) {
                                startActivity(intent);
                            }
                        }
                    }
    
                    break;
    
                default:
                    result = super.onContextItemSelected(item);
            }
        } else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the activity's whole lifetime so that a wallpaper change finishing after
        // a chooser round-trip is still reported.
        final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        // A theme id already set is kept; otherwise it is resolved from the display settings.
        if (displayMode == -1)
            displayMode = DisplaySettings.getDisplayMode(this);

        setToolbarTitle(R.string.Gallery84241_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            WindowManager windowManager = (WindowManager) getSystemService(
                    Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            // Columns are about a third of the shorter side, rounded up, and the cell width then
            // fills the width exactly: 1080x1920 gives min(360,640)=360, spanCount=3 and cells of
            // 360; 1920x1080 gives 360, 1920/360=5 rounded up to 6, and cells of 320.
            thumbSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = display.getWidth() / thumbSize;
            if (spanCount < ((double) display.getWidth() / thumbSize)) {
                spanCount++;
            }
            thumbSize = display.getWidth() / spanCount;

            // Fixed size holds because the item count comes from a resource array and never
            // changes while the activity exists.
            recyclerView.setHasFixedSize(true);

            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            adapter = new PhotoAdapter(this);
            if (layoutType == 1) {
                // Spacing decoration is added only for the grid layout, matching the layoutType
                // choice above.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this));
            }
            recyclerView.setAdapter(adapter);
        }
        
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        // Ad content goes into the contentAdLayout container.
        AdLoader.loadAd(this, adLayout);
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver is not leaked.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
        // Code 2 resumes the wallpaper flow for the stored pendingPosition only when the first
        // result is a grant; a denial silently ends it.
        switch (requestCode) {
            case 2:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setWallpaper(pendingPosition);
                }
                break;
                
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Binds one square thumbnail per entry of the photo_index_files array, with images served
     * through the shared BitmapCache.
     */
    public final class PhotoAdapter extends RecyclerView.Adapter {

        private BitmapCache imageCache = null;

        public final class ThumbnailHolder extends RecyclerView.ViewHolder implements
                View.OnClickListener, View.OnCreateContextMenuListener {

            /* thumbnail view */
            ImageView thumbnail = null;


            /**
             * Click opens the detail view; the context menu is attached only when it would contain
             * at least one entry.
             */
            public ThumbnailHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                if (allowWallpaper || allowShare) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Every thumbnail is a thumbSize square, so the grid columns computed in
                    // onCreate fill the screen width.
                    thumbnail.setLayoutParams(
                            new LinearLayout.LayoutParams(thumbSize, thumbSize));
                }
            }

            @Override
            public void onClick(View view) {
                // The current adapter position is sent as "index_position"; the detail activity is
                // looked up by name, and if it cannot be found the tap does nothing.
                int position = getAdapterPosition();

                try {
                    Class<?> cls =
                            Class.forName(
                                    "landator.bedroom.decoration.Gallery84241_Content");
                    Intent intent = new Intent(Gallery84241.this, cls);
                    // CLEAR_TOP reuses an existing detail activity in the back stack instead of
                    // stacking another copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("index_position",
                            position);
                    ActivityLauncher.launch(Gallery84241.this, intent);
                } catch (ClassNotFoundException e) {
                }
            }


            @Override
            public void onCreateContextMenu(ContextMenu menu, View view,
                    ContextMenu.ContextMenuInfo menuInfo) {
                // The adapter position becomes the item id, which onContextItemSelected reads back
                // through getItemId.
                int position = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (allowWallpaper) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (allowShare) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }


        private final LayoutInflater inflater;

        private Context context;

        int arrayId = R.array.Gallery84241_photo_index_files;

        Resources resources = getResources();

        /**
         * Thumbnail file names are loaded once when the adapter is constructed; their count is the
         * item count.
         */
        String[] photoFiles = resources.getStringArray(arrayId);


        public PhotoAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            imageCache = BitmapCache.getInstance(context);
        }

        @Override
        public int getItemCount() {
            return photoFiles.length;
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailHolder imageHolder = (ThumbnailHolder) holder;

            if ((imageHolder != null) && (imageHolder.thumbnail != null)) {
                String path = "Gallery84241/gallery_581459_182190_84241/"
                        + photoFiles[position];

                ImageLoadTask task = new ImageLoadTask(imageHolder.thumbnail, path);
                // The tag is set to the requested path before the cache lookup and cleared when a
                // drawable is returned at once, so it stays set only while a load for that path is
                // outstanding.
                imageHolder.thumbnail.setTag(path);
                BitmapDrawable drawable = imageCache.getDrawable(path, task);
                if (drawable != null) { // anything loaded from the cache?
                    imageHolder.thumbnail.setImageDrawable(drawable);
                    imageHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with the parent but without attaching lets the RecyclerView add the view
            // itself while the parent's layout params still apply.
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(view);
        }
    }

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
        // Candidate parent activities come from the activity_000_classes resource array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Reachability of the parent is decided by the shared static helper with the "material"
        // key.
        return helper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }
}
