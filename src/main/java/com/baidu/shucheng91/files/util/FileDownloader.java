/*
 * A subclass kept only for its name; the private constructor stops any instance being made.
 */
package com.baidu.shucheng91.files.util;

/** The file helpers as imported from files.util; see com.baidu.shucheng91.util.file.FileDownloader. */
public class FileDownloader extends com.baidu.shucheng91.util.file.FileDownloader {

    private FileDownloader() {
    }
}
