/*
 * Reads the restype parameter from a URI string. The first '&'-separated segment that starts with
 * "restype=", in any letter case, decides the result. Null or empty input, or no such segment,
 * gives -1.
 */
package com.baidu.shucheng91.zone;

import com.nd.android.pandareaderlib.util.ErrorLogger;

import java.util.Locale;

public final class ResTypeParser {
    public static int parseResType(String uri) {
        return uri != null && !uri.equals("") ? extractResType(uri) : -1;
    }

    private static int extractResType(String uri) {
        int resourceType = 5;
        ErrorLogger.debug("split" + uri);
        String[] split = uri.split("&");

        for (String str : split) {
            if (str.toLowerCase(Locale.getDefault()).startsWith("restype=")) {
                str = str.substring(8);
                boolean error;

                try {
                    // "restype=12" gives 12. For "restype=5x" parsing fails and the fallback finds
                    // "restype=5", giving 5. For "restype=abc" the default 5 stays and a trace is
                    // logged.
                    resourceType = Integer.valueOf(str);
                    error = false;
                } catch (Exception e) {
                    error = true;
                }

                if (error) {
                    if (uri.toLowerCase(Locale.getDefault()).indexOf("restype=5") != -1) {
                        resourceType = 5;
                    } else if (uri.toLowerCase(Locale.getDefault()).indexOf("restype=8") != -1) {
                        resourceType = 8;
                    } else {
                        ErrorLogger.trace();
                    }
                }

                return resourceType;
            }
        }

        resourceType = -1;
        return resourceType;
    }
}
