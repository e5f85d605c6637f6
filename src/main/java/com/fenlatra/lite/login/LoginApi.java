/*
 * Sends the account login and code-authorization requests to the app's server, each as a blocking
 * fetch that must run off the main thread. login gathers device fields from DeviceInfo and cached
 * identity from RecordCacheOps, then builds a signed URL, fetches the reply and parses it. On a
 * successful LoginResult it replaces the cached UserInfo record, stores the returned extra infos
 * in TypedRecordStore and passes the user id to DAOW. requestAuthorization builds its own signed
 * URL from a code and returns the parsed reply without storing anything.
 */
package com.fenlatra.lite.login;

import android.content.Context;
import android.text.TextUtils;

import cn.aow.android.DAOW;

import com.baidu.shucheng91.download.DownloadApi;
import com.baidu.shucheng91.download.DownloadFileNames;
import com.fenlatra.lite.DeviceInfo;
import com.fenlatra.lite.response.BookInfo;
import com.fenlatra.lite.response.ByteResponseReader;
import com.fenlatra.lite.response.ResponseParser;
import com.fenlatra.lite.net.response.model.LoginResult;
import com.fenlatra.lite.response.ParseResult;
import com.fenlatra.lite.net.response.model.UserExtraInfo;
import com.fenlatra.lite.url.UrlBuilder;
import com.fenlatra.lite.storage.UserInfo;
import com.fenlatra.lite.c.helper.RecordCacheOps;
import com.fenlatra.lite.store.TypedRecordStore;

public final class LoginApi {
	
    /**
     * Returns the parsed reply whatever its outcome, including failure, so callers must check
     * result themselves; only the success path touches stored state.
     */
    public static BookInfo.ParseResult login(Context context, LoginInfo loginInfo) {
        int source_type;
        String device_id;
        int product_code;
        int protocol_version;
        String version_name;
        String channel = RecordCacheOps.getName();
        // Starts from the cached user id, and a non-empty loginInfo.userId replaces it below; this
        // final value is both sent and later compared with the server's id.
        String userId = RecordCacheOps.getToken();
        String token = "";
        source_type = DeviceInfo.getInstance().getSourceType();
        device_id = DeviceInfo.getInstance().getDeviceId();
        product_code = DeviceInfo.getInstance().getProductCode();
        protocol_version = DeviceInfo.getInstance().getProtocolVersion();
        version_name = DeviceInfo.getInstance().getVersionName();
        String app_version = DeviceInfo.getInstance().getAppVersion();
        String sub_channel = DeviceInfo.getInstance().getChannel();
        String resolution = DeviceInfo.getInstance().getResolution();
        String netType = DeviceInfo.getInstance().getExtraInfo();
        // With no loginInfo, the refresh token of the cached record is sent, or null when nothing
        // is cached; with a caller-supplied loginInfo the token sent stays the empty string.
        if (loginInfo == null) {
            UserInfo userInfo = RecordCacheOps.getRecord();
            if (userInfo != null) {
                token = userInfo.getRefreshToken();
            } else {
                token = null;
            }
            loginInfo = new LoginInfo();
        }
        if (!TextUtils.isEmpty(loginInfo.userId)) {
            userId = loginInfo.userId;
        }
        // An empty loginInfo.token falls back to the same name used to sign the URL, so a fresh
        // LoginInfo created above always carries it.
        if (TextUtils.isEmpty(loginInfo.token)) {
            loginInfo.token = channel;
        }
        String url = UrlBuilder.signedUrl(channel, 10101, UrlBuilder.loginParams(userId, token, source_type, device_id, product_code, protocol_version, version_name, app_version, sub_channel, resolution, netType, loginInfo));
        // A null or empty body gets exactly one more try, and the second result is parsed as it
        // is, even if it is empty too.
        byte[] value = DownloadFileNames.getDownloader(DownloadApi.Method.get).fetch(url);
        if (value == null || value.length == 0) {
            value = DownloadFileNames.getDownloader(DownloadApi.Method.get).fetch(url);
        }
        ByteResponseReader br = new ByteResponseReader(value);
        BookInfo.ParseResult pr = ResponseParser.parseMessage(br);
        if (pr != null && pr.result && (pr instanceof LoginResult)) {
            LoginResult result = (LoginResult) pr;
            UserInfo record = new UserInfo(result.userId, result.userName, result.nickName, result.avatarUrl, result.gender, result.level, result.balance, System.currentTimeMillis());
            record.setToken(result.token);
            record.setRefreshToken(result.refreshToken);
            record.setRank(result.rank);
            record.setVip(result.vip ? 1 : 0);
            // When the server returns a different user id, say cached id 100 but reply id 200,
            // record 100 is removed before record 200 is saved, so the old account's record does
            // not remain.
            if (!TextUtils.equals(result.userId, userId)) {
                RecordCacheOps.removeRecord(userId);
            }
            RecordCacheOps.saveRecord(record);
            if (result != null && result.extraInfos != null) {
                for (int i = 0; i < result.extraInfos.size(); i++) {
                	UserExtraInfo userExtraInfo = result.extraInfos.get(i);
                    if (userExtraInfo != null) {
                        // Extra infos are stored under the server's user id, not the one sent, and
                        // null entries in the list are skipped.
                        TypedRecordStore.getInstance().save(userExtraInfo.type, userExtraInfo.key, userExtraInfo.value, result.userId);
                    }
                }
            }
            String userIdAOW = record.getUserId();
            DAOW daow = DAOW.getInstance(context);
            daow.setUserId(userIdAOW);
        }
        return pr;
    }
    public static BookInfo.ParseResult requestAuthorization(int type, String code) {
        int source_type;
        String channel = RecordCacheOps.getName();
        int protocol_version = DeviceInfo.getInstance().getProtocolVersion();
        String sub_channel = DeviceInfo.getInstance().getChannel();
        String version_name = DeviceInfo.getInstance().getVersionName();
        source_type = DeviceInfo.getInstance().getSourceType();
        String commonParams = String.valueOf(UrlBuilder.chapterMixedParams(protocol_version, sub_channel, version_name, source_type)) + "&";
        // Any type other than 2 is sent as 1, so type 0 or 5 both become 1; the appended ampersand
        // joins the common parameters to the code parameters.
        String url = UrlBuilder.signedUrl(channel, 10110, commonParams + UrlBuilder.codeParams(type == 2 ? 2 : 1, code));
        byte[] value = DownloadFileNames.getDownloader(DownloadApi.Method.get).fetch(url);
        if (value == null || value.length == 0) {
            value = DownloadFileNames.getDownloader(DownloadApi.Method.get).fetch(url);
        }
        ByteResponseReader br = new ByteResponseReader(value);
        return ResponseParser.parseMessage(br);
    }
}
