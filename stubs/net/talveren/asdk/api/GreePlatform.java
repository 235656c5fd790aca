/*
 * Replacement for the platform SDK's entry point. It keeps what it was initialized with, answers
 * with the signed-in user, the app's version and its own, and fetches the badge count from the
 * stand-in server.
 */
package net.talveren.asdk.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.util.Map;

import net.talveren.asdk.api.auth.Authorizer;
import net.talveren.asdk.core.ApplicationInfo;
import net.talveren.asdk.core.GLog;
import net.talveren.asdk.core.Server;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GreePlatform {
    private static final String TAG = "GreePlatform";

    public interface BadgeListener {
        void onBadgeCountUpdated(int newCount);
    }

    static String consumerKey;
    static String consumerSecret;
    private static Context context;
    private static Map<String, Object> options;
    private static int badgeValues;

    public static void initializeWithUnencryptedConsumerKeyAndSecret(Context ctx, String appId, String key, String secret,
                                                                     Map<String, Object> opts, boolean debug) {
        context = ctx;
        ApplicationInfo.setId(appId);
        consumerKey = key;
        consumerSecret = secret;
        options = opts;
    }

    /**
     * Initializes from the configuration resource alone, taking the application id from it.
     */
    public static void initialize(Context ctx, int resId, Map<String, Object> opts) {
        String appId = null;
        XmlResourceParser xml = ctx.getResources().getXml(resId);
        try {
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event == XmlPullParser.START_TAG && xml.getName().equals("applicationId")) {
                    appId = xml.nextText();
                }
            }
        } catch (XmlPullParserException e) {
            GLog.printStackTrace(TAG, e);
        } catch (IOException e) {
            GLog.printStackTrace(TAG, e);
        }
        xml.close();
        initializeWithUnencryptedConsumerKeyAndSecret(ctx, appId, null, null, opts, false);
    }

    public static GreeUser getLocalUser() {
        return Authorizer.isAuthorized() ? Server.users.get(Authorizer.userId) : null;
    }

    public static String getAppVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            GLog.printStackTrace(TAG, e);
            return null;
        }
    }

    public static String getSdkVersion() {
        return "1.0";
    }

    public static String getSdkBuild() {
        return "stand-in-1";
    }

    public static int getBadgeValues() {
        return badgeValues;
    }

    public static void updateBadgeValues(BadgeListener listener) {
        badgeValues = Server.badgeCount;
        listener.onBadgeCountUpdated(badgeValues);
    }
}
