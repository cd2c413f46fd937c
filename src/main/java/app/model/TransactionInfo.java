/*
 * Record of one payment transaction: transaction id, order id, currency, amount and timestamp. It
 * is only written through setters; the ids start null, and the numbers start at zero.
 */
package app.model;

import java.io.Serializable;

public class TransactionInfo implements Serializable {

    private static final long serialVersionUID = 7800070847448555957L;

    private String transactionId = null;
    private String orderId = null;
    private String currency;
    private double amount;
    private long timestamp;

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setTransactionId(String tId) {
        transactionId = tId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
