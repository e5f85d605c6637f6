/*
 * Gathers the client's network settings and server endpoint URLs into static fields whose values
 * are fixed once, when the class is first initialized. Timeouts, softId and protocolVersion come
 * from ProductConfigHolder.getConfig(). Most endpoints are built by appending a path and query to
 * baseUrl, to newPandaBaseUrl, or to a server base read from ApplicationInit. Java runs the field
 * initializers and the static block in the order they appear in the text, so every base must be
 * assigned above the lines that use it. A later write to a base does not change any URL already
 * built from it.
 */
package com.baidu.shucheng91;

/**
 * Reading any field below, even a final one, runs the whole static initialization. None of them is
 * a compile-time constant: each depends on a method call, on the non-final baseUrl or
 * newPandaBaseUrl, or on an assignment in the static block.
 */
public final class ServerConfig {
	/**
	 * Each config-backed field makes its own getConfig() call during class initialization. Because
	 * the value comes from a call, it is not inlined into callers; they read the value captured at
	 * initialization.
	 */
	public static final long connectTimeoutMs = ProductConfigHolder.getConfig().connectTimeoutMs;
	public static final String appKey = ProductConfigHolder.getConfig().appKey;
	/**
	 * This field is not final, so any code may overwrite it. Nothing in this class reads it, so
	 * overwriting it changes no URL built here.
	 */
	public static int appVersionCode = 100112;
	public static final long readTimeoutMs = ProductConfigHolder.getConfig().readTimeoutMs;
	public static final long retryIntervalMs = ProductConfigHolder.getConfig().retryIntervalMs;
	public static final int softId = ProductConfigHolder.getConfig().softId;
	/**
	 * This is assigned above the URLs that embed it. Since initializers run in text order, those
	 * URLs get the configured value rather than the int default 0.
	 */
	public static final int protocolVersion = ProductConfigHolder.getConfig().protocolVersion;
	/**
	 * baseUrl is not final, so it is not a compile-time constant: each URL below concatenates
	 * whatever baseUrl holds when its own initializer runs. Reassigning baseUrl after
	 * initialization leaves every derived URL, such as bookDetailUrl, still starting with the
	 * first value.
	 */
	public static String baseUrl = "http://content.example/";
	/**
	 * Same rule as baseUrl: commentUrl, myScoreUrl, the NewPanda index URLs, myFavoriteUrl,
	 * searchUrl and productFeedbackUrl copy this value once, at initialization.
	 */
	public static String newPandaBaseUrl = "http://content.example/";
	/**
	 * The whole query, including page size and software name, is fixed text, so changing any of
	 * those parameters means editing this string.
	 */
	public static final String resourceDataEntryUrl = baseUrl + "Service/GetResourceData.aspx?mt=4&qt=1001&stp=1&softname=shucheng&softver=1.6.8&ps=20";
	public static final String bookDetailUrl = baseUrl + "iphonenovel/BookDetail.aspx";
	/**
	 * The URL already ends in "?", so only a bare key=value list can be appended after it to form
	 * the query.
	 */
	public static final String novelEntryUrl = baseUrl + "iphonenovel/Entry.aspx?";
	public static final String resourceData1404Url = baseUrl + "Service/GetResourceData.aspx?mt=4&qt=1404";
	public static final String resourceData1401Url = baseUrl + "Service/GetResourceData.aspx?mt=2&qt=1401";
	public static final String resourceData1402Url = baseUrl + "Service/GetResourceData.aspx?mt=2&qt=1402";
	public static final String resourceData1407Url = baseUrl + "Service/GetResourceData.aspx?mt=2&qt=1407";
	public static final String resourceData1405Url = baseUrl + "Service/GetResourceData.aspx?mt=2&qt=1405";
	public static final String resourceData1406Url = baseUrl + "Service/GetResourceData.aspx?mt=2&qt=1406";
	public static final String commentUrl = newPandaBaseUrl + "NewPanda/Common/Comment.aspx";
	/**
	 * protocolVersion is appended as decimal text. For example, a configured value of 3 makes this
	 * end in "Entry.aspx?ver=3", and indexVersionUrl and zineEntryUrl follow the same pattern.
	 */
	public static final String novelEntryVersionUrl = baseUrl + "iphonenovel/Entry.aspx?ver=" + protocolVersion;
	public static final String logoutUrl = baseUrl + "iphonenovel/Logout.aspx?";
	public static final String mobilePayUrl = baseUrl + "Service/MobilePay.aspx";
	public static final String indexVersionUrl = baseUrl + "iphoneindex.aspx?mt=4&ver=" + protocolVersion;
	public static final String scoreData1001Url = baseUrl + "Service/ScoreDataService.aspx?mt=4&qt=1001";
	public static final String zineEntryUrl = baseUrl + "iPhoneZine/Entry.aspx?mt=4&ver=" + protocolVersion;
	public static final String zineSearchUrl = baseUrl + "iPhoneZine/Search.aspx?";
	public static final String zineOrderUrl = baseUrl + "iphonezine/myzineorder.aspx?";
	public static final String scoreDataServiceUrl = baseUrl + "Service/ScoreDataService.aspx?";
	public static final String myScoreUrl = newPandaBaseUrl + "NewPanda/Common/MyScore.aspx";
	public static final String scoreData1003Url = baseUrl + "Service/ScoreDataService.aspx?mt=4&qt=1003";
	public static final String novelModuleEntryUrl = baseUrl + "iphoneNovel/Entry.aspx?moduleid=5";
	public static final String newPandaIndexUrl = newPandaBaseUrl + "NewPanda/Index.aspx?";
	public static final String newPandaNovelIndexUrl = newPandaBaseUrl + "NewPanda/Novel/Index.aspx?";
	public static final String newPandaCartoonIndexUrl = newPandaBaseUrl + "/NewPanda/Cartoon/Index.aspx?";
	public static final String newPandaZineIndexUrl = newPandaBaseUrl + "/NewPanda/Zine/Index.aspx?";
	public static final String newPandaBookIndexUrl = newPandaBaseUrl + "/NewPanda/Book/Index.aspx?";
	public static final String myFavoriteUrl = newPandaBaseUrl + "NewPanda/Novel/MyFavorite.aspx?";
	/**
	 * The URL ends in "key=", so whatever is appended becomes the search key's value. Nothing here
	 * URL-encodes that text.
	 */
	public static final String searchUrl = newPandaBaseUrl + "/NewPanda/Common/Search.aspx?key=";
	public static final String novelPayUrl = baseUrl +"service/NovelPay.aspx";
	public static final String pandaCommentUrl = baseUrl +"Service/PandaComment.aspx";
	public static final String pluginCenter1001Url = baseUrl + "Service/PandaPlugInCenter.aspx?qt=1001";
	public static final String pluginCenter1002Url = baseUrl + "Service/PandaPlugInCenter.aspx?qt=1002";
	public static final String pluginCenter1003Url = baseUrl + "Service/PandaPlugInCenter.aspx?qt=1003";
	public static final String pandaComment4001Url = baseUrl + "Service/PandaComment.aspx?qt=4001";
	public static final String pandaComment4002Url = baseUrl + "Service/PandaComment.aspx?qt=4002";

