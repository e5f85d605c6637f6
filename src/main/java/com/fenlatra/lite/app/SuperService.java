package com.fenlatra.lite.app;

import android.app.Service;

/** The app's Service base; subclasses do the work. */
public abstract class SuperService extends Service {
}
