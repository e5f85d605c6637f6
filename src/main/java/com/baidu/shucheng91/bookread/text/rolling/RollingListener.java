/*
 * Receives rolling-mode lifecycle calls from RollingController, plus each tick's pixel step
 * through setSpeed.
 */
package com.baidu.shucheng91.bookread.text.rolling;

// 滚屏状态侦听
public interface RollingListener {

    void start();

    void setSpeed(int speed);

    void resume();

    void pause();

    void stop();
}
