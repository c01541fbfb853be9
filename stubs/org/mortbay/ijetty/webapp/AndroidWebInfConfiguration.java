// Stand-in for i-jetty's WEB-INF configuration, which no registry serves. The servlets are built into
// the app, so each web app loads its classes through the app's own class loader, the loader of the
// Android context that the deployer hands over as "org.mortbay.ijetty.context".
package org.mortbay.ijetty.webapp;

import android.content.Context;

import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;

public class AndroidWebInfConfiguration extends WebInfConfiguration {

	@Override
	public void preConfigure(WebAppContext context) throws Exception {
		super.preConfigure(context);
		Context androidContext = (Context) context.getAttribute("org.mortbay.ijetty.context");
		if (androidContext != null) {
			context.setClassLoader(androidContext.getClassLoader());
		}
	}
}
