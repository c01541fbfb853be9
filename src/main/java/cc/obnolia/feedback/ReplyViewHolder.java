/*
 * Row tag holding the date and bubble views, so getView can skip view lookups on recycled rows.
 */
package cc.obnolia.feedback;

import android.widget.TextView;

final class ReplyViewHolder {
    TextView dateView;
    TextView contentView;
    final FeedbackReplyAdapter adapter;

	ReplyViewHolder(FeedbackReplyAdapter source) {
		adapter = source;
	}
}
