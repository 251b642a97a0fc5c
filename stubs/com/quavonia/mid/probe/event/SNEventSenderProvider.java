// Stand-in for the MID Server's event sender: a bounded in-memory queue; the instance that would
// drain it can't be had, so nothing drains it.
package com.quavonia.mid.probe.event;

import com.snc.commons.eventmgmt.Event;
import com.snc.sw.log.DiscoLog;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class SNEventSenderProvider {
	private static final IEventSender SENDER = new IEventSender() {
		private DiscoLog fLog = DiscoLog.getLogger(SNEventSenderProvider.class);
		private BlockingQueue<Event> fQueue = new ArrayBlockingQueue<Event>(10000);

		public int getQueueSize() {
			return fQueue.size();
		}

		public boolean isFullQueue() {
			return fQueue.remainingCapacity() == 0;
		}

		public boolean sendEvent(Event event) {
			if (!fQueue.offer(event)) {
				fLog.error("Event queue is full, event dropped: " + event);
				return false;
			}
			fLog.info("Event queued: " + event);
			return true;
		}
	};

	public static IEventSender getEventSender() {
		return SENDER;
	}
}
