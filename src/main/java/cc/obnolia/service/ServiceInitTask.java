package cc.obnolia.service;

import android.text.TextUtils;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Starts the cloud connection from the scanned QR text: expands a short URL to the invite URL,
 * takes the relay's base URL from it, asks the invite for the channel URL and hands that to the
 * command handler (-1325400063), which starts polling. When any step fails the scanner hears
 * -1325400064.
 */
final class ServiceInitTask implements Runnable {
	final NetworkService service;
	final String inviteUrl;

	ServiceInitTask(NetworkService service, String inviteUrl) {
		this.service = service;
		this.inviteUrl = inviteUrl;
	}

	@Override
	public void run() {
		String url = service.expandShortUrl(inviteUrl);
		String baseUrl = WebMessages.stripInvitePath(url);
		String channelUrl = null;
		if (!TextUtils.isEmpty(baseUrl)) {
			try {
				HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url), service.httpContext);
				channelUrl = WebMessages.parseChannelUrl(EntityUtils.toString(response.getEntity(), "utf-8"));
			} catch (Exception e) {
				Log.d("NetworkService", "invite failed: " + e);
				NetworkService.handleNetworkError(service, e, "invite",
						service.buildErrorReport(url, NetworkService.getCookieString(service.httpContext), "invite exception"));
			}
		}
		if (TextUtils.isEmpty(channelUrl)) {
			service.stateManager.receiver.sendMessage(new ServiceMessage(-1325400064));
			return;
		}
		service.inviteUrl = url;
		service.baseUrl = baseUrl;
		service.stateManager.receiver.sendMessage(new ServiceMessage(-1325400063, channelUrl));
	}
}
