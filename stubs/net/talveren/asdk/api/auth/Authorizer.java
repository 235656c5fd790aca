/*
 * Plain stand-in for the platform's sign-in, which is not rebuilt. It signs in the user whose id
 * the host names in userId, with a token and secret that it makes up, and answers at once.
 */
package net.talveren.asdk.api.auth;

import android.app.Activity;

import java.util.UUID;

import net.talveren.asdk.api.GreePlatform;
import net.talveren.asdk.api.GreeUser;
import net.talveren.asdk.core.Server;

public class Authorizer {

    public interface AuthorizeListener {
        void onAuthorized();

        void onError();

        void onCancel();
    }

    public interface UpdatedLocalUserListener {
        void onUpdateLocalUser();
    }

    public interface LogoutListener {
        void onLogout();

        void onError();

        void onCancel();
    }

    public interface UpgradeListener {
        void onUpgrade();

        void onError();

        void onCancel();
    }

    /**
     * Id of the user in Server.users that a sign-in signs in, named by the host.
     */
    public static String userId;
    private static String token;
    private static String tokenSecret;

    public static boolean isAuthorized() {
        return token != null;
    }

    public static String getOAuthAccessToken() {
        return token;
    }

    public static String getOAuthAccessTokenSecret() {
        return tokenSecret;
    }

    public static void authorize(Activity activity, AuthorizeListener listener, UpdatedLocalUserListener userListener) {
        if (userId == null || !Server.users.containsKey(userId)) {
            listener.onError();
            return;
        }
        token = UUID.randomUUID().toString();
        tokenSecret = UUID.randomUUID().toString();
        listener.onAuthorized();
        userListener.onUpdateLocalUser();
    }

    /**
     * Signs out, then signs in again.
     */
    public static void logout(Activity activity, LogoutListener listener, AuthorizeListener authorizeListener,
                              UpdatedLocalUserListener userListener) {
        token = null;
        tokenSecret = null;
        listener.onLogout();
        authorize(activity, authorizeListener, userListener);
    }

    public static void upgrade(Activity activity, int grade, UpgradeListener listener,
                               UpdatedLocalUserListener userListener) {
        GreeUser user = GreePlatform.getLocalUser();
        if (user == null) {
            listener.onError();
            return;
        }
        user.userGrade = grade;
        listener.onUpgrade();
        userListener.onUpdateLocalUser();
    }
}
