/*
 * Asks Android's media scanner to index one file or directory path. sanning builds a client and a
 * connection, links them, and connects. The connected callback starts the scan, and the completion
 * callback disconnects, so the client needs its scanner set before connect.
 */
package org.mortbay.fileop;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import java.io.File;

public class MediaFileScanner {
	public static String TAG = "MediaFileScanner"; 
		/**
		 * Returns 1 once the connection has been requested, and -1 for a null dir or an exception.
		 * A result of 1 does not mean the scan has finished, because scanning is asynchronous.
		 */
		public static int sanning(File dir , Context context) {

			int op = -1;
		    if (dir != null) {
		      try{
		        final MyMediaConnectorClient client = new MyMediaConnectorClient(dir);
		         final MediaScannerConnection scanner = new MediaScannerConnection(context, client);
		         // This must come before connect(), because onMediaScannerConnected dereferences
		         // _scanner.
		         client.setScanner(scanner);
		         scanner.connect();
		         op = 1;
		      } catch(Exception e){
		    	  Log.d("EX", "e=" + e );
		      }
		      
		    }
		    return op;
		
	}
	
	  public static class MyMediaConnectorClient implements MediaScannerConnection.MediaScannerConnectionClient {

		    private final File _file;

		    private MediaScannerConnection _scanner;

		    public MyMediaConnectorClient(final File file) {
		      super();
		      _file = file;
		      _scanner = null;
		    }

		    @Override
		    public void onMediaScannerConnected() {
		      // A null MIME type lets the scanner infer the type from the file extension.
		      _scanner.scanFile(_file.getAbsolutePath(), null);
		    }

		    @Override
		    public void onScanCompleted(final String path, final Uri uri) {
		      // The connection serves a single scan and is closed once that scan completes.
		      _scanner.disconnect();
		    }

		    public void setScanner(final MediaScannerConnection scanner) {
		      _scanner = scanner;
		    }
		  }



}
