/*
 * Subclasses PaymentHandler with every hook a no-op except handleResult, which calls back into the
 * opener that created it. isPayable always answers false. Only result code 5 triggers
 * opener.reopen; a null result, any other code, and every failure leave the reader closed, with no
 * message from this class.
 */
package com.baidu.shucheng91.zone.novelzone;

import android.app.Activity;

import com.baidu.shucheng91.common.ResultMessage;
import com.baidu.shucheng91.payment.PaymentEntity;
import com.baidu.shucheng91.payment.PaymentHandler;

/**
 * The coin payment for a chapter of an online novel that must be bought. Nothing is on local
 * storage to open instead; when the server reports the chapter bought (code 5) it is fetched again
 * and opened, otherwise the reader is not opened.
 */
final class OnlineChapterPayment extends PaymentHandler {

    private final OnlineChapterOpener opener;

    OnlineChapterPayment(Activity activity, PaymentEntity entity, OnlineChapterOpener opener) {
        super(activity, entity);
        this.opener = opener;
    }

    @Override
    public boolean isPayable(PaymentEntity entity) {
        return false;
    }

    @Override
    public void onPayStart(PaymentEntity entity) {
    }

    @Override
    public void handleResult(ResultMessage result) {
        if (result != null && result.getCode() == 5) {
            opener.reopen();
        }
    }

    @Override
    public void onPayFailed(ResultMessage result) {
    }
}
