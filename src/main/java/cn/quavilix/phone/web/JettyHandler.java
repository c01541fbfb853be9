package cn.quavilix.phone.web;

import org.eclipse.jetty.server.handler.DefaultHandler;

/**
 * Answers the requests that no deployed web app took.
 */
public class JettyHandler extends DefaultHandler {
}
