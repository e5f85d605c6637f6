/*
 * Returns the activity a given number of places below the top of the ActivityStack, with 0 meaning
 * the top, or null when the position is out of range.
 */
package com.baidu.shucheng91.common;

import com.baidu.shucheng91.BaseActivity;

final class ActivityAtIndexQuery extends ActivityStack.ActivityQuery {
    final ActivityStack stack;
    private final int index;

    ActivityAtIndexQuery(ActivityStack stack, int n) {
        stack.super();
        this.stack = stack;
        this.index = n;
    }

    @Override
    public final Object query() {
        BaseActivity baseActivity = null;
        if (this.stack.size > 0) {
            // With size 3, index 0 maps to position 2 (top) and index 2 to position 0; a negative
            // index or one at least as large as size falls outside and yields null.
            int n = this.stack.size - this.index - 1;
            if (n >= 0 && n < this.stack.size) {
                baseActivity = this.stack.activities.get(n);
            }
            return baseActivity;
        }
        return baseActivity;
    }
}
