/*
 * A progress dialog whose setProgressNumberFormat only stores the format in its own field and
 * never passes it to the base dialog.
 */
package cn.quavilix.contacts.util;

import android.content.Context;

public class ProgressDialog extends android.app.ProgressDialog {

	public ProgressDialog(Context context) {
		super(context);
	}

    private String mProgressNumberFormat;

    @Override
    public void setProgressNumberFormat(String format) {
        mProgressNumberFormat = format;
    }
    
}
