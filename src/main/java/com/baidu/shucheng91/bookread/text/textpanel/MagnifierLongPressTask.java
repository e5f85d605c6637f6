/*
 * Timer callback for a long press: unless the panel is cancelled or its host is busy, it records
 * the press point, picks a direction from the vertical half, schedules the magnifier show task and
 * locks touch input.
 */
package com.baidu.shucheng91.bookread.text.textpanel;

import java.util.TimerTask;

final class MagnifierLongPressTask extends TimerTask {
    final MagnifierPanel panel;

    MagnifierLongPressTask(MagnifierPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void run() {
        int maxY = this.panel.host.getMaxY();
        if (!this.panel.cancelled && !this.panel.host.isBusy()) {
            this.panel.pressX = this.panel.lastEvent.getX();
            float y = this.panel.lastEvent.getY();
            if (y < this.panel.topBound()) {
                y = this.panel.topBound();
            }

            float clampedY = y > this.panel.topBound() + maxY ? this.panel.topBound() + maxY : y;
            this.panel.pressY = clampedY;

            // This compares against the integer half of maxY. With maxY 1000, a pressY of 600
            // gives -1, which the show task uses to step back one column.
            if (this.panel.pressY > maxY / 2) {
                this.panel.direction = -1;
            } else {
                this.panel.direction = 1;
            }

            this.panel.host.postTask(this.panel.showTask);
            this.panel.host.getView().postDelayed(this.panel.showTask, 200L);
            MagnifierPanel.showPressIndicator(this.panel);
            this.panel.host.setTouchEnabled(false);
            // Pending is set last. Whichever run of the show task finds it true clears it and
            // rebuilds the bitmaps.
            this.panel.pending = true;
        }
    }
}
