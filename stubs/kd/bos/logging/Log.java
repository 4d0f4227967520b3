// Stand-in of the form platform: a logger, handing on to java.util.logging.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {
	private final Logger logger;

	Log(Logger logger) {
		this.logger = logger;
	}

	public void info(String message, Throwable e) {
		logger.log(Level.INFO, message, e);
	}
}
