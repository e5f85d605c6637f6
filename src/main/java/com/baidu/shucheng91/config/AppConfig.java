/*
 * Holds process-wide settings read once from an optional XML file, and uses them to decide whether
 * main-thread warnings run. getInstance builds the single instance lazily. Fields start from
 * ApplicationInit's server URLs or Java defaults, and each recognised start tag in the file then
 * overrides one field. A complete parse sets loaded and copies the panda3g head back into
 * ApplicationInit. A missing file or any exception leaves loaded false. runAnrCheck does nothing
 * until loaded is true, then hands off to a lazily created MainThreadGuard.
 */
package com.baidu.shucheng91.config;

import android.text.TextUtils;
import android.util.Xml;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.util.NumberUtils;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.android.pandareaderlib.util.file.FileResolver;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

import org.xmlpull.v1.XmlPullParser;

public final class AppConfig
{
  /**
   * Set on the first getInstance call before parsing starts, so every later call returns this
   * object whether or not the parse succeeded.
   */
  private static AppConfig instance = null;

  private String updateVersion;
  
  /**
   * Milliseconds. The file gives seconds, and an empty or non-numeric value gives 300000, which is
   * five minutes.
   */
  private long notificationInterval;
  
  private String forceSessionId;
  
  /**
   * Same units and default as notificationInterval, read from the clearWebviewCache tag.
   */
  private long clearWebviewCacheInterval;
  /**
   * Stays null unless the file has a host tag.
   */
  private String host = null;
  
  /**
   * The URL heads start from ApplicationInit's static values as they are when the instance is
   * constructed, and the file can replace each one.
   */
  private String rechargeHead = ApplicationInit.serviceServerUrl;
  private String rechargeWebUrl = "http://payment.example/StoreMobile/mpay/pay.html?";
  
  private String syncHead = ApplicationInit.backupServerUrl;
  
  private String panda3gHead = ApplicationInit.panda3gServerUrl;
  
  /**
   * True only when the panda3g_head tag carries inLan="1".
   */
  private boolean panda3gInLan;
  
  /**
   * Milliseconds converted from seconds. It stays 0 when the tag is missing or its text is not all
   * digits.
   */
  private long smartUpdateCheckTime;
  
  /**
   * Stored exactly as written, with no seconds-to-milliseconds scaling. It stays 0 when the tag is
   * missing or its text is not all digits.
   */
  private long pushIntervalTime;
  
  private MainThreadGuard anrGuard = null;

  private boolean keep = false;

  /**
   * True only after the whole file was read without an exception. isReady, isInitialized and
   * runAnrCheck all read this flag.
   */
  private boolean loaded = false;

  private AppConfig() {}

