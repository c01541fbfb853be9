/*
 * Saves an uploaded icon into SDCARD_BASE_DIR through PcFile2Phone.upload and answers with JSON
 * giving the stored file's name and a URL that ContactIconFetch serves, for both GET and POST.
 */
package cn.quavilix.contacts;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mortbay.fileop.PcFile2Phone;

public class ContactIconUpload extends BaseServlet{

	private static final long serialVersionUID = 1L;

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {


		response.setCharacterEncoding("utf-8");
		response.setContentType("text/html; charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		PrintWriter out= response.getWriter();

		String filePathDir=SDCARD_BASE_DIR;

		boolean isAPk=true;

		List<String> fileNames =PcFile2Phone.upload(filePathDir,request,isAPk);

        String outJson="{\"icon_file\":\"Exception\",\"icon_url\":\"#\"}";

		// A null or empty result from upload gets the fallback JSON, with icon_file "Exception"
		// and icon_url "#".
		if(fileNames==null || fileNames.size()==0){
			out.print(outJson);
            Log.d("contacts","out="+outJson);
			out.flush();
			return;
		}

		// Only the first stored file is reported; the URL carries its full path, which
		// ContactIconFetch serves only when it lies inside SDCARD_BASE_DIR.
		String filePathName=fileNames.get(0);

        Log.d("contacts",filePathName);

		File f1=new File(filePathName);
		String icon_file=f1.getName();
        String icon_url="/contacts/fetchicon?filepathname="+filePathName;

		outJson="{\"icon_file\":\""+icon_file+"\",\"icon_url\":\""+ icon_url+"\"}";

		out.print(outJson);
        Log.d("contacts","out="+outJson);

		out.flush();

	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
            doPost(request, response);
    }

}
