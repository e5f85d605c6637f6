package com.baidu.shucheng91.bookread.ndz;

/** The NDZ opener under the name the file browser uses (open(Activity, Bundle)). */
public final class NdzBookOpener extends NdzOpener {
}
