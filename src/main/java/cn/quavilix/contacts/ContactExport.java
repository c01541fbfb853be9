/*
 * Exports contacts as a vCard file on device storage and sends that file back as a download.
 * doPost reads the type parameter, and exportVcard turns it into a RawContacts selection and a
 * file name. startExportVCardToSdCard then starts an ActualExportThread, which writes the file
 * through VCardComposer while holding a wake lock. doPost waits on that thread with join before
 * opening the file, so the download starts only once writing has ended, whether it completed or
 * stopped early.
 */
package cn.quavilix.contacts;

import android.content.Context;
import android.database.Cursor;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;

import cn.quavilix.contacts.vcard.VCardComposer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ContactExport extends BaseServlet{

	private static final long serialVersionUID = 1L;
    String mTargetFileName;

    /**
     * Kept between requests: when type is empty or null no branch in exportVcard assigns it, so
     * the previous request's selection is reused. It starts out empty, which exports all contacts.
     */
    private String selectionOnUI="";

    public static String mExportingFileName = "";
    private ActualExportThread mActualExportThread;

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)	throws ServletException, IOException {
		doPost(request,response);
	}

    /**
     * Returns SDCARD_BASE_DIR, "/", the prefix, a minute-resolution stamp and ".vcf", for example
     * "StarContacts" followed by year, month, day, hour and minute joined by dashes. Returns null
     * when the directory is neither readable nor creatable. Two exports of the same type in the
     * same minute get the same name, so the later FileOutputStream overwrites the earlier file.
     */
    private String getAppropriateFileName(String fixfilename){
        String titleBody;
        String targetFileName = null;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
        String bodyFormat=sdf.format(new Date(System.currentTimeMillis())) ;
        titleBody=bodyFormat;

        File targetDirectory = new File(SDCARD_BASE_DIR);

        if((targetDirectory.exists() && targetDirectory.isDirectory() && targetDirectory.canRead()) || targetDirectory.mkdirs()){
            targetFileName =SDCARD_BASE_DIR+"/"+fixfilename+titleBody+".vcf";

        }else{
            Log.e("contacts","--------ContactExport,, mTargetDirectory is error");
        }

        return targetFileName;
    }

	/**
	 * Converts the requested type into a RawContacts selection: "all" exports everything, "star"
	 * exports starred contacts, "nogroup" exports contacts in no group, and any other value is
	 * treated as a group's row id, as ContactDirList hands it on.
	 */
	private void exportVcard(String SelectedType,boolean has_photo){

        // This is a static field, so the value is shared by every user of VCardComposer until it
        // is set again; doPost always passes false.
        VCardComposer.HAS_PHOTO=has_photo;

        String fixfilename="AllContacts";


        Log.d("contacts","export contact type=="+SelectedType);


        if(!TextUtils.isEmpty(SelectedType)){

            // Comparisons ignore case, so the "ALL" and "STAR" values in ContactExportDirList's
            // links end up in these branches.
            if("all".equalsIgnoreCase(SelectedType)){
                selectionOnUI="";

            }else if("star".equalsIgnoreCase(SelectedType)){
                fixfilename="StarContacts";
                selectionOnUI=RawContacts.STARRED  + "=1";

            }else if(SelectedType.equalsIgnoreCase("nogroup")){


                // Collects the raw contact id of every group-membership data row, so a contact in
                // several groups appears several times in the list.
                List<String> raw_group_ids=new ArrayList<String>();

                Cursor c1=resolver.query(Data.CONTENT_URI,
                        new String[]{
                              Data._ID,Data.RAW_CONTACT_ID,
                        },
                        Data.MIMETYPE+"='"+ GroupMembership.CONTENT_ITEM_TYPE+"'",
                        null,
                        null);

                if(c1!=null){
                    while(c1.moveToNext()){
                              raw_group_ids.add( c1.getString(1) );
                    }
                    c1.close();
                }

                // turn "[a, b]" into the SQL list "(a, b)"
                String z=raw_group_ids.toString().replace("[", "(");
                z=z.replace("]", ")");

               // With memberships for raw contacts 3 and 7, z is "(3, 7)" and the selection
               // becomes deleted=0 and _id not in (3, 7), which leaves only contacts that are in
               // no group.
               selectionOnUI=ContactsContract.RawContacts.DELETED+ "=0" + " and " + RawContacts._ID +" not in "+z.trim();
		    }else {

                // Uses the same "(a, b)" list form, selecting the raw contacts of that group.
                List<String> rawIds=getContactListByGroupName(SelectedType);
                String z=rawIds.toString().replace("[", "(");
                z=z.replace("]", ")");
                selectionOnUI=ContactsContract.RawContacts.DELETED+ "=0" + " and " + RawContacts._ID +" in "+z.trim();

            }

        }

        Log.d("ContactIO",selectionOnUI);
        // The file name is stored in a static field that the export thread also assigns, so
        // doPost handles one export at a time.
        mExportingFileName=getAppropriateFileName(fixfilename);

        startExportVCardToSdCard(selectionOnUI);
	}

    public void startExportVCardToSdCard(String selectionOnUI){

        // Each call replaces the previous thread reference, and the constructor writes
        // mExportingFileName again with the same value.
        mActualExportThread = new ActualExportThread(mExportingFileName, selectionOnUI);
        mActualExportThread.start();


    }

    @Override
    public synchronized void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {


        response.setCharacterEncoding("utf-8");
        response.setContentType("applicatioin/OCTET-STREAM;charset=utf-8");
        response.setStatus(HttpServletResponse.SC_OK);



        Log.d("contacts","--------ContactExport-------- ");

        String type=request.getParameter("type");
        Log.d("contacts","type="+type);
        exportVcard(type,false);

        try{
            // join blocks this request until run returns, including its early returns, so the file
            // read below holds everything the thread managed to write.
            mActualExportThread.join();
        }catch(InterruptedException e){
            Log.e("contacts", "--InterruptedException "+e);
            response.setContentType("applicatioin/json;charset=utf-8");
            final PrintWriter  out=response.getWriter();
            out.print("-1");
            out.flush();
            return;
        }

        Log.d("contacts","step-1-OK... new_one_vcard_file = ,mTargetFileName ?= "+mTargetFileName);

        Log.d("contacts","step-1-OK... new_one_vcard_file = ,mExportingFileName?="+mExportingFileName);

        try{
            File downFile = new File(mExportingFileName);

            // reset clears the status, headers and content type set at the top of doPost, so the
            // content type is set again before the download headers are added.
            response.reset();
            response.setContentType("applicatioin/OCTET-STREAM;charset=utf-8");

            response.addHeader("Content-Disposition", "attachment;filename=\"" + URLEncoder.encode(downFile.getName(), "utf-8") + "\"");
            response.setContentLength((int) downFile.length());

            ServletOutputStream os = response.getOutputStream();
            InputStream is = new FileInputStream(downFile);
            try {
                // Copies the file in 1024-byte chunks and flushes after each one; the input stream
                // is closed in finally even if a write fails.
                byte[] buffer = new byte[1024];
                int byteCount;
                while ((byteCount = is.read(buffer)) != -1) {
                    os.write(buffer, 0, byteCount);
                    os.flush();
                }
            } finally {
                is.close();
            }
            os.close();
            Log.d("contacts", "step-2-ok,download vcard_file to IE");

        }catch(IOException EX){
            Log.e("ex", "e="+EX+"in contacts");
            response.setContentType("applicatioin/json;charset=utf-8");
            final PrintWriter out=response.getWriter();
            out.print("-1");
            out.flush();
        }
    }


    /**
     * Writes the vCard file on its own thread. It feeds each selected contact to a VCardComposer
     * whose output handler wraps a stream on mExportingFileName, and stops at the first failure.
     */
    private class ActualExportThread extends Thread {
        private boolean mCanceled = false;
        public String selectionOnUI=null;
        private PowerManager.WakeLock mWakeLock;

        public ActualExportThread(String mFileName) {
            mExportingFileName = mFileName;
            final PowerManager powerManager = (PowerManager) androidContext.getSystemService(Context.POWER_SERVICE);
            mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "LOG_TAG");
        }

        public ActualExportThread(String mFileName,String mselectionOnUI) {
            mExportingFileName = mFileName;
            selectionOnUI=mselectionOnUI;
            final PowerManager powerManager = (PowerManager) androidContext.getSystemService(Context.POWER_SERVICE);
            mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "LOG_TAG");
        }

        @Override
        public void run() {

            // Acquired here and released in the outermost finally, so every return path inside,
            // including init failures and an empty result, releases it.
            mWakeLock.acquire();
            boolean finishAfterException = true;
            OutputStream outputStream = null;
            VCardComposer composer = null;
            try {

                try {
                    outputStream = new FileOutputStream(mExportingFileName);

                    // vCard type flags
                    int vcardType = -1073741823;

                    composer = new VCardComposer(androidContext, vcardType, true);

                    // An inner-class handler, bound to this composer and wrapping the file stream,
                    // is registered before init.
                    composer.addHandler(composer.new HandlerForOutputStream(outputStream));

                    // An empty selection takes the no-argument init; otherwise the selection goes
                    // in with null selection arguments, because exportVcard has already put the
                    // values into the string.
                    if (TextUtils.isEmpty(selectionOnUI)) {
                        if (!composer.init()) {
                            String error_reason = composer.getErrorReason();
                            return;
                        }
                    } else {

                        if (!composer.init(selectionOnUI, null)) {
                            String er = composer.getErrorReason();
                            return;
                        }
                    }
                    final int size = composer.getCount();
                    // With no matching contacts, the file is left exactly as FileOutputStream
                    // created it, empty, and doPost still sends it.
                    if (size == 0) {
                        // This scope is necessary since "return" jumps outside and "finally" does the last part.
                        return;
                    }

                    // Loops until isAfterLast; a false return from createOneEntry ends the thread,
                    // and terminate in finally still runs.
                    while (!composer.isAfterLast()) {
                        if (mCanceled) {
                            return;
                        }
                        if (!composer.createOneEntry()) {
                            String error = composer.getErrorReason();
                            final String errorReason = error;

                            return;
                        }
                    }

                    finishAfterException = false;
                } catch (FileNotFoundException e) {

                } finally {
                    if (composer != null) {
                        composer.terminate();
                    }
                }
            } finally {
                mWakeLock.release();
            }
        }

        @Override
        public void finalize() {
            if (mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }

        public void cancel() {
            mCanceled = true;
        }
    }

}
