/*
 * Lets other code move a service into or out of the foreground and stop it.
 */
package com.jaltelor.limitphonetime.service;

import android.app.Notification;

public interface ServiceLifeCycleController {
    void startForeground(int id, Notification notification);

    void stopForeground(boolean isRemove);

    void stop();
}
