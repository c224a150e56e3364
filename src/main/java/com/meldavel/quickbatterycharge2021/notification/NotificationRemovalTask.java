/*
 * A Runnable, so that removing the notification can be handed to anything that runs code later.
 * run cancels id 6 through the manager given at construction, and does nothing if that
 * notification is not showing.
 */
package com.meldavel.quickbatterycharge2021.notification;

import android.app.NotificationManager;

/**
 * Cancels the battery-full notification (id 6).
 */
public class NotificationRemovalTask implements Runnable {
    private final NotificationManager notificationManager;

    public NotificationRemovalTask(NotificationManager notificationManager) {
        this.notificationManager = notificationManager;
    }

    @Override
    public void run() {
        notificationManager.cancel(6);
    }
}
