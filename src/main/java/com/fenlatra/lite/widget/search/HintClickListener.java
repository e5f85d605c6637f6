/*
 * Handles taps on the hint area. The hint_search icon reports the hint the flipper is showing, and
 * a tap on any other view calls onHintsClick.
 */
package com.fenlatra.lite.widget.search;

import android.view.View;
import android.view.View.OnClickListener;

import com.melmemex.zhuishu.R;

final class HintClickListener implements OnClickListener {
    final HintFlipper owner;

    HintClickListener(HintFlipper owner) {
        this.owner = owner;
    }

    public void onClick(View view) {
        if (view.getId() == R.id.hint_search) {
            if (owner.listener != null) {
                // text stays null only when there is no flipper. A shown view without a tag gives
                // an empty string, and a tagged view gives its raw hint value.
                String text = null;
                if (owner.flipper != null) {
                    View screenView = owner.flipper.getCurrentView();
                    if (screenView != null) {
                        Object tag = screenView.getTag();
                        text = tag != null ? String.valueOf(tag) : "";
                    } else {
                        text = "";
                    }
                }
                owner.listener.onHintSelected(text);
            }
        } else if (owner.listener != null) {
            owner.listener.onHintsClick();
        }
    }
}
