/*
 * Background loop that repeatedly fetches the owning PollWorker's URL over HTTP GET and passes
 * each non-empty reply to PollWorker.dispatchResponse. It reads owner.url on every pass, so a URL
 * changed through PollWorker.start takes effect on the next request. Any failure sleeps for a
 * backoff taken from PollWorker.retryDelayMillis, while successful polls loop again with no delay.
 */
package cc.obnolia.service;

import android.text.TextUtils;
import android.util.Log;

import cc.obnolia.utils.FileUtils2;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

final class PollThread extends Thread {
    final PollWorker owner;
    /**
     * Set by requestStop and checked only at the top of each pass, so a request already in flight
     * finishes before the loop exits.
     */
    private boolean stopRequested = false;

    PollThread(PollWorker poller) {
        super();
        this.owner = poller;
    }

    public final boolean isStopped() {
        return stopRequested;
    }

    public final void requestStop() {
        this.stopRequested = true;
    }

    @Override
    public final void run() {
        HttpClient httpClient = new DefaultHttpClient();
        while (!stopRequested) {
            try {
                // An empty URL is thrown into the catch block so the thread backs off instead of
                // spinning.
                if (TextUtils.isEmpty(this.owner.url)) {
                    throw new Throwable();
                }
                HttpGet get = new HttpGet(this.owner.url);
                final HttpResponse response = httpClient.execute(get,
                        this.owner.httpContext);
                String str = EntityUtils.toString(response.getEntity(), "utf-8");
                Log.d(this.owner.TAG, "PollWorker:" + str);
                // Any non-empty body, "-1" included, reaches dispatchResponse; exceptions it
                // throws also land in the backoff path.
                if (!TextUtils.isEmpty(str)
                        || "-1".equals(str)) {
                    PollWorker.dispatchResponse(this.owner, str);
                    Log.d(this.owner.TAG, "polling date:"
                                    + FileUtils2.formatDate(
                                            System.currentTimeMillis(),
                                            "yyyy/MM/dd kk:mm:ss"));
                }
                // A success resets the counter, so the next failure waits 2 s again rather than
                // continuing a long delay.
                this.owner.failCount = 0;
            } catch (Throwable th) {
                try {
                    // The count is incremented before lookup: the first failure gives index 1
                    // (2000 ms), and the eighth and later failures stay at index 7 (30000 ms).
                    Thread.sleep(PollWorker.retryDelayMillis(++this.owner.failCount));
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                th.printStackTrace();
            }
        }
    }

}
