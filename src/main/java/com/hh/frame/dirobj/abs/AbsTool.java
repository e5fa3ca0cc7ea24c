/*
 * Keeps the database type and table-name prefix for subclasses, plus an optional Log4j logger set
 * after construction; the log helpers pass through to LogUtil only when that logger is non-null.
 */
package com.hh.frame.dirobj.abs;

import com.hh.frame.common.enums.DBTypeEnum;
import com.hh.frame.common.log.LogUtil;

import org.apache.logging.log4j.Logger;

public abstract class AbsTool {
	protected DBTypeEnum dbType;

	protected String prefix;

	private Logger logger;

	/**
	 * 
	 * @param dbType
	 *            数据库类型
	 * @param prefix
	 *            对象表之前的相同部分
	 */
	public AbsTool(DBTypeEnum dbType, String prefix) {
		this.dbType = dbType;
		this.prefix = prefix;
	}

	public Logger getLogger() {
		return logger;
	}

	public void setLogger(Logger logger) {
		this.logger = logger;
	}

	/**
	 * Until setLogger is called, this and the other log helpers silently do nothing rather than
	 * failing.
	 */
	protected void logInfo(String format, Object... args) {
		if (logger != null) {
			LogUtil.info(logger, format, args);
		}
	}

	protected void logDebug(String format, Object... args) {
		if (logger != null) {
			LogUtil.debug(logger, format, args);
		}
	}

	protected void logError(Throwable e) {
		if (logger != null) {
			LogUtil.error(logger, e);
		}
	}

}
