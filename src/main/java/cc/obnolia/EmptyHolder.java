package cc.obnolia;

/**
 * Holds no members and declares nothing.
 */
public final class EmptyHolder
{
}
