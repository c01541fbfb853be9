package com.zaltero.gsdk.pdf;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.action.PDFAction;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Wraps one native document handle and keeps a cache of page wrappers keyed by page handle. Most
 * methods throw PDFException(9999) once the handle is 0, that is after close().
 */
public class PDFDocument
{
	private long documentHandle = 0;
	private PDFMetadata mataData = null;
	private PDFTextSearch textSearch = null;
	private String mFileName = null;
	private byte[] mPassword = null;
	protected HashMap mPages = null;
	
	public final static int SAVEFLAG_INCREMENTAL   = 0x01;
	public final static int SAVEFLAG_NOORIGINAL    = 0x02;
	public final static int SAVEFLAG_REMOVESECURITY = 0x04;
	public final static int SAVEFLAG_OBJECTSTREAM  = 0x08;
	
	public final static int TRIGGER_DOC_DO = 0;
	public final static int TRIGGER_DOC_WC = 1;
	public final static int TRIGGER_DOC_WS = 2;
	public final static int TRIGGER_DOC_DS = 3;
	public final static int TRIGGER_DOC_WP = 4;
	public final static int TRIGGER_DOC_DP = 5;
	
	public final static int PASSWORDTYPE_INVALID = -1;	
	public final static int PASSWORDTYPE_NOPASSWORD = 0;
	public final static int PASSWORDTYPE_USERPASSWORD = 1;
	public final static int PASSWORDTYPE_OWNERPASSWORD = 2;
	
	public final static int PERMISSION_PRINT = 0x04;
	public final static int PERMISSION_MODIFY = 0x08;
	public final static int PERMISSION_EXTRACT = 0x10;
	public final static int PERMISSION_ANNOTFORM = 0x20;
	public final static int PERMISSION_FILLFORM = 0x100;
	public final static int PERMISSION_EXTRACTACCESS = 0x200;
	public final static int PERMISSION_ASSEMBLE = 0x400;
	public final static int PERMISSION_PRINT_HIGH = 0x800;
	
	public final static int ENCRYPTTYPE_NOENCRYPT = 0;
	public final static int ENCRYPTTYPE_PASSWORD = 1;
	public final static int ENCRYPTTYPE_CERTIFICATE = 2;
	public final static int ENCRYPTTYPE_FOXITDRM = 3;
	public final static int ENCRYPTTYPE_CUSTOM = 4;
	
	public final static int DISPLAYMODE_USENONE = 0;
	public final static int DISPLAYMODE_USEOUTLINES = 1;
	public final static int DISPLAYMODE_USETHUMBS = 2;
	public final static int DISPLAYMODE_FULLSCREEN = 3;
	public final static int DISPLAYMODE_USEOC = 4;
	public final static int DISPLAYMODE_USEATTACHMENTS = 5;
	
	public final static int READDIRECT_L2R = 0;
	public final static int READDIRECT_R2L = 1;
	
	/**
	 * Takes the handle out of the box that the native open or create call filled in.
	 * Package-private so that only the factory methods build documents.
	 */
	PDFDocument(Long docHandle, String fileName, byte[] password)
	{
		documentHandle = docHandle.longValue();
		this.mFileName = fileName;
		// A null password stays null, so reOpen() later passes null to the native reload.
		if(password == null)
		{
			mPassword = null;
		}
		else
		{
			// Keeps its own copy of the password, so a caller clearing or reusing its array
			// afterwards does not change what reOpen() sends.
			mPassword = new byte[password.length]; 
			System.arraycopy(password, 0, mPassword, 0, password.length);
		}
		
		// Page wrappers are added by getPDFPageFromHandle() and removed by closePage() and
		// deletePage(). Access always goes through synchronized(mPages).
		this.mPages = new HashMap();
	}
	
	/**
	 * Create a new PDF document.
	 * 
	 * 
	 * @return        The created PDF document. 
	 * @throws PDFException If the method fails, {@link PDFException} will be thrown.
	 */
	public static PDFDocument create() throws PDFException
	{
		// The native call writes the new handle into this Long, so its value is read only after
		// the call returns.
		Long handle = new Long(0);
		
		int crtn = Na_createDoc(handle);
		// Any nonzero native return code is raised as it is, and no Java object is built for a
		// failed create.
		if (crtn != 0) throw new PDFException(crtn);
		
		// A created document has no file name or password, so reOpen() on it passes nulls to the
		// native reload.
		return new PDFDocument(handle, null, null);
	}
	
	/**
	 * Returns the cached wrapper for a page handle, or creates and caches one, so repeated
	 * getPage() calls for the same native page give the same PDFPage object.
	 */
	private PDFPage getPDFPageFromHandle(int pageIndex, Long pageHandle)
	{		
		PDFPage page = null;
		// Lookup and insertion happen under one lock, so two threads asking for the same handle
		// cannot each put their own wrapper in the map.
		synchronized(this.mPages)
		{
			// The key is a Long and matches by value, so a freshly boxed handle finds an entry
			// stored under another Long of the same number.
			page = (PDFPage)mPages.get(pageHandle);
			if(page == null)
			{
				// The index is stored only when the wrapper is first made. A cached wrapper keeps
				// the index it was created with.
				page = new PDFPage(pageHandle, pageIndex);
				mPages.put(pageHandle, page);
			}
		}
				
		return page;
	}
	
