/*
 * Binds PaymentHandler's payment hooks to the purchase hint activity reached through the confirm
 * listener. Payment start, completion and finding the book's file already present each finish the
 * activity with RESULT_OK. A failure finishes it with RESULT_CANCELED.
 */
package com.baidu.shucheng91.payment;

import android.app.Activity;
import android.text.TextUtils;

import com.baidu.shucheng91.common.ResultMessage;
import com.nd.android.pandareaderlib.util.file.FileResolver;

import java.io.File;

final class PurchaseFlow extends PaymentHandler {
    final PurchaseConfirmListener parent;

    PurchaseFlow(PurchaseConfirmListener parent, Activity activity, PaymentEntity payEntity) {
        super(activity, payEntity);
        this.parent = parent;
    }

    @Override
    public final boolean isPayable(PaymentEntity payEntity) {
        // Without a file name there is nothing local to open (the path would be the app folder).
        if (TextUtils.isEmpty(payEntity.getFileName())) {
            return false;
        }
    	// If the book's file already exists, it is opened in the activity's file browser and true
    	// is returned; a missing file returns false and leaves the activity open.
    	String filePath = FileResolver.getFilePath(payEntity.getFileName());
        File file = new File(filePath);
        if (file.exists()) {
            parent.hintActivity.fileBrowser.openFile(file);
            parent.hintActivity.setResult(Activity.RESULT_OK);
            parent.hintActivity.finish();
            return true;
        }
        return false;
    }

    @Override
    public final void onPayStart(PaymentEntity payEntity) {
        parent.hintActivity.setResult(Activity.RESULT_OK);
        parent.hintActivity.finish();
    }

    @Override
    public final void onPayFailed(ResultMessage result) {
        parent.hintActivity.setResult(Activity.RESULT_CANCELED);
        parent.hintActivity.finish();
    }

    @Override
    public final void handleResult(ResultMessage result) {
        PurchaseHintActivity _parent = parent.hintActivity;
        // The static purchase-finished notification goes out before the activity finishes.
        PurchaseHintActivity.notifyPurchaseFinished();
        parent.hintActivity.setResult(Activity.RESULT_OK);
        parent.hintActivity.finish();
    }

}
