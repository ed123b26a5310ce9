package com.quanetix.android.fcm;

/**
 * The actions a notification of the app carries. No messaging service is part of this build: the
 * host starts NotifActivity with the action, as a tapped notification does.
 */
public class MyFirebaseMessagingService {

    public enum NotificationAction {
        SYNC, FORU, CUSTOM_URI
    }
}
