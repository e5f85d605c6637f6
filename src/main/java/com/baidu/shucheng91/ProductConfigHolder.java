/*
 * Supplies the product settings the app reads: getConfig builds a GoldProductConfig on its first
 * call and returns that same object afterward. PandaProductConfig holds the defaults as public
 * mutable fields, and GoldProductConfig overrides its ids, versions, day count, currency name and
 * account keys in its constructor.
 */
package com.baidu.shucheng91;

public final class ProductConfigHolder {

	private static PandaProductConfig config;
	
	/**
	 * 始终返回金币版配置
	 */
	public static final PandaProductConfig getConfig() {
		if (config == null) {
			config = new GoldProductConfig();
		}
		return config;
	}

	public static class PandaProductConfig {
		
		public boolean enabled = false;
		
		public int versionCode = 1;
		
		public int days = 30;
		
		/**
		 * The three ids nest: the channel id extends the app id by three digits, and the
		 * sub-channel id extends the channel id by three more, e.g. 100002, 100002001,
		 * 100002001001.
		 */
		public long appId = 100002;
		public long channelId = 100002001;
		public long subChannelId = 100002001001L;
		
		/**
		 * 货币名称
		 */
		public String currencyName = "熊猫币";
		
		public String appKey = "YOUR_APP_KEY";
		public String appSecret = "YOUR_APP_SECRET";
		
		public long qqAppId = 0L;
		public String qqAppKey = "YOUR_QQ_APP_KEY";
		public String qqAccountId = "YOUR_QQ_ACCOUNT_ID";
		
		public String wxAppId = "YOUR_WX_APP_ID";
		public int wxVersion = 100112;
		public String wxSecret = "YOUR_WX_SECRET";

		/** Network timeouts and the pause between retries, in milliseconds. */
		public long connectTimeoutMs = 30000L;
		public long readTimeoutMs = 30000L;
		public long retryIntervalMs = 3000L;

		/** The product's software id (the product code the lite client also sends). */
		public int softId = 107;

		/** The interface version sent as "ver" (the lite client's protocol version). */
		public int protocolVersion = 13;
	}

	/**
	 * Fields not set here, such as the timeouts, softId and protocolVersion, keep the base-class
	 * values; wxVersion is set equal to versionCode.
	 */
	static final class GoldProductConfig extends PandaProductConfig {
		
		public GoldProductConfig() {
			enabled = true;
			
			versionCode = 114079;
			days = 130;
			
			appId = 100001;
			channelId = 100001001;
			subChannelId = 100001001001L;
			currencyName = "金币";
			
			appKey = "YOUR_APP_KEY";
			appSecret = "YOUR_APP_SECRET";
			
			qqAppId = 0L;
			qqAppKey = "YOUR_QQ_APP_KEY";
			qqAccountId = "YOUR_QQ_ACCOUNT_ID";
			
			wxAppId = "YOUR_WX_APP_ID";
			wxVersion = 114079;
			wxSecret = "YOUR_WX_SECRET";
		}
		
	}
}
