/*
 * Walks the stack from the top down and returns the first activity the predicate accepts, so the
 * most recently pushed match wins; null when nothing matches or the counter is zero.
 */
package com.baidu.shucheng91.common;

import com.baidu.shucheng91.BaseActivity;

final class FindActivityQuery extends ActivityStack.ActivityQuery {
    final ActivityStack stack;
    private final ActivityStack.ActivityPredicate predicate;

    FindActivityQuery(ActivityStack stack, ActivityStack.ActivityPredicate activityPredicate) {
        stack.super();
        this.stack = stack;
        this.predicate = activityPredicate;
    }

    @Override
    public final Object query() {
        if (this.stack.size > 0) {
            // The loop starts from the counter, not the Stack's length, so it relies on execute
            // having brought the two into line.
            for (int i = this.stack.size - 1; i >= 0; i--) {
                BaseActivity baseActivity = this.stack.activities.get(i);
                if (this.predicate.matches(baseActivity)) {
                    return baseActivity;
                }
            }
            return null;
        }
        return null;
    }
}
