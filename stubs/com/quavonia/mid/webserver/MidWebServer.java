// Stand-in for the MID Web Server extension: the JDK's HTTP server on localhost, serving the
// JAX-RS resources of each added package through Jersey, and telling its subscribers when it
// starts and stops.
package com.quavonia.mid.webserver;

import com.quavonia.mid.webserver.rest.service.RestServiceManager;
import com.snc.sw.log.DiscoLog;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.glassfish.jersey.server.ContainerFactory;
import org.glassfish.jersey.server.ResourceConfig;

public class MidWebServer {
	private static final MidWebServer INSTANCE = new MidWebServer();
	private DiscoLog fLog = DiscoLog.getLogger(getClass());
	private volatile HttpServer fServer;
	private Map<String, String> fPaths = new ConcurrentHashMap<String, String>();
	private Set<RestServiceManager> fSubscribers = new CopyOnWriteArraySet<RestServiceManager>();

	public static MidWebServer getInstance() {
		return INSTANCE;
	}

	public void start(int port) throws IOException {
		fServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		fServer.start();
		fLog.info("MID Web Server listening on http://localhost:" + fServer.getAddress().getPort());
		for (RestServiceManager subscriber : fSubscribers)
			subscriber.addApi();
	}

	public void stop() {
		fServer.stop(0);
		fServer = null;
		fPaths.clear();
		fLog.info("MID Web Server stopped");
		for (RestServiceManager subscriber : fSubscribers)
			subscriber.shutdown();
	}

	public boolean isRunning() {
		return fServer != null;
	}

	public boolean addRestApi(String packageName, String path) {
		HttpHandler handler = ContainerFactory.createContainer(HttpHandler.class, new ResourceConfig().packages(packageName));
		fServer.createContext(path, handler);
		fPaths.put(packageName, path);
		fLog.info("REST API " + packageName + " mounted at " + path);
		return true;
	}

	public void removeRestApi(String packageName) {
		String path = fPaths.remove(packageName);
		if (path != null && fServer != null)
			fServer.removeContext(path);
	}

	public void subscribe(RestServiceManager subscriber) {
		fSubscribers.add(subscriber);
	}

	public void unsubscribe(RestServiceManager subscriber) {
		fSubscribers.remove(subscriber);
	}
}
