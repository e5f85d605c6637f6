/*
 * Collects fixed facts about the device and app build (device id, version, channel, screen size,
 * package name and a layout spacing) once, and serves them through read-only getters. The single
 * instance is built lazily by a holder class the first time getInstance is called, and every later
 * call returns that same object.
 */
package com.fenlatra.lite;

import android.content.pm.PackageManager;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.util.CommonUtils;
import com.nd.android.pandareaderlib.parser.ndb.NdbUtils;
import com.melmemex.zhuishu.R;

public final class DeviceInfo {

    private int sourceType;
    private String deviceId;
    private int productCode;
    private int protocolVersion;
    private String versionName;
    private String appVersion;
    private String channel;
    private String resolution;
    private String extraInfo;
    private String packageName;
    private int mainSpace;

    /**
     * Runs once, inside the holder's class initialisation. ApplicationInit.appContext must be
     * usable by then, because every field except the three fixed codes is read from it here.
     */
    private DeviceInfo() {
        sourceType = 4;// 终端类型
        productCode = 107;// 产品代码
        protocolVersion = 13;// 接口版本号
        deviceId = NdbUtils.createDeviceId(ApplicationInit.appContext);
        try {
            // If the package lookup fails, the trace is printed and versionName stays null, so
            // appVersion below is also null.
            versionName = ApplicationInit.appContext.getPackageManager().getPackageInfo(ApplicationInit.appContext.getPackageName(), 0).versionName;// 版本号
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        appVersion = versionName;
        channel = CommonUtils.getChannelId(ApplicationInit.appContext);// CID
        int screenSize[] = CommonUtils.getScreenSize();
        // Built as width + "x" + height from the two array entries, e.g. {1080, 1920} gives
        // "1080x1920".
        resolution = screenSize[0] + "x" + screenSize[1];// 屏幕分辨率
        extraInfo = null;
        packageName = ApplicationInit.appContext.getPackageName();// 包名
        // Twice the pixel size of the dimension resource, e.g. a 12px dimension gives 24.
        mainSpace = ApplicationInit.appContext.getResources().getDimensionPixelSize(R.dimen.lite_main_space_ext) * 2;
    }

    /**
     * The JVM initialises this nested class only on first access, which makes creation lazy and
     * run only once without explicit locking.
     */
    private static final class DeviceInfoHolder {private static final DeviceInfo instance = new DeviceInfo();}

    public static DeviceInfo getInstance() {
        return DeviceInfoHolder.instance;
    }

    public final int getSourceType() {
        return sourceType;
    }

    public final String getDeviceId() {
        return deviceId;
    }

    public final int getProductCode() {
        return productCode;
    }

    public final int getProtocolVersion() {
        return protocolVersion;
    }

    public final String getVersionName() {
        return versionName;
    }

    public final String getAppVersion() {
        return appVersion;
    }

    public final String getChannel() {
        return channel;
    }

    public final String getResolution() {
        return resolution;
    }

    public final String getExtraInfo() {
        return extraInfo;
    }

    public final String getPackageName() {
        return packageName;
    }

    public final int getMainSpace() {
        return mainSpace;
    }

}
