/*
 * Process-wide record of the app's activities in the order they were opened, kept as a Stack plus
 * a separate size counter. Each static operation builds an ActivityQuery subclass bound to the
 * single instance and calls execute. execute first trims the record to at most 16 entries, or
 * empties it when the counter is zero or below, and then runs the query. The queries read and
 * change both size and activities, so each one must keep the two in step. execute takes no lock.
 */
package com.baidu.shucheng91.common;

import android.app.ActivityManager;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.BaseActivity;

import java.util.List;
import java.util.Stack;

public final class ActivityStack {
    /**
     * Counter kept apart from the Stack; several queries bound their loops by it rather than by
     * the Stack's own length.
     */
    int size = 0;
    Stack<BaseActivity> activities = new Stack<BaseActivity>();

    private ActivityStack() {
    }

    /**
     * Holder idiom: the JVM creates INSTANCE when this class is first initialized, which is lazy
     * and done once.
     */
    private static final class InstanceHolder {
        private static final ActivityStack INSTANCE = new ActivityStack();
    }

    public static interface ActivityPredicate {
        public boolean matches(BaseActivity activity);
    }

    /**
     * An inner class, so the subclasses in other files call stack.super() to bind to the
     * ActivityStack whose fields execute trims.
     */
    abstract class ActivityQuery<T> {

        ActivityQuery() {
        }

        public final T execute() {
            // keep at most 16 tracked activities, dropping the oldest ones
            if (size > 16) {
                // Index 0 is the oldest entry; with size 19 this loop removes index 0 three times
                // and size becomes 16.
                for (int i = size - 16; i > 0; --i) {
                    if (activities == null) {
                        continue;
                    }
                    activities.remove(0);
                }
                size = 16;
            } else if (size <= 0) {
                // A counter at zero or below clears any leftover entries so the Stack matches it.
                if (activities != null && !activities.isEmpty()) {
                    activities.clear();
                }
                size = 0;
            }
            return query();
        }

        public abstract T query();
    }

    public static ActivityStack getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static BaseActivity popActivity() {
        return (BaseActivity) new PopActivityQuery(InstanceHolder.INSTANCE).execute();
    }

    public static BaseActivity removeActivity(BaseActivity baseActivity) {
        return (BaseActivity) new RemoveActivityQuery(InstanceHolder.INSTANCE, baseActivity).execute();
    }

    public static BaseActivity getTopActivity() {
        return (BaseActivity) new TopActivityQuery(InstanceHolder.INSTANCE).execute();
    }

    public static BaseActivity findActivity(ActivityPredicate activityPredicate) {
        return (BaseActivity) new FindActivityQuery(InstanceHolder.INSTANCE, activityPredicate).execute();
    }

    public static BaseActivity getActivityAt(int n) {
        return (BaseActivity) new ActivityAtIndexQuery(InstanceHolder.INSTANCE, n).execute();
    }

    public static BaseActivity getTopUnfinishedActivity() {
        return (BaseActivity) new TopUnfinishedActivityQuery(InstanceHolder.INSTANCE).execute();
    }

    /**
     * Returns the pushed activity, as Stack.push returns its argument.
     */
    public static BaseActivity pushActivity(BaseActivity baseActivity) {
        return (BaseActivity) new PushActivityQuery(InstanceHolder.INSTANCE, baseActivity).execute();
    }

    public final int getSize() {
        return this.size;
    }

    /**
     * Asks ActivityManager for the single most recent running task and compares its top activity's
     * package with the app's own; a null or empty task list gives false.
     */
    public static boolean isAppOnTop() {
        ActivityManager activityManager = (ActivityManager) ApplicationInit.appContext.getSystemService("activity");
        List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(1);
        ActivityManager.RunningTaskInfo runningTaskInfo = null;
        if (list != null) {
            boolean empty = list.isEmpty();
            runningTaskInfo = null;
            if (!empty) {
                runningTaskInfo = list.get(0);
            }
        }
        return runningTaskInfo != null && ApplicationInit.packageName.equals(runningTaskInfo.topActivity.getPackageName());
    }
}
