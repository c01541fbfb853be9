/*
 * Builds the About screen's view once and serves it on each view request, showing the app's
 * version name. Four taps on the logo or version text switch that text to the version code joined
 * with a channel id. The other buttons launch share, social-page and mail intents. PackageManager
 * lookups supply this app's version and decide between an installed Facebook app and a web
 * address.
 */
package cc.obnolia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.obnolia.BeanCloudApplication;
import cc.obnolia.R;
import cc.obnolia.StorageHelper;

/**
 * About screen. Its view is inflated once in onCreate() and handed back on every onCreateView, so its
 * listeners and text survive view recreation.
 */
public final class AboutFragment extends DrawerFragment implements
		View.OnClickListener {
	private ActionBarActivity activity;
	private View aboutView;
	/**
	 * Counts logo and version taps since the last onResume; the fourth tap finds it at 3 and
	 * reveals the code.
	 */
	private int clickCount = 0;
	private PackageInfo packageInfo;
	private TextView versionView;
	private ImageView logoView;
	/**
	 * Filled only when the package lookup in onCreate succeeds.
	 */
	private String versionCodeText = "";

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = (ActionBarActivity) getActivity();
		ViewGroup container = null;
		// Two static application flags choose the frame. It only supplies layout parameters, since
		// the view is inflated with attachToRoot false and is not added to it here.
		if (BeanCloudApplication.hasActiveActionMode || BeanCloudApplication.enabled) {
			container = (ViewGroup) activity
					.findViewById(R.id.main_frame);
		} else {
			container = (ViewGroup) activity
					.findViewById(R.id.connect_frame);
		}
		aboutView = activity.getLayoutInflater().inflate(
				R.layout.fragment_about, container, false);
		try {
			this.packageInfo = this.activity.getPackageManager()
					.getPackageInfo(this.activity.getPackageName(), 0);
			// Concatenation turns the int into text, e.g. versionCode 42 becomes "42".
			versionCodeText = "" + this.packageInfo.versionCode ;
		} catch (PackageManager.NameNotFoundException e) {
			// On failure packageInfo stays null and versionCodeText keeps its initial value.
			Log.e("AboutFragment", "NameNotFoundException=" + e);
		}
		this.logoView = ((ImageView) this.aboutView
				.findViewById(R.id.about_img_logo));
		this.logoView.setOnClickListener(this);
		this.versionView = ((TextView) this.aboutView
				.findViewById(R.id.about_version));
		this.versionView.setOnClickListener(this);

		((TextView) this.aboutView.findViewById(R.id.share_btn))
				.setOnClickListener(this);
		((TextView) this.aboutView.findViewById(R.id.share_facebook))
				.setOnClickListener(this);
		((TextView) this.aboutView.findViewById(R.id.share_twitter))
				.setOnClickListener(this);
		((RelativeLayout) this.aboutView.findViewById(R.id.email_contact))
				.setOnClickListener(this);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A view can have only one parent, so the cached view is taken out of any earlier
		// container before it is returned; adding it while still attached would throw.
		ViewGroup parent = (ViewGroup) this.aboutView.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
		return this.aboutView;
	}

	@Override
	public final void onResume() {
		super.onResume();
		setupDrawer(this.activity, aboutView, R.string.menu_about);
		// Each resume restarts the tap count and puts the version name back, undoing an earlier
		// reveal; the disabled state set on reveal is not reset here.
		clickCount = 0;
		this.versionView.setText(this.packageInfo.versionName);
	}

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.about_img_logo:
		case R.id.about_version:
			// Trace: taps one to three raise clickCount from 0 to 3, and the fourth sees 3 and
			// shows e.g. "42@" plus the channel id. A disabled view gets no clicks, so only logo
			// taps reach here afterwards, and they rewrite the same text.
			if (this.clickCount >= 3) {
				StringBuilder vc2 = new StringBuilder();
				vc2.append(versionCodeText)
						.append('@').append(StorageHelper.getChannelId(this.activity));
				this.versionView.setText(vc2.toString());
				this.versionView.setEnabled(false);
				break;
			}
			
			++clickCount ;
			break;
		case R.id.share_btn:
		{
			Intent intent = new Intent("android.intent.action.SEND");
			intent.setType("text/plain");
			intent.putExtra("android.intent.extra.TEXT",
					getString(R.string.share_content));
			intent.setFlags(268435456);
			startActivity(Intent.createChooser(intent,
					this.activity.getTitle()));
		}
			break;
		case R.id.share_facebook:
		{
			Activity host = this.activity;
			try {
				// An installed Facebook app gets its own page URI; otherwise the web address goes
				// to whatever handles it. Any exception, such as no matching activity, is
				// swallowed and nothing opens.
				String uri = !isPackageInstalled(host,
						"com.facebook.katana") ? "http://social.example/facebook"
						: "fb://page/1000000000000001";
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setData(Uri.parse(uri));
				host.startActivity(intent);
			} catch (Exception e) {
			}
		}
			break;
		case R.id.share_twitter:{
			Activity host = this.activity;
			
			try {
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setData(Uri.parse("http://social.example/twitter"));
				host.startActivity(intent);
			} catch (Exception e) {
			}
		}
			break;
		case R.id.email_contact:
		{
			// Failures here are only printed.
			try {
				Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
				mailIntent.setType("message/rfc822");
				mailIntent.setData(Uri.parse("mailto:"
						+ getString(R.string.contact_email)));
				startActivity(Intent.createChooser(mailIntent,
						getString(R.string.about_business)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The email case has no break and falls into here, which only breaks.
		default:
			break;
		}
	}

	/**
	 * A null or empty name gives false with no lookup. An unknown name throws
	 * NameNotFoundException, which leaves info null and the result false.
	 */
	private static boolean isPackageInstalled(Context context, String packageName) {
		boolean installed = false;
		if (!TextUtils.isEmpty(packageName)) {
			PackageInfo info = null;
			try {
				info = context.getPackageManager().getPackageInfo(packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
			}
			if (info != null) {
				installed = true;
			}
		}
		return installed;
	}

}
