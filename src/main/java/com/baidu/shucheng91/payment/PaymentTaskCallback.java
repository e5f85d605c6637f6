/*
 * Receives results of the download task started by submitPayment: each downloaded item becomes a
 * DownloadData sent to the handler as message 6800, and a final result goes to routeResult.
 */
package com.baidu.shucheng91.payment;

import android.os.Message;

import com.baidu.shucheng91.common.ResultMessage;
import com.baidu.shucheng91.download.DownloadData;

final class PaymentTaskCallback implements PaymentHelper.PaymentCallback {

	final PaymentHandler owner;

	PaymentTaskCallback(PaymentHandler owner) {
		this.owner = owner;
	}

	@Override
	public final void onItemDownloaded(String bookId, String cipher, int cipherId) {
		DownloadData data = new DownloadData();
		// The book id is left unset for amount 4 with pay type 12; the url is set from the same
		// argument in every case.
		if (!(owner.entity.getAmount() == 4
				&& owner.entity.getPayType() == 12)) {
			data.setBookId(bookId);
		}
		data.setName(owner.entity.getProductName());
		data.setCipher(cipher);
		data.setCipherId(cipherId);
		// The task hands over (download url, file name, type): the url and type are what the
		// download needs.
		data.setUrl(bookId);
		data.setType(cipherId);
		Message message = owner.obtainMessage(6800, data);
		owner.sendMessage(message);
	}

	@Override
	public final void onResult(ResultMessage msg) {
		owner.routeResult(msg);
	}
}
