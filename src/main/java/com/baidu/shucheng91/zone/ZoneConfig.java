/*
 * Process-wide holder of zone settings, reached through getInstance. The nested InstanceHolder
 * creates the single instance on first use, and class initialization makes that happen once even
 * under concurrent calls.
 */
package com.baidu.shucheng91.zone;

import com.baidu.shucheng91.download.DownloadData;

public final class ZoneConfig {
    private boolean enabled = false;
    private boolean started = false;
    private boolean ready = true;
    private boolean wifiOnly = false;
    private boolean failed = false;
    private DownloadData downloadData;

    private ZoneConfig() {
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public static ZoneConfig getInstance() {
        return ZoneConfig.InstanceHolder.instance;
    }

    public final void setDownloadData(DownloadData downloadData) {
        this.downloadData = downloadData;
    }

    private static final class InstanceHolder {
        private static final ZoneConfig instance = new ZoneConfig();
    }
}
