/*
 * Base for the app-management servlets of a web server embedded in an Android app. init copies the
 * Android ContentResolver and Context from servlet-context attributes into static fields.
 * appJsonSet, getIconID and canMove all read that static context, so init must run before any of
 * them. appJsonSet turns one installed PackageInfo into an AppJson entry appended to an
 * AppListJson, and calls canMove, which reads the package's compiled manifest to decide whether
 * the app may move to external storage. getIconID renders a package icon to PNG bytes, and the
 * static initializer creates the storage folder when the class loads.
 */
package cn.quavilix.apps;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import cn.quavilix.apps.domain.AppJson;
import cn.quavilix.apps.domain.AppListJson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.xmlpull.v1.XmlPullParser;

public class BaseServlet extends HttpServlet {
	private static final long serialVersionUID = 3203085156267153962L;
	public static final String TAG = "apps";
	/**
	 * Set by init to the host app's package name; stays null until init runs.
	 */
	public String proofOfLife = null;
	/**
	 * Static, so every servlet built on this class shares one resolver and one context, and each
	 * init call overwrites them.
	 */
	public static ContentResolver resolver;
	public static Context androidContext = null; // 上下文

	public static final String EX = "ex";
	public static final String DIR_DIVIDE = "-@-@-";// 多目录分隔符
	public static final String STATIC_TITLE = "-#-#-";// 加上标题分隔
	public static final String UTF_8 = "utf-8";
	public static final String CONTENT_TYPE_JSON = "applicatioin/json;charset=utf-8";
	public static final String CONTENT_TYPE_TEXT_JSON = "text/html;charset=utf-8";
	public static final String CONTENT_TYPE_STREAM="applicatioin/OCTET-STREAM;charset=utf-8";

	public static final String ALL = "all";// 所有
	public static final String USER = "user";// 用户
	public static final String SDCARD = "sdcard";// SD卡
	public static final String SERVICE = "service";// 服务
	public static final String SYSTEM = "system";// 系统
	public static final String RUNNING = "running";// 运行
	public static final String PROVIDER = "provider";// 提供包
	public static final String SEARCH = "search";// 搜索

	public static final String FETCH_ICON_PATH = "/apps/fetchicon?packagename=";// 获取图标

	public static final String DATE_FORMAT_STRING = "yyyy-MM-dd";// 日期

