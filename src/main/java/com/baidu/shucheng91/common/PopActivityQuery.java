/*
 * Removes and returns the top activity, or null on an empty stack; the counter is decremented only
 * when the popped entry is non-null.
 */
package com.baidu.shucheng91.common;

import com.baidu.shucheng91.BaseActivity;

final class PopActivityQuery extends ActivityStack.ActivityQuery {
    final ActivityStack stack;

    PopActivityQuery(ActivityStack stack) {
        stack.super();
        this.stack = stack;
    }

    @Override
    public final Object query() {
        BaseActivity activity;
        if (stack.activities != null && !stack.activities.isEmpty()) {
            activity = stack.activities.pop();
        } else {
            activity = null;
        }
        if (activity != null) {
            --stack.size;
        }
        return activity;
    }
}
