/*
 * Runs a test screen that appends each service message it receives, serialized as JSON, to a
 * scrolling text view. onCreate builds the test url and starts a TestActivityTask on a new thread.
 * fetchInviteUrl requests that url; a non-empty reply other than "-1" is parsed as JSON, and its
 * inviteurl field is sent through the receiver with the same message type the scanner uses.
 */
package cc.obnolia.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.obnolia.R;
import cc.obnolia.service.ChannelBroadcastReceiver;
import cc.obnolia.service.MessageListener;
import cc.obnolia.service.ServiceMessage;

import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class TestActivity extends Activity implements MessageListener {
    final String tag = TestActivity.class.getSimpleName();

    ChannelBroadcastReceiver receiver;
    TextView infoText;
    ScrollView infoScroll;
    // The setting obnolia.relay (set by the relay stand-in) points it at a relay on this machine.
    String testUrl = System.getProperty("obnolia.relay", "http://203.0.113.108:81") + "/mock/";

    // Requests the test url and forwards the returned invite url as a message
    static void fetchInviteUrl(TestActivity activity) {
        // Any failure, whether network or parsing, is printed and swallowed, and then nothing is
        // sent.
        try {
            HttpClient client = new DefaultHttpClient();
            String result = EntityUtils.toString(client.execute(new HttpGet(activity.testUrl)).getEntity(), "utf-8");
            Log.d(activity.tag, "PollWorker:" + result);
            // An empty body or "-1" means there is no invite, so nothing is forwarded.
            if (!TextUtils.isEmpty(result) && !"-1".equals(result)) {
                Log.e(activity.tag, "result: " + result);
                String inviteUrl = (String) JSONObject.parseObject(result).get("inviteurl");
                Log.e(activity.tag, "inviteUrl: " + inviteUrl);
                activity.receiver.sendMessage(new ServiceMessage(-805240832, inviteUrl));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_test);
        infoScroll = (ScrollView)findViewById(R.id.svInfo);
        infoText = (TextView)findViewById(R.id.tvTestInfo);
        receiver = new ChannelBroadcastReceiver(this, this);
        try {
            // Brand and model are joined with no separator before URL encoding; for example, brand
            // Acme and model X1 become AcmeX1. If encoding fails, the base url is kept as it is.
            testUrl = testUrl + URLEncoder.encode(Build.BRAND +
                    Build.MODEL, "utf-8");
            Log.d(tag, "test url:" + testUrl);
        }
        catch (Exception e) {

        }
        new Thread(new TestActivityTask(this)).start();
    }

    @Override
    public final void onMessage(ServiceMessage data) {
        String msg = JSONObject.toJSONString(data);
        infoText.append(msg + "\n");
        // Scrolls to the current text height so the latest lines come into view.
        infoScroll.scrollTo(0, infoText.getHeight());
    }
}
