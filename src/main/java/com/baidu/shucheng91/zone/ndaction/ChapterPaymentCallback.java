/*
 * Connects a chapter payment to the BookOpener that started it, reached through the ChapterHandler
 * passed in. The entity's remark is treated as a file path, and the chapter counts as payable only
 * if that file already exists. When payment starts, the resolved local file becomes owner.bookPath
 * before the entity body is posted to loadHandler as what 0. Result and failure codes map to
 * further loadHandler messages or to reopening the saved book.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.app.Activity;
import android.os.Message;

import com.baidu.shucheng91.common.ResultMessage;
import com.baidu.shucheng91.payment.PaymentEntity;
import com.baidu.shucheng91.payment.PaymentHandler;
import com.baidu.shucheng91.zone.novelzone.ChapterLoader;
import com.nd.android.pandareaderlib.util.file.FileResolver;

import java.io.File;

final class ChapterPaymentCallback extends PaymentHandler {

	final ChapterHandler outer;
	
	ChapterPaymentCallback(ChapterHandler handler, Activity activity, PaymentEntity entity) {
		super(activity, entity);
		outer = handler;
	}

	@Override
	public final boolean isPayable(PaymentEntity entity) {
		String filePath = FileResolver.resolvePath(entity.getRemark());
		File f = new File(filePath);
		if (f.exists()) {
			return true;
		}
		return false;
	}

	@Override
	public final void onPayStart(PaymentEntity entity) {
		outer.owner.bookPath = FileResolver.resolvePath(ChapterLoader.resolveLocalFile(entity.getRemark()));
		Message msg = outer.owner.loadHandler.obtainMessage();
		msg.what = 0;
		msg.obj = entity.getBody();
		outer.owner.loadHandler.sendMessage(msg);
	}

	@Override
	public final void handleResult(ResultMessage message) {
		// Only result code 5 acts, and only when owner.useCache is false. Other codes and a null
		// message are ignored.
		if (message != null && 5 == message.getCode()) {
			if (!outer.owner.useCache) {
				outer.owner.openSavedBook();
			}
		}		
	}

	@Override
	public final void onPayFailed(ResultMessage response) {
		// -11 maps to loadHandler what 1 and -90 to what 3. Other failure codes, and a null
		// response, send nothing.
		if (response != null && response.getCode() == -11) {
			outer.owner.loadHandler.sendEmptyMessage(1);
		}
		if (response != null && response.getCode() == -90) {
			outer.owner.loadHandler.sendEmptyMessage(3);
		}
	}

}
