package cc.obnolia.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import cc.obnolia.R;

import java.io.File;

/**
 * Opens a file in the app that handles its type.
 */
public final class FileOpener {
	private FileOpener() {
	}

	public static void open(Context context, File file) {
		if (!file.exists()) {
			Toast.makeText(context, R.string.file_not_found, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), MimeTypes.getMimeTypeOfFile(file));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, R.string.no_app_for_file, Toast.LENGTH_SHORT).show();
		}
	}
}
