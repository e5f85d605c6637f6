/*
 * Two-method callback: one method runs when the choice is confirmed, the other when it is
 * cancelled.
 */
package com.baidu.shucheng91.common.ui;

/** Answer to a confirm/cancel choice. */
public interface ActionListener {
    void onConfirm();

    void onCancel();
}
