/*
 * Shows the photos bundled in the app's assets as a grid of thumbnails and lets the user open one,
 * set it as wallpaper, or share it. onCreate sizes the thumbnails from the screen and connects the
 * RecyclerView to PhotoAdapter. Each ThumbnailHolder opens the detail activity on a tap and builds
 * a context menu. In that menu the group id picks the action and the item id is the adapter
 * position; onContextItemSelected reads both. Setting a wallpaper first needs write-storage
 * permission, and the asynchronous permission result reuses the pendingItemId stored before the
 * request. applyWallpaper copies the asset into the public Pictures folder, registers it with the
 * media store and offers a "set as" chooser, falling back to WallpaperManager; wallpaperPending is
 * shared with WallpaperReceiver so the success toast follows only changes this activity started.
 */
package landator.bedroom.decoration;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
import android.provider.MediaStore.Images.Media;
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

public class Gallery84239 extends AndromoActivity {

    /**
     * A value of -1 means not yet chosen; onCreate fills it from DisplaySettings only while it is
     * still -1.
     */
    int displayMode = -1;

    /**
     * Evaluated once when the activity object is built. When false, no wallpaper menu entry is
     * added and applyWallpaper does nothing.
     */
    private boolean canSetWallpaper = !DeviceCapabilities.isWallpaperRestricted();
    /**
     * Nothing in this class sets it to false, so the share entry is offered whenever a context
     * menu is built.
     */
    private boolean canShare = true;
    /**
     * Set to true just before a direct WallpaperManager.setStream call. It is cleared again on
     * failure or by WallpaperReceiver once the wallpaper-changed broadcast arrives.
     */
    private boolean wallpaperPending = false;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it receives broadcasts only while
     * the activity exists.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recycler;
    PhotoAdapter adapter;
    /**
     * Computed in onCreate before the adapter is created; each ThumbnailHolder reads it when it is
     * constructed, so both values must be ready before the RecyclerView starts binding.
     */
    private int thumbnailSize = 0;
    private int spanCount = 0;
    /**
     * Never reassigned, so onCreate always takes the grid branch and adds the spacing decoration.
     */
    private int layoutType = GridLayoutType;
    /**
     * Used as the request code when the rationale dialog asks for permission; it is set to 2 to
     * match the case handled in onRequestPermissionsResult.
     */
    int permissionRequestCode;
    /**
     * Keeps the chosen photo position across the asynchronous permission request so the result
     * callback can apply the same photo.
     */
    private int pendingItemId;

    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        return super.onCreateOptionsMenu( menu );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        return super.onOptionsItemSelected( item );
    }

    @Override
    public boolean onContextItemSelected( MenuItem item )
    {
        final int itemId = item.getItemId();
        // The item id carries the adapter position; -1 is what getAdapterPosition returns for a
        // holder without a position, so such items are passed to the superclass.
        if( itemId == -1 )
        {
            return super.onContextItemSelected( item );
        }
        // Group ids are set in onCreateContextMenu: 1 means wallpaper and 3 means share. Group 2
        // is consumed without any action.
        switch( item.getGroupId() )
        {
            case 1:
                if( this.canSetWallpaper )
                {
                    // Both values are stored before the check because either path below finishes
                    // later in onRequestPermissionsResult, which needs request code 2 and the
                    // saved position.
                    permissionRequestCode = 2;
                    pendingItemId = itemId;
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED)
                    {
                        // Should we show an explanation?
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        {
                            // Show an expanation to the user *asynchronously* -- don't block
                            // this thread waiting for the user's response! After the user
                            // sees the explanation, try again to request the permission.
                            String message = getString( R.string.file_save_permission_request );
                            // The same listener serves both buttons. Only the positive button
                            // starts the system request; cancel leaves the wallpaper unapplied and
                            // nothing is remembered as failed.
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick( DialogInterface dialog, int which )
                                {
                                    switch( which )
                                    {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            ActivityCompat.requestPermissions( Gallery84239.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                    permissionRequestCode );
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            break;
                                    }
                                }
                            };
                            new android.support.v7.app.AlertDialog.Builder( this )
                                    .setMessage( message )
                                    .setPositiveButton( android.R.string.ok, listener )
                                    .setNegativeButton( android.R.string.cancel, listener )
                                    .create()
                                    .show();
                        }
                        else
                        {
                            // No explanation needed, we can request the permission.
                            ActivityCompat.requestPermissions(this,
                                    new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                    2 );
                        }
                    }
                    else
                    {
                        // Permission is already held, so the wallpaper is applied at once without
                        // a round trip through the permission callback.
                        applyWallpaper( pendingItemId );
                    }
                }
                // Returns true even when canSetWallpaper is false, so the selection is consumed
                // either way.
                return true;
            case 2:
                return true;
            case 3:
                // A null intent at the end means nothing is launched; this covers both sharing
                // disabled and an empty photo entry.
                Intent shareIntent = null;
                if( canShare )
                {
                    shareIntent = new Intent( Intent.ACTION_SEND );
                    shareIntent.setType( "image/jpeg" );

                    String photoContentUri = "";
                    // getPhotoPath returns an empty string when the array entry for this position
                    // is empty.
                    final String photoPath = getPhotoPath( itemId );

                    if ( photoPath != "" )
                    {
                        photoContentUri = "content://landator.bedroom.decoration.provider.FileAssetProvider/" + photoPath;
                        shareIntent.putExtra( Intent.EXTRA_STREAM, Uri.parse( photoContentUri ) );
                        // Wrapped in a chooser so the user picks the receiving app each time.
                        shareIntent = Intent.createChooser( shareIntent, getString( R.string.share_using ) );
                    }
                    else
                    {
                        shareIntent = null;
                    }
                }
                if( shareIntent != null )
                {
                    startActivity( shareIntent );
                }
                return true;
            default:
                return super.onContextItemSelected( item );
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered before the layout is built so a wallpaper change started from this screen is
        // always seen; onDestroy undoes it.
        this.registerReceiver(this.wallpaperReceiver, filter);
        if (displayMode == -1)
        {
            displayMode = DisplaySettings.getDisplayMode( this );
        }
        setToolbarTitle( R.string.Gallery84239_activity_title);

        recycler = findViewById( R.id.recycler );
        if( recycler != null )
        {
            final Display display = ( (WindowManager) getSystemService( WINDOW_SERVICE ) ).getDefaultDisplay();
            // Takes a third of the shorter screen side as a first guess, then rounds the column
            // count up and recomputes the width so the columns fill the screen. For 1000x1920:
            // min(333, 640) = 333, 1000 / 333 = 3, exact 3.003 > 3 so spanCount = 4, and
            // thumbnailSize = 1000 / 4 = 250. For 1080x1920 the count stays 3 and the size stays
            // 360.
            thumbnailSize = Math.min( display.getWidth() / 3, display.getHeight() / 3 );
            spanCount = display.getWidth() / thumbnailSize;
            double spanCountExact = (double) display.getWidth() / thumbnailSize;
            if( spanCount < spanCountExact )
            {
                spanCount++;
            }
            thumbnailSize = display.getWidth() / spanCount;

            recycler.setHasFixedSize( true );
            // Any unknown layout type falls back to a single-column linear list.
            switch( layoutType )
            {
                case LinearLayoutType:
                    layoutManager = new LinearLayoutManager( this );
                    break;
                case GridLayoutType:
                    layoutManager = new GridLayoutManager( this, spanCount );
                    break;
                default:
                    layoutManager = new LinearLayoutManager( this );
            }
            recycler.setLayoutManager( layoutManager );

            // create an adapter
            adapter = new PhotoAdapter( this );

            // Spacing decoration applies only to the grid layout.
            if( this.layoutType == GridLayoutType )
            {
                recycler.addItemDecoration( new GridSpacingDecoration( this ) );
            }

            recycler.setAdapter( adapter );
        }

        // The ad is requested even if the layout has no recycler.
        AdLoader.loadAd( this, findViewById( R.id.contentAdLayout ) );
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Matches the registration in onCreate; unregistering a receiver that is not registered
        // would throw.
        this.unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray( R.array.activity_000_classes );
    }

    /**
     * Static, so one helper is shared by every instance of this activity.
     */
    private static AndromoActivity.ParentHelper helper = new AndromoActivity.ParentHelper();

    @Override
    protected boolean isParentReachable()
    {
        return helper.isReachable( this, "material" );
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void setContentView()
    {
        setContentView( R.layout.photo_index_main );
    }

    /**
     * Binds thumbnails for the names in Gallery84239_photo_index_files. Actions on a photo read
     * Gallery84239_photo_files through getPhotoPath with the same position, so both arrays must
     * list the photos in the same order.
     */
    public final class PhotoAdapter extends RecyclerView.Adapter
    {
        public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
                View.OnCreateContextMenuListener
        {
            /**
             * Stays null if the inflated entry layout has no thumbnail view; binding then skips
             * the image.
             */
            ImageView thumbnail = null;

            public ThumbnailHolder( View itemView )
            {
                super( itemView );

                itemView.setOnClickListener( this );
                // The context menu listener is attached only when at least one menu action can be
                // offered.
                if (canSetWallpaper || canShare){
                    itemView.setOnCreateContextMenuListener( this );
                }
                thumbnail = itemView.findViewById( R.id.thumbnail );
                // Dynamically set the height and width of individual grid item views
                if( thumbnail != null )
                {
                    // Forces every thumbnail to the square size computed in onCreate.
                    thumbnail.setLayoutParams( new LinearLayout.LayoutParams( thumbnailSize, thumbnailSize ) );
                }
            }

            @Override
            public void onClick( View view )
            {
                // The position is passed to the detail activity under "index_position" so it opens
                // on the same photo.
                final int idx = getAdapterPosition();
                try
                {
                    // The detail class is looked up by name at run time; if it cannot be found the
                    // exception is ignored and the tap does nothing.
                    final Class contentActivityClass = Class.forName( "landator.bedroom.decoration.Gallery84239_Content" );
                    final Intent contentIntent = new Intent( Gallery84239.this, contentActivityClass );
                    contentIntent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                    contentIntent.putExtra( IntentParamIndexPosition, idx );
                    ActivityLauncher.launch(Gallery84239.this, contentIntent);
                }
                catch( ClassNotFoundException ignored )
                {
                }
            }

            @Override
            public void onCreateContextMenu( ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo )
            {
                // The position becomes the menu item id, and groups 1 and 3 are the ones
                // onContextItemSelected acts on.
                final int position = getAdapterPosition();
                contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
                if( canSetWallpaper )
                {
                    contextMenu.add( 1, position, 0, R.string.photo_context_menu_wallpaper );
                }
                if( canShare )
                {
                    contextMenu.add( 3, position, 0, R.string.photo_context_menu_share );
                }
            }
        }

        private BitmapCache imageCache = null;
        private Context context;
        private final LayoutInflater inflater;
        /**
         * Field initializers run before the constructor body, so the name list is loaded once when
         * the adapter is created.
         */
        int photoArrayId = R.array.Gallery84239_photo_index_files;
        Resources resources = getResources();
        String[] photoNames = resources.getStringArray(photoArrayId);

        public PhotoAdapter( Context context )
        {
            this.context = context;
            inflater = LayoutInflater.from( context );
            // Obtained through getInstance, so the cache is shared rather than owned by this
            // adapter.
            imageCache = BitmapCache.getInstance( context );
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType )
        {
            // Inflated with attachToRoot false because the RecyclerView attaches item views
            // itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false );
            return new ThumbnailHolder( itemView );
        }

        @Override
        public void onBindViewHolder( RecyclerView.ViewHolder holder, int position )
        {
            ThumbnailHolder thumbnailHolder = (ThumbnailHolder)holder;
            if (thumbnailHolder != null)
            {
                if (thumbnailHolder.thumbnail != null)
                {
                    // The bound name is the asset folder plus the index entry, for example
                    // "Gallery84239/gallery_581459_182190_84239/rose.jpg".
                    String file_name = PhotoAssetDir + photoNames[position];
                    ImageLoadTask imageLoadTask = new ImageLoadTask( thumbnailHolder.thumbnail, file_name );
                    // The tag marks which file this view is waiting for. On a cache hit the
                    // drawable is set at once and the tag is cleared.
                    thumbnailHolder.thumbnail.setTag( file_name );
                    final BitmapDrawable cachedDrawable = imageCache.getDrawable( file_name, imageLoadTask );
                    if( cachedDrawable != null )
                    {
                        thumbnailHolder.thumbnail.setImageDrawable( cachedDrawable );
                        thumbnailHolder.thumbnail.setTag( null );
                    }
                }
            }
        }

        @Override
        public int getItemCount()
        {
            // The item count comes from the index array alone.
            return photoNames.length;
        }
    }

    private Uri prepareImageUri( int index, boolean wallpaper )
    {
        final String file_name = getPhotoPath( index );
        Uri photoUri = null;
        if( file_name != "" )
        {
            photoUri = Uri.parse( file_name );

            if( photoUri != null )
            {
                String photoName = photoUri.getLastPathSegment();
                // Keeps the extension after the last dot, or ".jpg" when there is none. For the
                // last segment "rose.png" the extension is ".png".
                String extension = photoName.contains( "." ) ? photoName.substring( photoName.lastIndexOf( "." ) ) : ".jpg";
                // In wallpaper mode the stem is always "wallpaper" with the photo's extension, so
                // copies become wallpaper.png, wallpaper1.png and so on.
                if (wallpaper){
                    if (photoName == null || "".equals(photoName)){
                        photoName = WallpaperNameStem;
                        extension = WallpaperNameExt;
                    }else{
                        extension = photoName.contains( "." ) ? photoName.substring( photoName.lastIndexOf( "." ) ) : ".jpg";
                        photoName = WallpaperNameStem;
                    }
                }
                else{
                    // Outside wallpaper mode the original file name is kept and the defaults are
                    // used only for an empty name.
                    if (photoName == null || "".equals(photoName)){
                        photoName = ImageNameStem;
                        extension = ImageNameExt;
                    }
                }

                File storageDir;
                // From API level 8 the public Pictures directory comes from the platform; older
                // levels build the same path by hand under external storage.
                if( Build.VERSION.SDK_INT >= 8 )
                {
                    storageDir = new File(
                            Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_PICTURES
                            ),
                            File.separator + ImageSubdir
                    );
                }
                else
                {
                    storageDir = new File( Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + ImageSubdir );
                }
                // If the folders cannot be created, opening the output file below throws, and the
                // catch returns null.
                if( !storageDir.exists() )
                {
                    storageDir.mkdirs();
                }
                String outFilePath = storageDir.getAbsolutePath();

                Uri outputFileUri = null;
                File outputFile = null;
                if( outFilePath != null )
                {
                    outFilePath = uniqueFileUri( outFilePath , photoName, extension);
                }

                if( outFilePath != null )
                {
                    outputFileUri = Uri.parse( outFilePath );
                    if( outputFileUri != null )
                    {
                        outputFile = new File( outputFileUri.getPath() );
                    }
                }
                photoUri = outputFileUri;
                if( outputFile != null )
                {
                    try
                    {
                        // openFd gives a descriptor for the asset; an IOException here or during
                        // copying is handled by the catch below.
                        AssetFileDescriptor assetFd = getResources().getAssets().openFd( file_name );
                        copyAssetToFile( assetFd , outputFile );
                        // Asks the media scanner to index the new file so gallery apps can see it.
                        sendBroadcast( new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputFileUri ) );
                    }
                    catch( IOException e )
                    {
                        e.printStackTrace();
                        // Removes the partial copy and returns null, which applyWallpaper turns
                        // into a failure toast.
                        outputFile.delete();
                        photoUri = null;
                    }
                }
            }
        }

        return photoUri;
    }

    /**
     * Reloads the full photo array on every call. The index must be within the array bounds, and
     * an empty entry yields an empty string instead of a path.
     */
    private String getPhotoPath( final int index )
    {
        final int photoArrayId = R.array.Gallery84239_photo_files;
        final String[] photoNames = getResources().getStringArray( photoArrayId );
        String result = "";
        if ( !"".equals(photoNames[index]) )
        {
            result = PhotoAssetDir + photoNames[index];
        }
        return result;
    }

    private static final int LinearLayoutType = 0;
    private static final int GridLayoutType = 1;

    private static final String IntentParamIndexPosition = "index_position";

    // asset folder holding the gallery photos
    private static final String PhotoAssetDir = "Gallery84239/gallery_581459_182190_84239/";

    private static final String ImageSubdir = "Bedroom Decoration";
    private static final String ImageNameStem = "image";
    private static final String ImageNameExt = ".jpg";
    private static final String WallpaperNameStem = "wallpaper";
    private static final String WallpaperNameExt = ".jpg";

    private static String uniqueFileUri( String dir, String fileName, String fileExt )
    {
        String fileNameExt = fileName + fileExt;
        File file = new File( dir, fileNameExt );
        int counter = 0;
        while( file.exists() )
        {
            counter++;
            fileNameExt = fileName + counter + fileExt;
            file = new File( dir, fileNameExt );
        }
        return "file://" + dir + File.separator + fileNameExt;
    }

    /**
     * Streams the asset into dst in 8 KB chunks. Errors are printed and rethrown so
     * prepareImageUri can delete the partial file, and both streams are closed in finally.
     */
    private static void copyAssetToFile( AssetFileDescriptor inFd, File dst )
            throws IOException
    {
        InputStream input = null;
        OutputStream output = null;

        try
        {
            byte[] buffer = new byte[8192];
            int read;

            input = new BufferedInputStream( inFd.createInputStream() );
            output = new BufferedOutputStream( new FileOutputStream( dst ) );

            while( ( read = input.read( buffer ) ) != -1 )
            {
                output.write( buffer, 0, read );
            }
        }
        catch( IOException e )
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
            try
            {
                if( input != null )
                {
                    input.close();
                }
                if( output != null )
                {
                    output.close();
                }
            }
            catch( IOException e )
            {
                e.printStackTrace();
                throw e;
            }
        }
    }

    @TargetApi( 5 )
    @SuppressLint( "NewApi" )
    private void applyWallpaper( int index )
    {
        // On API level 9 and above, or when WallpaperSupport allows "set as", the photo is copied
        // to storage and offered through a chooser. On other devices it is streamed straight into
        // WallpaperManager.
        if( this.canSetWallpaper )
        {
            if( android.os.Build.VERSION.SDK_INT >= 9 || WallpaperSupport.supportsSetAs()  )
            {
                if( this.canSetWallpaper )
                {
                    final String file_name = getPhotoPath( index );
                    if( file_name != "" )
                    {
                        // canSetWallpaper is true here, so the copy is named with the wallpaper
                        // stem.
                        final Uri imageUri = prepareImageUri( index, this.canSetWallpaper );
                        if( imageUri == null )
                        {
                            Toast.makeText( this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG ).show();
                            return;
                        }
                        final File file = new File( imageUri.getPath() );
                        final String absolutePath = file.getAbsolutePath();
                        Uri mediaUri = null;
                        // Looks for an existing media store row whose file path matches the copy,
                        // so the same file is not added twice.
                        final Cursor cursor =
                                this.getContentResolver().query(
                                        Media.EXTERNAL_CONTENT_URI,
                                        new String[]{Media._ID},
                                        Media.DATA + "=? ",
                                        new String[]{
                                                absolutePath
                                        },
                                        null );

                        if( cursor != null && cursor.moveToFirst() )
                        {
                            final int id = cursor.getInt( cursor.getColumnIndex( Media._ID ) );
                            mediaUri = Uri.withAppendedPath( Media.EXTERNAL_CONTENT_URI, String.valueOf( id ) );
                        }
                        else
                        {
                            // When no row is found and the copy exists, a new row is inserted so
                            // the chooser gets a content Uri.
                            if( file.exists() )
                            {
                                ContentValues values = new ContentValues();
                                values.put( Media.DATA, absolutePath );
                                mediaUri = this.getContentResolver().insert( Media.EXTERNAL_CONTENT_URI, values );
                            }
                        }
                        // The cursor is closed on both the found and not-found paths.
                        if( cursor != null )
                        {
                            cursor.close();
                        }

                        if( mediaUri != null )
                        {
                            // ACTION_ATTACH_DATA lets the user pick an app that uses the image,
                            // such as a wallpaper setter. NEW_TASK is added to the chooser before
                            // it starts.
                            final Intent intent = new Intent( Intent.ACTION_ATTACH_DATA );

                            intent.setDataAndType( mediaUri, "image/*" );
                            intent.putExtra( "mimeType", "image/*" );
                            final Intent chooser = Intent.createChooser( intent, getString( R.string.set_as_chooser_title ) );
                            chooser.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                            try
                            {
                                this.startActivity( chooser );
                            }
                            catch( final ActivityNotFoundException e )
                            {
                                // When no app handles the chooser, the system wallpaper picker is
                                // tried next. If that is not available either, the asset is
                                // written directly with WallpaperManager.
                                if( WallpaperSupport.canOpenWallpaperPicker() )
                                {
                                    WallpaperSupport.openWallpaperPicker( this );
                                }
                                else
                                {
                                    try
                                    {
                                        if( file_name != "" )
                                        {
                                            try
                                            {
                                                // The flag is set before setStream so the resulting
                                                // broadcast finds it true; a failure clears it and
                                                // shows a toast.
                                                this.wallpaperPending = true;
                                                try( InputStream inputStream = getResources().getAssets().open( file_name ) )
                                                {
                                                    final WallpaperManager wallpaperManager = WallpaperManager.getInstance( this );
                                                    wallpaperManager.setStream( inputStream );
                                                }
                                            }
                                            catch( final IOException e1 )
                                            {
                                                wallpaperPending = false;
                                                Toast.makeText( this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG ).show();
                                            }
                                        }
                                    }
                                    catch( final NullPointerException ignored )
                                    {
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else
            {
                // Devices without "set as" support skip the copy and the media store, and stream
                // the asset straight into the wallpaper.
                final String file_name = getPhotoPath( index );
                if( file_name != "" )
                {
                    try
                    {
                        this.wallpaperPending = true;
                        try( InputStream inputStream = this.getResources().getAssets().open( file_name ) )
                        {
                            WallpaperManager.getInstance( this ).setStream( inputStream );
                        }
                    }
                    catch( final IOException e1 )
                    {
                        wallpaperPending = false;
                        Toast.makeText( this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG ).show();
                    }
                }
            }
        }
    }

    /**
     * Shows the success toast only while wallpaperPending is true, so wallpaper changes made by
     * other apps stay silent, and clears the flag so one change yields one toast.
     */
    private final class WallpaperReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive( final Context context, final Intent i )
        {
            if( wallpaperPending )
            {
                Toast.makeText( context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG ).show();
                wallpaperPending = false;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult( int requestCode,
                                            String permissions[], int[] grantResults )
    {
        switch( requestCode )
        {
            // Both request paths use 2, so this branch handles the result whether or not the
            // rationale dialog was shown. A cancelled request delivers empty arrays, and then
            // nothing is applied.
            case 2 :
            {
                // If request is cancelled, the result arrays are empty.
                if( grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED )
                {
                    // permission was granted, apply the wallpaper.
                    applyWallpaper( pendingItemId );
                }
                return;
            }

            default :
            {
                super.onRequestPermissionsResult( requestCode,
                        permissions, grantResults );
                return;
            }
        }
    }

}
