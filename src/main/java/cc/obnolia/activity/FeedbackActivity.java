/*
 * Feedback screen: onCreate takes the default conversation from the feedback agent, shows its
 * replies in a list through FeedbackReplyAdapter, wires the send button to
 * FeedbackSendClickListener and starts a sync. syncConversation is package-visible and can be
 * called again; each call builds a new listener. onResume and onPause bracket the page for the
 * analytics agent under the class's simple name.
 */
package cc.obnolia.activity;

import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cc.obnolia.R;
import cc.obnolia.feedback.FeedbackReplyAdapter;

import com.tendcloud.tenddata.TCAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;

public class FeedbackActivity extends MatchActionBarFragment {

	Conversation conversation;
	private FeedbackAgent feedbackAgent;
	ListView listView;
    TextView emptyView;
	FeedbackReplyAdapter feedbackAdapter;
	EditText feedbackEditText;
	LocalBroadcastManager localBroadcastManager;
	private Button sendButton;
    /**
     * One name feeds both page start and page end, so the agent can pair them.
     */
    private final String activityName = FeedbackActivity.class.getSimpleName();

	/**
	 * The result is handled by FeedbackSyncListener, which holds this activity.
	 */
	final void syncConversation(){
		conversation.sync(new FeedbackSyncListener(this));
	}

	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.in_left_right, R.anim.out_left_right);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		feedbackAgent = new FeedbackAgent(this);
		// The conversation must exist before the adapter is built and before the first sync, since
		// both use it.
		conversation = feedbackAgent.getDefaultConversation();
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		emptyView = (TextView) findViewById(R.id.feedback_null);
		listView = (ListView) findViewById(R.id.tvFeedbackList);
		feedbackAdapter = new FeedbackReplyAdapter(this,conversation);
		listView.setAdapter(feedbackAdapter);

		feedbackEditText = (EditText) findViewById(R.id.etFeedbackText);
		sendButton = (Button) findViewById(R.id.btnFeedbackSend);
		sendButton.setOnClickListener(new FeedbackSendClickListener(this));
		// onResume runs after onCreate, so its empty check sees the reply list as it stands when
		// onResume runs.
		syncConversation();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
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
	public void onPause() {
		super.onPause();
        TCAgent.onPageEnd(this, activityName);
        TCAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
        TCAgent.onPageStart(this, activityName);
        TCAgent.onResume(this);
        // The empty view is shown only here; FeedbackSyncListener restores the list once replies
        // arrive.
        if (conversation.getReplyList().size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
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
