/*
 * Puts an activity on top of the stack; if the same instance is already tracked it is first taken
 * out, so pushing it again moves it up rather than adding a second entry.
 */
package com.baidu.shucheng91.common;

import com.baidu.shucheng91.BaseActivity;

final class PushActivityQuery extends ActivityStack.ActivityQuery {
    final ActivityStack stack;
    private final BaseActivity activity;

    PushActivityQuery(ActivityStack stack, BaseActivity baseActivity) {
        stack.super();
        this.stack = stack;
        this.activity = baseActivity;
    }

    @Override
    public final Object query() {
        BaseActivity baseActivity;
        // an activity already on the stack is taken out first so it ends up on top
        if (this.stack.size > 0 && this.activity != null) {
            int n = this.stack.size - 1;
            while (n >= 0) {
                baseActivity = this.stack.activities != null && !this.stack.activities.isEmpty() ? this.stack.activities.get(n) : null;
                // The match is by reference identity, not equals, so a different object that
                // compares equal is left in place.
                if (baseActivity != null && baseActivity == this.activity) {
                    if (this.stack.activities != null) {
                        this.stack.activities.remove(n);
                        --this.stack.size;
                    }
                    break;
                }
                --n;
            }
        }
        ActivityStack activityStack = this.stack;
        // The counter goes up on every push, including a null activity, which is pushed as is. For
        // example, [A,B,C] with size 3 and push A removes A (size 2) and then gives [B,C,A] with
        // size 3.
        activityStack.size = 1 + activityStack.size;
        return this.stack.activities != null ? this.stack.activities.push(this.activity) : null;
    }
}
