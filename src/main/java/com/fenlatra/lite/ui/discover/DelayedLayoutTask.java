/*
 * Runnable that builds the discover fragment's views after LoadTask has read the arguments;
 * LoadTask posts it with zero delay.
 */
package com.fenlatra.lite.ui.discover;

import com.baidu.shucheng91.payment.PaymentRunnable;

/**
 * 延迟初始化视图的任务
 */
final class DelayedLayoutTask extends PaymentRunnable {
    final DiscoverFragment.LoadTask owner;

    DelayedLayoutTask(DiscoverFragment.LoadTask lt) {
        owner = lt;
    }

    @Override
    public final void run() {
        owner.fragment.initViews();
    }
}
