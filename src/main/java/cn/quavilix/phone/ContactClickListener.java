package cn.quavilix.phone;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Writes a mail to the contact address.
 */
public class ContactClickListener implements View.OnClickListener {
	private final AboutActivity activity;

	ContactClickListener(AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.contact_email)));
		activity.startActivity(Intent.createChooser(mail, activity.getString(R.string.about_business)));
	}
}
