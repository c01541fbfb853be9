package cc.obnolia.photo.headerGridview;

/**
 * One photo cell of the sticky-header grid with the header (date group) it falls under.
 */
public final class GridItem {
    private String header;
    private int headerId;
    private long id;
    private String path;
    private String name;
    private long time;

    public void setHeader(String header) {
        this.header = header;
    }

    public String getHeader() {
        return header;
    }

    public void setHeaderId(int headerId) {
        this.headerId = headerId;
    }

    public int getHeaderId() {
        return headerId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    /** A row without a group title is shown under an empty header. */
    public void prepare() {
        if (header == null) {
            header = "";
        }
    }
}
