// Test-only stand-in for the device's MediaStore: image rows by file path. Robolectric's own fake
// refuses every _data write, which a device allows an app that targets SDK 28 and holds the
// storage permission.
package landator.bedroom.decoration;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

final class MediaStoreRows extends ContentProvider {

    final List<String> paths = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor rows = new MatrixCursor(new String[] { MediaStore.MediaColumns._ID });
        if (paths.contains(args[0])) {
            rows.addRow(new Object[] { paths.indexOf(args[0]) + 1 });
        }
        return rows;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        paths.add(values.getAsString(MediaStore.MediaColumns.DATA));
        return ContentUris.withAppendedId(uri, paths.size());
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
