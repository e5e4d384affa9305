/*
 * Makes named daemon threads, which don't hold back the runtime's exit.
 */
package com.zalralor.factory;

public class ThreadFactory {

	public static Thread newThread(Runnable runnable, String name) {
		Thread t = new Thread(runnable, name);
		t.setDaemon(true);
		return t;
	}
}
