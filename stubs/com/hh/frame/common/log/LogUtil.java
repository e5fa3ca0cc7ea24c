/*
 * Stand-in for the maker's common library (com.hh.frame.common), which no registry serves:
 * only the members that this project calls.
 */
package com.hh.frame.common.log;

import org.apache.logging.log4j.Logger;

/**
 * 格式化后写日志
 */
public class LogUtil {

	public static void info(Logger logger, String format, Object... args) {
		logger.info(format(format, args));
	}

	public static void debug(Logger logger, String format, Object... args) {
		logger.debug(format(format, args));
	}

	public static void error(Logger logger, Throwable e) {
		logger.error(e.getMessage(), e);
	}

	/**
	 * Without arguments the text is taken as it is, so a finished statement is never formatted
	 * twice.
	 */
	private static String format(String format, Object... args) {
		return args == null || args.length == 0 ? format : String.format(format, args);
	}
}
