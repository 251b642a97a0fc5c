// Stand-in for the MID Server's extension base class: keeps what the host hands in.
package com.snc.automation_common.mid.extension.api;

import com.snc.automation_common.integration.creds.ICredentialsProvider;

public abstract class AExtension {
	private ExtensionContext fContext;
	private IExtensionExecutor fExecutor;
	private ICredentialsProvider fCredentialsProvider;
	private IMessageSender fMessageSender;

	public void init(ExtensionContext ctx, IExtensionExecutor executor, ICredentialsProvider credentialsProvider, IMessageSender messageSender) {
		fContext = ctx;
		fExecutor = executor;
		fCredentialsProvider = credentialsProvider;
		fMessageSender = messageSender;
	}

	public ExtensionContext getContext() {
		return fContext;
	}

	public void stop() {
	}
}
