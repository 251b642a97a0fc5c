/*
 * Contract for turning a request body into queued events through a named transform.
 */
package com.quavonia.event.messageprocessor;

public interface IMessageProcessor {
	public void processMessage(String message, String transformType) throws Exception;

}
