package cn.quavilix.contacts.vcard;

import android.content.Entity;

import java.util.Iterator;

/**
 * Iterate through entities of each person.
 * 
 * For dealing with database efficiently, each field is represented by one row. But to be
 * easily understandable for humans, each unit should be one entity per person.
 * 
 * This class is useful for composing user-friendly structure.
 * 
 */
public interface EntityIterator extends Iterator<Entity> {
    /**
     * Note that {@link #hasNext()} and {@link #next()} may not work after calling this method.
     */
    public void close();
    
    public void reset();
}
