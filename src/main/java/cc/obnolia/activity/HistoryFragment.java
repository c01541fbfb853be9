/*
 * Shows the transfer history as a swipe-to-delete list grouped under date headers, and keeps it
 * current from service messages. Loaded HistoryItems live in records. rebuildList turns them into
 * displayItems, a shared list of date strings and items that the adapter, the swipe listener and
 * removeRecord all index into. onCreate must run first because it builds rootView, listView and
 * photoLoader, which onCreateView, onResume and onMessage rely on. Tapping a record either opens
 * its file or starts an install.
 */
package cc.obnolia.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cc.obnolia.BeanCloudApplication;
import cc.obnolia.R;
import cc.obnolia.StorageHelper;
import cc.obnolia.apps.AppUtils;
import cc.obnolia.history.HistoryAdapter;
import cc.obnolia.history.HistoryItem;
import cc.obnolia.history.HistoryUtil;
import cc.obnolia.photo.PhotoLoader;
import cc.obnolia.photo.swipemenulistview.SwipeMenuListView;
import cc.obnolia.service.ChannelBroadcastReceiver;
import cc.obnolia.service.MessageListener;
import cc.obnolia.service.ServiceMessage;
import cc.obnolia.utils.FileOpener;
import cc.obnolia.utils.FileUtils2;
import cc.obnolia.utils.RootUtils;
import cc.obnolia.view.ConfirmDialogBuilder;

