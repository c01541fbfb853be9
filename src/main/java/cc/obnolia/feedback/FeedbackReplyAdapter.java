/*
 * Lists the replies of a feedback conversation as chat bubbles. Developer replies sit on the left
 * with one background and text colour, and every other reply sits on the right with another. Rows
 * are recycled through a ReplyViewHolder stored as the view tag, and every bind restyles the row
 * completely, so a reused row never keeps the other side's layout. The bubble width cap and margin
 * are converted from dp to pixels once, in the constructor.
 */
package cc.obnolia.feedback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.obnolia.R;
import cc.obnolia.StorageHelper;
import cc.obnolia.utils.DateFormatter;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;

/**
 * Adapter in conversition page, which is for show feedback replies
 */
public final class FeedbackReplyAdapter extends BaseAdapter {

	LayoutInflater inflater;
	Context context;
	/**
	 * Bubble width cap: 240 dp converted to pixels.
	 */
	int maxWidth = 0;
	int margin = 0;

	private Conversation conversation;

	public FeedbackReplyAdapter(Context context, Conversation conversation) {
		this.context = context;
		this.conversation = conversation;
		inflater = LayoutInflater.from(this.context);

		maxWidth = StorageHelper.dpToPx(context, 240.0f);
		margin = StorageHelper.dpToPx(context, 20.0f);
	}

	/**
	 * A null reply list counts as empty. getItem and getView read the list without that check, so
	 * they depend on the list only being asked for positions below this count.
	 */
	public int getCount() {
		if (conversation.getReplyList() == null) {
			return 0;
		}
		return conversation.getReplyList().size();
	}

	public Object getItem(int position) {
		return conversation.getReplyList().get(position);
	}

	/**
	 * The position serves as the id, so ids change whenever replies shift position.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View contentView, ViewGroup parent) {
		View view = null;
		ReplyViewHolder tag = null;
		// Inflating with a null parent ignores the root's layout params from XML. The bubble's
		// params are set explicitly below.
		if (contentView == null) {
			view = inflater.inflate(R.layout.feedback_item_reply, null);
			tag = new ReplyViewHolder(this);

			tag.dateView = (TextView) view
					.findViewById(R.id.umeng_fb_reply_date);
			tag.contentView = (TextView) view
					.findViewById(R.id.tvFeedbackReplyText);

			view.setTag(tag);
		} else {
			view = contentView;
			tag = (ReplyViewHolder) view.getTag();
		}

		Reply reply = conversation.getReplyList().get(position);
		// Fresh params on every bind, so a recycled right-aligned row does not keep that rule when
		// it is reused for a developer reply.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The reply's class picks the side: only DevReply goes left, and any other Reply type goes
		// right.
		if (reply instanceof DevReply) {
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.leftMargin = margin;

			tag.contentView.setMaxWidth(maxWidth);
			tag.contentView.setLayoutParams(params);
			tag.contentView
					.setBackgroundResource(R.drawable.umeng_fb_reply_left_bg);
			
			tag.contentView.setTextColor(context.getResources().getColor(R.color.ablack));
			
		} else {
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.rightMargin = margin;

			tag.contentView.setMaxWidth(maxWidth);
			tag.contentView.setLayoutParams(params);
			tag.contentView
					.setBackgroundResource(R.drawable.umeng_fb_reply_right_bg);
            
			tag.contentView.setTextColor(context.getResources().getColor(R.color.dark_grey));
		}
		
		// getDatetime() is read without a null check, so every reply must carry a date.
		tag.dateView.setText(DateFormatter.format2(reply.getDatetime()
				.getTime()));
		tag.contentView.setText(reply.getContent());
		//不能长按
		tag.contentView.setEnabled(false);

		return view;
	}

}
