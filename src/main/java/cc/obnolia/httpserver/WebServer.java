/*
 * Runs an embedded HTTP server on port 33455 that lets a browser pair with the device and then
 * fetch bundled web pages, device files, image thumbnails, installed app packages and an MJPEG
 * stream, upload files, and exchange messages through a polling channel. Every request enters
 * through serve, which routes by the shared state field: INITIAL and VERIFYING serve the
 * verification pages, WAITING accepts only the one-time direct path, and DIRECT and OFFLINEMODE
 * require the client IP to equal authorizedIp before dispatching to the handlers. Verification
 * blocks the request thread on verifyQueue until another component calls submitVerifyResult. File
 * downloads go through serveFileWithRange for ETag and byte-range handling, and other components
 * are told about uploads and connections through local broadcasts carrying ServiceMessage.
 */
package cc.obnolia.httpserver;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Log;

import cc.obnolia.StorageHelper;
import cc.obnolia.apps.AppUtils;
import cc.obnolia.http.core.BaseHttpServer;
import cc.obnolia.http.core.HttpMethod;
import cc.obnolia.http.core.HttpResponse;
import cc.obnolia.http.core.HttpSession;
import cc.obnolia.http.core.HttpStatus;
import cc.obnolia.history.HistoryItem;
import cc.obnolia.history.HistoryUtil;
import cc.obnolia.photo.PhotoUtil;
import cc.obnolia.service.LocalChannel;
import cc.obnolia.service.NetworkService;
import cc.obnolia.service.ServiceMessage;
import cc.obnolia.service.WebMessages;
import cc.obnolia.utils.FileUtils2;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.util.Streams;

public class WebServer extends BaseHttpServer {

	static final String TAG = WebServer.class.getSimpleName();
	/**
	 * Current connection phase. serve reads it to pick a routing branch and allowedOrigin reads it
	 * to choose the CORS origin; it changes only through setState, which is called from routing,
	 * verification, newDirectUrl and logout.
	 */
	public ConnectionState state = ConnectionState.INITIAL;
	private Context context;
	/**
	 * Maps lower-case file extensions to MIME types; guessMimeType reads it and falls back to
	 * application/octet-stream when there is no entry.
	 */
	private final static Map MIME_TYPES = new MimeTypeTable();
	static String baseDir = "";
	private ConnectionListener connectionListener;
	/**
	 * The WAITING branch of serve compares this with the request path plus "?" plus the query
	 * string. newDirectUrl replaces it with "/connect?id=<uuid>" each time it issues a link.
	 */
	private String directPath = UUID.randomUUID().toString();
	/**
	 * Value that every /channel request must send as its id parameter. createChannelPath
	 * regenerates it, so issuing a new channel URL rejects the old one.
	 */
	private String channelId =  UUID.randomUUID().toString();
	/**
	 * Client address, taken from the http-client-ip header, that requests in DIRECT and
	 * OFFLINEMODE must come from. A successful verify or direct connect sets it, and newDirectUrl
	 * clears it.
	 */
	private String authorizedIp = null;
	/**
	 * Created on a successful direct connection and sent to the browser as the "id" cookie;
	 * newDirectUrl clears it.
	 */
	private String sessionId = null;
	private String host;
	private int port;
	/**
	 * When false, serve logs every header and parameter of each request; the constructor sets it
	 * to true.
	 */
	private final boolean quiet;
	/**
	 * Hand-off point between handleVerify, which blocks on take, and submitVerifyResult, which
	 * puts the answer. It stays null until the first verification starts.
	 */
	LinkedBlockingQueue verifyQueue = null;
	LocalBroadcastManager broadcastManager;

	/**
	 * Gives the base server the parent directory of a new temp file, fixes the port, and starts
	 * the server as its last step, so every field is assigned before any request can be served.
	 */
	public WebServer(Context context, String host,
			ConnectionListener connectionListener) {
		super(FileUtils2.createTempFile(context, "NanoHTTPD-").getParent());
		this.context = context;
		this.host = host;
		// URL builders omit ":port" only when this is 80, so with this value every generated URL
		// carries ":33455".
		port = 33455;
		quiet = true;
		this.connectionListener = connectionListener;
		broadcastManager = LocalBroadcastManager.getInstance(this.context);

		//启动服务器
		startServerTask(new ServerStartMessage(this));
	}

	/**
	 * Serves a bundled asset and replaces a null result with a 404. The presence of a "download"
	 * parameter, with any value including an empty one, makes the file an attachment.
	 */
	private HttpResponse serveAssetRequest(HttpSession session, String uri) {
		Map parms = session.getParams();
		HttpResponse res = serveAsset(uri, guessMimeType(uri), parms.get("download") == null ? false : true);
		if (res == null) {
			res = notFound();
		}
		// 允许跨域访问文件
		res.addHeader("Access-Control-Allow-Origin","*");
		return res;
	}

	/**
	 * Stream responses all advertise Accept-Ranges: bytes, and newTextResponse below does the same
	 * for text bodies.
	 */
	private static HttpResponse newStreamResponse(HttpStatus status, String mimeType, InputStream message) {
		HttpResponse res = new HttpResponse(status, mimeType, message);
		res.addHeader("Accept-Ranges", "bytes");
		return res;
	}

	private static HttpResponse newTextResponse(HttpStatus status, String mimeType, String message) {
		HttpResponse res = new HttpResponse(status, mimeType, message);
		res.addHeader("Accept-Ranges", "bytes");
		return res;
	}

	/**
	 * Asset paths are the request URI without its leading slash. For example, "/web/app.js"
	 * becomes "web/app.js": the method first tries the precompressed asset "web/app.js.wl" with
	 * Content-Encoding gzip, and falls back to the plain asset when opening it throws. If the
	 * plain asset also fails to open, the result is a 403.
	 */
	private HttpResponse serveAsset(String uri, String mimeType, boolean download) {
		String filePath = uri.substring(1);
		Log.d(TAG, "web url:" + filePath);
		String etag = Integer.toHexString(filePath.hashCode());
		HttpResponse res = null;
		if (filePath.endsWith(".js") || filePath.endsWith(".css")) {
			try {
				res = newStreamResponse(HttpStatus.OK, mimeType, context.getAssets().open(filePath + ".wl"));
				res.addHeader("Content-Encoding", "gzip");
			} catch (IOException e) {
				e.printStackTrace();
				res = null;
			}
		}

		if(res == null) {
			try {
				res = newStreamResponse(HttpStatus.OK, mimeType, context.getAssets().open(filePath));
			} catch (Exception e) {
				e.printStackTrace();
				res = forbidden("Reading file failed.");
			}
		}
		// The ETag is the hex hash of the asset path alone, so it does not change when the asset
		// contents change.
		res.addHeader("ETag", etag);
		res.addHeader("Content-Disposition", (download ? "attachment" : "inline") + ";filename=" + filePath);

		return res;
	}

