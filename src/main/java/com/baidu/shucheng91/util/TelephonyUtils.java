package com.baidu.shucheng91.util;

import android.content.Context;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.baidu.shucheng91.ApplicationInit;
import com.nd.android.pandareaderlib.util.ErrorLogger;

import common.lib.crypto.hash.digest.Digester;

public final class TelephonyUtils {
	
    /**
     * An empty subscriber id is reported as null, and a null one passes through as null.
     */
    public static String getSubscriberId2() {
        String s = ((TelephonyManager) ApplicationInit.appContext
        		.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        if("".equals(s)) {
            return null;
        } else {
        	 return s;
        }
    }

    // appends a fixed salt before digesting
    public static String buildSignature(String s) {
        String s1 = (new StringBuilder())
        		.append(s).append("SALT_PLACEHOLDER").toString();
        return Digester.digest(s1);
    }

    /**
     * Returns false when the phone service is unavailable or the remote call throws.
     */
    public static boolean isPhoneIdle() {
        boolean flag = false;
        try {
            ITelephony itelephony = ITelephony.Stub.asInterface(
            		ServiceManager.checkService("phone"));
            if(itelephony != null && !itelephony.isIdle()) {
                flag = true;
            } 
        } catch(RemoteException remoteexception) {
        	ErrorLogger.warn(remoteexception);
        }
        return flag;
    }
}
