package com.nd.android.pandareaderlib.util;

/** The log under the name some readers use: ErrorLogger's members. */
public class Logger extends ErrorLogger {
}
