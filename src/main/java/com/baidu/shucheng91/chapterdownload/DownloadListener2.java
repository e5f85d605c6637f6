/*
 * Empty marker interface with no methods.
 */
package com.baidu.shucheng91.chapterdownload;

public interface DownloadListener2 {
}
