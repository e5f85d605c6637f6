/*
 * Installs the downloaded ad archive when the file download reports result 0. It empties the ad
 * directory, checks that every entry stays inside that directory, extracts the archive, saves the
 * version and update time, and deletes the archive. Exceptions are logged and swallowed, and
 * loading is cleared in every case, which ends the refresh AdManager started.
 */
package com.baidu.shucheng91.zone;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.bookread.ndb.view.AdView;
import com.baidu.shucheng91.browser.compressfile.ZipCompressFile;
import com.baidu.shucheng91.download.DownloadApi;
import com.baidu.shucheng91.util.file.FileDownloader;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.android.pandareaderlib.util.file.FileResolver;
import com.nd.android.pandareaderlib.util.file.ResourcePath;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

final class AdVersionCallback extends DownloadApi.ResponseCallback {
    @Override
    public final void onSuccess(Object response, String responseXml) {
        Integer result = (Integer) response;
        if (result == 0) {
            try {
                ResourcePath resPath = FileResolver.resolve(AdView.adDirectory, 0L);
                String path = null;
                if (resPath.exists) {
                    path = resPath.getPath();
                }

                if (path == null) {
                    path = AdView.adDirectory;
                }

                // clear the old ads before unpacking the new archive
                FileDownloader.deleteFile(new File(path));
                // The old ads are already deleted, so if any later step throws, no update time is
                // saved; the next refresh then sends version "0" and fetches the archive again.
                resPath = FileResolver.resolve(AdView.adZipPath, 0L);
                String filePath = null;
                if (resPath.exists) {
                    filePath = resPath.getPath();
                }

                // The check runs before extraction, so nothing is written if any entry would land
                // outside the ad directory.
                checkEntries(filePath, AdView.adDirectory);
                ZipCompressFile file = new ZipCompressFile(filePath);
                file.extractTo(AdView.adDirectory, true);
                // Saved only after extraction succeeds, since AdManager skips refreshes for a day
                // after this time.
                AdView.AdPreferences.saveVersion(ApplicationInit.appContext, AdManager.adVersion);
                AdView.AdPreferences.saveUpdateTime(ApplicationInit.appContext, System.currentTimeMillis());
                (new File(filePath)).delete();
            } catch (Exception e) {
                ErrorLogger.error(e);
            }
        }
        // The refresh is over, whatever its outcome.
        AdManager.loading = false;

    }

    @Override
    public final void onError(int responseCode, Exception e) {
        AdManager.loading = false;
    }

    private static void checkEntries(String zipPath, String destDir) throws IOException {
        // Canonical paths resolve ".." and symbolic links, so the comparison sees where each entry
        // really lands.
        File base = new File(destDir).getCanonicalFile();
        String basePath = base.getPath();
        // The trailing separator stops a sibling such as "/ads2/x" from matching the base "/ads".
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        ZipFile zip = new ZipFile(zipPath);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(base, entry.getName()).getCanonicalFile();
                // With base "/ads", entry "img/a.png" resolves to "/ads/img/a.png" and passes,
                // while "../x" resolves to "/x" and is rejected.
                if (!target.equals(base) && !target.getPath().startsWith(prefix)) {
                    throw new IOException("Invalid zip entry: " + entry.getName());
                }
            }
        } finally {
            zip.close();
        }
    }
}
