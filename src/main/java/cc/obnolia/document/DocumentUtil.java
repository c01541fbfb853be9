/*
 * Builds lists of DocumentInfo for recent files, office documents, archives, large files and APKs.
 * Each list first queries MediaStore's external files table, and when that gives no cursor or no
 * rows, it queries the other_files URI instead. Only rows whose file still exists on disk are
 * kept. Except for recent files, it then adds matching files from one given directory. Every path
 * is stored as "/ts" + the file's last-modified milliseconds + its absolute path, and that string
 * is the key that keeps the folder scan from repeating a media row. Each list method returns null
 * when the storage root is hidden; otherwise it returns a list, possibly empty or partial, since
 * exceptions are only printed.
 */
package cc.obnolia.document;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import cc.obnolia.StorageHelper;
import cc.obnolia.history.HistoryItem;
import cc.obnolia.service.WebMessages;
import cc.obnolia.utils.FileUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DocumentUtil
{
    /**
     * Compared by exact, case-sensitive match. scanFolder lowercases names first, but extensions
     * from media rows are used as stored.
     */
    public static String[] docExtensions = new String[] { "doc", "docx", "ppt", "xls", "pptx", "xlsx","pdf","wps" };
    public static String[] archiveExtensions =new String[] { "zip", "rar", "7z", "iso" };
    /**
     * Only scanFolder checks this list; media rows in queryApkFiles are kept on the SQL ending
     * alone.
     */
    public static String[] apkExtensions = new String[] { "apk", "lca" };

    /**
     * With localPath false, the path gets the "/ts" prefix from the file's current lastModified (0
     * if the file is absent), e.g. "/sdcard/a.pdf" modified at 123 becomes "/ts123/sdcard/a.pdf".
     * Modified comes from the item, not the file.
     */
    public static String encodeFileInfo(HistoryItem item, boolean localPath)
    {
        DocumentInfo d = new DocumentInfo();
        d.name = item.name;
        File itemFile = new File(item.path);
        if (localPath) {
            d.path = item.path;
        } else {
            d.path = ("/ts" + itemFile.lastModified() + item.path);
        }

        d.size = item.size;
        d.modified = item.modified;
        d.extension = FileUtils2.getFileExtension(item.path);
        return WebMessages.fileItemJson(d);
    }

    public static List listRecentFiles(Context context)
    {
        List retval = new ArrayList();
        File root = new File(StorageHelper.getStorageRoot(context));

        // Callers must handle null here, which is distinct from an empty result.
        if (root.isHidden())
            retval = null;
        else
        {
            Log.d("DocumentUtil", "lasted 100 file start=" + System.currentTimeMillis());
            // Recent files come from the media queries only; no folder is scanned.
            queryRecentFiles(retval, context);
            Log.d("DocumentUtil", "lasted 100 file end=" + System.currentTimeMillis());
            Log.d("DocumentUtil", "---lasted 100 file:" + String.valueOf(retval.size()));
        }

        return retval;
    }

    /**
     * Path is the single directory scanned, without recursion, after the media query.
     */
    public static List listDocuments(Context context, String path)
    {
        List retval = new ArrayList();
        File root = new File(StorageHelper.getStorageRoot(context));
        if (root.isHidden())
            retval = null;
        else
        {
            Log.d("DocumentUtil", "start=" + System.currentTimeMillis() + "--_rootFile=" + root.getAbsolutePath());
            queryDocuments(retval, context, path);
            Log.d("DocumentUtil", "end=" + System.currentTimeMillis());
        }
        return retval;
    }

    public static List listArchives(Context context, String path)
    {
        List retval = new ArrayList();
        File root = new File(StorageHelper.getStorageRoot(context));

        if (root.isHidden())
            retval = null;
        else
        {
            Log.d("DocumentUtil", "rar start=" + System.currentTimeMillis());
            queryArchives(retval, context, path);
            Log.d("DocumentUtil", "rar end=" + System.currentTimeMillis());
            Log.d("DocumentUtil", "---rar:" + String.valueOf(retval.size()));
        }

        return retval;
    }

    public static List listBigFiles(Context context, String path)
    {
        List retval = new ArrayList();
        File root = new File(StorageHelper.getStorageRoot(context));

        if (root.isHidden())
            retval = null;
        else
        {
            Log.d("DocumentUtil", "bigFile start=" + System.currentTimeMillis());
            queryBigFiles(retval, context, path);
            Log.d("DocumentUtil", "bigFile end=" + System.currentTimeMillis());
            Log.d("DocumentUtil", "---big:" + String.valueOf(retval.size()));
        }

        return retval;
    }

    public static List listApkFiles(Context context, String path)
    {
        List retval = new ArrayList();
        File root = new File(StorageHelper.getStorageRoot(context));

        if (root.isHidden())
            retval = null;
        else
        {
            Log.d("DocumentUtil", "rar start=" + System.currentTimeMillis());
            queryApkFiles(retval, context, path);
            Log.d("DocumentUtil", "rar end=" + System.currentTimeMillis());
            Log.d("DocumentUtil", "---rar:" + String.valueOf(retval.size()));
        }

        return retval;
    }
    
    /**
     * The first query keeps up to 100 non-empty rows with a media type other than none and a name
     * not starting with a dot, newest first. The "limit 0,100" rides on the ORDER BY text. The
     * fallback instead requires more than 1024 bytes and has no media-type test.
     */
    private static void queryRecentFiles(List out, Context context)
    {

    	Cursor fileCursor = null;

        try
        {
            // Column order comes from queryColumns: 0 is the file path, 1 is date_modified in
            // seconds, and 2 is the size.
            fileCursor = context.getContentResolver().query(DocumentUtil.externalFilesUri, DocumentUtil.queryColumns, "  _size != 0 and media_type != 0  and _display_name  not like '.%'", null, "date_modified desc limit 0,100");

            if (fileCursor == null || fileCursor.getCount() == 0)
                try
                {
                    fileCursor = context.getContentResolver().query(Uri.parse("content://media/" + "external" + "/other_files"), DocumentUtil.queryColumns, "_size > 1024 and  _display_name  not like '.%'", null, "date_modified desc limit 0,100");
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (fileCursor != null)
                fileCursor.close();
            return;
        }

        try
        {

        	Map filePathMaps = new HashMap();

            if ((fileCursor != null) && (fileCursor.getCount() > 0))
            {

                for (int f = 0; f < fileCursor.getCount(); f++)
                {
                    fileCursor.moveToPosition(f);
                    String itemPath = fileCursor.getString(0);

                    File itemFile = new File(itemPath);

                    if (itemFile.exists())
                    {
                        String tsFilePath = "/ts" + itemFile.lastModified() + itemPath;

                        // The last "/" is inside the real path, so the name is the plain file
                        // name. A name with no dot gives lastIndexOf -1, so the extension becomes
                        // the whole name.
                        String displayName = tsFilePath.substring(tsFilePath.lastIndexOf("/") + 1);

                        String extension = displayName.substring(displayName.lastIndexOf(".") + 1);

                        DocumentInfo doc = new DocumentInfo();
                        doc.name = displayName;
                        doc.size = fileCursor.getLong(2);

                        doc.path = tsFilePath;

                        // Seconds are turned into milliseconds to match File.lastModified, which
                        // scanFolder uses.
                        doc.modified = (fileCursor.getLong(1) * 1000L);
                        doc.extension = extension;
                        filePathMaps.put(tsFilePath, doc);
                        out.add(doc);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Closes whichever cursor ended up in fileCursor, first query or fallback.
            if (fileCursor != null)
                fileCursor.close();
        }

    }
    
    private static void queryDocuments(List out, Context context, String path)
    {
        Cursor fileCursor = null;

        try
        {
            // substr(_data,-4,5) yields the last four characters, e.g. "a.doc" gives ".doc" and
            // "a.docx" gives "docx". The first query hides rows whose folder name starts with a
            // dot; the fallback hides rows whose file name does.
            fileCursor = context.getContentResolver().query(DocumentUtil.externalFilesUri, queryColumns, "substr(_data,-4,5) in ('.doc', 'docx', '.ppt','.xls', 'pptx', 'xlsx', '.pdf','.wps') and _size > 1024  and bucket_display_name  not like '.%'", null, "date_modified desc");
            Log.d("DocumentUtil", "fileCursor=" + fileCursor + "---count" + (fileCursor == null ? "0--" : Integer.valueOf(fileCursor.getCount())));

            if ((fileCursor == null) || (fileCursor.getCount() == 0))
                try
                {
                    // If this fallback throws, the exception is swallowed and fileCursor keeps the
                    // empty first result.
                    fileCursor = context.getContentResolver().query(Uri.parse("content://media/" + "external" + "/other_files"), queryColumns, "substr(_data,-4,5) in ('.doc', 'docx', '.ppt','.xls', 'pptx', 'xlsx', '.pdf','.wps') and _size > 1024  and _display_name  not like '.%'", null, "date_modified desc");
                }
                catch (Exception e)
                {
                }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (fileCursor != null)
                fileCursor.close();
            return;
        }

        try
        {

        	Map filePathMaps = new HashMap();

            if ((fileCursor != null) && (fileCursor.getCount() > 0))
            {

                for (int f = 0; f < fileCursor.getCount(); f++)
                {
                    fileCursor.moveToPosition(f);
                    String itemPath = fileCursor.getString(0);

                    File itemFile = new File(itemPath);

                    if (itemFile.exists())
                    {
                        String tsFilePath = "/ts" + itemFile.lastModified() + itemPath;

                        DocumentInfo doc = new DocumentInfo();
                        String displayName = tsFilePath.substring(tsFilePath.lastIndexOf("/") + 1);

                        String extension = displayName.substring(displayName.lastIndexOf(".") + 1);

                        // Rechecked because the SQL ending is looser: "x.adocx" ends in "docx" but
                        // its extension "adocx" is not in the list.
                        if (containsString(docExtensions, extension))
                        {
                            doc.name = displayName;
                            doc.size = fileCursor.getLong(2);

                            doc.path = tsFilePath;

                            doc.modified = (fileCursor.getLong(1) * 1000L);
                            doc.extension = extension;
                            filePathMaps.put(tsFilePath, doc);
                            out.add(doc);
                        }
                    }
                }
            }

            // The map holds every kept media path, so the scan skips a file whose "/ts" key
            // matches exactly. A null path throws inside this try and is only printed, leaving the
            // media results in out.
            scanFolder(out, path, filePathMaps, docExtensions);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (fileCursor != null)
                fileCursor.close();
        }

    }

    private static void queryArchives(List out, Context context, String path)
    {
        Cursor fileCursor = null;
        try
        {
            // The last three characters decide, so "a.7z" gives ".7z" and "a.zip" gives "zip".
            fileCursor = context.getContentResolver().query(externalFilesUri, queryColumns, "substr(_data,-3,4) in ('zip', 'rar', '.7z','iso') and _size > 1024  and bucket_display_name  not like '.%'", null, "date_modified desc");

            if ((fileCursor == null) || (fileCursor.getCount() == 0))
                try
                {
                    fileCursor = context.getContentResolver().query(Uri.parse("content://media/" + "external" + "/other_files"), queryColumns, "substr(_data,-3,4) in ('zip', 'rar', '.7z','iso') and _size > 1024 and  _display_name  not like '.%'", null, "date_modified desc");
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (fileCursor != null)
                fileCursor.close();
            return;
        }

        try
        {

        	Map filePathMaps = new HashMap();

            if ((fileCursor != null) && (fileCursor.getCount() > 0))
            {

                for (int f = 0; f < fileCursor.getCount(); f++)
                {
                    fileCursor.moveToPosition(f);
                    String itemPath = fileCursor.getString(0);

                    File itemFile = new File(itemPath);
                    if (itemFile.exists())
                    {

                        String tsFilePath = "/ts" + itemFile.lastModified() + itemPath;

                        String displayName = tsFilePath.substring(tsFilePath.lastIndexOf("/") + 1);

                        String extension = displayName.substring(displayName.lastIndexOf(".") + 1);

                        // As with documents, "x.azip" passes the SQL ending but fails here.
                        if (containsString(archiveExtensions, extension))
                        {

                            DocumentInfo archiver = new DocumentInfo();
                            archiver.name = displayName;
                            archiver.size = fileCursor.getLong(2);
                            archiver.path = tsFilePath;
                            archiver.modified = (fileCursor.getLong(1) * 1000L);
                            archiver.extension = extension;
                            filePathMaps.put(tsFilePath, archiver);
                            out.add(archiver);
                        }
                    }
                }
            }
            scanFolder(out, path, filePathMaps, archiveExtensions);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (fileCursor != null)
                fileCursor.close();
        }

    }

    private static void queryBigFiles(List out, Context context, String path)
    {
        Cursor fileCursor = null;
        try
        {
            // 52428800 is 50 × 1024 × 1024, i.e. 50 MiB or more; no extension is required.
            fileCursor = context.getContentResolver().query(externalFilesUri, queryColumns, "_size >= 52428800 and  bucket_display_name  not like '.%'", null, "date_modified desc");

            if ((fileCursor == null) || (fileCursor.getCount() == 0))
                try
                {
                    fileCursor = context.getContentResolver().query(Uri.parse("content://media/" + "external" + "/other_files"), queryColumns, "_size >= 52428800 and _display_name  not like '.%'", null, "date_modified desc");
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (fileCursor != null)
                fileCursor.close();
            return;
        }

        try
        {

        	Map filePathMaps = new HashMap();

            if ((fileCursor != null) && (fileCursor.getCount() > 0))
            {

                for (int f = 0; f < fileCursor.getCount(); f++)
                {
                    fileCursor.moveToPosition(f);
                    String itemPath = fileCursor.getString(0);

                    File itemFile = new File(itemPath);
                    if (itemFile.exists())
                    {

                        String tsFilePath = "/ts" + itemFile.lastModified() + itemPath;

                        DocumentInfo archiver = new DocumentInfo();
                        String displayName = tsFilePath.substring(tsFilePath.lastIndexOf("/") + 1);

                        String extension = displayName.substring(displayName.lastIndexOf(".") + 1);

                        archiver.name = displayName;
                        archiver.size = fileCursor.getLong(2);
                        archiver.path = tsFilePath;
                        archiver.modified = (fileCursor.getLong(1) * 1000L);
                        archiver.extension = extension;
                        filePathMaps.put(tsFilePath, archiver);
                        out.add(archiver);
                    }
                }
            }
            // A null extension list switches scanFolder to its size test, which is the same 50 MiB
            // bound.
            scanFolder(out, path, filePathMaps, null);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (fileCursor != null)
                fileCursor.close();
        }

    }

    /**
     * Scans only the direct children of path, skipping hidden entries, directories and names
     * without a dot. The extension is lowercased before matching. Names starting with "~$" are
     * skipped in both modes. Filter keys use the same "/ts" format as the media queries, so a file
     * already listed is not added again.
     */
    private static void scanFolder(List out, String path, Map filter, String[] ext)
    {
        File d = new File(path);
        // A missing or unreadable directory gives null, and the scan then adds nothing.
        File files[] = d.listFiles();
        if (files != null)
        {
            for (int i = 0; i < files.length; i++)
            {
                File file = files[i];
                if (file == null || file.isHidden() || file.isDirectory())
                    continue;
                String name = file.getName().toLowerCase();
                int dot = name.lastIndexOf('.');
                if (dot != -1)
                {
                    String extension = name.substring(dot + 1);

                    if (ext == null)
                    {
                        DocumentInfo info = new DocumentInfo();
                        info.name = file.getName();
                        if (!info.name.startsWith("~$"))
                        {

                            long length = file.length();
                            // Whole mebibytes by integer division: 52428800 bytes gives 50 and
                            // passes, while 52428799 gives 49 and fails, matching the SQL bound.
                            if ((length / 1024L / 1024L) >= 50L)
                            {
                                info.path = ("/ts" + file.lastModified() + file.getAbsolutePath());
                                info.size = length;
                                info.modified = file.lastModified();
                                info.extension = extension;
                                if (!filter.containsKey(info.path))
                                {
                                    out.add(info);
                                }
                            }
                        }
                    }
                    else if (containsString(ext, extension))
                    {
                        if (!file.getName().startsWith("~$"))
                        {
                            DocumentInfo info = new DocumentInfo();
                            info.name = file.getName();
                            // Unlike the SQL selections, this branch has no minimum size, so small
                            // matching files are listed.
                            info.path = ("/ts" + file.lastModified() + file.getAbsolutePath());
                            info.size = file.length();
                            info.modified = file.lastModified();
                            info.extension = extension;
                            if (!filter.containsKey(info.path))
                                out.add(info);
                        }

                    }
                }
            }

        }
    }

    /**
     * Search must be non-null; a null str never equals a non-null entry, so it returns false.
     */
    private static boolean containsString(String[]search, String str){
        boolean retval = false;

        for(String temp: search){
            if(temp.equals(str)){
                retval = true;
                break;
            }
        }

        return retval;
    }

    private static void queryApkFiles(List out, Context context, String path)
    {
        Cursor fileCursor = null;
        try
        {
            // Rows ending in "apk" or "lca" above 1024 bytes; "x.zapk" would match too, since
            // there is no extension recheck below.
            fileCursor = context.getContentResolver().query(externalFilesUri, queryColumns, "substr(_data,-3,4) in ('apk', 'lca') and _size > 1024  and bucket_display_name  not like '.%'", null, "date_modified desc");

            if ((fileCursor == null) || (fileCursor.getCount() == 0))
                try
                {
                    fileCursor = context.getContentResolver().query(Uri.parse("content://media/" + "external" + "/other_files"), queryColumns, "substr(_data,-3,4) in ('apk', 'lca') and _size > 1024 and  _display_name  not like '.%'", null, "date_modified desc");
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (fileCursor != null)
                fileCursor.close();
            return;
        }

        try
        {

        	Map filePathMaps = new HashMap();

            if ((fileCursor != null) && (fileCursor.getCount() > 0))
            {

                for (int f = 0; f < fileCursor.getCount(); f++)
                {
                    fileCursor.moveToPosition(f);
                    String itemPath = fileCursor.getString(0);

                    File itemFile = new File(itemPath);
                    if (itemFile.exists())
                    {

                        String tsFilePath = "/ts" + itemFile.lastModified() + itemPath;

                        String displayName = tsFilePath.substring(tsFilePath.lastIndexOf("/") + 1);

                        String extension = displayName.substring(displayName.lastIndexOf(".") + 1);

                        DocumentInfo archiver = new DocumentInfo();
                        archiver.name = displayName;
                        archiver.size = fileCursor.getLong(2);
                        archiver.path = tsFilePath;
                        archiver.modified = (fileCursor.getLong(1) * 1000L);
                        archiver.extension = extension;
                        filePathMaps.put(tsFilePath, archiver);
                        out.add(archiver);
                    }
                }
            }
            scanFolder(out, path, filePathMaps, apkExtensions);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (fileCursor != null)
                fileCursor.close();
        }

    }

    public static final Uri externalFilesUri = Uri.parse(new StringBuilder("content://media/").append("external").append("/file").toString());

    /**
     * The loops read columns by index, so this order fixes 0 as path, 1 as modified time and 2 as
     * size. _id is fetched but never read here.
     */
    public static String queryColumns[] = { "_data", "date_modified", "_size", "_id" };
}
