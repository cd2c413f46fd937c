/*
 * Represents one payment account the user can pay with, identified by the pair of account type and
 * account number. equals and hashCode both use only that pair, so two instances with the same type
 * and number compare equal even if their labels or balances differ. fillParams copies the pair
 * into an outgoing ApiRequest through the inherited putIfNotNull. For limited accounts, the
 * available balance gates payments through hasEnoughFor.
 */
package app.model;

import java.io.Serializable;

import app.request.ApiRequest;
import app.request.RequestUtil;

public class PaymentAccount
        extends RequestUtil implements Serializable {

    private static final long serialVersionUID = 1L;
    private String accountType;
    private String accountNumber;
    private String provider;
    private String label = "";
    private int kind;
    private double available = 0.0;
    private double maxAmount;
    private boolean limited;
    private boolean enabled = true;
    private boolean defaultAccount = false;

    public PaymentAccount() {
    }

    @Override
    public boolean equals(Object obj) {
        // Unless it is the same instance, an account with a null type or number equals nothing.
        if (this == obj) {
            return true;
        }
        if (accountType != null
                && accountNumber != null
                && obj instanceof PaymentAccount) {
            PaymentAccount another = (PaymentAccount) obj;
            if (accountType.equals(another.getAccountType())
                    && accountNumber.equals(another.getAccountNumber())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = accountType != null ? accountType.hashCode() : 0;
        result = 31 * result + (accountNumber != null ? accountNumber.hashCode() : 0);
        return result;
    }

    public void fillParams(ApiRequest<?> r) {
        putIfNotNull(r, "account_type", getAccountType());
        putIfNotNull(r, "account_number", getAccountNumber());
    }

    /**
     * A zero amount or an unlimited account always passes. Otherwise the available balance must
     * cover the amount: with 5.0 available, 5.0 passes and 7.5 fails.
     */
    public boolean hasEnoughFor(double value) {
        if (value == 0.0 || !isLimited()) {
            return true;
        }
        new StringBuilder()
                .append("enoughLeft:")
                .append(available)
                .append(" value:")
                .append(value);
        if (available < value) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public String toString() {
        // Shows the label when one is set, otherwise the account type.
        if (label == null || "".equals(label)) {
            return accountType;
        }
        return label;
    }

    /**
     * Ignored unless the account is already limited, so setLimited(true) must come first or the
     * balance stays at its previous value.
     */
    public void setAvailable(double available) {
        if (isLimited()) {
            this.available = available;
        }
    }

    public PaymentAccount(String accountType, String accountNumber, String provider) {
        this.accountType = accountType;
        this.accountNumber = accountNumber;
        this.provider = provider;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setDefaultAccount(boolean defaultAccount) {
        this.defaultAccount = defaultAccount;
    }

    public String getProvider() {
        return provider;
    }

    public String getLabel() {
        return label;
    }

    public int getKind() {
        return kind;
    }

    public double getAvailable() {
        return available;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getAccountType() {
        return accountType;
    }

    public boolean isLimited() {
        return limited;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isDefaultAccount() {
        return defaultAccount;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLimited(boolean limited) {
        this.limited = limited;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setMaxAmount(double maxAmount) {
        this.maxAmount = maxAmount;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }
}
