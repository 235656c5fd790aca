package net.talveren.asdk.unity;

import com.unity3d.player.UnityPlayer;

import net.talveren.asdk.core.GLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Message format to call Unity side.
 */ 
public abstract class UnityMessageSender {

    private static final String TAG = "UnityMessageSender";


    /**
     * Send result for success.
     * 
     * @param gameObjectName GameObject name on Unity.
     * @param guid Unique identifier to identify the request
     * @param param Any set of data informs success.
     */
    public static void sendSuccessMessage(String gameObjectName, String guid, Object param) {
        sendMessage(gameObjectName, guid, "OnSuccess", param);
    }

    /**
     * Send result for failure.
     * 
     * @param gameObjectName GameObject name on Unity.
     * @param guid Unique identifier to identify the request
     * @param param Any set of data informs failure.
     */
    public static void sendFailureMessage(String gameObjectName, String guid, String param) {
        sendMessage(gameObjectName, guid, "OnFailure", param);
    }

    /**
     * Send result for canceling.
     * 
     * @param gameObjectName GameObject name on Unity.
     * @param guid Unique identifier to identify the request
     * @param param Any set of data informs cancel.
     */
    public static void sendCancelMessage(String gameObjectName, String guid, String param) {
        sendMessage(gameObjectName, guid, "OnCancel", param);
    }

    /**
     * Send result with Unity's method name.
     * 
     * @param gameObjectName GameObject name on Unity.
     * @param guid Unique identifier to identify the request
     * @param method Unity's callee method name.
     * @param param Object to send
     */
    protected static void sendMessage(String gameObjectName,
                                                String guid,
                                                String method,
                                                Object param) {
        // A missing GameObject name or guid leaves Unity nothing to route the reply to. The
        // message is only logged and dropped, and the caller gets no callback.
        if (gameObjectName == null || gameObjectName.length() == 0) {
            GLog.e(TAG, "sendMessage failed. Invalid gameObjectName.");
            return;
        }
        if (guid == null || guid.length() == 0) {
            GLog.e(TAG, "sendMessage failed. Invalid guid.");
            return;
        }
        // A null payload is replaced by a bare Object, which Gson writes as "{}", so Unity always
        // receives some JSON.
        if (param == null) {
            param = new Object();
        }
        GsonBuilder gb = new GsonBuilder();
        gb.disableHtmlEscaping();
        Gson gson = gb.create();

        // The payload is encoded twice. It is first turned into JSON text, and that text is then
        // stored as a string inside the wrapper. A param of true therefore arrives as the string
        // "true" inside the outer object.
        UnityMessageParam unityParam = new UnityMessageParam(guid, gson.toJson(param));
        String jsonString = gson.toJson(unityParam);

        UnityPlayer.UnitySendMessage(gameObjectName, method, jsonString);
    }

}