	/**
	 * Starts a verification round. It first pushes false into any earlier queue so a thread still
	 * waiting on an older round is released with a failure. It then creates a fresh queue,
	 * broadcasts the client IP to the local side, and blocks until an answer arrives. On true the
	 * client IP becomes authorizedIp and the state moves to OFFLINEMODE; on false the state
	 * returns to INITIAL. The JSON reply echoes the request origin in the CORS header.
	 */
	private HttpResponse handleVerify(Map headers) {
		String responseContent = null;
		Log.d(TAG, "verify begin");
		// drain message
		submitVerifyResult(false);
		// setup new queue
		verifyQueue = new LinkedBlockingQueue();
		// ask the local side to verify this client
		sendServiceMessage(new ServiceMessage(-1325400046,
				headers.get("http-client-ip")));
		boolean result = false;
		try {
			// take has no timeout, so this request thread waits until submitVerifyResult is
			// called. An interrupt counts as a failed verification.
			result = (boolean) verifyQueue.take();
		} catch (InterruptedException e) {
			result = false;
			e.printStackTrace();
		}
		responseContent = WebMessages.statusResponseJson(result);
		Log.d(TAG, "verifyMsg:" + responseContent);
		if (result) {
			authorizedIp = (String) headers.get("http-client-ip");
			setState(ConnectionState.OFFLINEMODE);
		} else {
			setState(ConnectionState.INITIAL);
		}
		HttpResponse res = new HttpResponse(HttpStatus.OK,
				"application/json;charset=utf-8",
				responseContent);
		res.addHeader("Access-Control-Allow-Origin", (String)headers.get("origin"));
		return res;
	}

	/**
	 * OPTIONS answers a CORS preflight. POST streams the multipart body with commons-fileupload:
	 * text fields fill an UploadForm and each file part is saved as soon as it arrives. Because
	 * the target path is computed from uploadForm.path at that moment, the "path" field must come
	 * before the file part. Other methods get a 400, and any exception gets a 500.
	 */
	private HttpResponse handleUpload(Map headers, HttpSession session) {
		try {
			HttpResponse res;

			if(session.getMethod() == HttpMethod.OPTIONS) {
				res = new HttpResponse(HttpStatus.OK, "text/plain", "options ok.");
				res.addHeader("Access-Control-Allow-Credentials", "true");
				res.addHeader("Access-Control-Allow-Headers", "X-Requested-With, X-Prototype-Version, Content-Type, Origin, Allow");
				res.addHeader("Access-Control-Allow-Methods", "OPTIONS, GET, POST");
				res.addHeader("Access-Control-Allow-Origin", (String)headers.get("origin"));
				res.addHeader("Access-Control-Max-Age","1728000");
			} else if (session.getMethod() == HttpMethod.POST) {
				FileUpload upload = new FileUpload();
				// 获得文件上
				FileItemIterator iter = upload.getItemIterator(new UploadRequestContext(this, headers, session));
				FileItemStream item;
				UploadForm uploadForm = new UploadForm();
				while (iter.hasNext()) {
					// A form field named "base64file" is deliberately not treated as a text field;
					// it falls to the else branch and is saved as file content after base64
					// decoding.
					item = iter.next();
					// 表单数据
					if (item.isFormField() && !item.getFieldName().equals("base64file")) {
						InputStream is = item.openStream();
						String fieldName = item.getFieldName();
						String value = Streams.asString(is, "utf-8");
						switch (fieldName) {
							case "imei":
								uploadForm.imei = value;
								break;
							case "path":
								uploadForm.path = value;
								// Drops the first path segment when the path starts with "/ts".
								// For example, "/ts123/sdcard/a.jpg" finds the next slash at index
								// 6 and becomes "/sdcard/a.jpg". With no second slash,
								// substring(-1) throws and the outer catch returns a 500.
								if(uploadForm.path.startsWith("/ts")) {
									uploadForm.path = uploadForm.path.substring(uploadForm.path.indexOf("/", 1));
								}
								break;
							case "mime":
								uploadForm.mime = value;
								// image/jpeg
								break;
							case "size":
								uploadForm.size = value;
								break;
						}
					} else {
						// getSavePath picks the target directory. An empty result falls back to
						// the storage directory for the file's type, "camera" maps to the DCIM
						// directory, "uploadpath" maps to the upload directory, and any other
						// value is used as the directory itself.
						String type = NetworkService.getSavePath(uploadForm.path);
						if (TextUtils.isEmpty(type)) {
							type = StorageHelper.getStorageDirByType(context, HistoryItem.typeCode(NetworkService.getSendFileType(uploadForm.path)));
						} else if(type.equalsIgnoreCase("camera")) {
							type = StorageHelper.getDcimDir(context);
						} else if(type.equalsIgnoreCase("uploadpath")) {
							type = StorageHelper.getUploadDir(context);
						}
						String filePath = type
								+ File.separator
								+ FileUtils2.getFileName(uploadForm.path);

						// Whatever FileUtils2.createDirs returns is used as the destination file
						// path for the save.
						String testFolder = FileUtils2.createDirs(filePath);
						saveUploadedFile(item, uploadForm, testFolder);
					}
				}
				// saveUploadedFile catches its own exceptions and reports failures by broadcast,
				// so this reply says "success" even when a save failed.
				res = new HttpResponse(HttpStatus.OK, "text/plain", "success");
				res.addHeader("Access-Control-Allow-Credentials", "true");
				res.addHeader("Access-Control-Allow-Headers", "X-Requested-With, X-Prototype-Version, Content-Type, Origin, Allow");
				res.addHeader("Access-Control-Allow-Methods", "OPTIONS, GET, POST");
				res.addHeader("Access-Control-Allow-Origin", (String)headers.get("origin"));
				res.addHeader("Access-Control-Max-Age","1728000");
			} else {
				res = new HttpResponse(HttpStatus.BAD_REQUEST, "text/plain",
						"unsupport request method " + session.getMethod().name());
			}
			return res;
		} catch (Exception e) {
			e.printStackTrace();
			HttpResponse response = new HttpResponse(HttpStatus.INTERNAL_ERROR,
					"text/plain", "internal error");
			return response;
		}
	}

