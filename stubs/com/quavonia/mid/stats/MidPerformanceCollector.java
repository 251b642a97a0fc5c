// Stand-in for the MID Server's performance collector: logs this thread's recorded steps.
package com.quavonia.mid.stats;

import com.snc.sw.log.DiscoLog;

import java.util.Map;

public class MidPerformanceCollector {
	private String fName;
	private DiscoLog fLog;
	private volatile boolean fShutdown;

	public MidPerformanceCollector(String name, MidStepRecorder recorder, DiscoLog log, int interval, int size) {
		fName = name;
		fLog = log;
	}

	public void logStatistics() {
		if (fShutdown)
			return;
		MidStepRecorder recorder = MidStepRecorder.get();
		recorder.endStep();
		StringBuilder sb = new StringBuilder(fName + " [" + recorder.getTopic() + "]:");
		for (Map.Entry<String, Long> step : recorder.getSteps().entrySet())
			sb.append(" ").append(step.getKey()).append("=").append(step.getValue()).append("ms;");
		fLog.info(sb.toString());
	}

	public void shutdown() {
		fShutdown = true;
	}
}
