/*
 * Shows one non-cancelable dialog as soon as the activity is created and hands itself to the
 * listener classes that carry out the choice. onCreate accepts either a parcelled PaymentEntity or
 * a pay url string it turns into a coin payment, and finishes at once when it gets neither. A
 * static reference to the live instance lets notifyPurchaseFinished, called without an instance,
 * search the activity stack.
 */
package com.baidu.shucheng91.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.browser.filebrowser.FileOpener;
import com.baidu.shucheng91.common.ActivityStack;
import com.fenlatra.lite.ui.book.BookBroadcasts;
import com.melmemex.zhuishu.R;

/**
 * The purchase hint that the online readers show at the end of the free part (request 4101): a
 * dialog with the text of extra "code_des". Confirming runs a PurchaseFlow for the
 * PaymentEntity of extra "code_payment_entity" (or the pay url given there), whose content goes
 * to the folder of extra "code_destine_relative_directory". The result is RESULT_OK once the
 * payment has started (or the content is already on local storage), RESULT_CANCELED when the user
 * declines or it fails.
 */
public class PurchaseHintActivity extends BaseActivity {

    /**
     * Cleared in onDestroy only while it still points at this instance, so destroying an older
     * hint does not wipe a newer one's reference.
     */
    private static PurchaseHintActivity current;

    PaymentHandler paymentHelper;
    PaymentEntity paymentEntity;
    String destineDirectory;
    FileOpener fileBrowser;
    private Dialog hintDialog;

    @Override
    public PageType getPageType() {
        return PageType.purchase_hint;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
        Bundle extras = getIntent().getExtras();
        // Uses get() rather than a typed getter because the extra may be a PaymentEntity or a
        // String. Null extras, a missing value, an empty string or any other type all cancel.
        Object entity = extras != null ? extras.get("code_payment_entity") : null;
        if (entity instanceof PaymentEntity) {
            paymentEntity = (PaymentEntity) entity;
        } else if (entity instanceof String && !TextUtils.isEmpty((String) entity)) {
            paymentEntity = fromPayUrl((String) entity);
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        destineDirectory = getIntent().getStringExtra("code_destine_relative_directory");
        fileBrowser = FileOpener.create(this);

        String message = getIntent().getStringExtra("code_des");
        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.purchase_tip);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.hite_humoral);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.button_pay, new PurchaseConfirmListener(this));
        builder.setNegativeButton(R.string.cancel, new PurchaseCancelListener(this));
        builder.setOnKeyListener(new BackKeyListener(this));
        // With cancelling off, touches outside the dialog do not close it, and the back key
        // reaches the key listener instead of cancelling. The outcome is decided only by the two
        // buttons and that listener.
        builder.setCancelable(false);
        hintDialog = builder.create();
        hintDialog.show();
    }

    /**
     * A coin payment for the content a pay url names (the form some readers hand over): the item
     * is the url's "itemid", else its "bookid".
     */
    private static PaymentEntity fromPayUrl(String payUrl) {
        SimplePaymentEntity entity = new SimplePaymentEntity();
        Uri uri = Uri.parse(payUrl);
        String bookId = null;
        String itemId = null;
        try {
            bookId = uri.getQueryParameter("bookid");
            // getQueryParameter throws UnsupportedOperationException for an opaque uri, and both
            // ids then stay null.
            itemId = uri.getQueryParameter("itemid");
        } catch (RuntimeException e) {
            // not a hierarchical url: no ids
        }
        entity.setPayUrl(payUrl);
        entity.setPayType(8);
        entity.setBookId(bookId);
        // Example: a query with bookid=12 and no itemid gives book 12 and item 12. With itemid=7
        // as well, the item is 7.
        entity.setItemId(TextUtils.isEmpty(itemId) ? bookId : itemId);
        return entity;
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog window from outliving its activity.
        if (hintDialog != null && hintDialog.isShowing()) {
            hintDialog.dismiss();
        }
        hintDialog = null;
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }

    /**
     * Called when a bought book has been delivered to local storage: the reading page that showed
     * the hint is closed, and a bookshelf in the stack is told to list the new book.
     */
    public static void notifyPurchaseFinished() {
        // Read once into a local so the same value serves both searches. It is null when no hint
        // screen is alive.
        PurchaseHintActivity hint = current;
        BaseActivity reader = ActivityStack.findActivity(new ReadingActivityFilter(hint));
        if (reader != null && !reader.isFinishing()) {
            reader.finish();
        }
        if (ActivityStack.findActivity(new BookshelfActivityFilter(hint)) != null) {
            BookBroadcasts.sendBookChanged(ApplicationInit.appContext);
        }
    }
}
