// Stand-in for the MID Server's channel from an extension to the instance; the host hands it in.
package com.snc.automation_common.mid.extension.api;

import java.util.Map;

public interface IMessageSender {
	void sendMessage(Map<String, String> parameters);

	void sendErrorMessage(String message);
}
