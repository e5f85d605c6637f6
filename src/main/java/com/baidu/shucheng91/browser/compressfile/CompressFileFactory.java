/*
 * Picks a CompressFile implementation by reading the first bytes of the file and matching them
 * against a known archive prefix; the file extension plays no part. Rar archives get type 1 and
 * zip archives type 2, and a zip is returned only when isValid accepts it.
 */
package com.baidu.shucheng91.browser.compressfile;

import com.nd.android.pandareaderlib.util.ErrorLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class CompressFileFactory {
    public static CompressFile createCompressFile(String filePath) {
        CompressFile compressFile = null;
        String detectType = detectType(filePath);
        if (detectType != null) {
            if (detectType.equals("rar")) {
                ErrorLogger.log("new RARCompressFile " + filePath);
                // Rar files are returned without any validity check.
                compressFile = new RarCompressFile(filePath);
                compressFile.setType(1);
            } else if (detectType.equals("zip")) {
                ErrorLogger.log("new ZIPCompressFile " + filePath);
                ZipCompressFile zipCompressFile = new ZipCompressFile(filePath);
                // An invalid zip falls through to the final return of null.
                if (zipCompressFile.isValid()) {
                    zipCompressFile.setType(2);
                    return zipCompressFile;
                }
            }
        }
        return compressFile;
    }

    /**
     * Returns null when the file is missing or cannot be read. It reads at most 50 bytes, and a
     * shorter file leaves the rest of the buffer zero.
     */
    private static String detectType(String filePath) {
        String typeFromHeader = null;
        File file = new File(filePath);
        if (file.exists()) {
            byte[] header = new byte[50];
            try {
                InputStream fileInputStream = new FileInputStream(file);
                fileInputStream.read(header);
                typeFromHeader = typeFromHeader(header);
                fileInputStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return typeFromHeader;
    }

    /**
     * Each byte becomes two lower-case hex digits, padded with a leading 0, so byte 10 gives "0a";
     * the text is upper-cased before the prefix test.
     */
    private static String typeFromHeader(byte[] header) {
        StringBuilder builder = new StringBuilder();
        String hex;
        if (header != null && header.length > 0) {
            for (int i = 0; i < header.length; i++) {
                String part = Integer.toHexString(header[i] & 0xff);
                if (part.length() < 2) {
                    builder.append(0);
                }
                builder.append(part);
            }
            hex = builder.toString();
        } else {
            hex = null;
        }
        // A null header turns into the text "null", which matches neither prefix, so the result is
        // null.
        String sb = String.valueOf(hex);
        // leading bytes of zip and rar archives
        HashMap hashMap = new HashMap();
        hashMap.put("zip", "504B0304");
        hashMap.put("rar", "52617221");
        for (Map.Entry entry : (Set<Map.Entry>) hashMap.entrySet()) {
            if (sb.toUpperCase(Locale.getDefault()).startsWith((String) entry.getValue())) {
                return (String) entry.getKey();
            }
        }
        return null;
    }
}
