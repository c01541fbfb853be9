/*
 * Builds the left-hand category menu of the app manager as JSON. doPost assembles five UILeft
 * entries in a fixed order: a header row, then the user, SD card, system and all filters. Each
 * filter entry carries a listtype/value query string of the form AppList reads, plus a count from
 * getAppCount. getAppCount fetches the installed package list again through the inherited
 * getInstallPackage on every call, so one request walks the packages four times. Entry ids come
 * from a running counter, and the array is wrapped under a "cata" key.
 */
package cn.quavilix.apps;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import cn.quavilix.apps.domain.UILeft;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONValue;

/**
 * 应用列表
 *
 *
 */
public class AppDirList extends BaseServlet {
    private static final long serialVersionUID = 1L;

    /*
     * (non-Javadoc)
     * 
     * @see
     * javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest
     * , javax.servlet.http.HttpServletResponse)
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // GET is handled exactly as POST.
        doPost(request, response);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest
     * , javax.servlet.http.HttpServletResponse)
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        response.setCharacterEncoding("utf-8");
        response.setContentType("applicatioin/json;charset=utf-8");
        response.setStatus(HttpServletResponse.SC_OK);
        // The writer is taken only after the encoding and content type are set, because the
        // servlet API fixes the writer's charset on the first getWriter call.
        PrintWriter out = response.getWriter();

        Log.d("apps", "-------AppDirList----------");

        request.getParameter("rf");

        String outJson = "";
        // Post-increment gives the entries ids "0" through "4" in the order they are added to the
        // list.
        int indexz = 0;
        List<UILeft> list = new ArrayList<UILeft>();
        UILeft entry = new UILeft();

        //手机应用
        entry.title = "手机应用";
        // The header row has no count, so num stays empty rather than "0".
        entry.num = "";
        entry.url = "-#-#-";
        entry.id = indexz++ + "";
        list.add(entry);

        //用户安装
        entry = new UILeft();
        entry.title = "用户安装";
        // The count arrives as text, for example "12", to match the String num field.
        entry.num = getAppCount("user");
        entry.url = "listtype=user&value=user";
        entry.id = indexz++ + "";
        list.add(entry);

        //SD卡应用
        entry = new UILeft();
        entry.title = "SD卡应用";
        entry.num = getAppCount("sdcard");
        entry.url = "listtype=sdcard&value=sdcard";
        entry.id = indexz++ + "";
        list.add(entry);

        //系统应用
        entry = new UILeft();
        entry.title = "系统应用";
        entry.num = getAppCount("system");
        entry.url = "listtype=system&value=system";
        entry.id = indexz++ + "";
        list.add(entry);

        //全部应用
        entry = new UILeft();
        entry.title = "全部应用";
        entry.num = getAppCount("all");
        entry.url = "listtype=all&value=all";
        entry.id = indexz++ + "";
        list.add(entry);

        // The JSONValue array is wrapped by hand, giving {"cata":[...]} with five elements in
        // insertion order.
        outJson = "{\"cata\":" + JSONValue.toJSONString(list) + "}";

        out.print(outJson);
        out.flush();

    }

    /**
     * Counts installed packages in one category and returns the number as a string. The type is
     * compared case-insensitively, and a type that matches no branch returns "0".
     */
    private String getAppCount(String type) {
        int count = 0;
        PackageManager pManager = androidContext.getPackageManager();
        List<PackageInfo> pkgList = getInstallPackage(pManager);

        if ("all".equalsIgnoreCase(type)) {
            count = pkgList.size();
        }

        // User and system counts are computed in one pass and then one of them is picked, so for
        // the same package list user plus system equals all.
        if ("user".equalsIgnoreCase(type)
                || "system".equalsIgnoreCase(type)) {
            int count_user = 0;
            int count_system = 0;
            for (int i = 0; i < pkgList.size(); i++) {
                PackageInfo pak = (PackageInfo) pkgList.get(i);
                // FLAG_SYSTEM is a single bit, so the masked value is either 0 or the flag. A
                // clear bit counts the package as user-installed.
                if ((pak.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                    count_user++;
                } else {
                    count_system++;
                }
            }

            if ("user".equalsIgnoreCase(type)) {
                count = count_user;
            } else {
                count = count_system;
            }
        }

        // The SD card count is independent of the user/system split, so one package can be counted
        // both here and under user or system.
        if ("sdcard".equalsIgnoreCase(type)) {
            for (PackageInfo pkg : pkgList) {
                if ((pkg.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) > 0) {
                    count++;
                }
            }
        }

        return String.valueOf(count);
    }

    /**
     * Only the type "running" is counted; any other type returns "0". The result is the number of
     * processes ActivityManager reports, not the number of packages.
     */
    private String getRunningCount(String type) {
        int count = 0;
        if ("running".equalsIgnoreCase(type)) {
            ActivityManager activityManager = (ActivityManager) androidContext.getSystemService(Context.ACTIVITY_SERVICE);
            List<RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
            count = runningAppProcesses.size();
        }
        return String.valueOf(count);
    }

}
