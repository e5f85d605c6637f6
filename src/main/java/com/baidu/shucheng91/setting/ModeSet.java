/*
 * Holds screen and location settings and carries brightness and the Wi-Fi, GPS and network
 * location switches across Android Parcels. writeToParcel packs these into one Bundle under string
 * keys, and the Parcel constructor, reached through CREATOR, reads the same keys back, so key
 * names on both sides must stay in step.
 */
package com.baidu.shucheng91.setting;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class ModeSet implements Parcelable {
	
	int screenLight=0;//屏幕亮度
	
	int screenMode;//屏幕模式
	
	boolean wifiEnabled = true;//是否启用WIFI
	
	boolean locByGps = false;//是否启用GPS定位
	
	boolean locByNet = false;//是否启用网络定位
	
	public int describeContents() {
		return 0;
	}

	public ModeSet() {
		
	}

	/** 把对象的各项设置打包成 Bundle 写入 Parcel 中 */
	public void writeToParcel(Parcel parcel, int flags) {
		 Bundle bd = new Bundle();
		 bd.putInt("screenLight", this.screenLight);
		 bd.putBoolean("isWIFI", this.wifiEnabled);
		 bd.putBoolean("isLocByGPS", this.locByGps);
		 bd.putBoolean("isLocByNet", this.locByNet);
		 parcel.writeBundle(bd);
	}


	/**
	 * Android finds this static field by name to rebuild ModeSet objects; ModeSetCreator calls the
	 * Parcel constructor.
	 */
	public static final Parcelable.Creator<ModeSet> CREATOR = new ModeSetCreator();

	/** 从 Parcel 中的 Bundle 读取各项设置 */
	public ModeSet(Parcel in) {
		Bundle bd = in.readBundle();
		this.screenLight = bd.getInt("screenLight");
		// Bundle.getBoolean gives false for a missing key, not this field's default of true.
		this.wifiEnabled = bd.getBoolean("isWIFI");
		this.locByGps = bd.getBoolean("isLocByGPS");
		this.locByNet = bd.getBoolean("isLocByNet");
	}

	public final int getScreenLight() {
		return screenLight;
	}
	
	public final void setScreenLight(int sl){
		this.screenLight = sl;
	}

	/** The system brightness seen when a reading screen took over; kept as screenLight. */
	public final void setSystemLevel(int level) {
		setScreenLight(level);
	}

	public final void setScreenMode(int screenMode) {
		this.screenMode = screenMode;
	}
	
	public final boolean isWifiEnabled() {
		return wifiEnabled;
	}

	public final void setWifiEnabled(boolean wifiEnabled) {
		this.wifiEnabled = wifiEnabled;
	}

	public final boolean isLocByGps() {
		return locByGps;
	}

	public final boolean isLocByNet() {
		return locByNet;
	}


}
