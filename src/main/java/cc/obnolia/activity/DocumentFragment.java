/*
 * Shows the document page. onCreate() builds the view once and queries the media store for office
 * and PDF files to fill a cursor-backed list. It then posts two messages to DocumentHandler: the
 * first hides the list and the second calls refresh(). refresh() picks what to show: a list of the
 * service state's documents, a progress wheel, or an empty-tip text. The choice depends on whether
 * the service state exists, whether it has documents, and whether the local query found files. The
 * static hasDocFiles flag is shared by every instance, and the handler also clears it on a
 * cursor-adapter message. hideTipPage() closes the activity-level tip page and brings the player
 * controls back.
 */
package cc.obnolia.activity;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.obnolia.BeanCloudApplication;
import cc.obnolia.R;
import cc.obnolia.document.DocumentCursorAdapter;
import cc.obnolia.document.DocumentListAdapter;
import cc.obnolia.materialdesign.views.ProgressWheel;
import cc.obnolia.view.ObservableListView;

import com.tendcloud.tenddata.TCAgent;

/**
 * @description:　文档模块
 */
public final class DocumentFragment extends Fragment {
    /**
     * Shared by all instances because it is static. onCreate() sets it to true when the media
     * query returns at least one row. DocumentHandler clears it on a cursor-adapter message whose
     * arg1 is 0. refresh() reads it to decide between the progress wheel and the empty tip.
     */
    public static boolean hasDocFiles = false;
    Activity activity;
    LocalBroadcastManager localBroadcastManager;
    BeanCloudApplication app;
    ProgressWheel progress;

    ObservableListView listView;
    private TextView nullTip;

    private View rootView;
    private LinearLayout tipPage;
    private ListView docList;
    private DocumentCursorAdapter fileAdapter;
    DocumentListAdapter docAdapter;
    private final String pageName = "DocumentFragment";
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment. The
     * handler is also passed to DocumentCursorAdapter, so that adapter can post messages to it.
     */
    Handler handler = new DocumentHandler(this);

    public DocumentFragment() {
    }

    /**
     * Returns the view built in onCreate(); if it is still attached to an earlier parent, that parent is
     * emptied first, because a view can only have one parent.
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

        activity = getActivity();
        // Inflated against the pager for layout params only (attach is false); the view is added
        // when onCreateView() returns it.
        rootView = activity.getLayoutInflater().inflate(R.layout.fragment_document, (ViewGroup) getActivity().findViewById(R.id.vPager), false);
        app = (BeanCloudApplication) activity.getApplication();
        localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        progress = (ProgressWheel) rootView.findViewById(R.id.doc_progress);
        // Looked up in the activity's layout rather than in rootView, so the tip page sits outside
        // this fragment's own view.
        tipPage = (LinearLayout) activity.findViewById(R.id.doc_tip_page);
        ((LinearLayout) tipPage.findViewById(R.id.doc_back)).setOnClickListener(new DocumentBackClickListener(this));

        listView = (ObservableListView) rootView.findViewById(R.id.scroll);
        listView.setOnItemClickListener(new DocumentItemClickListener(this));

        nullTip = (TextView) rootView.findViewById(R.id.docment_null);
        docList = (ListView) rootView.findViewById(R.id.docment_lisenster);

        // The two messages are handled in the order they are sent. The list is therefore hidden
        // first, and refresh() runs on the later message. Neither message is handled before
        // onCreate() returns.
        Message message = handler.obtainMessage();
        message.what = DOC_MESSAGE_WHAT_REFRESH;
        handler.sendMessage(message);


        // The query and the adapter are only created when no adapter exists yet.
        if (fileAdapter == null) {
            String[] DOC_PROJECTION = {MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DATE_MODIFIED, MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns._ID};
            // The expression keeps the last four characters of the path; for example, "a.docx"
            // gives "docx" and "b.pdf" gives ".pdf". A row is kept when that suffix is in the
            // list, the file is larger than 1024 bytes and its bucket name does not start with a
            // dot.
            String DOC_SELECTION_NOTE = "substr(_data,-4,5) in ('.doc', 'docx', '.ppt','.xls', 'pptx', 'xlsx', '.pdf','.wps') and _size > 1024  and bucket_display_name  not like '.%'";

            // Sorted newest first by modification time.
            Cursor cursor = activity.getContentResolver().query(MediaStore.Files.getContentUri("external"), DOC_PROJECTION, DOC_SELECTION_NOTE, (String[]) null, "date_modified desc");
            fileAdapter = new DocumentCursorAdapter(activity, cursor, handler);
            docList.setAdapter(fileAdapter);

            // This code only ever sets the flag to true, so an empty query leaves an earlier true
            // value in place.
            if (cursor.getCount() > 0) {
                hasDocFiles = true;
            }
        }
        Message message1 = handler.obtainMessage();
        message1.what = DOC_MESSAGE_WHAT_ADAPTER_SET;
        handler.sendMessage(message1);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Page start and end are reported to the analytics agent under the fixed page name.
        TCAgent.onPageStart(activity, pageName);
    }

    @Override
    public final void onPause() {
        super.onPause();
        TCAgent.onPageEnd(activity, pageName);
    }

    /**
     * Message codes shared with DocumentHandler: REFRESH hides the list and ADAPTER_SET runs
     * refresh(). CURSOR_ADAPTER_SET with arg1 of 0 hides the wheel and clears hasDocFiles.
     */
    static final int DOC_MESSAGE_WHAT_REFRESH = 3000000;
    static final int DOC_MESSAGE_WHAT_ADAPTER_SET = 3000001;
    static final int DOC_MESSAGE_WHAT_CURSOR_ADAPTER_SET = 3000003;

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (fileAdapter != null) {
            // Hands the adapter a null cursor so it no longer holds the media query result.
            fileAdapter.changeCursor(null);
        }

    }

    /**
     * Takes one of three outcomes. With no service state, it shows the empty tip. With a service
     * state that has documents, it builds a new adapter over them and shows the list; three
     * documents give three rows. In all other cases it hides the list and shows the progress wheel
     * if local files were found, or the empty tip if none were.
     */
    public final void refresh() {
        if (app.getServiceState() == null) {
            progress.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            nullTip.setText(R.string.docment_null);
            nullTip.setVisibility(View.VISIBLE);
        } else {
            // A null document list and an empty one take the same branch.
            if (app.getServiceState().documents != null && app.getServiceState().documents.size() != 0) {
                Log.d("DocumentFragment", "refresh ----docAdapter-----size--" + app.getServiceState().documents.size());
                // A new adapter is built on every call; the old one is not updated.
                docAdapter = new DocumentListAdapter(activity, app.getServiceState().documents);
                listView.setAdapter(docAdapter);
                nullTip.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.GONE);
                if (hasDocFiles) {
                    progress.setVisibility(View.VISIBLE);
                } else {
                    progress.setVisibility(View.GONE);
                    nullTip.setText(R.string.docment_null);
                    nullTip.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Does nothing unless the tip page is visible. Otherwise it makes PlayerActivity's static
     * controls view visible again, hides the page and plays the grow_to_bottom animation on it.
     */
    public final void hideTipPage() {
        if (tipPage.getVisibility() == View.VISIBLE) {
            PlayerActivity.playerControls.setVisibility(View.VISIBLE);
            tipPage.setVisibility(View.GONE);
            tipPage.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.grow_to_bottom));
        }
    }
}
