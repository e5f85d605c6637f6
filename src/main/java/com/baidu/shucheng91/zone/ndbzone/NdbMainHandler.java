/*
 * Handles the chapter loader's messages for an NdbChapterNavigator and opens the text reader. Code
 * 10000 stores the chapter count and names, then opens the current chapter. Code 10002 carries a
 * chapter index: it builds the reader Intent from the navigator's fields, starts side loaders when
 * a neighbour's name is not in the current batch, records the read in the download and history
 * databases, and then either reloads the reader in place or starts it and finishes this activity.
 * Codes 10001 and 10003 dismiss the dialog and show a toast.
 */
package com.baidu.shucheng91.zone.ndbzone;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.bookread.ndb.db.DownloadDatabase;
import com.baidu.shucheng91.bookread.ndb.online.loader.ChapterLoader;
import com.baidu.shucheng91.favorite.HistoryDb;
import com.baidu.shucheng91.favorite.model.BookDetail;
import com.baidu.shucheng91.util.CommonUtils;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.android.pandareaderlib.util.file.FileResolver;
import com.nd.android.pandareaderlib.util.file.ResourcePath;
import com.nd.android.pandareaderlib.parser.ndb.NdbAddress;
import com.melmemex.shucheng.bookread.text.TextViewerActivity;
import com.melmemex.zhuishu.R;

final class NdbMainHandler extends ChapterLoader {
	final NdbChapterNavigator navigator;

	NdbMainHandler(NdbChapterNavigator navigator) {
		this.navigator = navigator;
	}

