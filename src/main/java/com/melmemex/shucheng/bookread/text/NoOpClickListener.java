/*
 * Click listener whose onClick does nothing, and it never reads the stored handler reference.
 */
package com.melmemex.shucheng.bookread.text;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener {
    final ReaderMessageHandler host;

    NoOpClickListener(ReaderMessageHandler readerMessageHandler) {
        this.host = readerMessageHandler;
    }

    @Override
    public final void onClick(View v) {
    }
}