	/**
	 * Open a PDF document.
	 * 
	 * 
	 * @param  filePath        PDF document file path.
	 * @param  password        The password.
	 * @return                 The created PDF document. 
	 * @throws PDFException    If the method fails, {@link PDFException} will be thrown.
	 */
	public static PDFDocument open(String filePath, byte[] password) throws PDFException
	{
		// Filled by the native loader with the opened document's handle.
		Long handle = new Long(0);
		int crtn = Na_loadDoc(filePath, password, handle);
		if (crtn != 0) throw new PDFException(crtn);
		
		// The path and password are kept so that reOpen() can load the same file again.
		return new PDFDocument(handle, filePath, password);
	}
	
	/**
	 * A null page is ignored. The key is rebuilt from the page's current handle, so this must run
	 * before that handle is set to 0, or nothing is removed.
	 */
	private void removePageFromHash(PDFPage page)
	{
		synchronized(this.mPages)
		{
			if(page != null)
			{
				Long pageHandle = new Long(page.getHandle());
				mPages.remove(pageHandle);
			}
		}
	}
	
	/**
	 * Start importing one or several pages from a PDF document.
	 * 
	 * 
	 * @param  document_to                 Destination document.
	 * @param  nInsertAt                   Position in the destination document at which to insert the pages.
	 * @param  document_from               Source document.
	 * @param  pageIndexes                 The list of page indexes to import.
	 * @return The Progress object including progress handle. 
	 * @throws PDFException If the method fails, {@link PDFException} will be thrown.
	 */
	public static Progress startImportPages(PDFDocument document_to, int nInsertAt, PDFDocument document_from, int[] pageIndexes) throws PDFException
	{
		// Only null documents are rejected here (-9). A closed document passes handle 0 on to the
		// native call, which decides the result.
		if(document_to == null || document_from == null)
		{
			throw new PDFException(-9);
		}
		
		// Receives the native progress handle for the import, which the caller drives through the
		// returned Progress.
		Long handle = new Long(0);
		int crtn = Na_startImportPages(document_to.getHandle(), nInsertAt, document_from.getHandle(), pageIndexes, handle);
		if(crtn != 0)
			throw new PDFException(crtn);
		
		return new Progress(handle.longValue());
	}
	
	/**
	 * Start importing one or several pages with layers from a PDF document.
	 * 
	 * 
	 * @param  document_to                 Destination document.
	 * @param  nInsertAt                   Position in the destination document at which to insert the pages.
	 * @param  document_from               Source document.
	 * @param  layers					   The layers to import.
	 * @param  pageIndexes                 The list of page indexes to import.
	 * @return The Progress object including progress handle. 
	 * @throws PDFException If the method fails, {@link PDFException} will be thrown.
	 */
	public static Progress startImportPagesWithLayers(PDFDocument document_to, int nInsertAt, PDFDocument document_from, String layers, int[] pageIndexes) throws PDFException
	{
		// Same null rule as startImportPages: -9 for a missing document, and no check for a closed
		// one.
		if(document_to == null || document_from == null)
		{
			throw new PDFException(-9);
		}
		
		Long handle = new Long(0);
		int crtn = Na_startImportPagesWithLayers(document_to.getHandle(), nInsertAt, document_from.getHandle(), layers, pageIndexes, handle);
		if(crtn != 0)
			throw new PDFException(crtn);
		
		return new Progress(handle.longValue());
	}
	
	/**
	 * Close a PDF document.
	 * 
	 * @throws PDFException    If the method fails, {@link PDFException} will be thrown.
	 */
	public void close() throws PDFException
	{
		// Closing twice throws 9999 rather than passing a stale handle back to the native layer.
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		// The handle is cleared only after the native close succeeds, so a failed close leaves the
		// document usable and a retry is possible.
		int crtn = Na_closeDoc();
		if (crtn != 0) throw new PDFException(crtn);
		
		// From here getHandle() returns 0 and every guarded method throws 9999.
		documentHandle = 0;
		
		// Drops the stored password and path. After this reOpen() can no longer be reached because
		// the handle is 0.
		if(mPassword != null)
		{
			mPassword = null;
		}
		
		if(mFileName != null)
		{
			mFileName = null;
		}		
	}
	
	/**
	 * Close a page.
	 * 
	 * 
	 * @param  page              PDF page.
	 * @throws PDFException    If the method fails, {@link PDFException} will be thrown.
	 */
	public void closePage(PDFPage page) throws PDFException
	{
		// A null page and a page that is already closed (handle 0) both give -9.
		if(page == null)
		{
			throw new PDFException(-9);
		}
		
		if (page.getHandle() == 0)
		{
			throw new PDFException(-9);
		}
		
		// Native close runs first. If it fails, the page stays cached and keeps its handle.
		int crtn = Na_closePage(page.getHandle());
		if (crtn != 0) 
		{
			throw new PDFException(crtn);
		}
		
		// The cache entry must go before the handle is zeroed, because removePageFromHash() looks
		// the page up by its current handle.
		removePageFromHash(page);
		// Marks the wrapper closed, so a second closePage() on it throws -9.
		page.setPDFPageHandle(0);
	}
	
