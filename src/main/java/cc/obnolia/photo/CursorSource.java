/*
 * Serves CursorUtil.names as an ImageDataSource: count is zero without the array, and an absent
 * array or an index past the end yields an empty string.
 */
package cc.obnolia.photo;

final class CursorSource extends ImageDataSource {

    @Override
    public int getCount() {
        if (CursorUtil.names != null) {
            return CursorUtil.names.length;
        }
        return 0;
    }

    @Override
    public Object getItem(int index) {
        if (CursorUtil.names == null) {
            return "";
        }
        if (index < CursorUtil.names.length)
            return CursorUtil.names[index];
        return "";
    }
}
