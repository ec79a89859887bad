/*
 * Implements the thread uncaught-exception callback with an empty body, so nothing is logged or
 * rethrown.
 */
package com.cyvaza.readingshare;

/**
 * 未捕获异常处理类，收到异常时不做任何处理。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
	}
	
}
