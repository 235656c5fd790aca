package net.talveren.asdk.unity;

/**
 * Message format to tell Unity that a dialog opened or closed.
 */
public abstract class UnityDialogMessageSender extends UnityMessageSender {

    public static void sendOpenedMessage(String gameObjectName, String guid, String param) {
        sendMessage(gameObjectName, guid, "OnOpened", param);
    }

    public static void sendClosedMessage(String gameObjectName, String guid, String param) {
        sendMessage(gameObjectName, guid, "OnClosed", param);
    }
}
