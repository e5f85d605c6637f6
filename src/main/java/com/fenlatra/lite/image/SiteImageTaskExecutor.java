/*
 * Runs site image tasks one at a time, in submission order, on a single non-daemon thread named
 * SiteImageTaskLoader; after shutdown, execute drops new tasks while tasks already submitted still
 * run.
 */
package com.fenlatra.lite.image;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 站点图片加载任务执行器，单线程的
 *
 */
public final class SiteImageTaskExecutor extends TaskExecutor {
	
	private ExecutorService executor;
	
	public SiteImageTaskExecutor() {
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor(new TaskThreadFactory());
		}
	}
	
	@Override
	public final void execute(Runnable task) {
		if (executor != null) {
			// Exceptions thrown by a task are captured in the discarded Future from submit and are
			// not reported.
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
            this.group = (sm != null) ? sm.getThreadGroup() :
                Thread.currentThread().getThreadGroup();
            this.threadName = "SiteImageTaskLoader";
        }

        @Override
        public final Thread newThread(Runnable r) {
            // A stack size of 0 leaves the platform default; the thread is then forced to
            // non-daemon and normal priority, whatever it inherited.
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
