// Stand-in for the MID Server's step recorder: times the named steps of this thread's request.
package com.quavonia.mid.stats;

import java.util.LinkedHashMap;
import java.util.Map;

public class MidStepRecorder {
	private static final ThreadLocal<MidStepRecorder> CURRENT = new ThreadLocal<MidStepRecorder>() {
		protected MidStepRecorder initialValue() {
			return new MidStepRecorder();
		}
	};

	private String fTopic;
	private Map<String, Long> fSteps = new LinkedHashMap<String, Long>();
	private String fStep;
	private long fStepStart;

	public static MidStepRecorder get() {
		return CURRENT.get();
	}

	public void setTopic(String topic) {
		fTopic = topic;
		fSteps.clear();
		fStep = null;
	}

	public void startStep(String step) {
		endStep();
		fStep = step;
		fStepStart = System.currentTimeMillis();
	}

	void endStep() {
		if (fStep != null)
			fSteps.put(fStep, System.currentTimeMillis() - fStepStart);
		fStep = null;
	}

	String getTopic() {
		return fTopic;
	}

	Map<String, Long> getSteps() {
		return fSteps;
	}
}
