package cn.quavilix.phone;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mortbay.fileop.DouMiaoUtil;

import cn.quavilix.phone.waiter.MutilCastService;

/**
 * i-Jetty start: installs the server's home folder from the assets when it is missing, starts the
 * HTTP server and the LAN discovery service, then shows the guide on the first run and the server
 * screen afterwards.
 */
public class SplashActivity extends Activity {
	/**
	 * The server's home folder, files/home of this app.
	 */
	public static File jettyHome = new File(DouMiaoUtil.__JETTY_DIR_STRING);

	static final String GUIDE_SHOWN = "ijetty_guide_shown";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		jettyHome = new File(getFilesDir(), jettyHome.getName());
		if (!new File(jettyHome, "webapps").exists()) {
			try {
				copyAssets(getAssets(), "home", jettyHome);
				new File(jettyHome, "contexts").mkdirs();
			} catch (IOException e) {
				Log.e("IServer", "install jetty home failed, e=" + e);
			}
		}
		// the web apps save into folders under <card>/quavilix, which they make only one level deep
		new File(Environment.getExternalStorageDirectory(), "quavilix").mkdirs();
		startService(new Intent(this, IJettyService.class));
		startService(new Intent(this, MutilCastService.class));
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(GUIDE_SHOWN, false)) {
			startActivity(new Intent(this, SpiritActivity.class));
		} else {
			startActivity(new Intent(this, GuideActivity.class));
		}
		finish();
	}

	private static void copyAssets(AssetManager assets, String path, File target) throws IOException {
		String[] names = assets.list(path);
		if (names == null || names.length == 0) {
			target.getParentFile().mkdirs();
			InputStream in = assets.open(path);
			OutputStream out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			return;
		}
		target.mkdirs();
		for (String name : names) {
			copyAssets(assets, path + "/" + name, new File(target, name));
		}
	}
}
