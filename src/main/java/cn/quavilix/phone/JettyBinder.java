package cn.quavilix.phone;

import android.os.Binder;

/**
 * Binder handed to clients that bind to the server.
 */
public class JettyBinder extends Binder {
	JettyBinder(IJettyService service) {
	}
}
