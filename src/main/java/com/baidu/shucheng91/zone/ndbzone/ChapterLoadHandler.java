/*
 * Handles the loader's messages for a ChapterLauncher and turns a loaded chapter into a
 * TextViewerActivity launch. Message 10000 stores the catalogue counts and names in the launcher
 * and calls openChapter. Message 10002 carries the chapter index and builds the viewer intent from
 * the launcher's fields. Messages 10001 and 10003 show a network toast and close the dialog. A
 * Bundle "executeType" of 1 suppresses the toasts and skips opening the viewer. When a
 * neighbouring chapter's name is outside the current group of 20, the group before or after is
 * prefetched with a separate loader.
 */
package com.baidu.shucheng91.zone.ndbzone;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.bookread.ndb.online.loader.ChapterLoader;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.download.DownloadFileNames;
import com.nd.android.pandareaderlib.util.file.FileResolver;
import com.nd.android.pandareaderlib.util.file.ResourcePath;
import com.melmemex.shucheng.bookread.text.TextViewerActivity;
import com.melmemex.zhuishu.R;

import java.util.List;

final class ChapterLoadHandler extends ChapterLoader {

	final ChapterLauncher controller;

	ChapterLoadHandler(ChapterLauncher controller) {
		super();
		this.controller = controller;
	}