	/**
	 * Get the count of actions.
	 * 
	 * 
	 * @param  trigger_type        The trigger type.
	 * @return                     The count of actions.
	 * @throws PDFException    If the method fails, {@link PDFException} will be thrown.
	 */
	public int countActions(int trigger_type) throws PDFException
	{
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		// Filled in by the native call. Its value is read only after a zero return.
		Integer nCount = new Integer(0);
		int crtn = Na_countActions(trigger_type, nCount);
		if (crtn != 0) throw new PDFException(crtn);
		
		return nCount.intValue();
	}
	
	/**
	 * Get the total pages of a PDF document.
	 * 
	 * 
	 * @return                      The total page count.
	 * @throws PDFException    If the method fails, {@link PDFException} will be thrown.
	 */
	public int countPages() throws PDFException
	{
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		Integer nCount = new Integer(0);
		int crtn = Na_countPages(nCount);
		if (crtn != 0) throw new PDFException(crtn);
		
		return nCount.intValue();
	}
	
	/**
	 * Create a bookmark iterator.
	 * 
	 * 
	 * @return                      The bookmark iterator.
	 * @throws PDFException    If the method fails, {@link PDFException} will be thrown.
	 */
	public PDFBookmarkIterator createBookmarkIterator() throws PDFException
	{
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		// Receives the native handle of the new iterator, which then wraps it.
		Long nHParent = new Long(0);
		int nRes = Na_createBookmarkIterator(documentHandle, nHParent);
		if (nRes != 0)
		{
			throw new PDFException(nRes);
		}
		
		// The iterator keeps a reference to this document.
		return new PDFBookmarkIterator(this, nHParent);
	}

	/**
	 * Create a new PDF page in a document.
	 * 
	 * 
	 * @param  pageIndex            PDF page index.
	 * @return                      The created PDF page.
	 * @throws PDFException    If the method fails, {@link PDFException} will be thrown.
	 */	
	public PDFPage createPage(int pageIndex) throws PDFException
	{
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		Long pageHandle = new Long(0);
		// The new page's handle is written into pageHandle. The wrapper then comes from the shared
		// cache.
		int crtn = Na_page_Create(pageIndex, pageHandle);
		if (crtn != 0) throw new PDFException(crtn);
		
		return getPDFPageFromHandle(pageIndex, pageHandle);
	}
	
	/**
	 * Delete a PDF page.
	 * 
	 * 
	 * @param  page       The PDF page to be deleted.
	 * @throws PDFException    If the method fails, {@link PDFException} will be thrown.
	 */
	public void deletePage(PDFPage page) throws PDFException
	{
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		// Null gives -9. This check comes after the closed-document check, so a null page on a
		// closed document reports 9999.
		if(page == null)
		{
			throw new PDFException(-9);
		}
		
		// The wrapper leaves the cache before the native delete runs. If the delete fails, the
		// next getPage() for that page builds a new wrapper.
		removePageFromHash(page);
		
		int crtn = Na_page_Delete(page.getHandle());
		if (crtn != 0) throw new PDFException(crtn);
	}

	/**
	 * Get the action.
	 * 
	 * 
	 * @param  trigger_type            The trigger type.
	 * @param  index                   The action index.
	 * @return                         The specified action.
	 * @throws PDFException    If the method fails, {@link PDFException} will be thrown.
	 */
	public PDFAction getAction(int trigger_type, int index) throws PDFException
	{
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		Long actionHandle = new Long(0);
		
		// Fetches only the native action handle. The Java PDFAction object is built below.
		int crtn = Na_getAction(trigger_type, index, actionHandle);
		if (crtn != 0) throw new PDFException(crtn);
		
		PDFAction action = null;

		// PDFAction.getAction(long) is not public, so it is reached through reflection.
		try 
		{
			 // Looks up the static getAction(long) on PDFAction. Boxed actionHandle is unboxed to
			 // long by Method.invoke.
			 Method method = PDFAction.class.getDeclaredMethod("getAction",
					 new Class[] { long.class});
			 
			 // Opens access just for this call, and access is turned off again below.
			 method.setAccessible(true);
			 
			 try 
			 {
				 // A null target is used because the method is static.
				 action = (PDFAction) method.invoke(null, new Object[] {actionHandle});
			 } 
			 catch (IllegalArgumentException e) 
			 {
				 // Reflection failures do not throw PDFException. They are printed and the method
				 // returns null, so callers must handle a null action even after a native success.
				 e.printStackTrace();
				 action = null;
			 } 
			 catch (IllegalAccessException e) 
			 {
				e.printStackTrace();
				action = null;
			 } 
			 catch (InvocationTargetException e) 
			 {
				e.printStackTrace();
				action = null;
			 }
			 
			
			 // Restores the access flag on this Method object once the invoke has been tried.
			 method.setAccessible(false);
			 method = null;
		}
		catch (SecurityException e) 
		{
			// If the lookup itself fails, action stays null and null is returned.
			e.printStackTrace();
		} 
		catch (NoSuchMethodException e) 
		{
			e.printStackTrace();
		}
		
		return action;
	}

