// Stand-in for the MID Server that loads this extension: a short host example. It starts the MID
// Web Server on mid.webserver.port (default 8097), then inits and starts EventsManager with
// ContextData from the first argument, and logs what would go to the instance.
package com.quavonia.mid;

import com.quavonia.event.EventsManager;
import com.quavonia.mid.webserver.MidWebServer;
import com.snc.automation_common.mid.extension.api.ExtensionContext;
import com.snc.automation_common.mid.extension.api.IMessageSender;
import com.snc.sw.log.DiscoLog;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class MidServer {
	private static DiscoLog fLog = DiscoLog.getLogger(MidServer.class);

	public static void main(String[] args) throws Exception {
		MidWebServer.getInstance().start(Integer.getInteger("mid.webserver.port", 8097));
		final EventsManager extension = new EventsManager();
		extension.init(new ExtensionContext(UUID.randomUUID().toString().replace("-", "")), null, null, new IMessageSender() {
			public void sendMessage(Map<String, String> parameters) {
				fLog.info("Message to the instance: " + parameters);
			}

			public void sendErrorMessage(String message) {
				fLog.error("Error message to the instance: " + message);
			}
		});
		Map<String, String> parameters = new HashMap<String, String>();
		if (args.length > 0)
			parameters.put("ContextData", args[0]);
		extension.start(parameters);
		fLog.info("Started " + extension.identify());
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				extension.stop();
				MidWebServer.getInstance().stop();
			}
		});
	}
}
