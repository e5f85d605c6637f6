/*
 * Submits the second registration screen off the UI thread, on one of two paths chosen by
 * phoneLoginType. A value of 2 logs in with the phone number and the DES-encrypted check code,
 * then posts the result to LoginResultRunnable. Any other value sends a signed GET carrying the
 * code and phone, then posts the parsed reply to BindPhoneResultRunnable. Both paths hide the
 * loading dialog before posting.
 */
package com.fenlatra.lite.ui.mine;

import com.baidu.shucheng91.download.DownloadApi;
import com.baidu.shucheng91.download.DownloadFileNames;
import com.fenlatra.lite.DeviceInfo;
import com.fenlatra.lite.c.helper.RecordCacheOps;
import com.fenlatra.lite.crypto.DesEncryptor;
import com.fenlatra.lite.login.LoginApi;
import com.fenlatra.lite.login.LoginInfo;
import com.fenlatra.lite.response.BookInfo;
import com.fenlatra.lite.response.ByteResponseReader;
import com.fenlatra.lite.response.ResponseParser;
import com.fenlatra.lite.url.UrlBuilder;

final class PhoneRegisterStep2SubmitTask implements Runnable {
    final PhoneRegisterStep2ClickListener listener;

    PhoneRegisterStep2SubmitTask(PhoneRegisterStep2ClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.activity.phoneLoginType == 2) {
            LoginInfo loginInfo = new LoginInfo(listener.activity.phoneNumber, DesEncryptor.encryptToString(listener.activity.checkCodeInput.getText().toString()));
            loginInfo.type = LoginInfo.TYPE_ERROR;
            final BookInfo.ParseResult response = LoginApi.login(listener.activity.getApplicationContext(), loginInfo);
            listener.activity.dismissDialog();
            listener.activity.postToUi(new LoginResultRunnable(this, response));
        } else {
            final String phone = listener.activity.phoneNumber;
            final String code = listener.activity.checkCodeInput.getText().toString();
            // The session id comes from RecordCacheOps and is used only to sign the URL below.
            final String sessionId = RecordCacheOps.getName();
            StringBuilder builder = new StringBuilder();
            builder.append(UrlBuilder.chapterMixedParams(DeviceInfo.getInstance().getProtocolVersion(), DeviceInfo.getInstance().getChannel(), DeviceInfo.getInstance().getVersionName(), DeviceInfo.getInstance().getSourceType()));
            builder.append("&");
            builder.append(UrlBuilder.checkCodeParams(code, phone));
            // The query is the device parameters joined by a single & to the code-and-phone
            // parameters, and it is signed with the session id under 10111.
            String logonPostUrl = UrlBuilder.signedUrl(sessionId, 10111, builder.toString());
            byte[] info = DownloadFileNames.create(DownloadApi.RequestMethod.get).download(logonPostUrl);
            // retry once when the first request returned nothing
            if (info == null || info.length == 0) {
                info = DownloadFileNames.create(DownloadApi.RequestMethod.get).download(logonPostUrl);
            }
            // The reply bytes go to the parser even when both attempts came back empty, and
            // BindPhoneResultRunnable then receives whatever the parser yields.
            final BookInfo.ParseResult response = ResponseParser.parseMessage(new ByteResponseReader(info));
            listener.activity.dismissDialog();
            listener.activity.postToUi(new BindPhoneResultRunnable(this, response));
        }
    }
}