	/**
	 * Get area prohibited tag value.
	 * 
	 * 
	 * @param  area_name            The area name.
	 * @return                      The area prohibited tag value is returned.
	 * @throws PDFException         If the method fails, {@link PDFException} will be thrown.
	 */
	public int getAreaType(String area_name) throws PDFException
	{
		if (documentHandle == 0)
		{
			throw new PDFException(-9);
		}
		
		Integer areaType = new Integer(0);
		// Writes the area's tag value into areaType. Unlike most methods here, a closed document
		// gives -9 instead of 9999.
		int crtn = Na_getAreaType(area_name, areaType);
		if (crtn != 0) throw new PDFException(crtn);
		
		return areaType.intValue();
	}
	
	/**
	 * Get display mode.
	 * 
	 * 
	 * @return               The display mode.
	 * @throws PDFException    If the method fails, {@link PDFException} will be thrown.
	 */
	public int getDisplayMode() throws PDFException
	{
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		Integer nMode = new Integer(0);
		int crtn = Na_getDisplayMode(nMode);
		if (crtn != 0) throw new PDFException(crtn);
		
		return nMode.intValue();
	}

	/**
	 * Get the encryption filter.
	 * 
	 * @return                The encryption filter.
	 * @throws PDFException    If the method fails, {@link PDFException} will be thrown.
	 */
	public String getEncryptionFilter() throws PDFException
	{
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		Integer ncrtn = new Integer(0);
		// String getters report their status through the Integer out-parameter, not a return code,
		// so ncrtn is checked after the call.
		String encryptionFilter = Na_getEncryptionFilter(ncrtn);
		if (ncrtn.intValue() != 0) throw new PDFException(ncrtn);
		
		return encryptionFilter;
	}
	
	/**
	 * Get the encryption parameter.
	 * 
	 * 
	 * @param  src                The source of the encryption parameter.
	 * @return                    The encryption parameter value is returned.
	 * @throws PDFException    If the method fails, {@link PDFException} will be thrown.
	 */
	public String getEncryptionParam(String src) throws PDFException
	{
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		Integer ncrtn = new Integer(0);
		String encryptionParam = Na_getEncryptionParam(src, ncrtn);
		if (ncrtn.intValue() != 0) throw new PDFException(ncrtn);
		
		return encryptionParam;
	}
	
	/**
	 * Get the encryption sub filter.
	 * 
	 * @return                    The encryption sub filter value is returned.
	 * @throws PDFException    If the method fails, {@link PDFException} will be thrown.
	 */
	public String getEncryptionSubFilter() throws PDFException
	{
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		Integer ncrtn = new Integer(0);
		String encryptionSubFilter = Na_getEncryptionSubFilter(ncrtn);
		if (ncrtn.intValue() != 0) throw new PDFException(ncrtn);
		
		return encryptionSubFilter;
	}

	/**
	 * Get the encryption type.
	 * 
	 * @return                    The encryption type is returned.
	 * @throws PDFException    If the method fails, {@link PDFException} will be thrown.
	 */
	public int getEncryptionType() throws PDFException
	{
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		Integer interType = new Integer(0);
		int crtn = Na_getEncryptionType(interType);
		if (crtn != 0) throw new PDFException(crtn);
		
		return interType.intValue();
	}
	
	/**
	 * Get the file version.
	 * 
	 * @return                    The file version value is returned.
	 * @throws PDFException    If the method fails, {@link PDFException} will be thrown.
	 */
	public int getFileVersion() throws PDFException
	{
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		Integer fileVersion = new Integer(0);
		int crtn = Na_getFileVersion(fileVersion);
		if (crtn != 0) throw new PDFException(crtn);
		
		return fileVersion.intValue();
	}
	
	/**
	 * Get the document's native handle.
	 * 
	 * @return                    The native handle, or 0 if the document has been closed.
	 */
	public long getHandle()
	{
		return documentHandle;
	}
	
	/**
	 * Get a PDF document's meta data.
	 * 
	 * @return                    The PDF document's meta data.
	 * @throws PDFException    If the method fails, {@link PDFException} will be thrown.
	 */
	public PDFMetadata getMetadata() throws PDFException
	{
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		// Every call builds a new PDFMetadata for this document. The mataData field is not used
		// here.
		return new PDFMetadata(this);
	}
	
	/**
	 * Get non full screen page mode.
	 * 
	 * 
	 * @return				The non full screen page mode.
	 * @throws PDFException    If the method fails, {@link PDFException} will be thrown.
	 */
	public int getNonFullScreenPageMode() throws PDFException
	{
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		Integer mode = new Integer(0);
		int crtn = Na_getNonFullScreenPageMode(mode);
		if (crtn != 0) throw new PDFException(crtn);
		
		return mode.intValue();
	}

