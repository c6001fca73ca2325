/*
 * Routes application messages to one java.util.logging logger named after this class: info at INFO
 * level, errors at SEVERE with their throwable.
 */
package com.norsavia.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Application log, handed on to java.util.logging.
 */
public class GriffinLogger {

	private static final Logger logger = Logger.getLogger(GriffinLogger.class.getName());

	public static void info(final String message) {
		logger.info(message);
	}

	public static void error(final String message, final Throwable ex) {
		logger.log(Level.SEVERE, message, ex);
	}
}
