/*
 * Replacement for the platform SDK's payment item, as Unity makes it.
 */
package net.talveren.asdk.api.wallet;

public class PaymentItem {
    String itemId;
    String itemName;
    double unitPrice;
    int quantity;

    public PaymentItem(String itemId, String itemName, double unitPrice, int quantity) {
        this.itemId = itemId;
        this.itemName = itemName;
        this.unitPrice = unitPrice;
        this.quantity = quantity;
    }
}
