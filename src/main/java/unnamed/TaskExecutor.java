/*
 * Hands out one static cached thread pool, so every instance runs its tasks on the same pool.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务线程池。
 */
public class TaskExecutor {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	public Executor getExecutor() {
		return EXECUTOR;
	}
}