	/**
	 * Serves the package file of an installed app. The package name is read from the URI; the rest
	 * of the path only supplies the download file name.
	 */
	private HttpResponse serveAppFile(Map headers, HttpSession session, String uri) {
		Map parms = session.getParams();
		// substring(12) removes "/static/app/". For example, "/static/app/pkg.name/base.apk" gives
		// "pkg.name/base.apk", and the package is "pkg.name", the text before the next slash.
		String filePath = uri.substring(12);
		String packageName = filePath
				.substring(0, filePath.indexOf("/"));
		Log.d(TAG, "AppFile Package Name :" + packageName);
		File f = new File(AppUtils.getSourcePath(context, packageName));
		// Directories are forbidden, missing files get a 404
		if (f.isDirectory()) {
			return forbidden("Access to directories is Forbinddened.");
		}
		if (!f.exists()) {
			return notFound();
		}
		String mime = guessMimeType(uri);
		String encodedName = null;
		try {
			// Percent-encodes the name for the RFC 5987 filename* parameter. URLEncoder turns
			// spaces into '+', so those become %20.
			encodedName = URLEncoder.encode(FileUtils2.getFileName(filePath), "utf-8");
			encodedName = encodedName.replace("+", "%20");
		} catch (Exception e) {
			e.printStackTrace();

			encodedName = f.getName();
		}

		HttpResponse res = serveFileWithRange(headers, f, encodedName, mime, parms.get("download") == null ? false : true);

		if (res == null) {
			res = notFound();
		}

		// 仅直连时允许跨域访问文件
		res.addHeader("Access-Control-Allow-Origin", allowedOrigin("*"));
		return res;
	}

	/**
	 * Sends a decoded bitmap as an in-memory JPEG at quality 85. Content-Length is the compressed
	 * buffer size.
	 */
	private static HttpResponse serveBitmap(Map headers, File file, Bitmap btp, String mimeType, boolean download) {
		String filePath = file.getAbsolutePath();
		long fileLastModified = file.lastModified();
		long fileLen = file.length();
		// The ETag mixes the path, modification time, file length and the bitmap's height and
		// width, so thumbnail and scaled versions of the same file get different tags.
		String etag = Integer.toHexString((filePath
				+ fileLastModified + fileLen + btp.getHeight() + btp.getWidth()).hashCode());

		HttpResponse res;
		String ifNoneMatch = (String) headers.get("if-none-match");
		// A matching If-None-Match gets an empty 304, except for downloads, which always receive
		// the full body.
		if (etag.equals(ifNoneMatch) && !download) {
			res = newTextResponse(HttpStatus.NOT_MODIFIED, mimeType, "");
		} else {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			btp.compress(Bitmap.CompressFormat.JPEG, 85, baos);
			ByteArrayInputStream is = new ByteArrayInputStream(baos.toByteArray());
			res = newStreamResponse(HttpStatus.OK, mimeType, is);
			res.addHeader("ETag", etag);

			String encodedName = file.getName();
			String contentType = download ? "attachment" : "inline";
			res.addHeader("Content-Length", baos.size() + "");
			res.addHeader("Content-Disposition", contentType + ";filename=" + encodedName);
			res.addHeader("Cache-Control", "max-age=86400000");
		}
		return res;
	}

	/**
	 * Serves a file with either a full 200, a 304, a 206 partial response or a 416. The ETag is
	 * the hex hash of the path, modification time and length, and every outcome of the try gets a
	 * long Cache-Control.
	 */
	private HttpResponse serveFileWithRange(Map headers, File file, String encodedName, String mimeType, boolean download) {
		HttpResponse res;
		try {
			String filePath = file.getAbsolutePath();
			long fileLastModified = file.lastModified();
			long fileLen = file.length();
			String etag = Integer.toHexString((filePath + fileLastModified + fileLen).hashCode());

			long startFrom = 0;
			long endAt = -1;
			String range = (String) headers.get("range");
			if (range != null) {
				if (range.startsWith("bytes=")) {
					range = range.substring("bytes=".length());
					int minus = range.indexOf('-');
					try {
						// Only the "start-end" form is parsed. "bytes=100-" sets startFrom to 100,
						// then parseLong("") throws, so endAt stays -1 and the range runs to the
						// end of the file. "bytes=-500" has the minus at index 0, so nothing is
						// parsed and the whole file comes back as a 206.
						if (minus > 0) {
							startFrom = Long.parseLong(range.substring(0, minus));
							endAt = Long.parseLong(range.substring(minus + 1));
						}
					} catch (NumberFormatException ignored) {
					}
				}
			}

			long fileLength = file.length();
			// Any Range header, even one without the "bytes=" prefix, leads to a 206 here. A start
			// at or past the file length gets a 416 with "bytes 0-0/<length>".
			if (range != null && startFrom >= 0) {
				if (startFrom >= fileLength) {
					res = newTextResponse(HttpStatus.RANGE_NOT_SATISFIABLE, "text/plain", "");
					res.addHeader("Content-Range", "bytes 0-0/" + fileLength);
					res.addHeader("ETag", etag);
				} else {
					if (endAt < 0) {
						endAt = fileLength - 1;
					}
					// Inclusive byte count. For a 1000-byte file, "bytes=200-499" gives 300 bytes,
					// skips 200, and sends "bytes 200-499/1000". If the end is below the start,
					// the count is clamped to 0.
					long newLen = endAt - startFrom + 1;
					if (newLen < 0) {
						newLen = 0;
					}

					final long dataLen = newLen;
					// The stream receives dataLen, the byte count announced in Content-Length, and
					// is then positioned at startFrom.
					FileInputStream fis = new LimitedFileInputStream(this, file, dataLen);
					fis.skip(startFrom);

					res = newStreamResponse(HttpStatus.PARTIAL_CONTENT, mimeType, fis);
					res.addHeader("Content-Length", String.valueOf(dataLen));
					res.addHeader("Content-Range", "bytes " + startFrom + "-" + endAt + "/" + fileLength);
					res.addHeader("ETag", etag);
				}
			} else {
				// Without a Range header the reply is a 304 when the ETag matches and the file is
				// not a download; otherwise it is the whole file with a UTF-8 filename*
				// disposition.
				String ifNoneMatch = (String) headers.get("if-none-match");
				if (etag.equals(ifNoneMatch) && !download) {
					res = newTextResponse(HttpStatus.NOT_MODIFIED, mimeType, "");
				} else {
					res = newStreamResponse(HttpStatus.OK, mimeType, new FileInputStream(file));
					res.addHeader("Content-Length", String.valueOf(fileLength));
					res.addHeader("ETag", etag);
					String contentType = download ? "attachment" : "inline";
					res.addHeader("Content-Disposition", contentType + ";filename*=UTF-8''" + encodedName);
				}
			}
			res.addHeader("Cache-Control", "max-age=86400000");
		} catch (IOException ioe) {
			res = forbidden("Reading file failed.");
		}
		return res;
	}

