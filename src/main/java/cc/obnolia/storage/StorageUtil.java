/*
 * Provides static storage helpers for four tasks. They delete a file or folder and drop a deleted
 * file from the matching MediaStore table, and copy or move an entry into a folder. They also list
 * storage roots as entry maps and list a folder's visible children, folders before files, each
 * group sorted by locale-aware name. deleteFile and a cut through copyOrMoveFile both delete
 * through deleteFileOrFolder, which acts only on writable paths and returns 1 or -1.
 */
package cc.obnolia.storage;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import cc.obnolia.BeanCloudApplication;
import cc.obnolia.R;
import cc.obnolia.StorageHelper;
import cc.obnolia.adapter.MediaFileScanner;
import cc.obnolia.service.WebMessages;
import cc.obnolia.utils.FileUtils2;
import cc.obnolia.utils.MimeTypes;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public final class StorageUtil {

	/**
	 * Returns 1 on success and -1 otherwise. canWrite is false for a missing path, so a
	 * nonexistent file gives -1 without any deletion attempt. A null path throws from the File
	 * constructor before the emptiness check runs.
	 */
	public static int deleteFile(Context ctx, String filePath) {
		int ret = -1;
		File deleteFile = new File(filePath);
		boolean flag = deleteFile.canWrite();
		 if(flag && !TextUtils.isEmpty(filePath)){
			 ret = deleteFileOrFolder(ctx, filePath);
		 }

        return ret;
	}
	
	/**
	 * @param flag  == 0 then isCopy   == 1 then isCut
	 */
    public static int copyOrMoveFile(Context ctx, String toFolderPath,String fileNamePath, int flag) 
    {
		// Returns -1 when the target path is empty, missing or unwritable, when a same-named entry
		// already exists there, or when copying throws; an unwritable target returns -1 without
		// logging.
		int result = -1;
        if (TextUtils.isEmpty(toFolderPath)) 
        {
        	Log.d("StorageUtil","{SOME_INPUT_UNLL}");
            return result;
        }
        
        File toFolderFile= new File(toFolderPath);
        if(!toFolderFile.exists())
        {
        	Log.d("StorageUtil","{toFolderFile is not exists}");
            return result;
        }
        boolean flag_ = toFolderFile.canWrite();
 
        if(flag_)
        {
	        File cutParentFile = new File(fileNamePath);
	        // The child name keeps the leading slash from substring, which File resolves under the
	        // folder: copying "/sdcard/a/song.mp3" into "/sdcard/b" checks "/sdcard/b/song.mp3".
	        File deFile = new File(toFolderFile, fileNamePath.substring(fileNamePath.lastIndexOf("/")));
	        if (deFile.exists())
	        {	
        	   Log.d("StorageUtil","{not can cover,deFile is exists}");
	           return result;	
	        }
	    	
            try 
            {
                // A directory is copied as a same-named folder under the target, while a single
                // file is copied and the target folder is then passed to MediaFileScanner. Any
                // exception returns -1 before the source is touched.
                if (cutParentFile.isDirectory()) 
                {
                    File toFile = new File(toFolderFile, cutParentFile.getName());
                    FileUtils.forceMkdir(toFile);
                    FileUtils.copyDirectory(cutParentFile, toFile);
                } else {
                    FileUtils.copyFileToDirectory(cutParentFile, toFolderFile);
                    MediaFileScanner.scanFile(toFolderFile, ctx);
                }
	        } catch (Exception e) 
	        {
	        	Log.d("StorageUtil","No space left on device");
	            return result;
	        }
	        
	        // The source is removed only after a successful copy; the delete result is not
	        // checked, so the method returns 1 whatever the delete does.
	        if (1 == flag) //flag == 1 then is cut
	        {
	        	deleteFileOrFolder(ctx, cutParentFile.getAbsolutePath());
	        }
	        result = 1;
	        Log.d("StorageUtil","{CutOrCopy is OK , pls check sdcard! }");
        }
        
        return result;
    }
    
    /**
     * Returns one entry map per storage, holding a display name, a path and the removable flag as
     * text. Below API 9 only the primary external directory is listed, labelled as SD storage and
     * marked "false".
     */
    public static List listStorageRoots(Context context) {
        List list = new ArrayList();
        String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
        String sdStorageName = context.getString(R.string.sd_storage);
        if (Build.VERSION.SDK_INT < 9) {
            String sdcardName = sdStorageName;
            String sdcardPath = sdcard;
            String isRemovable = "false";
    		list.add(WebMessages.plugEntryMap(sdcardName, sdcardPath, isRemovable));   
        } else {
                
                String phoneStorageName = context.getString(R.string.phone_storage);
                
                Context ctx = context;             	
        		Map<String, Boolean> map = FileUtils2.getStorageMap(ctx);
        		// With a single mapped storage, its removable flag picks the SD or the phone
        		// label. With two or more, only the first two entries in the map's iteration order
        		// are listed. A null or empty map falls back to the primary external directory.
        		if(map!=null&&map.size()>0)
        		{
        			String storageName = "";
        			String storagePath = "";
        			boolean isRemovable = false;
        		    switch (map.size()) {
        		    	case 1:
			        			for(Map.Entry<String, Boolean> entry : map.entrySet()) {
			        				  storagePath = entry.getKey();
			        				  isRemovable = entry.getValue();
			        				  if(isRemovable)
			        				  {
			        					  storageName = sdStorageName;
			        				  }else {
				        				  storageName = phoneStorageName;
			        				  }
			        				  break;
			        				}	
			        			list.add(WebMessages.plugEntryMap(storageName, storagePath, String.valueOf(isRemovable)));                
			            		break;
		        		     default:
		        		            {
		        		    			int i = 0;
		        		            	for(Map.Entry<String, Boolean> entry : map.entrySet()) {
		        		        			if(i<=1) 
		        		        			{		        		            			
		        		        			  storagePath = entry.getKey();

		        		        			  isRemovable = entry.getValue();
		        		        			  if(isRemovable)
		        		        			  {
		        		        				  storageName = sdStorageName;
		        		        			  }else {
		        		        				  storageName = phoneStorageName;
		        		        			  }
		        		        			  list.add(WebMessages.plugEntryMap(storageName, storagePath, String.valueOf(isRemovable)));  
		        		        			  i++;
		        		        			}else 
		        		        			{
		        		            			break;
		        		        			}
		        		          }
		        		         
		            		}
        		    }
        		}else {
        			// The value is 1 when the primary storage is not removable, which selects the
        			// phone label; the removable text comes from a second isStorageRemovable call.
        			int isRemovable = !isStorageRemovable() ? 1 : 0;
        			String rootName = isRemovable != 0 ? phoneStorageName : sdStorageName;
        			boolean isRemovables = isStorageRemovable();
        			String path = sdcard;
        			String isRemovablesNew = "" + isRemovables;
        			 list.add(WebMessages.plugEntryMap(rootName, path, isRemovablesNew));
        		}
        }

        return list;
    }    

    /**
     * Returns null for an empty path, a missing or unreadable folder, or a null child array. When
     * the path matches a known storage root, ignoring case, an entry for the obnolia folder goes
     * first. Any child whose path equals StorageHelper's obnolia directory is then skipped.
     */
    public static List listFiles(String path, Context ctx) {
        List ret = null;
        List entries = new ArrayList();
        if (!TextUtils.isEmpty(path)) {
            File currentFolder = new File(path);
            if ((!currentFolder.exists()) || (!currentFolder.canRead())) {
            	return null;
            }
            
            File[] children = currentFolder.listFiles(new VisibleFileFilter());
            if (children != null) {
		        boolean isObnoLiaRoot = false;
		        Log.d("test", "filePaht="+path+"---"+StorageHelper.getObnoliaDir(ctx));
		        String obnoliaDirPath = StorageHelper.getObnoliaDir(ctx);
		
	        	List sourceFiles = new ArrayList();
	        	List sourceFolders = new ArrayList();
	        	if (BeanCloudApplication.storageRoots != null) {
	        		for (String storage : BeanCloudApplication.storageRoots) {
	        			if (path.equalsIgnoreCase(storage)) {
	        				isObnoLiaRoot = true;
	        				File obnoliaFolder = new File(storage + "/" + ctx.getString(R.string.file_obnolia));
	        				// This entry is added whether or not the folder exists; for a missing
	        				// folder lastModified reports 0.
	        				entries.add(WebMessages.fileEntryMap(obnoliaFolder.getName(), obnoliaFolder.getAbsolutePath(), "false", 0L, obnoliaFolder.lastModified()));
	        				break;
	        			}
	        		}
	        	}
	        	
	        	for (File childFile : children) {
	        		if (childFile.isDirectory()){
	        			if (!isObnoLiaRoot) {
	        				sourceFolders.add(childFile);
	        			} else if (!childFile.getAbsolutePath().equalsIgnoreCase(obnoliaDirPath))
	        				sourceFolders.add(childFile);
	        			
	        		} else if(childFile.isFile())
	        			sourceFiles.add(childFile);
	        	}
	        	
	        	// The collator uses the default locale, so names sort by local rules rather than
	        	// by raw code points; folders and files are sorted separately.
	        	Collator collator = Collator.getInstance();
	            FileNameComparator comparator = new FileNameComparator(collator);
	            Collections.sort(sourceFolders, comparator);
	            Collections.sort(sourceFiles, comparator);
	            
	            Iterator iterator = sourceFolders.iterator();
	            while (iterator.hasNext()) {
	              File folder = (File)iterator.next();
	              entries.add(WebMessages.fileEntryMap(folder.getName(),
	            		  folder.getAbsolutePath(), "false", 0L, folder.lastModified()));
	            }
	            
	            iterator = sourceFiles.iterator();
	            while (iterator.hasNext()) {
	              File file = (File)iterator.next();
	              // Files carry "true" and their length in bytes, while folders carry "false" and
	              // 0.
	              entries.add(WebMessages.fileEntryMap(file.getName(),file.getAbsolutePath(), "true", file.length(),file.lastModified()));
	            }
            	
            	ret = entries;
            }
        }
        
        return ret;
    }

    private static boolean isStorageRemovable()
    {
        // Environment.isExternalStorageRemovable exists only from API 9, so older devices count as
        // removable.
        return (Build.VERSION.SDK_INT < 9) || (Environment.isExternalStorageRemovable());
    }

    /**
     * Deletes a writable file or folder and removes a deleted file from the media store.
     */
	private static int deleteFileOrFolder(Context cxt, String fileNamePath) {
		// Returns 1 when the entry was removed, and -1 when the path is unwritable, is neither a
		// file nor a directory, or its deletion throws.
		int ret = -1;

		File file = new File(fileNamePath);
		boolean flag = file.canWrite();
		if (flag) {
			if (!(file.isFile() || file.isDirectory())) {
				return ret;
			}

			try {

				if (file.isFile()) {
					// A plain delete is tried first. If it returns false or throws, commons-io
					// forceDelete retries, and its failure reaches the outer catch and yields -1.
					try {
						boolean flag_file = file.delete();
						if (!flag_file) {
							FileUtils.forceDelete(file);
						} 
					} catch (Exception e) {
						FileUtils.forceDelete(file);
                        Log.d("StorageUtil", "remove one_file on sdcard--"+e);
					}
					String fileMime = MimeTypes.getMimeType(fileNamePath);
					ContentResolver cr = cxt.getContentResolver();
					
					// Single quotes become % so the path fits inside the quoted LIKE pattern;
					// because % matches any run of characters, that pattern also matches paths
					// other than this exact one.
					if(fileNamePath.contains("'")) {
						fileNamePath = fileNamePath.replace('\'', '%');
					}
						
					// The MIME type picks the table to clean. Unknown types clear the generic
					// files table and trigger a rescan; image, audio and video types use their own
					// tables. Types starting with "application/m" or "application/pdf" use the
					// files table, and any other type leaves the store unchanged.
					if (TextUtils.isEmpty(fileMime)) {
						cr.delete(MediaStore.Files.getContentUri("external"),MediaStore.Files.FileColumns.DATA+ " like '"+ fileNamePath +"'", null);
						MediaFileScanner.scanFile(file, cxt);
					} else {
						
						if (fileMime.startsWith("image/")) {
							cr.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,MediaStore.Images.Media.DATA + " like '"+ fileNamePath +"'", null);
                            BeanCloudApplication.loginChecked = true;
						} else if (fileMime.startsWith("audio/")) {
							cr.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,MediaStore.Files.FileColumns.DATA + " like '"+ fileNamePath +"'", null);
						} else if (fileMime.startsWith("video/")) {
							cr.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,MediaStore.Video.Media.DATA + " like '"+ fileNamePath +"'", null);
						} else if(fileMime.startsWith("application/m") || fileMime.startsWith("application/pdf")) {
							cr.delete(MediaStore.Files.getContentUri("external"),MediaStore.Files.FileColumns.DATA+ " like '"+ fileNamePath +"'", null);
						}
					}

                    Log.d("StorageUtil", "remove one_file on sdcard");
					ret = 1;
				} else {
					// Folders are deleted recursively, with no MediaStore cleanup for their
					// contents.
					FileUtils.deleteDirectory(file);
					ret = 1;
                    Log.d("StorageUtil", "remove one_folder_and_below_all_files on sdcard");
				}

			} catch (Exception e) {
                Log.e("StorageUtil", "remove folder or file exception on sdcard!"+e);
			}
		}
		return ret;
	}

}
