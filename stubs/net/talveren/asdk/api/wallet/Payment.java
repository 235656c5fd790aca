/*
 * Plain stand-in for the platform's billing, which is not rebuilt. It never charges: a request
 * answers unpaid (onCancel), naming the new payment's id and the items' total, and only an id
 * that a test's own call put in paid verifies.
 */
package net.talveren.asdk.api.wallet;

import android.app.Activity;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.apache.http.HeaderIterator;

public class Payment {

    public interface PaymentListener {
        void onSuccess(int responseCode, HeaderIterator headers, String body);

        void onFailure(int responseCode, HeaderIterator headers, String body, String error);

        void onCancel(int responseCode, HeaderIterator headers, String body);
    }

    public interface VerifyListener {
        void onSuccess(int responseCode, HeaderIterator headers, String body);

        void onFailure(int responseCode, HeaderIterator headers, String body, String error);

        void onCancel(int responseCode, HeaderIterator headers, String body);
    }

    /** Ids of the payments that count as paid. Only tests add to it. */
    public static final Set<String> paid = new HashSet<String>();

    private String message;
    private List<PaymentItem> items;
    private String callbackUrl;

    public Payment(String message, List<PaymentItem> items) {
        this.message = message;
        this.items = items;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public void request(Activity activity, PaymentListener listener) {
        BigDecimal total = BigDecimal.ZERO;
        for (PaymentItem item : items) {
            total = total.add(BigDecimal.valueOf(item.unitPrice).multiply(BigDecimal.valueOf(item.quantity)));
        }
        listener.onCancel(200, null, "{\"paymentId\":\"" + UUID.randomUUID() + "\",\"total\":" + total + "}");
    }

    public static void verify(String paymentId, VerifyListener listener) {
        if (paid.contains(paymentId)) {
            listener.onSuccess(200, null, "{\"paymentId\":\"" + paymentId + "\",\"status\":\"paid\"}");
        } else {
            listener.onFailure(402, null, null, "payment not paid");
        }
    }
}
