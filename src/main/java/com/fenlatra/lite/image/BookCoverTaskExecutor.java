/*
 * Runs cover tasks one at a time, in submission order, on a single non-daemon thread named
 * BookCoverTaskLoader; after shutdown, execute drops new tasks without error while tasks already
 * submitted still run.
 */
package com.fenlatra.lite.image;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 封面加载任务执行器，单线程的
 *
 */
public final class BookCoverTaskExecutor extends TaskExecutor {
	
	private ExecutorService executor;
	
	public BookCoverTaskExecutor() {
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor(new TaskThreadFactory());
		}
	}
	
	@Override
	public final void execute(Runnable task) {
		if (executor != null) {
			// submit wraps the task in a Future that is discarded, so an exception thrown by a
			// task is not reported.
			executor.submit(task);
		}
	}

	@Override
	public final void shutdown() {
		if (executor != null) {
			executor.shutdown();
			executor = null;
		}
	}
	
	static final class TaskThreadFactory implements ThreadFactory {

        private final ThreadGroup group;
        private final String threadName;
        
        TaskThreadFactory() {
            SecurityManager sm = System.getSecurityManager();
            // Threads join the security manager's thread group when one is installed, otherwise
            // the group of the thread that built the factory.
            this.group = (sm != null) ? sm.getThreadGroup() :
                Thread.currentThread().getThreadGroup();
            this.threadName = "BookCoverTaskLoader";
        }

        @Override
        public final Thread newThread(Runnable r) {
            Thread t = new Thread(group, r, threadName, 0);
            if (t.isDaemon()) {
                t.setDaemon(false);
            }
            if (t.getPriority() != Thread.NORM_PRIORITY) {
                t.setPriority(Thread.NORM_PRIORITY);
            }
            return t;
        }
    }
}
