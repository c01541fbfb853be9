package cc.obnolia.photo;

/**
 * Each entry is set in its own try, so a missing LoadMode field skips only that entry.
 */
final class EnumOrdinalMap {
    static final int ordinals[] = new int[LoadMode.values().length];

    static {
        try {
            ordinals[LoadMode.FIRST - 1] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[LoadMode.SECOND - 1] = 2;
        } catch (NoSuchFieldError e) {
        }
    }
}
