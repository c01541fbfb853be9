/*
 * Owns the HTTP poll thread and turns polled JSON into local broadcasts. start stores the URL and
 * launches a PollThread when none is live; that thread reads url, httpContext and failCount from
 * this object and calls dispatchResponse with each body. dispatchResponse converts every JSON
 * message with WebMessages.requestFromMap and sends it as an Intent through LocalBroadcastManager.
 */
package cc.obnolia.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.apache.http.protocol.HttpContext;

public class PollWorker {
    /**
     * Backoff steps in seconds; the last entry, 30, is the ceiling.
     */
    public static final int[] RETRY_DELAYS_SEC = {1, 2, 3, 5, 8, 13, 21,
            30};
    final String TAG = PollWorker.class.getSimpleName();
    String url = "";
    PollThread poller = null;
    HttpContext httpContext = null;
    Context context = null;
    android.support.v4.content.LocalBroadcastManager broadcastManager;
    /**
     * Shared with PollThread, which increments and resets it; start also zeroes it.
     */
    int failCount = 0;

    public PollWorker(Context context, HttpContext httpContext) {
        super();
        this.httpContext = httpContext;
        this.context = context;
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this.context);
    }

    // Delay in milliseconds before the next poll, indexed by the failure count and clamped to the table.
    static long retryDelayMillis(int failCount) {
        // Example: failCount 10 clamps to 7 and returns 30000; failCount -3 becomes index 0 and
        // returns 1000.
        if (failCount > RETRY_DELAYS_SEC.length - 1) {
            failCount = RETRY_DELAYS_SEC.length - 1;
        }
        int index = failCount < 0 ? 0 : failCount;
        return RETRY_DELAYS_SEC[index] * 1000;
    }

    private void sendEvent(ServiceMessage msg) {
        // The message rides in the "type" extra; LocalBroadcastManager delivers only to receivers
        // registered in this app's process.
        Intent intent = new Intent("cn.beancloud.channel.services");
        intent.putExtra("type", msg);
        broadcastManager.sendBroadcast(intent);
    }

    // Parses a poll response (a single object or an array of JSON strings) and broadcasts each message.
    static void dispatchResponse(PollWorker worker, String response) {
        Object reval = JSON.parse(response);
        if (reval instanceof JSONArray) {
            JSONArray jarray = (JSONArray) reval;
            for (int i = 0; i < jarray.size(); i++) {
                Object object = jarray.get(i);
                // Array elements must themselves be JSON strings; a non-string element throws
                // ClassCastException, which the poll thread treats as a failed poll.
                JSONObject mainJson = JSON
                        .parseObject((String) object);
                ServiceMessage sm = WebMessages
                        .requestFromMap(mainJson);
                worker.sendEvent(sm);
            }
        }
        // A bare scalar reply such as -1 parses to neither type and produces no broadcast.
        if (reval instanceof JSONObject) {
            ServiceMessage sm = WebMessages
                    .requestFromMap((JSONObject) reval);
            worker.sendEvent(sm);
        }
    }

    public final void start(String url) {
        Log.d(this.TAG, "PollWorker init");
        this.url = url;
        failCount = 0;
        // When a thread is already running, only url and failCount change and the existing thread
        // picks them up.
        if (poller == null || poller.isStopped()) {
            poller = new PollThread(this);
            poller.start();
        }
    }

}
