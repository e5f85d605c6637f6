package com.nd.android.pandareaderlib.util;

/** The log under the name some screens use: ErrorLogger's members. */
public class LogUtil extends ErrorLogger {
}
