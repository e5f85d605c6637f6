/*
 * Once the wizard this callback is passed to is dismissed, it shows the read_seekbar wizard on the
 * same activity, so the two guides appear in turn.
 */
package com.melmemex.shucheng.bookread.text;

import com.baidu.shucheng91.common.popup.WizardManager;

final class ReadSeekbarCallback implements WizardManager.WizardCallback {
    final TextViewerActivity activity;

    ReadSeekbarCallback(TextViewerActivity textviewer) {
        activity = textviewer;
    }

    @Override
    public final void onDismissed() {
        WizardManager.show(activity, WizardManager.WizardType.read_seekbar);
    }
}
