/*
 * Rewrites the jump dialog's text as it is typed so it always stays within 1 and the page count.
 */
package com.baidu.shucheng91.bookread.pdf.view;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

/**
 * Keeps the page typed into the jump dialog within 1 and the page count.
 */
final class JumpTextWatcher implements TextWatcher {
    final PdfViewActivity activity;

    JumpTextWatcher(PdfViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Empty text is left alone so the field can be cleared.
        if (s.length() == 0 || activity.pageCount <= 0) {
            return;
        }
        String fixed = null;
        try {
            // Parsed as a long so longer input is still compared.
            long page = Long.parseLong(s.toString());
            if (page > activity.pageCount) {
                // Values past the end become the last page, e.g. "300" with 120 pages becomes
                // "120"; "0" becomes "1".
                fixed = Integer.toString(activity.pageCount);
            } else if (page < 1) {
                fixed = "1";
            }
        } catch (NumberFormatException e) {
            // Text that does not parse as a long, such as too many digits, also becomes the last
            // page.
            fixed = Integer.toString(activity.pageCount);
        }
        if (fixed != null) {
            // Replacing the text calls this watcher again, but the new text is in range, so the
            // loop stops there.
            s.replace(0, s.length(), fixed);
            // Puts the cursor at the end of the rewritten number.
            Selection.setSelection(s, s.length());
        }
    }
}
