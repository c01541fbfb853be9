/*
 * Streams a contact or message icon to the client, choosing the source from the request
 * parameters. A filepathname is served only when its canonical path lies inside SDCARD_BASE_DIR.
 * Otherwise contact_number selects either a bundled image for "ME" or the photo of the raw contact
 * found by that phone number. When personid is also present, the photo of that contact replaces
 * this choice. If no stream has been found by then, a built-in platform drawable is used, and the
 * chosen stream is copied to the response and closed.
 */
package cn.quavilix.contacts;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ContactIconFetch extends BaseServlet{

	private static final long serialVersionUID = 1L;

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
            doPost(request, response);
	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {

		response.setCharacterEncoding("utf-8");
		response.setContentType("applicatioin/OCTET-STREAM;charset=utf-8");
		response.setStatus(HttpServletResponse.SC_OK);

		InputStream in=null;


		Log.d("contacts", "---------ContactIconFetch-------------");

		String personid=request.getParameter("personid");
		String contact_number=request.getParameter("contact_number");
		String filepathname=request.getParameter("filepathname");

		Log.d("contacts","personid="+personid
		        +",contact_number="+contact_number
		        +",filepathname="+filepathname
		);


        if(!TextUtils.isEmpty(filepathname)){
            File iconFile = new File(filepathname);
            // A path outside the base directory is only logged: in stays null, and the built-in
            // fallback below is sent instead.
            if(isInsideBaseDir(iconFile)){
                in = new FileInputStream(iconFile);
            }else{
                Log.e("ex", "icon file outside base dir: "+filepathname);
            }

        }else{

            if(!TextUtils.isEmpty(contact_number)){
                if("ME".equalsIgnoreCase(contact_number)){
                    // getRealPath maps the web path onto the deployed files; if that file is
                    // absent, the FileInputStream constructor throws FileNotFoundException out of
                    // doPost.
                    String defaultIconFilePathName= getServletContext().getRealPath("/icon/icon_df_message.png");


                    Log.d("contacts","defaultIconFilePathName="+defaultIconFilePathName);

                    in = new FileInputStream(new File(defaultIconFilePathName));

                    if(in==null){
                        Log.e("ex", "ME_ICON on Message is EX"+in);
                        in=androidContext.getResources().openRawResource(android.R.drawable.ic_menu_help);
                    }


                }else{

                    // The trimmed number goes through phoneNoPrefix before the lookup, and the raw
                    // contact id found is passed to getIconStream.
                    String search_contact_number=phoneNoPrefix(contact_number.trim());
                    Log.d("contacts","contact_number="+contact_number +",search_contact_number="+search_contact_number);
                    String pid=getRawContactIDByPhoneNumber(search_contact_number);
                    in=getIconStream(pid);

                }
            }

            // This is checked after the contact_number branch, so when both parameters are given,
            // the stream for personid replaces the one opened for the number.
            if(!TextUtils.isEmpty(personid)){
                Log.d("contacts","get_contact_icon="+personid);

                in=getIconStream(personid);

                if(in==null){
                    Log.e("ex", "ME_ICON on Message is EX"+in);
                    in=androidContext.getResources().openRawResource(android.R.drawable.ic_menu_help);
                }

            }
        }

        if(in==null){
            in=androidContext.getResources().openRawResource(android.R.drawable.ic_menu_help);
            Log.e("ex", "NULL,this the all default ICON!");
        }


        if(in!=null){

            // The suggested file name always comes from personid, so a request made only by number
            // or path gets "null.png".
            response.addHeader("Content-Disposition", "attachment;filename=\""+personid+".png\"");

            ServletOutputStream os = response.getOutputStream();

                byte[] buffer = new byte[1024];
                int byteCount;

                while ((byteCount = in.read(buffer)) != -1) {
                    os.write(buffer, 0, byteCount);
                    os.flush();
                }

                in.close();
                os.close();
                System.gc();

         } else {

            response.setContentType("applicatioin/json;charset=utf-8");
            final PrintWriter out = response.getWriter();
            out.print("/icons/file.png");
        }

    }

    private boolean isInsideBaseDir(File file) throws IOException {
        String base = new File(SDCARD_BASE_DIR).getCanonicalPath();
        String path = file.getCanonicalPath();
        // Adding the separator stops a sibling such as base2 from matching base: /x/base2/a.png
        // starts with /x/base but not with /x/base/.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

}