	/** 本地存储位置 SDCARD */
	public static final String SDCARD_BASE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/quavilix/apps";
	static {
		// 目录
		File dirFile = new File(SDCARD_BASE_DIR);
		// Runs once at class load; mkdir creates only the last folder, so nothing is created
		// unless the parent folder already exists.
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
	}

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		resolver = (ContentResolver) config.getServletContext().getAttribute("org.mortbay.ijetty.contentResolver");
		androidContext = (Context) config.getServletContext().getAttribute("org.mortbay.ijetty.context");
		// Dereferences the context straight away, so init throws NullPointerException when the
		// container did not provide it.
		proofOfLife = androidContext.getApplicationInfo().packageName;
	}

	/**
	 * 获取所有已经安装的应用程序
	 * 
	 * @return PackageInfo 列表
	 */
	public static List<PackageInfo> getInstallPackage(PackageManager pManager) {
		// Flags 0 asks for basic package data only, without activities, permissions or signatures.
		List<PackageInfo> paklist = pManager.getInstalledPackages(0);
		return paklist;
	}

	/**
	 * Static counter shared across instances and calls and never reset here, so ids keep rising
	 * from list to list; two calls on a freshly loaded class give ids 0 and 1.
	 */
	public static int indexz = 0;

	/**
	 * 应用具体包信息
	 * 
	 * @param appListJson
	 * 
	 * @param pkg
	 */
	@SuppressWarnings("deprecation")
	public void appJsonSet(AppListJson appListJson, PackageInfo pkg, String type) {

		// Overwritten on every call, so the list takes the type passed with the last entry added.
		appListJson.type = type;
		// 应用程序信息包
		AppJson oneApp = new AppJson();
		ApplicationInfo app = pkg.applicationInfo;
		oneApp.id = "" + indexz++; // 顺序ID
		oneApp.appName = "" + app.loadLabel(androidContext.getPackageManager());
		oneApp.icon = pkg.packageName;
		oneApp.version = "" + pkg.versionName;
		// System apps report '#' instead of their APK path; other apps expose sourceDir.
		if ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
			oneApp.apk = "#";
		} else {
			oneApp.apk = app.sourceDir;
		}
		File appFile = new File(app.sourceDir);
		// Size is the length of the base APK only, turned by the platform formatter into readable
		// text such as '2.84 MB'.
		String size_text = android.text.format.Formatter.formatFileSize(androidContext,
				Long.valueOf("" + appFile.length()));
		oneApp.size = size_text;
		// The APK file's modification time stands in for the install date; a missing file gives 0,
		// the epoch start.
		long installed = appFile.lastModified(); // 获取程序安装时间
		Date d = new Date(installed); // 转换为date类型
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_STRING);
		oneApp.date = sdf.format(d);
		oneApp.pkgName = pkg.packageName;
		oneApp.location = "0";
		oneApp.description = oneApp.description; // 应用简介，待商榷
		// For type 'all' (any case) each app is labelled system or user from FLAG_SYSTEM; any
		// other type is copied unchanged, so 'sdcard' marks every entry as sdcard.
		if (ALL.equalsIgnoreCase(type)) {
			if ((app.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
				oneApp.type = SYSTEM;
			} else {
				oneApp.type = USER;
			}
		} else {
			oneApp.type = type;
		}
		if ((pkg.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) > 0) {
			oneApp.onSD = "1";
		} else {
			oneApp.onSD = "0";
		}
		// canMove opens and parses this package's manifest, so each entry costs one manifest read.
		if (canMove(pkg.packageName)) {
			oneApp.mOrN = "1";
		} else {
			oneApp.mOrN = "0";
		}

		appListJson.apps.add(oneApp);
	}

	// 1、判断程序安装范围
	private static final int INTERNAL_ONLY = 1;// 安装到内置ROM内存
	private static final int AUTO = 0;// 由系统自动选择安装到外设或者内置ROM内存
	private static final int PREFER_EXTERNAL = 2;// 应用程序安装于外设(如移动妞、 SD卡 )

	/**
	 * Non-static inner class, so it needs an enclosing BaseServlet to construct. It snapshots
	 * installed applications once, and getInfo scans that snapshot by processName, returning the
	 * first match, or null for a null name or no match.
	 */
	public class PackagesInfo {
		private List<ApplicationInfo> appList;

		public PackagesInfo(Context context) {
			PackageManager pm = context.getApplicationContext().getPackageManager();
			appList = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		}

		public ApplicationInfo getInfo(String name) {
			if (name == null) {
				return null;
			}

			for (ApplicationInfo appinfo : appList) {
				// Compares against processName, not packageName; the two differ when the app
				// declares its own process name.
				if (name.equals(appinfo.processName)) {
					return appinfo;
				}
			}

			return null;
		}
	}

	/**
	 * Returns the package icon as an in-memory PNG stream, or null for an empty name or any
	 * failure.
	 */
	public InputStream getIconID(String packageName) {
		if (TextUtils.isEmpty(packageName))
			return null;
		InputStream in = null;
		try {
			PackageManager pManager = androidContext.getPackageManager();
			// 获取包信息
			PackageInfo packageInfo = pManager.getPackageInfo(packageName, 0);
			// 获得图标
			// 转换为Bitmap
			Drawable dicon = packageInfo.applicationInfo.loadIcon(pManager);

			Bitmap bitmap;
			// A BitmapDrawable already holds a bitmap, which is reused; other drawables are
			// painted onto a new one below.
			if (dicon instanceof BitmapDrawable) {
				bitmap = ((BitmapDrawable) dicon).getBitmap();
			} else {
				// Adaptive and vector icons are drawn onto a bitmap of their own size.
				bitmap = Bitmap.createBitmap(dicon.getIntrinsicWidth(), dicon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
				// createBitmap above throws when a drawable reports no intrinsic size (-1), and
				// the catch below then leaves the result null.
				dicon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
				dicon.draw(new Canvas(bitmap));
			}
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			byte[] imageInByte = stream.toByteArray();
			in = new ByteArrayInputStream(imageInByte);
			stream.close();
		} catch (Exception e) {
			// Any failure, such as an unknown package name, is only logged, and the method returns
			// null.
			Log.e(EX, "getIcon error" + e);
		}
		return in;
	}

	/**
	 * Returns true when the manifest's installLocation is 0 (auto) or 2 (preferExternal), and
	 * false for 1, any other value, a missing attribute, or any error while opening or parsing the
	 * manifest.
	 */
	private boolean canMove(String pkgName) {
		boolean moveOrNot = false;

		try {
			Context pContext = androidContext.createPackageContext(pkgName, 0);
			AssetManager am = pContext.getAssets();

			// 初始化xmlpullparser
			XmlResourceParser xml = am.openXmlResourceParser("AndroidManifest.xml");

			// The root element of a manifest is manifest, so only its attributes are examined
			// before the walk ends.
			int eventType = xml.getEventType();
			// 遍历xml节点
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG: {
					// matches is a full regex match, so with this plain pattern it acts as
					// equality.
					if (xml.getName().matches("manifest")) {
						// 获得属性
						for (int j = 0; j < xml.getAttributeCount(); j++) {
							if (xml.getAttributeName(j).matches("installLocation")) {
								// Compiled manifests store the enum as a number string, so '2'
								// gives true; a non-numeric value throws into the catch and the
								// method returns false.
								int moveType = Integer.parseInt(xml.getAttributeValue(j));
								switch (moveType) {
								case AUTO:
									moveOrNot = true;break;
								case INTERNAL_ONLY:
									moveOrNot = false;break;
								case PREFER_EXTERNAL:
									moveOrNot = true;break;
								default:
									moveOrNot = false;break;
								}
								break;
							}
						}
					} else {
						// 属性全在manifest里，所以不需要关心其他标签
						return moveOrNot;
					}

				}
				// The START_TAG block has no break of its own and falls into default, which only
				// leaves the switch.
				default:
					break;
				}

				eventType = xml.nextToken();
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(EX, "move to app error ,e" + e);
		}
		return moveOrNot;

	}
	
}
