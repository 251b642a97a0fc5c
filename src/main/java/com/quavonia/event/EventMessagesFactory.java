/*
 * Holds static access points for the event REST code: the message processor singleton and the
 * single performance collector. EventsManager.start rebuilds the collector, and each request logs
 * to it.
 */
package com.quavonia.event;

import com.quavonia.event.messageprocessor.IMessageProcessor;
import com.quavonia.event.messageprocessor.MessageProcessor;
import com.quavonia.mid.stats.MidPerformanceCollector;
import com.quavonia.mid.stats.MidStepRecorder;
import com.snc.sw.log.DiscoLog;

public class EventMessagesFactory {
	private static MidPerformanceCollector performanceCollector;
	
	public static IMessageProcessor getMessageProcessor(){
		return MessageProcessor.getInstance();
	}
	
	public static void initMidPerformanceCollector() {
		// On a restart the old collector is shut down before it is replaced.
		if (performanceCollector != null) {
			performanceCollector.shutdown();
		}
		performanceCollector = new MidPerformanceCollector("MID rest processing", new MidStepRecorder(), DiscoLog.getLogger(EventMessagesFactory.class), 300, 300);
	}
	
	public static MidPerformanceCollector getMidPerformanceCollector() {
		return performanceCollector;
	}
}
