/*
 * Shows the photos bundled as app assets in a grid or list of thumbnails, and lets the user open
 * one, set it as wallpaper or share it from a long-press menu. onCreate sizes the thumbnails from
 * the screen, picks the layout manager, attaches a PhotoAdapter and registers a receiver for
 * wallpaper-change broadcasts, which onDestroy unregisters. Each view holder opens the detail
 * activity on a tap and builds the context menu, using the action as group id and the position as
 * item id, which onContextItemSelected decodes. Setting a wallpaper needs storage-write
 * permission, so the position waits in pendingItemId until onRequestPermissionsResult, then
 * setAsWallpaper copies the asset out through exportPhotoUri and offers it to a chooser, with
 * fallbacks.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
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

/** Photo index activity. */
public class Gallery84240 extends AndromoActivity {

  /**
   * Registered in onCreate for ACTION_WALLPAPER_CHANGED; it reads and clears the outer
   * wallpaperPending flag, so only a change this activity started through its own WallpaperManager
   * call produces the success toast.
   */
  private final class WallpaperReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(final Context context, final Intent intent) {
      // The flag is raised just before setStream in setAsWallpaper; a change made through the
      // chooser or by another app arrives with it false and shows nothing.
      if (wallpaperPending) {
        Toast.makeText(context, landator.bedroom.decoration.R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        // Make sure the message is shown only once
        wallpaperPending = false;
      }
    }
  }

  /**
   * One item per entry of the photo index string array; its field initializers call the activity's
   * getResources, so the adapter can only be built once the activity has a context, as onCreate
   * does.
   */
  public final class PhotoAdapter extends RecyclerView.Adapter {

    public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
        View.OnCreateContextMenuListener {

      ImageView thumbnail = null;

      public PhotoViewHolder(final View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
        // The context menu listener is attached only when at least one of the two actions will be
        // offered; otherwise a long press shows no menu at all.
        if (wallpaperEnabled || shareEnabled) {
          itemView.setOnCreateContextMenuListener(this);
        }

        this.thumbnail = itemView.findViewById(landator.bedroom.decoration.R.id.thumbnail);
        if (this.thumbnail != null) {
          // Square cells of thumbnailSize, which onCreate computes before creating the adapter;
          // for a 1080-pixel-wide portrait screen that is 360 by 360.
          final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
          this.thumbnail.setLayoutParams(params);
        }
      }

      @Override
      public final void onClick(final View v) {
        // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) when the item is no longer
        // bound; the value is passed on unchanged.
        final int position = getAdapterPosition();
        try {
          // The detail activity is looked up by name at run time; if the class cannot be loaded
          // the tap does nothing. FLAG_ACTIVITY_CLEAR_TOP drops any activities above an existing
          // instance of it in the task.
          final Class<?> c = Class.forName("landator.bedroom.decoration.Gallery84240_Content");
          final Intent intent = new Intent(Gallery84240.this, c);
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

          intent.putExtra("index_position", position);
          ActivityLauncher.launch(Gallery84240.this, intent);
        } catch (final ClassNotFoundException e) {
          return;
        }
      }

      @Override
      public final void onCreateContextMenu(final ContextMenu menu, final View v,
                                            final ContextMenu.ContextMenuInfo menuInfo) {
        // The position becomes the menu item id and the action becomes the group id;
        // onContextItemSelected reads them back the same way, and a position of -1 makes it defer
        // to the superclass.
        final int position = getAdapterPosition();
        menu.setHeaderTitle(landator.bedroom.decoration.R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
          menu.add(CONTEXT_MENU_ACTION_SET_WALLPAPER, position, 0, landator.bedroom.decoration.R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
          menu.add(CONTEXT_MENU_ACTION_SHARE, position, 0, landator.bedroom.decoration.R.string.photo_context_menu_share);
        }
      }
    }

    private BitmapCache thumbnailCache = null;
    /**
     * Thumbnail file names; getPhotoPath reads a separate array of full-size file names at the
     * same position, so both arrays must have the same length and order.
     */
    int photoIndexArrayId = landator.bedroom.decoration.R.array.Gallery84240_photo_index_files;
    Resources resources = getResources();
    String[] photoIndexFiles = resources.getStringArray(photoIndexArrayId);
    private Context context;
    private final LayoutInflater inflater;

    public PhotoAdapter(final Context context) {
      this.context = context;
      inflater = LayoutInflater.from(context);
      // The cache supplies thumbnails for every bind; getDrawable returns a drawable immediately
      // only on a hit.
      thumbnailCache = BitmapCache.getInstance(context);
    }

    @Override
    public final int getItemCount() {
      // Also bounds the positions later passed to getPhotoPath, which indexes the other array
      // without a range check.
      return photoIndexFiles.length;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
      final PhotoViewHolder viewHolder = (PhotoViewHolder)holder;
      // A holder whose layout lacks the thumbnail view is left as inflated.
      if (viewHolder == null || viewHolder.thumbnail == null)
        return;

      final String gallery = "Gallery84240";
      final String gallery_photo_index_file = "gallery_581459_182190_84240";
      // For an index entry "a.jpg" this gives "Gallery84240/<index folder>/a.jpg", a path relative
      // to the asset root.
      final String path = gallery + "/" + gallery_photo_index_file + "/" + photoIndexFiles[position];

      final ImageLoadTask loader = new ImageLoadTask(viewHolder.thumbnail, path);
      // The tag records which path this view is waiting for; on a cache hit the drawable is shown
      // at once and the tag cleared, while a null return leaves the tag and the loader in place.
      viewHolder.thumbnail.setTag(path);
      final BitmapDrawable cachedDrawable = thumbnailCache.getDrawable(path, loader);
      if (cachedDrawable != null) {
        viewHolder.thumbnail.setImageDrawable(cachedDrawable);
        viewHolder.thumbnail.setTag(null);
      }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
      // attachToRoot is false because RecyclerView attaches the item view itself.
      final View view = LayoutInflater.from(parent.getContext())
          .inflate(landator.bedroom.decoration.R.layout.index_grid_entry, parent, false);
      return new PhotoViewHolder(view);
    }
  }