	/**
	 * This is a blank final: Java requires the static block to assign it exactly once before
	 * initialization finishes. The same holds for every blank final declared below.
	 */
	public static final String[] keyHashes;
	public static final String myPageFavoritesUrl = baseUrl + "iphone/MyPageFavorites.aspx?";
	public static final String pageAttentionUrl = baseUrl + "HandlerService/PageAttentionHandler.ashx?action=addattention&mt=4";
	/**
	 * This is assigned in the static block from baseUrl's value at that moment.
	 */
	public static final String baseUrlCopy;
	public static final String resourceConfig1002Url;
	public static final String bookshelfService1001Url;
	public static final String bookshelfService1002Url;
	public static final String resourceData512Url;
	public static final String fontConfigPayUrl;
	public static final String rechargeIntroUrl;
	public static final String webPayUrl;
	public static final String productFeedbackUrl;
	public static final String applyUrl;
	public static final String iPadNovelIndexUrl;
	public static final String iPadZineIndexUrl;
	public static final String iPadBookIndexUrl;
	public static final String iPadCartoonIndexUrl;
	public static final String resourceConfig2000Url;
	public static final String resourceConfig2001Url;
	public static final String resourceDataExtend1003Url;
	public static final String webPayUrlAlt;
	public static final String resourceData5014Url;
	public static final String resourceConfigMt2000Url;
	public static final String resourceData1105Url;
	public static final String shakeShare1001Url;
	public static final String shakeShare1002Url;
	public static final String shakeShare1003Url;
	public static final String shakeShare1004Url;
	public static final String shakeShare1005Url;
	public static final String shakeShare1006Url;
	public static final String shakeShare2001Url;
	public static final String shakeShare2002Url;
	public static final String shakeShare3001Url;
	public static final String shakeShare1007Url;
	public static final String shakeShare1008Url;
	public static final String resourceData2001Url;
	public static final String bookshelfService1004Url;
	public static final String resourceDataExtend1005Url;
	public static final String pandaComment1001Url;
	public static final String pandaComment1002Url;
	public static final String pandaComment2002Url;
	public static final String pandaComment2003Url;
	public static final String pandaComment1004Url;
	public static final String pandaComment1003Url;
	public static final String pandaComment1005Url;
	public static final String pandaComment6002Url;
	public static final String pandaComment7002Url;
	public static final String novelDetailUrl;
	public static final String bookDetailNewUrl;
	public static final String zineDetailUrl;
	public static final String cartoonDetailUrl;
	public static final String pandaComment8001Url;
	public static final String[] adNetworkNames;
	public static final String apiAct1015Url;
	public static final String apiAct1017Url;
	public static final String bulkShopMonthlyUrl;
	public static final String updateCheckUrl;
	public static final String updateCheckUrlBackup;
	public static final String thirdLoginUrl;
	public static final String apiAct1019Url;
	public static final String apiAct1020Url;
	public static final String apiAct6012Url;
	public static final String apiAct6013Url;
	public static final String apiAct6014Url;
	public static final String apiAct6015Url;
	public static final String smsHelpUrl;

