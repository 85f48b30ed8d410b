/*
 * Shows the photos bundled as app assets in a scrolling grid and lets the user open one, set it as
 * wallpaper or share it. onCreate sizes square thumbnails from the display, then attaches a
 * PhotoAdapter whose holders load images through a shared bitmap cache and open a detail activity
 * on tap. A long press builds a context menu whose item id is the adapter position;
 * onContextItemSelected uses it to set the wallpaper (after the storage permission check) or to
 * share the photo. Setting the wallpaper either streams the asset straight into WallpaperManager
 * or exports it to the public Pictures folder, registers it with MediaStore and offers an
 * ACTION_ATTACH_DATA chooser. The wallpaperPending flag is shared between setAsWallpaper and a
 * receiver registered in onCreate, so the success toast appears only after a direct set.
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
import android.support.v7.app.AlertDialog;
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

/**
 * Photo index screen built on the base activity; the base class drives the lifecycle and calls the
 * overrides below, such as setContentView and isParentReachable.
 */
public class Gallery84238 extends AndromoActivity {
     /**
      * -1 means not yet read; onCreate loads it from DisplaySettings only while it still holds -1.
      */
     int displayMode = -1;
     /**
      * Request code passed to requestPermissions; it is set to 2 before asking, which is the case
      * onRequestPermissionsResult handles.
      */
     int permissionRequestCode;
     /**
      * Remembers the photo position across the asynchronous permission request, so
      * onRequestPermissionsResult can set the wallpaper for the photo the user picked.
      */
     private int pendingPosition;
     protected RecyclerView.LayoutManager layoutManager;
     PhotoAdapter adapter;
     protected RecyclerView recyclerView;

     private int selectedIndex = -1;
     /**
      * Computed once when the activity is constructed; it gates the wallpaper menu entry, the
      * context menu listener and every path in setAsWallpaper.
      */
     private boolean canSetWallpaper = !DeviceCapabilities.isWallpaperRestricted();
     private boolean canShare = true;
     /**
      * True only between a direct WallpaperManager.setStream call and the next wallpaper-changed
      * broadcast, or until that call fails; the receiver uses it to decide whether to show the
      * success toast.
      */
     private boolean wallpaperPending = false;
     /**
      * Registered in onCreate and unregistered in onDestroy, so it only listens while the activity
      * exists.
      */
     private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
     /**
      * Static, so all instances of this activity share one helper for isParentReachable.
      */
     private static AndromoActivity.ParentHelper activityHelper = new AndromoActivity.ParentHelper();

     /**
      * Edge length in pixels of each square thumbnail; onCreate computes it before the adapter
      * exists, because ThumbnailHolder reads it when each holder is built.
      */
     private int thumbnailSize = 0;
     private int columnCount = 0;
     /**
      * 1 selects a grid with spacing decoration; 0 or any other value gives a single-column list.
      */
     private int layoutType = 1;

     @Override
     protected void onResume() {
          super.onResume();
     }