	/**
	 * Get a PDF page.
	 * 
	 * 
	 * @param  page_index            PDF page index.
	 * @return                       The PDF page.
	 * @throws PDFException    If the method fails, {@link PDFException} will be thrown.
	 */
	public PDFPage getPage(int page_index)  throws PDFException
	{
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		Long handle = new Long(0);
		// The page handle comes from the native layer, and the wrapper is shared through the
		// cache, so calling again for the same page gives the same object.
		int crtn = Na_getPage(page_index, handle);
		if (crtn != 0) throw new PDFException(crtn);
		
		return getPDFPageFromHandle(page_index, handle);
	}
	
	/**
	 * Get the password type.
	 * 
	 * @return                             The password type.
	 * @see PDFDocument#PASSWORDTYPE_NOPASSWORD
	 * @see PDFDocument#PASSWORDTYPE_USERPASSWORD
	 * @see PDFDocument#PASSWORDTYPE_OWNERPASSWORD
	 * @throws PDFException    If the method fails, {@link PDFException} will be thrown.
	 */	
	public int getPasswordType() throws PDFException
	{
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		Integer passwordType = new Integer(0);
		int crtn = Na_getPasswordType(passwordType);
		if (crtn != 0) throw new PDFException(crtn);
		
		return passwordType.intValue();
	}
	
	/**
	 * Get the number of print copies.
	 * 
	 * @return                    The number of print copies.
	 * @throws PDFException       If the method fails, {@link PDFException} will be thrown.
	 */
	public int getPrintCopies() throws PDFException
	{
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		Integer printCopies = new Integer(0);
		int crtn = Na_getPrintCopies(printCopies);
		if (crtn != 0) throw new PDFException(crtn);
		
		return printCopies.intValue();
	}
	
	/**
	 * Get the printer ranges.
	 * 
	 * 
	 * @return                    The set of printer ranges.
	 * @throws PDFException       If the method fails, {@link PDFException} will be thrown.
	 */
	public int[] getPrintRanges() throws PDFException
	{
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		Integer ncrtn = new Integer(0);
		// The array returned is only used if ncrtn is 0. Otherwise the exception is thrown and the
		// array is dropped.
		int[] printRanges = Na_getPrintRanges(ncrtn);
		if (ncrtn.intValue() != 0) throw new PDFException(ncrtn);
		
		return printRanges;
	}
	
	/**
	 * Get the print scale.
	 * 
	 * @return                    The print scale.
	 * @throws PDFException       If the method fails, {@link PDFException} will be thrown.
	 */
	public String getPrintScale() throws PDFException
	{
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		Integer ncrtn = new Integer(0);
		String printScale = Na_getPrintScale(ncrtn);
		if (ncrtn.intValue() != 0) throw new PDFException(ncrtn);
		
		return printScale;
	}
	
	/**
	 * Reading direction under full screen mode.
	 * 
	 * @return      The reading direction.
	 * @see PDFDocument#READDIRECT_L2R
	 * @see PDFDocument#READDIRECT_R2L
	 * @throws PDFException    If the method fails, {@link PDFException} will be thrown.
	 */
	public int getReadingDirection() throws PDFException
	{
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		Integer direction = new Integer(0);
		int crtn = Na_getReadingDirection(direction);
		if (crtn != 0) throw new PDFException(crtn);
		
		return direction.intValue();
	}
	
	/**
	 * Gets a boolean value (true or false) indicating whether a viewer application should display the
	 * specified user interface item.
	 * 
	 * @param item_name        		The name of the item to get the visibility property.
	 * @return      				The item's visibility.
	 * @throws PDFException    If the method fails, {@link PDFException} will be thrown.
	 */
	public boolean getUIVisibility(String item_name) throws PDFException
	{
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		// The native call writes the visibility into this Boolean, and it is read after the call.
		Boolean visible = new Boolean(false);
		int crtn = Na_getUIVisibility(item_name, visible);
		if (crtn != 0) throw new PDFException(crtn);
		
		return visible.booleanValue();
	}
	
	/**
	 * Get user permission for a document.
	 * 
	 * @return              	  The user permission for a document.
	 * @throws PDFException       If the method fails, {@link PDFException} will be thrown.
	 */
	public int getUserPermissions() throws PDFException
	{
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		Integer permission = new Integer(0);
		// The value is a bit mask of the PERMISSION_ constants. For example, print plus extract is
		// 0x04 | 0x10 = 0x14, and you test one right with (perms & PERMISSION_PRINT) != 0.
		int crtn = Na_getUserPermissions(permission);
		if (crtn != 0) throw new PDFException(crtn);
		
		return permission.intValue();
	}
	
	/**
	 * Get the wrapper data.
	 * 
	 * @return                A PDFWrapperData object.
	 * @throws PDFException    If the method fails, {@link PDFException} will be thrown.
	 */
	public PDFWrapperData getWrapperData() throws PDFException
	{
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		// Created empty and filled in place by the native call.
		PDFWrapperData data = new PDFWrapperData();
		int crtn = Na_getWrapperData(data);
		if (crtn != 0) throw new PDFException(crtn);
		
		return data;
	}
	
