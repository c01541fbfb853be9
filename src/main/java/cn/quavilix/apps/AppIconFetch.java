/*
 * Sends the icon of an installed package named by the packagename parameter to the client as a PNG
 * attachment. When no icon stream is available, it writes "-1" instead. The stream comes from the
 * inherited getIconID lookup. Its bytes are copied in 1 KB chunks straight to the servlet output
 * stream.
 */
package cn.quavilix.apps;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 应用icon获取
 *
 *
 */
public class AppIconFetch extends BaseServlet {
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
        // The writer stays null on the icon path, because a response can use only one of getWriter
        // or getOutputStream.
        PrintWriter out = null;
        String packageName = request.getParameter("packagename");

        InputStream in = getIconID(packageName);
        if (in != null) {
            // The download name is the package name plus ".png", for example
            // "com.example.app.png".
            response.addHeader("Content-Disposition", "attachment;filename=\"" + packageName + ".png\"");
            ServletOutputStream os = response.getOutputStream();
            int byteCount = 0;
            byte[] buffer = new byte[1024];
            // read returns -1 at end of stream, and only byteCount bytes are written, so a short
            // final chunk is not padded with stale buffer data.
            while ((byteCount = in.read(buffer)) != -1) {
                os.write(buffer, 0, byteCount);
                os.flush();
            }
            in.close();
            os.close();
        } else {
            response.setContentType("applicatioin/json;charset=utf-8");
            out = response.getWriter();
            out.print("-1");
        }
    }

}
