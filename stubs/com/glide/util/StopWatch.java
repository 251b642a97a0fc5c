// Stand-in for the MID Server's stop watch.
package com.glide.util;

public class StopWatch {
	private long fStart;

	public void start() {
		fStart = System.currentTimeMillis();
	}

	public long getTime() {
		return System.currentTimeMillis() - fStart;
	}
}
