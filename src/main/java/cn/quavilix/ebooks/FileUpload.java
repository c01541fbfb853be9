/*
 * Accepts an uploaded ebook: the helper validates the request against the ebook root folder and
 * then saves the files. A media scan is run on each saved path. The reply is "1" when files were
 * saved and "-1" when validation or saving fails. GET is handled the same way as POST.
 */
package cn.quavilix.ebooks;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mortbay.fileop.MediaFileScanner;
import org.mortbay.fileop.PCFileToPhoneWithProgress;
import org.mortbay.fileop.UploadParam;

public class FileUpload extends BaseServlet {

	private static final long	serialVersionUID	= 1L;

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// The request encoding must be set before any parameter or body is read, so uploaded names
		// are decoded as UTF-8.
		req.setCharacterEncoding("utf-8");
		resp.setContentType("text/html;charset=utf-8");
		PrintWriter out = resp.getWriter();
		Log.d("ebooks", "---ebooks--FileUpload-------");
		int status = -1;

		
		UploadParam param = new UploadParam();
		status = PCFileToPhoneWithProgress.checkParameter(req, param, ebookRootDir);
		// Any status other than SUCCESS ends the request with -1 before anything is saved.
		if (status != PCFileToPhoneWithProgress.SUCCESS) {
			out.print(-1);
			out.close();
			return;
		}
		List<String> fileNames = PCFileToPhoneWithProgress
				.upload(req, param, getServletContext());
		// A null list from upload means the save failed, and the reply is "-1".
		if (fileNames != null) {
			Log.d("ebooks", "file save ok");

			Log.d("ebooks", "fileNames=" + fileNames);
			for (String fName : fileNames) {
				File file = new File(fName);
				// The scan result only controls logging; other values do not change the "1" reply.
				int _result = MediaFileScanner.sanning(file, context);
				if (_result == 1) {
					Log.d("ebooks", "Re-run-media-scanner, File is [" + file.getName() + "]");
				}
			}
			out.print("1");
			out.flush();
			out.close();
		} else {
			out.print("-1");
			out.flush();
			out.close();
		}
		

	}

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		doPost(req, resp);
	}

}
