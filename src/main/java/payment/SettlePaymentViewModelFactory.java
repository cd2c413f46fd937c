package payment;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.model.PaymentAccount;
import app.model.Product;
import net.valdeza.turunjoukkoliikenne.activities.ui.processingpayment.SettlePaymentViewModel;

/**
 * Makes the processing screen's view model with the account, product, return scheme and
 * identification of its intent.
 */
public class SettlePaymentViewModelFactory implements ViewModelProvider.Factory {

    private final PaymentAccount account;
    private final Product product;
    private final String returnScheme;
    private final String identification;

    public SettlePaymentViewModelFactory(PaymentAccount account, Product product, String returnScheme, String identification) {
        this.account = account;
        this.product = product;
        this.returnScheme = returnScheme;
        this.identification = identification;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new SettlePaymentViewModel(account, product, returnScheme, identification);
    }
}
