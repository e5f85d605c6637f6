/*
 * AsyncTask whose background step does no work and returns true; it keeps the ApplicationInit it
 * was built with.
 */
package com.baidu.shucheng91;

import android.os.AsyncTask;

final class InitTask extends AsyncTask {
    final ApplicationInit application;

    InitTask(ApplicationInit application) {
        super();
        this.application = application;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return true;
    }
}