     private Uri exportPhoto(int position, boolean isWallpaper) {
          Uri newFileUri = null;
          File newFile = null;

          String assetAddress = getPhotoAssetPath(position);

          // Skips photos whose entry in the file list is blank, leaving the result null.
          if (assetAddress != "") {

               Uri assetUri = Uri.parse(assetAddress);
               if (assetUri != null) {
                    String fileExtension = ".jpg";
                    String outputFileName = assetUri.getLastPathSegment();
                    // The extension includes the dot and comes from the last dot, so "room.v2.png"
                    // gives ".png"; a name with no dot falls back to ".jpg".
                    fileExtension = outputFileName.contains(".") ? outputFileName.substring(outputFileName
                              .lastIndexOf(".")) : ".jpg";
                    String defaultName = "image";

                    // For wallpapers the base name is replaced by "wallpaper" but the original
                    // extension is kept, so "room.png" is saved as "wallpaper.png", or
                    // "wallpaper1.png" if that already exists.
                    if (isWallpaper) {
                         defaultName = "wallpaper";
                         if (outputFileName == null || "".equals(outputFileName)) {
                              fileExtension = ".jpg";
                         } else {
                              fileExtension = outputFileName.contains(".") ? outputFileName
                                        .substring(outputFileName.lastIndexOf(".")) : ".jpg";
                         }
                         outputFileName = defaultName;
                    } else {
                         // A blank segment from the asset URI gives the fallback name "image.jpg".
                         if (outputFileName == null || "".equals(outputFileName)) {
                              outputFileName = defaultName;
                              fileExtension = ".jpg";
                         }
                    }

                    File applicationDirectory;
                    // Both branches end in the same "Bedroom Decoration" folder under Pictures;
                    // API 8 and later asks Environment for the public pictures directory, older
                    // builds assemble the path from the external storage root.
                    if (Build.VERSION.SDK_INT >= 8) {
                         applicationDirectory = new File(
                                   Environment
                                             .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                                   File.separator + "Bedroom Decoration");
                    } else {
                         applicationDirectory = new File(
                                   Environment.getExternalStorageDirectory()
                                             + File.separator + "Pictures"
                                             + File.separator + "Bedroom Decoration");
                    }
                    // If the folder cannot be created, opening the output file later throws an
                    // IOException, which the catch below handles by returning null.
                    if (!applicationDirectory.exists()) {
                         applicationDirectory.mkdirs();
                    }
                    String outputPath = applicationDirectory.getAbsolutePath();

                    if (outputPath != null) {
                         outputPath = uniqueFilePath(outputPath, outputFileName,
                                   fileExtension);
                    }

                    if (outputPath != null) {
                         newFileUri = Uri.parse(outputPath);
                         if (newFileUri != null) {
                              newFile = new File(newFileUri.getPath());
                         }
                    }

                    if (newFile != null) {

                         try {
                              // openFd needs the asset to be stored uncompressed in the package; a
                              // compressed asset makes it throw an IOException, which lands in the
                              // catch below.
                              AssetFileDescriptor assetDescriptor = getResources()
                                        .getAssets().openFd(assetAddress);
                              copyAsset(assetDescriptor, newFile);
                              // The scan broadcast lets the MediaStore index the new file;
                              // setAsWallpaper still queries and inserts itself because the
                              // broadcast is handled asynchronously.
                              Intent scanIntent = new Intent(
                                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                        newFileUri);
                              sendBroadcast(scanIntent);

                         } catch (IOException e) {
                              e.printStackTrace();
                              // Removing the partial file and nulling the URI makes the caller
                              // treat the export as failed.
                              newFile.delete();
                              newFileUri = null;
                         }
                    }
               }
          }
          return newFileUri;
     }

     private String getPhotoAssetPath(int position) {
          String address = "";

          String[] photoIndex = getResources().getStringArray(
                    R.array.Gallery84238_photo_files);
          if (!"".equals(photoIndex[position])) {
               String subfolderName= "gallery_581459_182190_84238";
               address = "Gallery84238/" + subfolderName
                         + "/" + photoIndex[position];
          }
          return address;
     }

     // Appends a counter to the file name until no existing file has that name.
     private static String uniqueFilePath(String basePath, String fileName,
              String extension) {
          String uniqueFileName;
          // The first candidate carries no number; with "image.jpg" and "image1.jpg" already
          // present the loop tries "image1.jpg" and then returns the path of "image2.jpg".
          int counter = 0;

          uniqueFileName = fileName + extension;
          File outputFile = new File(basePath, uniqueFileName);
          while (outputFile.exists()) {
               counter++;
               uniqueFileName = fileName + counter + extension;
               outputFile = new File(basePath, uniqueFileName);
          }
          return "file://" + basePath + File.separator + uniqueFileName;
     }

