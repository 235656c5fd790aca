/*
 * Replacement for the platform SDK's settings: each setting reads back what was set.
 */
package net.talveren.asdk.api;

public class GreePlatformSettings {
    private static boolean notificationEnabled = true;
    private static boolean localNotificationEnabled = true;
    private static boolean notificationsAtScreenBottom;

    public static boolean getNotificationEnabled() {
        return notificationEnabled;
    }

    public static void setNotificationEnabled(boolean enabled) {
        notificationEnabled = enabled;
    }

    public static boolean getLocalNotificationEnabled() {
        return localNotificationEnabled;
    }

    public static void setLocalNotificationEnabled(boolean enabled) {
        localNotificationEnabled = enabled;
    }

    public static boolean isNotificationsAtScreenBottom() {
        return notificationsAtScreenBottom;
    }

    public static void setNotificationsAtScreenBottom(boolean bottom) {
        notificationsAtScreenBottom = bottom;
    }
}
