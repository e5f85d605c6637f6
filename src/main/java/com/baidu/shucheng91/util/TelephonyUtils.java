/*
 * Phone-state helpers built on the app context's TelephonyManager: the subscriber id with an empty
 * value turned into null, a salted digest of a string, and a test that no call is in progress.
 */
package com.baidu.shucheng91.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.baidu.shucheng91.ApplicationInit;
import com.nd.android.pandareaderlib.util.ErrorLogger;

import common.lib.crypto.hash.digest.Digester;

public final class TelephonyUtils {
	
    public static String getSubscriberId2() {
        String s = ((TelephonyManager) ApplicationInit.appContext
        		.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        // An empty id becomes null; a null from the manager is passed through as is.
        if("".equals(s)) {
            return null;
        } else {
        	 return s;
        }
    }

    /** Same as getSubscriberId2. */
    public static String getImsi() {
        return getSubscriberId2();
    }

    // appends a fixed salt before digesting
    public static String buildSignature(String s) {
        String s1 = (new StringBuilder())
        		.append(s).append("SALT_PLACEHOLDER").toString();
        // Digest of the input with the constant appended, so equal inputs always give equal
        // signatures.
        return Digester.digest(s1);
    }

    public static boolean isPhoneIdle() {
        // Defaults to false, so a missing manager, any state other than CALL_STATE_IDLE, or a
        // caught SecurityException (logged) all report not idle.
        boolean flag = false;
        try {
            TelephonyManager itelephony = (TelephonyManager) ApplicationInit.appContext
            		.getSystemService(Context.TELEPHONY_SERVICE);
            if(itelephony != null && itelephony.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                flag = true;
            } 
        } catch(SecurityException remoteexception) {
        	ErrorLogger.warn(remoteexception);
        }
        return flag;
    }
}
