/*
 * Performs the complete startup scan in a fixed order: photos, documents, a count post, then
 * music, videos and apps, each scan posting counts itself.
 */
package cc.obnolia.service;

final class ScanRunnable implements Runnable{
	final ScanManager owner;

	ScanRunnable(ScanManager owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void run() {
		this.owner.scanPhotos();
		this.owner.scanDocuments();
		this.owner.postCounts();
		this.owner.scanMusic();
		this.owner.scanVideos();
		this.owner.scanApps();
	}
}
