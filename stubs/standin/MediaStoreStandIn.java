/*
 * Stand-in for the host's media store (the content provider of authority "media"): keeps each
 * inserted image as a file under the host's pictures folder, one row per image with its _data.
 * Registered by the start and the tests with Robolectric.setupContentProvider.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

public class MediaStoreStandIn extends ContentProvider {
  private final Map<Long, ContentValues> rows = new HashMap<>();
  private long nextId = 1;

  @Override
  public boolean onCreate() {
    return true;
  }

  @Override
  public synchronized Uri insert(Uri uri, ContentValues values) {
    File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    dir.mkdirs();
    long id = nextId++;
    ContentValues row = new ContentValues(values);
    row.put(MediaStore.Images.Media._ID, id);
    row.put(MediaStore.Images.Media.DATA, new File(dir, id + "_"
        + values.getAsString(MediaStore.Images.Media.DISPLAY_NAME) + ".jpg").getPath());
    rows.put(id, row);
    return ContentUris.withAppendedId(uri, id);
  }

  @Override
  public synchronized ParcelFileDescriptor openFile(Uri uri, String mode)
      throws FileNotFoundException {
    ContentValues row = rows.get(ContentUris.parseId(uri));
    if (row == null) {
      throw new FileNotFoundException(uri.toString());
    }
    return ParcelFileDescriptor.open(new File(row.getAsString(MediaStore.Images.Media.DATA)),
        ParcelFileDescriptor.parseMode(mode));
  }

  @Override
  public synchronized int update(Uri uri, ContentValues values, String where, String[] args) {
    ContentValues row = rows.get(ContentUris.parseId(uri));
    if (row == null) {
      return 0;
    }
    row.putAll(values);
    return 1;
  }

  @Override
  public synchronized int delete(Uri uri, String where, String[] args) {
    ContentValues row = rows.remove(ContentUris.parseId(uri));
    if (row == null) {
      return 0;
    }
    new File(row.getAsString(MediaStore.Images.Media.DATA)).delete();
    return 1;
  }

  /**
   * Projection, selection, args and order are ignored here, and the only columns are _ID and _data
   * for the id in the uri. The platform's media provider applies them.
   */
  @Override
  public synchronized Cursor query(Uri uri, String[] projection, String where, String[] args,
      String order) {
    String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
    MatrixCursor cursor = new MatrixCursor(columns);
    ContentValues row = rows.get(ContentUris.parseId(uri));
    if (row != null) {
      cursor.addRow(new Object[] {row.get(columns[0]), row.get(columns[1])});
    }
    return cursor;
  }

  /**
   * This always returns image/jpeg, whatever the uri. The platform's provider answers per item.
   */
  @Override
  public String getType(Uri uri) {
    return "image/jpeg";
  }
}
