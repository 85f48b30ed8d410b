/*
 * Shows the app's bundled photos as a grid of square thumbnails, where a tap opens the photo
 * viewer and a long press offers sharing or setting the photo as wallpaper. onCreate sizes the
 * thumbnails from the display, builds the RecyclerView with PhotoAdapter and registers
 * WallpaperReceiver, which onDestroy unregisters. Each context menu item carries the photo index
 * as its item id and the action as its group id, and onContextItemSelected dispatches on both.
 * Wallpaper requests pass a storage permission check, possibly across the
 * onRequestPermissionsResult callback, before setWallpaper copies the asset out with saveImage and
 * hands it to a "set as" chooser or sets it directly. wallpaperPending links a direct set to the
 * success toast in WallpaperReceiver.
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

/**
 * Activity responsible for showing an index of home decoration images.
 */
public class Gallery84243 extends AndromoActivity {

	/**
	 * Static, so every instance of this activity shares one helper; isParentReachable is its only
	 * use here.
	 */
	private static AndromoActivity.ParentHelper parentHelper = new AndromoActivity.ParentHelper();
	/**
	 * -1 marks "not chosen yet"; onCreate then reads the mode from DisplaySettings.
	 */
	int displayMode = -1;
	
	/**
	 * Read later by the rationale dialog's listener when it finally requests the permission, so it
	 * must be set before that dialog is shown.
	 */
	int permissionRequestCode;
	/**
	 * Photo index kept across the asynchronous permission request; onRequestPermissionsResult
	 * passes it to setWallpaper.
	 */
	private int selectedItemId;
	private int selectedPosition = -1;

	/**
	 * Fixed when the activity is constructed; it gates both the wallpaper menu entry and all of
	 * setWallpaper.
	 */
	private boolean wallpaperSupported = !DeviceCapabilities.isWallpaperRestricted();
	private boolean shareEnabled = true;
	/**
	 * True only between starting a direct WallpaperManager set and the next wallpaper-changed
	 * broadcast, or until that set fails.
	 */
	private boolean wallpaperPending = false;

	/**
	 * The same instance must be registered in onCreate and unregistered in onDestroy.
	 */
	private final BroadcastReceiver wallpaperReceiver;

	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	PhotoAdapter adapter;

	/**
	 * Computed in onCreate before the adapter exists, because each ThumbnailHolder reads it to
	 * size its image.
	 */
	private int thumbnailSize = 0;
	private int columnCount = 0;
	
	// 0 = list, 1 = grid
	private int layoutType = 1;

	/**
	 * Constructor for a standard Gallery84243
	 */
	public Gallery84243() {
		super();
		// Created here so the receiver already exists when onCreate registers it.
		wallpaperReceiver = new WallpaperReceiver();
	}

