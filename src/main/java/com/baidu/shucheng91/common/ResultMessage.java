/*
 * Parcelable result of a server or download call: an integer code plus assorted strings, a string
 * list, a string map and pay items, so it can be passed through a Parcel. Several purpose-named
 * setters store into generic fields, as the comments below note. writeToParcel and the Parcel
 * constructor must handle the fields in the same order with the same types. A new field has to be
 * added at the same position in both, or every later field is read wrongly.
 */
package com.baidu.shucheng91.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ResultMessage implements Parcelable {
    /**
     * Android finds this field by name to rebuild instances from a Parcel, so it must stay public
     * static and named CREATOR.
     */
    public static final Parcelable.Creator<ResultMessage> CREATOR = new ResultMessageCreator();
    /**
     * Extra string values keyed by name; the only key used here is "__default_url", and the map
     * travels as a whole through writeMap and readMap.
     */
    private HashMap<String,String> extras = new HashMap<String,String>();
    private int state = 0;
    private List<String> items = new ArrayList<String>();
    private ArrayList<PayItem> payItems = new ArrayList<PayItem>();
    /**
     * ChapterDownloader treats 0 as success; the title/url constructor sets -12.
     */
    private int code;
    private String description;
    private String extra;
    private String hint;
    private int level;
    private String note;
    private String prompt;
    private String remark;
    private String subtitle;
    private String title;
    private String url;

    public ResultMessage(int code) {
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }

    public final void setCode(int code) {
        this.code = code;
    }

    public final String getUrl() {
        return this.url;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns null when setDefaultUrl was never called.
     */
    public final String getDefaultUrl() {
        return this.extras.get("__default_url");
    }

    public final void setDefaultUrl(String defaultUrl) {
        this.extras.put("__default_url", defaultUrl);
    }

    public final int getState() {
        return this.state;
    }

    public final void setState(int state) {
        this.state = state;
    }

    public final String getDescription() {
        return this.description;
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller show up in this message and
     * in what is later parcelled.
     */
    public final List<String> getItems() {
        return this.items;
    }

    public final void addItem(String item) {
        this.items.add(item);
    }

    public final String getPrompt() {
        return this.prompt;
    }

    public final void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public final void setHint(String hint) {
        this.hint = hint;
    }

    public final void setNote(String note) {
        this.note = note;
    }

    public final void setRemark(String remark) {
        this.remark = remark;
    }

    /** The error texts are the item list. */
    public final List<String> getErrorList() {
        return getItems();
    }

    public final void addError(String error) {
        addItem(error);
    }

    /** The pay type is kept as the state. */
    public final void setType(int type) {
        setState(type);
    }

    /** The server's return message is shown as the prompt. */
    public final void setReturnMessage(String message) {
        setPrompt(message);
    }

    /** The result code is kept as the title (PaymentHandler reads it with getTitle). */
    public final void setResultCode(String code) {
        setTitle(code);
    }

    /** The download address is the URL. */
    public final void setDownloadUrl(String downloadUrl) {
        this.url = downloadUrl;
    }

    public final String getDownloadUrl() {
        return getUrl();
    }

    /** Head title, top tip and bottom tip are kept as hint, note and remark. */
    public final void setHeadTitle(String headTitle) {
        setHint(headTitle);
    }

    public final void setTopTip(String topTip) {
        setNote(topTip);
    }

    public final void setBottomTip(String bottomTip) {
        setRemark(bottomTip);
    }

    /**
     * Replaces the list outright; a null here is written by writeList as a null list and comes
     * back as null from readArrayList.
     */
    public final void setPayItems(ArrayList<PayItem> payItems) {
        this.payItems = payItems;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; readMap and readStringList fill
     * the collections created at declaration, while payItems is replaced by the list read back.
     */
    public ResultMessage(Parcel parcel) {
        this.code = parcel.readInt();
        this.title = parcel.readString();
        this.url = parcel.readString();
        this.subtitle = parcel.readString();
        this.level = parcel.readInt();
        this.extra = parcel.readString();
        parcel.readMap(this.extras, this.getClass().getClassLoader());
        this.state = parcel.readInt();
        this.description = parcel.readString();
        parcel.readStringList(this.items);
        this.prompt = parcel.readString();
        this.hint = parcel.readString();
        this.note = parcel.readString();
        this.remark = parcel.readString();
        // Uses this class's class loader to rebuild the elements, so PayItem must be loadable by
        // it and writable by Parcel.writeList.
        this.payItems = parcel.readArrayList(this.getClass().getClassLoader());
    }

    /**
     * Varargs are copied into items; null or empty args leave items empty. For example, ("t", "u",
     * "a", "b") gives code -12 and items [a, b].
     */
    public ResultMessage(final String title, final String url, final String... args) {
        this.code = -12;
        this.title = title;
        this.url = url;
        if (args != null && args.length > 0) {
            this.items.addAll(Arrays.asList(args));
        }
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    /**
     * The order here defines the wire layout the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.code);
        parcel.writeString(this.title);
        parcel.writeString(this.url);
        parcel.writeString(this.subtitle);
        parcel.writeInt(this.level);
        parcel.writeString(this.extra);
        parcel.writeMap(this.extras);
        parcel.writeInt(this.state);
        parcel.writeString(this.description);
        parcel.writeStringList(this.items);
        parcel.writeString(this.prompt);
        parcel.writeString(this.hint);
        parcel.writeString(this.note);
        parcel.writeString(this.remark);
        parcel.writeList(this.payItems);
    }
}
