/*
 * Installs an APK on the device from one of two sources. When apkurl is present, the file is
 * downloaded over HTTP into SDCARD_BASE_DIR under a timestamped name, and progress is published
 * through a Params object stored in the servlet context. Otherwise an uploaded file is taken
 * through PCFileToPhoneWithProgress. Both paths then read a cancel marker for taskid from default
 * shared preferences; on USER_CANCELED the file is deleted, otherwise the system package installer
 * is launched and "1" is replied. Invalid upload parameters, download IO errors and cancellation
 * reply "-1".
 */
package cn.quavilix.apps;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import cn.quavilix.apps.domain.Params;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mortbay.fileop.PCFileToPhoneWithProgress;
import org.mortbay.fileop.UploadParam;

/**
 * App安装
 *
 *
 */
public class AppInstall extends BaseServlet {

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
        response.setContentType("text/html;charset=utf-8");
        response.setStatus(HttpServletResponse.SC_OK);

        PrintWriter out = response.getWriter();

        String apkurl = request.getParameter("apkurl"); //远程url安装
        String taskid = request.getParameter("taskid");
        String stop = request.getParameter("stop");

        String filePathName = null;

        Log.d("apps", "app install url=" + apkurl + "---taskid=" + taskid + "----stop=" + stop);

        if (!TextUtils.isEmpty(apkurl)) {
            Params param = new Params();

            param.percent = 0;
            param.taskid = taskid;
            // The Params object is published before the download starts so other requests can look
            // it up by "download_percent_" + taskid while this loop updates its percent field.
            getServletContext().setAttribute("download_percent_" + param.taskid, param);

            //down file from server
            URL url = new URL(apkurl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // The 10000 ms limit applies to connecting only, not to reading the body.
            conn.setConnectTimeout(10000);
            InputStream in = conn.getInputStream();

            long fileSize = conn.getContentLength();// 根据响应获取文件大小
            // getContentLength gives -1 when the length is unknown, so the size must be known up
            // front; it is also the divisor for the percentage below.
            if (fileSize <= 0) throw new RuntimeException("无法获知文件大小 ");

            if (in == null) {
                throw new RuntimeException("stream is null");
            }

            // Naming the file after the current time in milliseconds gives each download its own
            // file under SDCARD_BASE_DIR.
            File targetFile = new File(SDCARD_BASE_DIR + "/" + System.currentTimeMillis() + ".apk");
            try {
                OutputStream os = new FileOutputStream(targetFile);

                int bytesRead = 0;

                byte[] buffer = new byte[1024];

                int percent = 0;
                long downLoadFileSize = 0;

                while ((bytesRead = in.read(buffer)) != -1) {
                    os.write(buffer, 0, bytesRead);

                    downLoadFileSize = downLoadFileSize + bytesRead;
                    // The multiplication is done in long before dividing, so there is no int
                    // overflow. Example: 524288 of 2097152 bytes gives 52428800 / 2097152 = 25.
                    percent = (int) (downLoadFileSize * 100 / fileSize);
                    param.percent = percent;// 当前下载率

                    // stop is read once from this same request, so when it is "true" the method
                    // marks progress as 100 and returns after the first chunk, before any install
                    // step.
                    if ("true".equalsIgnoreCase(stop)) {
                        param.percent = 100;
                        return;
                    }

                }

                os.flush();
                os.close();
                in.close();

                // The absolute path is handed to the install step shared with the upload branch.
                filePathName = targetFile.getAbsolutePath();

            } catch (IOException e) {
                // On an IO error the partial file is deleted and "-1" is replied, so nothing is
                // installed.
                Log.e("ex", "inputstreamtofile .ex = " + e);
                out.print("-1");
                targetFile.delete();
                return;
            }


        } else {
            // Upload branch: the request body itself carries the APK.
            UploadParam param = new UploadParam();

            //获取并初始化上传参数
            int result = PCFileToPhoneWithProgress.checkParameter(request,
                    param, SDCARD_BASE_DIR);

            //参数不合法
            if (result != PCFileToPhoneWithProgress.SUCCESS) {
                // Printing the int -1 produces the same "-1" text as the other error replies.
                out.print(-1);
                out.close();
                return;
            }

            List<String> fileNames = PCFileToPhoneWithProgress.upload(request, param, getServletContext());

            // Only the first uploaded file is installed.
            filePathName = fileNames.get(0);
        }

        File apkFile = new File(filePathName);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(androidContext);
        // When no entry exists for taskid, the default "1" means not cancelled.
        String isCancel = sp.getString(taskid, "1");
        Log.d("apps", "app taskid== " + taskid + "-----iscancel==" + isCancel);

        if ("USER_CANCELED".equalsIgnoreCase(isCancel)) {
            out.print("-1");
            out.flush();
            out.close();
            apkFile.delete();
            return;
        }

        // A file Uri with the package-archive MIME type makes the system open its installer.
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a context that is not an
        // Activity.
        Uri apkUri = Uri.fromFile(apkFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        androidContext.startActivity(intent);

        // "1" means the installer was launched, not that installation completed.
        out.print("1");

        out.flush();
        out.close();

    }

    /**
     * 将输入流转化为指定的文件
     *
     * @param ins  输入流
     * @param file 需要写入的文件
     */
    public void inputstreamtofile(InputStream ins, File file) throws IOException {
        // Copies in 8 KB reads until read returns -1, then closes the file stream first and the
        // input stream second.
        OutputStream os = new FileOutputStream(file);
        int bytesRead = 0;
        byte[] buffer = new byte[8192];
        while ((bytesRead = ins.read(buffer, 0, 8192)) != -1) {
            os.write(buffer, 0, bytesRead);
        }
        os.close();
        ins.close();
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
