/*
 * Reports an upload task's progress as a plain-text percentage and lets a client ask for that task
 * to stop. Task state is shared through servlet-context attributes keyed by the task id:
 * "stop_<id>" holds a stop flag and "sdcardCompletedSize_<id>" holds the progress entries. A
 * stored stop flag of 2, or a finished transfer, makes the servlet remove the task's attributes.
 */
package cn.quavilix.ebooks;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mortbay.fileop.UploadParam;

public class ProcessServlet extends BaseServlet {

	private static final long serialVersionUID = 1L;

	public ProcessServlet() {
	}

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		Log.d("ProcessServlet","----ebooks-------ProcessServlet.START---------------");
		PrintWriter writer = resp.getWriter();
		resp.setStatus(HttpServletResponse.SC_OK);
		ServletContext servletContext = getServletContext();
		String fid = req.getParameter("taskid");
		
		Log.d("ProcessServlet","task ID == "+fid);
		// A missing or empty task id gets "-1" and touches no state.
		if (TextUtils.isEmpty(fid)) {
			writer.print("-1");
			return;
		} else {
			String stop = req.getParameter("stop");
			if (stop != null && stop.equals("true")) {
				// Only records the request as flag 1 and replies "1"; the attributes stay until a
				// later poll clears them.
				servletContext.setAttribute("stop_" + fid, 1);
				Log.v("ProcessServlet","Set Attribute stop_" + fid + ":" + 1);
				writer.print("1");
				return;
			}
			
			Integer isStop = (Integer) servletContext.getAttribute("stop_"
					+ fid);
			if (isStop != null && isStop == 2) {
				writer.print("1001");
				clearTaskAttributes(servletContext, fid);
				return;
			}
			
			Long totalSize = 0l;
			Long sCompletedSize = 0l;
			@SuppressWarnings("unchecked")
			List<UploadParam> myParams = (List<UploadParam>) servletContext
					.getAttribute("sdcardCompletedSize_"
							+ fid);
			if (myParams != null) {
				Log.d("ProcessServlet","completedSizeList = "+myParams.size());
				// Only a single-entry list is read; any other size leaves totalSize at 0, so the
				// reply is 0. A non-numeric fileSize throws NumberFormatException.
				if (myParams.size() == 1) {
					UploadParam myParam = myParams.get(0);
					sCompletedSize = (Long) myParam.sCompletedSize;
					totalSize = Long.parseLong(myParam.fileSize);
					if (myParam.sError == 1) {
						
					}
				}
			}
			int percents = 0;
			if (totalSize != 0) {
				// Multiplying before dividing keeps precision in long arithmetic: 512 of 2048
				// bytes gives 51200 / 2048 = 25, and integer division truncates.
				percents = (int) (100 * sCompletedSize / totalSize);
			}
			writer.print("" + percents);
			Log.d("ProcessServlet","JSON TO STRING = "+percents);
			// After completion the keys are removed, so a later poll for this id finds no list and
			// reports 0.
			if (totalSize != 0) if (totalSize.longValue() == sCompletedSize.longValue()) {
				clearTaskAttributes(servletContext, fid);
			}
		}
	}

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		doPost(req, resp);
	}

	/**
	 * Besides the per-task keys, this also drops the context-wide "task_id" attribute.
	 */
	private static void clearTaskAttributes(ServletContext servletContext,
			String fid) {
		servletContext.removeAttribute("stop_" + fid);
		servletContext.removeAttribute("totalSize_" + fid);
		servletContext.removeAttribute("sdcardCompletedSize_"
				+ fid);
		servletContext.removeAttribute("task_id");
	}
}
