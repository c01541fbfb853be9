/*
 * Media-scanner callback for one file. Once connected, it asks the connection to scan the file's
 * absolute path, and it disconnects when that scan completes. setConnection must be called before
 * connecting, because both callbacks use the stored connection.
 */
package cc.obnolia.adapter;

import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public final class ScanClient implements MediaScannerConnection.MediaScannerConnectionClient
{

    private final File file;

    private MediaScannerConnection connection = null;


    public ScanClient(File file)
    {
        this.file = file;
    }

    public final void setConnection(MediaScannerConnection connection)
    {
        this.connection = connection;
    }

    @Override
    public final void onMediaScannerConnected()
    {

        this.connection.scanFile(this.file.getAbsolutePath(), null);
    }

    @Override
    public final void onScanCompleted(String path, Uri uri)
    {
        this.connection.disconnect();
    }
}
