package cc.obnolia.document;

/**
 * Mutable record of one listed file, filled by DocumentUtil.
 */
public final class DocumentInfo {
    public String name;
    // 以 "/ts" + 修改时间 开头的路径为虚拟路径
    public String path;
    public long size;
    public long modified;
    public String extension;
}
