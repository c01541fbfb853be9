// Stand-in for i-jetty's web app deployer, which no registry serves: jetty-deploy's WebAppDeployer
// does the work (each folder under webapps becomes a context, "root" becomes "/").
package org.mortbay.ijetty.deployer;

import org.eclipse.jetty.deploy.WebAppDeployer;

@SuppressWarnings("deprecation")
public class AndroidWebAppDeployer extends WebAppDeployer {
}
