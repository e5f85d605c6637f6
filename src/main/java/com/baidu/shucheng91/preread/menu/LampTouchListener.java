/*
 * Lets the user pull the lamp button downward. A press records the touch point and the current
 * height. A move below that point stretches the lamp, up to a fixed cap. Any other action restores
 * the height and, if a callback is set, reports tab 10 and then dismisses the menu through the
 * space click listener. All drag state lives in the menu's lamp fields, so this listener holds
 * none of its own.
 */
package com.baidu.shucheng91.preread.menu;

import android.view.MotionEvent;
import android.view.View;

final class LampTouchListener implements View.OnTouchListener {
    final PreReadMenuView menu;

    LampTouchListener(PreReadMenuView preReadMenuView) {
        menu = preReadMenuView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v != menu.lampButton) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                menu.lampTouchY = event.getY();
                menu.lampHeight = menu.lampButton.getHeight();
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                // Only downward drags grow the lamp. For example, with a height of 60, a press at
                // y 20 and a move to y 70, the new height is 70 + 60 - 20 = 110, capped at
                // MAX_LAMP_HEIGHT; upward moves leave the height as it is.
                if (y > menu.lampTouchY) {
                    if (menu.lampLayoutParams == null) {
                        menu.lampLayoutParams = menu.lampButton.getLayoutParams();
                    }
                    menu.lampLayoutParams.height = (int) (y + menu.lampHeight - menu.lampTouchY);
                    if (menu.lampLayoutParams.height
                            > PreReadMenuView.MAX_LAMP_HEIGHT) {
                        menu.lampLayoutParams.height
                                = PreReadMenuView.MAX_LAMP_HEIGHT;
                    }
                    menu.lampButton.setLayoutParams(menu.lampLayoutParams);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            // ACTION_UP and every other action also end up here, so lifting the finger counts as a
            // completed pull.
            default:
                if (menu.lampLayoutParams == null) {
                    menu.lampLayoutParams = menu.lampButton.getLayoutParams();
                }
                menu.lampLayoutParams.height = menu.lampHeight;
                menu.lampButton.setLayoutParams(menu.lampLayoutParams);
                if (menu.menuCallback != null) {
                    menu.menuCallback.onTabItemClicked(10);
                    menu.spaceClickListener.onClick(menu.spaceBar);
                }
                break;
        }
        // The lamp consumes every event, so no click listener on it will see the gesture.
        return true;
    }
}
