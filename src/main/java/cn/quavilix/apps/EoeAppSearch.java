/*
 * Relays a keyword search to a remote market API and prints the returned JSON unchanged; GET is
 * handled as POST and nothing is cached. An empty keyword selects a fixed search URL on another
 * host. A '-1' from NetWorker is answered with the same fixed fallback JSON the app list servlet
 * uses.
 */
package cn.quavilix.apps;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EoeAppSearch extends BaseServlet {

	private static final long serialVersionUID = 1L;

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	private String outJsonData = "";
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		response.setCharacterEncoding(UTF_8);
		response.setContentType(CONTENT_TYPE_JSON);
		response.setStatus(200);
		PrintWriter out = response.getWriter();

		{ // 提取参数
			Log.d(TAG, "-------EoeAppSearch----------");
			String keyword1 = request.getParameter("keyword");
			// Only logged below; it never changes the request sent.
			String fw = request.getParameter("fw");//1 2 11 22
			request.getRequestURL().toString();

			{// -----------------第二步，访问目标接口---------------------------
				{
					String outValue = "";
					if(TextUtils.isEmpty(keyword1)){
						outValue = "http://nduoa.com/cooperate/search?q=安豆苗&page=1";
					}else{
						// Single-argument encode uses the platform default charset, and a space
						// becomes '+', so 'to do' gives 'to+do'.
						keyword1 =URLEncoder.encode(keyword1);
						// The keyword, as the container decoded it and encoded once, is placed in the
						// URL; fw is only logged.
						outValue = "http://api.eoemarket.com/index.php?s=quavilix/search/page/1/maxsize/30/q/"+keyword1;
					}

					Log.d(TAG, "fw[1,2,11,22]="+fw);
					Log.d(TAG, "outValue=" + outValue);
					String outJsonData = NetWorker.getServerDatabyGet(outValue);

					// A '-1' result takes the fallback path, so the client still receives JSON.
					if ("-1".equalsIgnoreCase(outJsonData)) {
						Log.e(TAG, "NetWorker.back.value=-1");
						outJsonData = "{'mata': [{'aN': '安豆苗','apk': 'http://www.sprout-app.example/desktop/cn.quavilix2.phone.apk','des': '安豆苗，安卓手机好伴侣！','dt': '2012-02-23','ic': 'http://www.sprout-app.example/push/logo_72x72.png','id': 9999,'lt': '1','pN': 'cn.quavilix.phone','sz': '2.84MB','tp': '日常工具','vs': '3.3.3'}]}";
						Log.d(TAG, "outJsonData=" + outJsonData);
						out.print(outJsonData);
						out.flush();
						return;
					} 
					Log.d(TAG, "outJsonData=" + outJsonData);
					out.print(outJsonData);
					out.flush();	
				}
			}
		}
	}

}