	@Override
	public final void handleMessage(final Message message) {
		switch (message.what) {
		case 10000:
			handleMagazineLoadSucceeded();
			break;
		case 10001:
			if (controller.bundle == null
					|| controller.bundle.getInt("executeType", 0) != 1) {
				ToastUtil.show(DownloadFileNames.isNetworkAvailable() ? R.string.network_error : R.string.common_message_netConnectFail);
			}
			if (controller.sourceActivity != null
					&& controller.sourceActivity instanceof BaseActivity) {
				((BaseActivity) controller.sourceActivity).dismissDialog();
			}
			break;
		case 10003:
			if (controller.bundle == null
					|| controller.bundle.getInt("executeType", 0) != 1) {
				ToastUtil.show(DownloadFileNames.isNetworkAvailable() ? R.string.network_slow : R.string.common_message_netConnectFail);
			}
			if (controller.sourceActivity != null
					&& controller.sourceActivity instanceof BaseActivity) {
				((BaseActivity) controller.sourceActivity).dismissDialog();
			}
			break;

		case 10002:
			if (controller.bundle != null
					&& controller.bundle.getInt("executeType", 0) == 1) {
				break;
			}
			// message.obj must be an Integer chapter index; unboxing fails if it is null.
			int readstate = (Integer) message.obj;

			controller.chapterHandler.getChapterPath(readstate);
			String filePath;
			ResourcePath rsp = FileResolver.resolve(
					controller.chapterHandler.getChapterPath(readstate), 0L);
			// Uses the existing file path when the chapter file is present; otherwise it uses the
			// default path.
			if (rsp.exists) {
				filePath = rsp.existingPath;
			} else {
				filePath = rsp.defaultPath;
			}
			Context context = controller.sourceActivity.getBaseContext();
			Intent intent = new Intent(context, TextViewerActivity.class);

			intent.putExtra("absolutePath", filePath);
			intent.putExtra("ndb1_online", true);
			intent.putExtra("bookId", controller.bookId);
			intent.putExtra("magazineId", controller.magazineId);
			intent.putExtra("magazineName", controller.magazineName);
			
			// For sourceType 0, the position is sent only if a section or actual offset is known,
			// and a negative actualOffset falls back to the Bundle's "actualOffset". For
			// sourceType 1, the position is sent only when the requested chapter is the one
			// opened.
			if(controller.sourceType == 0 ) {
				if( controller.sectionOffset>=0 || controller.actualOffset >= 0 ) {
					intent.putExtra("location", controller.location);
					intent.putExtra("sectOffset", controller.sectionOffset);
					if(controller.actualOffset < 0) {
						intent.putExtra("actualOffset", controller.bundle.getInt("actualOffset", 0));
					} else {
						intent.putExtra("actualOffset", controller.actualOffset);
					}
				}
			} else if(controller.sourceType == 1 && controller.currentChapter == readstate ) {
				intent.putExtra("location", controller.location);
				intent.putExtra("sectOffset", controller.sectionOffset);
			}
			
			controller.currentChapter = readstate;
			intent.putExtra("chapterIndex",
					readstate);
			
			// chapterNames 按 20 章一组，用余数取当前组内的章节名
			int index = controller.currentChapter % 20;			
			String temp = ( controller.chapterNames != null && controller.chapterNames.size()>index ) ?
					controller.chapterNames.get(index) : null;
			intent.putExtra("chapterName", temp);

			// For chapter 45 this reads name index 4. For chapter 40 the remainder is 0, so the
			// previous name is null; index is then -1 and no prefetch runs.
			index = controller.currentChapter % 20 - 1;
			temp = (controller.currentChapter % 20 == 0) ?
				null : ( controller.chapterNames != null && controller.chapterNames.size()>index ) ?
					controller.chapterNames.get(index) : null;
			if(temp == null ) {				
				index = controller.currentChapter % 20 - 1;
				// Prefetches group chapterIndex-1 only when the name is missing inside the group
				// and a previous group exists.
				if( index >= 0 && controller.chapterIndex > 0 ) {
					ChapterLoader handler = new PreviousChapterPrefetchHandler(
							controller);
					handler.setChapterPage(controller.chapterIndex - 1);
					handler.setMagazineName(controller.magazineName);
					handler.setPrimevalUrl(controller.bundle
							.getString("key_primeval_url"));
					handler.prefetchMagazine(controller.magazineId,
							1);
					handler.sendEmptyMessageDelayed(
							10004, 100);
				}
			}
			intent.putExtra("previous_chapter", temp);

			// For chapter 59 this is index 20, past a 20-name list, so the name is null. Group
			// chapterIndex+1 is prefetched if it is below chapterCount.
			index = controller.currentChapter % 20 + 1;
			temp = ( controller.chapterNames != null && controller.chapterNames.size()>index ) ?
					controller.chapterNames.get(index) : null; 
			if( temp == null ) {
				if( controller.chapterIndex>=0 && controller.chapterIndex+1<controller.chapterCount ) {
					ChapterLoader handler = new NextChapterPrefetchHandler(
							controller);
					handler.setChapterPage(controller.chapterIndex + 1);
					handler.setMagazineName(controller.magazineName);
					handler.setPrimevalUrl(controller.bundle
							.getString("key_primeval_url"));
					handler.prefetchMagazine(controller.magazineId,
							1);
					handler.sendEmptyMessageDelayed(
							10004, 100);
				}
			}
			intent.putExtra("next_chapter", temp);

			// With a chapter count of 50, only readstate 49 is flagged as last.
			intent.putExtra("isLast",
					controller.lastChapterIndex == readstate + 1);
			intent.putExtra(
					"key_primeval_url",
					controller.bundle
							.getString("key_primeval_url"));
			String bookRelativeDir = controller.chapterHandler.getCodeDes();
			intent.putExtra("code_des", bookRelativeDir);
			intent.putExtra("code_payment_entity",
					controller.chapterHandler.getPaymentEntity());

			intent.putExtra("code_destine_relative_directory",
					controller.chapterHandler.getDestineRelativeDirectory());

			intent.putExtra(
					"code_magazine_index_path",
					controller.chapterHandler.getMagazineIndexPath());
			intent.putExtra(
					"key_auto_scroll",
					controller.bundle.getBoolean(
							"key_auto_scroll", false));
			intent.putExtra("key_auto_playbook", controller.bundle.getInt("key_auto_playbook", 0));
			intent.putExtra("key_auto_playbook_from_bookshop", controller.bundle.getInt("key_auto_playbook_from_bookshop", 0));
			
			boolean isTempFlag = true;
			
			// A purchase hint appears only on the last chapter with a non-empty name list and a
			// price that is neither empty nor "0". In that case next_chapter is replaced by the
			// purchase tip text.
			if (controller.chapterNames == null || controller.chapterNames.isEmpty() || controller.lastChapterIndex != (readstate + 1) 
					|| TextUtils.isEmpty(controller.chapterHandler.getPrice()) || "0".equals(controller.chapterHandler.getPrice())) {
				isTempFlag = false;
			} else {
				intent.putExtra("next_chapter", controller.sourceActivity.getBaseContext().getString(R.string.purchase_tip));
			}
			intent.putExtra("key_purchase_hint", isTempFlag);

			controller.sourceActivity.startActivity(intent);
			// A NdbType1OnlineActivity source is closed once the viewer has started.
			if (controller.sourceActivity != null
					&& controller.sourceActivity instanceof NdbType1OnlineActivity) {
				controller.sourceActivity.finish();
			}
			controller.sourceActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			
			if (ChapterLauncher.pendingFinishActivity != null) {
				// 延迟结束上一界面
				PendingActivityFinisher handler = new PendingActivityFinisher(
						controller);
				handler.sendEmptyMessageDelayed(0, 1000);
			}
			if (controller.sourceActivity instanceof BaseActivity) {
				((BaseActivity) controller.sourceActivity).dismissDialog();
			}
			break;
		default:
			super.handleMessage(message);
			break;
		}
	}

	/**
	 * The loader's chapter and page counts are copied into the launcher before openChapter runs,
	 * because the 10002 branch reads them.
	 */
	private void handleMagazineLoadSucceeded() {
		controller.lastChapterIndex = getChapterCount();
		// The catalogue comes in groups of 20 chapters: chapterIndex is the group of the chapter
		// to open and chapterCount the number of groups, which the neighbour prefetch uses.
		controller.chapterCount = getPageCount();
		// Negative chapters clamp to group 0. For example, chapter 45 gives group 2.
		controller.chapterIndex = Math.max(0, controller.currentChapter) / 20;
		List<String> dataList = getChapterNames();
		controller.chapterNames = dataList;
		boolean result = controller.chapterHandler.isChapterAvailable(controller.currentChapter);
		openChapter(controller.currentChapter, result);
	}
}
