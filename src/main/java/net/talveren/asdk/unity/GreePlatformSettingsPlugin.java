/*
 * Exposes notification settings to Unity through one shared instance. Each getter and setter
 * passes straight through to the matching static method of GreePlatformSettings, with nothing
 * cached or checked here. The settings cover whether notifications are enabled, whether local
 * notifications are enabled, and whether notifications appear at the bottom of the screen.
 */
package net.talveren.asdk.unity;

import net.talveren.asdk.api.GreePlatformSettings;

public class GreePlatformSettingsPlugin {
    private static GreePlatformSettingsPlugin plugin = new GreePlatformSettingsPlugin();
    private GreePlatformSettingsPlugin() {}
    
    public static GreePlatformSettingsPlugin getInstance() {
        return plugin;
    }
    
    public boolean getNotificationEnabled() {
        return GreePlatformSettings.getNotificationEnabled();
    }
    
    public void setNotificationEnabled(boolean is_enable) {
        GreePlatformSettings.setNotificationEnabled(is_enable);
    }
    
    public boolean getLocalNotificationEnabled() {
        return GreePlatformSettings.getLocalNotificationEnabled();
    }
    
    public void setLocalNotificationEnabled(boolean is_enable) {
        GreePlatformSettings.setLocalNotificationEnabled(is_enable);
    }
    
    public boolean isNotificationsAtScreenBottom() {
        return GreePlatformSettings.isNotificationsAtScreenBottom();
    }
    
    public void setNotificationsAtScreenBottom(boolean is_bottom) {
        GreePlatformSettings.setNotificationsAtScreenBottom(is_bottom);
    }
    
}
