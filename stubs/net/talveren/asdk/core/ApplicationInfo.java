/*
 * Replacement for the platform SDK's application info: the id that GreePlatform was initialized
 * with.
 */
package net.talveren.asdk.core;

public class ApplicationInfo {
    private static String id;

    public static String getId() {
        return id;
    }

    public static void setId(String appId) {
        id = appId;
    }
}
