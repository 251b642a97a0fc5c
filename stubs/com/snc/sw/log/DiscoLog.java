// Stand-in for the MID Server's logger: hands on to java.util.logging (debug is FINE).
package com.snc.sw.log;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DiscoLog {
	private Logger fLogger;

	private DiscoLog(Logger logger) {
		fLogger = logger;
	}

	public static DiscoLog getLogger(Class<?> cls) {
		return new DiscoLog(Logger.getLogger(cls.getName()));
	}

	private void log(Level level, String message, Throwable t) {
		fLogger.logp(level, fLogger.getName(), null, message, t);
	}

	public void info(String message) {
		log(Level.INFO, message, null);
	}

	public void info(String message, Object[] args) {
		StringBuilder sb = new StringBuilder(message);
		for (Object arg : args)
			sb.append(arg);
		log(Level.INFO, sb.toString(), null);
	}

	public void error(String message) {
		log(Level.SEVERE, message, null);
	}

	public void error(String message, Throwable t) {
		log(Level.SEVERE, message, t);
	}

	public boolean isDebugEnabled() {
		return fLogger.isLoggable(Level.FINE);
	}
}