	/**
	 * Copies the photo at the given index from the assets into the public pictures folder and asks the media
	 * scanner to index it.
	 * 
	 * @param id
	 *            The index of the photo in the gallery's photo list.
	 * @param isWallpaper
	 *            If true, the file will be saved as "wallpaper" with the original extension. Otherwise the file will
	 *            be saved with its original name.
	 * 
	 * @return The URI of the target file, or null if no target could be determined or the copy failed.
	 */
	private Uri saveImage(int id, boolean isWallpaper) {
		File target = null;
		Uri targetUri = null;

		// An empty entry in the photo list yields an empty path, and the method then returns null
		// without touching storage.
		String assetPath = getAssetPath(id);

		if (assetPath != "") {
			Uri imageUri = Uri.parse(assetPath);

			if (imageUri != null) {
				String name = imageUri.getLastPathSegment();
				// The extension is taken from the last dot, so "bed.png" gives ".png"; a name with
				// no dot falls back to ".jpg".
				String ext = name.contains(".") ? name.substring(name.lastIndexOf(".")) : ".jpg";

				// For wallpaper the base name is replaced but the extension kept, so "bed.png" is
				// saved as "wallpaper.png", or "wallpaper1.png" if that already exists.
				if (isWallpaper) {
					if (name == null || "".equals(name)) {
						name = "wallpaper";
						ext = ".jpg";
					}
					else {
						ext = name.contains(".") ? name.substring(name.lastIndexOf(".")) : ".jpg";
						name = "wallpaper";
					}
				}
				else {
					if (name == null || "".equals(name)) {
						name = "image";
						ext = ".jpg";
					}
				}

				File directory;

				// Use the public pictures directory where the platform provides it.
				if (Build.VERSION.SDK_INT >= 8) {
					// Both branches resolve to a "Bedroom Decoration" folder inside the external
					// pictures directory.
					directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Bedroom Decoration");
				}
				else {
					directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Bedroom Decoration");
				}

				if (!directory.exists()) {
					// The result of mkdirs is not checked; if the folder cannot be made, opening
					// the output stream throws and the catch below returns null.
					directory.mkdirs();
				}

				String dirPath = directory.getAbsolutePath();

				if (dirPath != null)
					dirPath = buildUniqueFileUri(dirPath, name, ext);

				if (dirPath != null) {
					targetUri = Uri.parse(dirPath);

					if (targetUri != null) {
						target = new File(targetUri.getPath());
					}
				}

				if (target != null)
					try {
						// openFd only works for assets stored uncompressed in the package.
						// Otherwise it throws an IOException, which is logged below, and no URI
						// is returned.
						copyAsset(getResources().getAssets().openFd(assetPath), target);

						// Add the saved file to the system's media scanner database.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri));
					}
					catch (IOException e) {
						e.printStackTrace();
						// Deletes whatever was partly written so a failed copy leaves no truncated
						// image, and the null result tells callers the save failed.
						target.delete();
						targetUri = null;
					}
			}
		}

		return targetUri;
	}

	/**
	 * Maps a gallery index to its asset path through the photo_files array; the adapter reads
	 * thumbnails from the separate photo_index_files array. An index outside the array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String getAssetPath(int id) {
		String assetPath;
		String[] photoFiles = getResources().getStringArray(R.array.Gallery84243_photo_files);

		if (!"".equals(photoFiles[id])) {
			assetPath = String.format("Gallery84243/gallery_581459_182190_84243/%s", photoFiles[id]);
		}
		else {
			assetPath = "";
		}

		return assetPath;
	}

	/**
	 * Generates a unique file URI in the namespace dirPath using fileName and ext.
	 * @param dirPath Absolute path to the directory where the file should be saved.
	 * @param fileName The name of the file without extension.
	 * @param ext The file extension.
	 * @return The generated URI.
	 */
	private static String buildUniqueFileUri(String dirPath, String fileName, String ext) {
		// Counts upward until a free name is found: if "wallpaper.jpg" and "wallpaper1.jpg" both
		// exist, the result names "wallpaper2.jpg".
		String filePath = fileName + ext;

		File f = new File(dirPath, filePath);

		int i = 0;
		while (f.exists()) {
			i++;
			filePath = fileName + i + ext;
			f = new File(dirPath, filePath);
		}

		// Returns a URI string rather than a plain path; saveImage parses it back into a File.
		return "file://" + dirPath + File.separator + filePath;
	}
	
