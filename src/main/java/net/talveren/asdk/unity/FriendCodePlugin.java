/*
 * Forwards friend-code operations from Unity to the FriendCode API. Each method starts one
 * asynchronous request and reports the outcome through sendSuccessMessage or sendFailureMessage
 * with the caller's gameObjectName and guid. Codes go back as a map with code and expireTime,
 * friends and the owner as user id strings, and verify and delete results as a null payload.
 */
package net.talveren.asdk.unity;

import java.util.HashMap;

import net.talveren.asdk.api.FriendCode;
import net.talveren.asdk.core.GLog;

import org.apache.http.HeaderIterator;

public class FriendCodePlugin extends UnityMessageSender  {
    private static final String TAG = "FriendCodePlugin";

    private static FriendCodePlugin plugin = new FriendCodePlugin();

    private FriendCodePlugin() {
    }

    public static FriendCodePlugin getInstance() {
        return plugin;
    }

    /**
     * Fetches the current friend code and replies with the map built by toHashMap.
     */
    public void loadCode(final String gameObjectName, final String guid) {
        GLog.v(TAG, "loadCode");
        FriendCode.loadCode(new FriendCode.CodeListener() {

            @Override
            public void onSuccess(FriendCode.Code element) {
                HashMap<String, Object> hashMap = toHashMap(element);
                sendSuccessMessage(gameObjectName, guid, hashMap);
            }

            @Override
            public void onFailure(int statusCode, HeaderIterator headers, String errorMessage) {
                sendFailureMessage(gameObjectName, guid, errorMessage);
            }
        });
    }

    /**
     * Pages through friends starting at index 1, and a count below 1 becomes 65535. For example,
     * (0, 0) requests from index 1 with count 65535.
     */
    public void loadFriends(final String gameObjectName, final String guid, int startIndex, int count) {
        GLog.v(TAG, "loadFriends");

        int tmpStartIndex = startIndex;
        int tmpCount = count;

        if (tmpStartIndex < 1) {
            tmpStartIndex = 1;
        }
        if (tmpCount < 1) {
            tmpCount = 65535;
        }

        FriendCode.loadFriends(tmpStartIndex, tmpCount, new FriendCode.EntryListGetListener() {

            @Override
            public void onSuccess(int startIndex, int count, int totalResults, FriendCode.Data[] entry) {
                // Only user ids are forwarded; the array keeps the order and length of entry.
                String[] userIds = new String[entry.length];
                for (int i = 0; i < entry.length; i++) {
                    userIds[i] = entry[i].getUserId();
                }
                sendSuccessMessage(gameObjectName, guid, userIds);
            }

            @Override
            public void onFailure(int statusCode, HeaderIterator headers, String errorMessage) {
                sendFailureMessage(gameObjectName, guid, errorMessage);
            }

        });
    }

    public void loadOwner(final String gameObjectName, final String guid) {
        GLog.v(TAG, "loadOwner");
        FriendCode.loadOwner(new FriendCode.OwnerGetListener() {

            @Override
            public void onSuccess(FriendCode.Data owner) {
                // Replies with just the owner's user id string.
                sendSuccessMessage(gameObjectName, guid, owner.getUserId());
            }

            @Override
            public void onFailure(int statusCode, HeaderIterator headers, String errorMessage) {
                sendFailureMessage(gameObjectName, guid, errorMessage);
            }

        });
    }

    /**
     * Asks for a new code, passing expireTime through unchanged as a string. The reply has the
     * same map shape as loadCode.
     */
    public void requestCode(final String gameObjectName, final String guid, final String expireTime) {
        GLog.v(TAG, "requestCode");
        FriendCode.requestCode(expireTime, new FriendCode.CodeListener() {

            @Override
            public void onSuccess(FriendCode.Code element) {
                HashMap<String, Object> hashMap = toHashMap(element);
                sendSuccessMessage(gameObjectName, guid, hashMap);
            }

            @Override
            public void onFailure(int statusCode, HeaderIterator headers, String errorMessage) {
                sendFailureMessage(gameObjectName, guid, errorMessage);
            }

        });
    }

    /**
     * Submits a code for verification. Success carries no payload; failure carries the API's error
     * message.
     */
    public void verifyCode(final String gameObjectName, final String guid, final String code) {
        GLog.v(TAG, "verifyCode code=" + code);
        FriendCode.verifyCode(code, new FriendCode.SuccessListener() {

            @Override
            public void onSuccess() {
                sendSuccessMessage(gameObjectName, guid, null);
            }

            @Override
            public void onFailure(int statusCode, HeaderIterator headers, String errorMessage) {
                sendFailureMessage(gameObjectName, guid, errorMessage);
            }

        });
    }

    /**
     * Deletes the current code; success carries no payload.
     */
    public void deleteCode(final String gameObjectName, final String guid) {
        GLog.v(TAG, "deleteCode");
        FriendCode.deleteCode(new FriendCode.SuccessListener() {

            @Override
            public void onSuccess() {
                sendSuccessMessage(gameObjectName, guid, null);
            }

            @Override
            public void onFailure(int statusCode, HeaderIterator headers, String errorMessage) {
                sendFailureMessage(gameObjectName, guid, errorMessage);
            }

        });
    }

    /**
     * Turns a code into a map with "code" and "expireTime". A null code yields an empty map, which
     * is still sent as a success.
     */
    private HashMap<String, Object> toHashMap(FriendCode.Code code) {
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        if (code != null) {
            hashMap.put("code", code.getCode());
            hashMap.put("expireTime", code.getExpireTime());
        }
        return hashMap;
    }
}
