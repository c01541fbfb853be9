package cc.obnolia.pdf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.obnolia.R;
import cc.obnolia.StorageHelper;
import cc.obnolia.bitmapfun.ui.PushPanelListener;
import cc.obnolia.bitmapfun.ui.PushTask;
import cc.obnolia.pdf.RDK.RDKPDFViewCtrl;
import cc.obnolia.service.ChannelUtils;
import cc.obnolia.service.ServiceMessage;

import com.flurry.android.FlurryAgent;
import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.PDFLibrary;
import com.zaltero.gsdk.pdf.PDFDocument;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.pdf.PDFTextSelection;
import com.tendcloud.tenddata.TCAgent;

public class ZalteroRDK2Activity extends Activity implements PushPanelListener {

	private final String tag = ZalteroRDK2Activity.class.getSimpleName();

	static {
		// Runs once when the class loads, so the native library is ready before onCreate builds a
		// PDFLibrary.
		System.loadLibrary("fsdk_android");
	}

	/**
	 * view control which controls displaying and interacting
	 */
	private RDKPDFViewCtrl viewCtrl;

	private static String licenseKey = "YOUR_ZALTERO_LICENSE_SN";
	private static String licenseData = "YOUR_ZALTERO_LICENSE_KEY";
	private PDFLibrary library = null;
	private PDFDocument document = null;
	private PDFPage currentPage = null;
	private PDFTextSelection textSelection = null;

	String filePath;
	private PushTask pushTask;
	LocalBroadcastManager localBroadcastManager;
	LinearLayout panel;
	/**
	 * Static, so the flag is shared by every instance of this activity.
	 */
	public static boolean panelShown = false;
	private final int animDuration = 300;

	private void startPushTask() {
		// Only one push task runs at a time: the previous one is cancelled before a new one
		// starts.
		if (pushTask != null) {
			pushTask.cancel();
		}
		pushTask = new PushTask(this);
		new Thread(pushTask).start();
	}

	@Override
	public final void onPushComplete() {
		setPanelVisible(false);
		pushTask = null;
	}

	public final void sendCoordinates(int x, int y) {
		// The same message code is used for the exit sync sent in onDestroy.
		ServiceMessage msg = new ServiceMessage(-1325400059,
				ChannelUtils.syncCoordinates(String.valueOf(x),
						String.valueOf(y)));
		sendMessage(msg);
	}

	public final void sendMessage(ServiceMessage msg) {
		Intent intent = new Intent("cn.beancloud.channel.services");
		intent.putExtra("type", msg);
		localBroadcastManager.sendBroadcast(intent);
	}

	public final void setPanelVisible(boolean show) {
		if (show) {
			panelShown = true;
			// Slides up from one panel height below its place (1f of its own height) to its
			// resting position; hiding runs the reverse.
			TranslateAnimation translateAnimation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
					0, Animation.RELATIVE_TO_SELF, 1f,
					Animation.RELATIVE_TO_SELF, 0);
			translateAnimation.setDuration(animDuration);
			panel.startAnimation(translateAnimation);
			panel.setVisibility(View.VISIBLE);
			startPushTask();
		} else {
			panelShown = false;
			TranslateAnimation translateAnimation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
					0, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 1f);
			translateAnimation.setDuration(animDuration);
			panel.startAnimation(translateAnimation);
			panel.setVisibility(View.GONE);
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Both orientations refresh the layout; any other orientation value changes nothing.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			viewCtrl.refreshLayout();
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			viewCtrl.refreshLayout();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		library = new PDFLibrary();
		try {
			// 30 * 1024 * 1024 = 31,457,280 bytes. Initialize and unlock come before any document
			// is opened below.
			library.initialize(30 * 1024 * 1024, true);
			library.unlock(licenseKey, licenseData);
		} catch (PDFException e) {
			e.printStackTrace();
			finish();
			return;
		}
		Intent intent = getIntent();
		filePath = intent.getStringExtra("fileDir");
		// The "fileDir" extra takes priority; the intent's data URI path is used only when that
		// extra is null or empty.
		if (filePath == null || filePath.length() == 0) {
			Uri path = intent.getData();
			if (path == null) {
				finish();
				return;
			}
			filePath = path.getPath();
		}
		viewCtrl = new RDKPDFViewCtrl(this);
		viewCtrl.initialize();
		try {
			viewCtrl.openDocument(filePath);
		} catch (PDFException e) {
			e.printStackTrace();
			Toast.makeText(this, "Open PDFDocument failed!!!",
					Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		viewCtrl.showDocument();
		viewCtrl.getController().setActivity(this);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Must stay before setContentView below, since Android rejects window features requested
		// after content is set.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		RelativeLayout relativeLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams textLayout = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// -1 is RelativeLayout.TRUE, which turns the rule on.
		textLayout.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		RelativeLayout.LayoutParams panelLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				StorageHelper.dpToPx(this, 60));
		panel = new LinearLayout(this);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setGravity(Gravity.CENTER);
		panel.setBackgroundResource(R.color.btn_pressed);
		panelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		panel.setLayoutParams(panelLayoutParams);

		TextView textview = new TextView(this);
		textview.setText(R.string.push_to_pc);
		textview.setTextSize(18f);
		textview.setTextColor(Color.WHITE);
		textview.setLayoutParams(textLayout);

		panel.addView(textview);
		relativeLayout.addView(viewCtrl, textLayout);
		relativeLayout.addView(panel);
		this.setContentView(relativeLayout);
		panel.setOnClickListener(new PanelClickListener(this));
		// A push starts as soon as the document opens; onPushComplete hides the panel and clears
		// the task.
		startPushTask();
	}

	@Override
	protected void onDestroy() {
		TCAgent.onEvent(this, "PDFBack");
		// The exit message goes out before teardown, while the broadcast manager is still usable.
		sendMessage(new ServiceMessage(-1325400059,
				ChannelUtils.syncExit()));
		// Release order is selection, page, document, then library, so nothing outlives the
		// library it depends on.
		if (viewCtrl != null) {
			viewCtrl.closeDocument();
		}
		if (textSelection != null) {
			try {
				textSelection.release();
			} catch (PDFException e) {
				e.printStackTrace();
			}
		}
		if (currentPage != null) {
			try {
				document.closePage(currentPage);
			} catch (PDFException e) {
				e.printStackTrace();
			}
		}
		if (document != null) {
			try {
				document.close();
			} catch (PDFException e) {
				e.printStackTrace();
			}
		}
		library.destory();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this, tag);
		TCAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onPageStart(this, tag);
		TCAgent.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onPageView();
		FlurryAgent.setLogEnabled(false);
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