  public static AppConfig getInstance() {
    if (instance != null) {
      return instance;
    }
    // The instance is published before the file is read. If parsing throws part-way, fields
    // already assigned keep their values and loaded stays false.
    AppConfig localPandaConfig = new AppConfig();
    instance = localPandaConfig;
    String path = FileResolver.resolvePath("/ConfigureForQA.xml");
    File localFile = new File(path);
    if (!localFile.exists()) {
      localPandaConfig.updateVersion = "";
      localPandaConfig.loaded = false;
    } else {
      try {
        FileInputStream stream = new FileInputStream(localFile);
        // Wraps the file stream in an 80960-byte buffer, which the parser reads as UTF-8.
        BufferedInputStream localBufferedInputStream = new BufferedInputStream(stream, 80960);
  
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(localBufferedInputStream, "UTF-8");
        // Only START_TAG events are acted on. nextText consumes the element's text, so the next
        // iteration resumes after that element's end tag.
        for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
          switch (type) {
          case XmlPullParser.START_TAG:
            String tag = parser.getName();
            if ("VersionForUpdateTest".equals(tag)) {
              localPandaConfig.updateVersion = parser.nextText();
            } else if ("notification".equals(tag)) {
              String time = parser.nextText();
              // Example: a notification tag with text 60 gives 1000 * 60 = 60000 ms, and an empty
              // tag gives 300000.
              if (TextUtils.isEmpty(time) || !NumberUtils.isNumeric(time))
                localPandaConfig.notificationInterval = 300000l;
              else {
                localPandaConfig.notificationInterval = 1000l * Long.valueOf(time);
              }
            }else if ("clearWebviewCache".equals(parser.getName())) {
                String time = parser.nextText();
                if (TextUtils.isEmpty(time) || !NumberUtils.isNumeric(time))
                  localPandaConfig.clearWebviewCacheInterval = 300000l;
                else {
                  localPandaConfig.clearWebviewCacheInterval = 1000l * Long.valueOf(time);
                }
              } else if ("host".equals(tag)) {
              localPandaConfig.host = parser.nextText();
            } else if ("syncHead".equals(tag)) {
              localPandaConfig.syncHead = parser.nextText();
            } else if ("rechargeHead".equals(tag)) {
              localPandaConfig.rechargeHead = parser.nextText();
            } else if ("forceSessionId".equals(tag)) {
              localPandaConfig.forceSessionId = parser.nextText();
            } else if ("keep".equals(tag)) {
              // Boolean.parseBoolean gives true only for "true" in any letter case; any other text
              // gives false.
              String keep = parser.nextText();
              try {
                localPandaConfig.keep = Boolean.parseBoolean(keep);
              } catch (Exception e) {
                ErrorLogger.error("keep: " + keep);
              }
            } else if ("SmartUpdateCheckTime".equals(tag)) {
                String time = parser.nextText();
                // Only plain digit strings are accepted; otherwise the field keeps its earlier
                // value.
                if (!(TextUtils.isEmpty(time)) && TextUtils.isDigitsOnly(time)) {
                  localPandaConfig.smartUpdateCheckTime =1000l * Long.valueOf(time);
                }
            } else if ("panda3g_head".equals(tag)) {
              // The attribute has to be read while the parser is still on the start tag, because
              // nextText moves past it.
              localPandaConfig.panda3gInLan = "1".equals(parser.getAttributeValue(null, "inLan"));
              localPandaConfig.panda3gHead = parser.nextText();
            }  else if ("RechargeWebURL".equals(tag)) {
              localPandaConfig.rechargeWebUrl = parser.nextText();
            }else if ("pushIntervalTime".equals(tag)){
                String pushIntervalTime = parser.nextText();
                if(!TextUtils.isEmpty(pushIntervalTime)&& TextUtils.isDigitsOnly(pushIntervalTime)){
                  // Unlike the other intervals, this value is not multiplied by 1000.
                  localPandaConfig.pushIntervalTime = Long.valueOf(pushIntervalTime);
                }
            }
            break;
          }
        }
        stream.close();
        localBufferedInputStream.close();
        ApplicationInit.panda3gServerUrl = localPandaConfig.panda3gHead; // <panda3g_head>: the protocol server UrlBuilder signs for
        // Set last, so loaded is true only when reading, closing and the URL copy have all
        // finished.
        localPandaConfig.loaded = true;
      } catch (Exception e) {
        // Any parse, I/O or number-conversion error lands here, and the partly filled instance is
        // still returned.
        localPandaConfig.loaded = false;
        ErrorLogger.exception(e);
      }
    }
    return instance;
  }

  public final String getUpdateVersion() {
    return this.updateVersion;
  }

  public final String getRechargeWebUrl() {
    return this.rechargeWebUrl;
  }

  /**
   * isReady and isInitialized both report the same flag.
   */
  public final boolean isReady() {
    return this.loaded;
  }
  
  public final boolean isInitialized() {
    return this.loaded;
  }
  
  /**
   * Skipped unless the config file was loaded. Otherwise one MainThreadGuard is reused, and it
   * acts only when called on the main thread.
   */
  public final void runAnrCheck() {
    if (!this.loaded) return;
  
    if (this.anrGuard == null) {
      this.anrGuard = new MainThreadGuard();
    }
    this.anrGuard.warnIfOnMainThread();
  }
}
