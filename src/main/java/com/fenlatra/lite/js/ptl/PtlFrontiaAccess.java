/*
 * Forwards analytics events from a web page: tongji parses a JSON text and reports its event id
 * and extra text through Constant.onEvent with the held context. After destroy the context is null
 * and calls are ignored.
 */
package com.fenlatra.lite.js.ptl;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.analytics.event.Constant;
import com.fenlatra.lite.webkit.js.FrontiaAccess;

import org.json.JSONException;
import org.json.JSONObject;

public class PtlFrontiaAccess extends FrontiaAccess {
	
	private Context mContext;
	
	public PtlFrontiaAccess(Context context) {
		mContext = context;
	}

	@Override
	public void destroy() {
		mContext = null;
	}
	
	@Override
	@JavascriptInterface
	public void tongji(String strJsonParams) {
		try {
			if(mContext != null) {
				JSONObject params = new JSONObject(strJsonParams);
				int eventId = 0;
				if (!params.isNull("eventid")) {
					// A missing or null eventid reports 0; a non-numeric value throws, is logged,
					// and nothing is reported.
					eventId = params.getInt("eventid");
				}
				String extra = "";
				if (!params.isNull("extra")) {
					extra = params.getString("extra");
				}
				Constant.onEvent(mContext, eventId, extra);
			}
		} catch (JSONException e) {
			com.nd.android.pandareaderlib.util.ErrorLogger.e(e);
		}
	}
}