	/**
	 * Get the wrapper offset.
	 * 
	 * 
	 * @return                        The offset of the encapsulated PDF file in bytes.
	 * @throws PDFException           If the method fails, {@link PDFException} will be thrown.
	 */
	public long getWrapperOffset() throws PDFException
	{
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		Long offset = new Long(0);
		int crtn = Na_getWrapperOffset(offset);
		if (crtn != 0) throw new PDFException(crtn);
		
		return offset.longValue();
	}
	
	/**
	 * Insert a new action at a specific position in the list of actions.
	 * 
	 * @param trigger_type          The trigger type.
	 * @param index                 The position in the list of actions at which to insert the new action.
	 * @param action                The action to insert.
	 * @throws PDFException         If the method fails, {@link PDFException} will be thrown.
	 */
	public void insertAction(int trigger_type, int index, PDFAction action) throws PDFException
	{
		// A null action gives 9999, the same code as a closed document, and is checked first.
		if(action == null)
		{
			throw new PDFException(9999);
		}
		
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		// Passes the action's native handle, not the Java object.
		int crtn = Na_insertAction(documentHandle, trigger_type, index, action.getHandle());
		if (crtn != 0) throw new PDFException(crtn);
	}

	/**
	 * Check whether the document has been modified.
	 * 
	 * 
	 * @return                   Whether the document has been modified.
	 * @throws PDFException      If the method fails, {@link PDFException} will be thrown.
	 */
	public boolean isModified() throws PDFException
	{
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		Boolean isModified = new Boolean(false);
		int crtn = Na_isModified(isModified);
		if (crtn != 0) throw new PDFException(crtn);
		
		return isModified.booleanValue();
	}
	
	/**
	 * Is it a wrapper PDF file.
	 * 
	 * @return                Whether it's a wrapper PDF file.
	 * @throws PDFException    If the method fails, {@link PDFException} will be thrown.
	 */
	public boolean isWrapper() throws PDFException
	{
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		Boolean isWrapper = new Boolean(false);
		int crtn = Na_isWrapper(isWrapper);
		if (crtn != 0) throw new PDFException(crtn);
		
		return isWrapper.booleanValue();
	}
	
	/**
	 * Load the PDF file's attachments.
	 * 
	 * 
	 * @return                PDF document attachments.
	 * @throws PDFException   If the method fails, {@link PDFException} will be thrown.
	 */
	public PDFAttachments loadAttachments() throws PDFException
	{
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		Long handle = new Long(0);
		int crtn = Na_loadAttachments(handle);
		if (crtn != 0) throw new PDFException(crtn);
		
		// The attachments object is tied back to this document after it is built.
		PDFAttachments atts = new PDFAttachments(handle);
		atts.setDocument(this);
		
		return atts;
	}
	
	/**
	 * Convert pdf page index to page label.
	 * 
	 * 
	 * @param  index           PDF page index.
	 * @return                 Page label.
	 * @throws PDFException    If the method fails, {@link PDFException} will be thrown.
	 */
	public String pageIndexToPageLabel(int index) throws PDFException
	{
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		Integer ncrtn = new Integer(0);
		String result = Na_pageIndexToPageLabel(index, ncrtn);
		if (ncrtn.intValue() != 0) throw new PDFException(ncrtn);
		
		return result;
	}

	/**
	 * Convert pdf page label to page index.
	 * 
	 * 
	 * @param  ignore_case            Whether to ignore case when matching the label.
	 * @param  page_label             PDF page label.
	 * @return                        Page index
	 * @throws PDFException    If the method fails, {@link PDFException} will be thrown.
	 */
	public int pageLabelToPageIndex(boolean ignore_case, String page_label) throws PDFException
	{
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		Integer index = new Integer(0);
		int crtn = Na_pageLabelToPageIndex(page_label, ignore_case, index);
		if (crtn != 0) throw new PDFException(crtn);
		
		return index.intValue();
	}
	
	/**
	 * Reopen a PDF document.
	 * 
	 * @throws PDFException    If the method fails, {@link PDFException} will be thrown.
	 */
	public void reOpen() throws PDFException
	{
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		// Loads the file again using the path and password kept when the document was opened.
		int crtn = Na_reLoadDoc(documentHandle, mFileName, mPassword);
		if (crtn != 0) throw new PDFException(crtn);
	}

	/**
	 * Remove a action from the current document.
	 * 
	 * 
	 * @param  trigger_type               The trigger type.
	 * @param  index                      The position in the list of actions at which to remove the action.
	 * @throws PDFException    If the method fails, {@link PDFException} will be thrown.
	 */
	public void removeAction(int trigger_type, int index) throws PDFException
	{
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		int crtn = Na_removeAction(documentHandle, trigger_type, index);
		if (crtn != 0) throw new PDFException(crtn);
	}
	
	/**
	 * Remove all actions at the specified trigger type from the current document.
	 * 
	 * 
	 * @param  trigger_type         The trigger type.
	 * @throws PDFException         If the method fails, {@link PDFException} will be thrown.
	 */
	public void removeAllActions(int trigger_type) throws PDFException
	{
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		int crtn = Na_removeAllAction(documentHandle, trigger_type);
		if (crtn != 0) throw new PDFException(crtn);
	}

