/*
 * Holds a decode thread's state, starting at DecodeState.STATE_IDLE, together with the
 * BitmapFactory.Options it uses. toString shows STATE_BUSY as Cancel, STATE_IDLE as Allow and any
 * other value as ?, followed by the options.
 */
package cc.obnolia.photo;

import android.graphics.BitmapFactory;

final class ThreadDecodeState
{

    ThreadDecodeState()
    {
        threadState = DecodeState.STATE_IDLE;
    }

    public final String toString()
    {
        StringBuilder stringbuilder = new StringBuilder("thread state = ");
        String s1;
        if (threadState == DecodeState.STATE_BUSY)
            s1 = "Cancel";
        else if (threadState == DecodeState.STATE_IDLE)
            s1 = "Allow";
        else
            s1 = "?";
        return stringbuilder.append(s1).append(", options = ").append(options).toString();
    }

    /**
     * Stays null until assigned, and toString then prints null.
     */
    public BitmapFactory.Options options;
    public int threadState;
}
