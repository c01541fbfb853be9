package cc.obnolia.photo;

/**
 * Data source from which loaders fetch items by position.
 */
public abstract class ImageDataSource {

    /**
     * Returns the number of items in this data source
     */
    public abstract int getCount();

    /**
     * Returns the object at a specific position
     * @param index The index in the list of data to return.
     * @return Object which contains data at the index specified.
     */
    public abstract Object getItem(int index);

}
