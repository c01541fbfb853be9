// Stand-in for i-jetty's context deployer, which no registry serves: jetty-deploy's ContextDeployer
// does the work (each context XML file under contexts is deployed and rescanned).
package org.mortbay.ijetty.deployer;

import org.eclipse.jetty.deploy.ContextDeployer;

@SuppressWarnings("deprecation")
public class AndroidContextDeployer extends ContextDeployer {
}
