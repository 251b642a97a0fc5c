/*
 * Registers the package's REST endpoints on the MID web server under /em, removes them again, and
 * reports web server state through the extension's message sender. fWarning records that an error
 * was reported because the server was down. The next successful registration then sends a
 * CLEAR_ERROR command rather than leaving that error standing.
 */
package com.quavonia.event.api;

import com.quavonia.mid.webserver.MidWebServer;
import com.quavonia.mid.webserver.rest.service.RestServiceManager;
import com.shaded.google.common.collect.Maps;
import com.snc.automation_common.mid.extension.api.IMessageSender;

import java.util.Map;

public class EventRestServiceManager  extends RestServiceManager {
	private IMessageSender fMsgSender;
	private boolean fWarning = false;
    private static final String CMD_PARAMETER_NAME = "ExtensionCommand";
    private static final String CMD_CLEAR_ERROR = "CLEAR_ERROR";

	public EventRestServiceManager(IMessageSender messageSender) {
		this.fMsgSender = messageSender;
	}

	public void addApi() {
		if (MidWebServer.getInstance().isRunning()) {
			try {
				if (MidWebServer.getInstance().addRestApi(EventReceiverRest.class.getPackage().getName(), "/em")) {
                    if (fWarning) {
                        fWarning = false;
                        Map<String, String> parameters = Maps.newHashMap();
                        parameters.put(CMD_PARAMETER_NAME, CMD_CLEAR_ERROR);
                        fMsgSender.sendMessage(parameters);
                    }
                }
			} catch (Exception e) {
				// A registration failure is reported and returns early, skipping the event
				// subscription below.
				fMsgSender.sendErrorMessage(e.getMessage());
				return;
			}
		} else {
			fWarning = true;
			fMsgSender.sendErrorMessage("Could not start MID WebService Event Collectors extension because the MID Web Server extension is not running.");
		}

		// Reached after a successful or refused registration and also when the server is not
		// running.
		subscribeToWebServerEvents();
	}

	public void shutdown() {
		// Setting the flag makes the next successful addApi clear this error.
		fWarning = true;
		fMsgSender.sendErrorMessage("Shutting down MID WebService Event Collectors extension because the MID Web Server extension is not running.");
	}

	public void restarting() {
	}

	public void removeApi() {
		MidWebServer.getInstance().removeRestApi(EventReceiverRest.class.getPackage().getName());

		unsubscribeFromWebServerEvents();
	}
}
