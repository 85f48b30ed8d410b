/*
 * Serves files bundled in the app's assets through content URIs, using the URI path without its
 * leading slash as the asset name. onCreate caches the AssetManager that the open and query
 * methods share, so it must run before them. The open methods return an AssetFileDescriptor from
 * openFd, and query describes the asset in one row. Every entry is reported as JPEG, and writes
 * change nothing.
 */
package landator.bedroom.decoration;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {

	private AssetManager assets;

	/**
	 * Formats a string resource with the URI as its argument.
	 */
	private static String buildOpenErrorMessage(Uri uri) {
		return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		assets = getContext().getAssets();

		return true;
	}

	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
		// Drops the leading slash, so a path "/img/a.jpg" becomes the asset name "img/a.jpg".
		String path = uri.getPath().substring(1);

		if (path == null) {
			throw new FileNotFoundException(buildOpenErrorMessage(uri));
		}

		try {

			return assets.openFd(path);
		}
		catch (IOException e) {
			// Any IOException, such as a missing asset or one stored compressed that openFd cannot
			// map, becomes the FileNotFoundException callers of ContentResolver expect.
			throw new FileNotFoundException(buildOpenErrorMessage(uri));
		}
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) {
		// no implementation needed

		return null;
	}

	@Override
	public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
			throws FileNotFoundException {

		// Uses the same path mapping as openAssetFile; mimeTypeFilter and opts are ignored.
		String path = uri.getPath().substring(1);

		if (path == null) {
			throw new FileNotFoundException(buildOpenErrorMessage(uri));
		}

		try {

			return assets.openFd(path);
		}
		catch (IOException e) {
			throw new FileNotFoundException(buildOpenErrorMessage(uri));
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String  path = uri.getPath().substring(1);
		// Stays 0 when the asset cannot be opened or is empty, which drops the SIZE column instead
		// of reporting zero.
		long length = 0;
			if (path != null) {
				try {
					AssetFileDescriptor descriptor =assets.openFd(path);

					if (descriptor != null) {
						length = descriptor.getLength();
						// The descriptor is only needed for its length, so it is closed at once.
						descriptor.close();
					}

				} catch (IOException e) {
					// no implementation needed
				}
			}
			String[] cols;
			if (length == 0) {
				cols = new String[]{android.provider.OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE
						, MediaStore.MediaColumns.DATA};
			} else {
				cols = new String[]{android.provider.OpenableColumns.DISPLAY_NAME,
						android.provider.OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE
						, MediaStore.MediaColumns.DATA};
			}
			MatrixCursor cursor = new MatrixCursor(cols);
			if (length == 0) {
				// Values follow the cols order; name and data both get the last segment, e.g.
				// "a.jpg".
				cursor.addRow(new Object[]{uri.getLastPathSegment(), "image/jpeg",uri.getLastPathSegment()});
			} else {
				cursor.addRow(new Object[]{uri.getLastPathSegment(), length, "image/jpeg",uri.getLastPathSegment()});
			}
			return cursor;

	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
