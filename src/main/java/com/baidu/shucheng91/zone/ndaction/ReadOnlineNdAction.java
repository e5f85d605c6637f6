package com.baidu.shucheng91.zone.ndaction;

import android.content.Intent;
import android.os.Bundle;

import com.baidu.shucheng91.zone.novelzone.OnlineChapterOpener;

import com.melmemex.shucheng.bookread.text.TextViewerActivity;

/**
 * 阅读在线书的ndaction
 *
 */
public class ReadOnlineNdAction extends ReadMetaNdAction {
	
	@Override
	protected final void openBook(ActionRequest request, NdActionHandler sender, boolean createNdl) {
		super.openBook(request, sender, createNdl);

		BookOpener opener = new BookOpener(getActivity(), request, createNdl);
        // In silent mode the request goes to TextViewerActivity with the ndl flag, once the
        // chapter it names has been fetched.
        if (BookOpener.silent) {
            Intent intent = new Intent(getActivity(), TextViewerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_entity", request);
            bundle.putBoolean("key_create_ndl", createNdl);
            intent.putExtras(bundle);
            // The chapter is fetched first; the reader then opens on its file (OnlineChapterOpener).
            new OnlineChapterOpener(getActivity(), request, intent).start();
        } else {
        	// Otherwise the book is dispatched only if the saved book opens.
        	if (opener.openSavedBook()) opener.dispatchOpen();
        }    
	}
	
}
