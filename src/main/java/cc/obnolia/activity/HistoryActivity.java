/*
 * Lists transfer history. onResume either runs a ServiceCommand passed in the launch intent under
 * "command", or reloads history with refreshHistory, which may offer a dialog about unfinished
 * work. Commands also arrive through ChannelBroadcastReceiver, which is given this activity as
 * listener; each handled case parses a HistoryItem from the command's string value and appends,
 * replaces, records or updates it, then redraws through updateListView or the adapter.
 * historyItems is shared by the adapter, the command cases and the delete and browse buttons,
 * which act on selectedItem. A package receiver watches installs, removals and replacements while
 * the activity exists.
 */
package cc.obnolia.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cc.obnolia.BeanCloudApplication;
import cc.obnolia.R;
import cc.obnolia.history.HistoryAdapter;
import cc.obnolia.history.HistoryHolder;
import cc.obnolia.history.HistoryItem;
import cc.obnolia.history.HistoryManager;
import cc.obnolia.install.ApkInstaller;
import cc.obnolia.photo.ImageLoader;
import cc.obnolia.service.ChannelBroadcastReceiver;
import cc.obnolia.service.CommandListener;
import cc.obnolia.service.ServiceCommand;
import cc.obnolia.utils.DensityUtils;
import cc.obnolia.utils.FileOpener;
import cc.obnolia.utils.StorageUtils;
import cc.obnolia.widget.MessageDialog;

import com.flurry.android.FlurryAgent;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 传输历史记录页面
 * 
 * 
 */
public class HistoryActivity extends MatchActionBarFragment implements View.OnClickListener, CommandListener {

	BeanCloudApplication app;
	HistoryAdapter historyAdapter;
	Activity activity;
	ChannelBroadcastReceiver channelReceiver;
	private ImageLoader imageLoader;
	private final String tag = "HistoryActivity";
	/**
	 * The adapter is built over this same list, so changes here show after notifyDataSetChanged or
	 * updateItem.
	 */
	public List<HistoryItem> historyItems = new ArrayList<HistoryItem>();
	/**
	 * Target of the delete and browse buttons; cleared in onDestroy.
	 */
	HistoryItem selectedItem = null;
	List<HistoryItem> unfinishedItems = null;
	private ListView historyList;
	private TextView emptyText;
	public boolean loadingFlag = false;
	HistoryHolder historyHolder;
	LinearLayout operationLayout;
	private Button deleteButton;
	Button browserButton;
	/**
	 * Given to the adapter and to StorageUtils.download; this class sends it 3 after a delete and
	 * 100002 after appending a downloading item.
	 */
	Handler handler = new HistoryMessageCallback(this);
	/**
	 * Built once and reused, so repeated no-space errors show at most one copy of the dialog at a
	 * time.
	 */
	MessageDialog noSpaceDialog = null;
	private PackageChangeReceiver packageReceiver;
	/**
	 * Scratch flag for the downloading case, reset at the end of that case.
	 */
	private boolean itemUpdated = false;
	
	boolean downloading = false;
	
	/**
	 * With storage available, it downloads when there is enough space or, failing that, when the
	 * permission check passes, and does nothing otherwise; without storage it sets downloading and
	 * hands the item's path to ApkInstaller.
	 */
	private void startDownload(HistoryItem item) {
        if(StorageUtils.isStorageAvailable()){
            if(StorageUtils.hasEnoughSpace(activity)){
                StorageUtils.download(activity, item, handler);
            }else if(StorageUtils.hasPermission(activity)){
                StorageUtils.download(activity, item, handler);
            }
        }else{
            downloading = true;
            ApkInstaller.install(activity, item.filePath);
        }
    }

	/**
	 * onResume's plain path passes true; command-driven refreshes pass false, so they never raise
	 * the unfinished-work dialog.
	 */
	private void refreshHistory(boolean shouldCheckFailed) {
		unfinishedItems = HistoryManager.loadUnfinished(activity, historyItems);//加载历史
		// 有未完成的任务时弹出提示
		if (unfinishedItems.size() > 0) {
			// The dialog also needs the application-wide shown flag unset and the activity not
			// finishing.
			if (shouldCheckFailed  && !BeanCloudApplication.unfinishedDialogShown
					&& !isFinishing()) {
				new MessageDialog(activity)
						.setDialogTitle(R.string.not_finish_work)
						.setMessage(R.string.not_finish_content)
						.setButtons(R.string.sure_operation,
								R.string.cancel_operation,
								new UnfinishedWorkDialogListener(this)).show();
			}
		}
		// The list is redrawn whether or not the dialog was shown.
		updateListView();
	}

