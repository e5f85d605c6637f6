package com.baidu.shucheng91.browser.compressfile;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.baidu.shucheng91.bookread.vipimage.VipImage;
import com.baidu.shucheng91.common.ResultMessage;
import com.baidu.shucheng91.file.zip.EntryFilter;
import com.melmemex.shucheng.bookread.text.TextViewerActivity;
import com.nd.android.pandareaderlib.io.EncodingUtils;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.android.pandareaderlib.util.file.FileResolver;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import lib.archive.zip.entry.ZipEntryInfo;

/**
 * Zip archive reader over java.util.zip. Entry names without the UTF-8 flag are read as GBK, the
 * encoding of the Chinese archives the app handles, unless they are all valid UTF-8. An entry's id is its index among the file
 * entries (folders left out) in central directory order; listImagePaths lists them in that order.
 * Single entries are extracted under &lt;root&gt;/temp/&lt;entry name&gt;.
 */
public class ZipCompressFile extends CompressFile {
    private static final Charset NAME_CHARSET = Charset.forName("GBK");
    private static final int BUFFER_SIZE = 8 * 1024;

    private ArrayList<ZipEntryInfo> entries;
    private Charset nameCharset;

    public ZipCompressFile(String path) {
        super(path);
        setType(2);
    }

    /** True when the file opens as a zip archive. */
    public boolean isValid() {
        if (filePath == null || !new File(filePath).isFile()) {
            return false;
        }
        try {
            loadEntries();
            return true;
        } catch (IOException e) {
            ErrorLogger.log("invalid zip " + filePath, e);
            return false;
        }
    }

    private ZipFile openZip() throws IOException {
        if (filePath == null) {
            throw new IOException("no zip path");
        }
        if (nameCharset == null) {
            nameCharset = detectNameCharset(new File(filePath));
        }
        if (Build.VERSION.SDK_INT < 24) {
            return new ZipFile(new File(filePath)); // names charset choice came with API 24
        }
        return new ZipFile(new File(filePath), nameCharset);
    }

