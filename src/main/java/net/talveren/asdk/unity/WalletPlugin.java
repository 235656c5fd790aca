/*
 * Routes payment verification and purchase requests from Unity to the Payment API and reports each
 * outcome to a named Unity GameObject through the inherited success, failure and cancel senders,
 * tagging every reply with the caller's guid. Verification calls Payment directly. A purchase
 * request is copied into a list and handed to the current Unity activity's UI thread, where a
 * Payment is built and launched. On both paths the three listener callbacks map one to one onto
 * OnSuccess, OnFailure and OnCancel messages.
 */
package net.talveren.asdk.unity;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import net.talveren.asdk.api.wallet.Payment;
import net.talveren.asdk.api.wallet.Payment.PaymentListener;
import net.talveren.asdk.api.wallet.Payment.VerifyListener;
import net.talveren.asdk.api.wallet.PaymentItem;
import net.talveren.asdk.core.GLog;

import org.apache.http.HeaderIterator;

/**
 * Plugin for Unity to request payment. 
 * This plugin works as bridge interface between Unity and SDK.
 */ 
public class WalletPlugin extends UnityMessageSender {

    private static final String TAG = "PaymentPlugin";

    /**
     * Created eagerly and returned by getInstance; the private constructor allows no other
     * instance.
     */
    private static WalletPlugin plugin = new WalletPlugin();

    /**
     * Constructor
     */
    private WalletPlugin() {
    }
 
    /**
     * Singleton method for WalletPlugin
     * 
     * @return Instance of WalletPlugin
     */
    public static WalletPlugin getInstance() {
        return plugin;
    }

    /**
     * Verify payment.
     * 
     * @param gameObjectName GameObject name on Unity.
     * @param guid Unique identifier to identify the request
     * @param id ID for the request
     */
    public void verify(final String gameObjectName,
                       final String guid,
                       final String id) {
        GLog.v(TAG, "verify");
        // A null or empty id is rejected before any Payment call, so Unity still gets an OnFailure
        // with this text for the same guid.
        if (id == null || id.length() <= 0) {
            sendFailureMessage(gameObjectName, guid, "Payment ID is null or its length is zero.");
            return;
        }
        
        Payment.verify(id, new VerifyListener() {
            @Override
            public void onSuccess(int responseCode, HeaderIterator headers, String body) {
                sendSuccessMessage(gameObjectName, guid, body);
            }

            @Override
            public void onFailure(int responseCode, HeaderIterator headers, String body, String error) {
                // The failure message carries the error string, not the response body; the body is
                // dropped on this path.
                sendFailureMessage(gameObjectName, guid, error);
            }

            @Override
            public void onCancel(int responseCode, HeaderIterator headers, String body) {
                sendCancelMessage(gameObjectName, guid, body);
            }
        });
    }

    /**
     * Request payment.
     * 
     * @param gameObjectName GameObject name on Unity.
     * @param guid Unique identifier to identify the request
     * @param message Message to send purchase request
     * @param items Array of PaymentItem
     * @param callbackUrl Callback URL for result
     */
    public void request(final String gameObjectName,
                        final String guid,
                        final String message,
                        final PaymentItem[] items,
                        final String callbackUrl) {
        GLog.v(TAG, "request");
        // With no items the failure is sent with a null param, which sendMessage replaces with a
        // plain Object, so Gson serialises it and Unity receives OnFailure with "{}" as the
        // payload.
        if (items == null || items.length == 0) {
            sendFailureMessage(gameObjectName, guid, null);
            return;
        }
        
        // The array is copied into a new list because the Payment constructor takes a List;
        // replacing elements in the caller's array afterwards does not change this request.
        List<PaymentItem> purchaseItems = new ArrayList<PaymentItem>();
        for (PaymentItem item: items) {
            purchaseItems.add(item);
        }
        // The object is only passed to runOnUiThread as a Runnable, so its run method executes on
        // the activity's UI thread and not on a thread of its own; request returns before the
        // payment starts.
        UnityPlayer.currentActivity.runOnUiThread(
            new RequestPaymentThread(gameObjectName,
                                            guid,
                                            message,
                                            purchaseItems,
                                            callbackUrl));
    }

    /**
     * Holds the arguments captured by request so the Payment can be built and started later on the
     * UI thread; the fields are set once in the constructor and only read in run.
     */
    class RequestPaymentThread extends Thread {

        private List<PaymentItem> mItems;
        private String mMessage;
        private String mCallbackUrl;
        private String mGameObjectName;
        private String mGuid;

        public RequestPaymentThread(String gameObjectName,
                                    String guid,
                                    String message,
                                    List<PaymentItem> items,
                                    String callbackUrl) {
            this.mGameObjectName = gameObjectName;
            this.mGuid = guid;
            this.mMessage = message;
            this.mItems = items;
            this.mCallbackUrl = callbackUrl;
        }

        @Override
        public void run() {
            Payment payment = new Payment(mMessage, mItems);
            payment.setCallbackUrl(mCallbackUrl);
            // The current Unity activity is passed to Payment.request, and each callback answers
            // Unity with the GameObject name and guid stored in this object.
            payment.request(UnityPlayer.currentActivity, new PaymentListener() {
                @Override
                public void onSuccess(int responseCode, HeaderIterator headers, String body) {
                    sendSuccessMessage(mGameObjectName, mGuid, body);
                }

                @Override
                public void onFailure(int responseCode,
                                            HeaderIterator headers,
                                            String body,
                                            String error) {
                    sendFailureMessage(mGameObjectName, mGuid, error);
                }

                @Override
                public void onCancel(int responseCode, HeaderIterator headers, String body) {
                    sendCancelMessage(mGameObjectName, mGuid, body);
                }
            });
        }
    }
}
