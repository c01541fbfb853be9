/*
 * Runs the device content scans (photos, music, documents, videos, apps) on one background thread
 * and reports the counts to the NetworkService. The constructor queues a full scan at once; after
 * that, dispatch queues single scans by message type, skipping a type whose task is already
 * flagged running. Every scan method saves its results to a FileUtils2 cache, clears its pending
 * map on success and ends by calling postCounts, which caches the totals under "count" and posts
 * them as a message.
 */
package cc.obnolia.service;

import android.util.Log;

import cc.obnolia.StorageHelper;
import cc.obnolia.adapter.MediaLibrary;
import cc.obnolia.apps.AppUtils;
import cc.obnolia.document.DocumentUtil;
import cc.obnolia.photo.PhotoUtil;
import cc.obnolia.utils.FileUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ScanManager {
	public NetworkService service = null;

	/**
	 * Each pending map is cleared only after its scan saves successfully; a failed scan leaves its
	 * entries in place.
	 */
	public Map pendingPhotos = null;
	PhotoScanRunnable photoTask = null;

	public Map pendingMusic = null;
	MusicScanRunnable musicTask = null;

	public Map pendingVideos = null;
	VideoScanRunnable videoTask = null;

	public Map pendingDocuments = null;
	DocumentScanRunnable documentTask = null;
	/**
	 * Replaced wholesale by scanDocuments; its size is the "doc" count, so it reads 0 before the
	 * first document scan.
	 */
	public List documents = null;
	AppScanRunnable appTask = null;

	PhotoUtil photoScanner = null;
	public MediaLibrary mediaCounter = null;

	private final String TAG = ScanManager.class.getSimpleName();

	// Single worker thread so that scans run one after another.
	ExecutorService executor = Executors.newFixedThreadPool(1);

	/**
	 * After a photo scan, notifyOnDone triggers sendCamera and notifyOnFinish triggers
	 * sendGallery.
	 */
	public boolean notifyOnDone = false;
	public boolean notifyOnFinish = false;

	public ScanManager(NetworkService service) {
		this.photoScanner = new PhotoUtil();
		this.mediaCounter = new MediaLibrary();
		this.pendingPhotos = new HashMap();
		this.pendingMusic = new HashMap();
		this.pendingVideos = new HashMap();
		this.pendingDocuments = new HashMap();
		this.documents = new ArrayList();
		this.service = service;
		this.photoTask = new PhotoScanRunnable(this);
		this.musicTask = new MusicScanRunnable(this);
		this.documentTask = new DocumentScanRunnable(this);
		this.videoTask = new VideoScanRunnable(this);
		this.appTask = new AppScanRunnable(this);
		// Queued last, after every task and map exists, because the scan uses them on the executor
		// thread.
		startScanLoop();
	}

	public final void startScanLoop() {
		// The startup scan runs on the executor, so it never overlaps scans queued through
		// dispatch.
		this.executor.execute(new ScanRunnable(this));
	}

	// Queues the scan for the given message type unless it is already queued or running.
	public final void dispatch(int pos) {
		// Each case maps one message type to one task; unrecognised types are ignored. A later
		// request for the same type is dropped until that task's running flag is false again.
		switch (pos) {
		case -1073217536:
			if (this.photoTask.running.compareAndSet(false, true)) {
				this.executor.execute(this.photoTask);
			}
			break;
		case -1073217535:
			if (this.musicTask.running.compareAndSet(false, true)) {
				this.executor.execute(this.musicTask);
			}
			break;
		case -1073217534:
			if (this.documentTask.running.compareAndSet(false, true)) {
				this.executor.execute(this.documentTask);
			}
			break;
		case -1073217533:
			if (this.videoTask.running.compareAndSet(false, true)) {
				this.executor.execute(this.videoTask);
			}
			break;
		case -1073217528:
			if (this.appTask.running.compareAndSet(false, true)) {
				this.executor.execute(this.appTask);
			}
			break;
		default:
			break;
		}
	}

	public final void postCounts() {
		Map map = new HashMap();
		map.put("photo", PhotoUtil.countImages(this.service));
		map.put("music", MediaLibrary.countAudio(this.service));
		map.put("video", MediaLibrary.countVideo(this.service));
		// Unlike the other counts, this one is the in-memory list size, not a fresh query.
		map.put("doc", this.documents.size());
		map.put("app", AppUtils.countUserApps(this.service));
		try {
		    FileUtils2.saveCache(this.service, map, "count");
        } catch (Exception e) {
            e.printStackTrace();
        }
		// The posted message is built from the value read back from the "count" cache rather than
		// from this map.
		if (this.service != null) {
			this.service.postMessage(WebMessages
					.countInfoMessage(FileUtils2.readValue(this.service,
							"count")));
		}
	}

	public final void scanPhotos() {
		Log.d(this.TAG,
				"PhotoScanner start:" + System.currentTimeMillis());
		try {
		    this.photoScanner.loadPhotos(this.service);
            // Reached only if loadPhotos did not throw.
            this.pendingPhotos.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }

		Log.d(this.TAG, "PhotoScanner end:" + System.currentTimeMillis());
		if (this.notifyOnDone) {
			// Each notification has its own try so a failure in one still lets the other and
			// postCounts run.
			try {
				this.service.stateManager.sendCamera();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (this.notifyOnFinish) {
			try {
				this.service.stateManager.sendGallery();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		postCounts();
	}

	public final void scanMusic() {
	    try {
            FileUtils2.saveCacheList(this.service, this.mediaCounter
                    .listAudio(this.service), "music");
            this.pendingMusic.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
		postCounts();
	}

	public final void scanDocuments() {
		// This call is outside any try, so an exception here leaves scanDocuments before caching,
		// notifying or posting counts.
		this.documents = DocumentUtil.listDocuments(this.service,
				StorageHelper.getDocumentsDir(this.service));
		try {
            FileUtils2.saveCache(this.service, this.documents,
                    "document");
            this.pendingDocuments.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
		// The document-change message goes out only when both the state manager and its receiver
		// exist.
		if (this.service.stateManager != null
				&& this.service.stateManager.receiver != null) {
			this.service.stateManager.receiver.sendMessage(new ServiceMessage(
					-805240829));
		}
		postCounts();
	}

	public final void scanVideos() {
	    try {
            FileUtils2.saveCacheList(this.service, this.mediaCounter
                    .listVideos(this.service, StorageHelper.getTempDir(this.service)), "video");
            this.pendingVideos.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
		postCounts();
	}

	public final void scanApps() {
	    try {
            // Apps have no pending map, so only the cache is written.
            FileUtils2.saveCacheList(this.service, AppUtils
                    .listUserApps(this.service, StorageHelper.getTempDir(this.service)), "app");
        } catch (Exception e) {
            e.printStackTrace();
        }
		postCounts();
	}
}
