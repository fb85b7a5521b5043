// Stand-in for the device's media store (authority "media"): the pictures of a folder plus those inserted later, newest first.
package devicestub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {

    /** The folder whose pictures the store holds; null for an empty store. Set before the app runs. */
    public static File folder;

    private static final String[] COLUMNS = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};

    private final List<ContentValues> rows = new ArrayList<ContentValues>();

    @Override
    public boolean onCreate() {
        File[] files = folder == null ? null : folder.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isFile() && file.getName().toLowerCase().matches(".*\\.(jpe?g|png|webp|gif|bmp)")) {
                    ContentValues row = new ContentValues();
                    row.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                    add(row);
                }
            }
        }
        return true;
    }

    private long add(ContentValues row) {
        long id = rows.size() + 1;
        row.put(MediaStore.Images.Media._ID, id);
        rows.add(row);
        return id;
    }

    private static boolean isItem(Uri uri) {
        return uri.getPathSegments().size() > MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getPathSegments().size();
    }

    /**
     * Unlike Android's media store, this stub ignores selection, selectionArgs and sortOrder,
     * returning every row, or just the one whose id ends the uri.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection == null ? COLUMNS : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        long only = isItem(uri) ? ContentUris.parseId(uri) : -1;
        for (int i = rows.size() - 1; i >= 0; i--) {
            ContentValues row = rows.get(i);
            if (only == -1 || only == row.getAsLong(MediaStore.Images.Media._ID)) {
                Object[] values = new Object[columns.length];
                for (int c = 0; c < columns.length; c++) {
                    values[c] = row.get(columns[c]);
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return isItem(uri) ? "vnd.android.cursor.item/image" : "vnd.android.cursor.dir/image";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, values.getAsString(MediaStore.Images.Media.DATA));
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, add(row));
    }

    /**
     * Always 0 here, whereas Android's media store changes the matching rows and returns their
     * count.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Always 0 with nothing removed, unlike Android's media store, which deletes matching rows.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