     /**
      * Streams the bytes covered by the asset descriptor into newFile in 8 KB chunks. Any
      * IOException from reading, writing or closing is printed and rethrown, so exportPhoto can
      * delete the file and report failure.
      */
     private static void copyAsset(AssetFileDescriptor assetDescriptor, File newFile)
               throws IOException {
          InputStream inputStream = null;
          OutputStream outputStream = null;
          try {
               byte[] buffer = new byte[8192];
               int length;

               inputStream = new BufferedInputStream(
                         assetDescriptor.createInputStream());
               outputStream = new BufferedOutputStream(new FileOutputStream(newFile));

               // read returns -1 at the end of the asset; writing only length bytes handles a last
               // chunk shorter than the buffer.
               while ((length = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, length);
               }

          } catch (IOException e) {
               e.printStackTrace();
               throw e;
          } finally {
               try {
                    if (inputStream != null) {
                         inputStream.close();
                    }
                    // Closing the buffered output stream flushes its remaining bytes, so the file
                    // is complete only after this close succeeds.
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
      * Sets the photo at position as wallpaper. On API levels below 9 without set-as support the
      * asset is streamed straight into WallpaperManager; otherwise it is exported, resolved to a
      * MediaStore content URI and offered through an ACTION_ATTACH_DATA chooser, falling back to
      * the wallpaper picker or a direct set when no app accepts it.
      */
     private void setAsWallpaper(int position) {
          if (canSetWallpaper) {
               if (android.os.Build.VERSION.SDK_INT < 9 && !WallpaperSupport.supportsSetAs()) {
                    String assetAddress = getPhotoAssetPath(position);
                    if (assetAddress != "") {
                         try {
                              // The flag is raised before setStream so the wallpaper-changed
                              // broadcast that follows shows the success toast; it is lowered
                              // again on failure so a later unrelated change shows no toast.
                              wallpaperPending = true;
                              // try-with-resources closes the asset stream even when setStream
                              // throws.
                              try (InputStream in = getResources().getAssets()
                                        .open(assetAddress)) {

                                   WallpaperManager wallpaperManager = WallpaperManager
                                             .getInstance(this);
                                   wallpaperManager.setStream(in);
                              }
                         } catch (IOException e) {
                              wallpaperPending = false;
                              Toast.makeText(this,
                                        R.string.failed_to_set_wallpaper,
                                        Toast.LENGTH_LONG).show();
                         }
                    }
               } else {
                    if (canSetWallpaper) {
                         String assetAddress = getPhotoAssetPath(position);
                         if (assetAddress != "") {
                              Uri selectedImageUri = null;
                              // canSetWallpaper is true on this path, so the export is saved under
                              // the "wallpaper" base name.
                              Uri newFileUri = exportPhoto(position, canSetWallpaper);
                              if (newFileUri == null) {
                                   Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                             Toast.LENGTH_LONG).show();
                                   return;
                              }

                              File outputFile = new File(newFileUri.getPath());
                              String filePath = outputFile.getAbsolutePath();

                              // Looks for an existing MediaStore row whose DATA column equals the
                              // exported path; if the scanner has already indexed the file, its
                              // _ID is reused instead of adding a second row.
                              Cursor cur = getContentResolver()
                                        .query(
                                                  MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                  new String[] { MediaStore.Images.Media._ID },
                                                  MediaStore.Images.Media.DATA + "=? ",
                                                  new String[] { filePath }, null);
                              if (cur != null && cur.moveToFirst()) {
                                   int id = cur.getInt(cur
                                             .getColumnIndex(MediaStore.MediaColumns._ID));
                                   // An _ID of 42, for example, gives the images content URI with
                                   // "/42" appended.
                                   selectedImageUri = Uri
                                             .withAppendedPath(
                                                       MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                       String.valueOf(id));
                              } else if (outputFile.exists()) {
                                   ContentValues values = new ContentValues();
                                   values.put(MediaStore.MediaColumns.DATA, filePath);
                                   selectedImageUri = getContentResolver().insert(
                                             MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                             values);
                              }
                              // The cursor is closed whether or not a row was found.
                              if (cur != null) {
                                   cur.close();
                              }

                              // If neither the query nor the insert produced a URI, the method
                              // ends without any message to the user.
                              if (selectedImageUri != null) {
                                   boolean startSuccessful = false;
                                   // ACTION_ATTACH_DATA with the image content URI lets the user
                                   // choose an app that accepts the image; the "mimeType" extra
                                   // repeats the type for receivers that read it from the extras.
                                   final Intent attachIntent = new Intent(
                                             Intent.ACTION_ATTACH_DATA);
                                   attachIntent.setDataAndType(selectedImageUri,
                                             "image/*");
                                   attachIntent.putExtra("mimeType", "image/*");

                                   Intent chooserIntent = Intent.createChooser(
                                             attachIntent,
                                             getString(R.string.set_as_chooser_title));
                                   // NEW_TASK lets the chosen app start in its own task.
                                   chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                   try {
                                        startActivity(chooserIntent);
                                        startSuccessful = true;
                                   } catch (ActivityNotFoundException e) {
                                   }

                                   // No app handles "set as": open the wallpaper picker or set the wallpaper directly.
                                   if (!startSuccessful) {
                                        if (WallpaperSupport.canOpenWallpaperPicker()) {
                                             WallpaperSupport.openWallpaperPicker(this);
                                        } else {
                                             // A NullPointerException in this fallback is caught
                                             // and ignored, so it ends without a toast.
                                             try {
                                                  if (assetAddress != "") {
                                                       try {
                                                            wallpaperPending = true;
                                                            try (InputStream in = getResources()
                                                                      .getAssets().open(
                                                                                assetAddress)) {

                                                                 WallpaperManager wallpaperManager = WallpaperManager
                                                                           .getInstance(this);
                                                                 wallpaperManager.setStream(in);
                                                            }
                                                       } catch (IOException e) {
                                                            wallpaperPending = false;
                                                            Toast.makeText(
                                                                      this,
                                                                      R.string.failed_to_set_wallpaper,
                                                                      Toast.LENGTH_LONG)
                                                                      .show();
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
          }
     }

     @Override
     protected boolean getHandleCustomWindowColor() {
          return false;
     }

     /**
      * Supplies one grid cell per entry in the photo_index_files array. Its field initializers
      * call the outer activity's getResources, so it can only be built once the activity has
      * resources, as onCreate does.
      */
     public final class PhotoAdapter extends RecyclerView.Adapter {
          /**
           * Obtained from BitmapCache.getInstance, so thumbnails are looked up through the same
           * cache instance the rest of the app gets for this context.
           */
          private BitmapCache imageCache = null;

          Resources resources = getResources();
          int photoIndexArrayId = R.array.Gallery84238_photo_index_files;
          String[] photoNames = resources.getStringArray(photoIndexArrayId);

          private final LayoutInflater inflater;
          private Context context;

          /**
           * Holder for one thumbnail cell: a tap opens the detail screen, and a long press builds
           * the context menu, whose listener is attached only when wallpaper or share is allowed.
           */
          public final class ThumbnailHolder extends RecyclerView.ViewHolder implements
                    View.OnClickListener, View.OnCreateContextMenuListener {
               ImageView thumbnail = null;

               public ThumbnailHolder(View v) {
                    super(v);
                    v.setOnClickListener(this);
                    if (canSetWallpaper || canShare) {
                         v.setOnCreateContextMenuListener(this);
                    }
                    thumbnail = v.findViewById(R.id.thumbnail);
                    if (thumbnail != null) {
                         // Every cell is sized to a thumbnailSize square when the holder is
                         // created, so the value must already be computed in onCreate.
                         thumbnail.setLayoutParams(new LinearLayout.LayoutParams(
                                   thumbnailSize, thumbnailSize));
                    }
               }

               @Override
               public void onClick(View v) {
                    int position = this.getAdapterPosition();

                    try {
                         // The detail activity is looked up by name; if the class cannot be
                         // loaded, the tap does nothing.
                         Class<?> contentActivityClass = Class
                                   .forName("landator.bedroom.decoration.Gallery84238_Content");

                         Intent i = new Intent(Gallery84238.this,
                                   contentActivityClass);
                         // The detail screen receives the tapped position in "index_position";
                         // CLEAR_TOP closes any activities above an existing instance of it in the
                         // back stack.
                         i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                         i.putExtra("index_position", position);
                         ActivityLauncher.launch(Gallery84238.this, i);
                    } catch (ClassNotFoundException e) {
                    }
               }

               @Override
               public void onCreateContextMenu(ContextMenu menu, View v,
                         ContextMenu.ContextMenuInfo menuInfo) {
                    // The adapter position becomes the menu item id, which onContextItemSelected
                    // reads back; RecyclerView reports -1 for a holder with no position, and that
                    // id is passed on to the superclass.
                    int id = this.getAdapterPosition();
                    menu.setHeaderTitle(R.string.photo_context_menu_title);
                    if (canSetWallpaper) {
                         // Group 1 means wallpaper and group 3 means share; onContextItemSelected
                         // switches on these group ids.
                         menu.add(1, id, 0, R.string.photo_context_menu_wallpaper);
                    }
                    if (canShare) {
                         menu.add(3, id, 0, R.string.photo_context_menu_share);
                    }

               }

          }

          public PhotoAdapter(Context context) {
               this.context = context;
               this.inflater = LayoutInflater.from(context);
               this.imageCache = BitmapCache.getInstance(context);
          }

          @Override
          public int getItemCount() {
               return photoNames.length;
          }

          @Override
          public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
               ThumbnailHolder holder = (ThumbnailHolder) h;
               if (holder != null && holder.thumbnail != null) {
                    String assetPrefix= "gallery_581459_182190_84238";
                    String assetAddress = "Gallery84238/" + assetPrefix
                              + "/" + photoNames[position];
                    ImageLoadTask task = new ImageLoadTask(holder.thumbnail,
                              assetAddress);
                    holder.thumbnail.setTag(assetAddress);
                    BitmapDrawable drawable = imageCache.getDrawable(assetAddress, task);
                    if (drawable != null) {
                         holder.thumbnail.setImageDrawable(drawable);
                         holder.thumbnail.setTag(null);
                    }
               }
          }

          @Override
          public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
               View itemView = LayoutInflater.from(parent.getContext())
                         .inflate(R.layout.index_grid_entry, parent, false);
               return new ThumbnailHolder(itemView);
          }
     }

     @Override
     protected boolean isToolbarEnabled() {
          return true;
     }

     /**
      * Registers the wallpaper receiver, sets the title and, if the layout has the recycler, sizes
      * the thumbnails and attaches the layout manager, decoration and adapter before loading the
      * ad.
      */
     @Override
     public void onCreate(Bundle b) {
          super.onCreate(b);

          IntentFilter wallpaperChangedIntentFilter = new IntentFilter(
                    Intent.ACTION_WALLPAPER_CHANGED);
          registerReceiver(wallpaperReceiver, wallpaperChangedIntentFilter);

          if (displayMode == -1) {
               displayMode = DisplaySettings.getDisplayMode(this);
          }

          setToolbarTitle(R.string.Gallery84238_activity_title);

          recyclerView = findViewById(R.id.recycler);

          if (recyclerView != null) {

               WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
               Display display = windowManager.getDefaultDisplay();

               // The grid needs at least three columns; 1080x1920 gives min(360, 640) = 360 px, 3
               // columns and 360 px cells, while 1920x1080 gives 360 px, 1920/360 = 5 rounded up
               // to 6 columns, and cells of 1920/6 = 320 px.
               thumbnailSize = Math.min((display.getWidth() / 3),
                         (display.getHeight() / 3));

               columnCount = (display.getWidth() / thumbnailSize);
               // The integer division drops the remainder, so the comparison with the exact
               // quotient rounds the column count up whenever the width is not an exact multiple.
               if (columnCount < ((double) display.getWidth() / thumbnailSize)) {
                    columnCount++;
               }

               // Recomputing the size from the rounded-up column count makes the columns fill the
               // width, losing at most the integer division remainder.
               thumbnailSize = display.getWidth() / columnCount;

               // Tells RecyclerView that adapter content changes do not alter its own size.
               recyclerView.setHasFixedSize(true);

               switch (layoutType) {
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

               // Created after thumbnailSize is set, since every holder reads it in its
               // constructor.
               adapter = new PhotoAdapter(this);

               if (layoutType == 1) {
                    recyclerView.addItemDecoration(new GridSpacingDecoration(this));
               }
               recyclerView.setAdapter(adapter);
          }

          AdLoader.loadAd(this,
                    findViewById(R.id.contentAdLayout));

     }

     @Override
     public boolean onCreateOptionsMenu(Menu menu) {

          return super.onCreateOptionsMenu(menu);

     }

     @Override
     protected void onPause() {
          super.onPause();
     }

     @Override
     public void onDestroy() {
          // Unregistering here pairs with the registration in onCreate; the receiver would
          // otherwise stay registered after the activity is gone.
          super.onDestroy();
          unregisterReceiver(wallpaperReceiver);
     }

     /**
      * Decodes a context menu choice: the item id is the photo position and the group id picks the
      * action. Group 1 sets the wallpaper once write storage permission is available, group 2 is
      * consumed without action, and group 3 shares the photo; id -1 or any other group goes to the
      * superclass.
      */
     @Override
     public boolean onContextItemSelected(MenuItem item) {
          boolean result = false;
          int position = item.getItemId();
          if (position != -1) {
               switch (item.getGroupId()) {
                    case 1:
                         if (canSetWallpaper) {
                              // Code 2 and the stored position are read back by
                              // onRequestPermissionsResult if the system has to ask the user
                              // first.
                              permissionRequestCode = 2;
                              pendingPosition = position;
                              int permissionCheck = ContextCompat
                                        .checkSelfPermission(this,
                                                  Manifest.permission.WRITE_EXTERNAL_STORAGE);
                              if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                                   setAsWallpaper(position);
                              } else {
                                   // When the system advises a rationale, a dialog explains it
                                   // first and only the OK button requests the permission; cancel
                                   // leaves the wallpaper unset.
                                   if (ActivityCompat.shouldShowRequestPermissionRationale(
                                             this,
                                             Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                                        String message = getString(R.string.file_save_permission_request);
                                        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

                                             @Override
                                             public void onClick(DialogInterface dialog,
                                                       int which) {
                                                  switch (which) {
                                                       case DialogInterface.BUTTON_POSITIVE:
                                                            ActivityCompat
                                                                      .requestPermissions(
                                                                                Gallery84238.this,
                                                                                new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                                                permissionRequestCode);
                                                            break;

                                                       default:

                                                            break;
                                                  }

                                             }
                                        };
                                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                                  this);
                                        builder.setMessage(message)
                                                  .setPositiveButton(android.R.string.ok, onClickListener)
                                                  .setNegativeButton(android.R.string.cancel, onClickListener)
                                                  .create().show();

                                   } else {
                                        ActivityCompat.requestPermissions(this,
                                                  new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                  permissionRequestCode);
                                   }
                              }
                         }
                         result = true;
                         break;
                    case 2:
                         result = true;
                         break;
                    case 3:
                         if (canShare) {
                              Intent shareIntent = null;
                              if (canShare) {
                                   shareIntent = new Intent(Intent.ACTION_SEND);
                                   // The type is always image/jpeg, whatever the asset's
                                   // extension.
                                   shareIntent.setType("image/jpeg");
                                   String assetAddress = getPhotoAssetPath(position);
                                   if (assetAddress != "") {
                                        // The stream points at a content URI served by the app's
                                        // file asset provider with the asset path appended, so
                                        // sharing copies no file and checks no permission.
                                        shareIntent
                                                  .putExtra(
                                                            Intent.EXTRA_STREAM,
                                                            Uri.parse("content://landator.bedroom.decoration.provider.FileAssetProvider/"
                                                                      + assetAddress));
                                        shareIntent = Intent
                                                  .createChooser(
                                                            shareIntent,
                                                            getString(R.string.share_using));
                                   } else {
                                        // A blank photo entry leaves nothing to share, so no
                                        // activity is started.
                                        shareIntent = null;
                                   }
                              }
                              if (shareIntent != null) {
                                   startActivity(shareIntent);
                              }
                         }
                         result = true;
                         break;
                    default:
                         result = super.onContextItemSelected(item);
                         break;
               }
          } else {
               result = super.onContextItemSelected(item);
          }
          return result;
     }

     /**
      * Resumes the wallpaper request once the user answers. For code 2 the wallpaper is set for
      * pendingPosition only when the first result is a grant; a denial or an empty result array,
      * as on a cancelled request, does nothing.
      */
     @Override
     public void onRequestPermissionsResult(int requestCode, String[] permissions,
               int[] grantResults) {
          switch (requestCode) {
               case 2: {
                    if (grantResults.length > 0
                              && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                         setAsWallpaper(pendingPosition);
                    }
                    break;
               }
               default: {
                    // Codes this activity does not use are passed to the base activity.
                    super.onRequestPermissionsResult(requestCode, permissions,
                              grantResults);
               }
          }
     }

     @Override
     public boolean onOptionsItemSelected(MenuItem item) {
          return super.onOptionsItemSelected(item);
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
     protected boolean isParentReachable() {
          // Delegates to the shared static helper, passing "material" and this activity.
          return activityHelper.isReachable(this, "material");
     }

     @Override
     protected void setContentView() {
          // The layout must provide the recycler and contentAdLayout views; without the recycler,
          // onCreate skips the grid setup.
          setContentView(R.layout.photo_index_main);
     }

     /**
      * Listens for ACTION_WALLPAPER_CHANGED and shows the success toast only while
      * wallpaperPending is set, then clears it, so each direct set gives one toast and changes
      * made through the chooser or picker give none.
      */
     private final class WallpaperSetReceiver extends BroadcastReceiver {
          @Override
          public void onReceive(Context context, Intent intent) {
               if (wallpaperPending) {
                    Toast.makeText(context, R.string.wallpaper_set_successfully,
                              Toast.LENGTH_LONG).show();
                    wallpaperPending = false;
               }
          }
     }

     @Override
     public String[] getParentClassNamesArray() {
          // The parent activity class names come from the activity_000_classes string array.
          return getResources().getStringArray(R.array.activity_000_classes);
     }

     @Override
     protected boolean isDetailActivity() {
          return false;
     }

     @Override
     protected String getActivityTypeForAnalytics() {
          // Type label this screen reports to analytics.
          return "Photo Index";
     }

     @Override
     public void onBackPressed() {
          super.onBackPressed();
     }
}
