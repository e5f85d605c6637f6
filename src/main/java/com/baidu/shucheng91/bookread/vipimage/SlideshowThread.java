/*
 * Timer thread for the slideshow: it computes a sleep interval once from the viewer's static
 * slideMode and slideDelay, then posts message 0 to slideshowHandler after each sleep for as long
 * as slideshowRunning stays true.
 */
package com.baidu.shucheng91.bookread.vipimage;

final class SlideshowThread extends Thread {
    final VipImage vipImage;

    SlideshowThread(VipImage vipimage) {
        vipImage = vipimage;
    }

    @Override
    public final void run() {
        int i = 0;
        // Modes 2 and 3 sleep slideDelay ms; mode 1 sleeps 40 + (slideDelay - 500) / 25, so 1500
        // gives 80; other modes sleep slideDelay + 40.
        if (VipImage.slideMode == 2 || VipImage.slideMode == 3) {
            i = VipImage.slideDelay;
        } else if (VipImage.slideMode == 1) {
            int j = (VipImage.slideDelay - 500) / 25;
            i = 40 + j;
        } else {
            int k = VipImage.slideDelay;
            i = 40 + k;
        }
        // The flag is checked once per tick, so stopping takes effect after the current sleep; an
        // interrupt is printed and does not end the loop.
        while (vipImage.slideshowRunning) {
            try {
                Thread.sleep(i);
            } catch (InterruptedException interruptedexception) {
                interruptedexception.printStackTrace();
            }
            // A null handler skips the tick without stopping the thread.
            if (vipImage.slideshowHandler != null) {
                vipImage.slideshowHandler.sendEmptyMessage(0);
            }
        }
        return;
    }
}
