/*
 * Runnable that, when run, cancels the notification with id 1 through the NotificationManager
 * obtained from the stored context.
 */
package com.jaltelor.limitphonetime.helper;

import android.app.NotificationManager;
import android.content.Context;

public class DismissNotificationRunnable implements Runnable {
    Context mContext;

    public DismissNotificationRunnable(Context context) {
        this.mContext = context;
    }

    @Override
    public void run() {
        NotificationManager notificationManager = (NotificationManager)
                mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id must match the one used when the notification was posted; cancelling an id that
        // is not showing does nothing.
        notificationManager.cancel(1);
    }
}
