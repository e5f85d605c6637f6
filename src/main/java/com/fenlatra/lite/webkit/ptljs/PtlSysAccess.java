/*
 * Opens the phone dialer for a number that the page sends as JSON, using the context given at
 * construction until destroy clears it; ACTION_DIAL shows the number without placing the call.
 */
package com.fenlatra.lite.webkit.ptljs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.fenlatra.lite.webkit.js.SysAccess;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PtlSysAccess extends SysAccess {
    /** the context reference. */
    private Context mContext;

    /**
     * Class constructor specifying the context.
     *
     * @param context the context reference.
     */
    public PtlSysAccess(Context context) {
        this.mContext = context;
    }

    @Override
    @JavascriptInterface
    public void callphone(String json) {
        try {
            // only dial when the context is not null
            if (mContext != null) {
                // parse the entire string into a JSON object
                JSONObject object = new JSONObject(json);

                // A missing or null phone keeps this empty default, and nothing is launched; for
                // example, {"phone":"110"} builds tel:110.
                String phoneNumber = "";
                if (!object.isNull("phone")) {
                    phoneNumber = object.getString("phone");
                }

                // the phone number cannot be empty, otherwise would jump to the call window
                if (!TextUtils.isEmpty(phoneNumber)) {
                    // construct a URI packages the phone number
                    Uri uri = Uri.parse(String.format(Locale.getDefault(), "tel:%1$s", phoneNumber));

                    // construct the Intent objects
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, uri);

                    // open the call window
                    mContext.startActivity(callIntent);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // This general catch also swallows launch failures from startActivity, such as
            // ActivityNotFoundException when no app handles the tel: URI.
            e.printStackTrace();
        }
    }

    @Override
    public void destroy() {
        // After destroy, callphone does nothing, because it checks the context first.
        mContext = null;
    }
}
