/*
 * Answers progress polls for a task named by the "taskid" parameter, reading state that other code
 * keeps in ServletContext attributes keyed by that id. doPost checks in order: a missing id, a
 * stop request, a stop flag of 2, download progress, then upload progress. Each reply is a bare
 * number, and doGet delegates to doPost.
 */
package cn.quavilix.apps;

import android.text.TextUtils;
import android.util.Log;

import cn.quavilix.apps.domain.Params;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mortbay.fileop.UploadParam;

public class ProcessServlet extends BaseServlet {

	private static final long serialVersionUID = 1L;
	private static final String TAG = "ProcessServlet";
	public void doPost(final HttpServletRequest request, final HttpServletResponse response)
            throws ServletException, IOException {
        Log.d(TAG, "----apps-------ProcessServlet.START---------------");
        PrintWriter outPrint = response.getWriter();
        response.setStatus(200);
        ServletContext app = getServletContext();

        String id = request.getParameter("taskid");
        Log.d(TAG, "apps task ID == "+id);
        if (TextUtils.isEmpty(id)) {
            outPrint.print("-1");
            return;
        }
        String stop = request.getParameter("stop");
        // A stop request only records flag 1 and replies 1. A later poll answers 1001 only once
        // the flag reads 2, and this class never writes 2.
        if (stop != null && stop.equals("true")) {
            app.setAttribute("stop_" + id, 1);
            Log.v(TAG,"Set Attribute stop_" + id + ":" + 1);
            printJSON(1, outPrint);
            return;
        }

        // A stop flag of 2 means the task has been stopped
        Integer stopOK = (Integer) app.getAttribute("stop_" + id);
        if (stopOK != null && stopOK == 2) {
            printJSON(1001, outPrint);
            removeAttr(app, id);
            return;
        }

        // a download from apkurl (AppInstall) keeps its progress as Params under download_percent_<id>
        Params download = (Params) app.getAttribute("download_percent_" + id);
        if (download != null) {
            printJSON(download.percent, outPrint);
            // At 100 the attribute is dropped, so the next poll falls through to the upload
            // branch.
            if (download.percent == 100) {
                app.removeAttribute("download_percent_" + id);
            }
            return;
        }

        int status = -1;
        Long totalSize = new Long(0);
        Long completedSize = new Long(0);
        String speed = "";
        @SuppressWarnings("unchecked")
        List<UploadParam> completedSizeList = (List<UploadParam>) app.getAttribute("sdcardCompletedSize_" + id);
        if (completedSizeList != null) {
            Log.d(TAG,"completedSizeList = " + completedSizeList.size());
            // Only a single-entry list is read. An empty or longer list leaves the sizes at 0, and
            // the reply is 0.
            if (completedSizeList.size() == 1) {
                UploadParam param = completedSizeList.get(0);
                completedSize = param.sCompletedSize;
                // fileSize is held as a string; a non-numeric value makes parseLong throw
                // NumberFormatException.
                totalSize = Long.parseLong(param.fileSize);
                status = param.sError;
                speed = param.speed;
            }
        }

        printJSON(id, status, speed, totalSize, completedSize, outPrint);
        // Cleanup runs once the completed size equals a nonzero total. Comparing Long values uses
        // equals rather than ==.
        if (totalSize != 0 && totalSize.equals(completedSize)) {
            removeAttr(app, id);
        }

    }

    public void doGet(final HttpServletRequest request, final HttpServletResponse response)
            throws ServletException, IOException {
        doPost(request, response);
    }

    /**
     * Clears the stop, totalSize and sdcardCompletedSize keys; download_percent_ is removed
     * separately in doPost.
     */
    private void removeAttr(ServletContext app, String id) {
        app.removeAttribute("stop_" + id);
        app.removeAttribute("totalSize_" + id);
        app.removeAttribute("sdcardCompletedSize_" + id);
    }

    /**
     * Writes only the integer percentage. For example, 512 completed of 2048 gives 51200 / 2048 =
     * 25. The long arithmetic truncates, and a zero total prints 0.
     */
    public void printJSON(String taskid, int error, String speed, long total, long completed,
            PrintWriter writer) {
        int percent = 0;
        if (total != 0) {
            percent = (int) (completed * 100 / total);
        }

        Log.d(TAG,"process completed = " + completed + "------total=" + total);

        writer.print(percent);
        Log.d(TAG,"JSON TO STRING = "+percent);
    }

    /**
     * Writes the given code bare, with no wrapping.
     */
    public void printJSON(int error, PrintWriter writer) {

        writer.print(error);
    }
}
