package com.baidu.shucheng91.zone.manager;

public final class ZoneController {
    private static volatile ZoneController instance;

    public static ZoneController getInstance() {
        if (instance == null) {
            instance = new ZoneController();
        }
        return instance;
    }

    public final synchronized void flush() {
    }
}
