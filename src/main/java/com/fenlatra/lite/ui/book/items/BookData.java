/*
 * A mutable book record: each setter stores one field and the matching getter returns it
 * unchanged, with no checks or conversion, so unset strings read as null and unset numbers as 0.
 * The item type is DEFAULT whatever the fields hold. BookItemBinder casts its items to this class
 * and reads these fields to fill one list row.
 */
package com.fenlatra.lite.ui.book.items;

import com.fenlatra.lite.ui.book.BookItem;
import com.fenlatra.lite.ui.book.ItemType;

public final class BookData extends BookItem {

    private String title;
    private String author;
    private String intro;
    private String category;
    /**
     * BookItemBinder shows this as an update count only when it is above 0, printing 99+ from 100
     * up; for example, 7 shows 7 and 250 shows 99+.
     */
    private long count;
    private String subtitle;
    private long size;
    private String extra;
    private long time;
    /**
     * Any value above 0 makes BookItemBinder show the badge icon, and 0 or less hides it.
     */
    private long badge;
    /**
     * In BookItemBinder, -1 and 1 hide the type icon. Type 1 shows extra in the info line, and any
     * other value except -1 shows the size of the file at path.
     */
    private int type;
    private String path;
    private Object tag;

    @Override
    public final ItemType getItemType() {
        return ItemType.DEFAULT;
    }

    @Override
    public final String getTitle() {
        return title;
    }

    @Override
    public final String getAuthor() {
        return author;
    }

    @Override
    public final String getIntro() {
        return intro;
    }

    @Override
    public final long getCount() {
        return count;
    }

    @Override
    public final String getCategory() {
        return category;
    }

    @Override
    public final String getSubtitle() {
        return subtitle;
    }

    @Override
    public final long getSize() {
        return size;
    }

    @Override
    public final String getExtra() {
        return extra;
    }

    @Override
    public final long getTime() {
        return time;
    }

    @Override
    public final long getBadge() {
        return badge;
    }

    @Override
    public final int getType() {
        return type;
    }

    @Override
    public final String getPath() {
        return path;
    }

    @Override
    public final Object getTag() {
        return tag;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setAuthor(String author) {
        this.author = author;
    }

    public final void setIntro(String intro) {
        this.intro = intro;
    }

    public final void setCategory(String category) {
        this.category = category;
    }

    public final void setCount(long count) {
        this.count = count;
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public final void setSize(long size) {
        this.size = size;
    }

    public final void setExtra(String extra) {
        this.extra = extra;
    }

    public final void setTime(long time) {
        this.time = time;
    }

    public final void setBadge(long badge) {
        this.badge = badge;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final void setTag(Object tag) {
        this.tag = tag;
    }
}