	/**
	 * The first call builds the adapter and also registers it as the list's scroll listener; later
	 * calls only notify it of changes.
	 */
	final void updateListView() {
		if (historyAdapter == null) {
			//创建listview的适配器
			historyAdapter = new HistoryAdapter(imageLoader, activity, historyItems,
					handler);
			historyList.setAdapter(historyAdapter);
			historyList.setOnScrollListener(historyAdapter);
		} else {
			historyAdapter.notifyDataSetChanged();
		}
		//无数据时显示空提示
		if (historyAdapter.getCount() == 0) {
			historyList.setVisibility(View.GONE);
			emptyText.setVisibility(View.VISIBLE);
		} else {
			emptyText.setVisibility(View.GONE);
			historyList.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public final void onCommand(ServiceCommand cmd) {
		if (cmd != null) {
			HistoryItem history;
			switch (cmd.getKey()) {
			// A parsed send record is appended before the full refresh; an unparsable value still
			// refreshes.
			case -1610350591: // 发送记录
				history = HistoryItem.parse((String) cmd.getValue());
				if (history != null) {
					new StringBuilder("SendHistory:").append(history.toString())
					.append("---SendHistory history=")
					.append(history.fileSize);
					historyItems.add(history);
				}
				refreshHistory(false);
				break;

			case -1325400048:
				history = HistoryItem.parse((String) cmd.getValue());
				// The error is stored without redrawing the list.
				HistoryManager.recordError(activity, history);
				break;
			case -1325400047: // 下载出错
				history = HistoryItem.parse((String) cmd.getValue());
				if (history == null) {
					break;
				}
				new StringBuilder("DOWNLOADERROR_HISTORY:")
						.append(history.toString()).append("---status=")
						.append(history.updateState);
                if(!TextUtils.isEmpty(history.fileName)){
                    // The no-space dialog appears only for an item with a file name whose
                    // remainingSpace is -1.
                    if (history.remainingSpace == -1) {
                        if (noSpaceDialog == null) {
                            noSpaceDialog = new MessageDialog(activity)
                                    .setDialogTitle(R.string.no_space)
                                    .setMessage(
                                            R.string.no_space_left)
                                    .setButtons(
                                            R.string.know_it,
                                            -1,
                                            new NoSpaceDialogListener(
                                                    this));
                        }
                        if (!noSpaceDialog.isShowing()) {
                            noSpaceDialog.show();
                        }
                    }
                }
				break;
			case -1325400062: // 下载完成
				history = HistoryItem.parse((String) cmd.getValue());
				new StringBuilder("DOWNLOADED:").append(history.toString())
						.append("---DOWNLOADED history=")
						.append(history.fileSize);
				HistoryManager.update(activity, history);
				// For any status other than these two, the image cache is flushed and the whole
				// list reloaded; for these two only the matching row is updated, when an adapter
				// exists.
				if(history.status != -1073217534 && history.status != -1073217535){
					imageLoader.flush();
					refreshHistory(false);
				} else {
					if (historyAdapter != null) {
						historyAdapter.updateItem(history);
					}
				}
				// Reset before the status switch; only the first status case below may set it back
				// to true.
				BeanCloudApplication.noPending = false;
				switch (history.status) {
				case -1073217536:
					
                    boolean notDownloadAll = true;
                    for(int i =0; i<historyItems.size(); i++){
                        // Only items with the same status, updateState 0, type 1 and a time after
                        // the last onResume stamp count as still pending.
                        if ((historyItems.get(i).status == -1073217536 ) && (historyItems.get(i).updateState == 0) && historyItems.get(i).type == 1 && historyItems.get(i).time > MainFragmentActivity.lastResumeTime) {
                            new StringBuilder().append(i).append("---path=")
                            .append(historyItems.get(i).filePath)
                            .append("---updateHistory status:")
                            .append(historyItems.get(i).updateState)
                            .append("--size=")
                            .append(historyItems.get(i).fileSize);
                            notDownloadAll = false;
                            break;
                        }
     
                    }
                    // A completed file of 1 to 51199 bytes (below 50*1024) also counts as pending;
                    // for example 30,000 bytes sets false, while size 0 leaves the result
                    // unchanged.
                    if(history.fileSize>0 && history.fileSize < 50*1024){
                    	notDownloadAll = false;
                    }
					new StringBuilder().append(history.filePath).append("--updateHistory notDownloadAll:").append(notDownloadAll);
					BeanCloudApplication.noPending = notDownloadAll;
					break;
				case -1073217528:
                    // This status goes through startDownload, so it downloads or installs
                    // depending on storage.
                    startDownload(history);
					break;

				default:
					break;
				}
				break;
			case -1325400061: // 下载中
				history = HistoryItem.parse((String) cmd.getValue());
				if(historyItems.size() != 0){
					for(int i=0;i<historyItems.size();i++){
						// Rows are matched by file path, so history and its filePath must be
						// non-null here.
						if(history.filePath.equals(historyItems.get(i).filePath)){
							itemUpdated = true;
							historyItems.set(i, history);
							break;
						}
					}
					if(!itemUpdated){
						historyItems.add(history);
					}
				} else if(historyItems.size() == 0){
					historyItems.add(history);
				} 
				// A new row needs a full redraw and a handler message; a replaced row updates only
				// itself through the adapter.
				if(!itemUpdated){
					updateListView();
					handler.sendEmptyMessage(100002);
				} else {
					historyAdapter.updateItem(history);
				}
				itemUpdated = false;

			default:
				break;
			}

		}

	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.in_left_right, R.anim.out_left_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBtnBack:
			TCAgent.onEvent(this, "HistoryBack");
			FlurryAgent.onEvent("HistoryBack");
			finish();
			break;
		case R.id.delete_item_history:
			TCAgent.onEvent(this, "HistoryDel");
			FlurryAgent.onEvent("HistoryDel");
			// remove drops the first list element equal to the selected item.
			if (selectedItem != null) {
				HistoryItem item = selectedItem;
				HistoryManager.delete(activity, item);
				historyItems.remove(item);
				handler.sendEmptyMessage(3);
			}
			break;
		case R.id.browser_history:
			TCAgent.onEvent(this, "HistoryReview");
			FlurryAgent.onEvent("HistoryReview");
			// The browse button needs selectedItem to be set, since its status is read right away.
			HistoryItem item = selectedItem;
			int status = item.status;
			String path = item.filePath;
			// An empty path shows a file-not-found toast; the special status checks the file on
			// disk before startDownload; any other status opens the file.
			if (TextUtils.isEmpty(path)) {
				Toast.makeText(activity, R.string.file_not_found, Toast.LENGTH_SHORT)
						.show();
			} else if (status == -1073217528) {
				if (!new File(path).exists()) {
					Toast.makeText(activity, R.string.file_not_found,
							Toast.LENGTH_SHORT).show();
				} else {
                    startDownload(item);
				}
			} else {
				FileOpener.open(activity, new File(path));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		activity = this;
		getActionBar().setDisplayHomeAsUpEnabled(true);
		app = (BeanCloudApplication) activity.getApplication();
		// Built with this activity as its command listener and released in onDestroy.
		channelReceiver = new ChannelBroadcastReceiver(activity, this);
		
		historyList = (ListView) findViewById(R.id.historyListview);
		historyList.setOnItemClickListener(new HistoryItemClickListener(this));
		emptyText = (TextView) findViewById(R.id.history_null);
		//初始化imageloader
		imageLoader = new ImageLoader(activity);
		int size = DensityUtils.dpToPx(activity, 44.0F);
		imageLoader.setImageSize(size, size);
		operationLayout = (LinearLayout) findViewById(R.id.history_item_operation);
		deleteButton = (Button) findViewById(R.id.delete_item_history);
		browserButton = (Button) findViewById(R.id.browser_history);
		deleteButton.setOnClickListener(this);
		browserButton.setOnClickListener(this);
		
		if (packageReceiver == null) {
           packageReceiver = new PackageChangeReceiver(this);
        }
		 IntentFilter packageInFilter = new IntentFilter();
		 packageInFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		 packageInFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		 packageInFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		 // Package broadcasts carry a package URI, so without this scheme the filter would match
		 // none of them.
		 packageInFilter.addDataScheme("package");
		 registerReceiver(packageReceiver, packageInFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		imageLoader.destroy();
		selectedItem = null;
		channelReceiver.release();
        try{
            if(packageReceiver != null){
                unregisterReceiver(packageReceiver);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			TCAgent.onEvent(this, "HistoryBack");
			FlurryAgent.onEvent("HistoryBack");
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
        TCAgent.onPageEnd(this, tag);
        TCAgent.onPause(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The completed-download scan in onCommand counts only items newer than this stamp.
		MainFragmentActivity.lastResumeTime = System.currentTimeMillis();
		imageLoader.resume();
        TCAgent.onPageStart(this, tag);
        TCAgent.onResume(this);
		Intent intent = getIntent();
		if (intent != null) {
			ServiceCommand cmd = (ServiceCommand) intent.getSerializableExtra("command");
			// getIntent returns the same intent on each resume, so removing the extra keeps a
			// command from running twice.
			intent.removeExtra("command");
			
			if (cmd != null) {
				new StringBuilder("cmd value=").append(cmd.getValue())
				.append("---key=")
				.append(cmd.getKey());
				onCommand(cmd);
				// The command path skips refreshHistory(true), so the unfinished-work dialog is
				// not checked in this resume.
				return;
			}
		}
		refreshHistory(true);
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
