/*
 * Reads and writes the transfer history table. loadHistory opens the database through
 * DatabaseHelper and insertHistory writes new rows the same way, while clear, delete and the
 * update methods go through the content resolver at HistoryUri.HISTORY_URI. Rows are keyed by the
 * path column: existence checks, updates and deletes all match path=?, so a second insert for the
 * same path becomes an update. Most methods report failure as false; updateFileSize, updateHistory
 * and updateRanges let resolver exceptions escape.
 */
package cc.obnolia.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cc.obnolia.history.data.DatabaseHelper;
import cc.obnolia.history.data.HistoryUri;

import java.util.ArrayList;
import java.util.List;

public final class HistoryUtil {


    /**
     * loadHistory reads these by index 1 to 9, so reordering the array changes which field gets
     * which column; _id at 0 is not stored.
     */
    static String[] columns = {"_id", "url", "name", "path", "size", "type", "date",
            "direction", "status", "isRanges"};

    /**
     * Clears and refills historyList with every row, newest date first, and returns only the rows
     * with status 0, direction 1 and isRanges 1; an exception mid-read is printed and keeps the
     * rows read so far.
     */
    public static List loadHistory(Context context, List<HistoryItem> historyList) {
        DatabaseHelper helper = null;
        List<HistoryItem> loadList = new ArrayList<>();
        Cursor cursor = null;
        try {
            if (historyList == null) {
                historyList = new ArrayList<>();
            }
            historyList.clear();
            helper = new DatabaseHelper(context);

            SQLiteDatabase database = helper.getReadableDatabase();
            // 以日期排序
            cursor = database.query("history", columns, null, null, null, null, "date desc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    HistoryItem item = new HistoryItem();
                    item.url = cursor.getString(1);
                    item.name = cursor.getString(2);
                    item.path = cursor.getString(3);
                    item.size = cursor.getLong(4);
                    item.type = cursor.getInt(5);
                    item.date = cursor.getLong(6);
                    item.direction = cursor.getInt(7);
                    item.status = cursor.getInt(8);
                    item.isRanges = cursor.getInt(9);
                    historyList.add(item);
                    // E.g. a row with status 0, direction 1, isRanges 1 goes in both lists; the
                    // same row with isRanges 0 only in historyList.
                    if (item.status == 0 && item.direction == 1 && item.isRanges == 1) {
                        loadList.add(item);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (helper != null) {
                helper.close();
            }
        }
        Log.d("HistoryUtil", "history size is :" + historyList.size());
        return loadList;
    }


    /**
     * Deletes every row (no selection); true unless the resolver throws, whatever the deleted
     * count.
     */
    public static boolean clearHistory(Context context) {
        boolean result = true;
        try {
            context.getContentResolver().delete(HistoryUri.HISTORY_URI, null, null);
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 记录已存在时更新，否则插入新记录
     */
    public static boolean insertHistory(Context context, HistoryItem item) {
        boolean insertsucc = false;

        try {
            boolean exists = existsHistory(context, item);
            if (exists) {
                insertsucc = updateHistory(context, item);
            } else {
                DatabaseHelper helper = new DatabaseHelper(context);
                SQLiteDatabase db = helper.getWritableDatabase();
                String SQL = "insert into history(url,name,path,size,type,date,direction,status,isRanges)"
                        + " values (?,?,?,?,?,?,?,?,?)";
                // Values bind in the same order as the column list in the SQL text.
                db.execSQL(SQL, new Object[]{String.valueOf(item.url), String.valueOf(item.name),
                        String.valueOf(item.path), item.size, item.type, item.date,
                        item.direction, item.status, item.isRanges});
                db.close();
                insertsucc = true;
            }
            return insertsucc;
        } catch (Exception e) {
            Log.d("HistoryUtil", "insertHistory Exception@" + e);
            return false;
        }
    }


    /**
     * Changes only the size of rows matching the item's path; true when at least one row changed.
     */
    public static boolean updateFileSize(Context context, HistoryItem item, long size) {
        ContentValues values = new ContentValues();
        values.put("size", size);
        int count = context.getContentResolver().update(HistoryUri.HISTORY_URI, values, "path=?", new String[]{String.valueOf(item.path)});
        return count > 0;
    }

    public static boolean deleteHistory(Context context, HistoryItem item) {
        boolean result = true;
        try {
            context.getContentResolver().delete(HistoryUri.HISTORY_URI, "path=?", new String[]{String.valueOf(item.path)});
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;

    }


    /**
     * Rewrites every column except path and _id; date becomes now rather than item.date, so an
     * updated row moves to the top of loadHistory's date-descending order.
     */
    public static boolean updateHistory(Context context, HistoryItem item) {
        ContentValues values = new ContentValues();
        values.put("url", item.url);
        values.put("name", item.name);
        values.put("size", item.size);
        values.put("type", item.type);
        values.put("date", System.currentTimeMillis());
        values.put("direction", item.direction);
        values.put("status", item.status);
        values.put("isRanges", item.isRanges);
        int count = context.getContentResolver().update(HistoryUri.HISTORY_URI, values, "path=?", new String[]{String.valueOf(item.path)});
        return count > 0;
    }

    /**
     * Touches only isRanges on the rows with this path.
     */
    public static boolean updateRanges(Context context, HistoryItem item) {
        ContentValues values = new ContentValues();
        values.put("isRanges", item.isRanges);
        int count = context.getContentResolver().update(HistoryUri.HISTORY_URI, values, "path=?", new String[]{String.valueOf(item.path)});
        return count > 0;
    }

    /**
     * True when any row has the item's path; a failed query is printed and read as absent, which
     * makes insertHistory insert.
     */
    private static boolean existsHistory(Context context, HistoryItem item) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(HistoryUri.HISTORY_URI, columns, "path=?", new String[]{String.valueOf(item.path)}, null);
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }


}
