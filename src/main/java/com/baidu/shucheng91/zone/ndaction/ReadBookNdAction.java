/*
 * Opens a book request in the reader. openBook is called by ReadMetaNdAction's final handle and
 * stops when the shelf check fails. It builds a magazine entity from the normalized request URL
 * and puts it into a Bundle, with the chapter, offset and open type to start at. That Bundle goes
 * to ReadLauncher.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.os.Bundle;

import com.baidu.shucheng91.bookread.ndb.ReadLauncher;
import com.baidu.shucheng91.bookread.ndb.magazine.MagazineInfo;
import com.baidu.shucheng91.bookread.ndl.NdlBookUtils;
import com.baidu.shucheng91.common.BookEntityFactory;
import com.baidu.shucheng91.common.UrlUtils;
import com.baidu.shucheng91.util.NumberUtils;

import java.util.Locale;

public class ReadBookNdAction extends ReadMetaNdAction {
	
	@Override
	protected final void openBook(ActionRequest request, NdActionHandler sender, boolean createNdl) {
		super.openBook(request, sender, createNdl);
		
        if (!com.baidu.shucheng91.util.CommonUtils.checkShelfAvailable())
        {
        	return;
        }

        MagazineInfo info = BookEntityFactory.createMagazine(UrlUtils.normalize(request.getUrl()));   
        info.setXmlPath(UrlUtils.normalize(request.getUrl()));
        info.setFormat(1); // 格式标识
		
        // Book info is fetched only when ndl creation is allowed, no book file is set, and the
        // book id is non-empty.
        if (createNdl && bookFile == null)
        {
         	if(info.getBookId() != null && !info.getBookId().equals("")){       		 
        		NdlBookUtils.fetchBookInfoDelayed(info.getName(), info.getBookId(),
        				info.getBookType(), request.toString());
        	}
        }

        Bundle data = new Bundle();
        data.putSerializable("magazine", info);

        String extra = request.getExtra();
        if (NumberUtils.isNumeric(extra)
            && !extra.toLowerCase(Locale.getDefault()).equals("dir"))
        {
            // Parsing and reformatting keeps the canonical form, so 007 becomes 7 if it passes the
            // numeric check.
            int chapterIndex = Integer.parseInt(extra);
            data.putString("ndaction_chapter_index", Integer.toString(chapterIndex));
        }
        
		data.putString("key_primeval_url", request.toString());
        // A saved position of the matching state replaces the chapter taken from the extra and
        // adds an offset and an open type.
        if (request.getState()==0 && request.getFavoriteItem()!=null) {
            data.putInt("actualOffset", request.getFavoriteItem().getOffset());
        	data.putString("ndaction_chapter_index", Integer.toString(request.getFavoriteItem().getChapterIndex()));
            data.putInt("opentype", 0);
        }
        if (request.getState()==2) {
        	// The cast narrows the tag offset to int.
        	data.putInt("actualOffset", (int)request.getFavoriteTag().getOffset());
        	data.putString("ndaction_chapter_index", Integer.toString(request.getFavoriteTag().getChapterIndex()));
        	data.putInt("opentype", 2);
        }
        if (request.getState()==1) {
        	data.putInt("actualOffset", request.getFavoriteAction().getOffset());
        	data.putString("ndaction_chapter_index", Integer.toString(request.getFavoriteAction().getChapterIndex()));
        	data.putInt("opentype", 1);
        }
        // The request's result is passed on as executeType, whatever the state.
        data.putInt("executeType", request.getResult());

		if(sender != null)
		{
			// The sender gets 3102 before the reader launches.
			sender.sendEmptyMessage(3102);
		}
		
        getActivity();
        new ReadLauncher(getActivity(), data).launch();
    }
	
}
