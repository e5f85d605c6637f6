/*
 * Download listener for the TTS plugin. It writes the percentage into the player tab at index 0 of
 * the panel's tab bar and, on success, installs the package at ttsPlayer.getSoPath(). Start and
 * cancel events are ignored.
 */
package com.baidu.shucheng91.preread.menu;

import com.baidu.shucheng91.download.TtsDownloadTask;
import com.baidu.shucheng91.util.CommonUtils;
import com.fenlatra.lite.widget.tabbar.Tab;
import com.fenlatra.lite.widget.tabbar.TabViewFactory;

final class PluginDownloadListener implements TtsDownloadTask.DownloadListener {
    final TtsPlayerPanel panel;
    PluginDownloadListener(TtsPlayerPanel panel) {
        this.panel = panel;
    }
    @Override
    public final void onDownloadStart() {
    }

    @Override
    public final void onDownloadProgress(int finished, int total) {
        // The total > 0 check avoids dividing by zero. Integer division rounds down, so 37 of 120
        // shows 3700 / 120 = 30.
        if (total > 0) {
            final Tab pop = panel.tabBar.getTab(0);
            final TabViewFactory content = pop.getContent();
            if (content != null && content instanceof TtsPlayerPanel.PlayerTab) {
                TtsPlayerPanel.PlayerTab tabPlay = (TtsPlayerPanel.PlayerTab) content;
                tabPlay.setProgressText(finished * 100 / total);
            }
        }
    }

    @Override
    public final void onDownloadCancel() {
    }

    @Override
    public final void onDownloadComplete(int result) {
        // Only a positive result counts as success. A result of 0 or below leaves the shown
        // percentage as it was and installs nothing.
        if (result > 0) {
            final Tab pop = panel.tabBar.getTab(0);
            final TabViewFactory content = pop.getContent();
            if (null != content && content instanceof TtsPlayerPanel.PlayerTab) {
                TtsPlayerPanel.PlayerTab pr = (TtsPlayerPanel.PlayerTab) content;
                pr.setProgressText(100);
            }

            if (panel.ttsPlayer != null) {
                CommonUtils.installApk(panel.getContext(), panel.ttsPlayer.getSoPath());
            }
        }
    }
}
