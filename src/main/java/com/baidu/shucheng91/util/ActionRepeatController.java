/*
 * Throttles repeated actions: a check says whether an action, keyed by a target object and an
 * action id, may run now, given a minimum gap in milliseconds since it last ran. Records sit in a
 * lazily created singleton list, and every access goes through checkActionEnabled while holding
 * LOCK. Creating the singleton starts a DestroyThread, which drops the instance once idleTimeout
 * stops growing between its sleeps. Each check raises idleTimeout, so the instance stays alive
 * while checks keep coming.
 */
package com.baidu.shucheng91.util;

import com.nd.android.pandareaderlib.util.ErrorLogger;

import java.util.ArrayList;

/**
 * 操作频率控制器
 */
public final class ActionRepeatController {
	
	/**
	 * One throttle record: the target and action id form the key, and lastTime starts at creation
	 * so the first call counts as a run.
	 */
	final class ActionRecord {
		
		public Object target;
		public int actionId;
		public int interval;
		public long lastTime = 0;
		
		public ActionRecord(Object tg, int aid, int ival) {
			this.target = tg;
			this.actionId = aid;
			this.interval = ival;
			this.lastTime = System.currentTimeMillis();
		}
	}
	
	/**
	 * Monitor shared with DestroyThread; isActionEnabled also passes it as the target, so global
	 * actions are keyed by id alone.
	 */
	static final Integer LOCK = 0;

	
	static ActionRepeatController instance = null;
	
	private ArrayList<ActionRecord> actions = null;
	
	long idleTimeout = 1000L;
	/**
	 * 构造器
	 */
	private ActionRepeatController() {
		actions = new ArrayList<ActionRecord>();
		actions.clear();
		ErrorLogger.debug("ViewActionRepeatControllor Create");
	}
	
	/**
	 * 全局的控制接口
	 */
	public static boolean isActionEnabled(int actionId, int interval) {
		return checkActionEnabled(LOCK, actionId, interval);
	}
	
	
	/**
	 * 判断action是否可以执行
	 */
	private static boolean checkActionEnabled(Object obj, int actionId, int interval) {
		synchronized (LOCK) {
			// Bad input never blocks: a null target, or an interval outside 1..20000 ms, answers
			// true and records nothing.
			if (interval <= 0 || obj == null || interval > 20000) { // 不合法输入
				ErrorLogger.error("isActionEnable error input");
				return true;
			}
			// Example: interval 300 gives 1500 > 1000, so idleTimeout becomes 600; the assignment
			// can lower the value as well as raise it.
			if (interval * 5 > getInstance().idleTimeout) {
				getInstance().idleTimeout = interval * 2;
			}
			long counter = getInstance().idleTimeout;
			// The +1 on every check makes DestroyThread see growth and keep the instance alive.
			counter++;
			getInstance().idleTimeout = counter;
			ActionRecord old = null;
			ActionRepeatController instance = getInstance();
			int length = instance.actions.size();
			for (int i = 0; i < length; i++) {
				ActionRecord obj2 = instance.actions.get(i);
				boolean isOld = obj2.target == obj && obj2.actionId == actionId;
				if (isOld) {
					old = instance.actions.get(i);
					break;
				}
			}
			if (old != null) {
				// Allowed only when the elapsed time is strictly greater than the stored interval;
				// e.g. last run 1000 ms ago with interval 500 passes. On success the new interval
				// replaces the old one.
				boolean flag = old.target == null || (System.currentTimeMillis() - old.lastTime) > old.interval;
				if (flag) {
					old.lastTime = System.currentTimeMillis();
					old.interval = interval;
					return true;
				} else {
					ErrorLogger.debug("obj.hashCode() : " + obj.hashCode()
							+ " actionID: " + actionId + " check disable ");
					return false;
				}
			} else {
				// 可以加入
				ActionRepeatController instance2 = getInstance();
				ActionRecord newObj = instance2.new ActionRecord(obj, actionId, interval);
				ActionRepeatController instance3 = getInstance();
				if (instance3.actions != null) {
					instance3.actions.add(newObj);
				}
				return true;
			}
		}
	}
	
	/**
	 * 获取单例
	 */
	private static ActionRepeatController getInstance() {
		// Not synchronized itself; the callers shown all run inside synchronized(LOCK).
		if (instance == null) {
			instance = new ActionRepeatController();
			new DestroyThread(instance).start();
		}
		return instance;
	}
}
