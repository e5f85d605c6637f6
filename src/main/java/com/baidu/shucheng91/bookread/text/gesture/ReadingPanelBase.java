/*
 * Gives the auto-scroll and read-aloud players one contract: subclasses report a state code
 * through getState and give the view back through stop. isActive is worked out from that code
 * alone, so a paused player still counts as active, while stopped and idle ones do not.
 */
package com.baidu.shucheng91.bookread.text.gesture;

/**
 * Base of the players that drive the reading view by themselves: auto-scroll (RollingController)
 * and read-aloud (TtsController). State codes: 0 stopped, 1 playing, 2 paused, 3 idle.
 */
public abstract class ReadingPanelBase {

    public static final int STATE_STOPPED = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_IDLE = 3;

    /** Stops playing and gives the reading view back to the reader. */
    public abstract void stop();

    /** One of the state codes. */
    public abstract int getState();

    /** Playing or paused. */
    public final boolean isActive() {
        int state = getState();
        return state == STATE_PLAYING || state == STATE_PAUSED;
    }
}
