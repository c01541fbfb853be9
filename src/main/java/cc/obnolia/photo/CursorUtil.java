/*
 * Keeps a shared copy of column 1 of every cursor row as strings, served through the static
 * CursorSource; loadNames fills it and puts the cursor back at its earlier position.
 */
package cc.obnolia.photo;

import android.database.Cursor;

public final class CursorUtil {

    public static final ImageDataSource source;
    public static String[] names;
    public static Cursor cursor;

    static {
        source = new CursorSource();
    }

    public static void loadNames(Cursor newCursor) {
        if ((newCursor == null) || (newCursor.isClosed()))
            return;
        int savedPosition = newCursor.getPosition();
        // The array and stored cursor change only when the row count differs; a cursor with no
        // rows leaves both as they were.
        if ((names == null) || (newCursor.getCount() != names.length)) {
            if (newCursor.getCount() <= 0)
                return;
            cursor = newCursor;
            names = new String[newCursor.getCount()];
        }
        for (int j = 0; j < newCursor.getCount(); j++) {
            newCursor.moveToPosition(j);
            String[] target = names;
            int row = newCursor.getPosition();
            String name = newCursor.getString(1);
            target[row] = name;
        }
        newCursor.moveToPosition(savedPosition);
    }

}
