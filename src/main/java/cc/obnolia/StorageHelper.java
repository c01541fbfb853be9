package cc.obnolia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Storage paths and preference helpers shared by the app.
 */
public class StorageHelper {
	private static final String TAG = StorageHelper.class.getSimpleName();
	private static SharedPreferences obnoliaPrefs;

	/**
	 * Folder names are matched as written, including case variants and non-Latin names.
	 */
	public final static String[] mediaFolderNames = {
			"DCIM",
			"100ANDRO",
			"Camera",
			"camera",
			"100MEDIA",
			"100MSDCF",
			"我的照片",
			"我的相机",
			"相机",
			"照片",
			"UCam",
			"My Pictures",
			"photowonder",
			"MomentCam_Drawing",
			"MomentCam_Emoticon"
	};

	/**
	 * Rounds to the nearest pixel; 10 dp at density 1.5 gives 15.
	 */
	public static int dpToPx(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}

	public static SharedPreferences getBeanPrefs(Context context) {
		// Multi-process mode lets other processes of the app read changes to this file.
		return context.getSharedPreferences("beancloud", Context.MODE_MULTI_PROCESS);
	}

	public static String getLocaleTag() {
		Locale locale = Locale.getDefault();
		// Gives language and country joined by a dash, such as en-US; the country part is empty
		// when unset.
		return String.format("%s-%s", locale.getLanguage(), locale.getCountry());
	}

