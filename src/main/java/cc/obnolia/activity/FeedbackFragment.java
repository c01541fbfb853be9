/*
 * Drawer page for user feedback. onCreate() inflates the layout once and gets the default
 * Conversation. It shows the conversation's replies through FeedbackReplyAdapter, connects the
 * send button to FeedbackSendClickListener and starts a sync. FeedbackSyncListener copies this
 * fragment's adapter, empty tip and list, and updates them after a sync. onResume() only switches
 * to the empty tip when the conversation has no replies.
 */
package cc.obnolia.activity;

import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cc.obnolia.BeanCloudApplication;
import cc.obnolia.R;
import cc.obnolia.feedback.FeedbackReplyAdapter;

import com.tendcloud.tenddata.TCAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;

/**
 * @description:　意见反馈
 */
public class FeedbackFragment extends DrawerFragment {
    LocalBroadcastManager localBroadcastManager;
    private View rootView;
    EditText inputText;
    ListView replyList;
    FeedbackReplyAdapter adapter;
    Conversation conversation;
    TextView nullTip;
    /**
     * Simple class name, used as the page label for the analytics start and end calls.
     */
    private final String pageName = FeedbackFragment.class.getSimpleName();

    ActionBarActivity activity;

    public FeedbackFragment() {
    }

    /**
     * Reuses the view built in onCreate(), first detaching it from any old parent so it can be attached
     * again.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeAllViewsInLayout();
        }
        return rootView;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (ActionBarActivity) getActivity();

        ViewGroup container;
        // Inflates against main_frame when either static flag is set and against connect_frame
        // otherwise. Because attach is false, the container only supplies layout params.
        if (BeanCloudApplication.hasActiveActionMode || BeanCloudApplication.enabled) {
            container = (ViewGroup) activity.findViewById(R.id.main_frame);
        } else {
            container = (ViewGroup) activity.findViewById(R.id.connect_frame);
        }
        rootView = activity.getLayoutInflater().inflate(R.layout.fragment_feedback, container, false);
        // 获取用户的唯一的Conversation
        FeedbackAgent agent = new FeedbackAgent(activity);
        conversation = agent.getDefaultConversation();

        localBroadcastManager = LocalBroadcastManager.getInstance(activity);

        nullTip = (TextView) rootView.findViewById(R.id.feedback_null);
        replyList = (ListView) rootView.findViewById(R.id.tvFeedbackList);
        // 接收开发者回复
        adapter = new FeedbackReplyAdapter(activity, conversation);
        replyList.setAdapter(adapter);

        inputText = (EditText) rootView.findViewById(R.id.etFeedbackText);

        Button sendButton = (Button) rootView.findViewById(R.id.btnFeedbackSend);

        // The listener copies inputText, conversation, localBroadcastManager and activity. Its own
        // FeedbackSyncListener copies adapter, nullTip and replyList. All of these fields must
        // therefore be assigned before this line.
        sendButton.setOnClickListener(new FeedbackSendClickListener(this));

        // The sync starts while the fragment is still being created, and its results arrive
        // through FeedbackSyncListener.
        syncConversation();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The drawer is set up again on every resume, using this page's title string.
        setupDrawer(activity, rootView, R.string.menu_feedback);
        TCAgent.onPageStart(activity, pageName);
        TCAgent.onResume(activity);

        // This block only switches to the empty tip. Switching back to the list happens in
        // FeedbackSyncListener after a sync returns replies.
        if (conversation.getReplyList().size() == 0) {
            nullTip.setVisibility(View.VISIBLE);
            replyList.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        TCAgent.onPageEnd(activity, pageName);
        TCAgent.onPause(activity);
    }


    /**
     * Builds a new sync listener from the current field values on each call.
     */
    final void syncConversation() {
        Conversation.SyncListener syncListener = new FeedbackSyncListener(this);
        conversation.sync(syncListener);
    }

}
