/*
 * Shows the activity_pdf_control layout and adds no behaviour beyond the base Activity.
 */
package cc.obnolia.activity;

import android.app.Activity;
import android.os.Bundle;

import cc.obnolia.R;

public class PDFControlActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pdf_control);
	}
}
