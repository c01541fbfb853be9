/*
 * Shows the installed version name and wires a check-update view (hidden from the start), a rate
 * button and a share button to listener objects that each receive this activity. postMessage
 * passes text to ShowMessageRunnable on the UI thread, and the handler hands its messages to
 * AboutMessageCallback, which also holds this activity. onResume and onPause bracket the page for
 * the analytics agent.
 */
package cc.obnolia.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.obnolia.LayoutUtils;
import cc.obnolia.R;
import cc.obnolia.widget.MessageDialog;

import com.tendcloud.tenddata.TCAgent;

/**
 * 
 * 关于我们
 * 
 */
public class AboutActivity extends MatchActionBarFragment {
	private TextView versionText;
	private PackageInfo packageInfo;
	private TextView checkUpdateView;
	private Button shareButton;
	private Button rateButton;
	ProgressBar progressBar;
	Context context;
	MessageDialog dialog;
	
	String pendingText = "";
	boolean loading = false;

	Handler handler = new Handler(new AboutMessageCallback(this));

	
	public final void postMessage(final String text) {
		// Callable from any thread: runOnUiThread runs the runnable at once when already on the UI
		// thread and queues it otherwise.
		runOnUiThread(new ShowMessageRunnable(this, text));
	}
	


	@Override
	public void finish() {
		super.finish();
		// The transition override applies only when called right after finish, so the screen
		// slides out left to right.
		overridePendingTransition(R.anim.in_left_right, R.anim.out_left_right);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		context = this;
		getActionBar().setDisplayHomeAsUpEnabled(true);
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			new StringBuilder("NameNotFoundException=").append(e);
		}
		progressBar = (ProgressBar) findViewById(R.id._progressBar);
		versionText = (TextView) findViewById(R.id.about_version);
		versionText.setText(packageInfo.versionName);

		checkUpdateView = (TextView) findViewById(R.id.check_update);
		checkUpdateView.setOnClickListener(new CheckUpdateListener(this));
		// The click listener is attached before hiding, so making the view visible later is enough
		// to enable update checks.
		checkUpdateView.setVisibility(View.GONE);
		
		rateButton = (Button) findViewById(R.id.rate_on_gp);
		if(LayoutUtils.hasNavigationBar()){
			// With a navigation bar, the button gets 30dp of right padding converted to pixels;
			// setPadding also resets the other three sides to 0.
			rateButton.setPadding(0, 0, LayoutUtils.dpToPx(context, 30.0F), 0);
		}
		rateButton.setOnClickListener(new RateOnPlayListener(this));
		
		shareButton = (Button) findViewById(R.id.share_btn);
		shareButton.setOnClickListener(new ShareClickListener(this));

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPageEnd(context, "AboutActivity");
		TCAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onPageStart(context, "AboutActivity");
		TCAgent.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
