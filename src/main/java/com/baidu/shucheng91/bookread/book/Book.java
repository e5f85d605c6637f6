/*
 * Holds a book's metadata and reading position as an Android Parcelable, and can also rebuild part
 * of it from a plain text file. writeToParcel packs the fields into one Bundle under fixed string
 * keys, and the Parcel constructor, reached through BookCreator, reads the same keys back, so the
 * key spelling must match on both sides. Fields such as localPath, pageSize and chapterCount are
 * not written, so a parceled copy has their defaults. loadFromFile fills a different subset, from
 * a file with one field per line.
 */
package com.baidu.shucheng91.bookread.book;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.nd.android.pandareaderlib.util.ErrorLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class Book implements Parcelable {

    private String id = null;

    private String name = null;

    private String summary = null;

    private String size = null;

    private String type = null;

    private String downloadUrl = null;

    @SuppressWarnings("unused")
    private String category = null;

    private String author = null;

    private String updateTime = null;

    private String cid = null;   // 类别id

    private String cname = null;  // 类别名字

    private String siteId = null;

    private String siteName = null;

    @SuppressWarnings("unused")
    private int progress = 0;

    private int sortOrder = 1;

    private boolean vip = false;

    private int pageSize = 5;

    private String localPath = null; // 本地路径

    private int lastReadChapterIndex = 0;

    private BookChapter[] chapters = null; // 章节

    private int chapterCount; // 章节总数目

    public final void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /** Same as getLocalPath. */
    public final String getPath() {
        return getLocalPath();
    }

    public final String getLocalPath() {
        return localPath;
    }

    public final String getId() {
        return id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public final String getSiteId() {
        return siteId;
    }

    public final void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public final int getPageSize() {
        return pageSize;
    }

    public final void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public Book() {
    }

    /**
     * Bundle getters give null for a missing string key, false for a missing boolean and 0 for a
     * missing int, so a Bundle lacking keys still yields a Book.
     */
    public Book(Parcel parcel) {
        Bundle bundle = parcel.readBundle();
        name = bundle.getString("name");
        id = bundle.getString("id");
        summary = bundle.getString("summary");
        size = bundle.getString("size");
        type = bundle.getString("type");
        downloadUrl = bundle.getString("downloadURL");
        author = bundle.getString("author");
        updateTime = bundle.getString("updateTime");
        cid = bundle.getString("cid");
        cname = bundle.getString("cname");
        siteId = bundle.getString("siteID");
        siteName = bundle.getString("siteName");
        vip = bundle.getBoolean("isVip");
        lastReadChapterIndex = bundle.getInt("lastReadChapterIndex");
    }

    /**
     * Android finds this static field by name when unparceling; BookCreator hands each Parcel to
     * the Book(Parcel) constructor.
     */
    public static final Creator<Book> CREATOR = new BookCreator();

    public int describeContents() {
        return 0;
    }

    /**
     * Exactly one Bundle is written, matching the single readBundle in the Parcel constructor;
     * note the keys "downloadURL" and "siteID" differ in case from the field names.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putString("id", id);
        bundle.putString("summary", summary);
        bundle.putString("size", size);
        bundle.putString("type", type);
        bundle.putString("downloadURL", downloadUrl);
        bundle.putString("author", author);
        bundle.putString("updateTime", updateTime);
        bundle.putString("cid", cid);
        bundle.putString("cname", cname);
        bundle.putString("siteID", siteId);
        bundle.putString("siteName", siteName);
        bundle.putBoolean("isVip", vip);
        bundle.putInt("lastReadChapterIndex", lastReadChapterIndex);
        parcel.writeBundle(bundle);
    }

    public final void resetLastReadChapterIndex() {
        lastReadChapterIndex = 0;
    }

    private int currentChapter = -1;

    /**
     * Expects the lines in this order: id, name, last read chapter index, site id, local path,
     * chapter count. Missing trailing lines leave their fields null or 0, because readLine returns
     * null at end of file.
     */
    public static Book loadFromFile(File albumFile) {
        if (albumFile.exists()) {
            Book book = new Book();
            try {
                BufferedReader in=new BufferedReader(new FileReader(albumFile));
                try {
                    book.id = in.readLine();
                    book.name = in.readLine();
                    String line = in.readLine();
                    if (line != null) {
                        // A non-numeric line such as "abc" makes Integer.valueOf throw, which the
                        // catch below turns into a null result instead of a partly filled book.
                        book.lastReadChapterIndex = Integer.valueOf(line);
                    }
                    book.siteId = in.readLine();
                    book.localPath = in.readLine();                                    
                    line = in.readLine();
                    if (line != null) {
                        book.chapterCount = Integer.valueOf(line);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    // The finally block closes the reader even on the early return; an exception
                    // from close is caught and logged by the outer handler.
                    in.close();
                }
            } catch (Exception e) {
                ErrorLogger.e(e);
            }
            // A file with fewer than two lines, or one whose reader could not be opened, leaves id
            // or name null and so gives null.
            if (book.name != null && book.id != null) {
                return book;
            }
        }
        return null;
    }

}