	/**
	 * Save the document as a wrapper file.
	 * 
	 * 
	 * @param  file_path        Full path of the output wrapper file.
	 * @param  data             The structure of wrapper data.
	 * @param  flags            The flags specifying the behavior of saving document, such as \c SAVEFLAG_INCREMENTAL 
	 * 							or \c SAVEFLAG_REMOVESECURITY.
	 * @param  deleter_id       A string identifying the user who deletes the wrapper file.
	 * @throws PDFException     If the method fails, {@link PDFException} will be thrown.
	 */
	public void saveAsWrapperFile(String file_path, PDFWrapperData data, int flags, String deleter_id) throws PDFException
	{
		// Path checks come before the closed-document check: null gives -9, empty gives -8, and
		// only then does a closed document give 9999.
		if (file_path == null) throw new PDFException(-9);
		if (file_path.length() == 0) throw new PDFException(-8);
		
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		// flags is a mask of the SAVEFLAG_ bits. For example, incremental plus object streams is
		// 0x01 | 0x08 = 0x09.
		int crtn = Na_saveAsWrapperFile(documentHandle, file_path, data, flags, deleter_id);
		if (crtn != 0) throw new PDFException(crtn);
	}
	
	/**
	 * Set the action at a specific position in the list of actions.
	 * 
	 * 
	 * @param  trigger_type        The trigger type. 
	 * @param  index               The position in the list of actions at which to set the new action.
	 * @param  action              The action to set.
	 * @throws PDFException    If the method fails, {@link PDFException} will be thrown.
	 */
	public void setAction(int trigger_type, int index, PDFAction action) throws PDFException
	{
		// Same order as insertAction: the null action is checked before the handle.
		if(action == null)
		{
			throw new PDFException(9999);
		}
		
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		int crtn = Na_setAction(documentHandle, trigger_type, index, action.getHandle());
		if (crtn != 0) throw new PDFException(crtn);
	}
	
	/**
	 * Set area prohibited tag.
	 * 
	 * 
	 * @param  area           The area name.
	 * @param  type           The area prohibited tag.
	 * @throws PDFException    If the method fails, {@link PDFException} will be thrown.
	 */
	public void setAreaType(String area, int type) throws PDFException
	{
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		int crtn = Na_setAreaType(area, type);
		if (crtn != 0) throw new PDFException(crtn);
	}
	
	/**
	 * Set non full screen page mode.
	 * 
	 * 
	 * @param  mode           The non full screen page mode.
	 * @throws PDFException   If the method fails, {@link PDFException} will be thrown.
	 */
	public void setNonFullScreenPageMode(int mode) throws PDFException
	{
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		int crtn = Na_setNonFullScreenPageMode(mode);
		if (crtn != 0) throw new PDFException(crtn);
	}
	
	/**
	 * Set the number of print copies.
	 * 
	 * 
	 * @param  copies           The number of print copies.
	 * @throws PDFException     If the method fails, {@link PDFException} will be thrown.
	 */
	public void setPrintCopies(int copies) throws PDFException
	{
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		int crtn = Na_setPrintCopies(copies);
		if (crtn != 0) throw new PDFException(crtn);
	}
	
	/**
	 * Set the printer ranges.
	 * 
	 * 
	 * @param  ranges           The set of printer ranges.
	 * @throws PDFException     If the method fails, {@link PDFException} will be thrown.
	 */
	public void setPrintRanges(int[] ranges) throws PDFException
	{
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		int crtn = Na_setPrintRanges(ranges);
		if (crtn != 0) throw new PDFException(crtn);
	}
	
	/**
	 * Set print scale.
	 * 
	 * 
	 * @param  scale            The print scale.
	 * @throws PDFException     If the method fails, {@link PDFException} will be thrown.
	 */
	public void setPrintScale(String scale) throws PDFException
	{
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		int crtn = Na_setPrintScale(scale);
		if (crtn != 0) throw new PDFException(crtn);
	}

	/**
	 * Set reading direction under full screen mode.
	 * 
	 * 
	 * @param  direction        The reading direction.
	 * @see PDFDocument#READDIRECT_L2R
	 * @see PDFDocument#READDIRECT_R2L
	 * @throws PDFException     If the method fails, {@link PDFException} will be thrown.
	 */
	public void setReadingDirection(int direction) throws PDFException
	{
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		int crtn = Na_setReadingDirection(direction);
		if (crtn != 0) throw new PDFException(crtn);
	}
	
	/**
	 * Sets a boolean value (true or false) indicating whether a viewer application should display the
	 * specified user interface item.
	 * 
	 * 
	 * @param item_name        		The name of the item to be set with visibility property.
	 * @param visible       		Whether to display this item.
	 * @throws PDFException      If the method fails, {@link PDFException} will be thrown.
	 */
	public void setUIVisibility(String item_name, Boolean visible) throws PDFException
	{
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		// The Boolean is passed through as it is. A null visible is not checked here.
		int crtn = Na_setUIVisibility(item_name, visible);
		if (crtn != 0) throw new PDFException(crtn);
	}
	
