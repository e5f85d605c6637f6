package com.nd.android.pandareaderlib.util;

/** The DOM helpers under the name some callers use: XmlHelper's members. */
public class XmlUtil extends XmlHelper {
}
