/*
 * Plugs event collection into the extension lifecycle. init keeps the message sender. start loads
 * the parameters and context into the ExtParameters singleton, builds the REST service manager and
 * registers the endpoints, and stop undoes this. The performance collector in EventMessagesFactory
 * is created on start and shut down on stop. updateParameters only refreshes the stored parameters
 * and leaves the endpoint registration as it is.
 */
package com.quavonia.event;

import com.quavonia.event.api.EventRestServiceManager;
import com.quavonia.event.data.ExtParameters;
import com.snc.automation_common.integration.creds.ICredentialsProvider;
import com.snc.automation_common.mid.extension.api.AExtension;
import com.snc.automation_common.mid.extension.api.ExtensionContext;
import com.snc.automation_common.mid.extension.api.ExtensionIdentity;
import com.snc.automation_common.mid.extension.api.IExtensionExecutor;
import com.snc.automation_common.mid.extension.api.IMessageSender;
import com.snc.automation_common.mid.extension.api.InvalidExtensionException;
import com.snc.automation_common.mid.extension.api.InvalidExtensionParameterException;
import com.snc.sw.log.DiscoLog;

import java.util.Map;

public class EventsManager extends AExtension {
	private DiscoLog fLog = DiscoLog.getLogger(getClass());
	private static final int SHUTDOWN_TIME = 60000;
	private static final String AUTHOR = "Event Management - Development";
	private static final String DESCRIPTION = "Collect events";
	private static final String VERSION = "1.0.0.0";

	private EventRestServiceManager fEventRestServiceManager;
	private IMessageSender fMsgSender;

	public void init(ExtensionContext ctx, IExtensionExecutor executor, ICredentialsProvider credentialsProvider, IMessageSender messageSender) {
		super.init(ctx, executor, credentialsProvider, messageSender);
		// Kept because start needs it to build the REST service manager, which reports web server
		// problems through it.
		fMsgSender = messageSender;
		fLog.info("Calling init");
	}

	public void testParameters(Map<String, String> parameters) throws InvalidExtensionParameterException {
		fLog.info("Calling testParameters, parameters: ", new Object[] { parameters });
	}

	public void start(Map<String, String> parameters) throws InvalidExtensionParameterException {
		fLog.info("Calling start, parameters: ", new Object[] { parameters });
		try {
			ExtParameters.getInstance().setParameters(parameters);
			ExtParameters.getInstance().setContext(getContext());
			// Parameters and context are stored first, so the limits the message processor reads
			// are in place before any endpoint exists.
			fEventRestServiceManager = new EventRestServiceManager(fMsgSender);
			// The collector is created before the API is registered, since every request logs to
			// it in its finally block.
			EventMessagesFactory.initMidPerformanceCollector();
			fEventRestServiceManager.addApi();
		} catch (Throwable e) {
			fLog.error("Failed to start Event Management extension", e);
			try {
				stop();
			} catch (Exception ex) {
				fLog.error("Error during stopping Event Management extension", ex);
			}
			throw new InvalidExtensionParameterException("Failed to start Event Management extension: " + e.getMessage());
		}
	}

	public void updateParameters(Map<String, String> parameters) throws InvalidExtensionParameterException {
		fLog.info("Calling updateParameters, parameters: ", new Object[] { parameters });
		// This also re-parses ContextData, so new max_message_size and max_bulk_size values apply
		// to the next message.
		ExtParameters.getInstance().setParameters(parameters);
	}

	public ExtensionIdentity identify() throws InvalidExtensionException {
		return new ExtensionIdentity(getSysId(), AUTHOR, DESCRIPTION, VERSION);
	}

	public Map<String, String> getCurrentParameters() {
		return null;
	}

	public void stop() {
		fLog.info("Calling stop");
		super.stop();
		fEventRestServiceManager.removeApi();
		fLog.info("Event Management extension stopped");
		EventMessagesFactory.getMidPerformanceCollector().shutdown();
	}

	public long getShutdownTime() {
		return SHUTDOWN_TIME;
	}

    public String getSysId() {
        return getContext().getContextSysId();
    }
}
