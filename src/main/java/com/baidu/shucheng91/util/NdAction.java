/*
 * Builds the ad request by appending query parameters to the configured resource-config address,
 * then passes the whole string to CommonUtils, which adds the session parameters last.
 */
package com.baidu.shucheng91.util;

import com.baidu.shucheng91.ServerConfig;
import com.baidu.shucheng91.common.UrlUtils;

/**
 * Server addresses of the magazine reader's side services. getAdUrl asks the resource-config
 * service (ServerConfig.resourceConfig1002Url, on the configured host) for the ad package newer
 * than the given version, sized for the page area.
 */
public final class NdAction {

    private NdAction() {
    }

    public static String getAdUrl(String adVersion, int width, int height) {
        StringBuffer sb = new StringBuffer(ServerConfig.resourceConfig1002Url);
        // A null version is sent as "0", so the adver parameter is always present.
        UrlUtils.appendParam(sb, "adver", adVersion != null ? adVersion : "0");
        // Sent as width "x" height, e.g. 720 and 1280 give "720x1280".
        UrlUtils.appendParam(sb, "resolution", width + "x" + height);
        return CommonUtils.appendSessionParams(sb.toString());
    }
}
