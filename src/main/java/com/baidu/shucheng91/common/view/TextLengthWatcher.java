/*
 * TextWatcher that acts only in afterTextChanged, trimming the Editable in place.
 */
package com.baidu.shucheng91.common.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/** Keeps an input at most maxLength characters by cutting what is typed beyond it. */
public class TextLengthWatcher implements TextWatcher {

    private final EditText editText;
    private final int maxLength;

    public TextLengthWatcher(EditText editText, int maxLength) {
        this.editText = editText;
        this.maxLength = maxLength;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s != null && s.length() > maxLength) {
            // The tail is deleted, so text pasted in the middle pushes the end past the limit and
            // the end is cut. The delete calls afterTextChanged again, but the length then equals
            // maxLength and nothing more happens.
            s.delete(maxLength, s.length());
            if (editText != null) {
                // Moves the caret to the end, since its old position may lie past the new length.
                editText.setSelection(s.length());
            }
        }
    }
}
