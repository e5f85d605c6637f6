package com.fenlatra.lite.app;

import android.app.Application;

/** The app's Application base; ApplicationInit does the start. */
public class SuperApplication extends Application {
}