	/**
	 * 发送服务消息，提供本机接口使用的消息发送方式
	 * @param message
     */
	private void sendServiceMessage(ServiceMessage message) {
		// The message travels as the "type" extra of a LocalBroadcastManager broadcast, so only
		// receivers registered in this app's process get it.
		Intent intent = new Intent("cn.beancloud.channel.services");
		intent.putExtra("type", message);

		broadcastManager.sendBroadcast(intent);

	}

	/**
	 * 记录上传的历史记录，并通过outside消息给本机应用
	 * @param url
	 * @param remotePath
	 * @param filePath
	 * @param size
     * @param progress
     * @param status
     * @param type
     */
	private void recordUploadHistory(String url, String remotePath, String filePath,
									 long size, int progress, int status, int type) {
		// Builds an upload history entry with direction 1. Only the upload-started and
		// upload-failed types are written to the history store; every call, including progress and
		// finish, is broadcast as JSON.
		HistoryItem item = new HistoryItem();
		item.url = url;
		item.remotePath = remotePath;
		item.name = FileUtils2.getFileName(filePath);
		item.size = size;
		// The name is taken before the "/ts" segment is stripped; stripping affects only the
		// stored path.
		if(filePath.startsWith("/ts")) {
			filePath = filePath.substring(filePath.indexOf("/", 1));
		}
		item.path = filePath;
		// The file type code comes from the remote path sent by the client, not from the local
		// file path.
		item.type = HistoryItem.typeCode(NetworkService.getSendFileType(remotePath));
		item.date = System.currentTimeMillis();
		item.progress = progress;
		item.direction = 1;
		item.status = status;
		item.isRanges = 0;
		// upload started: store a history entry
		if(type == -1610350591) {
			HistoryUtil.insertHistory(context,item);
		}
		// upload failed: store the entry with its error code
		if(type == -1325400047) {
			item.isRanges = status;
			HistoryUtil.insertHistory(context,item);
		}
		// 广播通知

		sendServiceMessage(new ServiceMessage(type,
				JSON.toJSONString(item)));
	}