	static {
		// The array holds nine fixed 32-character hexadecimal strings. Their order defines their
		// index, so inserting or reordering entries changes which string any index selects.
		keyHashes = new String[]{"0F224B212E3A404098EBDB61CAA79804", "1B49D2C733BA49D195F21BF69B0F354F", "1C2D85268E8A4EAD8D45C7014EF62F75", "2FACACD15F224A36B140C263E62C1A31", "3C19D53124714CD3BEA580580909CC0B", "8B2EF1ACA7244D8E8FD93606808E1898", "9AEB4E5D3B36400EB0CD1A52EA5D1812", "23F9ED791394425BA316D6B35072ECA7", "34ED6DF271934286BB689DE8F94DEDB6"};
		// This copies baseUrl's value at this point of initialization. Because baseUrl stays
		// non-final, the copy keeps that value even if baseUrl is reassigned later.
		baseUrlCopy = baseUrl;
		// Each StringBuilder chain is plain concatenation: String.valueOf of the base, then the
		// fixed path. The result is the same text the "+" forms above produce.
		resourceConfig1002Url = new StringBuilder(String.valueOf(baseUrl)).append("Service/GetResourceConfig.aspx?qt=1002").toString();
		// ApplicationInit.backupServerUrl is read once, here and in the other bookshelfservice
		// lines and the shake-share 2001, 2002 and 3001 lines. Its value at this moment is frozen
		// into those URLs.
		bookshelfService1001Url = new StringBuilder(String.valueOf(ApplicationInit.backupServerUrl)).append("service/bookshelfservice.aspx?qt=1001").toString();
		bookshelfService1002Url = new StringBuilder(String.valueOf(ApplicationInit.backupServerUrl)).append("service/bookshelfservice.aspx?qt=1002").toString();
		resourceData512Url = new StringBuilder(String.valueOf(baseUrl)).append("Service/GetResourceData.aspx?qt=512&type=0").toString();
		fontConfigPayUrl = new StringBuilder(String.valueOf(baseUrl)).append("Service/NovelPay.aspx?qt=1006&cointype=fontconfig").toString();
		// ApplicationInit.serviceServerUrl is the base for this URL, webPayUrl and webPayUrlAlt.
		// Each captures the value present when the static block runs.
		rechargeIntroUrl = new StringBuilder(String.valueOf(ApplicationInit.serviceServerUrl)).append("usercenter/WebPay/App_Recharge_Intro.aspx?").toString();
		webPayUrl = new StringBuilder(String.valueOf(ApplicationInit.serviceServerUrl)).append("usercenter/WebPay").toString();
		productFeedbackUrl = new StringBuilder(String.valueOf(newPandaBaseUrl)).append("NewPanda/Common/ProductFeedBack.aspx").toString();
		applyUrl = new StringBuilder(String.valueOf(baseUrl)).append("IPhone/Apply.aspx?cr=0").toString();
		// The URL carries two %s placeholders, imei first and then resolution. It must go through
		// a formatter such as String.format with those two values in that order before it is a
		// usable address; the other three iPad URLs follow the same pattern.
		iPadNovelIndexUrl = new StringBuilder(String.valueOf(baseUrl)).append("iPadReader/Novel/Index.aspx?action=index&platform=android_pad&imei=%s&resolution=%s").toString();
		iPadZineIndexUrl = new StringBuilder(String.valueOf(baseUrl)).append("iPadReader/Zine/Index.aspx?action=index&platform=android_pad&imei=%s&resolution=%s").toString();
		iPadBookIndexUrl = new StringBuilder(String.valueOf(baseUrl)).append("iPadReader/Book/Index.aspx?action=index&platform=android_pad&imei=%s&resolution=%s").toString();
		iPadCartoonIndexUrl = new StringBuilder(String.valueOf(baseUrl)).append("iPadReader/Cartoon/Index.aspx?action=index&platform=android_pad&imei=%s&resolution=%s").toString();
		resourceConfig2000Url = new StringBuilder(String.valueOf(baseUrl)).append("Service/GetResourceConfig.aspx?qt=2000").toString();
		resourceConfig2001Url = new StringBuilder(String.valueOf(baseUrl)).append("Service/GetResourceConfig.aspx?qt=2001").toString();
		resourceDataExtend1003Url = new StringBuilder(String.valueOf(baseUrl)).append("Service/GetResourceDataExtend.aspx?qt=1003").toString();
		// This builds the same text as webPayUrl but is a separate field, so editing one string
		// does not change the other.
		webPayUrlAlt = new StringBuilder(String.valueOf(ApplicationInit.serviceServerUrl)).append("usercenter/WebPay").toString();
		// The channel flag and the count of 50 are fixed in the query, so requests through this
		// URL always ask for that count.
		resourceData5014Url = new StringBuilder(String.valueOf(baseUrl)).append("Service/GetResourceData.aspx?qt=5014&querychannal=1&count=50").toString();
		resourceConfigMt2000Url = new StringBuilder(String.valueOf(baseUrl)).append("Service/GetResourceConfig.aspx?mt=4&qt=2000").toString();
		resourceData1105Url = new StringBuilder(String.valueOf(baseUrl)).append("Service/GetResourceData.aspx?mt=4&qt=1105").toString();
		// The ShakeShareService URLs differ only in qt value and base. 1001 to 1008 use baseUrl,
		// while 2001, 2002 and 3001 use ApplicationInit.backupServerUrl.
		shakeShare1001Url = new StringBuilder(String.valueOf(baseUrl)).append("Service/ShakeShareService.aspx?qt=1001").toString();
		shakeShare1002Url = new StringBuilder(String.valueOf(baseUrl)).append("Service/ShakeShareService.aspx?qt=1002").toString();
		shakeShare1003Url = new StringBuilder(String.valueOf(baseUrl)).append("Service/ShakeShareService.aspx?qt=1003").toString();
		shakeShare1004Url = new StringBuilder(String.valueOf(baseUrl)).append("Service/ShakeShareService.aspx?qt=1004").toString();
		shakeShare1005Url = new StringBuilder(String.valueOf(baseUrl)).append("Service/ShakeShareService.aspx?qt=1005").toString();
		shakeShare1006Url = new StringBuilder(String.valueOf(baseUrl)).append("Service/ShakeShareService.aspx?qt=1006").toString();
		shakeShare2001Url = new StringBuilder(String.valueOf(ApplicationInit.backupServerUrl)).append("Service/ShakeShareService.aspx?qt=2001").toString();
		shakeShare2002Url = new StringBuilder(String.valueOf(ApplicationInit.backupServerUrl)).append("Service/ShakeShareService.aspx?qt=2002").toString();
		shakeShare3001Url = new StringBuilder(String.valueOf(ApplicationInit.backupServerUrl)).append("Service/ShakeShareService.aspx?qt=3001").toString();
		shakeShare1007Url = new StringBuilder(String.valueOf(baseUrl)).append("Service/ShakeShareService.aspx?qt=1007").toString();
		shakeShare1008Url = new StringBuilder(String.valueOf(baseUrl)).append("Service/ShakeShareService.aspx?qt=1008").toString();
		resourceData2001Url = new StringBuilder(String.valueOf(baseUrl)).append("Service/GetResourceData.aspx?mt=4&qt=2001").toString();
		bookshelfService1004Url = new StringBuilder(String.valueOf(ApplicationInit.backupServerUrl)).append("service/bookshelfservice.aspx?qt=1004").toString();
		resourceDataExtend1005Url = new StringBuilder(String.valueOf(baseUrl)).append("Service/GetResourceDataExtend.aspx?qt=1005").toString();
		// The PandaComment URLs differ only in their qt value, all on baseUrl.
		pandaComment1001Url = new StringBuilder(String.valueOf(baseUrl)).append("Service/PandaComment.aspx?qt=1001").toString();
		pandaComment1002Url = new StringBuilder(String.valueOf(baseUrl)).append("Service/PandaComment.aspx?qt=1002").toString();
		pandaComment2002Url = new StringBuilder(String.valueOf(baseUrl)).append("Service/PandaComment.aspx?qt=2002").toString();
		pandaComment2003Url = new StringBuilder(String.valueOf(baseUrl)).append("Service/PandaComment.aspx?qt=2003").toString();
		pandaComment1004Url = new StringBuilder(String.valueOf(baseUrl)).append("Service/PandaComment.aspx?qt=1004").toString();
		pandaComment1003Url = new StringBuilder(String.valueOf(baseUrl)).append("Service/PandaComment.aspx?qt=1003").toString();
		pandaComment1005Url = new StringBuilder(String.valueOf(baseUrl)).append("Service/PandaComment.aspx?qt=1005").toString();
		pandaComment6002Url = new StringBuilder(String.valueOf(baseUrl)).append("Service/PandaComment.aspx?qt=6002").toString();
		pandaComment7002Url = new StringBuilder(String.valueOf(baseUrl)).append("Service/PandaComment.aspx?qt=7002").toString();
		// The four detail URLs end in "?", so item parameters are appended directly after them.
		novelDetailUrl = new StringBuilder(String.valueOf(baseUrl)).append("NewPanda/Novel/Detail.aspx?").toString();
		bookDetailNewUrl = new StringBuilder(String.valueOf(baseUrl)).append("NewPanda/Book/Detail.aspx?").toString();
		zineDetailUrl = new StringBuilder(String.valueOf(baseUrl)).append("NewPanda/Zine/Detail.aspx?").toString();
		cartoonDetailUrl = new StringBuilder(String.valueOf(baseUrl)).append("NewPanda/Cartoon/Detail.aspx?").toString();
		pandaComment8001Url = new StringBuilder(String.valueOf(baseUrl)).append("service/PandaComment.aspx?qt=8001").toString();
		// The array has a single entry. final fixes only the array reference, so its element can
		// still be replaced at run time.
		adNetworkNames = new String[]{"admob"};
		// ApplicationInit.panda3gServerUrl is the base for the Api.ashx act URLs, thirdLoginUrl
		// and smsHelpUrl. Its value is taken once, here.
		apiAct1015Url = new StringBuilder(String.valueOf(ApplicationInit.panda3gServerUrl)).append("Service/Api.ashx?act=1015").toString();
		apiAct1017Url = new StringBuilder(String.valueOf(ApplicationInit.panda3gServerUrl)).append("Service/Api.ashx?act=1017").toString();
		bulkShopMonthlyUrl = new StringBuilder(String.valueOf(baseUrl)).append("iphone/bulkshopmonthlydetailv5.aspx").toString();
		// This host is fixed text and not derived from baseUrl. softId is appended as decimal
		// text: with softId 7 the string becomes "...softid=7&fwversion=all&version=". The query
		// ends at "version=", so a version value has to be appended to complete it.
		updateCheckUrl = "http://update.example/index.ashx?mt=4&qt=1502&softid=" + softId + "&fwversion=all&version=";
		// This holds the same text as updateCheckUrl but is a separate field, so each must be
		// edited on its own.
		updateCheckUrlBackup = "http://update.example/index.ashx?mt=4&qt=1502&softid=" + softId + "&fwversion=all&version=";
		thirdLoginUrl = new StringBuilder(String.valueOf(ApplicationInit.panda3gServerUrl)).append("ThirdLogin.aspx").toString();
		apiAct1019Url = new StringBuilder(String.valueOf(ApplicationInit.panda3gServerUrl)).append("Service/Api.ashx?act=1019").toString();
		apiAct1020Url = new StringBuilder(String.valueOf(ApplicationInit.panda3gServerUrl)).append("Service/Api.ashx?act=1020").toString();
		apiAct6012Url = new StringBuilder(String.valueOf(ApplicationInit.panda3gServerUrl)).append("Service/Api.ashx?act=6012").toString();
		apiAct6013Url = new StringBuilder(String.valueOf(ApplicationInit.panda3gServerUrl)).append("Service/Api.ashx?act=6013").toString();
		apiAct6014Url = new StringBuilder(String.valueOf(ApplicationInit.panda3gServerUrl)).append("Service/Api.ashx?act=6014").toString();
		apiAct6015Url = new StringBuilder(String.valueOf(ApplicationInit.panda3gServerUrl)).append("Service/Api.ashx?act=6015").toString();
		smsHelpUrl = new StringBuilder(String.valueOf(ApplicationInit.panda3gServerUrl)).append("SMSHelp.aspx").toString();
	}

	/**
	 * The request signing keys (keyHashes), indexed by the "ts" parameter. Declared after the
	 * static block, so keyHashes is already assigned.
	 */
	public static final String[] SIGN_KEYS = keyHashes;

	/** The interface version sent as "ver" (protocolVersion). */
	public static final int version = protocolVersion;
}
