/*
 * Wraps starting, binding, unbinding and stopping a service behind one shared, stateless instance,
 * logging failures through ErrorLogger instead of throwing them.
 */
package com.baidu.shucheng91.common;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.nd.android.pandareaderlib.util.ErrorLogger;

/**
 * Binds and unbinds the app's services. bind starts the service too, so it keeps running after the
 * last unbind unless unbind is asked to stop it.
 */
public final class ServiceConnector {

    private static final ServiceConnector INSTANCE = new ServiceConnector();

    private ServiceConnector() {
    }

    public static ServiceConnector getInstance() {
        return INSTANCE;
    }

    /** Starts and binds the service. Returns false when it could not be bound. */
    public boolean bind(Context context, Class<?> serviceClass, ServiceConnection connection) {
        // Any missing argument gives false before anything is started.
        if (context == null || serviceClass == null || connection == null) {
            return false;
        }
        Intent intent = new Intent(context, serviceClass);
        try {
            // Started before binding, so the service outlives its connections instead of stopping
            // when the last client unbinds.
            context.startService(intent);
            // BIND_AUTO_CREATE creates the service if the start did not, and the result is what
            // bindService reports.
            return context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            ErrorLogger.error(e);
            return false;
        }
    }

    /** Unbinds the connection, and stops the service when stopService is true. */
    public void unbind(Context context, Class<?> serviceClass, ServiceConnection connection, boolean stopService) {
        if (context == null) {
            return;
        }
        try {
            if (connection != null) {
                // Unbinding a connection that is not bound throws IllegalArgumentException. It is
                // caught so the stop below still runs.
                context.unbindService(connection);
            }
        } catch (Exception e) {
            ErrorLogger.error(e);
        }
        if (stopService && serviceClass != null) {
            // Even after this, a client still bound with BIND_AUTO_CREATE keeps the service alive.
            context.stopService(new Intent(context, serviceClass));
        }
    }
}
