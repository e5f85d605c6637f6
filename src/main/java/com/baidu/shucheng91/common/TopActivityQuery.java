/*
 * Returns the top activity without removing it, or null when the Stack is empty; it checks the
 * Stack itself rather than the counter.
 */
package com.baidu.shucheng91.common;

import com.baidu.shucheng91.BaseActivity;

final class TopActivityQuery extends ActivityStack.ActivityQuery {
    final ActivityStack stack;

    TopActivityQuery(ActivityStack stack) {
        stack.super();
        this.stack = stack;
    }

    @Override
    public final Object query() {
        BaseActivity baseActivity;
        if (this.stack.activities != null && !this.stack.activities.isEmpty()) {
            baseActivity = this.stack.activities.peek();
        } else {
            baseActivity = null;
        }
        return baseActivity;
    }
}
