/*
 * Exposes the history table through a ContentProvider under the authority
 * cc.obnolia.provider.history. A UriMatcher tells the whole-table path apart from the single-row
 * path. onCreate builds the DatabaseHelper, and each other call opens the database from it for
 * reading or writing. Insert, update and delete notify observers of a URI after writing, and query
 * registers its cursor on the requested URI so the cursor refreshes on those notices. Database
 * exceptions are caught, printed and returned as null or 0 instead of being thrown.
 */
package cc.obnolia.history.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

/**
 * 下载历史记录
 */
public class HistoryProvider extends ContentProvider {

    /**
     * Code 1 is the table path. Code 2 is a row path ending in a numeric id, which is what the #
     * wildcard matches.
     */
    private static final UriMatcher uriMatcher;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        uriMatcher.addURI("cc.obnolia.provider.history", "history", 1);
        uriMatcher.addURI("cc.obnolia.provider.history", "history/#", 2);
    }

    DatabaseHelper dbHelper;

    /**
     * Rows are chosen only by selection and selectionArgs, and the URI serves just as the change
     * notification target. Returns the number of deleted rows, or 0 if opening the database or
     * deleting throws.
     */
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // 打开或创建数据库
        SQLiteDatabase db = null;
        int count = 0;
        try {
            db = dbHelper.getWritableDatabase();
            count = db.delete("history",
                    selection, selectionArgs);
            getContext().getContentResolver().notifyChange(uri, null);
        } catch (Exception e) {
            e.printStackTrace();
            count = 0;
        }
        return count;
    }

    public String getType(Uri uri) {

        // The single-item type is the default and is kept for code 2. Code 1 switches to the
        // directory type, and any other URI throws.
        String type = "vnd.android.cursor.item/vnd.beancloud.history";
        switch (uriMatcher.match(uri)) {
            case 1:
                type = "vnd.android.cursor.dir/vnd.beancloud.history";
                break;
            case 2:
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return type;
    }


    public Uri insert(Uri uri, ContentValues values) {
        // Only the table URI accepts inserts; any other URI is logged and null is returned.
        if (uriMatcher.match(uri) != 1) {
            Log.e("history", "Unknown URI " + uri);
            return null;
        }
        // 打开或创建数据库
        SQLiteDatabase db = null;
        Uri rui = null;
        try {
            db = dbHelper.getWritableDatabase();
            long rowID = db.insert("history", null, values);
            // SQLiteDatabase.insert returns -1 on failure, so only a positive row id produces the
            // row URI, and that URI is also the one notified.
            if (rowID > 0) {
                rui = ContentUris.withAppendedId(HistoryUri.HISTORY_URI, rowID);
                getContext().getContentResolver().notifyChange(rui, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            rui = null;
        }
        if (rui == null)
            Log.e("history", "Failed to insert row into " + uri);

        return rui;
    }

    /**
     * Returns true without opening the database; it is opened by the first call that needs it.
     */
    public boolean onCreate() {
        dbHelper = new DatabaseHelper(getContext());

        return true;
    }

    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // 创建SQLiteQueryBuilder对象
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();

        switch (uriMatcher.match(uri)) {
            case 1:
                sqlBuilder.setTables("history");
                break;
            case 2:
                sqlBuilder.setTables("history");
                // 添加ID到查询条件中
                sqlBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            // An unknown URI is only logged here, unlike getType, and the query still runs with no
            // table set.
            default:
                Log.e("history", "Unknown URI " + uri);
                break;
        }
        Cursor c = null;
        try {
            c = sqlBuilder.query(dbHelper.getReadableDatabase(), projection,
                    selection, selectionArgs, null, null, sortOrder);
            // 注册Content URI以监听更改
            c.setNotificationUri(getContext().getContentResolver(), uri);
        } catch (Exception e) {
            e.printStackTrace();
            c = null;
        }
        return c;
    }

    /**
     * Synchronized on the provider, unlike insert and delete. As with delete, rows are chosen by
     * selection alone, and the result is 0 on any exception.
     */
    public synchronized int update(Uri uri, ContentValues values,
            String selection, String[] selectionArgs) {
        SQLiteDatabase db = null;
        int count = 0;
        try {
            db = dbHelper.getWritableDatabase();
            count = db.update("history", values, selection,
                    selectionArgs);
            getContext().getContentResolver().notifyChange(uri, null);
        } catch (Exception e) {
            e.printStackTrace();
            count = 0;
        }
        return count;
    }
}
