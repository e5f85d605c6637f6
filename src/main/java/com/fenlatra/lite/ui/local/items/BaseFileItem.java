/*
 * Holds the state that every local-list row model shares: a name, a subtitle and a File, each with
 * a plain getter and setter. The adapter view type is derived from the ItemType code that each
 * subclass returns.
 */
package com.fenlatra.lite.ui.local.items;

import com.fenlatra.lite.ui.local.ItemType;
import com.fenlatra.lite.ui.local.LocalItem;

import java.io.File;
import java.io.Serializable;

/**
 * Common part of the rows of the local book lists: a name, a subtitle and the file behind the row.
 */
public abstract class BaseFileItem implements LocalItem, Serializable {
    private String name;
    private String subtitle;
    private File file;

    @Override
    public final int getViewType() {
        return getItemType().getCode();
    }

    @Override
    public final File getContent() {
        return file;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getSubtitle() {
        return subtitle;
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public final File getFile() {
        return file;
    }

    public final void setFile(File file) {
        this.file = file;
    }

    @Override
    public abstract ItemType getItemType();
}
