/*
 * Starts an asynchronous media-scanner pass over one file. The ScanClient is given the connection
 * before connect, so its callbacks can scan and then disconnect. scanFile returns 1 once
 * connecting has begun, not when the scan finishes, and -1 if setup throws.
 */
package cc.obnolia.adapter;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.util.Log;

import java.io.File;

/**
 * Asks the media scanner to index a single file.
 */

public final class MediaFileScanner
{

    public static String TAG = "MediaFileScanner";


    public static int scanFile(File file, Context context)
    {
        try
        {
            // invoke the media scanner
            ScanClient scanClient = new ScanClient(file);
            MediaScannerConnection conn = new MediaScannerConnection(context, scanClient);
            scanClient.setConnection(conn);
            conn.connect();
        }
        catch (Exception e)
        {
            Log.d("EX", "e=" + e);
            return -1;
        }
        return 1;
    }

}
