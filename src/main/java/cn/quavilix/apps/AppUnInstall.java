/*
 * Asks the system to uninstall the package named by the packagename parameter. It builds an
 * ACTION_DELETE intent on a package: Uri and starts it from the inherited Android context,
 * replying "1" once the uninstall screen is launched. An empty name, or a RuntimeException from
 * startActivity, replies "-1".
 */
package cn.quavilix.apps;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * App卸载
 *
 *
 */
public class AppUnInstall extends BaseServlet {

    private static final long serialVersionUID = 1L;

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

        String packageName = request.getParameter("packagename");

        // A null or empty name is rejected before any Uri is built.
        if (TextUtils.isEmpty(packageName)) {
            Log.e("ex", "packageName=" + packageName);
            out.print("-1");
            return;
        }

        Log.d("apps", "packageName=" + packageName);

        // For example, "com.example.app" becomes "package:com.example.app", the scheme
        // ACTION_DELETE expects.
        Uri data = Uri.parse("package:" + packageName);
        Intent intent = new Intent(Intent.ACTION_DELETE, data);
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a context that is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            androidContext.startActivity(intent);
        } catch (RuntimeException e) {
            Log.e("ex", "packageName=" + packageName);
            out.print("-1");
            return;
        }

        // "1" only means the uninstall request was dispatched; the user still confirms it on the
        // device.
        out.print("1");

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
