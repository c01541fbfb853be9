package cc.obnolia.service;

import android.util.Log;

import cc.obnolia.history.HistoryItem;
import cc.obnolia.history.HistoryUtil;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import cc.obnolia.utils.MimeTypes;

/**
 * Uploads one file to the cloud relay, to the URL that "urlIndex" picks (0 upload, 1 document
 * conversion). The relay answers the URL it keeps the file under, which goes to the PC as
 * "fileurl"; the transfer is kept in the history either way.
 */
final class FileUploader implements Runnable {
	final NetworkService service;
	final HttpContext httpContext;
	final String deviceId;
	final String[] urls;
	final Map fileInfo;

	FileUploader(NetworkService service, HttpContext httpContext, String deviceId, String[] urls, Map fileInfo) {
		this.service = service;
		this.httpContext = httpContext;
		this.deviceId = deviceId;
		this.urls = urls;
		this.fileInfo = fileInfo;
	}

	@Override
	public void run() {
		String path = (String) fileInfo.get("path");
		String url = urls[Integer.parseInt(String.valueOf(fileInfo.get("urlIndex")))];
		File file = new File(path);
		HistoryItem item = new HistoryItem();
		item.name = file.getName();
		item.path = path;
		item.remotePath = path;
		item.size = file.length();
		item.type = HistoryItem.typeCode(NetworkService.getSendFileType(path));
		item.date = System.currentTimeMillis();
		item.direction = 0;
		item.count = 1;
		try {
			HttpPost post = new HttpPost(url + "?imei=" + URLEncoder.encode(deviceId, "utf-8")
					+ "&name=" + URLEncoder.encode(item.name, "utf-8"));
			post.setEntity(new FileEntity(file, MimeTypes.getMimeTypeOfFile(file)));
			HttpResponse response = new DefaultHttpClient().execute(post, httpContext);
			String answer = EntityUtils.toString(response.getEntity(), "utf-8").trim();
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new IOException("upload answered " + response.getStatusLine());
			}
			item.url = answer;
			item.status = 1;
			item.progress = 100;
		} catch (Exception e) {
			Log.d("FileUploader", "upload failed: " + e);
			item.status = -1;
			NetworkService.handleNetworkError(service, e, url,
					service.buildErrorReport(url, NetworkService.getCookieString(httpContext), "upload exception"));
		}
		HistoryUtil.insertHistory(service, item);
		if (item.status == 1) {
			service.postMessage(WebMessages.fileUrlMessage(path, item.url));
		}
	}
}
