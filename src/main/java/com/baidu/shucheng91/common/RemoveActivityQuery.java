/*
 * Takes one given activity out of the stack wherever it sits and returns it. The search runs from
 * the top down by reference identity. A null argument, a zero counter or no match returns null and
 * changes nothing.
 */
package com.baidu.shucheng91.common;

import com.baidu.shucheng91.BaseActivity;

final class RemoveActivityQuery extends ActivityStack.ActivityQuery {
    final ActivityStack stack;
    private final BaseActivity activity;

    RemoveActivityQuery(ActivityStack stack, BaseActivity baseActivity) {
        stack.super();
        this.stack = stack;
        this.activity = baseActivity;
    }

    @Override
    public final Object query() {
        BaseActivity baseActivity;
        if (this.stack.size > 0 && this.activity != null) {
            int n = this.stack.size - 1;
            while (n >= 0) {
                baseActivity = this.stack.activities != null && !this.stack.activities.isEmpty() ? this.stack.activities.get(n) : null;
                // Only the topmost match is removed, and the counter drops by one only when the
                // list is present to remove from.
                if (baseActivity != null && baseActivity == this.activity) {
                    if (this.stack.activities != null) {
                        this.stack.activities.remove(n);
                        --this.stack.size;
                    }
                    return baseActivity;
                }
                --n;
            }
        }
        return null;
    }
}
