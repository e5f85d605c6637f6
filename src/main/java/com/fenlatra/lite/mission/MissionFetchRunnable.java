/*
 * Fetches one mission's state from the server on a background thread and, when the server accepts
 * it, stores the result and asks the UI thread to show a reward popup. The query joins device
 * parameters with the mission id, the current local time and the caller's query text, then is
 * signed for endpoint 13401. The response bytes go through ResponseParser, and only a successful
 * MissionResponse is acted on. PopupShowRunnable carries that response to the activity.
 */
package com.fenlatra.lite.mission;

import android.app.Activity;

import com.baidu.shucheng91.download.DownloadFileNames;
import com.baidu.shucheng91.download.DownloadRequest;
import com.baidu.shucheng91.setting.AppSettings;
import com.fenlatra.lite.DeviceInfo;
import com.fenlatra.lite.c.helper.RecordCacheOps;
import com.fenlatra.lite.store.TypedRecordStore;
import com.fenlatra.lite.response.ByteResponseReader;
import com.fenlatra.lite.response.ResponseChecker;
import com.fenlatra.lite.response.ResponseParser;
import com.fenlatra.lite.response.MissionResponse;
import com.fenlatra.lite.response.ParseResult;
import com.fenlatra.lite.url.UrlBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;

final class MissionFetchRunnable implements Runnable {
	private final Activity hostActivity;
	private final int missionId;
	private final String queryText;

	MissionFetchRunnable(int missionId, String queryText, Activity activity) {
		this.missionId = missionId;
		this.queryText = queryText;
		this.hostActivity = activity;
	}

	@Override
	public final void run() {
		String host = RecordCacheOps.getName();
		// The timestamp uses the device's default time zone and the pattern shown, so it is local
		// time to the second.
		String param = UrlBuilder.chapterMixedParams(DeviceInfo.getInstance()
				.getProtocolVersion(), DeviceInfo.getInstance().getChannel(),
				DeviceInfo.getInstance().getVersionName(), DeviceInfo
						.getInstance().getSourceType())
				+ "&"
				+ UrlBuilder.missionParams(missionId, new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss").format(new Date(System
						.currentTimeMillis())), queryText);
		String url = UrlBuilder.signedUrl(host, 13401,
				param);

		byte[] data = DownloadFileNames.create(DownloadRequest.Method.get).download(url);
		// A null or empty body triggers exactly one more identical request; if that also comes
		// back empty, the empty data still goes to the parser.
		if (data == null || data.length == 0) {
			data = DownloadFileNames.create(DownloadRequest.Method.get).download(url);
		}
		ByteResponseReader reader = new ByteResponseReader(data);
		ParseResult parseResult = ResponseParser.parseMessage(reader);
		if (parseResult != null && parseResult instanceof MissionResponse) {
			MissionResponse resp = ((MissionResponse) parseResult);
			if (ResponseChecker.from(resp.status).isSuccess()) {
				// Code 20003 wipes AppSettings and zeroes read_time, yet the mission state below
				// is still saved.
				if (resp.info.code == 20003) {
					AppSettings.reset();
					AppSettings.putLong("read_time", 0L);
				}

				// 保存任务状态
				TypedRecordStore.getInstance().save(
						missionId,
						((MissionResponse) parseResult).info.state,
						((MissionResponse) parseResult).info.detail, RecordCacheOps.getToken());

				if (hostActivity != null) {
					hostActivity.runOnUiThread(new PopupShowRunnable(resp, hostActivity));
				}
			}
		}
	}
}
