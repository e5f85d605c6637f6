/*
 * Walks down from the counter's top index and returns the first non-null activity that is not
 * finishing, skipping ones being closed; null when every entry is finishing or the counter is
 * zero.
 */
package com.baidu.shucheng91.common;

import com.baidu.shucheng91.BaseActivity;

final class TopUnfinishedActivityQuery extends ActivityStack.ActivityQuery {
    final ActivityStack stack;

    TopUnfinishedActivityQuery(ActivityStack stack) {
        stack.super();
        this.stack = stack;
    }

    @Override
    public final Object query() {
        BaseActivity baseActivity;
        if (this.stack.size > 0) {
            int n = this.stack.size - 1;
            while (n >= 0) {
                baseActivity = this.stack.activities.get(n);
                if (baseActivity != null && !baseActivity.isFinishing()) {
                    return baseActivity;
                }
                --n;
            }
            return null;
        }
        return null;
    }
}
