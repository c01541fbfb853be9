package cc.obnolia.photo;

/**
 * One photo of a grid: its media id, file path, display name and date.
 */
public final class PhotoInfo {
    public long id;
    public String path;
    public String name;
    public long time;
}