	public static String getChannelId(Context context) {
		String channelId = "";
		try {
			ApplicationInfo appinfo = context.getPackageManager()
					.getApplicationInfo(
							context.getPackageName(),
							android.content.pm.PackageManager.GET_META_DATA);
			// Throws if the app has no meta-data bundle; a missing key returns null, not the empty
			// default.
			channelId = appinfo.metaData.getString("TD_CHANNEL_ID");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return channelId;
	}

	public static void sendNotificationStatus(Context context, int i) {
		Intent intent = new Intent("cn.beancloud.action.NOTIFICATION_MANAGER");
		intent.putExtra("notifi_status", i);
		// The calling class is attached to the broadcast except on devices whose brand is huawei.
		if (!Build.BRAND.equalsIgnoreCase("huawei")) {
			intent.putExtra("class_in", context.getClass());
		}
		context.sendBroadcast(intent);
	}

	public static boolean getBeanPrefBoolean(Context context, String name) {
		return context.getSharedPreferences("beancloud", Context.MODE_MULTI_PROCESS).getBoolean(name, false);
	}

	public static boolean putBeanPrefBoolean(Context context, String name, Boolean b) {
		Editor editor = context.getSharedPreferences("beancloud", Context.MODE_MULTI_PROCESS).edit();
		editor.putBoolean(name, b);
		// Writes synchronously and returns whether the write succeeded.
		return editor.commit();
	}

	public static boolean setPhotoLimit(Context context, boolean photoLimit) {
		Editor editor = getObnoliaPrefs(context).edit();
		editor.putBoolean("photo_limit", photoLimit);
		return editor.commit();
	}

	public static boolean setWebDemoShow(Context context, boolean show) {
		Editor editor = getObnoliaPrefs(context).edit();
		editor.putBoolean("web_demo_show", show);
		return editor.commit();
	}

	public static boolean isWebDemoShown(Context context) {
		return getObnoliaPrefs(context).getBoolean("web_demo_show", false);
	}

	public static String getStorageLocation(Context context) {
		String defaultLoc = Environment.getExternalStorageDirectory().getAbsolutePath();
		return getObnoliaPrefs(context).getString("storage_location", defaultLoc);
	}

	public static boolean isConnectTipFirst(Context context) {
		return getObnoliaPrefs(context).getBoolean("connect_tip_first", false);
	}

	public static boolean setConnectTipFirst(Context context) {
		Editor editor = getObnoliaPrefs(context).edit();
		editor.putBoolean("connect_tip_first", true);
		return editor.commit();
	}

	public static boolean setGuideShown(Context context) {
		return putBeanPrefBoolean(context, "guide", true);
	}

	public static boolean isGuideShown(Context context) {
		return getBeanPrefBoolean(context, "guide");
	}

	public static boolean setUserTermsAccepted(Context context) {
		return putBeanPrefBoolean(context, "user_terms", true);
	}

	public static boolean isUserTermsAccepted(Context context) {
		return getBeanPrefBoolean(context, "user_terms");
	}

	public static boolean setImei(Context context, String imei) {
		Editor editor = getObnoliaPrefs(context).edit();
		editor.putString("imei", imei);
		return editor.commit();
	}

	/**
	 * Directories are created on demand by the getter below, so this call only logs the result.
	 */
	public static void ensureTempDir(Context context) {
		File ydTempFile = new File(getTempDir(context));
		if (!ydTempFile.exists()) {
			ydTempFile.mkdirs();
		}
		Log.d(TAG, "ydTempFile:" + ydTempFile.getAbsolutePath());
	}

	public static final String getTempDir(Context context) {
		File file = new File(getObnoliaDir(context) + "/" + context.getString(R.string.temp));
		if (!file.exists()) {
			file.mkdirs();
		}
		return file.getAbsolutePath();
	}

	// 获取上传目录
	public static String getUploadDir(Context context) {
		File uploadDir = new File(getObnoliaDir(context) + File.separator  + context.getString(R.string.file_upload) );
		if (!uploadDir.exists()) {
			uploadDir.mkdirs();
		}
		return uploadDir.getAbsolutePath();
	}

	/**
	 * Every app directory sits below the resolved storage root, so a root change moves them all.
	 */
	public static String getObnoliaDir(Context context) {
		File file = new File(getStorageRoot(context)  + File.separator + context.getString(R.string.file_obnolia));
		if (!file.exists()) {
			file.mkdirs();
		}
		return file.getAbsolutePath();
	}

	public static String getCacheDir(Context context) {
		return getTempDir(context);
	}

	public static String getDcimDir(Context context) {
		File file = new File(getStorageRoot(context) + "/" + Environment.DIRECTORY_DCIM);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file.getAbsolutePath();
	}

	public static String getDocumentsDir(Context context) {
		File file = new File(getStorageRoot(context) + "/Documents");
		if (!file.exists()) {
			file.mkdirs();
		}
		return file.getAbsolutePath();
	}

	/**
	 * Probes writability by creating a timestamped file, then deletes it; any failure counts as
	 * not writable.
	 */
	public static boolean isDirWritable(String dir) {
		File file = new File(dir, "obnolia_test_" + System.currentTimeMillis() + ".txt");

		boolean flag = false;
		try {
			flag = file.createNewFile();
		} catch (IOException e) {
		}
		file.delete();
		return flag;
	}

	// 设置上传根目录
	public final static void setStorageLocation(Context context, String root) {
		Editor editor = getObnoliaPrefs(context).edit();
		editor.putString("storage_location", root);
		editor.commit();
	}

	/**
	 * An unwritable stored root is swapped with the other known root and the choice is saved, but
	 * only with at least two roots, and only when the stored root equals one of the first two.
	 */
	public static String getStorageRoot(Context context) {
		String root = getStorageLocation(context);
		if (!isDirWritable(root)) {
			// A root matching neither entry is still saved back unchanged.
			if (BeanCloudApplication.storageRoots.length > 1) {
				if (root.equalsIgnoreCase(BeanCloudApplication.storageRoots[0])) {
					root = BeanCloudApplication.storageRoots[1];
				} else if (root.equalsIgnoreCase(BeanCloudApplication.storageRoots[1])) {
					root = BeanCloudApplication.storageRoots[0];
				}
				setStorageLocation(context, root);
			}
		}
		return root;
	}

	// 获取存储目录
	public static String getStorageDirByType(Context context, int fileType) {
		String dirPath = "";
		switch (fileType) {
		// Unknown type codes fall through to the upload directory.
		case -1073217536: // images
			dirPath = getDcimDir(context);
			break;
		case -1073217534: // documents
			dirPath = getDocumentsDir(context);
			break;
		case -1073217533: { // videos
			File dir = new File(getStorageRoot(context) + "/" + Environment.DIRECTORY_MOVIES);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			dirPath = dir.getAbsolutePath();
			break;
		}
		case -1073217535: { // audio
			File dir = new File(getStorageRoot(context) + "/" + Environment.DIRECTORY_MUSIC);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			dirPath = dir.getAbsolutePath();
			break;
		}
		default:
			dirPath = getUploadDir(context);
			break;
		}
		return dirPath;
	}

	/**
	 * Cached after the first call; later calls reuse it whatever context they pass.
	 */
	private static SharedPreferences getObnoliaPrefs(Context context) {
		if (obnoliaPrefs == null) {
			obnoliaPrefs = context.getSharedPreferences("obnolia", Context.MODE_MULTI_PROCESS);
		}
		return obnoliaPrefs;
	}

	public static String getImei(Context context) {
		return getObnoliaPrefs(context).getString("imei", "");
	}

	/**
	 * Returns 51200 when the limit is on, else 0.
	 */
	public static long getPhotoUploadLimit(Context context) {
		long limit = 0L;
		if (StorageHelper.isPhotoLimit(context)) {
			limit = 50 * 1024;
		}
		return limit;
	}

	public static boolean isPhotoLimit(Context context) {
		// Defaults to true, so the limit applies until it is turned off.
		return getObnoliaPrefs(context).getBoolean("photo_limit", true);
	}
}
