/*
 * Package manager helpers: counting and listing installed non-system apps, describing an archive
 * file as JSON fields, caching app icons as PNG files, opening the installer and finding an app's
 * source path. listUserApps and buildApkInfo share one icon cache, with each icon stored as
 * appIcon/package.png and written by cacheAppIcon when it is missing.
 */
package cc.obnolia.apps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Formatter;

import cc.obnolia.history.HistoryItem;

import static cc.obnolia.service.WebMessages.appendJsonField;

import java.io.File;
import java.io.FileOutputStream;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AppUtils {
    /**
     * Counts packages whose FLAG_SYSTEM bit is clear and returns the count as a decimal string.
     */
    public static String countUserApps(Context context) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);
        int installedApps = 0;
        for(int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            if((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                installedApps++;
            }
        }
        return String.valueOf(installedApps);
    }

    /**
     * 拼接安装包信息字段
     */
    public static String buildApkInfo(Context context, HistoryItem item, String appIcon) {
        StringBuilder data = new StringBuilder();
        appendJsonField("name", item.name, false, false, data);
        data.append(",");
        appendJsonField("size", Formatter.formatFileSize(context, item.size), false, false, data);
        data.append(",");
        appendJsonField("installTime", new SimpleDateFormat("yyyy-MM-dd").format(item.date), false, false, data);
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = pm.getPackageArchiveInfo(item.path, PackageManager.GET_ACTIVITIES);
        // The comma goes before the optional block, so path, which is always last, gets exactly
        // one comma before it whichever branch runs.
        data.append(",");
        if (pi != null) {
            String appIconPath = appIcon + File.separator + pi.packageName + ".png";
            if(!(new File(appIconPath)).exists()) {
                cacheAppIcon(context, pi.packageName, appIconPath);
            }

            // Checked again after caching, because caching may fail and leave no file; in that
            // case the icon field is left out.
            if(new File(appIconPath).exists()) {
                appendJsonField("icon", appIconPath, false, false, data);
                data.append(",");
            }
            appendJsonField("pkg", pi.packageName, false, false, data);
            data.append(",");
            appendJsonField("version", pi.versionName, false, false, data);
            data.append(",");
        }
        appendJsonField("path", item.path, false, false, data);
        return data.toString();
    }

    /**
     * 获取应用的名称与包名
     */
    public static List listUserApps(Context context, String appIcon) {
        List apps = new ArrayList();
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);
        for(int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            if((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                ApplicationInfo appInfo = packageInfo.applicationInfo;
                String appName = appInfo.loadLabel(packageManager).toString().trim();
                try {
                    Map data = new HashMap();
                    // trim does not remove non-breaking spaces, so they are stripped here
                    // separately.
                    appName = appName.replaceAll("\u00a0", "");
                    String pkg = packageInfo.packageName;
                    data.put("name", appName);
                    File file = new File(appInfo.sourceDir);
                    int size = Integer.valueOf("" + file.length());
                    data.put("size", Formatter.formatFileSize(context, size));
                    // installTime is the apk file's last-modified time in milliseconds.
                    data.put("installTime", file.lastModified());
                    // 缓存应用图标
                    String appIconPath = appIcon + File.separator + packageInfo.packageName + ".png";
                    File appIconFile = new File(appIconPath);
                    // The icon is cached again when the file is missing or empty, not only when it
                    // is missing.
                    if(!appIconFile.exists() || appIconFile.length() <= 0) {
                        cacheAppIcon(context, packageInfo.packageName, appIconPath);
                    }

                    data.put("icon", appIconPath);
                    data.put("pkg", pkg);
                    String version = packageInfo.versionName;
                    if(TextUtils.isEmpty(version)) {
                        // A missing or empty versionName becomes "1.0", so the path below always
                        // has a version.
                        version = "1.0";
                    }
                    data.put("version", version);
                    // The path is built from package, name and version rather than read from the
                    // device. For example, package a.b named Notes at version 2.1 gives
                    // /app/a.b/Notes_V2.1.apk.
                    String apkPath = "/app/" + pkg + "/" + appName + "_V" + version + ".apk";
                    data.put("path", apkPath);
                    apps.add(data);
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }

        Collator collator = Collator.getInstance();
        Collections.sort(apps, new NameComparator(collator));
        return apps;
    }

    /**
     * 将应用图标保存为PNG文件
     */
    private static void cacheAppIcon(Context context, String packageName, String iconImage) {
        if(TextUtils.isEmpty(packageName)) {
            return;
        }

        Bitmap bitmap = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            Drawable drawable = packageInfo.applicationInfo.loadIcon(packageManager);
            // A BitmapDrawable is used directly; other drawable types are drawn onto a new bitmap.
            if(drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable)drawable).getBitmap();
            } else {
                // Drawables with no intrinsic size report -1, and createBitmap rejects sizes below
                // 1, so each dimension is raised to at least 1.
                bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
            }
            FileOutputStream fos = new FileOutputStream(iconImage);
            //转换为PNG格式并写入SD
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if(null != bitmap) {
                bitmap.recycle();
            }
        }
    }

    /**
     * 安装应用
     */
    public static void installApk(Context context, String path){
        Uri intentUri = Uri.fromFile(new File(path));
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        install.setDataAndType(intentUri, "application/vnd.android.package-archive");
        context.startActivity(install);
    }

    /**
     * 获取源
     */
    public static String getSourcePath(Context context, String packageName) {
        String source = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if(null != packageInfo) {
                source = packageInfo.applicationInfo.sourceDir;
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return source;
    }
}
