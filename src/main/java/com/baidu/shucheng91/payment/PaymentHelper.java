/*
 * Builds and sends the signed pay-server requests of the payment flow, parses their XML replies
 * into ResultMessage objects, and turns those results into toasts or alert dialogs.
 * PaymentRequestTask runs requestDownloadInfo on a worker thread and hands the ResultMessage to a
 * PaymentCallback. ZipDownloadTask takes such a message and either downloads and unzips the file
 * or passes its URL back through the same callback. fetchChapterIds queries the chapter-id list
 * and stores it in the shared ChapterIdCache. getChapterIds calls it for type-5 entities. Both
 * request builders sign with a key chosen by a timestamp index that is also sent as the ts
 * parameter.
 */
package com.baidu.shucheng91.payment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.ServerConfig;
import com.baidu.shucheng91.browser.compressfile.ZipCompressFile;
import com.baidu.shucheng91.common.PayItem;
import com.baidu.shucheng91.common.ResultMessage;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.common.UrlUtils;
import com.baidu.shucheng91.config.AppConfig;
import com.baidu.shucheng91.download.DownloadApi;
import com.baidu.shucheng91.download.DownloadData;
import com.baidu.shucheng91.download.DownloadFileNames;
import com.baidu.shucheng91.util.CommonUtils;
import com.baidu.shucheng91.util.TelephonyUtils;
import com.baidu.shucheng91.zone.ndaction.NdAction;
import com.nd.android.pandareaderlib.parser.ndb.NdbUtils;
import com.nd.android.pandareaderlib.util.EncodingUtils;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.android.pandareaderlib.util.XmlUtils;
import com.nd.android.pandareaderlib.util.file.FileResolver;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.dialog.alert.AlertDialogBuilder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class PaymentHelper {

	/**
	 * onResult is called from each task's onPostExecute, while onItemDownloaded is called from
	 * ZipDownloadTask's background work, so it runs off the main thread.
	 */
	public interface PaymentCallback {
		/**
		 * 处理异步任务结果
		 */
		public void onResult(ResultMessage result);

		/**
		 * 处理一个待下载的文件
		 */
		public void onItemDownloaded(String url, String fileName, int type);

	}

	/**
	 * 处理付费对话框显示
	 */
	public static final class PaymentDialogBuilder {
		private Activity activity;
		private int positiveTextId;
		private int cancelTextId;

		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener cancelListener;

		public PaymentDialogBuilder(Activity activity) {
			this.activity = activity;
		}

		/**
		 * The message comes from the first available source: the result's description, else the
		 * first entry of its error list, else the emptyMessage resource; a button is added only if
		 * its listener was set before this call.
		 */
		public final AlertDialogBuilder buildDialog(ResultMessage result, int emptyMessage) {
			AlertDialogBuilder builder = new AlertDialogBuilder(activity);
			builder.setTitle(R.string.hite_humoral);

			if (result != null && !TextUtils.isEmpty(result.getDescription())) {
				builder.setMessage(result.getDescription());
			} else if (result != null && result.getErrorList() != null && result.getErrorList().size() > 0) {
				builder.setMessage(result.getErrorList().get(0));
			} else {
				builder.setMessageRes(emptyMessage);
			}
			if (positiveListener != null) {
				builder.setPositiveButton(positiveTextId, positiveListener);
			}
			if (cancelListener != null) {
				builder.setNegativeButton(cancelTextId, cancelListener);
			}
			return builder;
		}

		public final void setPositiveButton(int textResourceId, DialogInterface.OnClickListener listener) {
			this.positiveTextId = textResourceId;
			this.positiveListener = listener;
		}

		public final void setCancelButton(DialogInterface.OnClickListener listener) {
			// The cancel label is fixed; only the listener varies.
			this.cancelTextId = R.string.common_button_cancel_2;
			this.cancelListener = listener;
		}

	}

	/**
	 * 向服务器请求章节列表信息
	 */
	public static Set<String> getChapterIds(PaymentEntity payEntity) {
		// An empty set, not null, is returned when the entity is null, its type is not 5, or the
		// fetch throws.
		Set<String> chapterIds = new HashSet<String>();
		if (payEntity != null && payEntity.getType() == 5) {
			try {
				// Passing true makes fetchChapterIds skip its stored-set branch and query the
				// server.
				chapterIds.addAll(fetchChapterIds(payEntity.getBookId(), payEntity.getBookType(), true));
			} catch (Exception e) {
				ErrorLogger.printDebug(e);
			}
		}
		return chapterIds;
	}

	/**
	 * 显示单条消息到屏幕
	 */
	public static void showMessage(ResultMessage result) {
		if (result != null) {
			// The text takes the form description, then ':' and each non-empty error followed by
			// ';', e.g. description "Failed" with errors "a" and "" gives "Failed:a;".
			StringBuilder hintBuilder = new StringBuilder(TextUtils.isEmpty(result.getDescription()) ? "" : result.getDescription());
			List<String> errorList = result.getErrorList();
			if (errorList != null && !errorList.isEmpty()) {
				hintBuilder.append(":");
				for (String error : errorList) {
					if (!TextUtils.isEmpty(error)) {
						hintBuilder.append(error).append(";");
					}
				}
			}
			// Only when there is neither a description nor any error entry is a fixed resource
			// chosen by result code: -13 data format, -11 network, anything else download failure.
			if (TextUtils.isEmpty(hintBuilder)) {
				int hintResId = R.string.download_fail;
				switch (result.getCode()) {
				case -13:
					hintResId = R.string.hint_data_format_error;
					break;
				case -11:
					hintResId = R.string.network_error;
					break;
				default:
					break;
				}
				ToastUtil.showToast(hintResId);
			} else {
				ToastUtil.showToastText(hintBuilder.toString());
			}
		}
	}

	/**
	 * 向服务器请求章节id表
	 * 
	 * @param bookID
	 *            书籍ID
	 */
	public static Set<String> fetchChapterIds(String bookID, int bookType, boolean cache) {
		Set<String> result;
		// The stored set is returned only when cache is false and an entry exists; every other
		// call goes to the server, so getChapterIds, which passes true, refetches each time.
		if (!cache && ChapterIdCache.hasChapterIds(bookID)) {
			result = ChapterIdCache.getChapterIds(bookID);
		} else {
			result = new HashSet<String>();
			// Offline, an empty set is returned and nothing is cached.
			int access = DownloadFileNames.isNetworkAvailable() ? 1 : 0;
			if (access == 1) {
				int _ts = CommonUtils.getTimestampIndex();
				String sign = ServerConfig.SIGN_KEYS[_ts];
				String mobilekey = NdbUtils.getMobileKey(ApplicationInit.appContext);
				String imsi = TelephonyUtils.getImsi();
				// The signature covers book id, mobile key, IMSI, timestamp index and the key at
				// that index, in that order; the same index is sent as ts, so the two must stay in
				// step.
				String _sign = a.a.a.a.b.a_2.a(bookID + mobilekey + imsi + _ts + sign);
				String host = null;
				// host is null here, so the base URL is always ServerConfig.novelPayUrl.
				StringBuffer sb = new StringBuffer(TextUtils.isEmpty(host) ? ServerConfig.novelPayUrl : host);
				UrlUtils.appendParam(sb, "mt", "4");
				UrlUtils.appendParam(sb, "qt", "1006");
				UrlUtils.appendParam(sb, "ts", _ts + "");
				UrlUtils.appendParam(sb, "sign", _sign);
				UrlUtils.appendParam(sb, "bookid", bookID);
				UrlUtils.appendParam(sb, "mobilekey", mobilekey);
				UrlUtils.appendParam(sb, "imsi", imsi);
				UrlUtils.appendParam(sb, "sessionid", "");
				UrlUtils.appendParam(sb, "ver", ServerConfig.version + "");
				// restype is sent only for a known book type; -1 is logged and the parameter left
				// out.
				if(bookType != -1)
					UrlUtils.appendParam(sb, "restype", bookType + "");
				else
					ErrorLogger.error("unkonw bookType!!!");	

				String url = sb.toString();
				InputStream input = DownloadFileNames.getInstance(DownloadApi.RequestMethod.get).getInputStream(url);
				// A null stream leaves the set empty and uncached.
				if (input != null) {
					try {
						XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
						XmlPullParser xpp = factory.newPullParser();
						xpp.setInput(input, "UTF-8");

						int eventType = xpp.getEventType();
						String code = "0";
						// Parsing stops at the end of the document or as soon as a code element
						// reads anything but "0"; chapter ids seen before such a code are kept,
						// later ones are not.
						while (eventType != XmlPullParser.END_DOCUMENT && code.equals("0")) {
							String tagName = xpp.getName();
							switch (eventType) {
							case XmlPullParser.START_TAG:
								if ("code".equalsIgnoreCase(tagName)) {
									code = xpp.nextText().trim();
									ErrorLogger.debug("code: " + code);
								} else if ("chapterid".equalsIgnoreCase(tagName)) {
									String chapterID = xpp.nextText().trim();
									ErrorLogger.debug("chapterID: " + chapterID);
									result.add(chapterID);
								}
								break;
							default:
								break;

							}
							eventType = xpp.next();
						}
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Stored even after a parse exception, so a partial list can end up cached.
					ChapterIdCache.putChapterIds(bookID, result);
				}
			}
		}

		return result;
	}

	/**
	 * 请求下载信息
	 */
	public static ResultMessage requestDownloadInfo(String url) {
		// -90 stays the result when the document or its root is missing or empty; an empty url
		// gives -20 and any thrown exception -12.
		ResultMessage message = new ResultMessage(-90);
		if (!TextUtils.isEmpty(url)) {
			try {
				Document doc = DownloadFileNames.getInstance(DownloadApi.RequestMethod.get).getDocument(url);
				if (doc != null) {
					// 输出请求返回值
					if (AppConfig.getInstance().isInitialized()) {
						String xml = XmlUtils.toXmlString(doc);
						ErrorLogger.debug(xml);
					}
					// 解析返回值
					Element root = doc.getDocumentElement();
					if (root != null && root.hasChildNodes()) {
						String code = XmlUtils.getChildText(root, "resultState/code");
						if ("0".equals(code)) { // 请求成功
							String downloadUrl = XmlUtils.getChildText(root, "data/item/downloadUrl");
							if (!TextUtils.isEmpty(downloadUrl)) {
								// Code 5 marks a usable download URL; if code is "0" but
								// downloadUrl is empty, the message keeps -90 yet still gets type
								// and returnmsg.
								message = new ResultMessage(5);

								int getIndex = downloadUrl.lastIndexOf("/");
								int nameEnd = downloadUrl.lastIndexOf(".");
								if (getIndex > 0 && nameEnd > getIndex) {
									String fileName = EncodingUtils.urlEncode(downloadUrl.substring(getIndex + 1, nameEnd), "utf-8");
									fileName = fileName.replace("+", "%20");
									StringBuilder urlBuilder = new StringBuilder(downloadUrl.substring(0, getIndex + 1));
									urlBuilder.append(fileName).append(downloadUrl.substring(nameEnd));
									downloadUrl = urlBuilder.toString();
								}
								message.setDownloadUrl(downloadUrl);
							}
							int type = DownloadData.parseType(XmlUtils.getChildText(root, "data/item/type"));
							message.setType(type);
							final String returnMessage = XmlUtils.getChildText(root, "data/item/returnmsg");
							message.setReturnMessage(returnMessage);
						} else if ("10".equals(code)) { // 需缴费
							// Code 10 means payment is required; the pay options are parsed
							// separately.
							message = parseResultMessage(root, code);
						} else {
							String description = XmlUtils.getChildText(root, "resultState/description");
							// Any other code keeps the server's code and description and collects
							// the text of each resultState/errorList/error element.
							message = new ResultMessage(code, description);

							Element messageEl = XmlUtils.getElement(root, "resultState/errorList");
							if (messageEl != null) {
								List<Element> items = XmlUtils.getElements(messageEl, "error");
								if (items != null && !items.isEmpty()) {
									for (Element el : items) {
										message.addError(XmlUtils.getText(el));
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				message = new ResultMessage(-12);

				ErrorLogger.printError(e);
			}
		} else {
			message = new ResultMessage(-20);
		}

		return message;
	}

	/**
	 * Builds a -12 message carrying the server code; pay details are filled in only when data has
	 * iserror exactly "1", and then only from the first data/item. Each payitem's src, href,
	 * title, islastpay and acttype attributes become one PayItem; islastpay counts as true only
	 * for "1", and an acttype that is not an integer is logged and taken as 0.
	 */
	private static ResultMessage parseResultMessage(Element root, String code) {
		ResultMessage message;
		message = new ResultMessage(-12);
		message.setResultCode(code);
		Element data = XmlUtils.getElement(root, "data");
		if (data != null) {
			String iserror = data.getAttribute("iserror");
			if (!TextUtils.isEmpty(iserror) && TextUtils.isDigitsOnly(iserror) && "1".equals(iserror)) {
				List<Element> items = XmlUtils.getElements(root, "data/item");
				if (items != null && items.size() > 0) {
					Element itemEl = items.get(0);
					if (itemEl != null) {
						message.setHeadTitle(XmlUtils.getChildText(itemEl, "headtitle"));
						message.setTopTip(XmlUtils.getChildText(itemEl, "toptip"));
						message.setBottomTip(XmlUtils.getChildText(itemEl, "bottomtip"));
						ArrayList<PayItem> payItems = new ArrayList<PayItem>();
						List<Element> payitems = XmlUtils.getElements(itemEl, "paylist/payitem");
						if (payitems != null && payitems.size() > 0) {
							for (Element payitem : payitems) {
								if (payitem != null) {
									String img = payitem.getAttribute("src");
									String payUrl = payitem.getAttribute("href");
									String chargeType = payitem.getAttribute("title");
									String last = payitem.getAttribute("islastpay");
									String acttype = payitem.getAttribute("acttype");
									int acttypeI = 0;
									try {
										acttypeI = Integer.parseInt(acttype);
									} catch (Exception e) {
										ErrorLogger.printError(e);
									}
									PayItem payItem = new PayItem(img, chargeType, payUrl, "1".equals(last), acttypeI);
									payItems.add(payItem);
								}
							}
						}
						message.setPayItems(payItems);
					}
				}
			}
		}
		return message;
	}

	public static final class PaymentRequestTask extends AsyncTask<PaymentEntity, Void, ResultMessage> {

		private PaymentCallback callback;

		/**
		 * Package-private, so tasks are created only inside the payment package (PaymentHandler).
		 */
		PaymentRequestTask(PaymentCallback callback) {
			this.callback = callback;
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected final ResultMessage doInBackground(PaymentEntity... arg0) {
			// With no entities the result is -20; with several, each is requested in turn and only
			// the last result is returned.
			ResultMessage result = new ResultMessage(-20);
			if (arg0 != null && arg0.length > 0) {
				for (PaymentEntity entity : arg0) {
					String url = entity.getUrl();
					int payType = entity.getPayMode();
					// Pay mode 1 uses the entity's URL unchanged; other modes build a signed
					// qt=1001 request.
					if (payType != 1) {
						String host = entity.getUrl();
						String objId = entity.getItemId();
						// If the entity URL parses as an action request, its book_pay_url
						// parameter becomes the host and its book_itemid fills in a missing item
						// id; otherwise the entity URL itself is the host, with novelPayUrl used
						// when it is empty.
						NdAction.ActionRequest actionRequest = NdAction.ActionRequest.of(host);
						if (actionRequest != null) {
							host = actionRequest.getParameter("book_pay_url");
							if (TextUtils.isEmpty(objId))
								objId = actionRequest.getParameter("book_itemid");
						}

						int _ts = CommonUtils.getTimestampIndex();
						String sign = ServerConfig.SIGN_KEYS[_ts];
						String mobilekey = NdbUtils.getMobileKey(ApplicationInit.appContext);
						String imsi = TelephonyUtils.getImsi();
						String _sign = a.a.a.a.b.a_2.a(objId + mobilekey + imsi + _ts + sign);
						host = TextUtils.isEmpty(host) ? ServerConfig.novelPayUrl : host;
						StringBuffer sb = new StringBuffer(host);
						UrlUtils.appendParam(sb, "mt", "4");
						UrlUtils.appendParam(sb, "qt", "1001");
						UrlUtils.appendParam(sb, "ts", _ts + "");
						UrlUtils.appendParam(sb, "sign", _sign);
						UrlUtils.appendParam(sb, "itemid", objId);
						UrlUtils.appendParam(sb, "mobilekey", mobilekey);
						UrlUtils.appendParam(sb, "imsi", imsi);
						UrlUtils.appendParam(sb, "sessionid", "");
						UrlUtils.appendParam(sb, "ver", ServerConfig.version + "");

						url = sb.toString();
						// showmessage=no is added only when CommonUtils.shouldHideMessage returns
						// true.
						if(CommonUtils.shouldHideMessage()){
							url = UrlUtils.addParam(url, "showmessage", "no");
						}

					}
					ErrorLogger.info(url);
					result = requestDownloadInfo(url);
				}
			}

			return result;
		}

		@Override
		protected final void onPostExecute(ResultMessage result) {
			super.onPostExecute(result);
			if (callback != null) {
				callback.onResult(result);
			}
		}

	}

	/**
	 * 下载并解压zip文件, 到/download文件夹下，标题命名
	 */
	public static final class ZipDownloadTask extends AsyncTask<ResultMessage, Void, ResultMessage> {

		private String title;
		private int payType;
		private String zipPath, unzipDir;
		private PaymentEntity entity;
		private PaymentCallback callback;

		ZipDownloadTask(PaymentEntity entity, String unzipDir, PaymentCallback callback) {
			this.entity = entity;
			this.unzipDir = unzipDir;
			this.callback = callback;
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			// These fields are set here, on the main thread, before doInBackground reads them; an
			// empty unzipDir falls back to "download/".
			unzipDir = TextUtils.isEmpty(unzipDir) ? "download/" : unzipDir;
			title = entity.getTitle();
			payType = entity.getType();

			String tempPath = FileResolver.getDirectoryPath("temp/");
			// Each task gets its own temp zip named by the current time in milliseconds.
			zipPath = tempPath + System.currentTimeMillis() + ".zip";

		}

		@Override
		protected final ResultMessage doInBackground(ResultMessage... arg0) {
			ResultMessage result = new ResultMessage(-90);
			if (arg0 != null && arg0.length > 0) {
				for (ResultMessage message : arg0) {
					// Only messages with code 0 or 5 are acted on; others leave the result at -90.
					if (message.getCode() == 0
							|| message.getCode() == 5) {
						String downloadUrl = message.getDownloadUrl();

						// The branch follows the entity's type, not the message's: type 6
						// downloads and unzips into unzipDir under the title, and any other type
						// passes the URL to onItemDownloaded and leaves the result at -90.
						switch (payType) {
						case 6:
							// download
							ResultMessage downloadResult = DownloadFileNames.getInstance(DownloadApi.RequestMethod.get)
									.downloadFile(downloadUrl, zipPath);
							if (downloadResult != null && downloadResult.getCode() == 0) {
								// 下载成功，解压
								result = ZipCompressFile.unzip(zipPath, unzipDir, title);
								// The temp zip is deleted only after a successful unzip; otherwise
								// it stays in temp/.
								if (result.getCode() == 0) {
									// 删除文件
									File file = new File(zipPath);
									if (file.exists()) {
										file.delete();
									}
								}
							} else {
								// -9 marks a download that returned null or a non-zero code.
								result = new ResultMessage(-9);
							}
							break;
						default:
							if (callback != null) {
								callback.onItemDownloaded(downloadUrl, title, payType);
							}
							break;
						}
					}
				}
			}
			return result;
		}

		@Override
		protected final void onPostExecute(ResultMessage result) {
			super.onPostExecute(result);
			if (callback != null) {
				callback.onResult(result);
			}
		}
	}

}
