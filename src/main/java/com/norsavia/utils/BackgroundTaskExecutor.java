package com.norsavia.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared thread pool for background tasks. Its threads are daemons, so they do
 * not keep the program from exiting.
 */
public class BackgroundTaskExecutor {

	private static final ExecutorService instance = Executors.newCachedThreadPool(task -> {
		Thread thread = new Thread(task, "BackgroundTask");
		thread.setDaemon(true);
		return thread;
	});

	public static ExecutorService getInstance() {
		return instance;
	}
}