    /**
     * UTF-8 when every entry name without the UTF-8 flag is valid UTF-8 (as archives made on
     * current systems are), else GBK.
     */
    private static Charset detectNameCharset(File file) {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "r");
            long length = raf.length();
            int tail = (int) Math.min(length, 0xFFFF + 22);
            byte[] end = new byte[tail];
            raf.seek(length - tail);
            raf.readFully(end);
            int eocd = -1;
            for (int i = tail - 22; i >= 0; i--) {
                if (end[i] == 0x50 && end[i + 1] == 0x4B && end[i + 2] == 0x05 && end[i + 3] == 0x06) {
                    eocd = i;
                    break;
                }
            }
            if (eocd < 0) {
                return NAME_CHARSET;
            }
            long cdSize = le32(end, eocd + 12);
            long cdOffset = le32(end, eocd + 16);
            if (cdSize <= 0 || cdSize > 16 * 1024 * 1024 || cdOffset + cdSize > length) {
                return NAME_CHARSET;
            }
            byte[] cd = new byte[(int) cdSize];
            raf.seek(cdOffset);
            raf.readFully(cd);
            ByteArrayOutputStream names = new ByteArrayOutputStream();
            int pos = 0;
            while (pos + 46 <= cd.length && le32(cd, pos) == 0x02014b50L) {
                int flags = (int) le16(cd, pos + 8);
                int nameLength = (int) le16(cd, pos + 28);
                int skip = nameLength + (int) le16(cd, pos + 30) + (int) le16(cd, pos + 32);
                if ((flags & 0x800) == 0 && pos + 46 + nameLength <= cd.length) {
                    names.write(cd, pos + 46, nameLength);
                }
                pos += 46 + skip;
            }
            byte[] raw = names.toByteArray();
            return EncodingUtils.detect(raw) == EncodingUtils.UTF8 ? Charset.forName("UTF-8") : NAME_CHARSET;
        } catch (IOException | RuntimeException e) {
            return NAME_CHARSET;
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    // nothing more to do
                }
            }
        }
    }

    private static long le16(byte[] b, int pos) {
        return (b[pos] & 0xFF) | ((b[pos + 1] & 0xFF) << 8);
    }

    private static long le32(byte[] b, int pos) {
        return (le16(b, pos) | (le16(b, pos + 2) << 16)) & 0xFFFFFFFFL;
    }

    private synchronized ArrayList<ZipEntryInfo> loadEntries() throws IOException {
        if (entries == null) {
            ArrayList<ZipEntryInfo> list = new ArrayList<>();
            ZipFile zipFile = openZip();
            try {
                Enumeration<? extends ZipEntry> en = zipFile.entries();
                while (en.hasMoreElements()) {
                    ZipEntry entry = en.nextElement();
                    if (!entry.isDirectory()) {
                        list.add(new ZipEntryInfo(entry, list.size()));
                    }
                }
            } finally {
                zipFile.close();
            }
            entries = list;
        }
        return entries;
    }

    private ArrayList<String> names() {
        try {
            ArrayList<ZipEntryInfo> list = loadEntries();
            ArrayList<String> names = new ArrayList<>(list.size());
            for (ZipEntryInfo info : list) {
                names.add(info.getName());
            }
            return names;
        } catch (IOException e) {
            ErrorLogger.log("cannot list " + filePath, e);
            return null;
        }
    }

    /** Names of the file entries, in archive order; null when the archive cannot be read. */
    @Override
    public ArrayList<String> listFileNames() {
        return names();
    }

    /** Names of the file entries in archive order; the index of a name is its entry id. */
    @Override
    public ArrayList<String> listImagePaths() {
        return names();
    }

    /** Names of the file entries, in archive order. */
    public ArrayList<String> listEntries() throws IOException {
        ArrayList<String> names = names();
        if (names == null) {
            throw new IOException("cannot read " + filePath);
        }
        return names;
    }

    /** The file entries the filter accepts, in archive order. */
    public ArrayList<ZipEntryInfo> listEntries(EntryFilter filter) throws IOException {
        ArrayList<ZipEntryInfo> result = new ArrayList<>();
        for (ZipEntryInfo info : loadEntries()) {
            if (filter == null || filter.accept(info)) {
                result.add(info);
            }
        }
        return result;
    }

    private ZipEntryInfo findByName(String name) throws IOException {
        if (name == null) {
            return null;
        }
        String wanted = name.replace('\\', '/');
        ZipEntryInfo loose = null;
        for (ZipEntryInfo info : loadEntries()) {
            String entryName = info.getName();
            if (entryName.equals(name)) {
                return info;
            }
            if (loose == null && entryName.replace('\\', '/').equals(wanted)) {
                loose = info;
            }
        }
        return loose;
    }

    /**
     * The entry with this id; when the id is out of range or names another entry, the entry is
     * looked up by name instead.
     */
    private ZipEntryInfo findEntry(String name, int id) throws IOException {
        ArrayList<ZipEntryInfo> list = loadEntries();
        if (id >= 0 && id < list.size()) {
            ZipEntryInfo info = list.get(id);
            if (name == null || sameName(info.getName(), name) || isOutputPath(name)) {
                return info;
            }
        }
        return findByName(name);
    }

    private static boolean sameName(String a, String b) {
        return a.replace('\\', '/').equals(b.replace('\\', '/'));
    }

    /** Paths under the storage root are output paths; anything else is an entry name. */
    private static boolean isOutputPath(String path) {
        String root = FileResolver.getStorageRoot();
        return path != null && root != null && path.startsWith(root + File.separator);
    }

    /** &lt;root&gt;/temp/&lt;name&gt;, where single entries are extracted. */
    private static String tempPath(String name) {
        return FileResolver.resolvePath("/temp/" + name);
    }

    private static File checkedTarget(File baseDir, String relative) throws IOException {
        File target = new File(baseDir, relative.replace('\\', '/'));
        String base = baseDir.getCanonicalPath();
        String path = target.getCanonicalPath();
        if (!path.equals(base) && !path.startsWith(base + File.separator)) {
            throw new IOException("entry outside the target folder: " + relative);
        }
        return target;
    }

    private void copyEntry(ZipEntry entry, File out) throws IOException {
        ZipFile zipFile = openZip();
        try {
            ZipEntry real = zipFile.getEntry(entry.getName());
            if (real == null) {
                throw new IOException("no entry " + entry.getName());
            }
            writeStream(zipFile.getInputStream(real), out);
        } finally {
            zipFile.close();
        }
    }

    private static void writeStream(InputStream in, File out) throws IOException {
        File parent = out.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        File tmp = new File(out.getPath() + ".part");
        OutputStream os = new BufferedOutputStream(new FileOutputStream(tmp), BUFFER_SIZE);
        try {
            byte[] buf = new byte[BUFFER_SIZE];
            int n;
            while ((n = in.read(buf)) != -1) {
                os.write(buf, 0, n);
            }
        } finally {
            os.close();
            in.close();
        }
        if (out.exists() && !out.delete()) {
            tmp.delete();
            throw new IOException("cannot replace " + out);
        }
        if (!tmp.renameTo(out)) {
            tmp.delete();
            throw new IOException("cannot write " + out);
        }
    }

    private String extractTo(ZipEntryInfo info, String outPath, boolean overwrite) throws IOException {
        File out = new File(outPath);
        if (!overwrite && out.isFile() && out.length() == info.getSize()) {
            return out.getAbsolutePath();
        }
        copyEntry(info, out);
        return out.getAbsolutePath();
    }

    /**
     * Extracts the named entry to &lt;root&gt;/temp/&lt;name&gt; and returns that path, or null on
     * failure. Without overwrite, a file already there with the entry's size is reused.
     */
    @Override
    public String extractEntry(String name, boolean overwrite) {
        try {
            ZipEntryInfo info = findByName(name);
            if (info == null) {
                return null;
            }
            File base = new File(FileResolver.resolvePath("/temp"));
            return extractTo(info, checkedTarget(base, name).getPath(), overwrite);
        } catch (IOException e) {
            ErrorLogger.log("extract failed " + name, e);
            return null;
        }
    }

    /** Extracts entry id (or, failing that, the entry called name) to &lt;root&gt;/temp/&lt;name&gt;. */
    public void extractEntry(String name, int id) throws IOException {
        ZipEntryInfo info = findEntry(name, id);
        if (info == null) {
            throw new IOException("no entry " + name + " #" + id);
        }
        File base = new File(FileResolver.resolvePath("/temp"));
        extractTo(info, checkedTarget(base, name).getPath(), true);
    }

    /** Extracts the named entry to outPath. */
    public void extractEntry(String name, String outPath) throws IOException {
        ZipEntryInfo info = findByName(name);
        if (info == null) {
            throw new IOException("no entry " + name);
        }
        extractTo(info, FileResolver.resolvePath(outPath), true);
    }

    /**
     * Extracts entry id and returns where it went, or null on failure. The first argument is the
     * entry name (extracted to &lt;root&gt;/temp/&lt;name&gt;) or an output path under the storage
     * root.
     */
    public String extractEntryById(String nameOrPath, int id) {
        try {
            ZipEntryInfo info = findEntry(nameOrPath, id);
            if (info == null) {
                return null;
            }
            if (isOutputPath(nameOrPath)) {
                return extractTo(info, nameOrPath, true);
            }
            File base = new File(FileResolver.resolvePath("/temp"));
            return extractTo(info, checkedTarget(base, nameOrPath).getPath(), true);
        } catch (IOException e) {
            ErrorLogger.log("extract failed " + nameOrPath + " #" + id, e);
            return null;
        }
    }

    /** Extracts image entry id to &lt;root&gt;/temp/&lt;name&gt;. */
    public void extractImageById(String name, int id) throws IOException {
        extractEntry(name, id);
    }

    /** Extracts the named entry to &lt;root&gt;/temp/&lt;target&gt; (or to target when it is a path). */
    public void extractFile(String name, String target) throws IOException {
        ZipEntryInfo info = findByName(name);
        if (info == null) {
            throw new IOException("no entry " + name);
        }
        if (isOutputPath(target)) {
            extractTo(info, target, true);
        } else {
            File base = new File(FileResolver.resolvePath("/temp"));
            extractTo(info, checkedTarget(base, target).getPath(), true);
        }
    }

    /** Extracts the named entry to &lt;root&gt;/temp/&lt;target&gt;. */
    public void unzip(String name, String target) throws IOException {
        extractFile(name, target);
    }

    /**
     * Extracts the first file entry to outPath and returns outPath, or "" on failure. Without
     * overwrite, a file already there with the entry's size is kept.
     */
    public String decompress(String outPath, boolean overwrite) {
        try {
            ArrayList<ZipEntryInfo> list = loadEntries();
            if (list.isEmpty()) {
                return "";
            }
            return extractTo(list.get(0), outPath, overwrite);
        } catch (IOException e) {
            ErrorLogger.log("decompress failed " + filePath, e);
            return "";
        }
    }

    /** Extracts every entry into dir (absolute, or relative to the root), keeping folders. */
    public void extractTo(String dir) throws IOException {
        extractTo(dir, true);
    }

    /**
     * Extracts every entry into dir (absolute, or relative to the root), keeping folders. Without
     * overwrite, files already there are left alone.
     */
    public void extractTo(String dir, boolean overwrite) throws IOException {
        if (dir == null) {
            throw new IOException("no target folder");
        }
        File base = new File(toFolder(dir));
        base.mkdirs();
        ZipFile zipFile = openZip();
        try {
            Enumeration<? extends ZipEntry> en = zipFile.entries();
            while (en.hasMoreElements()) {
                ZipEntry entry = en.nextElement();
                File target = checkedTarget(base, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else if (overwrite || !target.exists()) {
                    writeStream(zipFile.getInputStream(entry), target);
                }
            }
        } finally {
            zipFile.close();
        }
    }

    /**
     * An absolute folder stays as it is when its top folder exists on the device (/data, /storage,
     * ...); anything else is taken relative to the root.
     */
    private static String toFolder(String dir) {
        if (dir.startsWith("/")) {
            int end = dir.indexOf('/', 1);
            String top = end < 0 ? dir : dir.substring(0, end);
            if (top.length() > 1 && new File(top).isDirectory()) {
                return dir;
            }
        }
        return FileResolver.resolvePath(dir);
    }

    /** Extracts every entry into dir, taken relative to the root. */
    public void extract(String dir) throws IOException {
        extractTo(FileResolver.resolvePath(dir), true);
    }

    /**
     * Unpacks a downloaded zip into &lt;dir&gt;/&lt;title&gt; (dir relative to the root unless under
     * it). Code 0 with the folder as title on success, -1 when the archive cannot be unpacked.
     */
    public static ResultMessage unzip(String zipPath, String dir, String title) {
        String folder = FileResolver.resolvePath(dir);
        if (title != null && title.length() > 0) {
            folder = folder + (folder.endsWith("/") ? "" : "/") + title;
        }
        try {
            new ZipCompressFile(zipPath).extractTo(folder, true);
            ResultMessage result = new ResultMessage(0);
            result.setTitle(folder);
            return result;
        } catch (IOException e) {
            ErrorLogger.log("unzip failed " + zipPath, e);
            return new ResultMessage(-1);
        }
    }

    /**
     * For a downloaded chapter zip: unpacks its first entry beside the zip and returns the
     * intent that opens it (text reader for text, image viewer for pictures), carrying extras.
     * Null when the zip holds nothing.
     */
    public static Intent buildOpenIntent(Activity context, String zipPath, Bundle extras)
            throws IOException {
        ZipCompressFile zip = new ZipCompressFile(zipPath);
        ArrayList<String> names = zip.listEntries();
        if (names.isEmpty()) {
            return null;
        }
        String entryName = names.get(0);
        String simpleName = entryName.substring(entryName.replace('\\', '/').lastIndexOf('/') + 1);
        File dir = new File(zipPath).getParentFile();
        File out = checkedTarget(dir, simpleName);
        String path = zip.decompress(out.getAbsolutePath(), false);
        if (path.length() == 0) {
            throw new IOException("cannot unpack " + zipPath);
        }
        String lower = path.toLowerCase(Locale.ENGLISH);
        Intent intent;
        if (lower.endsWith(".gif") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                || lower.endsWith(".png") || lower.endsWith(".bmp")) {
            intent = new Intent(context, VipImage.class);
        } else {
            intent = new Intent(context, TextViewerActivity.class);
        }
        Bundle bundle = extras == null ? new Bundle() : new Bundle(extras);
        bundle.putString("absolutePath", path);
        intent.putExtras(bundle);
        return intent;
    }
}