import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class HistoryFragment extends DrawerFragment implements MessageListener{
	private final String TAG = "HistoryFragment";
	/**
	 * Source HistoryItems in load and arrival order; rebuildList reads them, while onMessage and
	 * removeRecord change them.
	 */
	List records = new ArrayList();
	/**
	 * Flattened adapter rows: a date String before each group, followed by its HistoryItems, so
	 * position-based callbacks index straight into this list.
	 */
	public List displayItems = new ArrayList();
	BeanCloudApplication application;
	/**
	 * Result of the last HistoryUtil.loadHistory call; only its size is used here, to decide on
	 * the resend prompt.
	 */
	List pendingRecords = null;
	/**
	 * When true, the next rebuildList creates a new adapter instead of notifying the old one;
	 * onCreate sets it so the first build attaches one.
	 */
	public boolean needRefresh = false;
	HistoryAdapter historyAdapter;
	SwipeMenuListView listView;
	private PhotoLoader photoLoader;

	private TextView emptyView;
	ChannelBroadcastReceiver channelReceiver;
	/**
	 * Passed to the adapter and the root install path; this class also posts empty messages 3 and
	 * 100002 to it.
	 */
	Handler handler = new ResultHandler(this);

	private View rootView;
	/**
	 * Built on the first out-of-space error and reused, so repeated errors do not stack dialogs.
	 */
	ConfirmDialogBuilder spaceDialog = null;
	ActionBarActivity activity;
	/**
	 * Set only in the -1325400061 branch when a record with the same path is replaced, and reset
	 * after each such message.
	 */
	private boolean recordUpdated = false;
	/**
	 * Set whenever the APK goes to the system installer instead of the root install path.
	 */
	boolean uploading = false;

	/**
	 * Builds the whole view once here rather than in onCreateView, so the same rootView is reused
	 * each time the fragment is attached.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		this.activity = ((ActionBarActivity) getActivity());

		needRefresh = true;
		ViewGroup container;
		// The chosen container depends on app-wide flags and only supplies layout params, since
		// attachToRoot is false.
		if (!BeanCloudApplication.hasActiveActionMode && !BeanCloudApplication.enabled) {
			container = (ViewGroup) this.activity.findViewById(R.id.connect_frame);
		}else {
			container = (ViewGroup) this.activity.findViewById(R.id.main_frame);
		}
		rootView = this.activity.getLayoutInflater().inflate(R.layout.fragment_history, container, false);
		application = (BeanCloudApplication) this.activity.getApplication();
		// Paired with unregister in onDestroy; messages for this fragment arrive in onMessage.
		channelReceiver = new ChannelBroadcastReceiver(this.activity, this);
		listView = (SwipeMenuListView) rootView.findViewById(R.id.historyListview);
		HistoryMenuCreator creator = new HistoryMenuCreator(this);

		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(new HistorySwipeListener(this));
		listView.setOnItemClickListener(new ItemClickListener(this));
		emptyView = ((TextView) rootView.findViewById(R.id.history_null));
		// Thumbnails are square, 104 dp per side converted to pixels.
		int size = StorageHelper.dpToPx(this.activity, 104.0F);
		photoLoader = new PhotoLoader(this.activity);
		photoLoader.setThumbSize(size, size);

	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.history_actionbar_menu: 
			// With no rows, returning false skips both the confirm dialog and the superclass call.
			if (historyAdapter.getCount()==0) {
				return false;
			}
			ConfirmDialogBuilder message = new ConfirmDialogBuilder(activity)
					.setTitleResId(R.string.clear_record)
					.setMessageResId(R.string.clear_record_tips)
					.setButtons(R.string.item_delete, R.string.cancel_operation, new ClearClickListener(this));
			message.show();
			break;
		}

		// Also reached after the dialog is shown, so the item still goes to the superclass.
		return super.onOptionsItemSelected(item);
	}

	private void refreshRecords(boolean showDialog)
	{
		this.pendingRecords = HistoryUtil.loadHistory(this.activity, this.records);
		// The prompt is skipped for message-driven refreshes (showDialog false), while an action
		// mode is active, and on a finishing activity.
		if ((this.pendingRecords.size() > 0) && (showDialog) && (!BeanCloudApplication.hasActiveActionMode) && (!this.activity.isFinishing()))
		{
			ConfirmDialogBuilder dialogBuilder = new ConfirmDialogBuilder(this.activity);
			dialogBuilder.setTitleResId(R.string.not_finish_work).setMessageResId(R.string.not_finish_content).setButtons(R.string.sure_operation, R.string.cancel_operation, new SendAllDialogListener(this));
			dialogBuilder.show();
		}
		rebuildList();
	}

	// Groups the records by date: each new date is inserted as a header string before its records.
	final void rebuildList() {
		String lastTimes = "";
		displayItems.clear();
		int count = 0;
		for (int i = 0; i < records.size(); ++i) {
			HistoryItem currentHistory = (HistoryItem) records.get(i);
			String curTime = FileUtils2.formatDate(currentHistory.date, "yyyy-MM-dd");

			// Example: three records on days A, A, B give displayItems [A, r1, r2, B, r3], with
			// group indexes 1, 1, 2.
			if (!lastTimes.equalsIgnoreCase(curTime)) {
				++count;
				currentHistory.setDateLabel(curTime);
				displayItems.add(curTime);
				lastTimes = curTime;
			} else {
				currentHistory.setDateLabel(lastTimes);
			}

			currentHistory.setGroupIndex(count);
			displayItems.add(currentHistory);
		}

		// A new adapter is made when needRefresh is set or none exists yet; otherwise the existing
		// adapter is only notified of the change.
		if (needRefresh) {
			needRefresh = false;
			historyAdapter = new HistoryAdapter(photoLoader, activity, displayItems, handler);
			listView.setAdapter(historyAdapter);
			// The adapter also serves as the list's scroll listener.
			listView.setOnScrollListener(historyAdapter);
		} else {
			if (historyAdapter == null) {
				historyAdapter = new HistoryAdapter(photoLoader, activity, displayItems, handler);
				listView.setAdapter(historyAdapter);
				listView.setOnScrollListener(historyAdapter);
			} else {
				historyAdapter.notifyDataSetChanged();
			}
		}


		// Shows either the list or the empty text, depending on the adapter's row count.
		if (historyAdapter.getCount() == 0) {
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.history_menu, menu);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView is built once in onCreate, so a parent left over from an earlier attach is
		// emptied first; Android refuses to add a view that already has a parent.
		ViewGroup parent = (ViewGroup) this.rootView.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
		return this.rootView;
	}

	// Installs silently through root when available, otherwise hands the APK to the system installer.
	private void startTransfer(HistoryItem record) {
		if(RootUtils.hasSuBinary()){
			// A cached root grant skips the checkRoot probe; root installs report back through
			// handler.
			if (RootUtils.isRootCached(activity)) {
				RootUtils.installApkAsync(activity, record, handler);
			}else{
				if (RootUtils.checkRoot(activity)) {
					RootUtils.installApkAsync(activity, record, handler);
				} else {
					uploading = true;
					AppUtils.installApk(activity, record.path);
				}
			}
		}else {
			uploading = true;
			AppUtils.installApk(activity, record.path);
		}
	}

	/**
	 * An empty path shows a toast. Records of type -1073217528 go to startTransfer only if their
	 * file exists. Other types are passed to FileOpener without an existence check.
	 */
	public final void openRecord(HistoryItem currentHistory) {
		int status = currentHistory.type;
		String filePath = currentHistory.path;

		if (TextUtils.isEmpty(filePath)) {
			Toast.makeText(activity, R.string.file_not_found, Toast.LENGTH_SHORT).show();
			return;
		}
		if (status == -1073217528) {
			File mFile = new File(filePath);
			if(mFile.exists()){
				startTransfer(currentHistory);
			}else{
				Toast.makeText(activity, R.string.file_not_found, Toast.LENGTH_SHORT).show();
				return;
			}
		}else{
			FileOpener.open(activity, new File(filePath));
		}
	}

	/**
	 * Dispatches on the message type; each payload is a String parsed into a HistoryItem.
	 */
	@Override
	public final void onMessage(ServiceMessage message) {
		HistoryItem currentHistory;
		if (message != null) {
			switch (message.getType()) {
			// Appends the new record and reloads the list without the resend prompt.
			case -1610350591:
				currentHistory = HistoryItem.parse((String) message.getPayload());
				if (currentHistory != null) {
					Log.d(TAG, "SendHistory:"+currentHistory.toString() + "---SendHistory history=" + currentHistory.size);
					this.records.add(currentHistory);
				}
				refreshRecords(false);
				break;
			case -1325400062:

				currentHistory = HistoryItem.parse((String) message.getPayload());
				Log.d(TAG, "DOWNLOADED:"+currentHistory.toString() + "---DOWNLOADED history=" + currentHistory.size);
				// For these two types only the matching row is patched in place; other types clear
				// the thumbnail cache and reload the whole list.
				if ((currentHistory.type == -1073217534) || (currentHistory.type == -1073217535))
				{
					if (this.historyAdapter != null) {
						this.historyAdapter.updateItem(currentHistory);
					}
				}
				else {
					this.photoLoader.clearCache();
					refreshRecords(false);
				}
				// loginChecked is cleared for every finished record, and only type -1073217536
				// below can set it again.
				BeanCloudApplication.loginChecked = false;
				switch (currentHistory.type) {
				case -1073217528:
					startTransfer(currentHistory);
					break;

				case -1073217536:
					// Ends true only if no record of type -1073217536 with status 0, direction 1
					// and a date after PlayerActivity.createdTime remains, and the current size is
					// not between 1 and 51199. Example: a size of 40000 keeps it false even when
					// no record matches.
					boolean notDownloadAll = true;
					for (int j = 0; j < this.records.size(); j++) {
						if (((HistoryItem) this.records.get(j)).type == -1073217536&&
								((HistoryItem) this.records.get(j)).status == 0 &&
								((HistoryItem) this.records.get(j)).direction == 1 &&
								((HistoryItem) this.records.get(j)).date > PlayerActivity.createdTime) {

							Log.d("imageUpload", j+"---path="+((HistoryItem) this.records.get(j)).path+"---updateHistory status:" + ((HistoryItem) this.records.get(j)).status+"--size="+((HistoryItem) this.records.get(j)).size);
							notDownloadAll = false;
							break;
						}
					}
					if (currentHistory.size > 0&&currentHistory.size<51200) {
						notDownloadAll = false;
					}
					Log.d("imageUpload", currentHistory.path+"--updateHistory notDownloadAll:" + notDownloadAll);
					BeanCloudApplication.loginChecked = notDownloadAll;
					break;
					default:
						break;
				}
				break;


			case -1325400061:
				currentHistory = HistoryItem.parse((String) message
						.getPayload());
				// Matching is by path. The first record with the same path is replaced and only
				// its row is patched through updateItem, while an empty records list gets the item
				// appended and a full reload.
				if (this.records.size() != 0) {
					for (int i = 0; i < this.records.size(); i++) {
						if (currentHistory.path.equals(((HistoryItem) this.records.get(i)).path)) {
							this.recordUpdated = true;
							this.records.set(i, currentHistory);
							break;
						}
					}
				} else
					this.records.add(currentHistory);
				if (!this.recordUpdated) {
					refreshRecords(false);
					this.handler.sendEmptyMessage(100002);
				} else {
					this.historyAdapter.updateItem(currentHistory);
				}
				this.recordUpdated = false;
				break;

			// Range updates are only handed to HistoryUtil; the list is not refreshed.
			case -1325400048:
				HistoryItem record = HistoryItem.parse((String) message
						.getPayload());
				HistoryUtil.updateRanges(this.activity, record);
				break;

			case -1325400047:
				HistoryItem currentHistory2 = HistoryItem.parse((String) message.getPayload());
				Log.d(TAG, "DOWNLOADERROR_HISTORY:"+currentHistory2.toString() + "---status=" + currentHistory2.status);
				if (!TextUtils.isEmpty(currentHistory2.name)) {
					// Only errors that carry a name and have isRanges equal to -1 raise the
					// out-of-space dialog; other download errors are just logged.
					if (currentHistory2.isRanges == -1) {
						if (this.spaceDialog == null) {
							spaceDialog = new ConfirmDialogBuilder(this.activity).
									setTitleResId(R.string.no_space).setMessageResId(R.string.no_space_left).
									setButtons(R.string.know_it, -1, new NoOpDialogListener(this));
						}
						// Keeps a single copy of the dialog on screen at a time.
						if (!spaceDialog.isShowing()) {
							spaceDialog.show();
						}
					}
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	public final void onStart() {
		super.onStart();
	}

	@Override
	public final void onResume() {
		super.onResume();
		// The drawer is set up and history reloaded on every resume; this is the only caller that
		// allows the resend prompt.
		setupDrawer(this.activity, this.rootView, R.string.menu_record);
		this.photoLoader.resume();
		// Analytics page tracking starts here and ends in onPause.
		TCAgent.onPageStart(this.activity, TAG);
		TCAgent.onResume(this.activity);
		refreshRecords(true);
	}

	@Override
	public final void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this.activity, TAG);
		TCAgent.onPause(this.activity);
	}

	@Override
	public final void onStop() {
		super.onStop();
	}	

	@Override
	public final void onDestroy()
	{
		super.onDestroy();
		// Stops thumbnail loading and message delivery once the fragment is destroyed.
		photoLoader.pause();
		this.channelReceiver.unregister();
	}

	/**
	 * Deletes the record from storage and from both lists, then drops its date header if it was
	 * the last item in its group.
	 */
	public final void removeRecord(HistoryItem adapter)
	{
		if (adapter == null) {
			return;
		}
		HistoryUtil.deleteHistory(this.activity,adapter);
		// The position is read before removal, so afterwards it points at the row that followed.
		// Example: removing r2 from [A, r1, B, r2] gives index 3 and leaves [A, r1, B]; index 3 is
		// past the end and B is a header, so B is removed.
		int index = this.displayItems.indexOf(adapter);
		this.records.remove(adapter);
		this.displayItems.remove(adapter);
		// The header stays if either neighbour of the gap is still a record.
		if ((index < this.displayItems.size() && this.displayItems.get(index) instanceof HistoryItem)
				|| (this.displayItems.get(index - 1) instanceof HistoryItem)) {
			this.historyAdapter.notifyDataSetChanged();
			return;
		}
		// The date header above is now without records: drop it.
		this.displayItems.remove(index - 1);
		this.historyAdapter.notifyDataSetChanged();
		// Message 3 is posted only once the last row is gone.
		if (this.displayItems.size() == 0) 
			handler.sendEmptyMessage(3);
	}
}