	/**
	 * Start a session to save the document to file.
	 * 
	 * 
	 * @param  file_path     Full path of the output file.
	 * @param  flags         The flags specifying the behavior of saving document, such as \c SAVEFLAG_INCREMENTAL 
	 * 						 or \c SAVEFLAG_REMOVESECURITY.
	 * @return The Progress object including progress handle. 
	 * @throws PDFException  If the method fails, {@link PDFException} will be thrown.
	 */
	public Progress startSaveToFile(String file_path, int flags) throws PDFException
	{
		// Same order as saveAsWrapperFile: -9 for null, -8 for an empty path, then 9999 if the
		// document is closed.
		if (file_path == null)
		{
			throw new PDFException(-9);
		}
		
		if (file_path.length() == 0)
		{
			throw new PDFException(-8);
		}
		
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		// Both are filled by the native call, one with the progress handle and one with the worker
		// handle. Both go into the returned Progress.
		Long handle = new Long(0);		 
		Long workerHandle = new Long(0); 
		
		int crtn = Na_startSaveToFile(documentHandle, file_path, flags, handle, workerHandle);
		if (crtn != 0) throw new PDFException(crtn);
		
		return new Progress(handle.longValue(), workerHandle.longValue());
	}
	
	
	
	/**
	 * Static natives take handles as arguments. Instance natives with no handle parameter work on
	 * this document's own state.
	 */
	protected native static int Na_loadDoc(String absolute_path, byte[] user_passwd,Long handle);
	protected native static int Na_createDoc(Long handle);
	protected native static int Na_startImportPages(long dst_doc, int insertAt, long src_doc, int[] page_range, Long handle);
	protected native static int Na_startImportPagesWithLayers(long dst_doc, int insertAt, long src_doc, String layers, int[] page_range, Long handle);
	protected native static int Na_reLoadDoc(long docHandle, String absolute_path, byte[] user_passwd);
	protected native int Na_getInfoDict(Long handle);
	protected native int Na_closeDoc();
	protected native int Na_removeAction(long docHandle, int trigger_type, int index);
	protected native int Na_getCatalog(Long handle);
	protected native int Na_formRelease(long formHandle);
	protected native int Na_getUIVisibility(String item_name,Boolean visible);
	protected native int Na_page_Delete(Long pageHandle);
	protected native int Na_countPages(Integer nPages);
	protected native int Na_getPage(int page_index,Long handle);
	protected native int Na_closePage(long pageHandle);
	protected native int Na_page_Create(int page_index,Long handle);
	protected native int Na_getWrapperData(PDFWrapperData data);
	protected native int Na_getEncryptDict(Long handle);
	protected native int Na_getUserPermissions(Integer permission);
	protected native int Na_getPasswordType(Integer passwordType);
	protected native int Na_getNonFullScreenPageMode(Integer mode);
	protected native int Na_getDisplayMode(Integer mode);
	protected native int Na_createBookmarkIterator(long docHandle, Long nHIter);
	protected native int Na_startSaveToFile(long docHandle, String filePath, int flags, Long handle, Long workerHandle);
	protected native String Na_getEncryptionFilter(Integer ncrtn);
	protected native String Na_getEncryptionParam(String src, Integer ncrtn);
	protected native String Na_getEncryptionSubFilter(Integer ncrtn);
	protected native int Na_getEncryptionType(Integer encryptionType);
	protected native int Na_getPrintCopies(Integer printCopies);
	protected native int[] Na_getPrintRanges(Integer ncrtn);
	protected native String Na_getPrintScale(Integer ncrtn);
	protected native int Na_getReadingDirection(Integer direction);
	protected native int Na_saveAsWrapperFile(long docHandle, String filePath, PDFWrapperData data, int flags, String deleterID);
	protected native int Na_setAction(long docHandle, int trigger_type, int index, long actionHandle);
	protected native int Na_getWrapperOffset(Long offset);
	protected native int Na_removeAllAction(long docHandle, int trigger_type);
	protected native int Na_getAction(int trigger_type, int index, Long actionHandle);
	protected native int Na_getAreaType(String area, Integer type);
	protected native int Na_getFileVersion(Integer fileVersion);
	protected native String Na_pageIndexToPageLabel(int index,Integer ncrtn);
	protected native int Na_pageLabelToPageIndex(String page_label,boolean ignore_case, Integer index);
	protected native int Na_loadAttachments(Long handle);
	protected native int Na_setUIVisibility(String item_name,Boolean visible);
	protected native int Na_isWrapper(Boolean isWrapper);
	protected native int Na_isModified(Boolean isModified);
	protected native int Na_insertAction(long docHandle, int trigger_type, int index, long actionHandle);
	protected native int Na_setNonFullScreenPageMode(int mode);
	protected native int Na_setAreaType(String area, int type);
	protected native int Na_setPrintCopies(int copies);
	protected native int Na_setPrintRanges(int[] ranges);
	protected native int Na_setPrintScale(String scale);
	protected native int Na_setReadingDirection(int direction);
	protected native int Na_loadFormFromPDF(Long formHandle);
	protected native int Na_countActions(int trigger_type,Integer nCount);
}
