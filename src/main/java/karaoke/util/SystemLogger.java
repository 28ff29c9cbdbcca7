/*
 * One eagerly built instance hands out log4j loggers, and log4j returns the same logger for the
 * same class name.
 */
package karaoke.util;

import org.apache.log4j.Logger;

// 整个进程共用的log4j Logger来源, 配置见log4j.properties
public class SystemLogger {
	private static final SystemLogger instance = new SystemLogger();

	public static SystemLogger getInstance() {
		return instance;
	}

	public Logger getLogger(Class clazz) {
		return Logger.getLogger(clazz);
	}
}