	/**
	 * 保存上传文件
	 * @param item
	 * @param uploadForm
	 * @param filePath
     */
	private void saveUploadedFile(FileItemStream item, UploadForm uploadForm, String filePath) {
		// Copies one uploaded part into filePath + ".download" and renames it to filePath only
		// after the stream ends, so the final name appears only once the copy has finished. Start,
		// throttled progress, finish and failure are each reported through recordUploadHistory.
		InputStream is = null;
		RandomAccessFile os = null;
		try {
			try {

				// base64 decode
				if(item.getFieldName().equals("base64file")) {
					is = new Base64InputStream(item.openStream(), Base64.DEFAULT);
				} else {
					//数据流
					is = item.openStream();
				}

				// Returning here still runs the finally block, which closes whatever was opened.
				if (is == null) {
					return;
				}
				// upload started
				recordUploadHistory("/upload", uploadForm.path, filePath,
						0,0,0,-1610350591);
				// RandomAccessFile in "rw" mode creates the file when it is absent, so exists() is
				// true here and setLength(0) removes any leftover bytes. downloadSize is therefore
				// 0 and fileSize counts only this upload.
				File downloadingFile = new File(filePath + ".download");
				os = new RandomAccessFile(downloadingFile,"rw");
				if(downloadingFile.exists()) {
					os.setLength(0);
				}
				downloadingFile.createNewFile();
				long downloadSize = downloadingFile.length();
				os.seek(downloadSize);

				long fileSize = downloadSize;

				long lastUpdateTime = System.currentTimeMillis();
				long currentTime = 0;
				byte buf[] = new byte[4096];
				int bytesRead;
				while ((bytesRead = is.read(buf)) != -1) {
					os.write(buf, 0, bytesRead);
					fileSize += bytesRead;

					currentTime = System.currentTimeMillis();

					// report progress at most every 100 ms
					if(currentTime - lastUpdateTime < 100) continue;
					// The first progress report comes only once 100 ms have passed since the copy
					// started. Chunks that arrive within the same window are written but not
					// reported, and the finish call reports the final length.
					lastUpdateTime = currentTime;

					recordUploadHistory("/upload", uploadForm.path, filePath,
							fileSize,0,0, -1325400061);
					Log.d(TAG, "uploading size:" + fileSize);
				}

				// upload finished
				recordUploadHistory("/upload", uploadForm.path, filePath,
						downloadingFile.length(),100,1,-1325400062);

				// rename downloading file
				downloadingFile.renameTo(new File(filePath));
			} catch (Exception ex) {
				// ENOSPC (No space left on device)
				// open failed: EROFS (Read-only file system)
				int errorCode ;
				// The error is classified from the exception text: -1 for no space left, -3 for a
				// read-only file system, -2 for anything else. The failure is broadcast with size
				// -1 and progress 100.
				if (ex.toString().contains("ENOSPC (No space left on device)"))
					errorCode = -1;
				else if(ex.toString().contains("open failed: EROFS")) errorCode = -3;
				else
					errorCode = -2;
				recordUploadHistory("/upload", uploadForm.path, filePath,
						-1,100,errorCode,-1325400047);
				ex.printStackTrace();
			}
		} finally {
			// Closes the output file before the input stream. A failed close is only logged.
			try {
				if (os != null) {
					os.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException ioe) {
				Log.e(TAG,"@closeStream close stream failure :" + ioe);
			}
		}
	}
	
	/**
	 * Routing used before pairing. "/" redirects to /web/index.html and enters VERIFYING.
	 * "/web/index.html" returns the verify page's content under that URL. Other /web/ assets are
	 * served with cache headers, and anything else gets a 403.
	 */
	private HttpResponse serveRoute(HttpSession session, String uri) {
		HttpResponse res = null;
		switch (uri) {
		case "/":
			setState(ConnectionState.VERIFYING);
			res = new HttpResponse(HttpStatus.REDIRECT, "text/plain", "");
			res.addHeader("Location", "/web/index.html");
			break;
		case "/web/index.html":
			setState(ConnectionState.VERIFYING);
			res = serveAssetRequest(session, "/web/verify.html");
			break;
		default:
			if(uri.startsWith("/web/")) {
				res = serveAssetRequest(session, uri);
				if(uri.startsWith("/web/index.html")) {
					res.addHeader("Cache-Control", "no-cache,no-store");
				} else {
					res.addHeader("Cache-Control", "max-age=86400000");
				}
			} else {
				res = forbidden("Access is Forbidden");
			}
			break;
		}
		return res;
	}

	/**
	 * Every call replaces channelId, so only the newest channel path is accepted. The returned
	 * path has no leading slash, and channelUrl adds one.
	 */
	private String createChannelPath() {
		Log.d(TAG, "createChannelUrl");
		channelId = UUID.randomUUID().toString();
		return "channel?id=" + channelId;
	}

	/**
	 * Message channel between the browser and the local side. A request whose id does not equal
	 * the current channelId gets a 403. POST places the body's "postData" entry in the local
	 * mailbox. GET enables the channel if needed and returns one polled message.
	 */
	private HttpResponse handleChannel(Map headers, HttpSession session) {
		String requestId = session.getParams().get("id");
		if(!channelId.equals(requestId)) {
			return forbidden("channel is illegal!");
		}
		HttpResponse res;
		String response = null;
		try {
			if (session.getMethod() == HttpMethod.POST) {
				Map<String, String> files = new HashMap<String, String>();
				session.parseBody(files);
				String postData = files.get("postData");
				// 消息本地服务端消息存储队列
				LocalChannel.getInstance().offerInMailbox(postData);

				res = new HttpResponse(HttpStatus.OK, "text/plain",
						"success");
				res.addHeader("Access-Control-Allow-Origin", (String)headers.get("origin"));
			} else if(session.getMethod() == HttpMethod.OPTIONS) {
				res = new HttpResponse(HttpStatus.OK, "text/plain", "options ok.");

				res.addHeader("Access-Control-Allow-Credentials", "true");
				res.addHeader("Access-Control-Allow-Headers", "X-Requested-With, X-Prototype-Version, Content-Type, Origin, Allow");
				res.addHeader("Access-Control-Allow-Methods", "OPTIONS, GET, POST");
				res.addHeader("Access-Control-Allow-Origin", (String)headers.get("origin"));
				res.addHeader("Access-Control-Max-Age","1728000");
			} else if(session.getMethod() == HttpMethod.GET) {
				if(!LocalChannel.getInstance().isEnabled()) {
					LocalChannel.getInstance().setEnabled(true);
				}
				response = LocalChannel.getInstance().pollMessage();
				Log.d(TAG, "send channel msg:" + response);
				// The threshold counts characters, not bytes. For example, a 6000-character reply
				// is over 5120 and is sent gzip-compressed.
				if(response.length() > 1024 * 5) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					GZIPOutputStream gzipOut = new GZIPOutputStream(baos);
					OutputStreamWriter osw = new OutputStreamWriter(gzipOut, "utf-8");
					osw.write(response);
					// Closing the writer finishes the gzip stream and writes its trailer; reading
					// baos before this would produce an incomplete body.
					osw.close();
					res = new HttpResponse(HttpStatus.OK, "application/json",
							baos.toByteArray());
					res.addHeader("Content-Encoding", "gzip");
				} else {
					res = new HttpResponse(HttpStatus.OK, "application/json",
							response);
				}
				// 仅直连时允许跨域访问
				res.addHeader("Access-Control-Allow-Origin", allowedOrigin((String)headers.get("origin")));
			} else {
				res = new HttpResponse(HttpStatus.BAD_REQUEST,
						"text/plain", "unsupport request method "
								+ session.getMethod().name());

			}
		} catch (Exception e) {
			e.printStackTrace();
			res = new HttpResponse(HttpStatus.INTERNAL_ERROR,
					"text/plain", "internal error");
		}
		return res;
	}

	/**
	 * Serves an arbitrary device file named by the URI.
	 */
	private HttpResponse serveStaticFile(Map headers, HttpSession session, String uri) {
		Map parms = session.getParams();
		// substring(7) removes "/static", so "/static/sdcard/a.jpg" maps to the file
		// "/sdcard/a.jpg" after the optional "/ts" segment is stripped.
		String filePath = uri.substring(7);

		if(filePath.startsWith("/ts")) {
			filePath = filePath.substring(filePath.indexOf("/", 1));
		}
		Log.d(TAG, "file path:" + filePath);
		File f = new File(filePath);
		// Directories are forbidden, missing files get a 404
		if (f.isDirectory()) {
			return forbidden("Access to directories is Forbinddened.");
		}
		if (!f.exists()) {
			return notFound();
		}
		String mime = guessMimeType(uri);
		String encodedName = null;
		try {
			encodedName = URLEncoder.encode(f.getName(), "utf-8");
			encodedName = encodedName.replace("+", "%20");
		} catch (Exception e) {
			e.printStackTrace();

			encodedName = f.getName();
		}

		HttpResponse res = serveFileWithRange(headers, f, encodedName, mime, parms.get("download") == null ? false : true);

		if (res == null) {
			res = notFound();
		}

		// 仅直连时允许跨域访问文件
		res.addHeader("Access-Control-Allow-Origin", allowedOrigin("*"));
		return res;
	}

