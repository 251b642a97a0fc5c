// Stand-in for the MID Web Server's base of REST API owners, told of the web server's events.
package com.quavonia.mid.webserver.rest.service;

import com.quavonia.mid.webserver.MidWebServer;

public abstract class RestServiceManager {
	public abstract void addApi();

	public abstract void shutdown();

	public abstract void restarting();

	public void subscribeToWebServerEvents() {
		MidWebServer.getInstance().subscribe(this);
	}

	public void unsubscribeFromWebServerEvents() {
		MidWebServer.getInstance().unsubscribe(this);
	}
}
