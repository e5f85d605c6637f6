/*
 * Holds app-wide settings read once from the adapt_config.xml asset and served through a lazily
 * built singleton. getInstance parses the asset, copies each recognized child element of the root
 * onto a fresh instance, then publishes it, and every later call returns that same object. If the
 * asset is missing or fails to parse, loadAdaptDocument yields null and all fields keep their
 * declared defaults. Flags that default to true are only turned off by enabled="false", and flags
 * that default to false are only turned on by enabled="true", both compared case-insensitively.
 */
package com.baidu.shucheng91;

import android.text.TextUtils;
import android.view.View;

import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.android.pandareaderlib.util.XmlHelper;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AdaptConfig {
	/**
	 * Volatile so a thread that reads it outside the lock sees the fully filled object assigned at
	 * the end of getInstance.
	 */
	private static volatile AdaptConfig instance;

	/**
	 * Kept when path_root is absent or empty; a configured value is forced to start with the file
	 * separator, so "books" becomes "/books" where the separator is "/", while "/books" is kept as
	 * is.
	 */
	private String rootPath = "/baidubooks";
	/**
	 * Only the attribute values "invisible" and "gone" change this; a missing or unknown value
	 * leaves it VISIBLE.
	 */
	private int panelVisibility = View.VISIBLE;
	private boolean wizardEnabled = true;
	/**
	 * 广告是否开启，默认为true，配置文件中 app_ad 的 enabled 为 false 时关闭
	 */
	private boolean adEnabled = true;
	private boolean specialSortEnabled = false;
	private boolean pushEnabled = false;
	private boolean changeToWlan = false;
	private boolean noSysPush = false;
	private boolean keepOnRecord = false;
	private boolean chinaMobileMm = false;
	
	private AdaptConfig() {
	}
	
	/**
	 * 首次调用时从 adapt_config.xml 读取配置
	 * @return 本类的实例
	 */
	public static AdaptConfig getInstance() {
		// The first check skips the lock once the instance exists; the second, inside the lock,
		// stops two racing threads from each parsing the asset.
		if (instance == null) {
			synchronized (AdaptConfig.class) {
				if (instance == null) {
					// Filled in as a local and published only once fully read.
					AdaptConfig instance = new AdaptConfig();
					Document document = loadAdaptDocument();
					if (document != null) {
						Element root = document.getDocumentElement();
						if (root != null) {
							if (root != null) {
								String value = XmlHelper.getChildText(root, "path_root");
								if (!TextUtils.isEmpty(value)) {
									instance.rootPath = value.startsWith(File.separator) ? value : File.separator + value;
								}
							}
							if (root != null) {
								Element element = XmlHelper.getChildElement(root, "panel_update");
								if (element != null) {
									String attribute = element.getAttribute("visibility");
									if (!TextUtils.isEmpty(attribute)) {
										// Both comparisons ignore case, so "Invisible" or "GONE"
										// also work.
										if ("invisible".equalsIgnoreCase(attribute)) {
											instance.panelVisibility = View.INVISIBLE;
										} else if ("gone".equalsIgnoreCase(attribute)) {
											instance.panelVisibility = View.GONE;
										}
									}
								}
							}
							if (root != null) {
								Element element = XmlHelper.getChildElement(root, "wizard");
								if (element != null) {
									String attribute = element.getAttribute("enabled");
									if (!TextUtils.isEmpty(attribute) &&
											"false".equalsIgnoreCase(attribute)) {
										instance.wizardEnabled = false;
									}
								}
							}
							if (root != null) {
								Element element = XmlHelper.getChildElement(root, "app_ad");
								if (element != null) {
									String attribute = element.getAttribute("enabled");
									if (!TextUtils.isEmpty(attribute) &&
											"false".equalsIgnoreCase(attribute)) {
										instance.adEnabled = false;
									}
								}
							}
							if (root != null) {
								Element element = XmlHelper.getChildElement(root, "speical_sort");
								if (element != null) {
									String attribute = element.getAttribute("enabled");
									if (!TextUtils.isEmpty(attribute) &&
											"true".equalsIgnoreCase(attribute)) {
										instance.specialSortEnabled = true;
									}
								}
							}
							if (root != null) {
								Element element = XmlHelper.getChildElement(root, "push");
								if (element != null) {
									String attribute = element.getAttribute("enabled");
									if (!TextUtils.isEmpty(attribute) &&
											"true".equalsIgnoreCase(attribute)) {
										instance.pushEnabled = true;
									}
								}
							}
							if (root != null) {
								Element element = XmlHelper.getChildElement(root, "keep_on_record");
								if (element != null) {
									String attribute = element.getAttribute("enabled");
									if (!TextUtils.isEmpty(attribute) &&
											"true".equalsIgnoreCase(attribute)) {
										instance.keepOnRecord = true;
									}
								}
							}
							if (root != null) {
								Element element = XmlHelper.getChildElement(root, "china_mobile_mm");
								if (element != null) {
									String attribute = element.getAttribute("enabled");
									if (!TextUtils.isEmpty(attribute) &&
											"true".equalsIgnoreCase(attribute)) {
										instance.chinaMobileMm = true;
									}
								}
							}
							if (root != null) {
								Element element = XmlHelper.getChildElement(root, "change_to_wlan");
								if (element != null) {
									String attribute = element.getAttribute("enabled");
									if (!TextUtils.isEmpty(attribute) &&
											"true".equalsIgnoreCase(attribute)) {
										instance.changeToWlan = true;
									}
								}
							}
							if (root != null) {
								Element element = XmlHelper.getChildElement(root, "no_sys_push");
								if (element != null) {
									String attribute = element.getAttribute("enabled");
									if (!TextUtils.isEmpty(attribute) &&
											"true".equalsIgnoreCase(attribute)) {
										instance.noSysPush = true;
									}
								}
							}
						}
					}
					AdaptConfig.instance = instance;
				}
			}
		}
		return instance;
	}

	public final String getRootPath() {
		return rootPath;
	}

	public final boolean isAdEnabled() {
		return adEnabled;
	}

	public final boolean isKeepOnRecord() {
		return keepOnRecord;
	}

	public final boolean isChinaMobileMm() {
		return chinaMobileMm;
	}

	public final boolean isChangeToWlan() {
		return changeToWlan;
	}

	/**
	 * Parses the asset through the application context's asset manager; any exception, such as a
	 * missing file, malformed XML or an ApplicationInit.appContext that is still null, is logged
	 * and turns into a null return, which leaves every setting at its default.
	 */
	private static Document loadAdaptDocument() {
		Document document = null;
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(ApplicationInit.appContext.getAssets().open("adapt_config.xml"));
		} catch (Exception e) {
			ErrorLogger.e(e);
		}

		return document;
	}
}
