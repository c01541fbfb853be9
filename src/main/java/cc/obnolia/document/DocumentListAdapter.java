/*
 * Shows a list of DocumentInfo items as rows, reusing row views through a DocumentViewHolder kept
 * in each row's tag. For each row, getView fills in the name, formatted size and time, an icon
 * chosen from the path's extension, and a badge for files modified after
 * PlayerActivity.createdTime. getView also strips the "/ts" plus timestamp prefix from the item's
 * path in place, so the caller's DocumentInfo objects are changed by being displayed. The scroll
 * callbacks do nothing.
 */
package cc.obnolia.document;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.obnolia.R;
import cc.obnolia.activity.PlayerActivity;
import cc.obnolia.utils.FileUtils2;

import java.util.ArrayList;
import java.util.List;

public final class DocumentListAdapter extends BaseAdapter implements AbsListView.OnScrollListener, AbsListView.RecyclerListener
{
    /**
     * Items must all be DocumentInfo, or getDocumentItem's cast throws. Checked gets one false per
     * item here and is never resized by this class.
     */
    public DocumentListAdapter(Context c, List items)
    {
        context = c;
        this.items = items;
        checked = new ArrayList();

        for (int i = 0; i < items.size(); i++)
            checked.add(Boolean.valueOf(false));

        inflater = LayoutInflater.from(context);
    }

    private DocumentInfo getDocumentItem(int index)
    {
        return (DocumentInfo)items.get(index);
    }

    @Override
    public final int getCount()
    {
        return items.size();
    }

    public final Object getItem(int pos)
    {
        return getDocumentItem(pos);
    }

    public final long getItemId(int pos)
    {
        // The id is the position itself, so it follows the row's place in the list, not the file.
        return (long)pos;
    }

    public final View getView(int pos, View convertView, ViewGroup parent)
    {
        DocumentViewHolder holder;
        if (convertView == null)
        {
            holder = new DocumentViewHolder();
            // A null parent means the layout's root layout params are not applied on inflate.
            convertView = inflater.inflate(R.layout.document_list_item, null);
            holder.icon = (ImageView)convertView.findViewById(R.id.document_icon);
            holder.nameView = (TextView)convertView.findViewById(R.id.document_name);
            holder.sizeView = (TextView)convertView.findViewById(R.id.document_size);
            holder.modifyView = (TextView)convertView.findViewById(R.id.document_modify);
            holder.newBadge = (TextView)convertView.findViewById(R.id.is_doc_new);
            convertView.setTag(holder);
        }
        else
        {
            // Reused rows already carry the holder that was set as the tag when they were first
            // inflated.
            holder = (DocumentViewHolder)convertView.getTag();
        }
        DocumentInfo doc = getDocumentItem(pos);
        // 去掉 "/ts" + 修改时间 的前缀，还原实际路径
        if (doc.path.startsWith("/ts"))
        {
            doc.path = doc.path.substring(doc.path.indexOf("/", 1));
        }
        holder.path = doc.path;

        holder.name = doc.name;
        holder.size = doc.size;

        holder.nameView.setText(doc.name);
        holder.sizeView.setText(Formatter.formatFileSize(context, doc.size));
        holder.modifyView.setText(FileUtils2.formatTime(doc.modified));

        ImageView iconView = holder.icon;

        String resId = holder.path;
        int iconId;

        // The do/while(false) lets each branch break straight to setImageResource once an icon is
        // picked.
        do
        {
             if (TextUtils.isEmpty(resId))
            {
                iconId = R.drawable.ic_history_other_documenr;
                break;
            }

            // The dot is searched in the whole path, so "/sdcard/v1.2/readme" yields the extension
            // "2/readme" and falls through to the generic icon.
            int last = resId.lastIndexOf(".");
            if (last < 0 || last >= resId.length())
            {
                iconId = R.drawable.ic_history_other_documenr;
                break;
            }
            else
            {
                String ext = resId.substring(last+1);
	            // Prefix matches, so "docx", "xlsx" and "pptx" get the same icons as their short
	            // forms. The test is case-sensitive, so "A.PDF" gets the generic icon.
	            if (ext.startsWith("doc"))
	            {
	                iconId = R.drawable.ic_file_word;
	            }
	            else  if (ext.startsWith("xls"))
	            {
	                iconId = R.drawable.ic_file_excel;
	            }
	            else if (ext.startsWith("ppt"))
	            {
	                iconId = R.drawable.ic_file_ppt;
	            }
	            else if (ext.startsWith("pdf"))
	            {
	                iconId = R.drawable.ic_file_pdf;
	            }
	            else if (ext.startsWith("wps"))
	            {
	                iconId = R.drawable.ic_file_word;
	            }
	            else
	            {
	                iconId = R.drawable.ic_history_other_documenr;
	            }
                break;
            }
        }
        while (false);
        iconView.setImageResource(iconId);

        // Both branches set visibility, because a recycled row would otherwise keep the badge
        // state from the item it showed before.
        if (doc.modified > PlayerActivity.createdTime)
        {
            holder.newBadge.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.newBadge.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Takes the scrapped row's holder out of recycledViews, found through the tag that getView
     * set.
     */
    public final void onMovedToScrapHeap(View view)
    {
        if (view != null)
        {
            DocumentViewHolder holder = (DocumentViewHolder)view.getTag();
            recycledViews.remove(holder);
        }
    }

    public final void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    Context context;
    /**
     * One Boolean per item, all false at construction.
     */
    public List checked;
    private List items;
    private LayoutInflater inflater;
    private ArrayList recycledViews = new ArrayList();
}
