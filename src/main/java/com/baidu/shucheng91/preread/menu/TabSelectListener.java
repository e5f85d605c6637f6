/*
 * Switches the voice when a player tab is chosen. It marks the tab, stores the play mode, and
 * restarts playback on the chosen engine and voice index.
 */
package com.baidu.shucheng91.preread.menu;

import com.baidu.shucheng91.bookread.text.tts.TtsPreferences;
import com.fenlatra.lite.widget.tabbar.Tab;
import com.fenlatra.lite.widget.tabbar.TabSelectionListener;
import com.fenlatra.lite.widget.tabbar.TabViewFactory;

final class TabSelectListener implements TabSelectionListener {
    final TtsPlayerPanel panel;

    TabSelectListener(TtsPlayerPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onTabSelected(Tab tab, boolean selected) {
        final TabViewFactory content = tab.getContent();
        // Defaults for content that is not a PlayerTab: online mode, with the tab's strip position
        // as the voice index.
        boolean online = true;
        int index = tab.getPosition();
        if (content instanceof TtsPlayerPanel.PlayerTab) {
            TtsPlayerPanel.PlayerTab pop = (TtsPlayerPanel.PlayerTab) content;
            pop.setSelectedState(true);
            online = pop.online;
            index = pop.index;
        }
        if (panel.ttsPlayer != null) {
            // Online tabs store mode 0 and the offline tab stores mode 1. The mode is saved before
            // selectEngine is called.
            final int mode = online ? 0 : 1;
            TtsPreferences.setPlayMode(mode);
            panel.ttsPlayer.selectEngine();
            panel.ttsPlayer.setVoiceIndex(index);
            panel.ttsPlayer.play();
        }

    }


    @Override
    public final void onTabUnselected(Tab tab) {
        final TabViewFactory content = tab.getContent();
        if (content instanceof TtsPlayerPanel.PlayerTab) {
            TtsPlayerPanel.PlayerTab tabPlay = (TtsPlayerPanel.PlayerTab) content;
            tabPlay.setSelectedState(false);
        }
    }

    @Override
    public final void onTabReselected(Tab tab, boolean selected) {
        // Reselecting reruns the full selection, so playback restarts with the same voice.
        if (selected) {
            onTabSelected(tab, selected);
        }
    }
}
