/*
 * Takes a vCard file uploaded over HTTP and imports its contacts into the phone's contacts
 * provider, answering "1" on success and "-1" on failure. doPost saves the upload with
 * PcFile2Phone.upload and passes the first path to a VCardReadThread, then joins that thread so
 * the response reflects the result. The thread holds a wake lock and reads the file twice. The
 * first pass only counts entries and detects the vCard type and charset. The second pass builds
 * the entries and commits them through the ContentResolver under mAccount. Each failed pass
 * records the file's Uri in mErrorFileNameList, which doPost checks after the join.
 */
package cn.quavilix.contacts;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.PowerManager;
import android.util.Log;

import cn.quavilix.contacts.vcard.VCardConfig;
import cn.quavilix.contacts.vcard.VCardEntryCommitter;
import cn.quavilix.contacts.vcard.VCardEntryConstructor;
import cn.quavilix.contacts.vcard.VCardEntryCounter;
import cn.quavilix.contacts.vcard.VCardInterpreter;
import cn.quavilix.contacts.vcard.VCardInterpreterCollection;
import cn.quavilix.contacts.vcard.VCardParser;
import cn.quavilix.contacts.vcard.VCardParser_V21;
import cn.quavilix.contacts.vcard.VCardParser_V30;
import cn.quavilix.contacts.vcard.VCardSourceDetector;
import cn.quavilix.contacts.vcard.exception.VCardException;
import cn.quavilix.contacts.vcard.exception.VCardNestedException;
import cn.quavilix.contacts.vcard.exception.VCardNotSupportedException;
import cn.quavilix.contacts.vcard.exception.VCardVersionException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mortbay.fileop.PcFile2Phone;

/**
 * 导入单个/多个联系人
 */
public class ContactImport extends BaseServlet {

	private static final long serialVersionUID = 1L;
	private static final boolean DO_PERFORMANCE_PROFILE = false;

	private Account mAccount;

	/**
	 * GET runs exactly the same import as POST.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	/**
	 * Replaces mVCardReadThread with a fresh thread that doPost then joins; because doPost is
	 * synchronized, a second request cannot swap this field while the first is still waiting.
	 */
	private void startVcard(String filePathName) {
		final Uri uri = Uri.fromFile(new File(filePathName));
		mVCardReadThread = new VCardReadThread(uri);
		mVCardReadThread.start();
	}

	@Override
	public synchronized void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		response.setCharacterEncoding("utf-8");
		response.setContentType("text/html;charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out = response.getWriter();
		Log.d("contacts", "--------ContactImport-------- ");

		// Stores the uploaded files under SDCARD_BASE_DIR and returns their paths; a null or empty
		// result means there is nothing to import.
		List<String> fileNames = PcFile2Phone.upload(BaseServlet.SDCARD_BASE_DIR, request, true);
		if (fileNames == null || fileNames.size() == 0) {
			Log.e("EX", "fileNames==null || fileNames.size()==0");
			out.print("-1");
			return;
		}

		// Only the first uploaded file is imported; any further files are left untouched.
		String filePathName = fileNames.get(0);

		Log.d("contacts", "step-1-ok,filePathName=" + filePathName);

		startVcard(filePathName);
		try {
			// wait until the import thread has finished
			mVCardReadThread.join();
			Log.d("contacts", " mVCardReadThread.join()--OK");
		} catch (InterruptedException e) {
			Log.e("EX", "--" + e);
			out.print("-1");
			return;
		}

		// readOneVCardFile adds the Uri string for every pass that fails, so a non-empty list
		// means the count or the commit pass did not complete.
		if (!mVCardReadThread.mErrorFileNameList.isEmpty()) {
			Log.e("EX", "failed to read vCard: " + mVCardReadThread.mErrorFileNameList);
			out.print("-1");
			return;
		}

		Log.d("contacts", "step-2-ok,VCardReadThread-OK ,pls check contacts APP on PHONE ");
		out.print("1");
	}

	private VCardReadThread mVCardReadThread;

	/**
	 * Value holder for a file's name, canonical path and last-modified time; it serves as the
	 * element type of the thread's selected-file list.
	 */
	class VCardFile {
		private String mName;
		private String mCanonicalPath;
		private long mLastModified;