  /**
   * Used only by isParentReachable.
   */
  private final static ParentHelper helper = new ParentHelper();

  /**
   * Sentinel for displayMode and selectedIndex; it also equals RecyclerView.NO_POSITION, which is
   * why onContextItemSelected treats an item id of -1 as no position.
   */
  private static final int INDEX_NOT_INITIALIZED = -1;

  /* Context menu actions */
  private static final int CONTEXT_MENU_ACTION_SET_WALLPAPER = 1;
  private static final int CONTEXT_MENU_ACTION_SHARE = 3;
  Gallery84240.PhotoAdapter photoAdapter;

  protected RecyclerView recyclerView;

  protected RecyclerView.LayoutManager layoutManager;

  /**
   * Set to 2 before the rationale dialog so its listener can pass it as the request code;
   * onRequestPermissionsResult only acts on code 2.
   */
  int permissionRequestCode;

  int displayMode = INDEX_NOT_INITIALIZED;

  /**
   * Keeps the chosen position across the asynchronous permission request, since the result
   * callback carries no item.
   */
  private int pendingItemId;

  private int selectedIndex = INDEX_NOT_INITIALIZED;

  /**
   * Evaluated once when the activity object is created; it gates both the context menu entry and
   * every path in setAsWallpaper.
   */
  private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();

  private boolean shareEnabled = true;

  /**
   * True only between a direct WallpaperManager.setStream call and the wallpaper-changed
   * broadcast, or until that call fails.
   */
  private boolean wallpaperPending = false;

  private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

  // Grid layout

  private int thumbnailSize = 0;

  /**
   * Computed in onCreate so that columnCount times thumbnailSize fills the screen width.
   */
  private int columnCount = 0;

  /**
   * 1 selects a grid with spacing decoration; 0 or any other value selects a vertical list.
   */
  private int layoutMode = 1;

