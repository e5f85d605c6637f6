/*
 * Opens a magazine in the reader. It builds a format-3 entity from the normalized request URL and
 * may fetch its book info. It then passes the entity, the chapter or the showdir flag, and the
 * original request to ReadLauncher, and it stops when the shelf check fails.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.os.Bundle;
import android.webkit.WebView;

import com.baidu.shucheng91.bookread.ndb.ReadLauncher;
import com.baidu.shucheng91.bookread.ndb.magazine.MagazineInfo;
import com.baidu.shucheng91.bookread.ndl.NdlBookUtils;
import com.baidu.shucheng91.common.BookEntityFactory;
import com.baidu.shucheng91.common.UrlUtils;
import com.baidu.shucheng91.util.NumberUtils;

import java.util.Locale;

public class ReadMagNdAction extends ReadMetaNdAction {
	
	@Override
	public final int handle(WebView webview, ActionRequest request, NdActionHandler sender) {
		return super.handle(webview, request, sender);
	}

	@Override
	protected final void openBook(ActionRequest request, NdActionHandler sender, boolean createNdl) {
		super.openBook(request, sender, createNdl);

		if (!com.baidu.shucheng91.util.CommonUtils.checkShelfAvailable()) {
			return;
		}

		MagazineInfo info = BookEntityFactory.createMagazine(UrlUtils.normalize(request.getUrl()));
		info.setFormat(3); // 格式标识

        // Book info is fetched only for ndl-creating requests that have a non-empty book id. The
        // type passed is 6.
        if (createNdl && info.getBookId() != null && !info.getBookId().equals("")) {
           	 NdlBookUtils.fetchBookInfoDelayed(info.getName(), info.getBookId(),
           			 6, request.toString());
		}

		Bundle data = new Bundle();
		data.putSerializable("magazine", info);

		String extra = request.getExtra();
		// dir is tested first, so it sets showdir and is stored unchanged as the chapter index.
		if (extra != null && extra.toLowerCase(Locale.getDefault()).equals("dir")) {
			data.putBoolean("showdir", true);
		} else if (NumberUtils.isNumeric(extra)) {
			int iChapter = Integer.parseInt(extra);
			// If the numeric check accepts a negative such as -3, it is clamped to 0.
			if (iChapter < 0) {
				iChapter = 0;
			}
			extra = String.valueOf(iChapter);
		}
		
		data.putString("key_primeval_url", request.toString());

		data.putString("ndaction_chapter_index", extra);
		// A state-1 request replaces the chapter with its favorite action's chapter and marks open
		// type 1.
		if (request.getState() == 1) {
			data.putString("ndaction_chapter_index", Integer.toString(request.getFavoriteAction().getChapterIndex()));
	        data.putInt("opentype", 1);
	    }
		
		if (sender != null) {
			sender.sendEmptyMessage(3102);
		}

		getActivity();
		new ReadLauncher(getActivity(), data).launch();
	}
	
}