		public VCardFile(String name, String canonicalPath, long lastModified) {
			mName = name;
			mCanonicalPath = canonicalPath;
			mLastModified = lastModified;
		}

		public String getName() {
			return mName;
		}

		public String getCanonicalPath() {
			return mCanonicalPath;
		}

		public long getLastModified() {
			return mLastModified;
		}
	}

	/**
	 * Background reader that runs the detect-then-commit passes for one Uri, and leaves its errors
	 * in mErrorFileNameList for the joining request thread.
	 */
	private class VCardReadThread extends Thread {
		private boolean mCanceled;
		private PowerManager.WakeLock mWakeLock;
		private ContentResolver mResolver;
		private Uri mUri;
		private List<VCardFile> mSelectedVCardFileList;
		private List<String> mErrorFileNameList;

		// If non-null, a temporary file that is deleted when the thread finishes
		private File mTempFile;

		private VCardParser mVCardParser;

		/**
		 * Only this constructor sets mUri; a thread built from a file list has a null mUri, so run
		 * returns without reading anything.
		 */
		public VCardReadThread(Uri uri) {
			mUri = uri;
			mErrorFileNameList = new ArrayList<String>();
			init();
		}

		public VCardReadThread(List<VCardFile> selectedVCardFileList) {
			mSelectedVCardFileList = selectedVCardFileList;
			mErrorFileNameList = new ArrayList<String>();
			init();
		}

		/**
		 * Uses the servlet's androidContext for both the resolver and the wake lock, so that
		 * context must already be set when a thread is constructed.
		 */
		private void init() {
			final Context context = androidContext;
			mResolver = context.getContentResolver();
			PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "contacts");
		}

		/**
		 * Releases the lock only if it is still held; on normal paths run's finally has already
		 * released it.
		 */
		@Override
		public void finalize() {
			if (mWakeLock != null && mWakeLock.isHeld()) {
				mWakeLock.release();
			}
		}

		@Override
		public void run() {

			// The lock is acquired before the try, so the release in finally always pairs with
			// this acquire, including on the early return.
			mWakeLock.acquire();

			mTempFile = null;
			try {

				Uri targetUri = null;
				if (mUri != null) {
					targetUri = mUri;
				} else {
					return;
				}

				// Counter and detector both listen to the same parse through the collection, so a
				// single read yields the entry count and the estimated type together.
				final VCardEntryCounter counter = new VCardEntryCounter();
				final VCardSourceDetector detector = new VCardSourceDetector();
				final VCardInterpreterCollection builderCollection = new VCardInterpreterCollection(Arrays.asList(new VCardInterpreter[] { counter, detector }));

				boolean finished = false;
				try {

					// Passing true lets a nested-vCard error reach the catch below instead of
					// being recorded as a failed file.
					finished = readOneVCardFile(targetUri, 0, builderCollection, true, mErrorFileNameList);
				} catch (VCardNestedException e1) {
					// nested vCards: count again with the type estimated by the detector
					try {
						final int estimatedVCardType = detector.getEstimatedType();
						detector.getEstimatedCharset();
						// With false, a second nested error is recorded in the error list and
						// returns false rather than being thrown.
						finished = readOneVCardFile(targetUri, estimatedVCardType, counter, false, mErrorFileNameList);
					} catch (VCardNestedException e2) {
						finished = false;
						Log.e("contacts", "Must not reach here. " + e2);
					}
				}

				// The committing pass runs only when the detection pass parsed the whole file.
				if (finished) {
					detector.getEstimatedCharset();
					doActuallyReadOneVCard(targetUri, mAccount, true, detector, mErrorFileNameList);

					return;
				}
			} finally {
				mWakeLock.release();
				if (mTempFile != null) {
					if (!mTempFile.delete()) {
						Log.w("contacts", "Failed to delete a cache file.");
					}
					mTempFile = null;
				}
			}
		}

