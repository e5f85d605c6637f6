package com.fenlatra.lite.image;

/**
 * 任务执行者
 *
 */
public abstract class TaskExecutor {

	/** 关闭执行者 */
	public abstract void shutdown();

	/** 提交一个任务 */
	public abstract void execute(Runnable task);
	
}
