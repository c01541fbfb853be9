/*
 * Holds what all ebook servlets share: the Android Context taken from a servlet context attribute
 * during init, the list of accepted ebook extensions, and the ebook root folder on external
 * storage. The static block creates that root folder once, when the class loads.
 */
package cn.quavilix.ebooks;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

public class BaseServlet extends HttpServlet {

	private static final long	serialVersionUID				= 3203085156267153962L;

	public Context				context							= null;

	/**
	 * Each extension keeps its leading dot, because subclasses compare it against the suffix taken
	 * from the last "." in a file name.
	 */
	public static final String[]	ebookExtensions				= {".umd", ".txt", ".doc",".docx", ".epub", ".pdf",  ".jar", ".keb", ".ebk2", ".ebk3",
			".ndb", ".ndl"				};

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		config.getServletContext().getAttribute("org.mortbay.ijetty.contentResolver");
		// Stays null until init runs; subclasses use it for shared preferences, the package
		// manager and file-size formatting.
		this.context = (Context) config.getServletContext().getAttribute("org.mortbay.ijetty.context");
		context.getApplicationInfo();

	}

	
	public static final String		ebookRootDir			= Environment.getExternalStorageDirectory().getAbsolutePath() + "/quavilix/ebooks";
	static {
		File ebooksDir = new File(ebookRootDir);
		if (!ebooksDir.exists()) {
			// mkdir creates only the last path element, so this call needs the parent folder to
			// exist already.
			ebooksDir.mkdir();
		}
		
	}
	

}