	@Override
	final public void handleMessage(android.os.Message msg) {
		switch (msg.what) {
		case 10000:
			// The count is later compared with index + 1 to mark the final chapter.
			navigator.lastChapterIndex = getChapterCount();
			navigator.chapterNames = getChapterNames();
			openChapter(navigator.chapterIndex,
					navigator.chapterLoader.isChapterReady(navigator.chapterIndex));
			break;

		case 10001:

			if (navigator.activity != null && navigator.activity instanceof BaseActivity) {
				((BaseActivity) navigator.activity).dismissDialog();
			}

			Toast.makeText(navigator.activity, R.string.network_error,
					Toast.LENGTH_SHORT).show();
			break;

		case 10002:
			// This starts true and is cleared below unless the purchase tip replaces the next
			// chapter's name.
			boolean purchaseHint = true;
			int index = (Integer) msg.obj;
			navigator.chapterLoader.getChapterPath(index);
		
			ResourcePath path = FileResolver.resolve(
					navigator.chapterLoader.getChapterPath(index), 0L);
		
			// An existing copy of the chapter file is preferred over the default path.
			String opath = path.exists ? path.existingPath : path.defaultPath;
			Activity activity = navigator.activity;
			Intent intent = new Intent(activity, TextViewerActivity.class);
			// These values are copied from the navigator's incoming Intent, so setIntent must have
			// run.
			intent.putExtra("key_auto_scroll", navigator.intent.getBooleanExtra("key_auto_scroll", false));
			intent.putExtra("key_auto_playbook", navigator.intent.getIntExtra("key_auto_playbook", 0));
			intent.putExtra("absolutePath", opath);
			intent.putExtra("ndb1_online", true);
			intent.putExtra("bookId", navigator.bookId);
			intent.putExtra("magazineId", navigator.magazineId);
			intent.putExtra("magazineName", navigator.magazineName);
			// The delivered index becomes the current chapter before getChapterName reads it.
			intent.putExtra("chapterIndex", navigator.chapterIndex = index);
			intent.putExtra("chapterName", navigator.getChapterName());
			// Names come in batches of 20, so the previous name is at index % 20 - 1. The first
			// chapter of a batch, such as chapter 40, gets no previous name.
			int x = navigator.chapterIndex % 20;
		
			String previousChapter;
			if (x == 0) {
				previousChapter = null;
			} else {
				x--;
		
				if (navigator.chapterNames != null && navigator.chapterNames.size() > x) {
					previousChapter = navigator.chapterNames.get(x);
				} else {
					// If the previous name is not in this batch and an earlier position exists, a
					// PreviousChapterHandler is prepared for it and triggered after 100 ms; the
					// Intent still gets null.
					if (navigator.chapterPosition > 0) {
						ChapterLoader loader = new PreviousChapterHandler(navigator);
						loader.setChapterPosition(navigator.chapterPosition - 1);
						loader.setMagazineName(navigator.magazineName);
						loader.setPrimevalUrl(navigator.intent.getStringExtra("key_primeval_url"));
						loader.prepareLoad(navigator.magazineId, 1);
						loader.sendEmptyMessageDelayed(10004, 100L);
					}
					previousChapter = null;
				}
			}
			intent.putExtra("previous_chapter", previousChapter);
		
			// The next name is at index % 20 + 1; for chapter 19 that is entry 20, past a batch of
			// 20. A NextChapterHandler is prepared only if position + 1 is below chapterTotal.
			x = navigator.chapterIndex % 20 + 1;
			String nextChapter;
			if (navigator.chapterNames != null && navigator.chapterNames.size() > x) {
				nextChapter = navigator.chapterNames.get(x);
			} else {
				if (navigator.chapterPosition >= 0
						&& navigator.chapterPosition + 1 < navigator.chapterTotal) {
					ChapterLoader loader = new NextChapterHandler(navigator);
					loader.setChapterPosition(navigator.chapterPosition + 1);
					loader.setMagazineName(navigator.magazineName);
					loader.setPrimevalUrl(navigator.intent.getStringExtra("key_primeval_url"));
					loader.prepareLoad(navigator.magazineId, 1);
					loader.sendEmptyMessageDelayed(10004, 100L);
				}
				nextChapter = null;
			}
			intent.putExtra("next_chapter", nextChapter);

			// For example, index 9 with a count of 10 marks the last chapter.
			intent.putExtra("isLast", navigator.lastChapterIndex == index + 1);
			intent.putExtra("key_primeval_url", navigator.intent.getStringExtra("key_primeval_url"));
		
			// A saved reading position is passed only for action 0, opentype 0 and a sectOffset
			// that was set.
			if (navigator.actionType == 0
					&& navigator.intent.getIntExtra("opentype", 0) == 0
					&& navigator.sectOffset >= 0) {
				intent.putExtra("location", navigator.location);
				intent.putExtra("sectOffset", navigator.sectOffset);
			}
		
			intent.putExtra("actualOffset", navigator.intent.getIntExtra("actualOffset", 0));
			intent.putExtra("code_des", navigator.chapterLoader.getCodeDes());
			intent.putExtra("code_payment_entity", navigator.chapterLoader.getPaymentEntity());
			intent.putExtra("code_destine_relative_directory", navigator.chapterLoader.getDestineRelativeDirectory());
			intent.putExtra("code_magazine_index_path", navigator.chapterLoader.getMagazineIndexPath());
		
			// On the last chapter with a purchase state that is neither empty nor "0", the
			// purchase tip replaces next_chapter.
			if (navigator.chapterNames != null
					&& !navigator.chapterNames.isEmpty()
					&& navigator.lastChapterIndex == index + 1
					&& !TextUtils.isEmpty(navigator.chapterLoader.getPurchaseState())
					&& !"0".equals(navigator.chapterLoader.getPurchaseState())) {
				intent.putExtra("next_chapter", navigator.activity
						.getString(R.string.purchase_tip));
			} else {
				purchaseHint = false;
			}
		
			intent.putExtra("key_purchase_hint", purchaseHint);
			int jumpState = navigator.chapterLoader.getJumpState();
			intent.putExtra("key_jump_state", jumpState);
		
			// Any database failure is only logged, so the reader still opens.
			try {
				int chapter = navigator.chapterIndex;
		
				if (navigator.bookId != null && chapter >= 0) {
					DownloadDatabase.updateChapter(navigator.activity,
							navigator.bookId, chapter, navigator
									.getChapterName());
				}
		
				// History uses path type 201. Any older entry for the same path is marked deleted
				// before the new one is saved.
				String path2 = NdbAddress.buildPath(
						201, navigator.magazineId,
						navigator.magazineName);
				String chapterName = navigator.getChapterName();
				int position = navigator.chapterPosition;
				// Progress is stored in thousandths: position 3 of 12 gives 0.25, which is saved
				// as 250.
				float progress = position
						/ (float) navigator.chapterTotal;
				HistoryDb h = new HistoryDb();
				h.openDatabase();
				h.markHistoryDeleted(path2);
				BookDetail historyInfo = new BookDetail();
				historyInfo.setPath(path2);
				historyInfo.setLocation(0L);
				historyInfo.setChapterName(chapterName);
				historyInfo.setProgress((int) (1000.0F * progress));
				historyInfo.setTime(System.currentTimeMillis());
				historyInfo.setChapterPosition(position);
				h.saveHistory(historyInfo);
				h.closeDatabase();
			} catch (Throwable e) {
				ErrorLogger.logException(e);
			}
		
			// With jumpState -2 and a TextViewerActivity host, the reader reloads in place and no
			// new activity starts.
			if (jumpState == -2) {
				boolean autoScroll = navigator.intent.getIntExtra(
						"key_auto_playbook", 0) > 0;
		
				if (CommonUtils.isTextViewerActivity(activity)) {
					((TextViewerActivity) navigator.activity)
							.reloadWithIntent(null, intent);
					break;
				}
		
			}
		
			navigator.activity.startActivity(intent);
		
			if (CommonUtils.isActivityAlive(navigator.activity)) {
				navigator.activity.finish();
			}
		
			// -2 enters from the right and -1 from the left. A text_view host animates itself;
			// other hosts use overridePendingTransition.
			if (jumpState == -2) {
		
				if (((BaseActivity) navigator.activity).getPageType() == BaseActivity.PageType.text_view) {
					((TextViewerActivity) navigator.activity)
							.applyPageAnimation(R.anim.in_from_right);
				} else {
					navigator.activity.overridePendingTransition(
							R.anim.in_from_right, R.anim.out_to_left);
				}
			} else if (jumpState == -1) {
		
				if (((BaseActivity) navigator.activity).getPageType() == BaseActivity.PageType.text_view) {
					((TextViewerActivity) navigator.activity)
							.applyPageAnimation(R.anim.in_from_left);
				} else {
					navigator.activity.overridePendingTransition(
							R.anim.in_from_left, R.anim.out_to_right);
				}
		
			}
		
			break;
		case 10003:

			if (navigator.activity != null && navigator.activity instanceof BaseActivity) {
				((BaseActivity) navigator.activity).dismissDialog();
			}

			Toast.makeText(navigator.activity, R.string.network_slow,
					Toast.LENGTH_SHORT).show();
			break;
		default:
			super.handleMessage(msg);
			break;
		}
	};
}
