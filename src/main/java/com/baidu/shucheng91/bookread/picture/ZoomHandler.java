package com.baidu.shucheng91.bookread.picture;

import android.os.Handler;
import android.os.Message;

import com.nd.android.pandareaderlib.util.Logger;

/**
 * Replays the recorded zoom and rotation on the middle page view, pageViews[1], according to the
 * message code. Code -1 repeats zoomOut scaleStep times, code 1 repeats zoomIn -scaleStep times,
 * and code 0 only rotates. Each branch then reapplies rotateStep rotations unless rotationRestored
 * is already set, calling prepareRotationRestore first. The counters come from the click and
 * dialog listeners; this handler reads them but never changes them, and it refreshes the page
 * after every single step.
 */
final class ZoomHandler extends Handler {
    
    final ViewImage image;
    
    ZoomHandler(ViewImage image) {
        this.image = image;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Without a middle page view there is nothing to replay, so the message is dropped.
        if(image.pageViews == null || image.pageViews[1] == null)
            return ;
        switch(msg.what) {
        case -1:
            Logger.debug("--Runnable zoomOut-- " + image.scaleStep + " ----");
            // scaleStep counts net zoom-outs, so a value of 3 gives three zoomOut calls, while
            // zero or a negative value makes this loop run no times. Each step cancels any pending
            // hideControlsTask.
            for(int i = 0; i < image.scaleStep; i++) {
                if(image.handler != null)
                    image.handler.removeCallbacks(image.hideControlsTask);
                image.pageViews[1].zoomOut();
                image.refreshPage();
            }
            if(image.rotateStep != 0 && !image.rotationRestored) {
                image.prepareRotationRestore();
                // A positive rotateStep means net right turns and a negative one means left turns;
                // for example, -2 gives two rotateLeft calls.
                if(image.rotateStep > 0) {
                    for(int zoom = 0; zoom < image.rotateStep; zoom++) {
                        image.pageViews[1].rotateRight();
                        image.refreshPage();
                    }
                } else if(image.rotateStep < 0) {
                    for(int zoom = 0; zoom < -image.rotateStep; zoom++) {
                        image.pageViews[1].rotateLeft();
                        image.refreshPage();
                    }
                }
            }
            break;
            
        case 0:
            if(image.rotateStep != 0 && !image.rotationRestored) {
                image.prepareRotationRestore();
                if(image.rotateStep > 0) {
                    for(int zoom = 0; zoom < image.rotateStep; zoom++) {
                        image.pageViews[1].rotateRight();
                        image.refreshPage();
                    }
                } else if(image.rotateStep < 0) {
                    for(int zoom = 0; zoom < -image.rotateStep; zoom++) {
                        image.pageViews[1].rotateLeft();
                        image.refreshPage();
                    }
                }
            }
            break;
            
        case 1:
            Logger.debug("--Runnable zoomIn-- " + image.scaleStep + " ----");
            // Zoom-ins make scaleStep negative, so a scaleStep of -2 gives two zoomIn calls here.
            for(int zoom = 0; zoom < -image.scaleStep; zoom++) {
                if(image.handler != null)
                    image.handler.removeCallbacks(image.hideControlsTask);
                image.pageViews[1].zoomIn();
                image.refreshPage();
            }
            if(image.rotateStep != 0 && !image.rotationRestored) {
                image.prepareRotationRestore();
                if(image.rotateStep > 0) {
                    for(int zoom = 0; zoom < image.rotateStep; zoom++) {
                        image.pageViews[1].rotateRight();
                        image.refreshPage();
                    }
                } else if(image.rotateStep < 0) {
                    for(int i3 = 0; i3 < -image.rotateStep; i3++) {
                        image.pageViews[1].rotateLeft();
                        image.refreshPage();
                    }
                }
            }
            break;
        }
    }
}
