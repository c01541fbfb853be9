/*
 * Sends one JSON body, either to the in-process LocalChannel when that channel is enabled or to a
 * remote URL by HTTP POST. Bodies over 5 KiB of characters are gzip-compressed and marked with
 * Content-Encoding, smaller ones go as UTF-8 text. Errors are only printed; the response is not
 * read and nothing is retried.
 */
package cc.obnolia.service;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.util.zip.GZIPOutputStream;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

import cc.obnolia.utils.FileUtils2;

public class PostTask implements Runnable {
    private final String TAG = PostTask.class.getSimpleName();
    private String url = null;
    HttpContext httpContext = null;
    private String body = null;

    public PostTask(HttpContext httpContext, String channelPostUrl,
            String jsonString) {
        super();
        this.httpContext = httpContext;
        this.url = channelPostUrl;
        this.body = jsonString;
    }

    @Override
    public void run() {
        // When the local channel is enabled, the body goes to its out-mailbox and no HTTP request
        // is made.
        if (LocalChannel.getInstance().isEnabled()) {
            Log.d(TAG, "LocalChannel" + body);
            LocalChannel.getInstance().postToOutMailbox(body);
        } else {
            Log.d(TAG, "postToRemoteChannel:" + body);
            try {
                Log.d(TAG, "postToRemoteChannel begin....channelPostUrl:" + url);
                HttpClient httpClient = new DefaultHttpClient();
                // An empty URL silently skips the request.
                if (!TextUtils.isEmpty(url)) {
                    HttpPost httpPost = new HttpPost(url);
                    httpPost.addHeader("Content-type",
                            "application/json;charset=utf-8;");
                    // The threshold counts characters, not encoded bytes: 5 * 1024 = 5120
                    // characters.
                    if (body.length() > 5 * 1024) {
                        // Large bodies are sent gzip-compressed.
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        GZIPOutputStream gzipOut = new GZIPOutputStream(bos);
                        OutputStreamWriter osw = new OutputStreamWriter(gzipOut,
                                "utf-8");
                        osw.write(body);
                        // Dropping the reference lets the large string be freed early, but
                        // afterwards this task's body can no longer be sent again.
                        body = null;
                        // Closing flushes the writer and writes the gzip trailer; toByteArray
                        // before this would return a truncated stream.
                        osw.close();

                        httpPost.setHeader("Content-Encoding", "gzip");
                        httpPost.setEntity(new ByteArrayEntity(bos
                                .toByteArray()));
                    } else {
                        StringEntity stringEntity = new StringEntity(body,
                                "utf-8");
                        httpPost.setEntity(stringEntity);
                    }
                    httpClient.execute(httpPost,
                            httpContext);
                    Log.d(TAG, "postToRemoteChannel end");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Logged on both paths and also after a failed post.
        Log.d(TAG,
                "post date:"
                        + FileUtils2.formatDate(System.currentTimeMillis(),
                                "yyyy/MM/dd kk:mm:ss"));
    }
}
