/*
 * Stateless static helpers. One builds a confirmation text from string resources. The other turns
 * a file into a share Intent by resolving its MIME type and a content URI, and reports failures by
 * toast instead of throwing.
 */
package com.baidu.shucheng91.file;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.baidu.shucheng91.common.ToastUtil;
import com.melmemex.zhuishu.R;

import java.io.File;
import java.util.Locale;

/**
 * File actions of the file browser: the question asked before a delete, and sharing a file with
 * another app.
 */
public final class FileOperations {

    private FileOperations() {
    }

    /** "Delete file x?" or, for a folder, "Delete folder x and everything in it?". */
    public static String getDeleteMessage(File file, Context context) {
        if (file != null && file.isDirectory()) {
            return context.getString(R.string.delete_folder_message, file.getName());
        }
        // A null file still yields the file message, with an empty name filled in.
        return context.getString(R.string.delete_file_message, file == null ? "" : file.getName());
    }

    /** Offers the file to the apps that take its type (ACTION_SEND). */
    public static void shareFile(Activity activity, File file) {
        if (activity == null || file == null || !file.isFile()) {
            ToastUtil.show(R.string.file_not_exist);
            return;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String type = null;
        if (dot >= 0) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    name.substring(dot + 1).toLowerCase(Locale.ENGLISH));
        }
        Uri uri;
        try {
            // the provider "<package>.fileprovider" with res/xml/h7_file_paths.xml
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        } catch (RuntimeException e) {
            // getUriForFile throws IllegalArgumentException for a file outside the provider's
            // configured paths. The plain file URI is used in that case.
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type == null ? "*/*" : type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content URI without holding storage permission itself.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_SUBJECT, name);
        try {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_file_title)));
        } catch (RuntimeException e) {
            ToastUtil.show(R.string.operation_error);
        }
    }
}