	/**
	 * Streams the asset into the target file in 8 KB chunks; any IOException is printed and
	 * rethrown so saveImage can delete the target and return null.
	 */
	private static void copyAsset(AssetFileDescriptor sourceFd, File target) throws IOException {
		InputStream input = null;
		OutputStream output = null;
		
		try {
			byte[] buf = new byte[8192];
			input = new BufferedInputStream(sourceFd.createInputStream());
			
			output = new BufferedOutputStream(new FileOutputStream(target));
			
			int len = 0;
			// read returns -1 at end of stream, and only len bytes are written because the last
			// chunk is usually shorter than the buffer.
			while ((len = input.read(buf)) != -1) {
				output.write(buf, 0, len);
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			try {
				if (input != null) {
					input.close();
				}
				
				if (output != null) {
					output.close();
				}
			}
			catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Sets the photo at the given index as wallpaper, through the system's "set as" chooser where possible and
	 * directly otherwise.
	 * 
	 * @param id
	 *            The index of the photo in the gallery's photo list.
	 */
	private void setWallpaper(int id) {
		// With wallpaper restricted the method does nothing at all.
		if (wallpaperSupported) {
			// The chooser path is used on Gingerbread and later or when WallpaperSupport reports
			// "set as" support; otherwise the asset is set directly in the else branch below.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.supportsSetAs()) {
				
				if (wallpaperSupported) {
					Uri targetUri = null;
					Intent intent;
					File wallpaper;
					Cursor cursor = null;

					String assetPath = getAssetPath(id);

					if (assetPath != "") {
						// wallpaperSupported is true here, so the copy is saved under the
						// "wallpaper" name.
						Uri imageUri = saveImage(id, wallpaperSupported);
						if (imageUri == null) {
							Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
							return;
						}
						
						wallpaper = new File(imageUri.getPath());

						String filePath = wallpaper.getAbsolutePath();

						// Looks up the MediaStore row whose DATA column equals the saved file's
						// path, since the chooser needs a content URI rather than a file path.
						cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.ImageColumns._ID }, MediaStore.Images.ImageColumns.DATA + "=? ", new String[] { filePath }, null);

						if (cursor != null && cursor.moveToFirst()) {
							int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
							// Example: an _ID of 42 gives the external images content URI with
							// "/42" appended.
							targetUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Integer.toString(imageId));
						}
						else if (wallpaper.exists()) {
							// The scan requested in saveImage runs asynchronously and may not have
							// indexed the file yet, so a row is inserted directly to get a content
							// URI.
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.ImageColumns.DATA, filePath);

							targetUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						if (cursor != null) {
							cursor.close();
						}

						if (targetUri != null) {
							// ACTION_ATTACH_DATA with an image type is the "set as" action, so the
							// chooser lists wallpaper setters and other image targets.
							intent = new Intent(Intent.ACTION_ATTACH_DATA);
							intent.setDataAndType(targetUri, "image/*");

							intent.putExtra("mimeType", "image/*");

							intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));

							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							try {
								startActivity(intent);
							}
							catch (ActivityNotFoundException ex) {
								// Reached only when no activity can take the chooser intent; the
								// system wallpaper picker is preferred over setting the image
								// directly.
								if (WallpaperSupport.canOpenWallpaperPicker()) {
									WallpaperSupport.openWallpaperPicker(this);
								}
								else {
									try {
										if (assetPath != "") {
											try {
												// Set before setStream so the wallpaper-changed
												// broadcast caused by this call produces the success
												// toast.
												wallpaperPending = true;
												try (InputStream in = getResources().getAssets().open(assetPath)) {
													WallpaperManager.getInstance(this).setStream(in);
												}
											}
											catch (IOException e2) {
												wallpaperPending = false;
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
			else if (wallpaperSupported) {

				// Sets the wallpaper straight from the asset stream, with no copy saved to
				// storage.
				String assetPath = getAssetPath(id);
				if (assetPath != "") {
					try {
						wallpaperPending = true;
						try (InputStream in = getResources().getAssets().open(assetPath)) {
							WallpaperManager.getInstance(this).setStream(in);
						}
					}
					catch (IOException e2) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * BroadcastReceiver to receive wallpaper changed events. If wallpaperPending is set to true, will notify the user that the
	 * wallpaper was successfully changed.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver {
		private WallpaperReceiver() {
			super();
		}

		@Override
		public final void onReceive(Context context, Intent intent) {
			// Wallpaper changes this activity did not start directly leave the flag false and show
			// nothing.
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	// Overrides
	// ///////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	protected String getActivityTypeForAnalytics() {
		// Label this activity reports to the analytics code in the base class.
		return "Photo Index";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		// The base class's parent navigation uses these class names, read from a string array
		// resource.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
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
	

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Item ids come from onCreateContextMenu and hold the photo index; group 1 is wallpaper, 3
		// is share, and 2 is consumed with no action.
		boolean result = true;

		int id = item.getItemId();
		if (id != -1) {
			switch (item.getGroupId()) {
				case 2:
					result = true;
					break;
				case 3:
					if (shareEnabled) {
						Intent intent = null;

						if (shareEnabled) {
							intent = new Intent(Intent.ACTION_SEND);
							// The MIME type is always JPEG, whatever the asset's extension.
							intent.setType("image/jpeg");

							String assetPath = getAssetPath(id);

							if (assetPath != "") {
								// The share URI names the asset under the app's FileAssetProvider
								// authority, so the receiving app reads the bundled asset rather
								// than a saved copy.
								Uri shareUri = Uri.parse("content://landator.bedroom.decoration.provider.FileAssetProvider/" + assetPath);
								intent.putExtra(Intent.EXTRA_STREAM, shareUri);

								intent = Intent.createChooser(intent, getString(R.string.share_using));
							}
							else {
								intent = null;
							}
						}

						if (intent != null) {
							startActivity(intent);
						}
						result = true;
					}
					break;
				case 1:
					if (wallpaperSupported) {
						// 2 is the permission request code that
						// onRequestPermissionsResult handles. selectedItemId is kept because the
						// grant arrives in a later callback.
						permissionRequestCode = 2;
						selectedItemId = id;

						// Write access is needed because setWallpaper first saves a copy into the
						// public pictures folder.
						if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
							// When a rationale is due, the request is made only after the user
							// confirms the dialog; Cancel drops the wallpaper request.
							if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								String message = getString(R.string.file_save_permission_request);
								
								DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
									@Override
									public final void onClick(DialogInterface dialog, int whichButton) {
										switch (whichButton) {
											case DialogInterface.BUTTON_POSITIVE:
												// Request the missing permission.
												ActivityCompat.requestPermissions(Gallery84243.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
												break;

											default:
												break;
										}
									}
								};
								
								android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
								builder.setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
							}
							else {
								// The literal 2 matches the request code handled in
								// onRequestPermissionsResult.
								ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
							}
						}
						else {
							setWallpaper(selectedItemId);
						}
						result = true;
					}
					break;
				default:
					result = super.onContextItemSelected(item);
					break;
			}
		}
		else {
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered for the activity's whole life so a wallpaper set from this screen can report
		// success.
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);

		// -1 means no index has been chosen yet, so DisplaySettings supplies the default.
		if (displayMode == -1)
			displayMode = DisplaySettings.getDisplayMode(this);

		setToolbarTitle(R.string.Gallery84243_activity_title);

		recyclerView = findViewById(R.id.recycler);

		if (recyclerView != null) {
			WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();

			// Picks a provisional size of a third of the shorter side, then rounds the column
			// count up. Example: 1080x1000 gives min(360, 333) = 333, 1080 / 333 = 3, and 3 < 3.24
			// makes 4 columns, so thumbnails become 1080 / 4 = 270.
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			columnCount = display.getWidth() / thumbnailSize;

			if (columnCount < (double)display.getWidth() / thumbnailSize) {
				columnCount = columnCount + 1;
			}

			thumbnailSize = display.getWidth() / columnCount;
			recyclerView.setHasFixedSize(true);

			// Type 1 gives a grid with columnCount spans; 0 or any other value gives a
			// single-column list.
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

			adapter = new PhotoAdapter(this);

			if (layoutType == 1) {
				// Spacing is added only in grid mode, where thumbnails sit side by side.
				recyclerView.addItemDecoration(new GridSpacingDecoration(this));
			}

			recyclerView.setAdapter(adapter);
		}
		
		// The ad is loaded even when the layout has no recycler view.
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Must pair with the registration in onCreate; unregistering a receiver that is not
		// registered throws IllegalArgumentException.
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

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 2: {
				// An empty result array, as when the request is interrupted, is treated as a
				// denial and nothing happens.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setWallpaper(selectedItemId);
				}
				return;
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
		// The base class calls this to inflate the layout that supplies both the recycler and the
		// ad container.
		setContentView(R.layout.photo_index_main);
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	// Photo Adapter
	// ///////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Adapter that shows the thumbnails of the gallery's photos.
	 */
	public final class PhotoAdapter extends RecyclerView.Adapter {
		/**
		 * Item count and thumbnail paths come from photo_index_files, read once when the adapter
		 * is constructed.
		 */
		private final LayoutInflater inflater;
		private Context context;
		private BitmapCache imageCache = null;

		int fileArrayId = R.array.Gallery84243_photo_index_files;

		Resources resources = getResources();
		String[] photoNames = resources.getStringArray(fileArrayId);

		public PhotoAdapter(Context context) {
			this.context = context;

			inflater = LayoutInflater.from(context);
			imageCache = BitmapCache.getInstance(context);
		}

		@Override
		public final int getItemCount() {
			return photoNames.length;
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
			ThumbnailHolder holder = (ThumbnailHolder) viewHolder;

			if (holder != null && holder.thumbnail != null) {
				// Thumbnails are read from the same asset folder that getAssetPath uses for full
				// images.
				String assetPath = String.format("Gallery84243/gallery_581459_182190_84243/%s", photoNames[i]);

				ImageLoadTask task = new ImageLoadTask(holder.thumbnail, assetPath);

				// The tag records which asset this view is now bound to; on a cache hit the
				// drawable is applied at once and the tag cleared, and on a miss the view is left
				// to the ImageLoadTask passed to the cache.
				holder.thumbnail.setTag(assetPath);
				BitmapDrawable drawable = imageCache.getDrawable(assetPath, task);

				if (drawable != null) {
					holder.thumbnail.setImageDrawable(drawable);
					holder.thumbnail.setTag(null);
				}
			}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
			// Each row is inflated from the parent's context; the adapter's own inflater is not
			// used here.
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
			return new ThumbnailHolder(view);
		}

		public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

			ImageView thumbnail = null;
			
			public ThumbnailHolder(View v) {
				super(v);

				v.setOnClickListener(this);
				
				// The long-press menu is attached only when at least one of its actions is
				// available.
				if (wallpaperSupported || shareEnabled) {
					v.setOnCreateContextMenuListener(this);
				}

				thumbnail = v.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					// Square thumbnails of the size computed in onCreate, so a row of columnCount
					// images fills the display width.
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
				}
			}

			@Override
			@SuppressWarnings({ "rawtypes", "unchecked" })
			public final void onClick(View v) {
				int position = getAdapterPosition();
				Class cls;
				try {
					// The viewer activity is looked up by name; if the class cannot be found, the
					// tap does nothing.
					cls = Class.forName("landator.bedroom.decoration.Gallery84243_Content");
					Intent i = new Intent(Gallery84243.this, cls);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The viewer receives the adapter position as the photo to show.
					i.putExtra("index_position", position);
					ActivityLauncher.launch(Gallery84243.this, i);
				}
				catch (ClassNotFoundException e) {
					
				}
			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				// The adapter position becomes each menu item's id, which onContextItemSelected
				// reads back as the photo index.
				int index = getAdapterPosition();

				menu.setHeaderTitle(R.string.photo_context_menu_title);

				if (wallpaperSupported) {
					menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
				}

				if (shareEnabled) {
					menu.add(3, index, 0, R.string.photo_context_menu_share);
				}
			}
		}
	}

}