		/**
		 * Returns the created contact's Uri only when exactly one entry was committed, and null
		 * when the read fails or zero or several entries were created; run ignores this value.
		 */
		private Uri doActuallyReadOneVCard(Uri uri, Account account, boolean showEntryParseProgress, VCardSourceDetector detector, List<String> errorFileNameList) {
			final Context context = androidContext;
			int vcardType = detector.getEstimatedType();
			// A type of 0 means the detector produced no estimate, so the "default" configuration
			// is used.
			if (vcardType == 0) {
				vcardType = VCardConfig.getVCardTypeFromString("default");
			}
			final String estimatedCharset = detector.getEstimatedCharset();

			Locale.getDefault().getLanguage();
			final VCardEntryConstructor builder = new VCardEntryConstructor(vcardType, mAccount, estimatedCharset);
			final VCardEntryCommitter committer = new VCardEntryCommitter(mResolver);

			// Registering the committer means each entry the constructor finishes is written
			// through mResolver during the parse itself.
			builder.addEntryHandler(committer);

			try {

				if (!readOneVCardFile(uri, vcardType, builder, false, errorFileNameList)) {
					return null;
				}
			} catch (VCardNestedException e) {
				Log.e("contacts", "Never reach here.");
			}

			// For example, a file holding three contacts yields three Uris, so null is returned
			// even though all three were inserted.
			final ArrayList<Uri> createdUris = committer.getCreatedUris();
			if (createdUris == null || createdUris.size() != 1) {
				return null;
			} else {
				return createdUris.get(0);
			}
		}

		/**
		 * Returns true once either the 2.1 or the 3.0 parser finishes the stream. I/O errors and
		 * vCard errors record the Uri and return false, and a nested error is thrown only when
		 * throwNestedException is true.
		 */
		private boolean readOneVCardFile(Uri uri, int vcardTypeFromDetector, VCardInterpreter builder, boolean throwNestedException, List<String> errorFileNameList)
				throws VCardNestedException {
			final ContentResolver resolver = mResolver;
			InputStream is = null;
			try {
				is = resolver.openInputStream(uri);
				// The 2.1 parser is tried first; a VCardVersionException means the content needs
				// the 3.0 parser.
				mVCardParser = new VCardParser_V21(vcardTypeFromDetector);
				try {
					mVCardParser.parse(is, builder);
				} catch (VCardVersionException e1) {
					// not a 2.1 vCard: reset the interpreters and retry as 3.0
					try {
						is.close();
					} catch (IOException e) {
					}
					;
					is = null;

					// Clearing entry constructors drops anything half-built by the failed 2.1
					// attempt; other interpreters in a collection, such as the counter, are not
					// reset.
					if (builder instanceof VCardEntryConstructor) {
						((VCardEntryConstructor) builder).clear();
					} else if (builder instanceof VCardInterpreterCollection) {
						for (VCardInterpreter interpreter : ((VCardInterpreterCollection) builder).getCollection()) {
							if (interpreter instanceof VCardEntryConstructor) {
								((VCardEntryConstructor) interpreter).clear();
							}
						}
					}

					is = resolver.openInputStream(uri);
					mVCardParser = new VCardParser_V30(vcardTypeFromDetector);
					try {
						mVCardParser.parse(is, builder);
					} catch (VCardVersionException e2) {
						// This exception is caught by the outer VCardException handler, so an
						// unsupported version ends as false with the Uri recorded.
						throw new VCardException("vCard with unspported version.");
					}
				}
			} catch (IOException e) {
				if (errorFileNameList != null) {
					errorFileNameList.add(uri.toString());
				}
				return false;
			} catch (VCardNotSupportedException e) {
				if (e instanceof VCardNestedException && throwNestedException) {
					throw (VCardNestedException) e;
				} else {
					if (errorFileNameList != null) {
						errorFileNameList.add(uri.toString());
					}
					return false;
				}
			} catch (VCardException e) {
				if (errorFileNameList != null) {
					errorFileNameList.add(uri.toString());
				}
				return false;
			} finally {
				// Closes whichever stream is still open, either the first one or the one reopened
				// for the 3.0 retry.
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
			}
			return true;
		}

		/**
		 * Forwards cancellation to the parser that readOneVCardFile created most recently, if one
		 * exists.
		 */
		public void cancel() {
			mCanceled = true;
			if (mVCardParser != null) {
				mVCardParser.cancel();
			}
		}
	}

}