  /**
   * Copies the asset at the position into Pictures/Bedroom Decoration under a unique name, asks
   * the media scanner to index it and returns its file Uri; returns null for an empty photo path
   * or a failed copy. For a wallpaper export of "sea.png" the base name is "wallpaper" and the
   * file becomes wallpaper.png, or wallpaper1.png if that exists; otherwise the full file name is
   * the base and the extension is appended after it.
   */
  private Uri exportPhotoUri(final int position, final boolean toWallpaper) {
    final String path = getPhotoPath(position);
    if (path != "") {
      final Uri uri = Uri.parse(path);
      if (uri != null) {
        File destination = null;
        final String fullName = uri.getLastPathSegment();
        // The extension keeps its leading dot, taken from the last one, so "a.b.png" gives ".png";
        // names without a dot default to ".jpg".
        String extension = fullName.contains(".") ? fullName.substring(fullName.lastIndexOf(".")) : ".jpg";
        String name = "";

        if (toWallpaper) {
          if (fullName == null || "".equals(fullName)) {
            name = "wallpaper";
            extension = ".jpg";
          } else {
            extension = fullName.contains(".") ? fullName.substring(fullName.lastIndexOf(".")) : ".jpg";
            name = "wallpaper";
          }

        } else if (fullName == null || "".equals(fullName)) {
          name = "image";
          extension = ".jpg";
        } else {
          // Keep the full file name as the base name.
          name = fullName;
        }

        File photoDir = null;
        // getExternalStoragePublicDirectory exists from API 8; older devices build the same
        // Pictures path by hand.
        if (VERSION.SDK_INT >= VERSION_CODES.FROYO) {
          // Get the directory for the user's public pictures directory.
          photoDir = new File(Environment.getExternalStoragePublicDirectory(
              Environment.DIRECTORY_PICTURES), File.separator + "Bedroom Decoration");

        } else {
          photoDir = new File(Environment.getExternalStorageDirectory() + File.separator
              +
              "Pictures" + File.separator + "Bedroom Decoration");
        }

        // mkdirs also creates a missing Pictures parent on the first export.
        if (!photoDir.exists()) {
          photoDir.mkdirs();
        }

        // Get a unique file name -- add a sequence number as suffix if the filename already
        // exists.
        String filename = photoDir.getAbsolutePath();

        if (filename != null) {
          filename = uniqueFileUri(filename, name, extension);
        }

        Uri destinationFilepath = null;
        if (filename != null) {
          destinationFilepath = Uri.parse(filename);

          if (destinationFilepath != null) {
            destination = new File(destinationFilepath.getPath());
          }
        }

        if (destination != null) {
          try {
            // openFd only works for assets stored uncompressed in the package; otherwise it throws
            // an IOException, which the catch below handles like any copy failure.
            final AssetFileDescriptor afd = getResources().getAssets().openFd(path);
            copyAssetToFile(afd, destination);
            // Ask the media scanner to index the new file
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destinationFilepath));
          } catch (final IOException e) {
            e.printStackTrace();
            // Removes a partly written file and returns null, which setAsWallpaper reports as a
            // failure toast.
            destination.delete();
            destinationFilepath = null;
          }
        }
        return destinationFilepath;

      }
    }
    return null;
  }

  /**
   * Returns the path.
   *
   * @param position The position in the photo index. There is a matching resource that maps that to the
   *                 actual path of the photo.
   * @return The path.
   */
  private String getPhotoPath(final int position) {
    // Stays empty when the photo_files entry is empty; callers check for the empty result before
    // using the path.
    String path = "";
    final String gallery = "Gallery84240";
    final String gallery_photo_index_file = "gallery_581459_182190_84240";
    final String[] paths = getResources().getStringArray(landator.bedroom.decoration.R.array.Gallery84240_photo_files);

    if (!"".equals(paths[position])) {
      path = gallery + "/" + gallery_photo_index_file + "/" + paths[position];
    }

    return path;
  }

  /**
   * Returns a URI that is unique for the given name and extension. Appends suffix if name already exists.
   * This
   * is
   * not robust against concurrency issues between processes.
   *
   * @param dir
   *            Directory path.
   * @param name
   *            File name. Cannot be null.
   * @param extension
   *            File name extension. Cannot be null.
   */
  private static String uniqueFileUri(String dir, final String name, final String extension) {
    int sequence = 0;
    String filename = name + extension;
    File file = new File(dir, filename);

    while (file.exists()) {
      sequence++;
      filename = name + sequence + extension;
      file = new File(dir, filename);
    }
    return "file://" + dir + File.separator + filename;
  }

  private static void copyAssetToFile(final AssetFileDescriptor source, final File dest) throws IOException {
    BufferedInputStream bis = null;
    BufferedOutputStream bos = null;

    try {
      // Copies 8 KB at a time until read returns -1, writing only the i bytes actually read in
      // each pass.
      final byte[] buf = new byte[8192];
      bis = new BufferedInputStream(source.createInputStream());

      bos = new BufferedOutputStream(new FileOutputStream(dest));
      int i;
      while ((i = bis.read(buf)) != -1) {
        bos.write(buf, 0, i);
      }
    } catch (final IOException e) {
      e.printStackTrace();
      // Rethrown after logging so exportPhotoUri can delete the destination and report failure.
      throw e;
    } finally {
      try {
        if (bis != null) {
          bis.close();
        }
        if (bos != null) {
          bos.close();
        }
      } catch (final IOException e) {
        e.printStackTrace();
        throw e;
      }
    }
  }

  /**
   * Sets the wall paper
   *
   * @param position The position in the photo index.
   */
  private void setAsWallpaper(final int position) {
    // Preferred path: export the photo, find or create its MediaStore entry and offer it to a "set
    // as" chooser; when that cannot run, the wallpaper picker or a direct WallpaperManager call is
    // used instead.
    if (wallpaperEnabled) {
      // From Gingerbread, or where WallpaperSupport reports set-as support, the chooser route is
      // taken; otherwise the else branch writes the asset straight to the wallpaper.
      if (Build.VERSION.SDK_INT >= VERSION_CODES.GINGERBREAD || WallpaperSupport.supportsSetAs()) {
        if (wallpaperEnabled) {
          final String path = getPhotoPath(position);
          if (path != "") {
            Uri dest = null;

            // Copy to a local file to allow scanning & attaching to a media Uri
            final Uri sourceUri = exportPhotoUri(position, wallpaperEnabled);
            // A null Uri means the asset could not be copied to shared storage, so no chooser can
            // be offered.
            if (sourceUri == null) {
              Toast.makeText(this, landator.bedroom.decoration.R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
              return;
            }
            final File f = new File(sourceUri.getPath());
            final String absoluteFilePath = f.getAbsolutePath();

            // Try to get the Uri provided to the MediaScanner. It is possible that the file has
            // not yet been
            // scanned.
            final ContentResolver cr = getContentResolver();
            final String[] projection = new String[] { MediaStore.Images.ImageColumns._ID };
            // Looks up the row whose DATA column equals the exported file's absolute path; the
            // scanner broadcast sent during export may not have been processed yet.
            final Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Images.ImageColumns.DATA + "=? ",
                new String[] { absoluteFilePath }, null);

            if (cursor != null && cursor.moveToFirst()) {
              final int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
              dest = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            } else if (f.exists()) {
              // Not scanned yet -- add the content for the specific file
              final ContentValues values = new ContentValues();
              values.put(MediaStore.Images.ImageColumns.DATA, absoluteFilePath);
              // When the scanner has not indexed the file yet, a row is inserted for the path
              // directly so a content Uri exists right away.
              dest = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            // Closed on both branches, after the id has been read.
            if (cursor != null) {
              cursor.close();
            }

            if (dest != null) {
              // ATTACH_DATA with an image type lets the user pick which app applies the image,
              // such as a wallpaper or contact photo handler.
              final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
              intent.setDataAndType(dest, "image/*");
              intent.putExtra("mimeType", "image/*");

              final String title = getString(landator.bedroom.decoration.R.string.set_as_chooser_title);
              final Intent chooser = Intent.createChooser(intent, title);
              // NEW_TASK lets the chosen app start in its own task.
              chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

              try {
                startActivity(chooser);
              } catch (final ActivityNotFoundException e) {
                // Reached only when no activity can handle the chooser.
                if (WallpaperSupport.canOpenWallpaperPicker()) {
                  WallpaperSupport.openWallpaperPicker(this);
                } else {
                  try {
                    if (path != "") {
                      try {
                        // Raised before setStream so the wallpaper-changed broadcast that follows
                        // success shows the toast; lowered again on IOException.
                        wallpaperPending = true;

                        // try-with-resources closes the asset stream whether or not setStream
                        // succeeds.
                        try (final InputStream in = getResources().getAssets().open(path)) {

                          final WallpaperManager wp = WallpaperManager.getInstance(this);
                          wp.setStream(in);
                        }

                      } catch (final IOException e1) {
                        // Failed to set as wallpaper.
                        wallpaperPending = false;
                        Toast.makeText(this, landator.bedroom.decoration.R.string.failed_to_set_wallpaper, Toast
                            .LENGTH_LONG).show();
                      }
                    }
                  } catch (final NullPointerException npe) {
                    return;
                  }
                }
              }
            }
          }
        }
      } else {
        // Older devices without set-as support decode the asset straight into the wallpaper, with
        // no export or MediaStore step.
        final String path = getPhotoPath(position);
        if (path != "") {
          try {
            wallpaperPending = true;

            try (final InputStream in = getResources().getAssets().open(path)) {

              final WallpaperManager wp = WallpaperManager.getInstance(this);
              wp.setStream(in);
            }

          } catch (final IOException e1) {
            // Failed to set as wallpaper.
            wallpaperPending = false;
            Toast.makeText(this, landator.bedroom.decoration.R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                .show();

          }
        }
      }
    }
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    // Label passed to analytics by the base activity.
    return "Photo Index";
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(landator.bedroom.decoration.R.array.activity_000_classes);
  }

  @Override
  protected boolean isDetailActivity() {
    return false;
  }

  @Override
  protected boolean isParentReachable() {
    // Delegates the up-navigation check to the shared helper with the "material" key.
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

  @Override
  public boolean onContextItemSelected(final android.view.MenuItem item) {
    boolean result = false;
    final int position = item.getItemId();
    // The item id holds the adapter position set in onCreateContextMenu; -1 means no position, so
    // the base class handles the item.
    if (position != INDEX_NOT_INITIALIZED) {

      // Get the position.
      switch (item.getGroupId()) {
        case CONTEXT_MENU_ACTION_SET_WALLPAPER: {
          if (wallpaperEnabled) {
            // The dialog listener reads this field, while the direct request below passes a
            // literal 2; both must stay equal to the case in onRequestPermissionsResult.
            permissionRequestCode = 2;
            pendingItemId = position;
            // Save file to shared storage. Requires run-time permissions.
            if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
              // Permission is missing and must be requested.
              // Should we show an explanation?
              if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                  Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Explain to the user why we need to write the file.
                final String message = getString(landator.bedroom.decoration.R.string.file_save_permission_request);

                // Shared by both dialog buttons; only OK requests the permission, and Cancel
                // leaves pendingItemId set with nothing started.
                final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                  public final void onClick(final DialogInterface dialog, final int which) {
                    switch (which) {
                      case DialogInterface.BUTTON_POSITIVE:
                        ActivityCompat.requestPermissions(
                            Gallery84240.this,
                            new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                            Gallery84240.this.permissionRequestCode);
                        break;

                      default:
                        break;
                    }
                  }
                };

                final android.support.v7.app.AlertDialog.Builder alertBuilder = new android.support.v7.app.AlertDialog.Builder(this);

                alertBuilder.setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();

              } else {
                ActivityCompat.requestPermissions(this,
                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
              }
            } else {
              // Permission was granted.
              setAsWallpaper(pendingItemId);
            }

          }
          // The item counts as handled even when wallpaper is disabled.
          result = true;
          break;
        }

        // Group 2 is consumed without any action.
        case 2: {
          result = true;
          break;
        }

        case CONTEXT_MENU_ACTION_SHARE: {
          if (shareEnabled) {

            Intent shareIntent = null;
            if (shareEnabled) {
              // The type is image/jpeg whatever the file's real extension is.
              shareIntent = new Intent(android.content.Intent.ACTION_SEND);
              shareIntent.setType("image/jpeg");
              final String path = getPhotoPath(position);
              if (path != "") {
                // Use a file content provider Uri.
                final String authorityAndDir = "content://landator.bedroom.decoration.provider.FileAssetProvider/";
                final String authorityAndPath = authorityAndDir + path;
                final Uri uri = Uri.parse(authorityAndPath);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent = Intent.createChooser(shareIntent, getString(landator.bedroom.decoration.R.string
                    .share_using));
              } else {
                // An empty photo path starts nothing.
                shareIntent = null;
              }
            }
            if (shareIntent != null) {
              startActivity(shareIntent);
            }
          }
          result = true;
          break;
        }

        default: {
          result = super.onContextItemSelected(item);
          break;
        }
      }
    } else {
      result = super.onContextItemSelected(item);
    }

    return result;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    // Extends AndromoActivity
    super.onCreate(savedInstanceState);

    // Registered here and unregistered in onDestroy; the two must stay paired, as unregistering a
    // receiver that was never registered throws.
    final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);

    registerReceiver(wallpaperReceiver, intentFilter);

    // displayMode is fetched only once, while it still holds the sentinel.
    if (displayMode == INDEX_NOT_INITIALIZED) {
      displayMode = DisplaySettings.getDisplayMode(this);
    }

    setToolbarTitle(landator.bedroom.decoration.R.string.Gallery84240_activity_title);
    recyclerView = findViewById(landator.bedroom.decoration.R.id.recycler);

    if (recyclerView != null) {
      WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
      Display screen = wm.getDefaultDisplay();

      // On a 1080x1920 portrait screen this is min(360, 640) = 360, giving 3 columns that stay 360
      // wide. On 1920x1080 it is 360, 1920/360 = 5 columns but 5 < 5.33 so 6, and the size becomes
      // 1920/6 = 320, so the columns always fill the width exactly.
      thumbnailSize = Math.min(screen.getWidth() / 3, screen.getHeight() / 3);

      // calculate perfect grid
      columnCount = screen.getWidth() / thumbnailSize;
      if (columnCount < (screen.getWidth() / (double)thumbnailSize)) {
        columnCount++;
      }
      thumbnailSize = screen.getWidth() / columnCount;

      // Item changes do not resize the RecyclerView itself, which lets it skip relayouts.
      recyclerView.setHasFixedSize(true);

      // Translate layout mode to set the layout manager
      switch (layoutMode) {
        case 0:
          layoutManager = new LinearLayoutManager(this);
          break;
        case 1:
          layoutManager = new GridLayoutManager(this, columnCount);
          break;
        default:
          layoutManager = new LinearLayoutManager(this);
          break;
      }

      recyclerView.setLayoutManager(layoutManager);

      // Created after thumbnailSize is final, because each new view holder reads it for its layout
      // params.
      photoAdapter = new PhotoAdapter(this);

      // Apply spacing decoration if gallery is displayed in grid mode
      if (layoutMode == 1) {
        // Spacing only applies to the grid; the list layout gets none.
        recyclerView.addItemDecoration(new GridSpacingDecoration(this));
      }

      recyclerView.setAdapter(photoAdapter);

    }

    // Loads an ad into the contentAdLayout view, independently of whether the recycler was found.
    AdLoader.loadAd(this, findViewById(landator.bedroom.decoration.R.id.contentAdLayout));
  }

  @Override
  public boolean onCreateOptionsMenu(final android.view.Menu menu) {
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Pairs with the registration in onCreate; an activity that never ran onCreate would throw
    // here.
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
  public void onRequestPermissionsResult(final int requestCode,
                                         final String permissions[], final int[] grantResults) {
    switch (requestCode) {
      // An empty grantResults means the request was cancelled; only a grant proceeds, using the
      // position saved before the request.
      case 2: {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setAsWallpaper(pendingItemId);
        }
        break;
      }
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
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
  protected void setContentView() {
    // The layout must contain the recycler id; otherwise onCreate skips the whole grid setup
    // because findViewById returns null.
    setContentView(landator.bedroom.decoration.R.layout.photo_index_main);
  }
}
