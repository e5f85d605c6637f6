package com.baidu.shucheng91.browser.compressfile;

import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.FileHeader;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.android.pandareaderlib.util.file.FileResolver;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Rar archive reader over junrar. Names stored without the unicode flag are read as GBK. Single
 * entries are extracted under &lt;root&gt;/temp/&lt;entry name&gt;.
 */
public class RarCompressFile extends CompressFile {
    private ArrayList<String> names;

    public RarCompressFile(String path) {
        super(path);
        setType(1);
    }

    static String nameOf(FileHeader header) {
        if (header.isUnicode() && header.getFileNameW() != null && header.getFileNameW().length() > 0) {
            return header.getFileNameW();
        }
        byte[] raw = header.getFileNameByteArray();
        if (raw != null) {
            int len = 0;
            while (len < raw.length && raw[len] != 0) {
                len++;
            }
            try {
                return new String(raw, 0, len, "GBK");
            } catch (UnsupportedEncodingException e) {
                // GBK is always there on Android
            }
        }
        return header.getFileName();
    }

    private Archive open() throws IOException {
        if (filePath == null) {
            throw new IOException("no rar path");
        }
        try {
            return new Archive(new File(filePath));
        } catch (RarException e) {
            throw new IOException("bad rar " + filePath, e);
        }
    }

    private synchronized ArrayList<String> loadNames() throws IOException {
        if (names == null) {
            ArrayList<String> list = new ArrayList<>();
            Archive archive = open();
            try {
                for (FileHeader header : archive.getFileHeaders()) {
                    if (!header.isDirectory()) {
                        list.add(nameOf(header));
                    }
                }
            } finally {
                archive.close();
            }
            names = list;
        }
        return names;
    }

    private ArrayList<String> copyNames() {
        try {
            return new ArrayList<>(loadNames());
        } catch (IOException e) {
            ErrorLogger.log("cannot list " + filePath, e);
            return null;
        }
    }

    /** Names of the file entries, in archive order; null when the archive cannot be read. */
    @Override
    public ArrayList<String> listFileNames() {
        return copyNames();
    }

    /** Names of the file entries in archive order; the index of a name is its entry id. */
    @Override
    public ArrayList<String> listImagePaths() {
        return copyNames();
    }

    private static boolean sameName(String a, String b) {
        return a.replace('\\', '/').equals(b.replace('\\', '/'));
    }

    /**
     * Extracts the named entry to outPath. False when there is no such entry, it is encrypted or
     * the archive cannot be read.
     */
    public boolean extractEntry(String name, String outPath) {
        if (name == null || outPath == null) {
            return false;
        }
        Archive archive = null;
        try {
            archive = open();
            for (FileHeader header : archive.getFileHeaders()) {
                if (header.isDirectory() || !sameName(nameOf(header), name)) {
                    continue;
                }
                if (header.isEncrypted()) {
                    return false;
                }
                File out = new File(outPath);
                File parent = out.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                File tmp = new File(outPath + ".part");
                OutputStream os = new BufferedOutputStream(new FileOutputStream(tmp));
                try {
                    archive.extractFile(header, os);
                } finally {
                    os.close();
                }
                if (out.exists()) {
                    out.delete();
                }
                return tmp.renameTo(out);
            }
            return false;
        } catch (IOException | RarException e) {
            ErrorLogger.log("rar extract failed " + name, e);
            return false;
        } finally {
            if (archive != null) {
                try {
                    archive.close();
                } catch (IOException e) {
                    // nothing more to do
                }
            }
        }
    }

    /**
     * Extracts the named entry to &lt;root&gt;/temp/&lt;name&gt; and returns that path, or null on
     * failure. Without overwrite, a file already there is reused.
     */
    @Override
    public String extractEntry(String name, boolean overwrite) {
        if (name == null) {
            return null;
        }
        try {
            File base = new File(FileResolver.resolvePath("/temp"));
            File target = new File(base, name.replace('\\', '/'));
            String basePath = base.getCanonicalPath();
            if (!target.getCanonicalPath().startsWith(basePath + File.separator)) {
                return null;
            }
            if (!overwrite && target.isFile() && target.length() > 0) {
                return target.getAbsolutePath();
            }
            return extractEntry(name, target.getAbsolutePath()) ? target.getAbsolutePath() : null;
        } catch (IOException e) {
            return null;
        }
    }
}