	/**
	 * 直连时PC页面来自云端，保留跨域；局域网连接的页面由本服务提供，只允许本服务
	 */
	private String allowedOrigin(String directOrigin) {
		return state == ConnectionState.DIRECT ? directOrigin : "http://" + host + (port == 80 ? "" : (":" + port));
	}

	public static void setBaseDir(String baseDir) {
		WebServer.baseDir = baseDir;
	}

	private static String urlEncodePath(String path) {
		String url = "";
		// With returnDelims set to true, slashes and spaces come back as their own tokens. So
		// "/DCIM/my photo+1.jpg" becomes "/DCIM/my%20photo%2B1.jpg", with slashes kept and every
		// other piece URL-encoded.
		StringTokenizer tokenizer = new StringTokenizer(path, "/ ", true);
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			switch (token) {
				case "/":
					url += "/";
					break;
				case " ":
					url += "%20";
					break;
				default:
					try {
						url += URLEncoder.encode(token, "UTF-8");
					} catch (UnsupportedEncodingException e) {
					}
					break;
			}
		}
		return url;

	}

	/**
	 * The response body and the log both include the current state.
	 */
	private HttpResponse forbidden(String s) {
		Log.d(TAG, describeState());
		return newTextResponse(HttpStatus.FORBIDDEN, "text/plain", "FORBIDDEN: "
				+ s + " state:" + state);
	}

	public final void setState(ConnectionState state) {
		this.state = state;
		Log.d(TAG, "state:" + state);
	}

	/**
	 * Does nothing before the first verification, because the queue is still null. The queue is
	 * unbounded, so put does not block; a value put while no thread is waiting stays queued until
	 * the next take on that queue.
	 */
	public final void submitVerifyResult(boolean result) {
		try {
			if (verifyQueue != null) {
				Log.d(TAG, "verifybox:" + result);
				verifyQueue.put(result);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public final String newDirectUrl() {
		Log.d(TAG, "------------------createNewDirectUrl---------------------------------");
		directPath = "/connect?id=" + UUID.randomUUID().toString();
		authorizedIp = null;
		sessionId = null;
		// Clearing authorizedIp and sessionId first means that a client paired earlier has to
		// connect again through the new link.
		setState(ConnectionState.WAITING);
		String address = "http://" + host + (port == 80 ? "" : (":" + port))
				+ directPath;
		return  address;
	}

	public final void setHost(String host) {
		this.host = host;
	}

	/**
	 * Streams frames as multipart/x-mixed-replace separated by the fixed boundary. Chunked
	 * transfer is used because the total length is not known in advance.
	 */
	private static HttpResponse createMjpegResponse() {
		Log.d(TAG, "-----------------serverStream-----------------------");
		HttpResponse res;
		try {
			String boundary = "xxxyyyzzzframe";

			res = new HttpResponse(HttpStatus.OK, "multipart/x-mixed-replace;"
					+ "boundary=" + boundary, new MjpegStream(boundary));
			res.setChunked();
			res.addHeader("Cache-control",
					" no-cache, no-stroe, max-age=0, must-revalidate");

		} catch (Exception e) {
			e.printStackTrace();
			res = new HttpResponse(HttpStatus.INTERNAL_ERROR,
					"text/plain", "open stream failed");
		}
		return res;
	}

	private static HttpResponse notFound() {
		return newTextResponse(HttpStatus.NOT_FOUND, "text/plain", "Error 404, file not found.");
	}

	private String describeState() {
		return String.format("state: %s, authorizedIp: %s", state, authorizedIp);
	}

	/**
	 * The langcode script is answered before the state check, so it is served in every state. The
	 * state then chooses the routing branch, and the DIRECT and OFFLINEMODE branch checks the
	 * client IP before dispatching by URI prefix.
	 */
	@Override
	public final HttpResponse serve(HttpSession session) {
		Map headers = session.getHeaders();
		Map parms = session.getParams();
		String uri = session.getUri();

		if (!quiet) {
			Log.d(TAG, session.getMethod() + " '" + uri + "' ");

			Set keys = headers.keySet();
			for (Iterator i = keys.iterator(); i.hasNext();) {
				String key = (String) i.next();
				Log.d(TAG, "  HDR: '" + key + "' = '"
						+ headers.get(key) + "'");
			}

			keys = parms.keySet();
			for (Iterator i = keys.iterator(); i.hasNext();) {
				String key = (String) i.next();
				Log.d(TAG, "  PRM: '" + key + "' = '"
						+ parms.get(key) + "'");
			}

		}

		// Handlers receive a read-only view, so they cannot change the header map for later steps.
		headers = Collections.unmodifiableMap(headers);
		String queryString = session.getQueryString();

		// The combined URL is used only in the log line below.
		String url = queryString == null || queryString.trim().equals("")  ? uri : uri + "?" + queryString;
		HttpResponse res;
		Log.d(TAG, String.format("url:%s, state:%s", url, describeState()));
		// handle web request
		if(uri.startsWith("/web/langcode.js")) {
			String localeTag = StorageHelper.getLocaleTag();
			String var = "var langcode='" + localeTag + "'";
			res = new HttpResponse(HttpStatus.OK, "application/json;charset=utf-8",  var);
			res.addHeader("Access-Control-Allow-Origin", (String)headers.get("origin"));
			return res;
		}
		switch (state) {
		case INITIAL:
			res = serveRoute(session, uri);
			break;
		case WAITING:
			// When the request has no query string, the concatenation yields "uri?null", which
			// does not match directPath.
			if (directPath.equals(uri + "?" + session.getQueryString())) {
				authorizedIp = (String)headers.get("http-client-ip");
				sessionId = UUID.randomUUID().toString();
				// The session cookie is set only on this successful direct connection, which then
				// switches to DIRECT and notifies the listener.
				session.getCookies().set("id", sessionId);
				res = new HttpResponse(HttpStatus.OK, "text/plain", "direct connection is ok");
				res.addHeader("Access-Control-Allow-Origin", "*");
				setState(ConnectionState.DIRECT);
				connectionListener.onConnected();
			} else {
				res = forbidden("Access is Forbidden");
			}
			break;
		case VERIFYING:
			if (uri.equals("/") || uri.startsWith("/web/index.html")) {
				res = serveRoute(session, uri);
			} else if (uri.equals("/verify") || uri.equals("/web/verify")) {
				res = handleVerify(headers);
			} else if (uri.startsWith("/web")) {
				res = serveAssetRequest(session, uri);
			} else {
				res = forbidden("Access is Forbidden");
			}
			break;
		case DIRECT:
		case OFFLINEMODE: {
			String currentIp = (String)headers.get("http-client-ip");
			boolean verifyOfflineMode = !authorizedIp.equals(currentIp);
			Log.d(TAG, String.format("client: %s, authorizedIp:%s", currentIp, authorizedIp));
			if (verifyOfflineMode) {
				res = forbidden("illegal client");

			} else {
				uri = uri.trim().replace(File.separatorChar, '/');
				// Handlers in this branch see the URI with any query part removed.
				if (uri.indexOf('?') >= 0) {
					uri = uri.substring(0, uri.indexOf('?'));
				}

				Log.d(TAG, "handelServices uri:" + uri);
				if (uri.startsWith("src/main") || uri.endsWith("src/main")
						|| uri.contains("../")) {
					res = forbidden("Won't serve ../ for security reasons.");
				} else {
					// The order of these checks matters: "/static/small", "/static/cutimage",
					// "/static/app" and the exact "/static/stream" must be tested before the
					// generic "/static" prefix, or serveStaticFile would take them.
					if (uri.startsWith("/static/small")) {
						// substring(13) removes "/static/small". The file is decoded as a
						// thumbnail, and anything whose extension does not map to an image MIME
						// type gets a 403.
						String filePath = uri.substring(13);
						if(filePath.startsWith("/ts")) {
							filePath = filePath.substring(filePath.indexOf("/", 1));
						}
						Log.d(TAG, "file path:" + filePath);
						File f = new File(filePath);
						// Directories are forbidden, missing files get a 404
						if (f.isDirectory()) {
							return forbidden("Access to directories is Forbinddened.");
						}
						if (!f.exists()) {
							return notFound();
						}
						String mime = guessMimeType(uri);
						if(mime.startsWith("image")) {
							Bitmap bitmap = PhotoUtil.decodeThumbnail(filePath);
							res = serveBitmap(headers, f, bitmap, mime, parms.get("download") == null ? false : true);
						} else {
							return forbidden("isn't image");
						}
						if (res == null) {
							res = notFound();
						}

				// 仅直连时允许跨域访问文件
				res.addHeader("Access-Control-Allow-Origin", allowedOrigin("*"));
					} else if(uri.startsWith("/static/cutimage")) {
						// substring(16) removes "/static/cutimage". The same checks apply as for
						// thumbnails, but the file is decoded as a scaled bitmap.
						String filePath = uri.substring(16);
						if(filePath.startsWith("/ts")) {
							filePath = filePath.substring(filePath.indexOf("/", 1));
						}
						Log.d(TAG, "file path:" + filePath);
						File f = new File(filePath);
						// Directories are forbidden, missing files get a 404
						if (f.isDirectory()) {
							return forbidden("Access to directories is Forbinddened.");
						}
						if (!f.exists()) {
							return notFound();
						}
						String mime = guessMimeType(uri);
						if(mime.startsWith("image")) {
							Bitmap bitmap = PhotoUtil.decodeScaledBitmap(filePath);
							res = serveBitmap(headers, f, bitmap, mime, parms.get("download") == null ? false : true);
						} else {
							return forbidden("isn't image");
						}
						if (res == null) {
							res = notFound();
						}

				// 仅直连时允许跨域访问文件
				res.addHeader("Access-Control-Allow-Origin", allowedOrigin("*"));
					} else if (uri.startsWith("/static/app")) {
						res = serveAppFile(headers, session, uri);
					} else if (uri.startsWith("/upload")) {
						res = handleUpload(headers, session);
					} else if (uri.equals("/static/stream")) {
						res = createMjpegResponse();
					} else if (uri.startsWith("/static")) {
						res = serveStaticFile(headers, session, uri);
					} else if (uri.startsWith("/channel")) {
						res = handleChannel(headers, session);
					} else if (uri.endsWith("/stream")) {
						res = createMjpegResponse();
					} else if(uri.equals("/")){
						res = new HttpResponse(HttpStatus.REDIRECT, "text/plain", "");
						res.addHeader("Location", "/web/index.html");
					} else if(uri.startsWith("/web/")) {
						res = serveAssetRequest(session, uri);
						if(uri.startsWith("/web/index.html")) {
							res.addHeader("Cache-Control", "no-cache,no-store");
						} else {
							res.addHeader("Cache-Control", "max-age=86400000");
						}
					} else if(uri.startsWith("/webclient")) {
						// The "logout" action returns to INITIAL, redirects to the logout page and
						// broadcasts the disconnect. Any other action builds a fresh channel path,
						// which invalidates the previous one, and returns it in JSON with fixed
						// invite and QR code values while broadcasting a new connection.
						final long currentThreadId = Thread.currentThread().getId();
						Map parms2 = session.getParams();
						String actionWebClient = (String) parms2.get("action");
						Log.d(TAG, String.format("webclient, action is %s.", actionWebClient));
						if("logout".equals(actionWebClient)) {
							Log.d(TAG, String.format("webclient enter logout"));

							setState(ConnectionState.INITIAL);
							res = new HttpResponse(HttpStatus.REDIRECT, "text/plain", "");
							res.addHeader("Location", "/web/logout.html");
							Log.d(TAG, String.format("Thread %d : webclient log out 2, redirect to /web/index.html", currentThreadId));

							// browser disconnected
							sendServiceMessage(new ServiceMessage(-1325400056));
							Log.d(TAG, String.format("Thread %d : after send BrowserDisconnected", currentThreadId));

						} else {
							Log.d(TAG, String.format("webclient enter inviteurl"));

							Map invitejson = new HashMap();
							invitejson.put("channelurl", createChannelPath());
							invitejson.put("inviteurl","http://test.invite-service.example/invite?id=INVITE_ID&cid=null");

							invitejson.put("qrcodeurl", "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAQMAAAEDCAIAAAC+s/acAAAFOElEQVR42u3dS3LEMAgFQN//0soVUnHggdxv7a9MawFTNc8RkXMeSyBCgggJIiSIkCBCgggJIiSIkCBCgggJIiSIkCBSK+GZl7cv/+trtt09u3QvX3N1hZBAAgkkkEACCSSQQAIJJJBAAgkkkEBClYS+dm/B56z48AMfqY3HlgohgQQSSCCBBBJIIIEEEkgggQQSSCCBhLyEga3ujzhcPZ8JD0NIIIEEEkgggQQSSCCBBBJIIIEEEkgg4TsS2u7+5eY9CSSQQAIJJJBAAgkkkEACCSSQQAIJJJBwXXvGW2ft5VdxTcigQQSSCCBBBJIIIEEEkgggQQSSCCBBBIWf/jVJZIdHXxkayCBBBJIIIEEEkgggQQSSCCBBBJIIIGEvIRsKsw4MjUlaKsQEhxJAgmOJIEER5JAgiNJIMGRJJDgSBJIcCQJVRJWp29BC645cMByYYWQQAIJJJBAAgkkkEACCSSQQAIJJJBAwnsJA6cEA8cRba+Z3Rq2jDhIIIEEEkgggQQSSCCBBBJIIIEEEkgg4ZMSBvaqw0s/b3CRPT387iSQQAIJJJBAAgkkkEACCSSQQAIJJJBAwiIJAxvYW/aLLI+2YUiJLhJIIIEEEkgggQQSSCCBBBJIIIEEEkgg4b2Eipdf3cAeeM0tg6CBEycSSCCBBBJIIIEEEkgggQQSSCCBBBJIqJLQxqMtA99o9R60ZchAAgkkkEACCSSQQAIJJJBAAgkkkEACCf8gYWIPOPpIbbWYvVHbhCSriwQSSCCBBBJIIIEEEkgggQQSSCCBBBJa5wn36drSPs8OLrISJk7WSCCBBBJIIIEEEkgggQQSSCCBBBJIOOnfBm9pig/kMXDpwjsgCSSQQAIJJJBAAgkkkEACCSSQQAIJ7yXc10KueKSKnK5kxxFhciSQQAIJJJBAAgkkkEACCSSQQAIJJJBQNE+4r/ff9jmzjzSwQMMPTwIJJJBAAgkkkEACCSSQQAIJJJBAAgkkdEpoa0sPZLylQAcWfbYYSCCBBBJIIIEEEkgggQQSSCCBBBJI2CShYkVWO3y6MnCW0rbyJJBAAgkkkEACCSSQQAIJJJBAAgkkkFAloWJBs9ny8APb/J+eJ5BAAgkkkEACCSSQQAIJJJBAAgkkkEDC+fafcL1tDQP3oGyF9D08CSSQQAIJJJBAAgkkkEACCSSQQAIJJHRKyHb0s6vc9uUG7kEDvzsJJJBAAgkkkEACCSSQQAIJJJBAAgkkkEDCIgkDu+uWfLmrn/VnB9PcVQmEeTfaddvmnbt1dWzSg4fG6fhZbi7+nVhT7LUTZXnSPrT9zq7jD+oC9I2xzlCLjrwbQyAIHCJGuyoZ3DAHOeKpmpXYeuk/JK54Fb2BmP54XWlZUnMeMW7kjYAGfCRKPX6kU1O/nq6e4vNmCg0DmJYV+5WOT7F/w6V9/m/Q+5Dvr8xcVKmZXR8TyjLgdUgaHbxM1+ezxbqfTN+Oj+XB0UvFujw35mdxUNtAUOZWQk6VSdyOVJfQnR3iJhj1LDV6HbkWMtc/S+xZpkUFrkzjl1XMl+i8DGE5clC+sUOPjv14Wl1lbrY5m5GHtzgGB/MUmNAnbbmN4Z/uvntiGXwZgsNgJrRZrjvwXNWpg21k1E6OPkEcxs6h6Bk1Yc6dJl7q0dw4JQPfdo8mCLKnOPuvQAxBOBkQGgCHhcFnLFRxG7P8BhLYs2K38FBcB0gPTPA5w+nRbjELmc6jwIJ8WLoE0g7UjVQq6LS/5+b3ugPgBY87BaWlb+W9gxNMoYGMFMuA..");
							// new browser connection
							sendServiceMessage(new ServiceMessage(-1325400044));
							res = new HttpResponse(HttpStatus.OK, "application/json;charset=utf-8",
									JSON.toJSONString(invitejson)
							);
							res.addHeader("Access-Control-Allow-Origin", allowedOrigin((String)headers.get("origin")));
						}
					} else {
						res = new HttpResponse(HttpStatus.BAD_REQUEST, "text/plain",
								"bad request");

					}
				}

			}

			break;
		}
		default: res = forbidden("Access is Forbidden");
		break;
		}
		return res;
	}

	/**
	 * Each call generates a new channelId, so any previously issued channel URL stops working.
	 */
	public final String channelUrl() {
		return "http://" + host + (port == 80 ? "" : (":" + port)) + "/"
		+ createChannelPath();
	}

	public final String uploadUrl() {
		return "http://" + host + (port == 80 ? "" : (":" + port)) + "/upload";
	}

	public final String staticUrl(String path) {
		return "http://" + host + (port == 80 ? "" : (":" +port)) + "/static" + urlEncodePath(path);
	}

	/**
	 * Takes the text after the last dot anywhere in the path and lower-cases it, so "Photo.JPG" is
	 * looked up as "jpg". A dot in a directory name gives a key such as "b/file", which has no
	 * entry and falls back to application/octet-stream.
	 */
	private static String guessMimeType(String filePath) {
		int dot = filePath.lastIndexOf('.');
		String mime = null;
		if (dot >= 0) {
			mime = (String) MIME_TYPES.get(filePath.substring(dot + 1).toLowerCase());
		}
		if (mime == null) {
			mime = "application/octet-stream";
		}
		return mime;
	}

}
