/*
 * Carries one purchase request as plain fields. Several callers reach these fields through alias
 * getters and setters, and each alias reads or writes the same field. The class is Parcelable so
 * it can pass between screens, and the field order in the Parcel constructor and writeToParcel is
 * its wire format. It is abstract but declares no abstract method: a subclass supplies CREATOR.
 * Every accessor is final, so no subclass can change how the aliases map onto fields.
 */
package com.baidu.shucheng91.payment;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * What is being bought, handed from the screen that offers a purchase to PaymentHandler (and through
 * an Intent extra "code_payment_entity" to PurchaseHintActivity).
 *
 * The callers name one value by different getter and setter names; each field below lists them:
 * <ul>
 * <li>mode: setPayType/setAmount, getPayMode/getAmount. 1 = free content (the url is fetched as it
 * is), 4 = bought or VIP (the request is sent without asking), 8 = to be paid with coins (the
 * confirm dialog is shown first); PaymentHandler sets 4 once the payment has started.</li>
 * <li>category: setCategory, getPayType. The kind of content the server delivers; 6 = a zip that is
 * unpacked under the title. 0 until known (ResultTaskCallback then takes it from the reply).</li>
 * <li>channel: setChannel, getType/getBookType. The resource type of the book (5 = novel, whose
 * bought chapter ids are fetched again after a purchase); -1 for the restype parameter when unset.</li>
 * <li>price: setPrice/setDownloadCount, getNotifyUrl (shown in the pay_need text).</li>
 * <li>description: setDescription, getSign (a hint template whose "{i}" are filled from the parts
 * of the section title, getSignType, when flag, getSubject, is "true").</li>
 * <li>rechargeMessage: setRechargeMessage, getExtra (a server text shown instead of the hint).</li>
 * <li>key: setKey/setFileName, getRemark/getFileName (the content's path under the app folder).</li>
 * <li>bookName: setBookName, getTitle/getProductName.</li>
 * <li>url: setUrl/setPayUrl, getUrl.</li>
 * </ul>
 * Nothing here decides that a purchase is paid: only the server's reply to the signed request does.
 */
public abstract class PaymentEntity implements Parcelable {

    /**
     * itemId, bookId, coverUrl, extraParams, zipUrl, body and status each have a single setter
     * with no alias. All strings start null and all ints start 0.
     */
    private String itemId;
    private String bookId;
    private String bookName;
    private String url;
    private String price;
    private String description;
    private String rechargeMessage;
    private String key;
    private String coverUrl;
    private String extraParams;
    private String sectionTitle;
    private String zipUrl;
    private String flag;
    private String body;
    private int mode;
    private int category;
    private int channel;
    private int status;

    protected PaymentEntity() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: fourteen strings, then four ints. A new
     * field must be added at the same place in both methods, or every later value lands in the
     * wrong field.
     */
    protected PaymentEntity(Parcel source) {
        itemId = source.readString();
        bookId = source.readString();
        bookName = source.readString();
        url = source.readString();
        price = source.readString();
        description = source.readString();
        rechargeMessage = source.readString();
        key = source.readString();
        coverUrl = source.readString();
        extraParams = source.readString();
        sectionTitle = source.readString();
        zipUrl = source.readString();
        flag = source.readString();
        body = source.readString();
        mode = source.readInt();
        category = source.readInt();
        channel = source.readInt();
        status = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(itemId);
        dest.writeString(bookId);
        dest.writeString(bookName);
        dest.writeString(url);
        dest.writeString(price);
        dest.writeString(description);
        dest.writeString(rechargeMessage);
        dest.writeString(key);
        dest.writeString(coverUrl);
        dest.writeString(extraParams);
        dest.writeString(sectionTitle);
        dest.writeString(zipUrl);
        dest.writeString(flag);
        dest.writeString(body);
        dest.writeInt(mode);
        dest.writeInt(category);
        dest.writeInt(channel);
        dest.writeInt(status);
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    // mode

    public final void setPayType(int mode) {
        // setPayType and setAmount write the same field, so the last call wins. For example,
        // setPayType(8) followed by setAmount(4) leaves getPayMode() and getAmount() at 4.
        this.mode = mode;
    }

    public final void setAmount(int mode) {
        this.mode = mode;
    }

    public final int getAmount() {
        return mode;
    }

    public final int getPayMode() {
        return mode;
    }

    // category

    public final void setCategory(int category) {
        this.category = category;
    }

    /**
     * Returns category, not mode: the value given to setPayType is read back with getPayMode.
     */
    public final int getPayType() {
        return category;
    }

    // channel

    public final void setChannel(int channel) {
        this.channel = channel;
    }

    /**
     * Returns channel as stored, including 0 and negatives; getBookType applies the -1 fallback.
     */
    public final int getType() {
        return channel;
    }

    public final int getBookType() {
        // Every value of 0 or below becomes -1. Channel 5 stays 5, while 0 (never set) and any
        // negative give -1.
        return channel > 0 ? channel : -1;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final int getStatus() {
        return status;
    }

    public final void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public final String getItemId() {
        return itemId;
    }

    public final void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public final String getBookId() {
        return bookId;
    }

    /** The book id as a number, -1 when it is empty or not a number. */
    public final long getNumericId() {
        if (TextUtils.isEmpty(bookId)) {
            return -1L;
        }
        try {
            // Surrounding spaces are trimmed first, so " 123 " gives 123 and "-5" gives -5. "12a",
            // or a number beyond the long range, throws NumberFormatException and yields -1. That
            // is the same result as an empty id, so a real id of -1 cannot be told apart from a
            // failure.
            return Long.parseLong(bookId.trim());
        } catch (NumberFormatException e) {
            return -1L;
        }
    }

    public final void setBookName(String bookName) {
        this.bookName = bookName;
    }

    /**
     * Both title getters return bookName; there is no separate title field.
     */
    public final String getTitle() {
        return bookName;
    }

    public final String getProductName() {
        return bookName;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final void setPayUrl(String payUrl) {
        // Writes the same field as setUrl; whichever is called last decides getUrl.
        this.url = payUrl;
    }

    public final String getUrl() {
        return url;
    }

    public final void setPrice(String price) {
        this.price = price;
    }

    public final void setDownloadCount(String price) {
        this.price = price;
    }

    /**
     * Returns the price string, not a url.
     */
    public final String getNotifyUrl() {
        return price;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final String getSign() {
        return description;
    }

    public final void setSectionTitle(String sectionTitle) {
        this.sectionTitle = sectionTitle;
    }

    public final String getSignType() {
        return sectionTitle;
    }

    public final void setFlag(String flag) {
        this.flag = flag;
    }

    public final String getSubject() {
        return flag;
    }

    public final void setRechargeMessage(String rechargeMessage) {
        this.rechargeMessage = rechargeMessage;
    }

    public final String getExtra() {
        return rechargeMessage;
    }

    public final void setKey(String key) {
        this.key = key;
    }

    public final void setFileName(String fileName) {
        this.key = fileName;
    }

    public final String getRemark() {
        return key;
    }

    public final String getFileName() {
        return key;
    }

    public final void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public final String getCoverUrl() {
        return coverUrl;
    }

    public final void setExtraParams(String extraParams) {
        this.extraParams = extraParams;
    }

    public final String getExtraParams() {
        return extraParams;
    }

    public final void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }

    public final String getZipUrl() {
        return zipUrl;
    }

    public final void setBody(String body) {
        this.body = body;
    }

    public final String getBody() {
        return body;
    }
}
