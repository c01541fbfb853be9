/*
 * Per-id thumbnail cache record: a softly held bitmap plus its loading state.
 */
package cc.obnolia.adapter;

import java.lang.ref.SoftReference;

final class CacheEntry
{

    SoftReference bitmapRef; // 媒体文件的缩略图

    int state; // 0：等待加载，1：正在加载，2：已加载


}
