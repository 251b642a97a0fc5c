// Stand-in for the MID Server's event sender, which sends events in bulk to the instance.
package com.quavonia.mid.probe.event;

import com.snc.commons.eventmgmt.Event;

public interface IEventSender {
	int getQueueSize();

	boolean isFullQueue();

	boolean sendEvent(Event event);
}
