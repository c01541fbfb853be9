package cn.quavilix.phone;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.fb.FeedbackAgent;

/**
 * 关于应用
 */
public class AboutActivity extends Activity {
	/**
	 * The version text stays as laid out in the layout file if the package lookup fails.
	 */
	private TextView versionText;
	ImageView logoImage;
	private Button feedbackButton;
	private Button contactButton;
	FeedbackAgent feedbackAgent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		
		/**
		 * 意见反馈
		 */
		feedbackAgent = new FeedbackAgent(this);

		versionText = ((TextView) findViewById(R.id.version_text));
		logoImage = ((ImageView) findViewById(R.id.logo_image));
		try {
			String pkName = this.getPackageName();
			String versionName = this.getPackageManager().getPackageInfo(pkName, 0).versionName;
			versionText.setText(versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		feedbackButton = (Button) findViewById(R.id.feedback_button);
		feedbackButton.setOnClickListener(new FeedbackClickListener(this));

		contactButton = (Button) findViewById(R.id.contact_button);
		contactButton.setOnClickListener(new ContactClickListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, not just the first open, so replies that arrived while the
		// screen was in the background are fetched when the user comes back.
		feedbackAgent.getDefaultConversation().sync(new FeedbackSyncCallback(this));
	}

}
