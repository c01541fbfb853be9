/*
 * Returns installed apps as AppListJson output, either for a category given by listtype (all,
 * user, sdcard, system, service) or for a label search. The paged categories walk the inherited
 * installed-package list and count only packages that pass the category filter. Those whose
 * running index falls in [st*16, st*16+16) are added through appJsonSet. Search and service
 * results are not paged. A missing listtype, or any exception while building a category list,
 * yields the empty {"mata":[]} reply.
 */
package cn.quavilix.apps;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import cn.quavilix.apps.domain.AppListJson;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 应用列表
 *
 *
 */
public class AppList extends BaseServlet {
    private static final long serialVersionUID = 1L;

    /**
     * The reply used for an empty or failed result: a "mata" key with an empty array.
     */
    public static String NULL_LIST_OUT_JSON = "{\"mata\":[]}";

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
        PrintWriter out = response.getWriter();
        String listtype = request.getParameter("listtype");
        String value = request.getParameter("value");
        String rf = request.getParameter("rf");
        String st = request.getParameter("st");//起始页

        if (TextUtils.isEmpty(st)) {
            // A missing st means the first page.
            st = "0";
        }

        int page = 16;
        // Example: st=2 gives indexes 32 through 47, with end 48 exclusive. A non-numeric st
        // throws NumberFormatException here, before the try block, so it does not produce the
        // empty reply.
        int startPageNumber = Integer.parseInt(st) * page; //当前页起始序号
        int endPageNumber = (Integer.parseInt(st) + 1) * page;//当前页结束序号

        Log.d("apps", "-------AppList----------");
        Log.d("apps", "listtype=" + listtype + ",value=" + value
                + ",rf=" + rf + ",startPageNumber=" + startPageNumber
                + ",endPageNumber=" + endPageNumber);

        // A missing listtype stops here with the empty JSON.
        if (TextUtils.isEmpty(listtype)) {
            Log.e("ex", "Applist error coursed by listType is null");
            out.print(AppList.NULL_LIST_OUT_JSON);
            return;
        }

        // A search with an empty value falls through to the category code, where "search" matches
        // no branch and an empty list is returned.
        if ("search".equalsIgnoreCase(listtype)
                && !TextUtils.isEmpty(value)) {

            PackageManager pManager = androidContext.getPackageManager();
            List<PackageInfo> pkgList = getInstallPackage(pManager);
            AppListJson appListJson = new AppListJson();

            for (PackageInfo pkg : pkgList) {
                ApplicationInfo app = pkg.applicationInfo;
                // The match is a case-sensitive substring test on each app's display label. Every
                // match is added, with no paging.
                if (app.loadLabel(androidContext.getPackageManager()).toString()
                        .contains(value)) {
                    appJsonSet(appListJson, pkg, "all");
                }
            }

            // Printing the object writes its toString form rather than calling toJSONString as the
            // category path does.
            out.print(appListJson);
            return;
        }

        try {
            PackageManager pManager = androidContext.getPackageManager();
            List<PackageInfo> pkgList = getInstallPackage(pManager);
            AppListJson appListJson = new AppListJson();
            // all_index is the position among packages that passed the category filter, not the
            // position in pkgList.
            int all_index = 0;
            if ("all".equalsIgnoreCase(listtype)) {
                for (PackageInfo pkg : pkgList) {
                    Log.d("apps", "pkg" + pkg + ",all_index=" + all_index);

                    //取出给定范围内的app列表
                    if (all_index >= startPageNumber) {
                        appJsonSet(appListJson, pkg, "all");
                        all_index++;
                        Log.d("apps", "add-----all_index=" + all_index);
                        if (all_index >= endPageNumber) {
                            break;
                        }
                    } else {
                        Log.d("apps", "pass-----all_index=" + all_index);
                        all_index++;
                        if (all_index >= endPageNumber) {
                            break;
                        }
                    }
                }
            } else if ("user".equalsIgnoreCase(listtype)) {
                for (PackageInfo pkg : pkgList) {
                    // Packages with the system bit set are skipped without advancing all_index, so
                    // user pages count only user packages.
                    if ((pkg.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                        continue;
                    }
                    if (all_index >= startPageNumber) {
                        appJsonSet(appListJson, pkg, "user");
                        all_index++;
                        if (all_index >= endPageNumber) {
                            break;
                        }
                    } else {
                        all_index++;
                        if (all_index >= endPageNumber) {
                            break;
                        }
                    }
                }
            } else if ("sdcard".equalsIgnoreCase(listtype)) {
                for (PackageInfo pkg : pkgList) {
                    // Only packages flagged as on external storage advance the index, so pages are
                    // counted within the SD card list.
                    if ((pkg.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) > 0) {
                        if (all_index >= startPageNumber) {
                            appJsonSet(appListJson, pkg, "sdcard");
                            all_index++;
                            if (all_index >= endPageNumber) {
                                break;
                            }
                        } else {
                            all_index++;
                            if (all_index >= endPageNumber) {
                                break;
                            }
                        }
                    }
                }
            } else if ("service".equalsIgnoreCase(listtype)) {
                // Service packages come from a separate query with GET_SERVICES so that
                // pkg.services is filled in. This list ignores the page range.
                List<PackageInfo> servicePkgList = pManager
                        .getInstalledPackages(PackageManager.GET_SERVICES);

                for (PackageInfo pkg : servicePkgList) {
                    // A package is listed when it has no icon or when it declares services; only
                    // those that have an icon and no services are dropped.
                    if (!(pkg.applicationInfo.icon != 0 && pkg.services == null)) {
                        appJsonSet(appListJson, pkg, "service");
                    }
                }

            } else if ("system".equalsIgnoreCase(listtype)) {
                for (PackageInfo pkg : pkgList) {
                    if ((pkg.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                        if (all_index >= startPageNumber) {
                            appJsonSet(appListJson, pkg, "system");
                            all_index++;
                            if (all_index >= endPageNumber) {
                                break;
                            }
                        } else {
                            all_index++;
                            if (all_index >= endPageNumber) {
                                break;
                            }
                        }
                    }
                }
            } else {
                // An unrecognised listtype only logs, and the empty AppListJson is still printed
                // below.
                Log.e("ex", "listtype=" + listtype);
            }

            all_index = 0;
            String outJson = appListJson.toJSONString();
            out.print(outJson);
            out.flush();
        } catch (Exception e) {
            // Any exception while listing is turned into the empty reply rather than an error
            // status.
            Log.e("ex", "Applist error coursed by " + e);
            out.print(AppList.NULL_LIST_OUT_JSON);
        }

    }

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

}
