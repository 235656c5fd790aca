/*
 * Exposes authorization to Unity as a singleton whose methods wrap Authorizer calls. login, logout
 * and upgrade post their work to the UI thread of UnityPlayer.currentActivity and report back
 * through the send*Message methods with the caller's receiver and guid. Success is signalled from
 * UpdatedLocalUserListener, not from onAuthorized or onUpgrade. As a result, Unity hears of
 * success only after the local user has been updated.
 */
package net.talveren.asdk.unity;

import com.unity3d.player.UnityPlayer;

import net.talveren.asdk.api.auth.Authorizer;
import net.talveren.asdk.core.GLog;

public class AuthorizerPlugin extends UnityMessageSender {
    private static final String TAG = "AuthorizerPlugin";

    private static AuthorizerPlugin plugin = new AuthorizerPlugin();

    private AuthorizerPlugin() {
    }

    public static AuthorizerPlugin getInstance() {
        return plugin;
    }

    public boolean isAuthorized() {
        return Authorizer.isAuthorized();
    }

    /**
     * Delegates straight to login, so both names behave the same.
     */
    public void authorize(String gameObjectName, String guid) {
        login(gameObjectName, guid);
    }

    public String getOAuthAccessToken() {
        return Authorizer.getOAuthAccessToken();
    }

    public String getOAuthAccessTokenSecret() {
        return Authorizer.getOAuthAccessTokenSecret();
    }

    public void login(final String gameObjectName, final String guid) {
        GLog.v(TAG, "login");

        // Posts the Authorizer call to the UI thread of the current Unity activity, so it does not
        // run on the caller's thread.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Authorizer.authorize(UnityPlayer.currentActivity, new Authorizer.AuthorizeListener() {

                    @Override
                    public void onError() {
                        sendFailureMessage(gameObjectName, guid, null);
                    }

                    @Override
                    public void onCancel() {
                        sendCancelMessage(gameObjectName, guid, null);
                    }

                    // Left empty because the success message comes from onUpdateLocalUser below,
                    // after the local user is updated.
                    @Override
                    public void onAuthorized() {
                    }
                }, new Authorizer.UpdatedLocalUserListener() {

                    @Override
                    public void onUpdateLocalUser() {
                        sendSuccessMessage(gameObjectName, guid, null);
                    }
                });
            }
        });
    }

    /**
     * Takes two receiver/guid pairs because Authorizer.logout also accepts login listeners. Logout
     * outcomes go to logoutReceiver and logoutGuid, and outcomes of the following authorization go
     * to loginReceiver and loginGuid.
     */
    public void logout(final String logoutReceiver, final String loginReceiver, final String logoutGuid, final String loginGuid) {
        GLog.v(TAG, "logout");

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Authorizer.logout(UnityPlayer.currentActivity, new Authorizer.LogoutListener() {

                    @Override
                    public void onLogout() {
                        sendSuccessMessage(logoutReceiver, logoutGuid, null);
                    }

                    @Override
                    public void onError() {
                        sendFailureMessage(logoutReceiver, logoutGuid, null);
                    }

                    @Override
                    public void onCancel() {
                        sendCancelMessage(logoutReceiver, logoutGuid, null);
                    }
                }, new Authorizer.AuthorizeListener() {

                    @Override
                    public void onError() {
                        sendFailureMessage(loginReceiver, loginGuid, null);
                    }

                    @Override
                    public void onCancel() {
                        sendCancelMessage(loginReceiver, loginGuid, null);
                    }

                    @Override
                    public void onAuthorized() {
                    }

                }, new Authorizer.UpdatedLocalUserListener() {

                    @Override
                    public void onUpdateLocalUser() {
                        sendSuccessMessage(loginReceiver, loginGuid, null);
                    }
                });
            }
        });
    }

    /**
     * Checks the target grade before touching the UI thread, so an invalid grade fails at once
     * with a message naming it. For example, grade 1 sends "Invalid user grade: 1" and returns
     * without calling Authorizer.
     */
    public void upgrade(final String gameObjectName, final String guid, final int grade) {
        GLog.v(TAG, "upgrade = " + grade);

        // Only grades 2 and 3 are accepted as upgrade targets.
        if (grade != 2 && grade != 3) {
            sendFailureMessage(gameObjectName, guid, "Invalid user grade: " + grade);
            return;
        }

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Authorizer.upgrade(UnityPlayer.currentActivity, grade,
                        new Authorizer.UpgradeListener() {

                            @Override
                            public void onUpgrade() {
                                // In order to wait for local user update, get a message from UpdatedLocalUserListener.
                            }

                            @Override
                            public void onError() {
                                sendFailureMessage(gameObjectName, guid, null);
                            }

                            @Override
                            public void onCancel() {
                                sendCancelMessage(gameObjectName, guid, null);
                            }
                        },
                        new Authorizer.UpdatedLocalUserListener() {

                            @Override
                            public void onUpdateLocalUser() {
                                sendSuccessMessage(gameObjectName, guid, null);
                            }
                        });
            }
        });
    }
}
