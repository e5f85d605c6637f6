/*
 * Opens a comic in the reader. It parses the name, id and xmlpath from the request URL's
 * &-separated segments into a MagazineInfo with format 2. It may fetch book info, then passes the
 * entity, the chapter or a show-directory flag, and the original request to ReadLauncher.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.os.Bundle;
import android.webkit.WebView;

import com.baidu.shucheng91.bookread.ndb.ReadLauncher;
import com.baidu.shucheng91.bookread.ndb.magazine.MagazineInfo;
import com.baidu.shucheng91.bookread.ndl.NdlBookUtils;
import com.baidu.shucheng91.common.UrlUtils;
import com.baidu.shucheng91.util.NumberUtils;

import java.net.URLDecoder;
import java.util.Locale;

public class ReadComicNdAction extends ReadMetaNdAction {
	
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

		String url = UrlUtils.normalize(request.getUrl());
        // Each segment is tested for name=, then id=, then xmlpath=, and the first match wins. For
        // example, id=42 sets the id to 42.
        String[] infos = url.split("&");
        int len = infos.length;
        MagazineInfo mag = new MagazineInfo();
        for (int ii = 0; ii < len; ii++) {
            if (infos[ii].contains("name=")) {
                // The value is taken after the first 5 characters and URL-decoded with the
                // platform default charset.
                mag.setName(URLDecoder.decode(infos[ii].substring(5)));
            } else if (infos[ii].startsWith("id=")) {
                mag.setId(infos[ii].substring(3));
            } else if (infos[ii].contains("xmlpath=")) {
                mag.setXmlPath(URLDecoder.decode(infos[ii].substring(8)));
            }
        }

        mag.setFormat(2); // 格式标识

        // Book info is fetched only when ndl creation is allowed and the book id is non-empty. The
        // type passed is 11.
        if (createNdl && mag.getBookId() != null && !mag.getBookId().equals("")) {
           	 NdlBookUtils.fetchBookInfoDelayed(mag.getTitle(), mag.getBookId(),
           			 11, request.toString());
		}

        Bundle data = new Bundle();

        String extra = request.getExtra();
        if (NumberUtils.isNumeric(extra)
            && !extra.toLowerCase(Locale.getDefault()).equals("dir")) {
            int chapterIndex = Integer.parseInt(extra);
            extra = Integer
                .toString(chapterIndex);
        } else if (extra != null && extra.toLowerCase(Locale.getDefault()).equals("dir")) {
            data.putBoolean("ndaction_showdir", true);
        }
        // The chapter index is stored whatever the extra is, including null or dir.
        data.putString("ndaction_chapter_index", extra);
        data.putSerializable("magazine", mag);
        data.putString("key_primeval_url", request.toString());

		if(sender != null)
		{
			sender.sendEmptyMessage(3102);
		}

        getActivity();
        new ReadLauncher(getActivity(), data).launch();
	}

}
