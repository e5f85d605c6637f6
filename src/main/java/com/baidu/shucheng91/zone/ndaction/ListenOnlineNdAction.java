package com.baidu.shucheng91.zone.ndaction;

import android.content.Intent;
import android.os.Bundle;

import com.melmemex.shucheng.bookread.text.TextViewerActivity;

/**
 * 在线听书的ndaction
 *
 */
public class ListenOnlineNdAction extends ReadMetaNdAction {

	@Override
	protected final void openBook(ActionRequest request, NdActionHandler sender, boolean createNdl) {
		super.openBook(request, sender, createNdl);

		BookOpener opener = new BookOpener(getActivity(), request, createNdl);
        // In silent mode the request goes straight to TextViewerActivity with the ndl flag.
        if (BookOpener.silent) {
            Intent intent = new Intent(getActivity(), TextViewerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_entity", request);
            bundle.putBoolean("key_create_ndl", createNdl);
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        } else {
        	// Otherwise the book is dispatched only if the saved book opens.
        	if (opener.openSavedBook()) opener.dispatchOpen();
        }    
	}
	
}
