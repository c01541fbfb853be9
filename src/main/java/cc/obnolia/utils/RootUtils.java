/*
 * Detects root access and installs APKs through the su shell. getInstallCommand copies the APK
 * into the app's storage location and returns a "pm install -r" command for that copy.
 * installApkAsync runs InstallTask on a new thread, and InstallTask passes that command to
 * installWithRoot, which stores "has_root" only after a successful install. checkRoot and
 * execAsRoot share the static rootAvailable flag, which starts true and turns false only when su
 * cannot be started or written to.
 */
package cc.obnolia.utils;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import cc.obnolia.StorageHelper;
import cc.obnolia.history.HistoryItem;

import org.apache.commons.io.FileUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public final class RootUtils {
    public static boolean rootAvailable = true;//是否有root权限

    /**
     * 将APK复制为临时文件并生成安装命令，复制失败时返回null
     */
    static String getInstallCommand(String filePath, Context context) {
        // The millisecond timestamp keeps copies from separate calls apart, unless two calls land
        // in the same millisecond.
        final String filename = "ft" + System.currentTimeMillis() + ".apk";
        final String destDir = StorageHelper.getStorageLocation(context);
        // A failed copy is only logged, so the existence check below decides the outcome, and its
        // null makes InstallTask report failure.
        try {
            FileUtils.copyFile(new File(filePath), new File(destDir, filename));
        } catch (IOException e) {
            e.printStackTrace();
        }
        String srcFile = destDir + "/" + filename;
        return !new File(srcFile).exists() ? null : "pm install -r " + srcFile;
    }

    public static void installApkAsync(final Context context,
                                       final HistoryItem item, final Handler handler) {
        new Thread(new InstallTask(context, item, handler)).start();
    }


    /**
     * 判断是否存在su文件
     */
    public static boolean hasSuBinary() {
        // Returns true at the first directory that holds a file named su; it checks only that the
        // file exists, not that it runs.
        String[] paths = {"/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/"};
        try {
            for (String path : paths) {
                File file = new File(path + "su");
                if (file.exists())
                    return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isRootCached(Context context) {

        // Only installWithRoot writes this key, and only as true, after an install whose output
        // contains "success".
        return StorageHelper.getBeanPrefBoolean(context, "has_root");
    }

    /**
     * 以root权限执行命令
     */
    private static boolean execAsRoot(String command) {
        Process process = null;
        rootAvailable = true;
        boolean isSuccess = false;
        DataOutputStream os = null;
        try {
            Log.d("test2", "command:" + command);
            process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());
            // The command and exit go to su's stdin, and the process is destroyed in finally
            // without waiting, so the command's own result is not observed.
            os.writeBytes(command + "\n");
            os.writeBytes("exit\n");
            os.flush();
            Log.e("test2", "ROOT getPhoneRoot=" + isSuccess);

        } catch (Exception e) {
            isSuccess = false;
            rootAvailable = false;
            Log.e("test2", "ROOT REE" + e.getMessage());
            return isSuccess;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                process.destroy();
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        Log.d("test2", "Root SUC ---");
        return isSuccess;

    }

    public static boolean checkRoot(Context context) {

        // su runs only while no has_root value is stored. Once one exists, the flag as left by
        // this process's latest execAsRoot call is returned, or its starting value true.
        if (!StorageHelper.getBeanPrefs(context).contains("has_root"))
            execAsRoot("chmod 777 " + context.getPackageCodePath());
        return rootAvailable;
    }

    /**
     * 使用root权限进行安装
     *
     * @param command ：待执行命令
     * @return 是否安装成功
     */
    static boolean installWithRoot(Context context, String command) {
        Process process = null;
        DataOutputStream os = null;
        String msg = "";//执行命令后的返回
        boolean hasRoot = true;
        try {
            process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());
            os.writeBytes(command + "\n");
            os.writeBytes("exit\n");
            os.flush();
            // Waiting for su to exit before reading ensures the full output of pm is available.
            process.waitFor();
            BufferedReader errorStream = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            String line = "";
            while ((line = errorStream.readLine()) != null) {
                msg += line + "\n";
            }
        } catch (Exception e) {
            Log.e("test2", "ROOT REE" + e.getMessage());
            return false;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                process.destroy(); // 关闭
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d("Execute", "-----------  " + msg);
        // pm install prints "Success" on completion, so a case-insensitive match on stdout counts
        // as proof of both root and a good install, and any other output returns false.
        if (!msg.toLowerCase().contains("success")) {
            hasRoot = false;
            Log.d("test2", "Root SUC ...");
        } else
            StorageHelper.putBeanPrefBoolean(context, "has_root", true);
        return hasRoot;
    }


}
